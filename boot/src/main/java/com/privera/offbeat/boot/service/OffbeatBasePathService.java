/*
 * Supplies the directory where uploads and generated archives are written.
 */
package com.privera.offbeat.boot.service;

public interface OffbeatBasePathService {
    String basePath();
}

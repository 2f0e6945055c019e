/*
 * Contract behind the REST endpoints. export turns a list of requests into one downloadable file,
 * and importData stores uploads and runs a named entry. execute runs an entry given by namespace
 * and name and returns its rows.
 */
package com.privera.offbeat.boot.service;

import com.privera.offbeat.boot.OffbeatResult;
import com.privera.offbeat.boot.params.OffbeatParams;
import com.privera.offbeat.core.RowSet;

import java.util.List;
import java.util.Map;

import org.springframework.core.io.InputStreamResource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.multipart.MultipartFile;

public interface OffbeatService {

    ResponseEntity<InputStreamResource> export(List<OffbeatParams> params);

    RowSet execute(String namespace, String name, Map<Object, Object> params);

    OffbeatResult<List<String>> importData(MultipartFile[] files, Map<Object, Object> params);
}

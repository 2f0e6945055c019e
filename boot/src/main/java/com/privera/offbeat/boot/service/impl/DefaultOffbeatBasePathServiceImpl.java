/*
 * Default base-path provider, used unless the application defines its own; it delegates to
 * DefaultPathUtils.basePath().
 */
package com.privera.offbeat.boot.service.impl;

import com.privera.offbeat.boot.service.OffbeatBasePathService;
import com.privera.offbeat.utils.DefaultPathUtils;

public class DefaultOffbeatBasePathServiceImpl implements OffbeatBasePathService {
    @Override
    public String basePath() {
        return DefaultPathUtils.basePath();
    }
}

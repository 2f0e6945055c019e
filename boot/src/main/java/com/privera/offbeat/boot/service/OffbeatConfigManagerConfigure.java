/*
 * Callback through which beans add their own settings while the configuration manager initializes.
 */
package com.privera.offbeat.boot.service;

import com.privera.offbeat.config.ConfigManager;

public interface OffbeatConfigManagerConfigure {
    /**
     * 处理自己的配置
     * @param configManager
     */
    void configure(ConfigManager configManager);
}

/*
 * Configuration manager for the Boot module. When its initialize hook runs, it fills the shared
 * context with the bean factory and lets each registered configurer add its own settings. It then
 * records the base path under attachmentDir.
 */
package com.privera.offbeat.boot.config;

import com.privera.offbeat.boot.service.OffbeatBasePathService;
import com.privera.offbeat.boot.service.OffbeatConfigManagerConfigure;
import com.privera.offbeat.boot.support.OffbeatBeanFactory;
import com.privera.offbeat.config.ConfigManager;

import java.util.List;

public class OffbeatBootConfigManager extends ConfigManager {
    private static final String BEAN_FACTORY = "beanFactory";
    private final List<OffbeatConfigManagerConfigure> offbeatConfigManagerConfigures;
    private final OffbeatBeanFactory offbeatBeanFactory;
    private final OffbeatBasePathService offbeatBasePathService;

    public OffbeatBootConfigManager(List<OffbeatConfigManagerConfigure> offbeatConfigManagerConfigures, OffbeatBeanFactory offbeatBeanFactory, OffbeatBasePathService offbeatBasePathService) {
        this.offbeatConfigManagerConfigures = offbeatConfigManagerConfigures;
        this.offbeatBeanFactory = offbeatBeanFactory;
        this.offbeatBasePathService = offbeatBasePathService;
    }

    @Override
    protected void initialize() {
        // The bean factory goes into the context before the configurers run, so it is already
        // present when each of them receives this manager.
        addContext(BEAN_FACTORY, offbeatBeanFactory);
        for (OffbeatConfigManagerConfigure service : offbeatConfigManagerConfigures) {
            service.configure(this);
        }
        addContext("attachmentDir", offbeatBasePathService.basePath());
    }

}

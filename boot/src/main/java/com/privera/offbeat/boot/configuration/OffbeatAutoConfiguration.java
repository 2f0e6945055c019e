/*
 * Spring Boot auto-configuration that wires the module together. It builds a base-path service, a
 * bean factory over the application context, and the configuration manager from those plus every
 * configurer bean. It also creates a startup listener that reads the configuration, the service
 * that runs imports and exports, and the REST controller in front of it. The whole class applies
 * unless offbeat.enabled is set to false; when the property is absent it still applies.
 */
package com.privera.offbeat.boot.configuration;

import com.privera.offbeat.boot.config.OffbeatBootConfigManager;
import com.privera.offbeat.boot.controller.OffbeatRestController;
import com.privera.offbeat.boot.lisenter.OffbeatStartedListener;
import com.privera.offbeat.boot.service.OffbeatBasePathService;
import com.privera.offbeat.boot.service.OffbeatConfigManagerConfigure;
import com.privera.offbeat.boot.service.OffbeatService;
import com.privera.offbeat.boot.service.impl.DefaultOffbeatBasePathServiceImpl;
import com.privera.offbeat.boot.service.impl.OffbeatServiceImpl;
import com.privera.offbeat.boot.support.OffbeatBeanFactory;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "offbeat.enabled", matchIfMissing = true)
public class OffbeatAutoConfiguration {

    private final static Logger log = LoggerFactory.getLogger(OffbeatAutoConfiguration.class);

    /**
     * Only created when the application has no OffbeatBasePathService bean of its own, so a custom
     * base path replaces this default wherever it is injected.
     */
    @Bean
    @ConditionalOnMissingBean
    public OffbeatBasePathService offbeatBasePathService(){
        return new DefaultOffbeatBasePathServiceImpl();
    }

    @Bean
    public OffbeatBeanFactory offbeatBeanFactory(ApplicationContext applicationContext) {
        return new OffbeatBeanFactory(applicationContext);
    }

    /**
     * Spring passes every OffbeatConfigManagerConfigure bean in this list, and the manager calls
     * each one during initialization.
     */
    @Bean
    public OffbeatBootConfigManager offbeatBootConfigManager(List<OffbeatConfigManagerConfigure> offbeatConfigManagerConfigures, OffbeatBeanFactory offbeatBeanFactory, OffbeatBasePathService offbeatBasePathService) {
        return new OffbeatBootConfigManager(offbeatConfigManagerConfigures, offbeatBeanFactory,offbeatBasePathService);
    }

    @Bean
    public OffbeatStartedListener  offbeatStartedListener(ApplicationContext applicationContext,OffbeatBootConfigManager offbeatBootConfigManager) {
        return new OffbeatStartedListener(applicationContext, offbeatBootConfigManager);
    }

    @Bean
    public OffbeatService offbeatService(OffbeatBootConfigManager offbeatBootConfigManager,OffbeatBasePathService offbeatBasePathService) {
        return new OffbeatServiceImpl(offbeatBootConfigManager,offbeatBasePathService);
    }

    /**
     * Likewise skipped when the application already defines its own OffbeatRestController bean.
     */
    @Bean
    @ConditionalOnMissingBean
    public OffbeatRestController simpleEtlRestController(OffbeatService offbeatService) {
        return new OffbeatRestController(offbeatService);
    }


}

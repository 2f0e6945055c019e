/*
 * Exposes Spring beans by name through one lookup that forwards to the held application context,
 * so expressions can reach beans without holding the context itself.
 */
package com.privera.offbeat.boot.support;

import org.springframework.context.ApplicationContext;

/**
 * 以 beanFactory 放入上下文, 表达式中通过 beanFactory.getBean('name') 取得 Spring Bean
 */
public class OffbeatBeanFactory {
    private final ApplicationContext applicationContext;

    public OffbeatBeanFactory(ApplicationContext applicationContext) {
        this.applicationContext = applicationContext;
    }

    public Object getBean(String name) {
        return applicationContext.getBean(name);
    }
}

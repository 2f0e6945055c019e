package com.privera.offbeat.boot.lisenter;

import com.privera.offbeat.boot.config.OffbeatBootConfigManager;
import com.privera.offbeat.expression.ExpressionExecutor;

import org.springframework.boot.context.event.ApplicationContextInitializedEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.expression.BeanFactoryResolver;

/**
 * ApplicationContextInitializedEvent 时执行
 */
public class OffbeatStartedListener implements ApplicationListener<ApplicationContextInitializedEvent> {
    private final ApplicationContext applicationContext;
    private final OffbeatBootConfigManager offbeatEtlConfigures;

    public OffbeatStartedListener(ApplicationContext applicationContext, OffbeatBootConfigManager offbeatEtlConfigures) {
        this.applicationContext = applicationContext;
        this.offbeatEtlConfigures = offbeatEtlConfigures;
    }

    @Override
    public void onApplicationEvent(ApplicationContextInitializedEvent event) {
        //回调操作
        ExpressionExecutor.beanResolver(new BeanFactoryResolver(applicationContext));
        offbeatEtlConfigures.readConfig();
    }
}

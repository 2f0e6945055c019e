/*
 * Holds the application context and the Boot configuration manager. Once startup completes, it
 * hands the context to the expression engine and then triggers configuration loading.
 */
package com.privera.offbeat.boot.lisenter;

import com.privera.offbeat.boot.config.OffbeatBootConfigManager;
import com.privera.offbeat.expression.ExpressionExecutor;

import org.springframework.boot.context.event.ApplicationStartedEvent;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.expression.BeanFactoryResolver;

/**
 * ApplicationStartedEvent 时执行(应用启动完成, 所有 Bean 已创建): 设置表达式的 Bean 解析器并读取配置
 */
public class OffbeatStartedListener implements ApplicationListener<ApplicationStartedEvent> {
    private final ApplicationContext applicationContext;
    private final OffbeatBootConfigManager offbeatBootConfigManager;

    public OffbeatStartedListener(ApplicationContext applicationContext, OffbeatBootConfigManager offbeatBootConfigManager) {
        this.applicationContext = applicationContext;
        this.offbeatBootConfigManager = offbeatBootConfigManager;
    }

    @Override
    public void onApplicationEvent(ApplicationStartedEvent event) {
        //回调操作
        ExpressionExecutor.beanResolver(new BeanFactoryResolver(applicationContext));
        // The bean resolver is installed first, so it is already set on ExpressionExecutor by the
        // time readConfig runs.
        offbeatBootConfigManager.readConfig();
    }
}

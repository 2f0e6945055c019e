/*
 * Boots the test context and supplies the base-path bean as a lambda that returns a temporary
 * directory, which is created once when the bean is built.
 */
package com.privera.offbeat.starter;

import com.privera.offbeat.boot.service.OffbeatBasePathService;

import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class TestApplication {

    @Bean
    public OffbeatBasePathService offbeatBasePathService() throws Exception {
        Path dir = Files.createTempDirectory("offbeat");
        return dir::toString;
    }
}

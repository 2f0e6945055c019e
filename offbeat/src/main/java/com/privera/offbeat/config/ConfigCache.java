/*
 * Stores parsed configuration objects in an insertion-ordered map. Each top-level entry is either
 * a namespace key holding a nested name-to-config map, or a name pointing straight to a config.
 * The namespace field decides which of the two forms addConfig writes, and getConfig resolves
 * dotted names into namespace and name.
 */
package com.privera.offbeat.config;

import com.privera.offbeat.core.Meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ConfigCache {
    private String namespace;
    private Map<Object, Object> configs = new LinkedHashMap<>();

    public Map<Object, Object> getConfigs(String namespace) {
        Map<Object, Object> namespaceConfigs = null;
        // A null or empty namespace yields null, and an unknown namespace yields a new empty map
        // that is not stored in configs.
        if (namespace != null && namespace.length() > 0) {
            Object value = configs.get(namespace);
            if (value == null) {
                namespaceConfigs = new LinkedHashMap<Object, Object>();
            } else {
                namespaceConfigs = (Map<Object, Object>) value;
            }
        }
        return namespaceConfigs;
    }

    public Object getConfig(String configName) {

        // Splits at the last dot, so "a.b.c" becomes namespace "a.b" and name "c"; a name with no
        // dot is looked up at the top level, and a null name throws NullPointerException.
        int index = configName.lastIndexOf(".");
        if (index > -1) {
            final String namespace = configName.substring(0, index);
            final String name = configName.substring(index + 1);
            return this.getConfig(namespace, name);
        }
        return this.configs.get(configName);
    }

    public Object getConfig(String namespace, String name) {

        if (namespace == null || namespace.length() == 0) {
            return this.configs.get(name);
        }

        return this.getConfigs(namespace).get(name);
    }

    public void addConfig(Object config) {
        // A config that is not a Meta is stored under the null key.
        String configName = null;
        if (config instanceof Meta) {
            configName = ((Meta) config).getName();
        }
        if (namespace != null && namespace.length() > 0) {
            Map<Object, Object> namespaceConfigs = getConfigs(namespace);

            namespaceConfigs.put(configName, config);

            // Storing the map back is needed because getConfigs returns a map that is not stored
            // when the namespace is new.
            this.configs.put(namespace, namespaceConfigs);
        } else {
            this.configs.put(configName, config);
        }
    }

    public void addAllConfig(ConfigCache configCache) {
        if (configCache == null) {
            return;
        }
        // When this cache is empty, the other cache's nested maps are taken by reference, so later
        // puts into them are seen by both caches.
        if (this.configs.isEmpty()) {
            this.configs.putAll(configCache.getConfigs());
        }
        List<Map.Entry<Object, Object>> pairs = new ArrayList<>(configCache.getConfigs().entrySet());
        for (Map.Entry<Object, Object> pair : pairs) {
            // Expects every top-level key of the other cache to be a String and every value to be
            // a Map; any other entry makes these casts throw ClassCastException.
            final String namespace = (String) pair.getKey();

            Map<Object, Object> configCacheData = (Map<Object, Object>) this.configs.get(namespace);

            if (configCacheData != null) {
                configCacheData.putAll((Map<Object, Object>) pair.getValue());
            } else {
                this.configs.put(namespace, pair.getValue());
            }
        }
    }

}

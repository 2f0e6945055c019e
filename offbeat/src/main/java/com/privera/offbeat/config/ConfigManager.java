/*
 * Singleton that loads Digester-mapped XML files into one shared ConfigCache and one root Context.
 * readConfig adds the default context values and runs the initialize hook only on the first call,
 * then reads the global resource files and then the transfer files. Global resources also put
 * evaluated variables, dictionaries and data sources into the context and hand data sources to
 * ConnectionManager. The files map records each parsed path with its byte length, so a later
 * readConfig skips files whose length has not changed.
 */
package com.privera.offbeat.config;

import com.privera.offbeat.Offbeat;
import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.digester.DigesterRuleFactory;
import com.privera.offbeat.digester.markup.MarkupDigester;
import com.privera.offbeat.exception.OffbeatException;
import com.privera.offbeat.extend.datasource.Datasource;
import com.privera.offbeat.extend.datasource.DatasourceMeta;
import com.privera.offbeat.extend.dict.DictionaryMeta;
import com.privera.offbeat.utils.DefaultPathUtils;
import com.privera.offbeat.utils.ResourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.digester3.binder.DigesterLoader;
import org.apache.commons.digester3.binder.RulesModule;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.util.CollectionUtils;

public class ConfigManager {
    private static final Logger log = LoggerFactory.getLogger(ConfigManager.class);

    /**
     * Offbeat 默认上下文名称：offbeat，对应 Offbeat 单例实例
     */
    public static final String OFFBEAT = "offbeat";

    /**
     * 默认的附件输出目录上下文名称
     */
    public static final String ATTACHMENT_DIR = "attachmentDir";

    private static final ConfigManager INSTANCE = new ConfigManager();

    /**
     * 参数
     */
    private final Context context = Context.root();
    /**
     * 配置项
     */
    private final ConfigCache configCache = new ConfigCache();

    /**
     * 解析的 XML文件列表。
     */
    private final Map<String,Long> files = new HashMap<>();
    /**
     * 是否首次加载
     */
    private final AtomicBoolean first = new AtomicBoolean(Boolean.TRUE);


    protected ConfigManager() {
    }

    public void readConfig() {
        long start = System.currentTimeMillis();
        // The flag is cleared only after both reads, so defaults and initialize run once and the
        // timing log appears only on the first call.
        if (first.get()) {
            addDefaultValues();
            this.initialize();
        }
        this.readGlobalResources();
        this.readTransferResource();
        if (first.get()) {
            log.info("offbeat etl 初始化完成.耗时:{} ms", System.currentTimeMillis() - start);
            first.set(Boolean.FALSE);
        }
    }
    /**
     * Empty hook run once before the first read; subclasses may override it, since the constructor
     * is protected.
     */
    protected void initialize() {

    }

    /**
     * 添加默认附加值到 Context 容器里
     */
    private void addDefaultValues() {
        // 默认工具变量
        this.addContext(OFFBEAT, Offbeat.getInstance());
        this.addContext(ATTACHMENT_DIR, DefaultPathUtils.basePath());
    }

    /**
     * 读取 transfer 转换相关的文件
     */
    private void readTransferResource() {

        // Each transfer file is parsed and merged; readConfig returns null for unchanged files,
        // and addAllConfig ignores null.
        DigesterRuleFactory digesterRuleFactory = DigesterRuleFactory.getInstance();
        Resource[] resources  = ResourceUtils.getFiles(ResourceConfig.TRANSFER_XML);
        for (Resource transfer : resources) {
            this.configCache.addAllConfig(this.readConfig(digesterRuleFactory.transfer(), transfer));
        }
    }

    /**
     * 读取 resource.xml 文件里的内容.
     */
    private void readGlobalResources() {

        Resource[] resources =  ResourceUtils.getFiles(ResourceConfig.RESOURCE_XML);
        for (Resource resource : resources) {
            this.addResource(resource);
        }
    }

    /**
     * 添加全局资源容器（connection,dictionary,vars）上下文参数
     *
     * @param configCache
     */
    private void addRootConfigCache(final ConfigCache configCache) {
        if (configCache == null) {
            // Null means readConfig skipped an unchanged file.
            return;
        }
        this.configCache.addAllConfig(configCache);
        // Walks every config in the namespace of the merged cache, not only the entries of this
        // file, so earlier entries of that namespace are evaluated again. A file with no namespace
        // makes getConfigs return null, and getConfigsByNameSpace then throws.
        Map<Object, Object> configs = getConfigsByNameSpace(configCache.getNamespace());
        configs.values().forEach(config -> {
            if (config instanceof ValueMeta) {
                ValueMeta resource = (ValueMeta) config;
                // Entries run in insertion order, and each value is put into the context before
                // the next expression is evaluated against it.
                Object var = context.getValue(resource.getExpression(), this.context);
                context.put(resource.getName(), var);
                // 如果该参数为数据源，还要初始化到数据源容器当中
                ConnectionManager.getInstance().add(resource.getName(), var);
            } else if (config instanceof DictionaryMeta) {
                DictionaryMeta dictionaryMeta = (DictionaryMeta) config;
                context.put(dictionaryMeta.getName(), dictionaryMeta.create());

            } else if (config instanceof DatasourceMeta) {
                DatasourceMeta datasourceMeta = (DatasourceMeta) config;
                Datasource datasource = datasourceMeta.create();
                context.put(datasourceMeta.getName(), datasource);
                // ConnectionManager keeps the value only if it implements javax.sql.DataSource;
                // other values are silently ignored, both here and in the ValueMeta branch.
                ConnectionManager.getInstance().add(datasourceMeta.getName(), datasource);

            }

        });
    }

    private Map<Object, Object> getConfigsByNameSpace(String namespace) {
        Map<Object, Object> configs = this.configCache.getConfigs(namespace);
        if (configs == null) {
            // Thrown for a null or empty namespace, the only case in which ConfigCache.getConfigs
            // returns null.
            throw new OffbeatException("namespace,不存在");
        }
        return configs;
    }

    public void addTransfer(Resource transfer) {
        this.configCache.addAllConfig(readConfig(DigesterRuleFactory.getInstance().transfer(), transfer));
    }

    public void addResource(Resource resource) {
        this.addRootConfigCache(this.readConfig(DigesterRuleFactory.getInstance().global(), resource));
    }

    public void addResource(List<ValueMeta> resources) {
        if (CollectionUtils.isEmpty(resources)) {
            return;
        }
        resources.forEach(resource -> {
            // Unlike global resources, these values go into the context only and are never
            // registered with ConnectionManager.
            Object var = context.getValue(resource.getExpression(), this.context);
            context.put(resource.getName(), var);
        });
    }

    public void addDictionary(List<DictionaryMeta> dictionaries) {
        if (CollectionUtils.isEmpty(dictionaries)) {
            return;
        }
        dictionaries.forEach(dictionary -> context.put(dictionary.getName(), dictionary.create()));
    }

    public <K, V> void addContext(K key, V value) {
        this.context.put(key, value);
    }


    /**
     * 将指定的xml映射到ConfigCache
     *
     * @param modules
     * @param xml
     * @return
     */
    public ConfigCache readConfig(final List<RulesModule> modules, final Resource xml) {

        String filePath="";
        try {
            InputStream stream = xml.getInputStream();
            // The URL path is the key used to detect changes, and is the path shown in the error
            // message; if a failure happens before this line, that message shows an empty path.
            filePath = xml.getURL().getPath();
            Long size = this.files.get(filePath);
            Long realSize = xml.contentLength();
            try {
                // Prefers the file on disk when the resource resolves to one, reading its current
                // bytes and length. Spring's Resource.getFile throws for resources that are not
                // files, such as jar entries, and the empty catch then keeps the original stream
                // and contentLength.
                File file = org.springframework.util.ResourceUtils.getFile(xml.getFile().getAbsolutePath());
                if (file.exists()) {
                    InputStream classpathStream = stream;
                    stream = new FileInputStream(file);
                    classpathStream.close();
                    realSize = file.length();
                }
            } catch (Exception e) {
            }
            // Change detection compares byte length only, so an edit that keeps the same size is
            // treated as unchanged and the file is not parsed again. Example: a file recorded at
            // 1024 bytes that still measures 1024 returns null here.
            if (size != null && size.compareTo(realSize) == 0) {
                stream.close();
                return null;
            }
            log.info("解析文件[" + xml.getFilename() + "]");
            DigesterLoader loader = DigesterLoader.newLoader(modules);
            MarkupDigester digester = new MarkupDigester();
            loader.addRules(digester);
            // The length is recorded before parsing starts.
            this.files.put(filePath,realSize);
            try (InputStream input = stream) {
                return digester.parse(input);
            }
        } catch (Exception e) {
            // Every failure, including a failed parse, is wrapped with the path of the file.
            throw new OffbeatException("解析文件["+filePath+"]失败", e);
        }

    }
    public static  ConfigManager getInstance(){
        return INSTANCE;
    }

    public Object getConfig(String name) {
        Object config = null;
        config = this.configCache.getConfig(name);
        if (config == null) {
            // Dotted names are split by ConfigCache into namespace and name; a missing entry is an
            // error, never a null result.
            throw new OffbeatException("未找到名称为[" + name + "]的转换");
        }
        return config;
    }

    public Context getContext() {
        return context;
    }

    public ConfigCache getConfigCache() {
        return configCache;
    }

    /**
     * Returns the live map, so clearing it makes every file count as changed on the next read.
     */
    public Map<String, Long> getFiles() {
        return files;
    }

    public AtomicBoolean getFirst() {
        return first;
    }

}

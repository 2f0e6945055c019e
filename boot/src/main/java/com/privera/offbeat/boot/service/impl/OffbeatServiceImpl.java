/*
 * Runs imports and exports against configuration entries addressed as namespace.name. Export runs
 * each request through TransferUtils and collects the file name and path of every returned row
 * into an ordered map with unique names. It then streams either the single file or a zip of all of
 * them. Import stores each upload, or the contents of an uploaded zip, under the base path and
 * lists the results as FileMeta entries in the params under offbeat_files. It then runs the named
 * entry and turns the row set's errors into the result.
 */
package com.privera.offbeat.boot.service.impl;

import com.privera.offbeat.Offbeat;
import com.privera.offbeat.boot.OffbeatResult;
import com.privera.offbeat.boot.config.OffbeatBootConfigManager;
import com.privera.offbeat.boot.params.OffbeatParams;
import com.privera.offbeat.boot.service.OffbeatBasePathService;
import com.privera.offbeat.boot.service.OffbeatService;
import com.privera.offbeat.boot.utils.DownloadUtils;
import com.privera.offbeat.boot.utils.ZipUtils;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.extend.transfer.TransferUtils;
import com.privera.offbeat.extend.transfer.excel.FileMeta;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.ResponseEntity;
import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

public class OffbeatServiceImpl implements OffbeatService {
    private static final Logger log = LoggerFactory.getLogger(OffbeatServiceImpl.class);
    private final OffbeatBootConfigManager offbeatBootConfigManager;

    private final OffbeatBasePathService offbeatBasePathService;

    public OffbeatServiceImpl(OffbeatBootConfigManager offbeatBootConfigManager, OffbeatBasePathService offbeatBasePathService) {
        this.offbeatBootConfigManager = offbeatBootConfigManager;
        this.offbeatBasePathService = offbeatBasePathService;
    }

    @Override
    public ResponseEntity<InputStreamResource> export(List<OffbeatParams> params) {
        if (CollectionUtils.isEmpty(params)) {
            throw new RuntimeException("导出参数不能为空");
        }
        // Only the first request's filename becomes the download name, whatever the batch size.
        String filename = params.stream().findFirst().map(OffbeatParams::getFilename).orElse(null);
        Map<String, File> files = executeExport(params);
        if (files.isEmpty()) {
            throw new RuntimeException("生成文件失败");
        }
        File target = null;
        // With one file, a given name takes the file's extension, e.g. report with entry data.xlsx
        // becomes report.xlsx; with no name, the entry's own name is used.
        if (files.size() == 1) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                if (StringUtils.hasText(filename)) {
                    filename = filename + "." + FilenameUtils.getExtension(entry.getKey());
                } else {
                    filename = entry.getKey();
                }
                target = entry.getValue();
                break;
            }
        } else {
            // Several files are zipped into a uuid-named archive under the base path. The download
            // is named after the given filename or six random letters and digits, e.g. report.zip.
            target = new File(offbeatBasePathService.basePath() + File.separator + Offbeat.getInstance().uuid() + ".zip");
            ZipUtils.zip(files, target);
            if (StringUtils.hasText(filename)) {
                filename = filename + ".zip";
            } else {
                filename = RandomStringUtils.random(6, true, true) + ".zip";
            }
        }
        return DownloadUtils.download(target, filename);
    }

    @Override
    public RowSet execute(String namespace, String name, Map<Object, Object> params) {
        Assert.hasText(namespace, "namespace不能为空");
        Assert.hasText(name, "name不能为空");
        return TransferUtils.execute(offbeatBootConfigManager, namespace + "." + name, params);
    }


    @Override
    public OffbeatResult<List<String>> importData(MultipartFile[] files, Map<Object, Object> params) {
        // The checks run before anything is written: namespace, then name, then at least one file.
        // Each failing check returns an error result rather than throwing.
        String namespace = MapUtils.getString(params, "namespace");
        if (StringUtils.isEmpty(namespace)) {
            return OffbeatResult.error("namespace不能为空");
        }
        String name = MapUtils.getString(params, "name");
        if (StringUtils.isEmpty(name)) {
            return OffbeatResult.error("name不能为空");
        }
        if (files == null || files.length == 0) {
            return OffbeatResult.error("请选择导入文件");
        }
        String basePath = offbeatBasePathService.basePath();
        List<FileMeta> fileMetas = new ArrayList<>();
        for (MultipartFile file : files) {
            try (InputStream inputStream = file.getInputStream()) {
                String filename = file.getOriginalFilename();
                String extension = FilenameUtils.getExtension(filename);
                // A file without an extension ends the whole import with an error result.
                if (!StringUtils.hasText(extension)) {
                    return OffbeatResult.error(filename + "必须有后缀");
                }
                // A zip is unpacked into its own uuid folder. Every regular file found at any
                // depth becomes a FileMeta with its bare name and absolute path.
                if (ZipUtils.isZip(filename)) {
                    File folder = new File(basePath + File.separator + Offbeat.getInstance().uuid());
                    folder.mkdirs();
                    ZipUtils.unzip(inputStream, folder);
                    List<File> fileList = files(folder);
                    for (File children : fileList) {
                        fileMetas.add(new FileMeta(children.getName(), children.getAbsolutePath()));
                    }
                } else {
                    // Other files keep their original name in the FileMeta but are stored as uuid
                    // plus extension, so two uploads with the same name do not clash on disk.
                    File target = new File(basePath + File.separator + Offbeat.getInstance().uuid() + "." + extension);
                    try (FileOutputStream fileOutputStream = new FileOutputStream(target)) {
                        IOUtils.copy(inputStream, fileOutputStream);
                    }
                    fileMetas.add(new FileMeta(filename, target.getAbsolutePath()));
                }
            } catch (IOException e) {
                log.error("执行失败", e);
                throw new RuntimeException(e);
            }
        }
        // The stored files reach the configured entry only through this key in the shared params
        // map.
        params.put("offbeat_files", fileMetas);
        RowSet rowSet = execute(namespace, name, params);
        // Success is reported both when the entry returns no row set and when its row set has no
        // errors.
        if (rowSet == null) {
            return OffbeatResult.success("导入成功");
        }
        List<String> messages = rowSet.errors();
        if (!CollectionUtils.isEmpty(messages)) {
            return OffbeatResult.error("导入失败", messages);
        }
        return OffbeatResult.success("导入成功");
    }

    /**
     * Flattens a directory tree into its regular files, depth first; null or a plain file yields
     * an empty list.
     */
    private List<File> files(File parent) {
        if (parent == null) {
            return new ArrayList<>();
        }
        if (parent.isFile()) {
            return new ArrayList<>();
        }
        List<File> result = new ArrayList<>();
        File[] files = parent.listFiles();
        for (File file : files) {
            if (file.isFile()) {
                result.add(file);
            } else {
                result.addAll(files(file));
            }
        }
        return result;
    }

    /**
     * Maps each download name to its file for every row of every request, reading the
     * offbeat_file_name and offbeat_file_path columns. The LinkedHashMap keeps row order, and
     * counts holds the last suffix used for each original name.
     */
    private Map<String, File> executeExport(List<OffbeatParams> params) {
        Map<String, File> result = new LinkedHashMap<>();
        Map<String, Integer> counts = new HashMap<>();
        for (OffbeatParams param : params) {
            String namespace = param.getNamespace();
            String name = param.getName();
            Assert.hasLength(namespace, "namespace 不能为空");
            Assert.hasLength(name, "name 不能为空");
            RowSet rowSet = execute(namespace, name, param.getParams());
            rowSet.forEach((index, rowData) -> {
                String filename = (String) rowData.get(rowSet.getColIndexByName("offbeat_file_name"));
                String filepath = (String) rowData.get(rowSet.getColIndexByName("offbeat_file_path"));
                Integer count = counts.get(filename);
                // A repeated name gets the next numbered suffix: a.xlsx three times becomes
                // a.xlsx, a(1).xlsx, a(2).xlsx.
                if (count == null && !result.containsKey(filename)) {
                    counts.put(filename, 0);
                } else {
                    // A numbered name that an earlier file already has is skipped, so no file is
                    // overwritten.
                    String original = filename;
                    do {
                        // A name that is taken but was never counted starts at 1: after the case
                        // above, an incoming a(1).xlsx becomes a(1)(1).xlsx.
                        count = count == null ? 1 : count + 1;
                        filename = FilenameUtils.getBaseName(original) + "(" + count + ")." + FilenameUtils.getExtension(original);
                    } while (result.containsKey(filename));
                    counts.put(original, count);
                }
                result.put(filename, new File(filepath));
            });
        }
        return result;
    }
}

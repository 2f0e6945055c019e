/*
 * HTTP front end under /offbeat that turns requests into calls on OffbeatService. The three export
 * endpoints differ only in how parameters arrive: a query string, a JSON object or a JSON array.
 * All of them end in the same list-based export, whose result is streamed back as the response
 * body.
 */
package com.privera.offbeat.boot.controller;

import com.privera.offbeat.boot.OffbeatResult;
import com.privera.offbeat.boot.params.OffbeatParams;
import com.privera.offbeat.boot.service.OffbeatService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.core.io.InputStreamResource;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/offbeat")
@ConditionalOnProperty(value = "offbeat.enabled", matchIfMissing = true)
public class OffbeatRestController {

    private final OffbeatService offbeatService;

    public OffbeatRestController(OffbeatService offbeatService) {
        this.offbeatService = offbeatService;
    }

    @GetMapping("/export")
    public ResponseEntity<InputStreamResource> singleExport(OffbeatParams params) {
        List<OffbeatParams> list=new ArrayList<>();
        list.add(params);
        return offbeatService.export(list);
    }

    @PostMapping("/export")
    public ResponseEntity<InputStreamResource> export(@RequestBody OffbeatParams param) {
        List<OffbeatParams> params=new ArrayList<>();
        params.add(param);
        return offbeatService.export(params);
    }

    /**
     * The service returns several entries as one zip archive and rejects an empty array.
     */
    @PostMapping("/export/batch")
    public ResponseEntity<InputStreamResource> export(@RequestBody List<OffbeatParams> params){
        return offbeatService.export(params);
    }

    /**
     * Every form field lands in the params map, which must hold namespace and name; the service
     * also adds the stored files to it under offbeat_files.
     */
    @PostMapping("/import")
    public OffbeatResult<List<String>> importData(MultipartFile[] files, @RequestParam Map<Object, Object> params) {
        return offbeatService.importData(files, params);
    }


}

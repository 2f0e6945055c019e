/*
 * Holds the settings for reading Excel files and builds the reader that uses them. The files to
 * read are kept in a list, and create() makes a new ExcelInput and passes this meta to it.
 */
package com.privera.offbeat.extend.transfer.excel.input;

import com.privera.offbeat.core.TransferBaseMeta;
import com.privera.offbeat.core.TransferMeta;
import com.privera.offbeat.extend.transfer.excel.ExcelFileMeta;
import com.privera.offbeat.extend.transfer.excel.FileMeta;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * excle输入的meta
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class ExcelInputMeta extends TransferBaseMeta implements TransferMeta {


    /**
     * 文件的原信息 多个文件使用可以放到这里来,也可以为每个文件单独起一个mata,都可以
     */
    private List<ExcelFileMeta> fileMetaList = new ArrayList<>();

    private List<FileMeta> files;


    @Override
    public Object create() {
        ExcelInput excelInput = new ExcelInput();
        // Each call returns a new reader that is handed this same meta object.
        excelInput.setMeta(this);
        return excelInput;
    }


    /**
     * Appends with no check for null or duplicates. The list starts empty rather than null, so
     * this works on a new instance.
     */
    public void addFile(ExcelFileMeta fileMeta) {
        this.fileMetaList.add(fileMeta);
    }
}

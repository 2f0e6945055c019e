/*
 * TransferBase holds the per-step state of a pipeline step: a Context built from a shared root
 * context, maps of named input and output RowSets, metadata and a status. Steps find each other by
 * name through a "transfer" map read from the context by getTrans and getTransMap. init must come
 * first. Then inputData collects named RowSets, and validate runs any upstream step whose input is
 * still missing and records this step in root. executeNextTrans can dispose this step, hands the
 * data to every output step and runs the first output still in INIT. The row methods copy one
 * row's values into the context under their column names.
 */
package com.privera.offbeat.core;

import com.privera.offbeat.core.enums.Status;
import com.privera.offbeat.exception.TransferException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * 转换基类
 */
public class TransferBase {
    private static final Logger log = LoggerFactory.getLogger(TransferBase.class);
    /**
     * Context key holding the 1-based number of the row last put by putRowDataToContext(RowSet,
     * int).
     */
    public static final String INDEX = "index";
    /**
     * 上下文
     */
    protected Context context;
    /**
     * 根上下文
     */
    protected Context root;
    /**
     * 输入的数据
     */
    protected Map<String, RowSet> inputData;
    /**
     * 输出的数据
     */
    protected Map<String, RowSet> outputData;
    /**
     * 转换
     */
    protected Map<String, Transfer> transfers;
    /**
     * 转换元数据
     */
    protected TransferMeta baseMeta;

    /**
     * 状态
     */
    protected Status status;

    /**
     * Set to true only by init or setInitialized; nothing in this class reads it.
     */
    protected boolean initialized;

    /**
     * 初始化
     *
     * @param root 基础数据
     * @param meta 转换元数据
     */
    protected void init(Context root, TransferMeta meta) {
        // Every other method reads context, baseMeta or the maps created here, so this must run
        // first or they throw NullPointerException. Row and RowSet values go into the new context,
        // while the current-step marker goes into root.
        log.info("初始化转换:{},type:{}", meta.getName(), this.getClass().getSimpleName());
        this.root = root;
        this.context = new Context(root);
        this.inputData = new HashMap<>();
        this.outputData = new HashMap<>();
        this.baseMeta = meta;
        this.status = Status.INIT;
        this.initialized = true;
    }

    /**
     * 销毁转换
     */
    public void dispose() {
        // FINISHED differs from INIT, so executeNextTrans will not start this step again once it
        // is disposed. The log comes after the status change, so it reports FINISHED.
        this.context.clear();
        this.status = Status.FINISHED;
        this.root.remove("current_execute_transfer");
        log.info("销毁转换:{},状态:{},类型:{}", this.baseMeta.getName(), this.status, this.getClass().getSimpleName());
    }

    /**
     * 将待转换的数据加入到输入中
     *
     * @param data 待转换的数据
     */
    public void inputData(Map<String, RowSet> data) throws TransferException {
        // A transfer that declares no inputs takes nothing.
        if (baseMeta.getInput() == null) {
            // A null input array means this step takes nothing. An empty array also ends up
            // copying nothing.
            return;
        }
        // 判断输入的数据是否包含当前的元数据输入
        for (String inputName : baseMeta.getInput()) {
            // Only names declared as inputs are taken, and extra entries in data are ignored.
            // Declared names absent from data are skipped, so validate later runs the steps of
            // those names. A name given twice overwrites the earlier RowSet.
            RowSet inputRowSet = data.get(inputName);
            if (inputRowSet != null) {
                this.inputData.put(inputName, inputRowSet);
            }
        }
    }

    /**
     * 将行数据的数据放入到上下文中
     *
     * @param inputRowSet 行数据
     * @param rowData     行数据的数据
     */
    public void putRowDataToContext(RowSet inputRowSet, List<Object> rowData) {
        // The counter is an AtomicInteger because a lambda cannot change a local int. Values are
        // matched to column metadata by position, and a position with no ValueMeta is skipped.
        // Example: row ["a", 5] with columns name and age puts name="a" and age=5.
        AtomicInteger index = new AtomicInteger();
        rowData.forEach(value -> {
            ValueMeta valueMeta = inputRowSet.getRowMeta().getValueMeta(index.getAndIncrement());
            if (valueMeta != null) {
                this.context.put(valueMeta.getName(), value);
            }
        });
    }

    /**
     * 获取转换名称
     *
     * @return 转换名称
     */
    public String getName() {
        return this.baseMeta.getName();
    }

    /**
     * 将所有RowSet放入到上下文中
     *
     * @param inputRowSet 输入的RowSet
     */
    protected void putRowSetToContext(Map<String, RowSet> inputRowSet) {
        // A null or empty map is ignored. Otherwise each RowSet is put into the context under its
        // map key.
        if (!CollectionUtils.isEmpty(inputRowSet)) {
            this.context.putAll(inputRowSet);
        }
    }

    /**
     * 将第n行的数据放入行上下文中
     *
     * @param inputRowSet 行数据
     * @param rowIndex    第n行
     */
    public void putRowDataToContext(RowSet inputRowSet, int rowIndex) {
        List<Object> rowData = inputRowSet.getRow(rowIndex);
        // Stored 1-based: rowIndex 0 gives index 1.
        this.context.put(INDEX, rowIndex + 1);
        putRowDataToContext(inputRowSet, rowData);
    }

    /**
     * 验证是否所有的输入都有数据
     *
     * @throws TransferException 验证异常
     */
    protected void validate() throws TransferException {
        // EXECUTING is set before any upstream step runs, so executeNextTrans calls made during
        // those runs see this step as not INIT and do not start it again. Each declared input with
        // no RowSet yet triggers a run of the step with that name. The result of that run is not
        // stored here, so inputData fills only if that run calls inputData on this step.
        this.status = Status.EXECUTING;
        if (this.baseMeta.getInput() != null && this.baseMeta.getInput().length > 0) {
            for (String inputName : this.baseMeta.getInput()) {
                // 不存在数据
                RowSet rowSet = this.inputData.get(inputName);
                if (rowSet == null) {
                    executeTrans(inputName);
                }
            }
        }
        // Written to root, not to this step's context, after all missing inputs have been run.
        // dispose removes it again.
        this.root.put("current_execute_transfer", this);
    }

    /**
     * Throws TransferException when no step has that name. Returns whatever the named step's
     * execute returns.
     */
    private Map<String, RowSet> executeTrans(String transName) throws TransferException {
        Transfer trans = getTrans(transName, this.context);
        log.info("开始执行下一个转换:{},状态:{},类型:{}", trans.getName(), trans.getStatus(), this.getClass().getSimpleName());
        return trans.execute();
    }

    /**
     * 执行下一个转换
     *
     * @param inputRowSet 输入数据
     * @param dispose     是否销毁自身
     * @return 返回转换的所有下一步数据
     */
    protected Map<String, RowSet> executeNextTrans(Map<String, RowSet> inputRowSet, boolean dispose) throws TransferException {
        // Disposes the instance registered under this step's own name in the transfer map. That
        // happens before the data is passed on, so this step is already FINISHED when its outputs
        // run.
        if (dispose) {
            // 销毁自身转换
            getTrans(this.baseMeta.getName(), this.context).dispose();
        }
        // A step with no outputs ends the chain and returns its input unchanged.
        if (this.baseMeta.getOutput() == null || this.baseMeta.getOutput().length < 1) {
            return inputRowSet;
        }
        // 先将数据进行发放
        for (String outputName : this.baseMeta.getOutput()) {
            Transfer trans = getTrans(outputName, this.context);
            if (inputRowSet != null && inputRowSet.size() > 0) {
                trans.inputData(inputRowSet);
            }
        }

        // 再执行第一个尚未执行的输出转换
        for (String outputName : this.baseMeta.getOutput()) {
            Transfer trans = getTrans(outputName, this.context);
            // Only the first output still in INIT is run, and its result is returned. If none is
            // in INIT, the input map is returned as it is.
            if (Status.INIT.equals(trans.getStatus())) {
                return executeTrans(outputName);
            }
        }
        return inputRowSet;
    }

    /**
     * 执行下一个转换
     *
     * @param inputRowSet 输入数据
     * @return 返回转换的所有下一步数据
     */
    protected Map<String, RowSet> executeNextTrans(Map<String, RowSet> inputRowSet) throws TransferException {
        // Same as executeNextTrans(inputRowSet, true): this step is always disposed first.
        return executeNextTrans(inputRowSet, true);
    }

    /**
     * 根据名称获取下一个转换
     *
     * @param transName 转换名称
     * @param context   上下文
     * @return 转换
     * @throws TransferException 获取失败异常
     */
    public static Transfer getTrans(String transName, Context context) throws TransferException {
        // Never returns null. A missing transfer map or an unknown name both raise
        // TransferException.
        Map<String, Transfer> transferMap = getTransMap(context);
        Transfer nextTrans = transferMap.get(transName);
        if (nextTrans == null) {
            throw new TransferException("未找到名称为[" + transName + "]的转换");
        }
        return nextTrans;
    }

    /**
     * 获取转换map
     *
     * @param context 上下文
     * @return 转换map
     * @throws TransferException 获取失败异常
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Transfer> getTransMap(Context context) throws TransferException {
        // The cast is unchecked. A non-Map value under "transfer" raises ClassCastException here,
        // while wrong element types surface only later, when an entry is used as a Transfer.
        Map<String, Transfer> transferMap = (Map<String, Transfer>) context.getValue("transfer");
        if (transferMap == null) {
            throw new TransferException("未设置转换");
        }
        return transferMap;
    }

    /**
     * Returns the same object as getBaseMeta, typed as Meta.
     */
    public Meta getMeta(){
        return baseMeta;
    }

    public Context getContext() {
        return this.context;
    }

    public Context getRoot() {
        return this.root;
    }

    public Map<String, RowSet> getInputData() {
        return this.inputData;
    }

    public Map<String, RowSet> getOutputData() {
        return this.outputData;
    }

    /**
     * This field is set only through setTransfers. getTrans reads the context's "transfer" entry,
     * not this field.
     */
    public Map<String, Transfer> getTransfers() {
        return this.transfers;
    }

    public TransferMeta getBaseMeta() {
        return this.baseMeta;
    }

    public Status getStatus() {
        return this.status;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public void setContext(final Context context) {
        this.context = context;
    }

    public void setRoot(final Context root) {
        this.root = root;
    }

    public void setInputData(final Map<String, RowSet> inputData) {
        this.inputData = inputData;
    }

    public void setOutputData(final Map<String, RowSet> outputData) {
        this.outputData = outputData;
    }

    public void setTransfers(final Map<String, Transfer> transfers) {
        this.transfers = transfers;
    }

    public void setBaseMeta(final TransferMeta baseMeta) {
        this.baseMeta = baseMeta;
    }

    public void setStatus(final Status status) {
        this.status = status;
    }

    public void setInitialized(final boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public boolean equals(final Object o) {
        // Compares every field, including status and the mutable maps, so two instances can be
        // equal before execution and differ afterwards. canEqual lets a subclass refuse equality
        // with its parent.
        if (o == this) return true;
        if (!(o instanceof TransferBase)) return false;
        final TransferBase other = (TransferBase) o;
        if (!other.canEqual(this)) return false;
        if (this.isInitialized() != other.isInitialized()) return false;
        final Object this$context = this.getContext();
        final Object other$context = other.getContext();
        if (this$context == null ? other$context != null : !this$context.equals(other$context)) return false;
        final Object this$root = this.getRoot();
        final Object other$root = other.getRoot();
        if (this$root == null ? other$root != null : !this$root.equals(other$root)) return false;
        final Object this$inputData = this.getInputData();
        final Object other$inputData = other.getInputData();
        if (this$inputData == null ? other$inputData != null : !this$inputData.equals(other$inputData)) return false;
        final Object this$outputData = this.getOutputData();
        final Object other$outputData = other.getOutputData();
        if (this$outputData == null ? other$outputData != null : !this$outputData.equals(other$outputData))
            return false;
        final Object this$transfers = this.getTransfers();
        final Object other$transfers = other.getTransfers();
        if (this$transfers == null ? other$transfers != null : !this$transfers.equals(other$transfers)) return false;
        final Object this$baseMeta = this.getBaseMeta();
        final Object other$baseMeta = other.getBaseMeta();
        if (this$baseMeta == null ? other$baseMeta != null : !this$baseMeta.equals(other$baseMeta)) return false;
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TransferBase;
    }

    @Override
    public int hashCode() {
        // Same fields as equals, combined with prime 59. A null field adds 43, and the boolean
        // adds 79 or 97. The value changes whenever status or a map changes, so an instance must
        // not stay in a hash-based collection while it runs.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + (this.isInitialized() ? 79 : 97);
        final Object $context = this.getContext();
        result = result * PRIME + ($context == null ? 43 : $context.hashCode());
        final Object $root = this.getRoot();
        result = result * PRIME + ($root == null ? 43 : $root.hashCode());
        final Object $inputData = this.getInputData();
        result = result * PRIME + ($inputData == null ? 43 : $inputData.hashCode());
        final Object $outputData = this.getOutputData();
        result = result * PRIME + ($outputData == null ? 43 : $outputData.hashCode());
        final Object $transfers = this.getTransfers();
        result = result * PRIME + ($transfers == null ? 43 : $transfers.hashCode());
        final Object $baseMeta = this.getBaseMeta();
        result = result * PRIME + ($baseMeta == null ? 43 : $baseMeta.hashCode());
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints the contents of context and root as well, so the output can be large.
        return "TransferBase(context=" + this.getContext() + ", root=" + this.getRoot() + ", inputData=" + this.getInputData() + ", outputData=" + this.getOutputData() + ", transfers=" + this.getTransfers() + ", baseMeta=" + this.getBaseMeta() + ", status=" + this.getStatus() + ", initialized=" + this.isInitialized() + ")";
    }
}

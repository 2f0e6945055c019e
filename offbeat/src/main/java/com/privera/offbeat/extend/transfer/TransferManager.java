/*
 * Runs a configured transfer graph. A module meta is expanded start point by start point: the
 * transaction end node is computed and stored in the context, the start transfer and every
 * transfer reachable through its inputs and outputs are created, the start transfer is run, and
 * the results are merged into one map. Transfers are cached per context under the "transfer" key
 * as proxies, so their dispose calls pass through TransferTransactionHandler, which commits when
 * the end node is disposed.
 */
package com.privera.offbeat.extend.transfer;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.Transfer;
import com.privera.offbeat.core.TransferMeta;
import com.privera.offbeat.exception.TransferException;
import com.privera.offbeat.extend.transaction.TransferTransactionHandler;
import com.privera.offbeat.extend.transfer.module.TransferModuleMeta;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transfer加载器
 *
 */
public class TransferManager {

    private static final Logger log = LoggerFactory.getLogger(TransferManager.class);

    private static final TransferManager manager = new TransferManager();

    private TransferManager() {
    }

    public static TransferManager getInstance() {
        return manager;
    }


    /**
     * Returns the first value in the result map's iteration order, or null when the map is empty;
     * with several row sets, which one comes first is not fixed by this code.
     */
    public RowSet doTransfer(TransferMeta transferMeta, Context context) throws TransferException {
        Map<String, RowSet> result = doTransfer(transferMeta, null, context);
        // Dropping the cached transfers means a later run on the same context builds fresh ones
        // instead of reusing proxies that were already disposed.
        context.remove("transfer");
        if (result.values().size() > 0) {
            return (RowSet) result.values().toArray()[0];
        }
        return null;
    }

    /**
     * A module runs its sub-transfers. A plain meta, initialized when getTransfer created it, runs
     * execute and dispose through its proxy, so disposing the end node commits.
     */
    public Map<String, RowSet> doTransfer(TransferMeta transferMeta, TransferModuleMeta parentTransferMeta, Context context) throws TransferException {
        if (transferMeta == null) {
            throw new TransferException("transferMeta 不能为空");
        }
        Map<String, RowSet> result = new HashMap<>();
        if (transferMeta instanceof TransferModuleMeta) {
            TransferModuleMeta moduleMeta = (TransferModuleMeta) transferMeta;
            processTransferModule(context, result, moduleMeta);
        } else {
            Transfer transfer = getTransfer(transferMeta, context);
            result = transfer.execute();
            transfer.dispose();
        }
        if (parentTransferMeta != null && transferMeta.getOutput() != null) {
           return result;
        }
        return result;
    }

    private void processTransferModule(Context context, Map<String, RowSet> result, TransferModuleMeta moduleMeta) throws TransferException {
        if (moduleMeta.getSubTransferMeta() != null && moduleMeta.getSubTransferMeta().values().size() > 0) {
            // The module's own transfer is created and initialized directly, without a proxy and
            // without entering the transfer map.
            Transfer parentModuleTransfer = (Transfer) moduleMeta.create();
            parentModuleTransfer.init(context);
            for (String startPointName : moduleMeta.getStartPoint()) {
                TransferMeta startPointMeta = moduleMeta.getSubTransferMeta().get(startPointName);
                if (startPointMeta == null) {
                    throw new TransferException("未找到开始节点:" + startPointName);
                }
                // Must precede initTransfer: each newly created proxy reads the end node from the
                // context in its constructor, so transfers first created for this start point
                // commit at the node computed here, while transfers cached by an earlier start
                // point keep theirs.
                setTransactionEndPoint(context, startPointMeta, moduleMeta.getSubTransferMeta());
                initTransfer(startPointMeta, context, moduleMeta);
                // 处理
                Map<String, RowSet> subResult = null;
                try {
                    subResult = doTransfer(startPointMeta, moduleMeta, context);
                } catch (TransferException te) {
                    // An exception carrying an exception row set becomes this start point's result
                    // and the loop continues; any other exception stops the remaining start
                    // points.
                    subResult = handleExceptionInfo(subResult, te);
                }
                if (subResult != null) {
                    outputResult(result, moduleMeta, subResult);
                }
            }
        }
    }

    /**
     * 循环初始化各转换器
     */
    private void initTransfer(TransferMeta startPointMeta, Context context, TransferModuleMeta moduleMeta) throws TransferException {
        // Creating a transfer caches it, and the map checks below skip names already cached, so a
        // cycle among inputs and outputs stops once every reachable node exists.
        Transfer startPointTransfer = getTransfer(startPointMeta, context);
        if (startPointMeta.getOutput() != null) {
            for (String outputName : startPointMeta.getOutput()) {
                if (getTransferMap(context).get(outputName) == null) {
                    Transfer transfer1 = getTransfer(moduleMeta.getSubTransferMeta().get(outputName), context);
                    initTransfer((TransferMeta) transfer1.getMeta(), context, moduleMeta);
                }
            }
        }
        if (startPointMeta.getInput() != null) {
            for (String inputName : startPointMeta.getInput()) {
                if (getTransferMap(context).get(inputName) == null) {
                    Transfer transfer1 = getTransfer(moduleMeta.getSubTransferMeta().get(inputName), context);
                    if (transfer1 != null) {
                        initTransfer((TransferMeta) transfer1.getMeta(), context, moduleMeta);
                    }
                }
            }
        }
    }

    /**
     * 如果指定了输出rowSet，则只输出指定rowSet
     */
    private void outputResult(Map<String, RowSet> result, TransferModuleMeta moduleMeta, Map<String, RowSet> subResult) {
        // With output names listed, only those are copied, and one missing from the sub-result is
        // stored as null; in both branches a later start point's row set replaces an earlier one
        // under the same key.
        if (moduleMeta.getOutput() != null && moduleMeta.getOutput().length > 0) {
            for (String outputRowSetName : moduleMeta.getOutput()) {
                result.put(outputRowSetName, subResult.get(outputRowSetName));
            }
        } else {
            result.putAll(subResult);
        }
    }

    /**
     * 处理异常 如果没有指定异常输出，则继续抛出
     */
    private Map<String, RowSet> handleExceptionInfo(Map<String, RowSet> subResult, TransferException te) throws TransferException {
        if (te.getExceptionInfo() != null) {
            subResult = new HashMap<>(1);
            // Keyed by the exception row set's own name, so outputResult can select it like any
            // other output.
            subResult.put(te.getExceptionInfo().getName(), te.getExceptionInfo());
        } else {
            throw te;
        }
        return subResult;
    }

    /**
     * 设置事务结束节点
     * 如果包含输出节点，则沿最后一个输出节点递归取末端节点，如果无输出节点，则开始即为结束节点
     *
     * @param context        上下文参数
     * @param startPointMeta 开始节点meta
     * @param metaMap        meta列表
     * @throws TransferException 异常
     */
    private void setTransactionEndPoint(Context context, TransferMeta startPointMeta, Map<String, TransferMeta> metaMap) throws TransferException {
        // The path starts with the start point's own name, so an output leading back to it counts
        // as closing a cycle.
        TransferMeta endTransferMeta = getTransactionEndPoint(context, startPointMeta, metaMap, new HashSet<>(Set.of(startPointMeta.getName())));
        if (endTransferMeta == null) {
            // Null comes back when the start point has no output list or an empty one, making the
            // start point its own end node.
            endTransferMeta = startPointMeta;
        }
        context.put("TRANSACTION_END_META", endTransferMeta);
    }

    /**
     * Follows outputs to a node that has none, keeping only the last output's branch. Example: A
     * outputs [B, C] and C outputs [D], so the end is D. Every output name must resolve in
     * metaMap. An output already on the path closes a cycle, so the node that names it ends the
     * chain; path holds the names from the start point down to startPointMeta.
     */
    private TransferMeta getTransactionEndPoint(Context context, TransferMeta startPointMeta, Map<String, TransferMeta> metaMap, Set<String> path) throws TransferException {
        TransferMeta endMeta = null;
        if (startPointMeta.getOutput() == null) {
            return null;
        }

        for (String name : startPointMeta.getOutput()) {
            TransferMeta transMeta = metaMap.get(name);
            if (path.contains(name)) {
                endMeta = startPointMeta;
            } else if (transMeta.getOutput() != null) {
                path.add(name);
                endMeta = getTransactionEndPoint(context, transMeta, metaMap, path);
                // Removing the name after the call lets a sibling branch reach the same node
                // again; only names on the current path count as a cycle.
                path.remove(name);
            } else {
                endMeta = transMeta;
            }
        }
        return endMeta;
    }

    private Transfer getTransfer(String name, Map<String, TransferMeta> metaMap, Context context) throws TransferException {
        return getTransfer(metaMap.get(name), context);
    }

    /**
     * The cache is keyed by meta name: the first request creates, initializes and wraps the
     * transfer, and later requests with that name return the same proxy even when given a
     * different meta object.
     */
    private Transfer getTransfer(TransferMeta transferMeta, Context context) throws TransferException {
        if (transferMeta == null) {
            return null;
        }
        Map<String, Transfer> transferMap = getTransferMap(context);
        Transfer transfer = transferMap.get(transferMeta.getName());
        if (transfer == null) {
            transfer = (Transfer) transferMeta.create();
            transfer.init(context);
            TransferTransactionHandler handler = new TransferTransactionHandler(transfer, context);
            // The proxy implements only the Transfer interface and is what gets cached, so later
            // execute and dispose calls all pass through the handler.
            transfer = (Transfer) Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class[]{Transfer.class}, handler);
            transferMap.put(transferMeta.getName(), transfer);
        }
        return transfer;
    }

    private Map<String, Transfer> getTransferMap(Context context) {
        // Created lazily and stored back in the context, so all getTransfer calls on one context
        // share it until doTransfer removes it.
        Map<String, Transfer> transferMap = (Map<String, Transfer>) context.getByKey("transfer");
        if (transferMap == null) {
            transferMap = new HashMap<>();
            context.put("transfer", transferMap);
        }
        return transferMap;
    }
}

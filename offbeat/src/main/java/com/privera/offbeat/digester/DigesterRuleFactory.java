/*
 * Holds two process-wide lists of Digester rule modules: one for the global part of the
 * configuration and one for transfer sections. Both are filled once in the static block. Callers
 * read a list through global() or transfer(), and can append more modules through the overloads
 * that take a module. The lists are static and shared, so a module appended through the singleton
 * is seen by every later caller.
 */
package com.privera.offbeat.digester;

import com.privera.offbeat.digester.module.OffbeatRulesModule;
import com.privera.offbeat.digester.module.global.DataSourceRulesModule;
import com.privera.offbeat.digester.module.global.GlobalDictRulesModule;
import com.privera.offbeat.digester.module.global.GlobalVariableRulesModule;
import com.privera.offbeat.digester.module.transfer.TransferRulesModule;
import com.privera.offbeat.digester.module.transfer.dict.TransferDictRulesModule;
import com.privera.offbeat.digester.module.transfer.dictlookup.DictLookupRulesModule;
import com.privera.offbeat.digester.module.transfer.excel.input.ExcelInputRulesModule;
import com.privera.offbeat.digester.module.transfer.excel.output.ExcelOutputRulesModule;
import com.privera.offbeat.digester.module.transfer.filter.FilterRulesModule;
import com.privera.offbeat.digester.module.transfer.java.MethodRulesModule;
import com.privera.offbeat.digester.module.transfer.join.JoinRulesModule;
import com.privera.offbeat.digester.module.transfer.sort.SorterRulesModule;
import com.privera.offbeat.digester.module.transfer.sql.SqlExecRulesModule;
import com.privera.offbeat.digester.module.transfer.validator.ValidatorRulesModule;
import com.privera.offbeat.digester.module.transfer.variable.TransferVariableRulesModule;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester3.binder.RulesModule;

public class DigesterRuleFactory {
    /**
     * The singleton has no state of its own; its instance methods read and change the static lists
     * below.
     */
    private static final DigesterRuleFactory FACTORY = new DigesterRuleFactory();
    
    private DigesterRuleFactory() {}

    public static DigesterRuleFactory getInstance() {
        return FACTORY;
    }

    /**
     * Both lists include OffbeatRulesModule, which creates the root object for the offbeat-etl
     * element, so each list covers the root element on its own.
     */
    private static final List<RulesModule> GLOBAL = new ArrayList<>();
    private static final List<RulesModule> TRANSFER = new ArrayList<>();

    static {
        GLOBAL.add(new OffbeatRulesModule());
        GLOBAL.add(new GlobalVariableRulesModule());
        GLOBAL.add(new GlobalDictRulesModule());
        GLOBAL.add(new DataSourceRulesModule());

        TRANSFER.add(new OffbeatRulesModule());
        TRANSFER.add(new TransferRulesModule());
        TRANSFER.add(new TransferVariableRulesModule());
        TRANSFER.add(new TransferDictRulesModule());
        TRANSFER.add(new SorterRulesModule());
        TRANSFER.add(new JoinRulesModule());
        TRANSFER.add(new MethodRulesModule());
        TRANSFER.add(new ValidatorRulesModule());
        TRANSFER.add(new DictLookupRulesModule());
        TRANSFER.add(new SqlExecRulesModule());
        TRANSFER.add(new ExcelOutputRulesModule());
        TRANSFER.add(new ExcelInputRulesModule());
        TRANSFER.add(new FilterRulesModule());
    }

    public List<RulesModule> global() {
        // Returns the live list, not a copy, so changes made by the caller are seen by every other
        // user.
        return GLOBAL;
    }

    /**
     * Appends to the shared list with no duplicate check and no synchronization.
     */
    public void global(RulesModule module) {
        GLOBAL.add(module);
    }

    public List<RulesModule> transfer() {
        return TRANSFER;
    }

    public void transfer(RulesModule module) {
        TRANSFER.add(module);
    }

}

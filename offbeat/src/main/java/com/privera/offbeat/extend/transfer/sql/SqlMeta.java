/*
 * Holds one SQL statement as an ordered list of plain and conditional segments. getSql and
 * getParams walk the same segments and apply the same test checks, so the text and the parameter
 * list stay aligned only when both are called on the same context state. Plain segments are always
 * included, and conditional ones only when their test is true. Variables are substituted into the
 * text, while parameters are resolved into a separate value list in segment order.
 */
package com.privera.offbeat.extend.transfer.sql;

import com.privera.offbeat.core.Context;
import com.privera.offbeat.digester.markup.Markup;
import com.privera.offbeat.extend.transfer.sql.enums.SqlExecuteType;
import com.privera.offbeat.extend.transfer.sql.enums.SqlType;
import com.privera.offbeat.extend.transfer.sql.node.ConditionSqlNode;
import com.privera.offbeat.extend.transfer.sql.node.SimpleSqlNode;
import com.privera.offbeat.extend.transfer.sql.node.SqlNode;
import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.commons.text.StringSubstitutor;
import org.springframework.util.CollectionUtils;

@Data
public class SqlMeta {

    private String           name;
    private String           field;
    private SqlType          sqlType;
    private SelectKeyMeta    selectKey;
    private String           type          = SqlExecuteType.once.name();
    private String           condition;
    private Boolean          batch         = Boolean.FALSE;
    private List<SqlNode> sqlSegments = new ArrayList<>();

    /**
     * Turns the stored name into the enum; a name matching neither constant makes valueOf throw
     * IllegalArgumentException.
     */
    public SqlExecuteType type() {
        return SqlExecuteType.valueOf(this.type);
    }

    public void add(SqlNode node) {
        this.sqlSegments.add(node);
    }

    public void addSimple(Markup markup) {
        this.sqlSegments.add(new SimpleSqlNode(markup.getValue().toString()));
    }

    public void addCondition(Markup markup) {
        this.sqlSegments.add(new ConditionSqlNode(markup.getValue().toString(), (String) markup.getAttribute().get("test")));
    }

    /**
     * A later select-key markup replaces any earlier one.
     */
    public void addSelectKey(Markup markup) {
        this.selectKey = new SelectKeyMeta((String) markup.getAttribute().get("field"), markup.getValue().toString());
    }


    public String getSql(Context context) {
        // Included segments are joined with single spaces, so "select * from t" and "where id = ?"
        // give "select * from t where id = ?".
        StringJoiner result = new StringJoiner(" ");
        for (SqlNode node : this.sqlSegments) {
            if (node instanceof SimpleSqlNode) {
                appendSql(context, node, result);
            } else if (node instanceof ConditionSqlNode) {
                ConditionSqlNode conditionSqlNode = (ConditionSqlNode) node;
                // The test must evaluate to a Boolean; any other result fails the cast.
                if ((Boolean) context.getValue(conditionSqlNode.getTest())) {
                    appendSql(context, node, result);
                }
            }
        }
        return result.toString();
    }

    /**
     * Parameter values appear in segment order, then in each segment's own order, matching the
     * placeholders of getSql's text.
     */
    public List<Object> getParams(Context context) {
        List<Object> result = new ArrayList<>();
        for (SqlNode node : this.sqlSegments) {
            if (node instanceof SimpleSqlNode) {
                appendParams(context, node, result);
            } else if (node instanceof ConditionSqlNode) {
                ConditionSqlNode conditionSqlNode = (ConditionSqlNode) node;
                if ((Boolean) context.getValue(conditionSqlNode.getTest())) {
                    appendParams(context, node, result);
                }
            }
        }
        return result;
    }

    private void appendParams(Context context, SqlNode node, List<Object> result) {
        List<String> params = node.getParams();
        // A null or empty parameter list adds nothing.
        if (CollectionUtils.isEmpty(params)) {
            return;
        }
        for (String param : params) {
            // Names are trimmed before lookup, so " id " resolves as "id"; a missing value is
            // added as returned.
            Object value = context.getValue(param.trim());
            result.add(value);
        }
    }

    // Substitutes the node's variables from the context into its SQL text; missing values become empty strings
    private void appendSql(Context context, SqlNode node, StringJoiner result) {
        List<String> variables = node.getVariables();
        Map<String, String> values = new HashMap<>();
        if (!CollectionUtils.isEmpty(variables)) {
            variables.forEach(variable->{
                Object value = context.get(variable.trim());
                // The key keeps the untrimmed name so it matches the placeholder as extracted,
                // while the lookup uses the trimmed name.
                values.put(variable,value == null ? "" : value.toString() );
            });
        }
        // With StringSubstitutor's default ${...} syntax, placeholders that have no map entry stay
        // unchanged in the output.
        StringSubstitutor substitutor = new StringSubstitutor(values);
        result.add(substitutor.replace(node.getSql()));
    }


}

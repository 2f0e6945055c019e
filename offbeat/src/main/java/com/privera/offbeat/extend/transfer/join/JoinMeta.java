/*
 * Holds the configuration of a join step and builds the Join that runs it. The type string
 * defaults to left and is parsed into JoinType on demand. When both leftField and rightField are
 * set, they produce a generated equality condition.
 */
package com.privera.offbeat.extend.transfer.join;

import com.privera.offbeat.core.TransferBaseMeta;
import com.privera.offbeat.core.TransferMeta;
import com.privera.offbeat.extend.transfer.join.enums.JoinType;
import lombok.Data;

@Data
public class JoinMeta extends TransferBaseMeta implements TransferMeta {
    private String           leftField;
    private String           rightField;
    private String           condition;
    private String           type = JoinType.left.name();

    public JoinType getJoinType() {
        // Enum.valueOf throws IllegalArgumentException for a type string that matches no constant
        // exactly, case included.
        return JoinType.valueOf(type);
    }

    @Override
    public Object create() {
        Join join = new Join();
        join.setMeta(this);
        return join;
    }

    /**
     * 根据左右关联字段生成相等判定表达式
     *
     * @return 返回表达式
     */
    public String getCondition4Field() {
        // For inputs a and b with leftField id and rightField uid, the result is
        // offbeat.equals(#a.getValue(#leftIndex,'id'),#b.getValue(#rightIndex,'uid')), which Join
        // evaluates for each row pair.
        StringBuilder condition = new StringBuilder();
        condition.append("offbeat.equals(");
        condition.append("#").append(getInput()[0]).append(".getValue(#leftIndex,'").append(leftField).append("')");
        condition.append(",");
        condition.append("#").append(getInput()[1]).append(".getValue(#rightIndex,'").append(rightField).append("')");
        condition.append(")");
        return condition.toString();
    }


}

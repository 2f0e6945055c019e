package com.privera.offbeat;

import com.privera.offbeat.core.RowSet;
import com.privera.offbeat.core.ValueMeta;
import com.privera.offbeat.utils.ExcelUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

/**
 * 工具方法
 *   isEmpty  为空判断
 *   equals   直接比较（如果是数字，则先转 BigDecimal，再比较）
 *   range    判断数值范围
 *   hasText  是否包含文字
 *   uuid     随机唯一标识
 *   int2Column int 转 Excle 中的列坐标
 *   isNumber  是否为数字类型
 *
 *
 */
public class Offbeat {
    /**
     * Shared instance; ConfigManager puts it into the root context under the key offbeat, so
     * expressions use it there.
     */
    private static final Offbeat INSTANCE = new Offbeat();

    private Offbeat() {
    }

    public static Offbeat getInstance() {
        return INSTANCE;
    }

    public String uuid() {
        // Hyphens are stripped, so the result is 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 根据传入的参数 ，生成指定行数的空行
     *
     * @param count
     * @return
     */
    public RowSet empty(Integer count) {
        RowSet rowSet = new RowSet();
        // count is unboxed, so a null count throws NullPointerException; zero or a negative count
        // gives an empty RowSet.
        for (int index = 0; index < count; index++) {
            rowSet.addEmptyRow();
        }
        return rowSet;
    }

    public RowSet enums(String... values) {
        RowSet rowSet = new RowSet();
        // One column named name; each value becomes one row, in argument order.
        rowSet.getRowMeta().addValueMeta(new ValueMeta("name"));
        for (String value : values) {
            List<Object> row = new ArrayList<>();
            row.add(value);
            rowSet.addRow(row);
        }
        return rowSet;
    }

    public RowSet enums(Collection<String> values) {
        // Row order follows the collection's iteration order.
        return enums(values.toArray(new String[0]));
    }

    /**
     * 判断是否为空。
     *
     * <pre class="code">
     * ObjectUtils.isEmpty(null)      			 	= true
     * ObjectUtils.isEmpty(new Object[0])         	= true
     * ObjectUtils.isEmpty(new Object[]{1})       	= false
     *
     * ObjectUtils.isEmpty("")           		 	= true
     * ObjectUtils.isEmpty(" ")          		 	= false
     * ObjectUtils.isEmpty("ab")         		 	= false
     *
     * ObjectUtils.isEmpty(Optional.empty())      	= true
     * ObjectUtils.isEmpty(Optional.of(1))        	= false
     * </pre>
     *
     */
    public boolean isEmpty(Object object) {
        return ObjectUtils.isEmpty(object);
    }

    public boolean isNotEmpty(Object object){


        return !isEmpty(object);
    }

    /**
     * 值是否为数字
     *
     * @param value
     * @return
     */
    public boolean isNumber(Object value) {
        if( value == null){
            return false;
        }
        return value instanceof Number;
    }

    /**
     * 判断数值value， 是否在 min ~ max之间
     *
     * @param value
     * @param min
     * @param max
     * @return
     */
    public boolean range(Number value, Number min, Number max) {
        if( isNumber(value)){
            // Both sides go through doubleValue and the bounds are inclusive, e.g. range(5, 1, 5)
            // is true. A null value returns false, but a null min or max throws.
            BigDecimal target = BigDecimal.valueOf(value.doubleValue());
            BigDecimal minValue = BigDecimal.valueOf(min.doubleValue());
            BigDecimal maxValue = BigDecimal.valueOf(max.doubleValue());
            return target.compareTo(minValue) >= 0 && target.compareTo(maxValue) <= 0;
        }
        return false;
    }

    public boolean hasText(String text){
        return StringUtils.hasText(text);
    }

    /**
     *  判断对象是否相等。
     *   如果为数字类型，则先转成BigDecimal,再比较
     *   如果对象不是同一个class,则不相等
     *   如果对象实现了 Comparable ，则使用CompareTo方法比较
     *   使用 equals 比较。
     * <pre class="code">
     * equals(null, null)      			 	= true
     * equals(null, 111)         	        = false
     * equals("aa", false)       	        = false
     * equals("11", 11)                     = false
     * </pre>
     *
     * @param leftValue
     * @param rightValue
     * @return
     */
    public boolean equals(Object leftValue, Object rightValue) {
        if (leftValue == null && rightValue == null) {
            return true;
        }
        if (leftValue == null || rightValue == null) {
            return false;
        }
        if ((leftValue instanceof Number) && (rightValue instanceof Number)) {
            // Parsing the toString form lets 1 and 1.0 match, and an Integer 1 equals a Long 1
            // even though their classes differ.
            BigDecimal left = new BigDecimal(leftValue.toString());
            BigDecimal right = new BigDecimal(rightValue.toString());
            return left.compareTo(right) == 0;
        }


        // Non-numbers of different classes never match, e.g. "11" and 11.
        if( !leftValue.getClass().equals(rightValue.getClass())){

            return false;
        }
        // Comparable values match when compareTo returns 0, even if equals would say otherwise.
        if (leftValue instanceof Comparable) {
            @SuppressWarnings("unchecked")
            Comparable left = (Comparable) leftValue;
            return left.compareTo(rightValue) == 0;
        }
        return leftValue.equals(rightValue);
    }

    /**
     * 根据传入列的坐标，转成EXCEL里的列坐标
     *
     * @param column
     * @return
     */
    public String int2Column(int column) {
        return ExcelUtils.int2Column(column);
    }
}

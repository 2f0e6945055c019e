package com.privera.offbeat.extend.dict;

import com.privera.offbeat.core.Context;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

/**
 * Lookup table that may be filled lazily. Its entries sit in DictionaryMeta's entry map. If the
 * meta has an expression, the first get or getReversed evaluates it against the caller's Context
 * and copies the returned map in as strings. getReversed also builds an inverse map once, mapping
 * values back to keys.
 */
@Data
public class Dictionary {

  private static final Logger log = LoggerFactory.getLogger(Dictionary.class);

  /**
   * 字典元信息
   */
  private DictionaryMeta meta;
  /**
   * 翻转Key/Value
   */
  private Map<Object, Object> reversed;

  private AtomicBoolean initialized = new AtomicBoolean(false);

  /**
   * 根据key获取字典条目值
   *
   * @param context 上下文
   * @param key     字典条目key
   * @return 字典条目值
   */
  public Object get(Context context, Object key) {
    afterProperties(context);
    // Loaded keys are stored as strings, so a lookup for them must pass "1", not the number 1.
    return meta.getEntry().get(key);
  }

  /**
   * 在所有属性被填充之后
   *
   * @param context 上下文
   */
  public void afterProperties(Context context) {
    // Runs only while not initialized and an expression exists; without an expression only the
    // preset entries are used.
    if (!initialized.get() && StringUtils.hasText(meta.getExpression())) {
      Object values = context.getValue(meta.getExpression());
      // A null result leaves the flag unset, so the next call evaluates the expression again.
      if (values == null) {
        return;
      }
      if (values instanceof Map) {
        ((Map<?, ?>) values).forEach((key, value) -> {
          // Entries with a null key or value are skipped rather than stored as "null".
          if (key != null && value != null) {
            meta.getEntry().put(key.toString(), value.toString());
          }
        });
      } else {
        log.warn("字典返回值不正确,返回值应该为Map,表达式为:{}", meta.getExpression());
      }
      // Set after a non-Map result as well, so a wrong return type is warned about once and not
      // retried.
      initialized.set(Boolean.TRUE);
    }
  }

  public Object getReversed(Context context, Object value) {
    afterProperties(context);
    // Built on the first call and kept, so entries added to meta later are not reflected.
    if (reversed == null) {
      reversed = new LinkedHashMap<>();
      Map<Object, Object> entry = meta.getEntry();
      entry.forEach((k, v) -> {
        // When two keys share a value, the later key in iteration order wins; {a=x, b=x} reverses
        // to {x=b}.
        reversed.put(v, k);
      });
    }
    return reversed.get(value);
  }
}

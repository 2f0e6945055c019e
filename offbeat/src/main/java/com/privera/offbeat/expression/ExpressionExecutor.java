/*
 * Evaluates Spring Expression Language strings. Either form builds a new evaluation context on
 * each call, with a root object, map-key property access, named variables and an optional bean
 * resolver. Plain text is parsed as an expression, or as a template with #{...} blocks when
 * getTemplate is used. The bean resolver is static, so set it through beanResolver before
 * evaluating expressions that refer to beans.
 */
package com.privera.offbeat.expression;

import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import org.springframework.context.expression.MapAccessor;
import org.springframework.expression.BeanResolver;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.ParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.util.StringUtils;

public class ExpressionExecutor {


  /**
   * One parser serves every call; nothing is cached, and each expression is parsed again on each
   * call.
   */
  private static final ExpressionParser PARSER = new SpelExpressionParser();
  /**
   * Stays null until beanResolver is called; it then applies to every later evaluation in the JVM.
   */
  private static BeanResolver BEAN_RESOLVER = null;

  public static void beanResolver(BeanResolver beanResolver) {
    ExpressionExecutor.BEAN_RESOLVER = beanResolver;
  }

  public static <T> T getValue(String expression, Object root, Map<Object, Object>... variables) {
    return getValue(expression, root, null, variables);
  }

  /**
   * Template mode keeps literal text and evaluates only #{...} parts; "id=#{#id}" with variable id
   * = 5 yields "id=5".
   */
  public static <T> T getTemplate(String expression, Object root, Map<Object, Object>... variables) {
    return getValue(expression, root, ParserContext.TEMPLATE_EXPRESSION, variables);
  }

  private static <T> T getValue(String expression, Object root, ParserContext parserContext,
      Map<Object, Object>... variables) {
    // A null, empty or whitespace-only expression returns null without parsing.
    if (!StringUtils.hasText(expression)) {
      return null;
    }
    StandardEvaluationContext context = new StandardEvaluationContext();
    // MapAccessor lets a Map root be read by key, so "name" on a root of {name=a} gives "a".
    context.addPropertyAccessor(new MapAccessor());
    context.setBeanResolver(BEAN_RESOLVER);
    Optional.ofNullable(root).ifPresent(rootObject -> {
      context.setRootObject(root);
    });
    // Maps are applied in order, so a later map overwrites an earlier one's value for the same
    // key. Keys are turned into strings and referenced as #key.
    if (variables != null && variables.length > 0) {
      Arrays.stream(variables).forEach(params -> {
        params.forEach((key, value) -> {
          context.setVariable(key.toString(), value);
        });
      });
    }
    // A null parserContext means plain expression parsing.
    Expression exp = PARSER.parseExpression(expression, parserContext);
    // The cast is unchecked; a mismatched T fails with ClassCastException at the caller.
    return (T) exp.getValue(context);
  }
}

/*
 * Callback for rules that receive the gathered text of a markup element.
 */
package com.privera.offbeat.digester.markup;

/**
 * 文章片断处理规则
 */
public interface MarkupSegmentHandler {
    void segment(Markup markup) throws Exception;
}

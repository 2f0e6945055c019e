package com.privera.offbeat.digester.markup;

import java.util.List;

import org.apache.commons.digester3.Digester;
import org.apache.commons.digester3.Rule;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 继承 Digester 的方式
 */
public class MarkupDigester extends Digester {

    /**
     * Markup 在处理过程中的中间产物
     */
    private final Markup markup = new Markup();

    /**
     * 处理文档中的文本
     */
    @Override
    public void characters(final char[] buffer, final int start,
                           final int length) throws SAXException {
        // Digester gathers body text here for rules' body() callbacks.
        super.characters(buffer, start, length); //必须调用父类方法
        // SAX may split one text run over several calls (around an entity reference, at a buffer
        // boundary), so the pieces are gathered and handed on whole at the next tag.
        markup.getValue().append(buffer, start, length);
    }

    /**
     * 缓存起始标签的属性，方便后续遇到起始标签参数改变时即可注入
     */
    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName,
                             final Attributes attributes) throws SAXException {
        // The text before this tag belongs to the parent element.
        handleTextSegments();
        //清空markup方便下次使用
        markup.clear();
        // Attributes are recorded before Digester fires this element's begin() rules.
        for (int i = 0; i < attributes.getLength(); i++) {
            String attrName = attributes.getQName(i);
            String value = attributes.getValue(i);
            this.markup.attribute(attrName, value);
        }
        super.startElement(namespaceURI, localName, qName, attributes);
    }

    /**
     * 结束标签前处理该元素最后一段文本
     */
    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
        handleTextSegments();
        markup.clear();
        super.endElement(namespaceURI, localName, qName);
    }

    /**
     * 处理 Markup 标签对中间的所有文本内容,并调用规则时添加的 MarkupSegmentHandler#segment 实现
     */
    private void handleTextSegments() throws SAXException {
        // Whitespace still counts, but an empty segment invokes no handler.
        if (markup.getValue().length() > 0) {
            //get the matching rules for the parent element
            final List<Rule> parentMatches = getMatches().peek();
            final int len = parentMatches.size();
            for (int i = 0; i < len; i++) {
                final Rule r = parentMatches.get(i);
                if (r instanceof MarkupSegmentHandler) {
                    MarkupSegmentHandler h = (MarkupSegmentHandler) r;
                    try {
                        //调用对应实现的 MarkupSegmentHandler#segment 方法
                        h.segment(markup);
                    } catch (Exception e) {
                        // A handler failure is wrapped as a SAXException and stops the parse.
                        throw createSAXException(e);
                    }
                }
            }
        }
    }
}

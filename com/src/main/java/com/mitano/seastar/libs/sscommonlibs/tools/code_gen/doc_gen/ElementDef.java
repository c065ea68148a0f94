/*
 * Annotation with a required params array; default CLASS retention hides it from reflection.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.code_gen.doc_gen;

/**
 * 文档元素定义
 */
public @interface ElementDef {
    String[] params();
}

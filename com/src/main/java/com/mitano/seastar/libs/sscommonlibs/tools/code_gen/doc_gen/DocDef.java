package com.mitano.seastar.libs.sscommonlibs.tools.code_gen.doc_gen;

/**
 * 文档生成
 */
public @interface DocDef {
}

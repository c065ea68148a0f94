package com.mitano.seastar.libs.sscommonlibs.tools.db;

/**
 * 语句类型, selectList 为分页查询
 */
public enum SqlType {
    insert, update, select, selectList
}

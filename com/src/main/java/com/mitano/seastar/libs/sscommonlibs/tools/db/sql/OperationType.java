package com.mitano.seastar.libs.sscommonlibs.tools.db.sql;

/**
 * 条件的比较方式; 尚未声明任何常量
 */
public enum OperationType {

}

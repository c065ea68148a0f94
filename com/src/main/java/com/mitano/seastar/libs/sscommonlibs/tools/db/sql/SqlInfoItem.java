/*
 * Shared base of the statement builders. It holds the optional database name that qualifies table
 * names, and it produces col=:col fragments that subclasses join into SET lists and WHERE clauses.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.db.sql;

/**
 * 语句构造的公共部分: 库名限定表名, 条件为 col=:col 以 and 连接
 */
abstract class SqlInfoItem {
    final String db;

    SqlInfoItem(String db) {
        this.db = db;
    }

    String tableName(String table) {
        return db == null ? table : db + "." + table;
    }

    static String where(String[] conditions) {
        // Null or empty conditions add no WHERE at all, so the statement covers every row.
        // {"id","name"} gives " where id=:id and name=:name".
        if (conditions == null || conditions.length == 0) {
            return "";
        }
        return " where " + assign(conditions, " and ");
    }

    static String assign(String[] cols, String separator) {
        StringBuilder sb = new StringBuilder();
        for (String c : cols) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(c).append("=:").append(c);
        }
        return sb.toString();
    }

    public abstract String buildSql();
}

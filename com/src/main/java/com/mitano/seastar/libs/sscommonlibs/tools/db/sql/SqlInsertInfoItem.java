/*
 * Builds a plain INSERT from the table and the ordered column-to-parameter map given to
 * setInMainTableItem. That method must be called before buildSql, which reads both fields.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.db.sql;

import java.util.Map;

/**
 * insert 语句; 字段 -> 命名参数
 */
public class SqlInsertInfoItem extends SqlInfoItem {
    /**
     * insert ... select 的形式; 只构造 false 时的普通形式
     */
    boolean selectInsert;
    String table;
    Map<String, String> fields;

    public SqlInsertInfoItem(String db) {
        super(db);
    }

    public void setSelectInsert(boolean selectInsert) {
        this.selectInsert = selectInsert;
    }

    public void setInMainTableItem(String table, Map<String, String> fields) {
        this.table = table;
        this.fields = fields;
    }

    @Override
    public String buildSql() {
        StringBuilder cols = new StringBuilder();
        StringBuilder values = new StringBuilder();
        // Columns and placeholders are appended in the same pass, so the two lists always line up.
        // {id->id, name->nm} on table t gives insert into t (id,name) values (:id,:nm).
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (cols.length() > 0) {
                cols.append(',');
                values.append(',');
            }
            cols.append(e.getKey());
            values.append(':').append(e.getValue());
        }
        return "insert into " + tableName(table) + " (" + cols + ") values (" + values + ")";
    }
}

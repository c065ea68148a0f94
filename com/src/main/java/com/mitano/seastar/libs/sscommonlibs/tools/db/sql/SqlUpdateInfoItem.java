/*
 * Builds a plain UPDATE from what setUpMainTableItem stored. Fields {name,score} and conditions
 * {id} on t give update t set name=:name,score=:score where id=:id. Without conditions no WHERE is
 * added, so every row changes.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.db.sql;

/**
 * update 语句; 字段与条件都绑定同名的命名参数
 */
public class SqlUpdateInfoItem extends SqlInfoItem {
    /**
     * update ... select 的形式; 只构造 false 时的普通形式
     */
    boolean selectUpdate;
    String table;
    String[] fields;
    String[] conditions;

    public SqlUpdateInfoItem(String db) {
        super(db);
    }

    public void setSelectUpdate(boolean selectUpdate) {
        this.selectUpdate = selectUpdate;
    }

    public void setUpMainTableItem(String table, String[] fields, String[] conditions) {
        this.table = table;
        this.fields = fields;
        this.conditions = conditions;
    }

    @Override
    public String buildSql() {
        return "update " + tableName(table) + " set " + assign(fields, ",") + where(conditions);
    }
}

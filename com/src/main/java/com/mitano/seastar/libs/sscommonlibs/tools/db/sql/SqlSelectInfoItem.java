/*
 * Builds a SELECT from the table, columns, conditions and alias given to setSlMainTableItem. It
 * adds ORDER BY terms collected by addOrder and an optional paging LIMIT whose parameter names
 * come from BaseModel. Clauses always follow the same order: columns, table, alias, where, order
 * by, limit.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.db.sql;

import com.mitano.seastar.libs.sscommonlibs.tools.CollectionBuilder;
import com.mitano.seastar.libs.sscommonlibs.tools.code_gen.model.BaseModel;

import java.util.List;

/**
 * select 语句; 分页时以 limit :start,:count 结尾
 */
public class SqlSelectInfoItem extends SqlInfoItem {
    boolean limit;
    String table;
    String alias;
    String[] fields;
    String[] conditions;
    /**
     * addOrder only appends here, so each buildSql call repeats every term added so far, in the
     * order added.
     */
    final List<String> orders = CollectionBuilder.newArrayList();

    public SqlSelectInfoItem(String db) {
        super(db);
    }

    public void setLimit(boolean limit) {
        this.limit = limit;
    }

    /**
     * @param alias 表别名, 可为 null
     */
    public void setSlMainTableItem(String table, String[] fields, String[] conditions, String alias) {
        this.table = table;
        this.fields = fields;
        this.conditions = conditions;
        this.alias = alias;
    }

    /**
     * 按加入的顺序排序
     */
    public void addOrder(boolean asc, String field) {
        orders.add(field + (asc ? " asc" : " desc"));
    }

    @Override
    public String buildSql() {
        // For fields {id,name}, table t, conditions {id}, addOrder(false, "id") and limit on, the
        // result is select id,name from t where id=:id order by id desc limit :S,:C. S and C stand
        // for BaseModel's START_PARAM_STR and COUNT_PARAM_STR.
        StringBuilder sb = new StringBuilder("select ").append(String.join(",", fields))
                .append(" from ").append(tableName(table));
        if (alias != null) {
            sb.append(' ').append(alias);
        }
        sb.append(where(conditions));
        if (!orders.isEmpty()) {
            sb.append(" order by ").append(String.join(",", orders));
        }
        if (limit) {
            sb.append(" limit :").append(BaseModel.START_PARAM_STR).append(",:").append(BaseModel.COUNT_PARAM_STR);
        }
        return sb.toString();
    }
}

/*
 * Turns a SqlType and column lists into SQL text for one table. It does this by filling the
 * matching builder in the sql package with no database prefix and keeping only the built string.
 * Every column and condition becomes a named parameter of the same name, so callers bind a map
 * keyed by column names.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.db;

import com.mitano.seastar.libs.sscommonlibs.tools.db.sql.SqlInsertInfoItem;
import com.mitano.seastar.libs.sscommonlibs.tools.db.sql.SqlSelectInfoItem;
import com.mitano.seastar.libs.sscommonlibs.tools.db.sql.SqlUpdateInfoItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 单表语句, 字段与条件都使用同名的命名参数
 */
public class SqlItem {
    final String sql;

    private SqlItem(String sql) {
        this.sql = sql;
    }

    /**
     * @param name       语句名称, 只作标识, 不进入语句
     * @param conditions update 与 select 的条件字段, 可为空
     */
    public static SqlItem newIntance(String name, SqlType type, String table, String[] fields, String[] conditions) {
        switch (type) {
            case insert:
                // Each field maps to itself, so the placeholder is the column name. The
                // LinkedHashMap keeps the columns in the order of fields.
                Map<String, String> map = new LinkedHashMap<String, String>();
                for (String f : fields) {
                    map.put(f, f);
                }
                SqlInsertInfoItem insert = new SqlInsertInfoItem(null);
                insert.setInMainTableItem(table, map);
                return new SqlItem(insert.buildSql());
            case update:
                SqlUpdateInfoItem update = new SqlUpdateInfoItem(null);
                update.setUpMainTableItem(table, fields, conditions);
                return new SqlItem(update.buildSql());
            // Both select and selectList land here. Only selectList turns on the trailing limit
            // with the paging parameters.
            default:
                SqlSelectInfoItem select = new SqlSelectInfoItem(null);
                select.setLimit(type == SqlType.selectList);
                select.setSlMainTableItem(table, fields, conditions, null);
                return new SqlItem(select.buildSql());
        }
    }

    public String getSql() {
        return sql;
    }
}

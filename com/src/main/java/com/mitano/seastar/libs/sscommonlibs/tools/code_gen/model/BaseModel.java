/*
 * Serves as a serializable base for models: it carries a row index and groups abstract mapper
 * types for Spring JDBC rows and result sets and for map conversion. Its SQL helpers copy
 * collections of field and condition names into arrays and pass them on. The instance methods hand
 * them to SqlItem with the label "common_generate". The static methods hand them to the select,
 * insert and update info-item builders, keyed by a database name. Each helper returns the SQL text
 * those produce.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.code_gen.model;

import com.mitano.seastar.libs.sscommonlibs.tools.CollectionBuilder;
import com.mitano.seastar.libs.sscommonlibs.tools.db.SqlItem;
import com.mitano.seastar.libs.sscommonlibs.tools.db.SqlType;
import com.mitano.seastar.libs.sscommonlibs.tools.db.sql.OperationType;
import com.mitano.seastar.libs.sscommonlibs.tools.db.sql.SqlInsertInfoItem;
import com.mitano.seastar.libs.sscommonlibs.tools.db.sql.SqlSelectInfoItem;
import com.mitano.seastar.libs.sscommonlibs.tools.db.sql.SqlUpdateInfoItem;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.RowMapper;

/**
 * Model 基类
 */
public abstract class BaseModel implements Serializable {
    public static final String COUNT_PARAM_STR = "count";
    public static final String START_PARAM_STR = "start";
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    public static final long serialVersionUID = -5409632606717832477L;

    /**
     * Nothing here assigns index, so it stays 0 until setIndex is called.
     */
    protected int index;



    public void setIndex(int idx) {
        this.index = idx;
    }

    public int getIndex() {
        return index;
    }

    public static class ModelHelper {

    }

    public static abstract class BaseMapping<T> implements RowMapper<T>  {
        public BaseMapping() {}

        /**
         * The column array is accepted but not stored, so this constructor behaves like the
         * no-argument one.
         */
        public BaseMapping(String[] ambiguitousCols) {}

        public abstract T mapRow(ResultSet rs, int rowNum) throws SQLException;
    }

    public static abstract class BaseMapMapper<T> {
        public abstract T mapMap(Map<String,Object> m);
    }

    public static abstract class BaseModelMapper<T> {
        public abstract Map<String, ?> mapModel(T t);
    }

    public static abstract class BaseSetMapping<T> implements ResultSetExtractor<List<T>> {
        @Override
        public List<T> extractData(ResultSet rs) throws SQLException, DataAccessException {
            // Returns null rather than an empty list, so a subclass that does not override this
            // hands null to its caller.
            return null;
        }
    }
    //生成插入语句
    protected String buildInsert(List<String> fields, String table) {
        String[] fieldArray = new String[fields.size()];
        // toArray on an array of exactly the collection's size fills that array and returns it, so
        // ignoring the result here matches the reassignment used in later methods.
        fields.toArray(fieldArray);
        // The last argument is null here, where update passes the primary key names and select
        // passes the conditions.
        SqlItem item = SqlItem.newIntance("common_generate", SqlType.insert, table, fieldArray, null);
        return item.getSql();
    }

    protected String buildUpdateByPrimaryKey(List<String> fields, String table,String[] primary) {
        String[] fieldArray = new String[fields.size()];
        fieldArray = fields.toArray(fieldArray);
        SqlItem item = SqlItem.newIntance("common_generate", SqlType.update, table, fieldArray, primary );
        return item.getSql();
    }

    //生成查询语句
    protected String buildSelectByFields(String[] fields, String table, List<String> conditions) {
        String[] conditionArray = new String[conditions.size()];
        conditionArray = conditions.toArray(conditionArray);
        SqlItem item = SqlItem.newIntance("common_generate", SqlType.select, table,  fields, conditionArray);
        return item.getSql();
    }

    //生成查询语句
    protected String buildSelectByFields(String[] fields, String table, List<String> conditions,boolean list) {
        String[] conditionArray = new String[conditions.size()];
        conditionArray = conditions.toArray(conditionArray);
        // The list flag picks SqlType.selectList instead of SqlType.select; otherwise this matches
        // the three-argument overload.
        SqlItem item = SqlItem.newIntance("common_generate", list ? SqlType.selectList :  SqlType.select, table,  fields, conditionArray);
        return item.getSql();
    }


    public static String buildSelectByFields(String db, String table, Collection<String> fields, Collection<String> condition,
                                   Collection<String> ascFields, Collection<String> descFields) {
        String[] conditionArray = new String[condition.size()];
        conditionArray = condition.toArray(conditionArray);
        SqlSelectInfoItem info = new SqlSelectInfoItem(db);
        // Limit is enabled for this listing query, while buildGetCountByFields turns it off.
        info.setLimit(true);
        String[] fieldArray = new String[fields.size()];
        fieldArray = fields.toArray(fieldArray);
        info.setSlMainTableItem(table, fieldArray, conditionArray, null);
        // Null or empty order collections are skipped, whereas fields and condition must be
        // non-null because size() is called on them.
        if (ascFields != null && ascFields.size() > 0) {
            // Ascending fields are added before descending ones, each in iteration order: asc
            // [name] with desc [id] gives name ascending, then id descending.
            for(String s : ascFields) {
                info.addOrder(true, s);
            }
        }
        if (descFields != null && descFields.size() > 0) {
            for (String s : descFields) {
                info.addOrder(false, s);
            }
        }
        return info.buildSql();
    }

    public static String buildGetCountByFields(String db, String table, Collection<String> condition) {
        String[] conditionArray = new String[condition.size()];
        conditionArray = condition.toArray(conditionArray);
        SqlSelectInfoItem info = new SqlSelectInfoItem(db);
        info.setLimit(false);
        // Selects only count(*) under the given conditions, so the result is a single row holding
        // the number of matches.
        info.setSlMainTableItem(table, new String[]{ "count(*)"}, conditionArray, null);
        return info.buildSql();
    }

    /**
     * 构造Select语句(目前返回空串)
     * @param db
     * @param mainTable
     * @param allConditions
     * @param order
     * @return
     */
    public static String buildAdvancedSelect(String db, String mainTable, Map<String, Map<String, OperationType>> allConditions,
                                     Map<String, Boolean> order) {
        return "";
    }


    public static String buildSqlInsert(String db, String mainTable, Collection<String> fields) {
        Map<String, String> map = CollectionBuilder.newHashMap();
        // Each field maps to itself, so a repeated field name collapses into one map entry.
        for (String s : fields) {
            map.put(s, s);
        }
        SqlInsertInfoItem item = new SqlInsertInfoItem(db);
        item.setSelectInsert(false);
        item.setInMainTableItem(mainTable, map);
        return item.buildSql();
    }

    /**
     * 不带Select语句构造
     * @param db
     * @param mainTable
     * @param fields
     * @param condition
     * @return
     */
    public static String buildSqlUpdate(String db, String mainTable, Collection<String> fields, Set<String> condition) {
        String[] conditionArray = new String[condition.size()];
        conditionArray = condition.toArray(conditionArray);
        String[] fieldArray = new String[fields.size()];
        fieldArray = fields.toArray(fieldArray);
        SqlUpdateInfoItem item = new SqlUpdateInfoItem(db);
        item.setSelectUpdate(false);
        // An empty fields collection throws IllegalArgumentException, while an empty condition set
        // is passed on unchanged.
        if (fieldArray.length == 0) {
            throw new IllegalArgumentException("not update fields");
        }
        item.setUpMainTableItem(mainTable, fieldArray, conditionArray);
        return item.buildSql();
    }

    public static String buildSqlAdvancedUpdate(String db, String mainTable,String[] fields, String[] condition) {
        return "";
    }

    @Override
    public String toString() {
        // The output is always "BaseModel{}"; no fields are included.
        final StringBuilder sb = new StringBuilder("BaseModel{");
        sb.append('}');
        return sb.toString();
    }


}

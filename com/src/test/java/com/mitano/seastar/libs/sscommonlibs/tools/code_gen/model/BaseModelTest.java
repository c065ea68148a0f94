/*
 * Integration test that runs the SQL text from BaseModel's instance and static builders on a live
 * database through Spring's NamedParameterJdbcTemplate. Connection settings come from the db.url,
 * db.user and db.password system properties. The current schema name is read once so the static
 * builders can qualify the table with it. Every test starts from a freshly recreated base_model_t
 * table and binds parameters from maps made by row.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.code_gen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Runs the built SQL on MariaDB (settings db.url, db.user, db.password).
 */
public class BaseModelTest {
    static NamedParameterJdbcTemplate jdbc;
    static String db;
    /**
     * An empty anonymous subclass, so the test exercises only BaseModel's own builder methods.
     */
    final BaseModel model = new BaseModel() {};
    final List<String> fields = Arrays.asList("id", "name", "score");

    @BeforeClass
    public static void connect() {
        jdbc = new NamedParameterJdbcTemplate(new DriverManagerDataSource(
                System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/test"),
                System.getProperty("db.user", "root"), System.getProperty("db.password", "")));
        // database() names the schema this connection is using. That name is passed as the db
        // argument of the static builders, so their qualified table names point at the table the
        // tests create.
        db = jdbc.getJdbcOperations().queryForObject("select database()", String.class);
    }

    @Before
    public void createTable() {
        // Dropping and recreating the table before each test keeps one test's rows out of the
        // other's counts and pages.
        jdbc.getJdbcOperations().execute("drop table if exists base_model_t");
        jdbc.getJdbcOperations().execute("create table base_model_t (id int primary key, name varchar(32), score int)");
    }

    /**
     * Arguments alternate key and value, so row("id", 2, "name", "two") gives {id=2, name=two}. An
     * odd count throws ArrayIndexOutOfBoundsException when it reaches the last key.
     */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    @Test
    public void instanceBuildersRunOnMariaDb() {
        String insert = model.buildInsert(fields, "base_model_t");
        for (int i = 1; i <= 3; i++) {
            // Each insert must report exactly one affected row. This leaves ids 1, 2 and 3 with
            // scores 10, 20 and 30.
            assertEquals(1, jdbc.update(insert, row("id", i, "name", "n" + i, "score", i * 10)));
        }
        String update = model.buildUpdateByPrimaryKey(Arrays.asList("name", "score"), "base_model_t", new String[]{"id"});
        // Only the row with id 2 matches the key condition, so exactly one row is updated.
        assertEquals(1, jdbc.update(update, row("id", 2, "name", "two", "score", 99)));

        String select = model.buildSelectByFields(new String[]{"name", "score"}, "base_model_t", Arrays.asList("id"));
        assertEquals(Collections.singletonList(row("name", "two", "score", 99)), jdbc.queryForList(select, row("id", 2)));
        // The trailing true selects the paged form with no conditions. With offset 1 and count 5
        // over three rows, only two remain.
        String page = model.buildSelectByFields(new String[]{"id"}, "base_model_t", Collections.<String>emptyList(), true);
        assertEquals(2, jdbc.queryForList(page, row(BaseModel.START_PARAM_STR, 1, BaseModel.COUNT_PARAM_STR, 5)).size());
    }

    @Test
    public void staticBuildersRunOnMariaDb() {
        String insert = BaseModel.buildSqlInsert(db, "base_model_t", fields);
        Object[][] rows = {{1, "a", 30}, {2, "a", 10}, {3, "a", 20}, {4, "a", 10}, {5, "b", 5}};
        for (Object[] r : rows) {
            jdbc.update(insert, row("id", r[0], "name", r[1], "score", r[2]));
        }
        // score ascending, then id descending: 4, 2, 3, 1; the page from 1 of 2 is 2, 3
        String select = BaseModel.buildSelectByFields(db, "base_model_t", Arrays.asList("id"), Arrays.asList("name"),
                Arrays.asList("score"), Arrays.asList("id"));
        assertEquals(Arrays.asList(2, 3), jdbc.queryForList(select, row("name", "a", "start", 1, "count", 2), Integer.class));

        // Four of the five rows have name a, so the count bound to name=a must return 4.
        String count = BaseModel.buildGetCountByFields(db, "base_model_t", Arrays.asList("name"));
        assertEquals(Integer.valueOf(4), jdbc.queryForObject(count, row("name", "a"), Integer.class));

        String update = BaseModel.buildSqlUpdate(db, "base_model_t", Arrays.asList("score"), Collections.singleton("name"));
        // Only id 5 has name b, so the update by name changes one row. Reading its score back
        // confirms the new value.
        assertEquals(1, jdbc.update(update, row("name", "b", "score", 0)));
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("select score from base_model_t where id = 5", row(), Integer.class));
        try {
            // An empty field list must throw IllegalArgumentException instead of producing an
            // update with no SET terms.
            BaseModel.buildSqlUpdate(db, "base_model_t", Collections.<String>emptyList(), Collections.singleton("id"));
            fail("an update without fields is refused");
        } catch (IllegalArgumentException expected) {
        }
    }
}

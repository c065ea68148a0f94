/*
 * A NamedParameterJdbcTemplate over the given DataSource with nothing added, so statements bind
 * :name placeholders from maps.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.db;

import javax.sql.DataSource;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * 使用命名参数(:name)的数据库操作
 */
public class DbHandler extends NamedParameterJdbcTemplate {

    public DbHandler(DataSource dataSource) {
        super(dataSource);
    }
}

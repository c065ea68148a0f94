/*
 * Formats a Date with a SimpleDateFormat pattern, building a new formatter on every call, so no
 * formatter instance is shared.
 */
package com.mitano.seastar.libs.sscommonlibs.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具
 */
public class DateTimeHelper {

    public static DateTimeHelper newInstance() {
        return new DateTimeHelper();
    }

    public String getDateTimeString(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }
}

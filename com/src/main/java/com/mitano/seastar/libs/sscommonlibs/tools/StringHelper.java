/*
 * concat appends each argument's string form in order, printing null as "null". exceptionToString
 * captures printStackTrace output, causes included, as a single string.
 */
package com.mitano.seastar.libs.sscommonlibs.tools;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 字符串工具
 */
public class StringHelper {

    public static String concat(Object... objs) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objs) {
            sb.append(o);
        }
        return sb.toString();
    }

    /**
     * 异常的堆栈信息
     */
    public static String exceptionToString(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}

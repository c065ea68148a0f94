/*
 * Wraps one log4j logger named after this class. v, w and e only choose the level. log builds the
 * message, expands arrays element by element and hands the last Throwable to log4j. The static
 * block gives a console setup when nothing is configured yet, and setConfigFile swaps in a
 * properties file at runtime. p reuses the same array rendering to dump, through reflection, the
 * fields declared on one class.
 */
package com.mitano.seastar.libs.sscommonlibs.tools;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 日志工具: 参数依次拼接后输出, v 为 debug, w 为 warn, e 为 error
 */
public class L {
    static final Logger LOGGER = Logger.getLogger(L.class);

    static {
        // 没有任何配置时输出到控制台, 其他类库只输出 info 以上
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            // BasicConfigurator attaches a console appender to the root. The root is then held at
            // INFO so other libraries stay quiet, while this logger drops to DEBUG so v output
            // still appears.
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.INFO);
            LOGGER.setLevel(Level.DEBUG);
        }
    }

    /**
     * 使用 log4j.properties 文件作为日志配置
     */
    public static void setConfigFile(String path) {
        // Resetting first removes the appenders from the console fallback or from an earlier file;
        // otherwise configure would add to them and lines would be printed twice.
        Logger.getRootLogger().getLoggerRepository().resetConfiguration();
        PropertyConfigurator.configure(path);
    }

    public static void v(Object... objs) {
        log(Level.DEBUG, objs);
    }

    public static void w(Object... objs) {
        log(Level.WARN, objs);
    }

    public static void e(Object... objs) {
        log(Level.ERROR, objs);
    }

    static void log(Level level, Object[] objs) {
        // This check comes before any string building, so a disabled level costs only this test.
        if (!LOGGER.isEnabledFor(level)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Throwable t = null;
        for (Object o : objs) {
            // Only the last Throwable passed is attached for its stack trace, but every
            // Throwable's toString still appears in the message text.
            if (o instanceof Throwable) {
                t = (Throwable) o;
                sb.append(o);
            } else {
                append(sb, o);
            }
        }
        // L's class name is passed as the wrapper class name, so log4j reports the code that
        // called v, w or e as the location instead of this class.
        LOGGER.log(L.class.getName(), level, sb.toString(), t);
    }

    private static void append(StringBuilder sb, Object o) {
        // A null prints as "null". Arrays recurse through java.lang.reflect.Array, which also
        // boxes primitives, so an int[][] of {{1,2},{3}} renders as [[1, 2], [3]].
        if (o == null || !o.getClass().isArray()) {
            sb.append(o);
            return;
        }
        sb.append('[');
        for (int i = 0; i < Array.getLength(o); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            append(sb, Array.get(o, i));
        }
        sb.append(']');
    }

    /**
     * obj 在 clazz 中声明的字段
     */
    public static String p(Object obj, Class<?> clazz) {
        StringBuilder sb = new StringBuilder(clazz.getSimpleName()).append('{');
        // Only fields declared directly on clazz are listed, including private and static ones but
        // not inherited ones. A read that throws puts the exception text in that field's place.
        // Each entry ends in a space, e.g. Foo{a=1 b=[x, y] }.
        for (Field f : clazz.getDeclaredFields()) {
            try {
                f.setAccessible(true);
                sb.append(f.getName()).append('=');
                append(sb, f.get(obj));
                sb.append(' ');
            } catch (Exception ex) {
                sb.append(ex).append(' ');
            }
        }
        return sb.append('}').toString();
    }
}

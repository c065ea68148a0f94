/*
 * Application-wide settings. PRIMITIVE_CLASS lists the eight primitive types, their wrappers and
 * String. Each instance also keeps its own Properties, filled by putValue and exposed as is by
 * getProp.
 */
package com.mitano.seastar.libs.sscommonlibs.constants;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

/**
 * 应用的公共参数
 */
public class AppConstant {
    /**
     * 可放入会话的类型: 基本类型, 其包装类与 String
     */
    public static final Set<Class<?>> PRIMITIVE_CLASS = new HashSet<Class<?>>(Arrays.<Class<?>>asList(
            boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class,
            Boolean.class, Byte.class, Character.class, Short.class, Integer.class, Long.class, Float.class,
            Double.class, String.class));

    /**
     * getProp returns this very object, so edits made through it and through putValue act on the
     * same properties.
     */
    final Properties prop = new Properties();

    public void putValue(String key, String value) {
        prop.setProperty(key, value);
    }

    public Properties getProp() {
        return prop;
    }
}

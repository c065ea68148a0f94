package com.mitano.seastar.libs.sscommonlibs.tools.code_gen;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限等级标记
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface AuthLevel {
    /**
     * 权限等级
     * @return 权限等级
     */
    int value() default 255;
}

package com.mitano.seastar.libs.sscommonlibs.tools.code_gen.controllers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * controller stub
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ControllerStub {
    /**
     * 标签
     * @return String
     */
    String value() default "";

    /**
     * 名称
     * @return String
     */
    String name();

    /**
     * 类名称
     * @return String
     */
    String clazz();

    /**
     * 实现类名称
     * 默认在类名后面加Impl
     * @return
     */
    String implClass() default "{className}Impl";

    /**
     * 是否需要构建包文件
     * @return
     */
    boolean needBuild() default true;
}

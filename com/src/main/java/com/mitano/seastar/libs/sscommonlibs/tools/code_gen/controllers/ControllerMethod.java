package com.mitano.seastar.libs.sscommonlibs.tools.code_gen.controllers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控制器使用方法
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface ControllerMethod {

    /**
     * 标签
     * @return 标签
     */
    String value();

    /**
     * 方法名称
     * @return 方法名称
     */
    String name();

    /**
     * 返回值需要构造的类
     * @return
     */
    String returnClazz();

    /**
     * 其他的参数
     * @return 额外的参数
     */
    String[] additionParam() default {};

}

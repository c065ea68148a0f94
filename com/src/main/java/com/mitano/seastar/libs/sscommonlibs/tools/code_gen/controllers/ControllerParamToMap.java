/*
 * Declares a runtime-retained parameter annotation listing key names, so reflection can read them
 * from method parameters.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.code_gen.controllers;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 构成参数的键
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface ControllerParamToMap {
    String[] keys();
}

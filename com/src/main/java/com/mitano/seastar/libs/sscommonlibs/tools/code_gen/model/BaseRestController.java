package com.mitano.seastar.libs.sscommonlibs.tools.code_gen.model;

/**
 * Rest 风格的api controller
 */
public abstract class BaseRestController {
}

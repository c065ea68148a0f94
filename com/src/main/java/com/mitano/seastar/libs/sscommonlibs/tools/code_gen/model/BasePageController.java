package com.mitano.seastar.libs.sscommonlibs.tools.code_gen.model;

/**
 * 页面 controller 基类
 */
public abstract class BasePageController {
}

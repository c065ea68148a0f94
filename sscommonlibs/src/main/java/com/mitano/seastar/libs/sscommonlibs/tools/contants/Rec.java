package com.mitano.seastar.libs.sscommonlibs.tools.contants;

/**
 * 记录用的日志名称
 */
public class Rec {
}

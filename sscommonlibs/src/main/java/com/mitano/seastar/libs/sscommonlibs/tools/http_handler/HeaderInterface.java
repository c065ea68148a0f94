/*
 * Classifies a request from its headers as in-app browser, mobile, or asynchronous call.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.http_handler;

import javax.servlet.http.HttpServletRequest;

public interface HeaderInterface {
    boolean isWexin(HttpServletRequest request);

    boolean isMobile(HttpServletRequest request);

    boolean isAjax(HttpServletRequest request);
}

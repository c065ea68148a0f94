/*
 * Reads a request's cookies into Properties keyed by cookie name, and creates cookies with path /
 * so every path in the application receives them.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.http.helper;

import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * cookie 工具
 */
public class CookieSessionHelper {

    /**
     * 请求中的 cookie, 没有时为空
     */
    public static Properties parseCookie(HttpServletRequest request) {
        Properties ret = new Properties();
        Cookie[] cookies = request.getCookies();
        // getCookies returns null when the request has no cookies, which yields an empty
        // Properties. If names repeat, the last cookie wins.
        if (cookies != null) {
            for (Cookie c : cookies) {
                ret.setProperty(c.getName(), c.getValue());
            }
        }
        return ret;
    }

    public static Cookie newCookie(String name, String value) {
        Cookie cookie = new Cookie(name, value);
        cookie.setPath("/");
        return cookie;
    }

    public static Cookie newCookie(String name, String value, int maxAge) {
        Cookie cookie = newCookie(name, value);
        // maxAge is in seconds: 0 asks the browser to delete the cookie, and a negative value
        // keeps it only until the browser closes.
        cookie.setMaxAge(maxAge);
        return cookie;
    }
}

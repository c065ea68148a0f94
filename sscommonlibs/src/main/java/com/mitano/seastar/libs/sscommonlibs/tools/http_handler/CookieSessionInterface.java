/*
 * Contract for a session store keyed by a string token: resolve the token from a request, bind or
 * remove a user id, and read or write per-session info values and item lists under that token.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.http_handler;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface CookieSessionInterface {
    String getSessionKey(HttpServletResponse resp, HttpServletRequest request);

    /**
     * build decides whether a new key is created when the request carries none.
     */
    String getSessionKey(HttpServletResponse resp, HttpServletRequest request, boolean build);

    Integer putAuthInSession(String key, int uid, boolean refresh);

    Integer putInfoInSession(String key, Map<String, Object> infos);

    Integer putInfoInSession(String key, String itemKey, Object itemValue);

    List<Object> getItemsFromSession(String key, String itemKey);

    List<Object> getItemsFromSession(String key, String itemKey, Integer start, Integer end);

    Map<String, Object> getInfosFromSession(String key);

    Integer removeAuthInSession(String key, int uid);

    Object getInfoItemFromSession(String key, String infoKey);

    Integer getUserIdFromSession(String key);

    Long getAuthTimeFromSession(String key);

    String getKeyFromUid(int uid);
}

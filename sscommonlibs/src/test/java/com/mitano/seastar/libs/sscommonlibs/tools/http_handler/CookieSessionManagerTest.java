/*
 * Exercises CookieSessionManager against the live Redis of TestApp. It covers issuing and reusing
 * session keys, login state, per-session info maps, capped value lists and request header checks.
 * The manager and a raw RedisTemplate are fetched once per class, and the template reads TTLs
 * straight from the keys the manager writes. Each test makes its own session key, and the login
 * tests use different user ids, so their Redis data does not collide. The one test that changes
 * the shared login strategy restores it in finally.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.http_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitano.seastar.libs.sscommonlibs.servlet.TestApp;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CookieSessionManagerTest {
    static CookieSessionManager manager;
    static RedisTemplate template;

    @BeforeClass
    public static void start() throws Exception {
        manager = TestApp.sessionManager();
        template = TestApp.start().getBean(RedisTemplate.class);
    }

    static String newKey() {
        // An empty request carries no cookie or header, so the manager issues a new key.
        return manager.getSessionKey(new TestApp.Response(), new MockHttpServletRequest());
    }

    @Test
    public void sessionKeyIsIssuedThenReused() {
        MockHttpServletResponse response = new TestApp.Response();
        String key = manager.getSessionKey(response, new MockHttpServletRequest());
        // A new key starts with s-t- and is sent back as cookie _CS_USER_TAGS with path /.
        assertTrue(key, key.startsWith("s-t-"));
        assertEquals(key, response.getCookie("_CS_USER_TAGS").getValue());
        assertEquals("/", response.getCookie("_CS_USER_TAGS").getPath());
        // the same response keeps the key it already added
        assertEquals(key, manager.getSessionKey(response, new MockHttpServletRequest()));
        // Asking again on the same response adds no second cookie.
        assertEquals(1, response.getCookies().length);

        MockHttpServletRequest byCookie = new MockHttpServletRequest();
        byCookie.setCookies(new Cookie("_CS_USER_TAGS", key));
        response = new TestApp.Response();
        // With a valid key in the request cookie, passing true still returns that key and adds no
        // cookie.
        assertEquals(key, manager.getSessionKey(response, byCookie, true));
        assertEquals(0, response.getCookies().length);
        MockHttpServletRequest byHeader = new MockHttpServletRequest();
        // The key is also accepted from a request header of the same name.
        byHeader.addHeader("_CS_USER_TAGS", key);
        assertEquals(key, manager.getSessionKey(new TestApp.Response(), byHeader));

        MockHttpServletRequest otherPrefix = new MockHttpServletRequest();
        otherPrefix.setCookies(new Cookie("_CS_USER_TAGS", "s-x-1"));
        // A value without the s-t- prefix is not accepted: false yields null instead of issuing a
        // key.
        assertNull(manager.getSessionKey(new TestApp.Response(), otherPrefix, false));
        response = new TestApp.Response();
        // With true, the manager issues a fresh s-t- key whose cookie max-age equals the session
        // timeout.
        String built = manager.getSessionKey(response, otherPrefix, true);
        assertTrue(built.startsWith("s-t-"));
        assertEquals(TestApp.SESSION_TIMEOUT, response.getCookie("_CS_USER_TAGS").getMaxAge());
    }

    @Test
    public void loginStateLivesInRedis() throws Exception {
        String key = newKey();
        long before = System.currentTimeMillis();
        // Logging in returns 1 and makes the user id, auth time and reverse uid-to-key lookup
        // available.
        assertEquals(Integer.valueOf(1), manager.putAuthInSession(key, 41, false));
        assertEquals(Integer.valueOf(41), manager.getUserIdFromSession(key));
        assertTrue(manager.getAuthTimeFromSession(key) >= before);
        assertEquals(key, manager.getKeyFromUid(41));
        // getExpire gives seconds, and Redis reports negative values for a missing key or one
        // without expiry, so the check shows the _uid_ key exists and has a TTL of at most the
        // session timeout.
        long ttl = template.getExpire("_uid_" + key);
        assertTrue(ttl > 0 && ttl <= TestApp.SESSION_TIMEOUT);

        // Waits a few milliseconds so that the refreshed auth time is strictly later on a
        // millisecond clock.
        Thread.sleep(5);
        long login = manager.getAuthTimeFromSession(key);
        manager.refreshTokenExpired(key, 41);
        assertTrue(manager.getAuthTimeFromSession(key) > login);

        // Logout returns 1 and clears all three lookups, including the reverse one from uid 41.
        assertEquals(Integer.valueOf(1), manager.removeAuthInSession(key, 41));
        assertNull(manager.getUserIdFromSession(key));
        assertNull(manager.getAuthTimeFromSession(key));
        assertNull(manager.getKeyFromUid(41));
    }

    @Test
    public void oneAccountStrategyEndsTheEarlierSession() {
        // Under this strategy, a second login for uid 42 drops the uid from the first session, and
        // the reverse lookup points to the newest key.
        manager.setStategy(CookieSessionManager.LOGIN_STATEGY_ONE_ACCOUNT_LOGIN_ALLOWED);
        try {
            String first = newKey();
            String second = newKey();
            manager.putAuthInSession(first, 42, false);
            manager.putAuthInSession(second, 42, false);
            assertNull(manager.getUserIdFromSession(first));
            assertEquals(Integer.valueOf(42), manager.getUserIdFromSession(second));
            assertEquals(second, manager.getKeyFromUid(42));
        } finally {
            manager.setStategy(CookieSessionManager.LOGIN_STATEGY_MANY_ACCOUNT_LOGIN_ALLOWED);
        }
    }

    @Test
    public void sessionInfosTakePrimitivesOnly() {
        String key = newKey();
        Map<String, Object> infos = new HashMap<String, Object>();
        infos.put("name", "ann");
        infos.put("age", 30);
        // Storing a map returns the number of entries kept: 2 here, then 1 for the single vip
        // flag.
        assertEquals(Integer.valueOf(2), manager.putInfoInSession(key, infos));
        assertEquals(Integer.valueOf(1), manager.putInfoInSession(key, "vip", true));
        infos.put("vip", true);
        assertEquals(infos, manager.getInfosFromSession(key));
        assertEquals(30, manager.getInfoItemFromSession(key, "age"));
        // The info map lives under CS_USER_INFO_ plus the key and carries the session TTL.
        long ttl = template.getExpire("CS_USER_INFO_" + key);
        assertTrue(ttl > 0 && ttl <= TestApp.SESSION_TIMEOUT);

        // A Date is refused in both the single and the map form, returning 0 and storing nothing.
        assertEquals(Integer.valueOf(0), manager.putInfoInSession(key, "when", new Date()));
        assertEquals(Integer.valueOf(0), manager.putInfoInSession(key, Collections.<String, Object>singletonMap("when", new Date())));
        assertFalse(manager.getInfosFromSession(key).containsKey("when"));
        // A key without stored info gives null rather than an empty map.
        assertNull(manager.getInfosFromSession("s-x-1"));
    }

    @Test
    public void sessionListsKeepAtMostTheLimit() {
        String key = newKey();
        // Storing 1 to 5 with limit 3 returns 1 and keeps the newest three, newest first: 5, 4, 3.
        assertEquals(Integer.valueOf(1), manager.putValuesInSession(key, "seen", 3, 1, 2, 3, 4, 5));
        assertEquals(Arrays.<Object>asList(5, 4, 3), manager.getItemsFromSession(key, "seen"));
        manager.putValuesInSession(key, "seen", 3, Arrays.asList(6, 7));
        // Adding 6 and 7 pushes them in front and trims to three, so 7, 6, 5.
        assertEquals(Arrays.<Object>asList(7, 6, 5), manager.getItemsFromSession(key, "seen"));
        // Asks for positions 1 and 2 of the newest-first list, which hold 6 and 5.
        assertEquals(Arrays.<Object>asList(6, 5), manager.getItemsFromSession(key, "seen", 1, 2));

        manager.removeValuesFromSession(key, "seen");
        // After removal the list reads as empty, while a key with no session data reads as null.
        assertEquals(Collections.emptyList(), manager.getItemsFromSession(key, "seen"));
        assertNull(manager.getItemsFromSession("s-x-1", "seen"));
    }

    /**
     * Builds a request carrying a single header.
     */
    static MockHttpServletRequest agent(String name, String value) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader(name, value);
        return request;
    }

    @Test
    public void headerChecks() {
        String desktop = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) Chrome/120.0";
        // A MicroMessenger user agent counts for isWexin; the desktop agent does not.
        assertTrue(manager.isWexin(agent("User-Agent", "Mozilla/5.0 MicroMessenger/8.0.4")));
        assertFalse(manager.isWexin(agent("User-Agent", desktop)));
        assertTrue(manager.isMobile(agent("User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X)")));
        assertTrue(manager.isMobile(agent("User-Agent", "Mozilla/5.0 (Linux; Android 13; Pixel 7) Mobile Safari/537.36")));
        assertFalse(manager.isMobile(agent("User-Agent", desktop)));
        assertFalse(manager.isAjax(agent("Accept", "text/html,application/xhtml+xml")));
        assertTrue(manager.isAjax(agent("Accept", "application/json")));
        // A request with no Accept header also counts as ajax, while a text/html Accept does not.
        assertTrue(manager.isAjax(new MockHttpServletRequest()));
        // MSIE 8.0 gives 8, MSIE followed by a non-number gives 0, and an agent without MSIE gives
        // -1.
        assertEquals(8, manager.getIEVesion(agent("User-Agent", "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)")));
        assertEquals(0, manager.getIEVesion(agent("User-Agent", "Mozilla/4.0 (compatible; MSIE x)")));
        assertEquals(-1, manager.getIEVesion(agent("User-Agent", desktop)));
    }
}

/*
 * Tests AuthManager and AuthInterceptor against the session manager and application from TestApp.
 * The inner Permissions class supplies group levels, path lists and per-uid groups. start shows
 * that the tables are built only after setNeedInit(true) comes before a refresh event.
 * judgePassByDb is checked for anonymous, default-group, session-group and exclusive-group users.
 * The interceptor tests then run preHandle and postHandle on mock requests that carry the session
 * key in the _CS_USER_TAGS cookie.
 */
package com.mitano.seastar.libs.sscommonlibs.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitano.seastar.libs.sscommonlibs.tools.http_handler.CookieSessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.web.servlet.ModelAndView;

public class AuthTest {
    static CookieSessionManager manager;
    static Permissions permissions = new Permissions();
    static AuthManager authManager;

    /**
     * Group 1 users (level 10, the default), 2 admins (level 100, forbidden "/user"), 3 visitors
     * (level 0, allowed "/open"), 4 exclusive (level 0, allowed "/only"). "/user" needs 5, "/admin" 50.
     * uid 4 belongs to groups 4 and 2; any other uid to none.
     */
    static class Permissions implements PermissionBuilder {
        /**
         * Counts build calls, so start can tell whether a refresh event made AuthManager load the
         * tables.
         */
        int builds;

        public void build(Map<Integer, Set<String>> allowGpPath, Map<Integer, Set<String>> forbiddenGpPath,
                          Map<Integer, Integer> gpLevels, Map<String, Integer> funcLevels, Set<Integer> onlyGroup,
                          List<Integer> customerDefaultGroup, List<Integer> nologinUserGroup) {
            builds++;
            gpLevels.put(1, 10);
            gpLevels.put(2, 100);
            gpLevels.put(3, 0);
            gpLevels.put(4, 0);
            forbiddenGpPath.put(2, Collections.singleton("/user"));
            allowGpPath.put(3, Collections.singleton("/open"));
            allowGpPath.put(4, Collections.singleton("/only"));
            funcLevels.put("/user", 5);
            funcLevels.put("/admin", 50);
            onlyGroup.add(4);
            customerDefaultGroup.add(1);
            nologinUserGroup.add(3);
        }

        public List<Object> buildUserAuth(Integer uid, String userSessionId) {
            // uid 4 gets exclusive group 4 first, then admin group 2. The tests expect group 2 to
            // have no effect here, because it comes after the exclusive group.
            return uid == 4 ? Arrays.<Object>asList(4, 2) : new ArrayList<Object>();
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        manager = TestApp.sessionManager();
        authManager = new AuthManager().setManager(manager).setBuilder(permissions);
        ContextRefreshedEvent refreshed = new ContextRefreshedEvent(TestApp.start());
        // Without needInit, the refresh event leaves the tables unbuilt and builds stays 0. Once
        // setNeedInit(true) is set, the same event builds them exactly once.
        authManager.onApplicationEvent(refreshed);
        assertEquals(0, permissions.builds);
        authManager.setNeedInit(true).onApplicationEvent(refreshed);
        assertEquals(1, permissions.builds);
    }

    static String login(int uid) {
        // The mock request carries no cookie. The uid is stored under whatever key getSessionKey
        // returns, and that key is what later requests send as their session cookie.
        String key = manager.getSessionKey(new TestApp.Response(), new MockHttpServletRequest());
        manager.putAuthInSession(key, uid, false);
        return key;
    }

    @Test
    public void judgePassByDbFollowsTheGroupRules() throws Exception {
        // An anonymous user falls into visitor group 3. /open is on that group's allow list, but
        // /user needs level 5 and visitors have level 0.
        assertTrue(authManager.judgePassByDb("/open", null, false, null));
        assertFalse(authManager.judgePassByDb("/user", null, false, null));

        String key = login(1);
        // buildUserAuth gives uid 1 no groups, so the default group 1 at level 10 clears /user's 5
        // but not /admin's 50.
        assertTrue("default group", authManager.judgePassByDb("/user", 1, true, key));
        assertFalse(authManager.judgePassByDb("/admin", 1, true, key));

        // Putting group 2 in the session raises uid 1 to level 100, enough for /admin. Group 2's
        // forbidden list still blocks /user, whatever the level.
        manager.putValuesInSession(key, "CS_SESSION_USER_GROUPS", null, 2);
        assertTrue("groups from the session", authManager.judgePassByDb("/admin", 1, true, key));
        assertFalse("forbidden above any level", authManager.judgePassByDb("/user", 1, true, key));

        key = login(4);
        assertTrue("exclusive group's allow list", authManager.judgePassByDb("/only", 4, true, key));
        assertFalse("groups after an exclusive one count not", authManager.judgePassByDb("/admin", 4, true, key));
    }

    static AuthInterceptor interceptor(boolean groupCheck) throws Exception {
        // afterPropertiesSet runs while group checks are off and a plain AuthManager is set. It is
        // expected to add the login URL to the none-auth paths, as
        // interceptorPassesByConfigOrLogin asserts. The shared authManager and the requested
        // group-check flag are set only afterwards.
        AuthInterceptor interceptor = new AuthInterceptor().setManager(manager).setAuthManager(new AuthManager())
                .setLoginUrl("/login").setAuthManageOn(false)
                .setNoneAuthPaths(new HashSet<String>(Arrays.asList("/free")))
                .setIgnorePatterns(new HashSet<String>(Arrays.asList("/pub/**", "**/b", "/c/**/d")));
        interceptor.afterPropertiesSet();
        return interceptor.setAuthManageOn(groupCheck).setAuthManager(authManager);
    }

    /**
     * preHandle, then postHandle, which puts the logged-in uid in the model.
     */
    static MockHttpServletResponse request(AuthInterceptor interceptor, String path, String key, Integer uid,
                                           String accept, boolean pass) throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest("GET", path);
        request.setServletPath(path);
        request.addHeader("Accept", accept);
        if (key != null) {
            request.setCookies(new Cookie("_CS_USER_TAGS", key));
        }
        MockHttpServletResponse response = new TestApp.Response();
        // The path doubles as the assertion message, so a failure names the request that went
        // wrong.
        assertEquals(path, pass, interceptor.preHandle(request, response, null));
        ModelAndView mv = new ModelAndView();
        interceptor.postHandle(request, response, null, mv);
        // postHandle is expected to put the logged-in uid into the model as userId, and nothing
        // there when the request has no valid session.
        assertEquals(uid, mv.getModel().get("userId"));
        return response;
    }

    @Test
    public void interceptorPassesByConfigOrLogin() throws Exception {
        AuthInterceptor interceptor = interceptor(false);
        assertTrue(interceptor.getNoneAuthPaths().contains("/login"));
        for (String path : new String[]{"/login", "/free", "/pub/x", "/x/b", "/c/x/d"}) {
            request(interceptor, path, null, null, "text/html", true);
        }
        // A refused HTML request is redirected to the login URL, while a refused JSON request gets
        // status 403.
        assertEquals("/login", request(interceptor, "/c/x", null, null, "text/html", false).getRedirectedUrl());
        assertEquals(403, request(interceptor, "/c/x", null, null, "application/json", false).getStatus());

        // With group checks off, any logged-in uid passes, even uid 7 on /admin with no groups.
        request(interceptor, "/admin", login(7), 7, "text/html", true);
        String old = login(8);
        TestApp.start().getBean(RedisTemplate.class).opsForValue().set("_time_" + old, 0L); // a login long past
        // Backdating the login time kept for this key makes the session count as stale. The
        // request is then refused and no uid reaches the model.
        request(interceptor, "/admin", old, null, "text/html", false);
    }

    @Test
    public void interceptorAsksAuthManagerWhenGroupCheckIsOn() throws Exception {
        AuthInterceptor interceptor = interceptor(true);
        String key = login(1);
        // With group checks on, uid 1's default group reaches /user but not /admin, and the JSON
        // refusal comes back as 403.
        request(interceptor, "/user", key, 1, "application/json", true);
        assertEquals(403, request(interceptor, "/admin", key, 1, "application/json", false).getStatus());
        // /open passes anonymously through the visitor group. An anonymous HTML request for /user
        // is redirected to /login.
        request(interceptor, "/open", null, null, "text/html", true);
        assertEquals("/login", request(interceptor, "/user", null, null, "text/html", false).getRedirectedUrl());
    }
}

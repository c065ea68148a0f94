/*
 * Example endpoints. /login stores the given uid in a cookie-keyed session through
 * CookieSessionManager. /user/id and /admin/id echo the userId request attribute back as plain
 * text.
 */
package com.mitano.seastar.example;

import com.mitano.seastar.libs.sscommonlibs.tools.code_gen.model.BaseRestController;
import com.mitano.seastar.libs.sscommonlibs.tools.http_handler.CookieSessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class UserController extends BaseRestController {
    @Autowired
    CookieSessionManager manager;

    /**
     * 登录: 会话 key 在 cookie _CS_USER_TAGS 中
     */
    @RequestMapping("/login")
    public String login(@RequestParam(required = false) Integer uid, HttpServletRequest request,
                        HttpServletResponse response) {
        // Without a uid the endpoint only returns usage text and touches no session.
        if (uid == null) {
            return "log in with /login?uid=<user id>\n";
        }
        // The session key is obtained first and the uid is then stored under it. A later request
        // carrying that key in its cookie is treated as this user.
        String key = manager.getSessionKey(response, request);
        manager.putAuthInSession(key, uid, false);
        return "logged in as " + uid + "\n";
    }

    /**
     * 经过 AuthInterceptor 之后才能访问; /admin/id 只对管理组开放
     */
    @RequestMapping({"/user/id", "/admin/id"})
    public String userId(HttpServletRequest request) {
        // Reads a request attribute rather than the session. If nothing earlier in the request set
        // userId, the reply reads userId=null.
        return "userId=" + request.getAttribute("userId") + "\n";
    }
}

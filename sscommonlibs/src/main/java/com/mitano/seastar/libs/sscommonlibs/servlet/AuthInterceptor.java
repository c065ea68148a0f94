/*
 * Decides for each Spring MVC request whether the handler may run, and redirects or rejects the
 * request when it may not. preHandle joins the servlet path and path info, then reads the uid and
 * auth time for the session key from the CookieSessionManager. The path passes if the configured
 * paths or ** patterns allow it; otherwise AuthManager judges it when authManageOn is true, or a
 * valid login is enough. afterPropertiesSet must run after the setters: it adds loginUrl to
 * noneAuthPaths, splits ignorePatterns into the prefix, appendix and both sets that
 * judgePassByConfig reads, and passes authManageOn to AuthManager as its init flag.
 */
package com.mitano.seastar.libs.sscommonlibs.servlet;

import com.mitano.seastar.libs.sscommonlibs.tools.CollectionBuilder;
import com.mitano.seastar.libs.sscommonlibs.tools.L;
import com.mitano.seastar.libs.sscommonlibs.tools.http_handler.CookieSessionManager;

import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 该拦截器用于收拦截所有的每一次请求，用以对访问权限的判定
 * 
 */
public class AuthInterceptor extends HandlerInterceptorAdapter implements
		InitializingBean {
	static Pattern IGNORE_PATH_PATTERN_PREFIX = Pattern
			.compile("^(/[\\w+/\\-]+)/\\*\\*/?$");
	static Pattern IGNORE_PATH_PATTERN_APPENDIX = Pattern
			.compile("^/?\\*\\*/([\\w+/\\-]+)$");
	static Pattern IGNORE_PATH_PATTERN_BOTH = Pattern
			.compile("^(/[\\w+/\\-]+)/\\*\\*/([\\w+/\\-]+)$");
	/**
	 * When false, a path the config does not allow needs only a live login. The value is also
	 * handed to AuthManager.setNeedInit.
	 */
	boolean authManageOn = false;
	AuthManager authManager;

	/**
	 * Supplies the session key, the uid and auth time, and Ajax detection, so it must be set
	 * before the first request.
	 */
	CookieSessionManager manager;
	/**
	 * 没有登录状态的转向
	 */
	String loginUrl;
	/**
	 * 不需要权限认证的路径
	 */
	Set<String> noneAuthPaths;
	/**
	 * 忽略路径列表的字符串格式，**用于前缀之后、后缀之前或前后缀之间
	 */
	Set<String> ignorePatterns;
	/**
	 * 前缀列表
	 */
	Set<String> prefix;
	/**
	 * 后缀列表
	 */
	Set<String> appendix;
	/**
	 * 前后缀列表
	 */
	Set<String[]> both;

	public AuthInterceptor setManager(CookieSessionManager manager) {
		this.manager = manager;
		return this;
	}

	public AuthInterceptor setAuthManager(AuthManager authManager) {
		this.authManager = authManager;
		return this;
	}

	public Set<String> getIgnorePatterns() {
		return ignorePatterns;
	}

	public AuthInterceptor setIgnorePatterns(Set<String> ignorePatterns) {
		this.ignorePatterns = ignorePatterns;
		return this;
	}

	public boolean isAuthManageOn() {
		return authManageOn;
	}

	public AuthInterceptor setAuthManageOn(boolean authManageOn) {
		this.authManageOn = authManageOn;
		return this;
	}

	public Set<String> getNoneAuthPaths() {
		return noneAuthPaths;
	}

	/**
	 * Adds to the existing set, so noneAuthPaths must already exist, either from setNoneAuthPaths
	 * or from afterPropertiesSet with a loginUrl.
	 */
	public void addNoneAuthPaths(Set<String> noneAuthPaths) {
		this.noneAuthPaths.addAll(noneAuthPaths);
	}

	public AuthInterceptor setNoneAuthPaths(Set<String> noneAuthPaths) {
		this.noneAuthPaths = noneAuthPaths;
		return this;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public AuthInterceptor setLoginUrl(String loginUrl) {
		this.loginUrl = loginUrl;
		return this;
	}

	@Override
	public void postHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler,
			ModelAndView modelAndView) throws Exception {
		super.postHandle(request, response, handler, modelAndView);
		// modelAndView is null when the handler writes the response itself, so there is no model
		// to receive userId.
		if (modelAndView != null) {
			modelAndView.addObject("userId", request.getAttribute("userId"));
		}
		response.setHeader("Content-Type", "text/html;charset=UTF-8");
	}

	@Override
	public boolean preHandle(HttpServletRequest request,
			HttpServletResponse response, Object handler) throws Exception {
		// Joining servletPath and pathInfo gives the same rule keys under any servlet mapping. For
		// example, "/app" and "/user/list" become "/app/user/list".
		String path = request.getServletPath();
		String pathInfo = request.getPathInfo();
		if (pathInfo != null) {
			path = path + pathInfo;
		}
		path = path.replace("//", "/");
		L.w("authing:", path);
		// step 1:get login state
		String key = manager.getSessionKey(response, request);
		L.w("get session key:", key);
		Integer uid = manager.getUserIdFromSession(key);
		Long time = manager.getAuthTimeFromSession(key);
		boolean login = false;
		// A request counts as logged in only when the session holds a uid and its stored time lies
		// less than the session timeout ago. Otherwise the auth entry is removed from the session.
		if (uid != null) {
			// The session timeout is in seconds, so it is scaled to milliseconds in long
			// arithmetic. With the default 432000 and a stored time of 1,000,000, the login holds
			// until 433,000,000 ms.
			if (time + CommonServlet.getSessionTimeout() * 1000L > System.currentTimeMillis()) {
				L.w("login as ", uid);
				request.setAttribute("userId", uid);
				request.setAttribute("sessionKey", key);
				login = true;
			} else {
				L.w("session expired:", key);
				manager.removeAuthInSession(key, uid);
			}
		} else {
			L.w("no uid set for:", key);
		}
		// step 2: judge by xml config file
		boolean pass = judgePassByConfig(path);
		L.w("path pass by config:", pass, " ", path);
		// step 3: judge by database config
		if (!pass) {
			L.w("login info:", login, "\t judge group:", authManageOn);
			if (authManageOn && authManager != null) {
				// Anonymous requests also reach AuthManager, which gives them the no-login group.
				pass = authManager.judgePassByDb(path, uid, login, key);
			} else {
				pass = login;
			}
		}

		if (pass) {
			return super.preHandle(request, response, handler);
		} else {

			// Ajax callers, and setups without a loginUrl, get a 403 status instead of a redirect
			// to a login page.
			if (!manager.isAjax(request) && loginUrl != null) {
				response.sendRedirect(loginUrl);
			} else {
				response.sendError(HttpServletResponse.SC_FORBIDDEN,
						"未授权的访问");
			}
			return false;
		}

	}

	/**
	 * Tries exact paths, then prefixes, then suffixes, then prefix and suffix pairs, and returns
	 * true at the first hit. The prefix test is a plain startsWith, so "/admin" also covers
	 * "/adminx".
	 */
	private boolean judgePassByConfig(String path) {
		if (noneAuthPaths.contains(path)) {
			L.w("no AuthLevel:", path);
			return true;
		}
		// prefix, appendix and both stay null when no ignorePatterns were given.
		if (prefix != null) {
			for (String s : prefix) {
				if (path.startsWith(s)) {
					return true;
				}
			}
		}
		if (appendix != null) {
			for (String s : appendix) {
				if (path.endsWith(s)) {
					return true;
				}
			}
		}
		if (both != null) {
			for (String[] s : both) {
				if (path.startsWith(s[0]) && path.endsWith(s[1])) {
					return true;
				}
			}
		}
		return false;
	}

	public void afterPropertiesSet() throws Exception {
		if (loginUrl != null) {
			if (noneAuthPaths == null) {
				noneAuthPaths = CollectionBuilder.newHashSet();
			}
			// Adding the login page keeps its own request from being redirected back to itself.
			noneAuthPaths.add(loginUrl);
		}
		L.w("无认证路径:", noneAuthPaths);

		if (ignorePatterns != null && ignorePatterns.size() > 0) {
			prefix = CollectionBuilder.newHashSet();
			appendix = CollectionBuilder.newHashSet();
			both = CollectionBuilder.newHashSet();
			for (String s : ignorePatterns) {
				Matcher matcher = IGNORE_PATH_PATTERN_PREFIX.matcher(s);
				if (matcher.matches()) {
					prefix.add(matcher.group(1));
					continue;
				}
				matcher = IGNORE_PATH_PATTERN_APPENDIX.matcher(s);
				if (matcher.matches()) {
					appendix.add(matcher.group(1));
					continue;
				}
				matcher = IGNORE_PATH_PATTERN_BOTH.matcher(s);
				if (matcher.matches()) {
					both.add(new String[] { matcher.group(1),
							matcher.group(2) });
					continue;
				}
				// A string that matches none of the forms is dropped; it takes no part in
				// matching.
				L.e("非法的路径格式：", s);
			}
			L.w("all ignore pattern:", appendix, " ", prefix, " ", both);
		}
		// AuthManager loads its tables on context refresh only when database checks are switched
		// on.
		authManager.setNeedInit(authManageOn);
	}
}

/*
 * Extends Spring's DispatcherServlet with per-request debug logging and reads its settings from
 * servlet init parameters. init stores debug_mode, ignore_log_path and session_timeout in static
 * fields, so the last servlet to initialize sets them for all instances; AuthInterceptor reads the
 * timeout through getSessionTimeout. init also records the real path and context path in
 * AppConstant under keys built from the servlet name. service wraps dispatching with logs of the
 * session, parameters and headers before it, and of the response headers and elapsed time after
 * it, unless the URL matches the ignore pattern.
 */
package com.mitano.seastar.libs.sscommonlibs.servlet;

import com.mitano.seastar.libs.sscommonlibs.tools.L;
import com.mitano.seastar.libs.sscommonlibs.tools.http_handler.CookieSessionManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.web.servlet.DispatcherServlet;

public class CommonServlet extends DispatcherServlet implements ApplicationListener<ContextRefreshedEvent> {

	/**
	 * Defaults to true; only the exact value "false" turns it off.
	 */
	static boolean debugMode = true;
	static Pattern ignore;
	/**
	 * In seconds; it is 0 until init runs.
	 */
	static int sessionTimeout;
	/**
	 * 432000 seconds is five days.
	 */
	public final static int DEFAULT_SESSION_TIME_OUT = 432000;

	@Override
	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String req = request.getRequestURL().toString();
		boolean log = true;
		long cur = System.currentTimeMillis();
		response.setHeader(CookieSessionManager.CS_COOKIE_ADDED, null);
		if (debugMode) {
			if (ignore != null) {
				Matcher matcher = ignore.matcher(req);
				log = !matcher.find();
			}
			if (log) {
				L.w("visiting:", req);
				System.out.println(req);
				StringBuilder sb = new StringBuilder();
				L.v("session info:");
				// getSession() creates a session when none exists, so a logged request always ends
				// up with one.
				HttpSession session = request.getSession();
				Enumeration<String> attributeNames = session
						.getAttributeNames();
				while (attributeNames.hasMoreElements()) {
					String hn = attributeNames.nextElement();
					sb.append("\t{").append(hn).append(" = ")
							.append(session.getAttribute(hn)).append("}");
				}
				sb.append("\n");
				L.v(" ", sb.toString());
				sb.delete(0, sb.length());
				L.v("request info:");
				L.v("request ip:", request.getRemoteAddr());
				Map<String, String[]> parameterMap = request.getParameterMap();
				Set<String> keySet = parameterMap.keySet();
				for (String ks : keySet) {
					sb.append("\t{").append(ks).append(" = ")
							.append(Arrays.toString(parameterMap.get(ks)))
							.append("}");
				}
				sb.append("\n");
				L.v(" ", sb.toString());
				L.v("request header");
				sb.delete(0, sb.length());
				Enumeration<String> headerNames = request.getHeaderNames();
				while (headerNames.hasMoreElements()) {
					String hn = headerNames.nextElement();
					sb.append("\t{").append(hn).append(" = ")
							.append(request.getHeader(hn)).append("}");
				}
				L.v(" ", sb.toString());
			}
		}

		super.service(request, response);
		// Skipped when the request was not logged. The elapsed time covers the whole dispatch, in
		// milliseconds.
		if (debugMode && log) {
			StringBuilder sb = new StringBuilder();
			int status = response.getStatus();
			L.v("response status:", status);
			Collection<String> headerNames = response.getHeaderNames();
			for (String hn : headerNames) {
				sb.append("\t{").append(hn).append(" = ")
						.append(response.getHeader(hn)).append("}");
			}
			L.v(" ", sb.toString());
			L.v("\n");
			L.w("cost time:", System.currentTimeMillis() - cur);
		}
	}

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		String debug = config.getInitParameter("debug_mode");
		String ignorePath = config.getInitParameter("ignore_log_path");
		String sessionPersistanceTime = config
				.getInitParameter("session_timeout");
		L.v("params:", debug, " ", ignorePath);
		if (debug != null && debug.equals("false")) {
			debugMode = false;
		}
		if (ignorePath != null && ignorePath.length() > 0) {
			ignore = Pattern.compile(ignorePath);
		}
		// A missing or non-numeric value falls back to DEFAULT_SESSION_TIME_OUT.
		if (sessionPersistanceTime != null) {
			try {
				sessionTimeout = Integer.parseInt(sessionPersistanceTime);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				sessionTimeout = DEFAULT_SESSION_TIME_OUT;
			}
		} else {
			sessionTimeout = DEFAULT_SESSION_TIME_OUT;
		}
		String realPath = this.getServletContext().getRealPath("/");
		String sName = config.getServletName();
		String contextPath = config.getServletContext().getContextPath();
		// For a servlet named "dispatcher", this stores "dispatcher_r" and "dispatcher_c". It is
		// the first use of ContextWrapper, which is safe here because listeners start the root
		// context before servlets are initialized.
		CommonContextListener.ContextWrapper.contants.putValue(
				sName + "_r", realPath);
		CommonContextListener.ContextWrapper.contants.putValue(
				sName + "_c", contextPath);
		L.v("common param:", CommonContextListener.ContextWrapper.contants.getProp());
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		L.w("event received:", event.getSource());
	}

	public static int getSessionTimeout() {
		return CommonServlet.sessionTimeout;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}
}

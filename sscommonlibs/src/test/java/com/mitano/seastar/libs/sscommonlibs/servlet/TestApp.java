/*
 * Boots the library once per JVM for the tests in these packages. start() runs
 * CommonContextListener on a mock servlet context and takes the root context it registered. It
 * then initializes CommonServlet with its own annotation context built from Mvc. Root supplies the
 * shared beans: AppConstant, a scheduled executor and the Redis-backed CookieSessionManager. Being
 * synchronized and checking for null, start() makes every later call return the same context.
 */
package com.mitano.seastar.libs.sscommonlibs.servlet;

import com.mitano.seastar.libs.sscommonlibs.constants.AppConstant;
import com.mitano.seastar.libs.sscommonlibs.tools.http_handler.CookieSessionManager;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.servlet.ServletContextEvent;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.data.redis.cache.RedisCacheManager;
import org.springframework.data.redis.connection.jedis.JedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

/**
 * The library started once per test JVM as a container starts it: CommonContextListener on a mock
 * servlet context under target/, then CommonServlet. Redis comes from redis.host and redis.port.
 */
public class TestApp {
    /**
     * Passed to the servlet as session_timeout; tests compare cookie max-age and Redis TTLs
     * against it.
     */
    public static final int SESSION_TIMEOUT = 60;
    static CommonServlet servlet;
    static WebApplicationContext context;

    public static synchronized WebApplicationContext start() throws Exception {
        // context is assigned before servlet.init runs, so if init throws, later calls return the
        // context without initializing the servlet again.
        if (context == null) {
            MockServletContext servletContext = webapp("target/test-webapp");
            new CommonContextListener().contextInitialized(new ServletContextEvent(servletContext));
            // Throws IllegalStateException if the listener did not register a root context on the
            // servlet context.
            context = WebApplicationContextUtils.getRequiredWebApplicationContext(servletContext);
            MockServletConfig config = new MockServletConfig(servletContext, "app");
            config.addInitParameter("contextClass", AnnotationConfigWebApplicationContext.class.getName());
            // The servlet builds its own context from Mvc, so the Ping controller lives apart from
            // the root beans.
            config.addInitParameter("contextConfigLocation", Mvc.class.getName());
            config.addInitParameter("session_timeout", String.valueOf(SESSION_TIMEOUT));
            // CommonServletTest relies on this prefix to check that /static/ requests are not
            // logged.
            config.addInitParameter("ignore_log_path", "/static/");
            servlet = new CommonServlet();
            servlet.init(config);
        }
        return context;
    }

    public static CookieSessionManager sessionManager() throws Exception {
        return start().getBean(CookieSessionManager.class);
    }

    static MockServletContext webapp(String dir) {
        File base = new File(dir);
        // Creates the listener's conf folder inside the webapp before the listener runs.
        new File(base, CommonContextListener.CONF_FOLDER).mkdirs();
        // A file: base path with FileSystemResourceLoader makes the mock context resolve resource
        // paths to real files under target/.
        MockServletContext servletContext = new MockServletContext("file:" + base.getAbsolutePath(), new FileSystemResourceLoader());
        servletContext.addInitParameter("contextClass", AnnotationConfigWebApplicationContext.class.getName());
        // These init parameters make the listener's context loader build an annotation context
        // from Root.
        servletContext.addInitParameter("contextConfigLocation", Root.class.getName());
        return servletContext;
    }

    /**
     * A container drops a header set to null; the mock refuses null.
     */
    public static class Response extends MockHttpServletResponse {
        @Override
        public void setHeader(String name, String value) {
            if (value != null) {
                super.setHeader(name, value);
            }
        }
    }

    @Configuration
    public static class Root {
        @Bean
        public AppConstant appConstant() {
            return new AppConstant();
        }

        /**
         * Closing the root context calls shutdown on the executor, which CommonContextListenerTest
         * checks.
         */
        @Bean(destroyMethod = "shutdown")
        public ScheduledExecutorService executor() {
            return Executors.newSingleThreadScheduledExecutor();
        }

        @Bean
        public JedisConnectionFactory redis() {
            JedisConnectionFactory factory = new JedisConnectionFactory();
            factory.setHostName(System.getProperty("redis.host", "127.0.0.1"));
            factory.setPort(Integer.getInteger("redis.port", 6379));
            return factory;
        }

        @Bean
        public RedisTemplate<Object, Object> template() {
            RedisTemplate<Object, Object> template = new RedisTemplate<Object, Object>();
            // Inside a @Configuration class, Spring returns the singleton bean for redis(), so the
            // template, cache manager and session manager share one connection factory.
            template.setConnectionFactory(redis());
            return template;
        }

        @Bean
        public RedisCacheManager cacheManager() {
            return new RedisCacheManager(template());
        }

        @Bean
        public CookieSessionManager cookieSessionManager() {
            // The setters are chained, so each returns the manager.
            return new CookieSessionManager().setTemplate(template()).setManager(cacheManager());
        }
    }

    @Configuration
    @EnableWebMvc
    public static class Mvc {
        @Bean
        public Ping ping() {
            return new Ping();
        }
    }

    @RestController
    public static class Ping {
        @RequestMapping("/ping")
        public String ping() {
            return "pong";
        }
    }
}

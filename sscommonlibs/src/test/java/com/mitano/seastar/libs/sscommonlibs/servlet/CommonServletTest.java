/*
 * Checks that CommonServlet, as set up by TestApp, takes its session timeout and debug flag from
 * init parameters and fills app_r and app_c in AppConstant's properties. It also checks that
 * service() logs each visit and its status through L's logger but stays silent for paths under
 * ignore_log_path. A temporary log4j appender captures rendered messages and is removed in
 * finally, so it does not keep collecting in later tests.
 */
package com.mitano.seastar.libs.sscommonlibs.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mitano.seastar.libs.sscommonlibs.constants.AppConstant;
import com.mitano.seastar.libs.sscommonlibs.tools.L;

import java.io.File;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class CommonServletTest {

    @Test
    public void initReadsParamsAndServiceLogsAndDispatches() throws Exception {
        TestApp.start();
        assertEquals(TestApp.SESSION_TIMEOUT, CommonServlet.getSessionTimeout());
        assertTrue(CommonServlet.isDebugMode());
        Properties prop = TestApp.context.getBean(AppConstant.class).getProp();
        // Expects app_r to be the absolute path of the mock webapp root and app_c to be empty.
        assertEquals(new File("target/test-webapp").getAbsolutePath(), prop.getProperty("app_r"));
        assertEquals("", prop.getProperty("app_c"));

        final List<String> logged = new CopyOnWriteArrayList<String>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) {
                logged.add(event.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger(L.class).addAppender(appender);
        try {
            MockHttpServletResponse response = new TestApp.Response();
            TestApp.servlet.service(new MockHttpServletRequest("GET", "/ping"), response);
            assertEquals("pong", response.getContentAsString());
            // Passes the captured list as the failure message, so a failing run shows what was
            // actually logged.
            assertTrue(logged.toString(), logged.contains("visiting:http://localhost/ping"));
            assertTrue(logged.contains("response status:200"));

            logged.clear();
            response = new TestApp.Response();
            // This path starts with the ignore_log_path prefix /static/ and has no mapping, so it
            // gets 404 and neither the visit nor the status is logged.
            TestApp.servlet.service(new MockHttpServletRequest("GET", "/static/a.png"), response);
            assertEquals(404, response.getStatus());
            assertEquals("[]", logged.toString());
        } finally {
            Logger.getLogger(L.class).removeAppender(appender);
        }
    }
}

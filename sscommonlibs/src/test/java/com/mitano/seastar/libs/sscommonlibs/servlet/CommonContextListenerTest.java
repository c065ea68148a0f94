/*
 * Tests how the listener chooses its configuration folder from system properties, and how starting
 * and stopping it builds and closes the Spring root context. The folder test reloads the listener
 * class in a throwaway class loader, so its static initializer reads the changed properties again.
 * The lifecycle test starts the listener on a mock webapp under target/. It then checks the copied
 * config, start-up jobs, log4j setup and shutdown.
 */
package com.mitano.seastar.libs.sscommonlibs.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.ServletContextEvent;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.context.ContextLoader;

public class CommonContextListenerTest {
    /**
     * Gives each test a fresh directory to use as user.home, removed when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * CONF_FILE_DIC of the listener class loaded anew, so that its static block runs again.
     */
    static String freshConfFolder() throws Exception {
        final String name = CommonContextListener.class.getName();
        // Delegates every name to the parent except the listener's own. The reloaded class
        // therefore shares all its dependencies with the normal one but gets a new Class object.
        // Each call builds a new loader, so each call runs the static initializer again.
        ClassLoader loader = new ClassLoader(CommonContextListener.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                if (!n.equals(name)) {
                    return super.loadClass(n, resolve);
                }
                try {
                    // Reads the bytecode from the parent's resources instead of delegating,
                    // because defineClass in this loader is what makes the class distinct from the
                    // one already loaded.
                    byte[] b = FileCopyUtils.copyToByteArray(getParent().getResourceAsStream(n.replace('.', '/') + ".class"));
                    return defineClass(n, b, 0, b.length);
                } catch (java.io.IOException ex) {
                    throw new ClassNotFoundException(n, ex);
                }
            }
        };
        // Passing true initializes the class here, so CONF_FILE_DIC reflects the properties as
        // they are at this moment.
        Field f = Class.forName(name, true, loader).getDeclaredField("CONF_FILE_DIC");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    @Test
    public void confFolderComesFromConfFileElseHomeElseDot() throws Exception {
        String confFile = System.getProperty("conf.file");
        String home = System.getProperty("user.home");
        // The normally loaded class was initialized with the JVM's conf.file, so that property
        // must be set when the tests run.
        assertEquals(new File(confFile).getAbsolutePath(), CommonContextListener.CONF_FILE_DIC);
        try {
            System.clearProperty("conf.file");
            System.setProperty("user.home", tmp.getRoot().getPath());
            // With conf.file cleared and an empty home directory, the relative ./conf is expected.
            assertEquals("./conf", freshConfFolder());
            // newFolder creates home/conf before the second reload, and then its absolute path is
            // expected.
            assertEquals(tmp.newFolder("conf").getAbsolutePath(), freshConfFolder());
        } finally {
            // Restores both properties, because other tests in the same JVM read them.
            System.setProperty("conf.file", confFile);
            System.setProperty("user.home", home);
        }
    }

    @Test
    public void startCopiesConfigAndRunsStartUpJobsThenShutsDown() throws Exception {
        MockServletContext servletContext = TestApp.webapp("target/listener-webapp");
        File props = new File("target/listener-webapp/WEB-INF/config/app.properties");
        // Seeds the webapp's config with name=old, so the later read of from-conf shows that the
        // listener overwrote it from the conf folder.
        FileCopyUtils.copy("name=old\n".getBytes(), props);
        final AtomicInteger ranWithContext = new AtomicInteger();
        // The job counts only if it runs while a current web application context exists, which
        // shows start-up jobs run after the root context is up.
        StartUpJobs.add(1, new Runnable() {
            public void run() {
                if (ContextLoader.getCurrentWebApplicationContext() != null) {
                    ranWithContext.incrementAndGet();
                }
            }
        });
        CommonContextListener listener = new CommonContextListener();
        try {
            listener.contextInitialized(new ServletContextEvent(servletContext));
        } finally {
            // Empties the static job registry even if start-up fails, so this job never runs in
            // another listener start such as TestApp.start.
            StartUpJobs.clear();
        }
        assertEquals(1, ranWithContext.get());
        Properties read = new Properties();
        read.load(new java.io.FileInputStream(props));
        assertEquals("from-conf", read.getProperty("name"));
        assertNotNull("log4j.properties of the conf folder", Logger.getRootLogger().getAppender("console"));

        // The executor is fetched before contextDestroyed, because a closed context no longer
        // hands out beans.
        ConfigurableApplicationContext context = (ConfigurableApplicationContext) ContextLoader.getCurrentWebApplicationContext();
        ScheduledExecutorService executor = context.getBean(ScheduledExecutorService.class);
        listener.contextDestroyed(new ServletContextEvent(servletContext));
        // Root declares shutdown as the executor's destroy method, so a shut-down executor shows
        // the context was closed.
        assertTrue(executor.isShutdown());
        assertFalse(context.isActive());
    }
}

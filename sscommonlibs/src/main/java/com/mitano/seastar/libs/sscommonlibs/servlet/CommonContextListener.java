/*
 * Starts and stops the Spring root context with extra setup. The static block picks the config
 * directory: the conf.file system property, else ~/conf, else "./conf". contextInitialized
 * installs a chaining uncaught-exception handler and copies the directory's .properties files into
 * WEB-INF/config before Spring starts, so Spring reads the copies. It then runs the StartUpJobs
 * tasks. contextDestroyed shuts down the ScheduledExecutorService bean before closing the context,
 * then clears the introspection caches. ContextWrapper exposes the root context and the
 * AppConstant bean once the context exists.
 */
package com.mitano.seastar.libs.sscommonlibs.servlet;

import com.mitano.seastar.libs.sscommonlibs.constants.AppConstant;
import com.mitano.seastar.libs.sscommonlibs.tools.FileHelper;
import com.mitano.seastar.libs.sscommonlibs.tools.L;
import com.mitano.seastar.libs.sscommonlibs.tools.StringHelper;
import com.mitano.seastar.libs.sscommonlibs.tools.contants.Rec;

import java.beans.Introspector;
import java.io.File;
import java.io.FilenameFilter;
import java.nio.charset.Charset;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.springframework.beans.CachedIntrospectionResults;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.WebApplicationContext;

public  class CommonContextListener extends ContextLoaderListener {

    /**
     * Assigned in the finally block, so it is set even when the lookup throws. It keeps "./conf",
     * relative to the working directory, unless an existing directory was found.
     */
    final static String CONF_FILE_DIC;
    final static String CONF_FOLDER = "WEB-INF/config";

    private static final String CONFIG_FILE
            = StringHelper.concat(System.getProperty("user.home"), "/conf");

    static {
        String tmp = "./conf";
        try {

            String confPath = System.getProperty("conf.file");
            File conf = null;

            if (confPath != null) {
                conf = new File(confPath);
            } else {
                conf = new File(CONFIG_FILE);
            }
            // A conf.file that names a plain file, or a missing path, leaves the default "./conf".
            if (conf.exists() && conf.isDirectory()) {
                tmp = conf.getAbsolutePath();
                File logFile = new File(conf, "log4j.properties");
                if (logFile.exists() && logFile.canRead()) {
                    L.setConfigFile(logFile.getAbsolutePath());
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(Rec.class.getName()).log(Level.SEVERE, null, ex);
        } finally {
            CONF_FILE_DIC = tmp;
            System.out
                    .println("\n***********************config folder:" + CONF_FILE_DIC
                            + "******************************\n");
        }
    }

    @Override
    public void contextDestroyed(ServletContextEvent event) {
        WebApplicationContext context = getCurrentWebApplicationContext();
        // The executor is stopped while the context is still open, before super.contextDestroyed
        // closes its beans.
        ScheduledExecutorService executorService = context.getBean(ScheduledExecutorService.class);
        if (executorService != null && (!executorService.isShutdown())) {
            executorService.shutdown();
        }
        super.contextDestroyed(event);

        // Runs after the context closes and pairs with acceptClassLoader in contextInitialized. It
        // drops cached bean metadata held for this webapp's class loader.
        CachedIntrospectionResults.clearClassLoader(Thread.currentThread().getContextClassLoader());
        Introspector.flushCaches();
    }

    /**
     * Handles uncaught exceptions by recording the thread name and the exception, then passing
     * them to the handler that was installed before.
     */
    private static class BaseUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

        public BaseUncaughtExceptionHandler(Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler) {
            this.defaultUncaughtExceptionHandler = defaultUncaughtExceptionHandler;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            L.e("thread-exception:", t.getName());
            L.e(e);
            // Null when no default handler existed before this one was installed.
            if (defaultUncaughtExceptionHandler != null) {
                defaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        }
    }

    @Override
    public void contextInitialized(ServletContextEvent event) {
        
       System.out.println("*************************character**********************************\n\n");
        System.out.println(System.getProperty("file.encoding"));
        System.out.println(Charset.defaultCharset());
         System.out.println("*************************character**********************************");
        
        // The old handler is read before the new one is set; reading it afterwards would make the
        // wrapper delegate to itself.
        Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new BaseUncaughtExceptionHandler(defaultUncaughtExceptionHandler));
        File workDir = new File("./");
        L.w("\n", workDir.getAbsolutePath(), "\n");
        ServletContext context = event.getServletContext();
        String path = context.getRealPath("");
        L.w("path:", path, " conf:", CONF_FILE_DIC);
        // Must run before super.contextInitialized so that Spring loads the copied files rather
        // than the bundled ones.
        switchConfigFile(path, CONF_FILE_DIC);
        super.contextInitialized(event);
        CachedIntrospectionResults.acceptClassLoader(Thread.currentThread().getContextClassLoader());
        // 运行启动时注册的工作; StartUpJobs.add(index, ...) 以 null 填充的位置跳过
        for (Runnable task : StartUpJobs.tasks) {
            if (task != null) {
                task.run();
            }
        }
    }

    /**
     * Copies only when the webapp has a WEB-INF/config directory. listFiles returns null for a
     * missing folder, and every failure is caught so startup continues.
     */
    private void switchConfigFile(String path, String confFileDic) {
        try {
            File base = new File(path, CONF_FOLDER);
            if (base.exists() && base.isDirectory()) {
                File folder = new File(confFileDic);
                File[] files = folder.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".properties");
                    }
                });
                if (files != null) {
                    for (File file : files) {
                        String fname = file.getName();
                        L.w("copy properties file: ", fname);
                        if (file.canRead()) {
                            FileHelper.copyFile(file, new File(base, fname));
                        }
                    }
                }
            }
        } catch (Exception ex) {
            L.e(ex);
        }
    }

    @Override
    public void closeWebApplicationContext(ServletContext servletContext) {
        super.closeWebApplicationContext(servletContext);
        L.w("undeploy:", servletContext.getContextPath());
    }
    
    /**
     * The static fields are set when this class is first used, so the first use must come after
     * the root context is started, for example from servlet init.
     */
    public static class ContextWrapper {
        public static final ApplicationContext context = getCurrentWebApplicationContext();
        public static final AppConstant contants =  context.getBean(AppConstant.class);
    }
}

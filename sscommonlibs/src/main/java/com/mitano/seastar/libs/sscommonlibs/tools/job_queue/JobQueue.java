/*
 * Runs database-backed tasks on one pool of 20 scheduled threads. A DaemonTask reads the table
 * once for each status value and asks its subclass to turn each row into a BaseTask. Each task id
 * not yet seen in that pass goes to submit(), which marks the row WATTING before queuing the task.
 * DaemonTask and BaseTask copy the table and column names from this queue in their constructors,
 * so the field setters must be called before those objects are created.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.job_queue;

import com.mitano.seastar.libs.sscommonlibs.tools.CollectionBuilder;
import com.mitano.seastar.libs.sscommonlibs.tools.L;
import com.mitano.seastar.libs.sscommonlibs.tools.StringHelper;
import com.mitano.seastar.libs.sscommonlibs.tools.db.DbHandler;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

public class JobQueue implements InitializingBean {

    /**
     * These are the values stored in the status column; a task normally goes from BEGINNING to
     * WATTING, RUNNING and then FINISHED, or to EXCEPTION or ERROR.
     */
    public static final int BEGINNING = 0;
    public static final int WATTING = 1;
    public static final int RUNNING = 2;
    public static final int FINISHED = 3;
    public static final int EXCEPTION = 4;
    public static final int ERROR = 5;

    public static abstract class DaemonTask implements Runnable {
        final String table;
        protected final String sql;
        protected final JobQueue jq;

        public DaemonTask(JobQueue jq) {
            this.table = jq.table;
            sql = StringHelper.concat("select * from ", table, " where ", jq.statusField, "=:st");
            this.jq = jq;
        }

        /**
         * Receives the row and the status it was found under; returning null skips the row.
         */
        protected abstract BaseTask handle(Map<String, Object> row, int st);

        @Override
        public void run() {
            try {
                L.w("executor runs: ", sql);
                // Statuses are scanned in this order, and the visited set blocks repeats. So a
                // task id submitted from an earlier status is not submitted again when it
                // reappears under a later status in the same pass.
                int[] status = {BEGINNING, WATTING, RUNNING, EXCEPTION, ERROR, FINISHED};
                Set<Integer> visited = CollectionBuilder.newHashSet();
                for (int st : status) {
                    List<Map<String, Object>> result = jq.db.queryForList(sql, CollectionBuilder.mapBuilder().put("st", st).getMap());
                    L.w("handle st:", st, " ", result);

                    for (Map<String, Object> re : result) {
                        BaseTask task = handle(re, st);
                        if (task != null && !visited.contains(task.getId())) {
                            visited.add(task.getId());
                            L.w("submit task:", L.p(task, BaseTask.class));
                            jq.submit(task);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    final String table;
    @Autowired
    DbHandler db;
    ScheduledExecutorService executor;
    ScheduledFuture<?> ft;

    protected String statusField = "status";
    protected String errMsgField = "err_msg";
    protected String stateField = "running_state";

    public JobQueue(String table) {
        this.table = table;
        // The daemon scans and every submitted task share these 20 threads.
        executor = Executors.newScheduledThreadPool(20);
    }

    public void stop() {
        executor.shutdown();
    }

    /**
     * Schedules a single run after delay seconds, not a repeating one. For example, a call with
     * delay 5 runs the scan after 5 seconds, and a second call made while that run is still
     * pending does nothing.
     */
    public void startOnce(DaemonTask task, long delay) {
        if (ft == null || ft.isDone() || ft.isCancelled())
            ft = executor.schedule(task, delay, TimeUnit.SECONDS);
    }

    /**
     * Returns the future of the task's run(), or null when the row update matched no rows or an
     * exception was thrown.
     */
    public Future<?> submit(BaseTask task) {
        try {
            L.w("start submit task:", task.getId(), " ", task.getStatus());
            if (!task.submit())
                return null;
            return executor.submit(task);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public String getStatusField() {
        return statusField;
    }

    public void setStatusField(String statusField) {
        this.statusField = statusField;
    }

    public String getErrMsgField() {
        return errMsgField;
    }

    public void setErrMsgField(String errMsgField) {
        this.errMsgField = errMsgField;
    }

    public String getStateField() {
        return stateField;
    }

    public void setStateField(String stateField) {
        this.stateField = stateField;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        L.w("job queue:", executor);
    }
}

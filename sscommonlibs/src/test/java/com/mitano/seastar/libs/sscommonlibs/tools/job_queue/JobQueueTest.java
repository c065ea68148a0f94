/*
 * Tests JobQueue against a real MariaDB table that is recreated before each test. It covers a
 * daemon scan that turns rows into tasks, direct submission of a single task, and how failures are
 * recorded in the row. Each Task runs at most two rounds, and in each it logs the status its row
 * has at that moment. A task given a failure throws it in its first round. jq.db is set in
 * @Before, after the table exists, so every test starts with an empty table.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.job_queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitano.seastar.libs.sscommonlibs.tools.CollectionBuilder;
import com.mitano.seastar.libs.sscommonlibs.tools._base.CommonException;
import com.mitano.seastar.libs.sscommonlibs.tools.db.DbHandler;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.junit.Before;
import org.junit.Test;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * Runs on MariaDB (settings db.url, db.user, db.password) in the table of job_queue.sql.
 */
public class JobQueueTest {
    /**
     * Uses defaults when db.url, db.user or db.password are unset; DriverManagerDataSource opens a
     * new connection on each request.
     */
    static final DataSource DS = new DriverManagerDataSource(
            System.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/test"),
            System.getProperty("db.user", "root"), System.getProperty("db.password", ""));
    final DbHandler db = new DbHandler(DS);
    final JobQueue jq = new JobQueue("job_queue");
    final List<String> log = new CopyOnWriteArrayList<String>();

    @Before
    public void createTable() {
        // Drops the table first, so rows from an earlier test never remain before job_queue.sql
        // recreates it.
        db.getJdbcOperations().execute("drop table if exists job_queue");
        new ResourceDatabasePopulator(new ClassPathResource("job_queue.sql")).execute(DS);
        jq.db = db;
    }

    void insert(int id, int status) {
        db.update("insert into job_queue (id, status) values (:id, :st)",
                CollectionBuilder.mapBuilder().put("id", id).put("st", status).getMap());
    }

    Map<String, Object> row(int id) {
        return db.queryForMap("select * from job_queue where id = :id", CollectionBuilder.mapBuilder().put("id", id).getMap());
    }

    /**
     * Logs "id:status" of its row in each round; fails with the given exception in the first.
     */
    class Task extends BaseTask {
        final RuntimeException failure;

        Task(int id, RuntimeException failure) {
            // The state holder keeps only the text of the last update, which ends up in the row's
            // running_state column.
            super(id, 0, jq, new InnerStateHolder() {
                String msg;

                public void update(int roundCount, boolean succ) {
                    msg = "round " + roundCount + " " + succ;
                }

                public String getMsg() {
                    return msg;
                }
            });
            this.failure = failure;
        }

        protected boolean isContinue() {
            // Continues while round is below 2, so a task that never throws handles twice and logs
            // two entries.
            return round < 2;
        }

        protected boolean handle() {
            // Reads the status live from the table, so the log shows what the queue has set while
            // the task runs.
            log.add(id + ":" + row(id).get("status"));
            if (failure != null) {
                throw failure;
            }
            return true;
        }
    }

    @Test
    public void daemonTaskSubmitsEachReturnedTaskOncePerScan() throws Exception {
        insert(1, JobQueue.BEGINNING);
        insert(2, JobQueue.WATTING);
        insert(3, JobQueue.FINISHED);
        final List<String> handled = new CopyOnWriteArrayList<String>();
        jq.startOnce(new JobQueue.DaemonTask(jq) {
            protected BaseTask handle(Map<String, Object> row, int st) {
                handled.add(row.get("id") + ":" + st);
                // FINISHED rows get no task, so only rows 1 and 2 run; with two rounds each, that
                // makes four log entries.
                return st == JobQueue.FINISHED ? null : new Task((Integer) row.get("id"), null);
            }
        }, 0);
        // Waits for the scan, then stops the queue and awaits its executor, so every submitted
        // task has finished before the log is counted.
        jq.ft.get(10, TimeUnit.SECONDS);
        jq.stop();
        jq.executor.awaitTermination(10, TimeUnit.SECONDS);
        // Row 1 is expected to be handled first, seen with status 0.
        assertEquals("1:0", handled.get(0));
        assertTrue(handled.contains("3:" + JobQueue.FINISHED));
        assertEquals(4, log.size());
        assertEquals(JobQueue.FINISHED, row(1).get("status"));
    }

    @Test
    public void aSubmittedTaskRunsToFinished() throws Exception {
        insert(1, JobQueue.BEGINNING);
        // Submitting a task whose id has no row returns null.
        assertNull(jq.submit(new Task(9, null)));
        Task task = new Task(1, null);
        // submit() on the task moves its row to WATTING before the task is queued.
        assertTrue(task.submit());
        assertEquals(JobQueue.WATTING, row(1).get("status"));
        jq.submit(task).get(10, TimeUnit.SECONDS);
        assertEquals("[1:" + JobQueue.RUNNING + ", 1:" + JobQueue.RUNNING + "]", log.toString());
        assertEquals(JobQueue.FINISHED, row(1).get("status"));
        // running_state holds the holder's last message after both rounds succeed.
        assertEquals("round 1 true", row(1).get("running_state"));
        jq.stop();
        // Once the queue is stopped, submit returns null.
        assertNull(jq.submit(new Task(1, null)));
    }

    @Test
    public void aFailingTaskEndsExceptionOrError() throws Exception {
        insert(1, JobQueue.BEGINNING);
        insert(2, JobQueue.BEGINNING);
        // A CommonException ends the row as EXCEPTION with its stack trace in err_msg, while any
        // other runtime exception ends it as ERROR with err_msg starting with the exception's
        // class and message.
        jq.submit(new Task(1, new CommonException.NullPointer())).get(10, TimeUnit.SECONDS);
        jq.submit(new Task(2, new IllegalStateException("boom"))).get(10, TimeUnit.SECONDS);
        assertEquals(JobQueue.EXCEPTION, row(1).get("status"));
        assertTrue((String) row(1).get("err_msg"), ((String) row(1).get("err_msg")).contains("not allow null\n\tat "));
        assertEquals(JobQueue.ERROR, row(2).get("status"));
        assertTrue(((String) row(2).get("err_msg")).startsWith("java.lang.IllegalStateException: boom"));
    }
}

/*
 * A task tied to one row of a database table, whose status column tracks its lifecycle. submit()
 * sets the row to WATTING; run() sets it to RUNNING and calls the subclass's handle() while
 * isContinue() returns true, then sets it to FINISHED. After each round, the round number and
 * handle's result go to the InnerStateHolder, and its message is written into the state column. An
 * exception ends the loop and stores the exception text with status EXCEPTION or ERROR.
 */
package com.mitano.seastar.libs.sscommonlibs.tools.job_queue;

import com.mitano.seastar.libs.sscommonlibs.tools.CollectionBuilder;
import com.mitano.seastar.libs.sscommonlibs.tools.L;
import com.mitano.seastar.libs.sscommonlibs.tools.StringHelper;
import com.mitano.seastar.libs.sscommonlibs.tools._base.CommonException;
import com.mitano.seastar.libs.sscommonlibs.tools.db.DbHandler;

import java.util.Map;

public abstract class BaseTask implements Runnable {


    /**
     * Receives each round's result and supplies the text that run() stores in the state column
     * after that round.
     */
    public interface InnerStateHolder {

        public abstract void update(int roundCount, boolean succ);

        public abstract String getMsg();
    }

    protected final String table;
    protected final int id;
    protected int status;
    protected String statusField = "status";
    protected String errMsgField = "err_msg";
    protected String stateField = "running_state";
    protected final int sleepTime;
    protected final String sql;
    protected DbHandler db;
    /**
     * Counts completed rounds, starting at 0; it is incremented after the sleep, so the holder
     * sees 0 for the first round.
     */
    protected volatile int round;
    protected final InnerStateHolder holder;

    public BaseTask(int id, int sleepTime, JobQueue jq, InnerStateHolder holder) {
        this.id = id;
        status = JobQueue.BEGINNING;
        this.sleepTime = sleepTime;
        this.holder = holder;
        this.table = jq.table;
        stateField = jq.stateField;
        statusField = jq.statusField;
        errMsgField = jq.errMsgField;
        this.db = jq.db;
        // The query is built once here, so later calls to setStatusField or setErrMsgField do not
        // change the status updates. Its parameters st, msg and id are filled separately for each
        // status change.
        sql = StringHelper.concat("update ", table, " set ", statusField, "=:st,", errMsgField, "=:msg where id=:id");
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getId() {
        return id;
    }

    public void setStatusField(String statusField) {
        this.statusField = statusField;
    }

    public void setErrMsgField(String errMsgField) {
        this.errMsgField = errMsgField;
    }

    public void setStateField(String stateField) {
        this.stateField = stateField;
    }

    public InnerStateHolder getHolder() {
        return holder;
    }

    /**
     * Returns true only if at least one row with this id was set to WATTING; JobQueue.submit does
     * not queue the task when this returns false.
     */
    public boolean submit() {
        Map<String, Object> src = CollectionBuilder.mapBuilder().put("st", JobQueue.WATTING).put("msg", "").put("id", getId()).getMap();
        int update = this.db.update(sql, src);
        L.w("before submit: ", sql, " ", src, " result: ", update);
        return update > 0;
    }


    protected abstract boolean isContinue();

    protected abstract boolean handle();

    @Override
    public final void run() {
        try {
            int update = this.db.update(this.sql, CollectionBuilder.mapBuilder().put("st", JobQueue.RUNNING).put("msg", "").put("id", getId()).getMap());
            L.w("base task run: ", sql, " update ", update);
            while (isContinue()) {
                boolean flag = handle();
                holder.update(round, flag);
                // This query is rebuilt each round, so a stateField set after construction still
                // takes effect here.
                String sql2 = StringHelper.concat("update ", table, " set ", stateField, "=:state where id = :id");
                update = this.db.update(sql2, CollectionBuilder.mapBuilder()
                        .put("id", getId()).put("state", holder.getMsg()).getMap());
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException ex) {
                        L.e(ex);
                        // Rethrowing sends control to the outer catch, which records ERROR,
                        // because an InterruptedException is not a CommonException.
                        throw ex;
                    }
                }
                round++;
            }
            update = this.db.update(this.sql, CollectionBuilder.mapBuilder().put("st", JobQueue.FINISHED).put("msg", "").put("id", getId()).getMap());
        } catch (Exception ex) {
            String s = StringHelper.exceptionToString(ex);
            // A CommonException is stored as EXCEPTION and any other exception as ERROR; in both
            // cases the full exception text goes into the message column.
            if (ex instanceof CommonException)
                this.db.update(this.sql, CollectionBuilder.mapBuilder().put("st", JobQueue.EXCEPTION).put("msg", s).put("id", getId()).getMap());
            else
                this.db.update(this.sql, CollectionBuilder.mapBuilder().put("st", JobQueue.ERROR).put("msg", s).put("id", getId()).getMap());
            ex.printStackTrace();
        }
    }
}

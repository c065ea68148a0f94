-- A table for JobQueue: one row a job, with the default column names of JobQueue and BaseTask.
-- status holds JobQueue.BEGINNING (0) to JobQueue.ERROR (5).
create table if not exists job_queue (
    id int primary key,
    status int not null default 0,
    err_msg text,
    running_state varchar(255)
);

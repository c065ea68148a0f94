/*
 * Static, process-wide list of startup Runnable jobs that callers add to, read by index, or clear.
 */
package com.mitano.seastar.libs.sscommonlibs.servlet;

import com.mitano.seastar.libs.sscommonlibs.tools.CollectionBuilder;

import java.util.List;

/**
 * 程序启动时注册的工作
 */
public class StartUpJobs {
    static List<Runnable> tasks= CollectionBuilder.newArrayList();

    public static boolean add(Runnable e) {
        return tasks.add(e);
    }

    public static void clear() {
        tasks.clear();
    }

    public static Runnable get(int index) {
        return tasks.get(index);
    }

    /**
     * Pads with nulls up to index first, so adding at 2 to an empty list gives [null, null, job].
     */
    public static void add(int index, Runnable element) {
        while(tasks.size() < index) // 填充
                tasks.add(null);

        tasks.add(index, element);
    }
}

/*
 * Hands out resource indices in rotation from one shared atomic counter, so concurrent callers
 * spread across a pool of two or more slots.
 */
package com.mitano.seastar.libs.sscommonlibs.tools._base;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 简单的综合调度(轮询调度)
 */
public class RoundRobinSchedule implements ResourceSchedule {

    /**
     * 顺序
     */
    AtomicInteger seq;
    /**
     * 资源池大小
     */
    public final int size;

    public static final int MAX_SIZE = 65536;

    public RoundRobinSchedule(int size) {
        if (size < 2) {
            throw new IllegalArgumentException("not enough resource");
        }
        this.size = size;
        this.seq = new AtomicInteger(0);
    }
    /**
     * 大于 MAX_SIZE 重置序号
     * @return
     */
    @Override
    public int getRound() {
        try {
            int ret = seq.getAndIncrement();
            // With size 3, counter values 0, 1, 2, 3 return 0, 1, 2, 0.
            return ret % size;
        } finally {
            // Resetting the counter once it passes MAX_SIZE keeps it far from int overflow.
            if (seq.get() > MAX_SIZE) {
                seq.set(0);
            }
        }
    }
}

/*
 * Expects RoundRobinSchedule(3) to return 0, 1, 2, 0, 1, 2, 0 on seven successive getRound calls.
 * A size of 1 must be refused with IllegalArgumentException.
 */
package com.mitano.seastar.libs.sscommonlibs.tools._base;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RoundRobinScheduleTest {

    @Test
    public void cyclesThroughTheSize() {
        RoundRobinSchedule schedule = new RoundRobinSchedule(3);
        for (int i = 0; i < 7; i++) {
            assertEquals(i % 3, schedule.getRound());
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void refusesASizeUnderTwo() {
        new RoundRobinSchedule(1);
    }
}

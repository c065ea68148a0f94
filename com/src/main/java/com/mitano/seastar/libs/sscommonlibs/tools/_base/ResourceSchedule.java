package com.mitano.seastar.libs.sscommonlibs.tools._base;

/**
 * 资源调度
 */
public interface ResourceSchedule {

    /**
     * 获取调度的序号
     * @return
     */
    int getRound();
}

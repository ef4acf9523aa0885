package com.fenvovel.flow;

/**
 * 任务执行接口
 *
 */
public interface TaskPoster {

    /**
     * 执行给定任务
     * 
     * @param task
     *            待执行任务
     */
    void post(Runnable task);
}

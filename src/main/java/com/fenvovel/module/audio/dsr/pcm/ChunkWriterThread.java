/*
 * Background consumer for DsrPcmOutputStream: enqueueChunk adds byte chunks to queue and notifies
 * this thread, and run writes each chunk to the owner's speexStream. The loop ends when finished
 * is set with the queue empty, when writtenCount passes a non-negative maxFrames, or on an
 * IOException. It then posts an endpoint event with the owner's lastFrameTime and closes
 * speexStream. Queue access and waiting both lock this thread object, the same monitor
 * enqueueChunk locks.
 */
package com.fenvovel.module.audio.dsr.pcm;

import java.io.IOException;
import java.util.LinkedList;

/**
 * 数据块写入线程类
 * 用于将队列中的数据块写入输出流
 */
final class ChunkWriterThread extends Thread {
    /**
     * 是否完成写入
     */
    public boolean finished;
    /**
     * 宿主流对象
     */
    private DsrPcmOutputStream owner;
    /**
     * 数据块队列
     */
    LinkedList queue = new LinkedList();
    /**
     * 已写入帧数
     */
    private int writtenCount = 0;
    /**
     * 最大帧阈值，小于0表示不限制
     */
    int maxFrames = -1;

    /**
     * 构造函数
     * 
     * @param owner 宿主流对象
     */
    ChunkWriterThread(DsrPcmOutputStream owner) {
        super();
        this.owner = owner;
    }

    /**
     * 线程运行方法
     * 从队列中取出数据块并写入输出流，当队列为空且已完成时结束线程
     */
    @Override
    public final void run() {
        while(true) {
            // 检查队列是否有数据可处理或已完成
            if (this.queue != null && this.queue.size() != 0 || this.finished) {
                byte[] currentChunk = null;
                // 同步块用于线程安全的队列操作
                synchronized(this) {
                    // Cap check: with maxFrames 2, three chunks are written, since the count must
                    // exceed the cap before the loop stops.
                    if (this.queue == null || this.queue.size() <= 0 || this.writtenCount > this.maxFrames && this.maxFrames >= 0) {
                        // 如果已完成或超过最大帧数，则退出线程
                        if (this.finished || this.writtenCount > this.maxFrames && this.maxFrames >= 0) {
                            // Leaves the outer loop, so the endpoint event and close below still
                            // run.
                            break;
                        }
                    } else {
                        // 从队列中获取数据块
                        currentChunk = (byte[]) this.queue.poll();
                    }
                }

                // 如果当前数据块不为空，则写入输出流
                if (currentChunk != null) {
                    try {
                        // The count rises before the write, so a write that throws still counts
                        // toward maxFrames. An IOException is reported and stops further writing.
                        ++this.writtenCount;
                        // The write runs outside the lock, so enqueueChunk can keep adding while a
                        // chunk is being encoded.
                        this.owner.speexStream.write(currentChunk);
                    } catch (IOException e) {
                        e.printStackTrace();
                        break;
                    }
                }

                // 检查是否还有更多数据
                synchronized(this) {
                    if (this.queue == null || this.queue.size() <= 0 || this.writtenCount > this.maxFrames && this.maxFrames >= 0) {
                        if (!this.finished && (this.writtenCount <= this.maxFrames || this.maxFrames < 0)) {
                            // Queue drained but not finished and under the cap: back to the top,
                            // where the idle branch waits.
                            continue;
                        }
                        break;
                    }
                }
            } else {
                // 检查是否已完成处理
                if (this.finished) {
                    // Checked before waiting, so a finished flag set while the queue is empty ends
                    // the thread without another wait.
                    break;
                }

                // 同步块用于线程等待和通知机制
                synchronized(this) {
                    // The 100 ms timeout means a finished flag set without notify is still seen
                    // soon; an interrupt is ignored and the loop checks again.
                    try {
                        // 等待新的数据到达
                        this.wait(100L);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        // 获取最后一帧时间并发布端点事件
        long lastFrameTime = this.owner.lastFrameTime;
        // Reached on every exit, including an IOException, but the event is posted only when a
        // dispatcher was set.
        if (this.owner.endpointDispatcher != null) {
            this.owner.endpointDispatcher.postEndpointEvent(lastFrameTime);
        }

        // Close failures are ignored.
        try {
            // 关闭Speex流
            this.owner.speexStream.close();
        } catch (IOException e) {
        }

    }
}

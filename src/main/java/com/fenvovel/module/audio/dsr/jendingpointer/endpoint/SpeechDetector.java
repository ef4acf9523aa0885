/*
 * Classifies a frame as speech by comparing its mean scaled deviation from baseline with the same
 * mean taken over every sample stored so far, this frame included. Stored samples build up in a
 * 64000-slot buffer held by history. Once a frame no longer fits whole, the stored average is
 * frozen and later frames are judged against it. baseline and scale are set by callers, and scale
 * must be nonzero because every sample is divided by it.
 */
package com.fenvovel.module.audio.dsr.jendingpointer.endpoint;

/**
 * 语音检测器实体类
 * 用于检测音频帧是否为语音
 */
public final class SpeechDetector {
    /**
     * 音频数据能量历史记录
     */
    public EnergyHistory history;

    /**
     * 绝对值总和
     */
    public long sumAbs = 0L;
    
    /**
     * 累计样本数
     */
    public int sampleCount = 0;
    
    /**
     * 基线值
     */
    public long baseline = 0L;
    
    /**
     * 比例因子
     */
    public long scale = 0L;
    
    /**
     * 最后一次检测得分
     */
    public int lastScore = 0;

    public SpeechDetector() {
        history = new EnergyHistory(this);
    }

    /**
     * 语音帧检测方法
     * 判断输入的音频帧是否为语音
     * 
     * @param audioFrame 音频帧数据
     * @return 如果是语音返回true，否则返回false
     */
    public final boolean isSpeechFrame(int[] audioFrame) {
        // A non-null frame must have at least one sample, since both averages divide by a sample
        // count.
        boolean result;
        if (audioFrame == null) {
            // 输入为空，返回false
            result = false;
        } else {
            // 重置最后得分
            this.lastScore = 0;
            
            // 获取能量历史记录及当前基线、比例
            EnergyHistory historyRef = this.history;
            long baselineCopy = this.baseline;
            long scaleCopy = this.scale;
            
            // 初始化历史缓冲区（如果为空）
            if (historyRef.buffer == null) {
                // Allocated on the first non-null frame only; later frames append to it.
                historyRef.buffer = new int[64000];
            }

            // 计算写入位置和剩余空间
            int freeSpace = historyRef.filled;
            // freeSpace holds the write offset, which is the count already filled, and usedSpace
            // holds the room left out of 64000.
            int maxSpace = 64000;
            int usedSpace = maxSpace - historyRef.filled;
            
            long avgEnergy;
            // Only whole frames are stored. A frame too large for the remaining room adds nothing,
            // and the average from the last stored frame is reused.
            if (usedSpace >= audioFrame.length) {
                // 历史缓冲区可以容纳新帧
                int frameLength = audioFrame.length;
                
                // 将新帧添加到历史缓冲区
                System.arraycopy(audioFrame, 0, historyRef.buffer, freeSpace, frameLength);
                
                // 更新已填充大小
                historyRef.filled += frameLength;
                
                long sumEnergy = 0L;
                
                // 计算历史平均能量
                for (int i = 0; i < historyRef.filled; ++i) {
                    // The average over everything stored is recomputed from scratch each frame, so
                    // the cost grows with the fill count.
                    long absDiff = Math.abs(
                        historyRef.buffer[i] - baselineCopy);
                    // Integer division truncates each sample separately; with baseline 0 and scale
                    // 1000, a sample of 250 contributes 25.
                    long normalizedEnergy = absDiff * 100L / scaleCopy;
                    sumEnergy += normalizedEnergy;
                }

                // 计算平均值
                historyRef.average = sumEnergy / (long) historyRef.filled;
                avgEnergy = historyRef.average;
            } else {
                // 历史缓冲区无法容纳新帧，使用现有平均值
                avgEnergy = historyRef.average;
            }

            // 计算当前帧的能量
            long currentBaseline = this.baseline;
            long currentScale = this.scale;
            long totalEnergy = 0L;
            
            // The current frame uses the same per-sample formula, so the two means are directly
            // comparable.
            for (int i = 0; i < audioFrame.length; ++i) {
                totalEnergy += Math.abs(audioFrame[i] - currentBaseline) 
                              * 100L / currentScale;
            }

            // 计算当前帧平均能量
            long frameAvgEnergy = totalEnergy / (long) audioFrame.length;
            
            // 计算相对能量得分
            this.lastScore = avgEnergy == 0L ? 0 : (int) (50L * frameAvgEnergy / avgEnergy);
            
            // 判断是否为语音（当前帧能量不小于历史平均能量）
            result = avgEnergy != 0L && frameAvgEnergy >= avgEnergy;
        }

        // For example, a frame mean of 30 against a stored mean of 20 gives lastScore 75 and
        // speech, while a frame mean of 15 gives 37 and no speech; a zero stored mean always gives
        // false.
        return result;
    }
}

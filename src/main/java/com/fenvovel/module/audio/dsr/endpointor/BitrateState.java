package com.fenvovel.module.audio.dsr.endpointor;

/**
 * 比特率分配状态，用于存储比特率分配相关的状态信息
 */
public final class BitrateState {
    /**
     * 比特数量， 可用比特数
     */
    int bitCount;

    /**
     * 比特位置，当前比特位置
     */
    int bitPos;

    /**
     * 比特率
     */
    public short bitRate;

    /**
     * 比特模式
     */
    short bitMode;

    /**
     * 频带大小
     */
    int[] bandSizes = new int[5];
}

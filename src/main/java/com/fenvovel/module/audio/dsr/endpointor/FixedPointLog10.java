/*
 * Approximates log10 of a positive int using only shifts, additions and two float tables. It
 * starts from log10 of the next power of two above n, then nudges a 30-bit fixed-point mantissa up
 * toward 1.0 by factors 1 + 2^-(k+1), taking off each factor's logarithm.
 */
package com.fenvovel.module.audio.dsr.endpointor;

/**
 * 用定点尾数计算以10为底的对数近似值
 */
public final class FixedPointLog10 {
    /**
     * log10(1 + 2^-(k+1)) 的预计算值
     */
    private static float[] halvingSteps = new float[]{
        0.17609125F, 0.096910015F, 0.051152524F, 0.026328938F,
        0.013363961F, 0.0067333826F, 0.0033797408F, 0.0016931581F,
        8.47404E-4F, 4.23909E-4F, 2.12006E-4F, 1.06016E-4F, 5.3011E-5F
    };

    /**
     * log10(2^(k+1)) 的预计算值
     */
    private static float[] log10Table = new float[]{
        0.30103F, 0.60206F, 0.90309F, 1.20412F, 1.50515F, 1.80618F, 2.10721F,
        2.40824F, 2.70927F, 3.0103F, 3.3113298F, 3.61236F, 3.91339F, 4.21442F,
        4.51545F, 4.81648F, 5.11751F, 5.41854F, 5.7195697F, 6.0206F,
        6.32163F, 6.6226597F, 6.92369F, 7.22472F, 7.5257497F, 7.82678F,
        8.12781F, 8.42884F, 8.72987F, 9.0309F
    };

    /**
     * 计算log10(n)的近似值
     * @param n 输入值，正整数
     * @return float 对数结果，n不大于1时为0
     */
    public static float log10Fixed(int n) {
        // Covers zero, negatives and 1 alike, so the bit search below always finds a set bit at
        // position 1 or higher.
        if (n <= 1) {
            // n不大于1时返回0
            return 0.0F;
        }

        // 将n左移30位作为定点数
        long tmp = (long) n << 30;
        // 最高位搜索的起始位置
        int shift = 30;

        // 找到最高位的1的位置
        for (; shift > 0 && (1L << shift + 30 & tmp) == 0L; shift--) {
        }

        // 标准化tmp，使其落在[2^29, 2^30)区间
        tmp >>= shift + 1;
        // 整数部分对应的对数值
        float result = shift < log10Table.length
                ? log10Table[shift]
                : log10Table[shift - 1] + log10Table[0];

        // 逐步乘以(1 + 2^-(i+1))逼近2^30，并减去对应的对数值
        long next = 0L;
        // Example n = 10: the top bit is 3, so the start is log10(16) = 1.20412 with tmp =
        // 0.625·2^30. A ×1.5 step gives 0.9375 and takes off 0.17609, then a ×1.0625 step takes
        // off 0.02633, giving 1.0017 before the smaller steps.
        while (true) {
            int i;
            // Greedy search from the largest factor down; every outer pass starts again at i = 0,
            // so one factor can be applied more than once.
            for (i = 0; i < halvingSteps.length; i++) {
                next = (tmp >> i + 1) + tmp;
                if (next <= 1073741823L) {
                    break;
                }
            }
            // Stops when no factor fits below 2^30 - 1 or when a product lands exactly on it, so
            // the result never overshoots by more than the last factor's logarithm.
            if (next >= 1073741823L || i == halvingSteps.length) {
                return result;
            }
            result -= halvingSteps[i];
            tmp = next;
        }
    }
}

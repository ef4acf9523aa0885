package com.fenvovel.module.audio.dsr.endpointor;

/**
 * 语音电平跟踪器，通过阈值和噪声自适应判断当前帧是否为语音段。
 * <p>
 * 该类维护以下状态变量：
 * <ul>
 *   <li>threshold     - 判断语音的电平阈值（外部设置）</li>
 *   <li>adaptRate     - 自适应速率，控制 minLevel 跟随率</li>
 *   <li>smoothedLevel - 平滑后的电平，用于与背景噪声比较</li>
 *   <li>minLevel      - 跟踪的最低电平，近似背景噪声电平</li>
 *   <li>noiseFloor    - 噪声底限，低于此值的电平被忽略</li>
 * </ul>
 * </p>
 */
public final class LevelTracker {

    /**
     * 自适应速率，用于缓慢跟随新的最低电平。
     * 值越小，minLevel 更新越平滑。
     */
    private double adaptRate;

    /**
     * 平滑后的电平，当前帧电平经过 (current + smoothedLevel) / 2 更新得到。
     * 与 minLevel 进行比较，以判断是否为语音。
     */
    private double smoothedLevel;

    /**
     * 当前跟踪的最低电平，近似背景噪声电平。
     * 通过帧间平滑逼近当前最小电平，或被更低的电平直接更新。
     */
    public double minLevel;

    /**
     * 噪声底限阈值，低于此值的电平被视为噪声并忽略。
     */
    private double noiseFloor;

    /**
     * 外部设定的语音判别阈值，由调用方提供。
     */
    public double threshold;

    /**
     * 构造并初始化电平跟踪器。
     * @param inThreshold 语音判别阈值
     */
    public LevelTracker(int inThreshold) {
        // 初始化自适应速率
        adaptRate = 0.003;
        // 初始化平滑电平
        smoothedLevel = 0.0;
        // 初始化最小电平
        minLevel = 100.0;
        // 初始化噪声底限
        noiseFloor = 0.001;
        // 外部设定的阈值
        threshold = 30.0;
        // The constructor argument always replaces the 30.0 default. The field stays public, so
        // callers can change it later.
        threshold = (double) inThreshold;
    }

    /**
     * 判断当前电平是否属于语音段（使用内部阈值）。
     * @param level 当前帧的电平值
     * @return true 表示被判断为语音
     */
    public final boolean isSpeechLevel(double level) {
        return isSpeechLevelWithMargin(level, threshold);
    }

    /**
     * 判断当前电平是否属于语音段，允许传入自定义阈值裕度。
     * @param level 当前帧的电平值
     * @param overThreshold 平滑电平与最小电平之差需超过的裕度
     * @return true 表示被判断为语音
     */
    public final boolean isSpeechLevelWithMargin(double level, double overThreshold) {
        boolean isSpeech;
        // Levels below noiseFloor return false without touching smoothedLevel or minLevel, so
        // those frames leave the tracker state unchanged.
        if (level < noiseFloor) {
            // 电平低于噪声底限，忽略并返回 false
            isSpeech = false;
        } else {
            // 更新平滑电平（当前帧电平与上一平滑值取平均）
            smoothedLevel = (level + smoothedLevel) / 2.0;

            // minLevel drops to a lower level at once but rises slowly. With adaptRate 0.003, a
            // level 100 above minLevel raises it by only 0.3 per call.
            if (level < minLevel) {
                // 直接将最小电平更新为更低的值
                minLevel = level;
            } else {
                // 缓慢逼近当前电平（指数移动平均）
                double delta = level - minLevel;
                minLevel += delta * adaptRate;
            }
            // This clamp keeps smoothedLevel - minLevel from going negative.
            if (smoothedLevel < minLevel) {
                // 平滑电平不能低于最小电平
                smoothedLevel = minLevel;
            }

            // The comparison is strict, so a difference exactly equal to the margin is not speech.
            if (smoothedLevel - minLevel > overThreshold) {
                // 当前平滑电平高于最小电平一个裕度，判定为语音
                isSpeech = true;
            } else {
                // 不满足裕度条件，判定为非语音
                isSpeech = false;
            }
        }
        return isSpeech;
    }
}

/*
 * Builds speech-start and speech-endpoint listener objects tied to this dispatcher and hands each
 * to the toolkit returned by the application's getScreen(), which receives it through post. Each
 * call makes a new listener and looks the toolkit up again.
 */
package com.fenvovel.module.audio.dsr.endpointor;

import com.fenvovel.app.BaseApplication;
import com.fenvovel.framework.uilite.Toolkit;
import com.fenvovel.module.audio.dsr.SpeechStartListener;
import com.fenvovel.module.audio.dsr.SpeechTimeoutListener;

/**
 * 端点事件分发器，负责创建并投递语音开始和语音端点事件
 * 通过获取应用实例的屏幕（工具包）来分发事件
 */
public class EndpointDispatcher {

    /**
     * 投递语音开始事件
     * 创建SpeechStartListener并通过工具包分发
     */
    public void postStartEvent() {
        // 创建语音开始监听器
        SpeechStartListener speechStartListener = new SpeechStartListener(this);
        // 获取工具包并分发事件
        Toolkit toolkit = BaseApplication.getInstance().getScreen();
        toolkit.post(speechStartListener);
    }

    /**
     * 投递语音端点事件
     * 创建SpeechTimeoutListener并通过工具包分发
     * @param timeCode 时间码，用于标识端点发生的时间
     */
    public void postEndpointEvent(long timeCode) {
        // 创建语音超时监听器（端点事件）
        SpeechTimeoutListener speechTimeoutListener = new SpeechTimeoutListener(this, timeCode);
        // 获取工具包并分发事件
        Toolkit toolkit = BaseApplication.getInstance().getScreen();
        // The time code reaches the listener unchanged; ChunkWriterThread passes its owner's
        // lastFrameTime here once its writing ends.
        toolkit.post(speechTimeoutListener);
    }
}

package com.fenvovel.flow;

/**
 * 选中事件监听
 *
 */
public interface SelectionListener {

    /**
     * 选中事件处理
     * 
     * @param action
     *            选中动作
     * @return true：处理成功 false：处理失败
     */
    boolean onSelect(int action);
}

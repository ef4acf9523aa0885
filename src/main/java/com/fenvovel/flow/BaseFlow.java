/*
 * Base for a flow that turns input events into commands for its selection listeners and, on
 * command 100001, builds and attaches the screen for the context's current state. accept tries
 * consumeEvent, then acceptEvent, then resolves a command from the event and passes it to every
 * listener if canRun allows it. handleCommand shows a screen when the current state has its sign
 * bit set and otherwise leaves the state to dispatchCommand. Both paths read the shared context,
 * which setContext must supply first, and screens are attached or views shown only while
 * context.active is true.
 */
package com.fenvovel.flow;

import com.fenvovel.framework.ui.EventFilter;
import com.fenvovel.framework.ui.InputEvent;
import com.fenvovel.framework.ui.ItemList;
import com.fenvovel.framework.uilite.Focusable;
import com.fenvovel.framework.uilite.Model;

import java.util.Vector;

/**
 * 流程的基类
 *
 */
public abstract class BaseFlow implements CommandHandler, EventFilter {

    /** 界面管理器 */
    public static ItemList uiManager;

    /** 当前正在显示的screen */
    protected Focusable currentScreen;

    /** 保存流程的上下文 */
    protected FlowStateBase context;

    /** 选中/选择界面回调监听对象 */
    private Vector listeners = new Vector();

    /** 最近一次的命令 */
    private int lastCommand;

    /**
     * 显示screen
     * 
     * @param screen
     *            目标screen
     */
    private void attachScreen(Focusable screen) {

        // A null screen or an inactive flow attaches nothing, and the screen is then not given an
        // owner.
        if ((null == screen) || !context.active) {
            return;
        }

        screen.setOwner(this);
        // A fresh view is requested from createView on every attach; if it is null, the screen is
        // owned by this flow but added to no view.
        Model view = createView();

        if (view != null) {
            view.addView(screen);
        }
    }

    protected abstract void refresh();

    /**
     * 是否该流程命令处理
     * 
     * @param currentState
     *            当前命令
     * @param event
     *            按键事件
     * @return
     */
    protected int resolveCommand(int currentState, InputEvent event) {
        // By default no command is found; -1 makes accept report the event as not handled.
        return -1;
    }

    /**
     * 设置流程状态
     * 
     * @param context
     *            待设置流程状态
     */
    final void setContext(FlowState context) {
        this.context = context;
    }

    /**
     * 添加选中事件监听
     * 
     * @param listener
     *            监听对象
     */
    final void addListener(SelectionListener listener) {
        // Listeners are compared with equals, so adding an equal listener twice keeps a single
        // entry.
        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.elementAt(i).equals(listener)) {
                return;
            }
        }
        listeners.addElement(listener);
    }

    /**
     * 显示给定的View
     * 
     * @param view
     *            待显示的View
     */
    protected final void showView(Model view) {

        if (context.active) {
            uiManager.show(view);
        }
    }

    /**
     * Check if a flow command has the right state to run. The default implementation returns true.
     * 
     * @return
     */
    protected boolean canRun(int currentState, int command) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean accept(InputEvent event) {
        boolean handled = false;

        // The subclass hooks run first; if either returns true, no command is resolved or
        // delivered.
        if (consumeEvent(event)) {
            handled = true;
        }
        else if (acceptEvent(event)) {
            handled = true;
        }
        else {
            // 获取当前命令
            int currentState = context.currentState;
            // 获取事件
            int eventType = event != null && event.getType() == 1 ? event.getEventType() : resolveCommand(
                    currentState, event);

            // An event of type 1 carries its command directly through getEventType; any other
            // event, or null, goes to resolveCommand, and -1 from either means there is no
            // command.
            if (eventType == -1) {
                handled = false;
            }
            else {
                // When canRun refuses, the event is still reported as handled, without reaching
                // any listener.
                if (!canRun(currentState, eventType)) {
                    handled = true;
                }
                else {
                    // Every listener receives the command even after one has handled it; handled
                    // ends true if any listener returned true, and afterListeners is given that
                    // result.
                    for (int i = 0; i < listeners.size(); i++) {
                        SelectionListener listener = (SelectionListener) listeners.elementAt(i);
                        handled = listener.onSelect(eventType) || handled;
                    }
                    afterListeners(handled);
                }
            }
        }
        return handled;
    }

    protected void afterListeners(boolean handled) {
        // do nothing
    }

    /** {@inheritDoc} */
    @Override
    public final boolean handleCommand(int command) {
        boolean handled = false;
        // 界面各种绘制命令处理COMMAND.SHOW;
        if (command == 100001) {
            // The current state decides the action; any command value other than 100001 returns
            // false.
            int action = context.currentState;
            if (isFlagged(action)) {
                // The screen is reused only when it was built for this same state, and it is
                // reattached only if it is not shown, so a repeated show command does not add it
                // twice.
                if (currentScreen != null && action == lastCommand) {
                    if (!currentScreen.isShown()) {
                        attachScreen(currentScreen);
                    }
                }
                else {
                    // A new state replaces the screen and records lastCommand, so the next show
                    // for this state reuses it.
                    currentScreen = createScreen(action);
                    lastCommand = action;
                    attachScreen(currentScreen);
                }
                handled = true;
            }
            else {
                // Unflagged states are left to the subclass, whose result becomes the return
                // value.
                handled = dispatchCommand(action);
            }
        }
        return handled;
    }

    protected boolean consumeEvent(InputEvent event) {
        return false;
    }

    public boolean acceptEvent(InputEvent event) {
        return false;
    }

    /**
     * 创建UI View
     * 
     * @return 创建的View
     */
    protected abstract Model createView();

    /**
     * 分发命令事件
     * 
     * @param action
     *            当前命令
     * @return true：处理成功/false：不处理
     */
    protected abstract boolean dispatchCommand(int action);

    /**
     * 判断是否命令
     * 
     * @param action
     *            当前命令
     * @return true:是/false:否
     */
    public boolean isFlagged(int action) {
        // Tests the sign bit, so this is true exactly for negative actions; e.g. 0x80000005 is
        // flagged and 5 is not.
        return (action & 0x80000000) == Integer.MIN_VALUE;
    }

    /**
     * 创建对应命令的screen
     * 
     * @param action
     *            当前命令
     * @return 创建的screen
     */
    protected abstract Focusable createScreen(int action);
}

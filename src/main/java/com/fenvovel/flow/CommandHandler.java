package com.fenvovel.flow;

/**
 * 命令执行接口
 *
 */
public interface CommandHandler {

    /**
     * 执行命令
     * 
     * @param command
     *            执行的命令
     * @return true: 处理成功 false：不处理
     */
    boolean handleCommand(int command);
}

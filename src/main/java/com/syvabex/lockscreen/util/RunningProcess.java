package com.syvabex.lockscreen.util;

/**
 * 描述运行进程信息的类
 *
 */
public class RunningProcess {
    /**
     * Both ids are filled from whichever process source SystemHelper used.
     */
    public int uid; // uid
    public int pid; // pid
    public String packageName; // 包名
}

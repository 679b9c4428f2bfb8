/*
 * One action with no arguments and no result, started through run.
 */
package com.syvabex.lockscreen.base;

public interface Callback {
    public abstract void run();
}

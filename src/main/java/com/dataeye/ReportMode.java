/*
 * Holds two int constants, 1 and 2, that name report modes.
 */
package com.dataeye;

public class ReportMode
{
    /**
     * 正常模式
     */
    public static final int DEFAULT = 1;
    /**
     * 登录后上报
     */
    public static final int AFTER_LOGIN = 2;
}

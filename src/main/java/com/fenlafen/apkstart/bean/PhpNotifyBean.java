package com.fenlafen.apkstart.bean;

/**
 * Answer of the PHP pay notify endpoint (notifyOrderPay). Only logged, never read.
 */
public class PhpNotifyBean {
    private boolean Result;
    private String Info;
}

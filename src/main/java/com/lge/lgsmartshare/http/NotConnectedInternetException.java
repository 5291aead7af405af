/*
 * Checked exception that carries no message, cause or extra data.
 */
package com.lge.lgsmartshare.http;

public class NotConnectedInternetException extends Exception {
    private static final long serialVersionUID = -1824788564934731275L;

    public NotConnectedInternetException() {

    }
}

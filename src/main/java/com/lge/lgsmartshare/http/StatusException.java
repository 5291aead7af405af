/*
 * Checked exception that carries an integer status code, set when it is constructed and read back
 * through getStatus.
 */
package com.lge.lgsmartshare.http;

public class StatusException extends Exception {
    private static final long serialVersionUID = 8460806366447854856L;
    
    private int mStatusCode;

    public StatusException(int statusCode) {
        mStatusCode = statusCode;
    }
    
    public int getStatus() {
        return mStatusCode;
    }
}

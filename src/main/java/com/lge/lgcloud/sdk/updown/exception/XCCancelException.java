/*
 * Exception type that marks a canceled transfer, kept apart from other I/O failures by its class.
 */
package com.lge.lgcloud.sdk.updown.exception;

import java.io.IOException;

/**
 * Thrown inside a transfer when it has been canceled (its thread interrupted). It is an
 * IOException so that stream writes can throw it.
 */
public class XCCancelException extends IOException {

    private static final long serialVersionUID = 1L;

    public XCCancelException(String message) {
        super(message);
    }
}

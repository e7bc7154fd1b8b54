/*
 * Immutable pair of code and message. No equals is defined, so two instances with the same values
 * are still distinct objects; toString prints both.
 */
package com.bramerel.positioning.positioning.api;

/**
 * A positioning error: its code (101 request failed, 106 no indoor/outdoor support, 107 not
 * authorised, 108 out of the indoor service, or the server's own code) and message.
 */
public class ErrorInfo {
    private final int code;
    private final String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "ErrorInfo(code=" + code + ", message=" + message + ")";
    }
}

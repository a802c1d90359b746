package com.jalrito.utilscommon.kts;

/**
 * The mail server's answer: success, and "ok" or the reason it failed.
 */
public class MailResult {

    private boolean success;
    private String message;

    public boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

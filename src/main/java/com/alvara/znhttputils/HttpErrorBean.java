package com.alvara.znhttputils;

/**
 * Error body of a failed request: {"message": "..."}.
 */
public class HttpErrorBean {
    private String message;

    public String getMessage() {
        return message;
    }
}

package com.alvara.habitapp.bean;

/**
 * A plain answer: {"message": "..."}.
 */
public class BaseBean {
    private String message;

    public String getMessage() {
        return message;
    }
}

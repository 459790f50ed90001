/*
 * A read-only holder of one question bank's fields. It has no setters and no constructor
 * arguments, and Serializable lets the whole object be passed as one value.
 */
package com.alvara.habitapp.bean;

import java.io.Serializable;

/**
 * A question bank. price "0" is free; is_tryout 1 while on trial, until try_date; path is the zip.
 */
public class PaperBean implements Serializable {
    private int id;
    private String title;
    /**
     * Price is text, so the free case is the string "0", not a number.
     */
    private String price;
    private String url;
    /**
     * version is an int, so two versions compare as numbers.
     */
    private int version;
    private int is_tryout;
    private String path;
    /**
     * try_date stays in the text form it was received in; nothing here parses it.
     */
    private String try_date;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getUrl() {
        return url;
    }

    public int getVersion() {
        return version;
    }

    public int getIs_tryout() {
        return is_tryout;
    }

    public String getPath() {
        return path;
    }

    public String getTry_date() {
        return try_date;
    }
}

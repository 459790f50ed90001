/*
 * A city with its number cid and its name, read-only.
 */
package com.alvara.habitapp.bean;

import java.io.Serializable;

public class CityBean implements Serializable {
    private int cid;
    private String name;

    public int getCid() {
        return cid;
    }

    public String getName() {
        return name;
    }
}

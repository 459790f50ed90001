/*
 * Realm-persisted option holding an id, a title and an is_right integer, set through the
 * constructor or the setters. Realm uses the no-argument constructor when it loads rows, and the
 * class places no limit on what value is_right holds.
 */
package com.alvara.habitapp.realm;

import io.realm.RealmObject;

public class OptionBean extends RealmObject {
    private int id;
    private String title;
    private int is_right;

    public OptionBean() {
    }

    public OptionBean(int id, String title, int is_right) {
        this.id = id;
        this.title = title;
        this.is_right = is_right;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIs_right() {
        return is_right;
    }

    public void setIs_right(int is_right) {
        this.is_right = is_right;
    }

}

/*
 * Realm-persisted record holding an id, a pid, a title, an HTML body and a date string, filled
 * either by the full constructor or by the setters. Realm needs the public no-argument constructor
 * to build instances when it reads stored rows back.
 */
package com.alvara.habitapp.realm;

import io.realm.RealmObject;

public class DBSubjects extends RealmObject {
    private String date;
    private int pid;
    private int id;
    private String title;
    private String html;

    public DBSubjects() {
    }

    public DBSubjects(int id, int pid, String title, String html, String date) {
        this.id = id;
        this.pid = pid;
        this.title = title;
        this.html = html;
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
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

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    /**
     * The text form shows id, pid, title and html but not date, so logged output never includes
     * the date value.
     */
    @Override
    public String toString() {
        return "DBSubjects{" +
                "id=" + id +
                ", pid=" + pid +
                ", title='" + title + '\'' +
                ", html='" + html + '\'' +
                '}';
    }
}

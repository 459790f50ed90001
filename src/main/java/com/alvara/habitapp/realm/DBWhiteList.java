/*
 * Realm-persisted record that stores one package name string; the empty constructor lets Realm
 * create instances when it loads stored rows.
 */
package com.alvara.habitapp.realm;

import io.realm.RealmObject;

public class DBWhiteList extends RealmObject {
    private String packageName;

    public DBWhiteList() {
    }

    public DBWhiteList(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "DBWhiteList{" +
                "packageName='" + packageName + '\'' +
                '}';
    }
}

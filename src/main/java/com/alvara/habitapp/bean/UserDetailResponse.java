/*
 * Wraps a single UserDetailBean under data, null until setData is called.
 */
package com.alvara.habitapp.bean;

public class UserDetailResponse {
    private UserDetailBean data;

    public UserDetailBean getData() {
        return data;
    }

    public void setData(UserDetailBean data) {
        this.data = data;
    }
}

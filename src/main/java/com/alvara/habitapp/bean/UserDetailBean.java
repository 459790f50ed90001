/*
 * A user's profile fields as strings. city and city_name are separate values; it is city_name that
 * holds the readable name, as the account tests check.
 */
package com.alvara.habitapp.bean;

public class UserDetailBean {
    private String nick_name;
    private String invite_code;
    private String city;
    private String city_name;

    public String getNick_name() {
        return nick_name;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public String getCity() {
        return city;
    }

    public String getCity_name() {
        return city_name;
    }
}

/*
 * Holds a login reply's data; the caller reads its token and stores it as the user token.
 */
package com.alvara.habitapp.bean;

public class LoginResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String token;

        public String getToken() {
            return token;
        }
    }
}

/*
 * Shaped as a code, a message and a nested Data that holds the account id and salt. code is kept
 * as a String, so a check against "200" compares text, not a number.
 */
package com.vallaria.framework.model;

/**
 * The server's answer to a sign-in: code "200" with the account, or another code with a message.
 */
public class OauthUserResult {
    private String code;
    private String message;
    private Data data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Static, so it needs no enclosing result; its two fields match OauthUserInfo's userAccountId
     * and salt.
     */
    public static class Data {
        private String userAccountId;
        private String salt;

        public String getUserAccountId() {
            return userAccountId;
        }

        public void setUserAccountId(String userAccountId) {
            this.userAccountId = userAccountId;
        }

        public String getSalt() {
            return salt;
        }

        public void setSalt(String salt) {
            this.salt = salt;
        }
    }
}

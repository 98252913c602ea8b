/*
 * A plain bean whose setters store values as given and whose getters return them, with no checks.
 * success is a primitive that starts out false, and throwable holds text rather than an exception
 * object.
 */
package com.vallaria.framework.model;

/**
 * What a QQ or WeChat sign-in hands the page: the platform's profile, the account the server
 * answered, and whether it succeeded with its message.
 */
public class OauthUserInfo {
    private String unionId;
    private String name;
    private String iconUrl;
    private String gender;
    private String extend;
    /**
     * userAccountId and salt share their names with OauthUserResult.Data's fields, the account
     * part of the server's answer.
     */
    private String userAccountId;
    private String salt;
    private boolean success;
    private String throwable;

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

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

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getThrowable() {
        return throwable;
    }

    public void setThrowable(String throwable) {
        this.throwable = throwable;
    }
}

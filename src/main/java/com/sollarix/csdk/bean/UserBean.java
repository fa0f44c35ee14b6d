/*
 * Holds one user account record: ids, credentials, profile data and login history, each with a
 * plain getter and setter. Every field starts at "", 0 or false, so getters return non-null values
 * unless a setter was given null. The phone field may carry an area code before a "+", which
 * getPhoneArea and getPhoneNum split apart. getPhone returns the stored string unchanged.
 */
package com.sollarix.csdk.bean;

import android.text.TextUtils;

public class UserBean {
    /**
     * Twelve names, equal to the names of the twelve fields below and in the same order.
     */
    public static final String[] USER_COLUMNS =
            new String[]{
                    "uId",
                    "token",
                    "uName",
                    "pwd",
                    "nickName",
                    "phone",
                    "age",
                    "imageUrl",
                    "isThird",
                    "lastLoginTime",
                    "loginedTime",
                    "userType"
            };

    private long uId = 0L;
    private String token = "";
    private String uName = "";
    private String pwd = "";
    private String nickName = "";
    // Stored as "area+number" or just the number
    private String phone = "";
    private int age = 0;
    private String imageUrl = "";
    private boolean isThird = false;
    /**
     * UserListAdapter passes this value to SDKUtils.getLastTime to build the row's last-login
     * text.
     */
    private long lastLoginTime = 0L;
    private int loginedTime = 0;
    private int userType = 0;

    public void setUId(long uId) {
        this.uId = uId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUName(String uName) {
        this.uName = uName;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Returns the integer before the first "+", so "86+1380000" gives 86, and a phone with no "+"
     * gives 0. The text before "+" must parse as an int, so "+1380000" (empty area) makes parseInt
     * throw.
     */
    public int getPhoneArea() {
        if (!TextUtils.isEmpty(phone) && phone.contains("+")) {
            return Integer.parseInt(phone.split("\\+")[0]);
        } else {
            return 0;
        }
    }

    /**
     * Returns the text after the first "+" up to any next "+", or the whole value when there is no
     * "+", so "86+1380000" gives "1380000". A value that ends in its only "+", such as "86+",
     * splits into one part, and index 1 then throws.
     */
    public String getPhoneNum() {
        if (!TextUtils.isEmpty(phone)) {
            if (phone.contains("+")) {
                return phone.split("\\+")[1];
            } else {
                return phone;
            }
        } else {
            return "";
        }
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setThird(boolean third) {
        isThird = third;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setLoginedTime(int loginedTime) {
        this.loginedTime = loginedTime;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getAge() {
        return age;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public int getLoginedTime() {
        return loginedTime;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public long getUId() {
        return uId;
    }

    public String getUName() {
        return uName;
    }

    public int getUserType() {
        return userType;
    }

    public boolean isThird() {
        return isThird;
    }

    @Override
    public String toString() {
        return "UserBean{" +
                "uId=" + uId +
                ", token='" + token + '\'' +
                ", uName='" + uName + '\'' +
                ", pwd='" + pwd + '\'' +
                ", nickName='" + nickName + '\'' +
                ", phone='" + phone + '\'' +
                ", age='" + age + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", isThird=" + isThird +
                ", lastLoginTime=" + lastLoginTime +
                ", loginedTime=" + loginedTime +
                ", userType=" + userType +
                '}';
    }
}

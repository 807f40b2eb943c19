/*
 * A plain bean for the logged-in user's profile, with a getter and setter for each field and
 * nothing else. The whole object is stored with Gson, so field names are the stored keys. Renaming
 * a field loses that value when an older saved copy is read back.
 */
package com.ralvador.photogenic.info;

/**
 * 登录用户，以 Gson 存在偏好 "customerInfo" 中。Logged in means the object exists and userId is
 * not empty.
 */
public class CustomerInfo {

    private String userId;
    private String telephone;
    private String loginName;
    private String nickName;
    private String imageUrl;
    private String sex; // "1" male, "2" female
    private String birthday; // yyyy-MM-dd
    private String email;
    private String school;

    /**
     * Gson uses this no-arg constructor. Fields with no matching key stay null.
     */
    public CustomerInfo() {
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Setters change only this in-memory copy. The saved preference keeps the old values until the
     * object is stored again.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }
}

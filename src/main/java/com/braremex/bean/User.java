/*
 * Holds a user's account and profile data, with every value kept as a String, including numbers
 * such as weight, height and step length. The registration constructor fills only the fields the
 * register call needs. The rest, such as id, token and the audit fields, are filled through
 * setters or by deserialization. BizUserSession.register turns an instance into JSON with Gson.
 * The class is also Serializable, so its field set and serialVersionUID together decide whether
 * saved copies can be read back.
 */
package com.braremex.bean;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Serializable {

    /**
     * Keep this value unchanged so that instances serialized earlier can still be read back after
     * compatible field changes.
     */
    private static final long serialVersionUID = -7973436077787560320L;

    private String id;// 用户主键，本地数据都以此为用户标识
    private String userId;
    private String userName;// 昵称
    private String password;
    private String mobile;
    private String email;
    private String ageRange;
    /**
     * Weight and height are stored as text, for example "65"; updateUserInfo also sends them as
     * strings.
     */
    private String weight;// kg
    private String height;// cm
    /**
     * thirdPartRegister takes gender as an int and sends its decimal string, which matches this
     * "1"/"0" text.
     */
    private String sex;// 1男 0女
    private String areaCode;// 手机区号
    /**
     * register sends this value as part of the serialized User; isExistsAccount's javadoc
     * describes it as the result of the email code check.
     */
    private String vaildToken;// 注册凭证
    private String logo;// 头像
    /**
     * Stored as text here, while updateUserInfo takes step length as an int and sends it as a JSON
     * number.
     */
    private String stepDistance;// 步长cm
    private String status;
    private String level;
    private String deviceId;
    private String token;
    private String remark;
    /**
     * The audit fields are strings, unlike the Date timestamps in UserDevice.
     */
    private String createUser;
    private String createTime;
    private String lastUpdateUser;
    private String lastUpdateTime;

    /**
     * Leaves every field null until setters or Gson fill them in.
     */
    public User() {
    }

    /**
     * 注册用户
     */
    public User(String userName, String password, String mobile, String email, String ageRange,
            String weight, String height, String sex, String areaCode, String vaildToken) {
        // Only the registration fields are set, so id, userId, token and the audit fields stay
        // null. Gson skips null fields by default, so register sends just the non-null values
        // given here.
        this.userName = userName;
        this.password = password;
        this.mobile = mobile;
        this.email = email;
        this.ageRange = ageRange;
        this.weight = weight;
        this.height = height;
        this.sex = sex;
        this.areaCode = areaCode;
        this.vaildToken = vaildToken;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAgeRange() {
        return ageRange;
    }

    public void setAgeRange(String ageRange) {
        this.ageRange = ageRange;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getStepDistance() {
        return stepDistance;
    }

    public void setStepDistance(String stepDistance) {
        this.stepDistance = stepDistance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLastUpdateUser() {
        return lastUpdateUser;
    }

    public void setLastUpdateUser(String lastUpdateUser) {
        this.lastUpdateUser = lastUpdateUser;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}

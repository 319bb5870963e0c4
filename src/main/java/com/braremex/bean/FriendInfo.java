/*
 * Holds one friend record as plain get/set pairs, with no logic or validation, and is Serializable
 * so Java serialization can write it whole. Every field is a String, including numeric-looking
 * ones such as weight, height and step counts. Callers must parse these before doing arithmetic,
 * and must expect null, since nothing is set by default.
 */
package com.braremex.bean;

import java.io.Serializable;

public class FriendInfo implements Serializable {

    /**
     * 好友信息
     */
    private static final long serialVersionUID = 3788138641738295060L;

    /**
     * userId and id are stored as given; nothing here relates them or checks one against the
     * other.
     */
    private String userId;
    private String id;
    private String friendGroup;
    private String friendName;
    private String friendEmail;
    private String friendMobile;
    private String friendSex;
    /**
     * Weight and height are text with no unit recorded, so any unit handling lies with whoever
     * fills and reads them.
     */
    private String friendWeight;
    private String friendHeight;
    private String friendAgeRange;
    private String friendLogo;
    /**
     * Step values arrive as text: a value like "8532" must be parsed, for example with
     * Integer.parseInt, which throws on null or non-digit input.
     */
    private String totalStep;
    private String maxStep;
    private String maxStepDate;


    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFriendGroup() {
        return friendGroup;
    }

    public void setFriendGroup(String friendGroup) {
        this.friendGroup = friendGroup;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public String getFriendEmail() {
        return friendEmail;
    }

    public void setFriendEmail(String friendEmail) {
        this.friendEmail = friendEmail;
    }

    public String getFriendMobile() {
        return friendMobile;
    }

    public void setFriendMobile(String friendMobile) {
        this.friendMobile = friendMobile;
    }

    public String getFriendSex() {
        return friendSex;
    }

    public void setFriendSex(String friendSex) {
        this.friendSex = friendSex;
    }

    public String getFriendWeight() {
        return friendWeight;
    }

    public void setFriendWeight(String friendWeight) {
        this.friendWeight = friendWeight;
    }

    public String getFriendHeight() {
        return friendHeight;
    }

    public void setFriendHeight(String friendHeight) {
        this.friendHeight = friendHeight;
    }

    public String getFriendAgeRange() {
        return friendAgeRange;
    }

    public void setFriendAgeRange(String friendAgeRange) {
        this.friendAgeRange = friendAgeRange;
    }

    public String getFriendLogo() {
        return friendLogo;
    }

    public void setFriendLogo(String friendLogo) {
        this.friendLogo = friendLogo;
    }

    public String getTotalStep() {
        return totalStep;
    }

    public void setTotalStep(String totalStep) {
        this.totalStep = totalStep;
    }

    public String getMaxStep() {
        return maxStep;
    }

    public void setMaxStep(String maxStep) {
        this.maxStep = maxStep;
    }

    public String getMaxStepDate() {
        return maxStepDate;
    }

    public void setMaxStepDate(String maxStepDate) {
        this.maxStepDate = maxStepDate;
    }


}

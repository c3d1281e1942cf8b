/*
 * Serializable value object for a user, filled entirely by its constructor and then read through
 * getters. recognize is the only field with a setter, so the counters from a recognize reply can
 * be swapped in without rebuilding the user.
 */
package com.melvivo.cn.zhengjianzhao.domain;

import java.io.Serializable;

/**
 * The signed-in user as the server sends it; kept as JSON in the preferences. birthday is in Unix
 * seconds, gender is "male", "female" or "secret", and a null weChatBind means WeChat is not
 * bound.
 */
public class UserInfo implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * Server-assigned id, a long unlike the int codes of the reply wrappers.
     */
    public long id;
    public boolean login;
    public String nickname;
    public String gender;
    /**
     * Held as an int count of seconds; for milliseconds multiply by 1000L rather than 1000,
     * because the int product exceeds the int range beyond 2147483 seconds. For example, 86400
     * gives 86400000 ms.
     */
    public int birthday;
    public String smallAvatar;
    public String largeAvatar;
    /**
     * verifiedMobile and the bindMobile flag are separate fields; nothing here keeps them in step.
     */
    public String verifiedMobile;
    public String email;
    public boolean bindMobile;
    public boolean bindEmail;
    public UserBind weChatBind;
    /**
     * Same type as RecognizeInfo's value, so a reply's counters can be stored here directly
     * through setRecognize.
     */
    public RecognizeInfo.Recognize recognize;

    public UserInfo(long id, boolean login, String nickname, String gender, int birthday, String smallAvatar, String largeAvatar, String verifiedMobile, String email, boolean bindMobile, boolean bindEmail, UserBind weChatBind, RecognizeInfo.Recognize recognize) {
        this.id = id;
        this.login = login;
        this.nickname = nickname;
        this.gender = gender;
        this.birthday = birthday;
        this.smallAvatar = smallAvatar;
        this.largeAvatar = largeAvatar;
        this.verifiedMobile = verifiedMobile;
        this.email = email;
        this.bindMobile = bindMobile;
        this.bindEmail = bindEmail;
        this.weChatBind = weChatBind;
        this.recognize = recognize;
    }

    public long getId() {
        return id;
    }

    public boolean isLogin() {
        return login;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public int getBirthday() {
        return birthday;
    }

    public String getSmallAvatar() {
        return smallAvatar;
    }

    public String getLargeAvatar() {
        return largeAvatar;
    }

    public String getVerifiedMobile() {
        return verifiedMobile;
    }

    public String getEmail() {
        return email;
    }

    public boolean isBindMobile() {
        return bindMobile;
    }

    public boolean isBindEmail() {
        return bindEmail;
    }

    public UserBind getWeChatBind() {
        return weChatBind;
    }

    public RecognizeInfo.Recognize getRecognize() {
        return recognize;
    }

    /**
     * Replaces the counters on this object only; the JSON copy in the preferences is not touched
     * by this call.
     */
    public void setRecognize(RecognizeInfo.Recognize recognize) {
        this.recognize = recognize;
    }

    @Override
    public String toString() {
        // Prints every field, including the mobile number and email; nested objects print through
        // their own toString.
        return "UserInfo{" +
                "id=" + id +
                ", login=" + login +
                ", nickname='" + nickname + '\'' +
                ", gender='" + gender + '\'' +
                ", birthday=" + birthday +
                ", smallAvatar='" + smallAvatar + '\'' +
                ", largeAvatar='" + largeAvatar + '\'' +
                ", verifiedMobile='" + verifiedMobile + '\'' +
                ", email='" + email + '\'' +
                ", bindMobile=" + bindMobile +
                ", bindEmail=" + bindEmail +
                ", weChatBind=" + weChatBind +
                ", recognize=" + recognize +
                '}';
    }
}

/*
 * Carries one user's profile and settings data as a mutable bean. It holds identity, contact,
 * token, school, city and course strings, three int push settings, thumbnail, page and theme URLs,
 * a long UserRight value, and lists of ClassVO and BindVO entries. Every setter assigns its
 * argument directly and every getter returns the field, so the object does no validation,
 * conversion or copying. Unset String and List fields read as null, and unset int and long fields
 * read as 0. Java serialization of an instance also needs the stored lists and their elements to
 * be serializable.
 */
package com.Tortavex.ikuihuaparent.entry;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized UserInfo objects be read back after compatible
     * field edits; changing the number makes older serialized data unreadable.
     */
    private static final long serialVersionUID = 2279840855382364855L;
    private String HtmlVersion;
    private String User_ID;
    private String UserName;
    private String TrueName;
    private String Sex;
    private String Personal_ID;
    private String Email;
    private String BirthDay;
    /**
     * IsChangePwd, IsInitialize and IsVerified are Strings rather than booleans, so their values
     * are whatever text the caller set; no comparison or parsing happens in this class.
     */
    private String IsChangePwd;
    private String UserType;
    private String UserToken;
    private String School_ID;
    private String School_Name;
    private String Openid;
    /**
     * PushStatus, PushShock and PushSound are ints with no range check; each reads 0 until its
     * setter is called, so an unset value can't be told apart from an explicit 0.
     */
    private int PushStatus;
    private int PushShock;
    private int PushSound;
    private String TID;
    private String IsInitialize;
    /**
     * UserClass is null until set, so code that iterates it has to handle null as well as an empty
     * list.
     */
    private List<ClassVO> UserClass;
    private String Thumb_Url_60;
    /**
     * The three thumbnail URL fields are independent; setting one leaves the others untouched, and
     * none is derived from URL.
     */
    private String Thumb_Url_100;
    private String Thumb_Url_200;
    private String URL;
    private String CityCode;
    private String Area_ID;
    private String CityName;
    private String Course;
    private String CourseName;
    private String IsVerified;
    private List<BindVO> UserBind;
    private String Themes_URL;
    /**
     * UserRight is held as a raw long that defaults to 0; this class does no interpretation of its
     * value.
     */
    private long UserRight;

    public String getThemes_URL() {
        return Themes_URL;
    }

    public void setThemes_URL(String themes_URL) {
        Themes_URL = themes_URL;
    }

    public List<BindVO> getUserBind() {
        return UserBind;
    }

    /**
     * The passed list is kept as the same instance, with no copy.
     */
    public void setUserBind(List<BindVO> userBind) {
        UserBind = userBind;
    }

    public String getIsVerified() {
        return IsVerified;
    }

    public void setIsVerified(String isVerified) {
        IsVerified = isVerified;
    }

    public String getCourse() {
        return Course;
    }

    public void setCourse(String course) {
        Course = course;
    }

    public String getCourseName() {
        return CourseName;
    }

    public void setCourseName(String courseName) {
        CourseName = courseName;
    }

    public String getCityCode() {
        return CityCode;
    }

    public void setCityCode(String cityCode) {
        CityCode = cityCode;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String uRL) {
        URL = uRL;
    }

    public String getThumb_Url_60() {
        return Thumb_Url_60;
    }

    public void setThumb_Url_60(String thumb_Url_60) {
        Thumb_Url_60 = thumb_Url_60;
    }

    public String getThumb_Url_100() {
        return Thumb_Url_100;
    }

    public void setThumb_Url_100(String thumb_Url_100) {
        Thumb_Url_100 = thumb_Url_100;
    }

    public String getThumb_Url_200() {
        return Thumb_Url_200;
    }

    public void setThumb_Url_200(String thumb_Url_200) {
        Thumb_Url_200 = thumb_Url_200;
    }

    public List<ClassVO> getUserClass() {
        return UserClass;
    }

    /**
     * Stores the caller's list reference itself, and getUserClass returns that same reference, so
     * later edits to the list by either side show up in this object.
     */
    public void setUserClass(List<ClassVO> userClass) {
        UserClass = userClass;
    }

    public String getIsInitialize() {
        return IsInitialize;
    }

    public void setIsInitialize(String isInitialize) {
        IsInitialize = isInitialize;
    }

    public String getUser_ID() {
        return User_ID;
    }

    public void setUser_ID(String user_ID) {
        User_ID = user_ID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getTrueName() {
        return TrueName;
    }

    public void setTrueName(String trueName) {
        TrueName = trueName;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getPersonal_ID() {
        return Personal_ID;
    }

    public void setPersonal_ID(String personal_ID) {
        Personal_ID = personal_ID;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getBirthDay() {
        return BirthDay;
    }

    public void setBirthDay(String birthDay) {
        BirthDay = birthDay;
    }

    public String getIsChangePwd() {
        return IsChangePwd;
    }

    public void setIsChangePwd(String isChangePwd) {
        IsChangePwd = isChangePwd;
    }

    public String getUserType() {
        return UserType;
    }

    public void setUserType(String userType) {
        UserType = userType;
    }

    public String getUserToken() {
        return UserToken;
    }

    public void setUserToken(String userToken) {
        UserToken = userToken;
    }

    public int getPushStatus() {
        return PushStatus;
    }

    public void setPushStatus(int pushStatus) {
        PushStatus = pushStatus;
    }

    public int getPushShock() {
        return PushShock;
    }

    public void setPushShock(int pushShock) {
        PushShock = pushShock;
    }

    public int getPushSound() {
        return PushSound;
    }

    public void setPushSound(int pushSound) {
        PushSound = pushSound;
    }

    public String getTID() {
        return TID;
    }

    public void setTID(String tID) {
        TID = tID;
    }

    public String getHtmlVersion() {
        return HtmlVersion;
    }

    public void setHtmlVersion(String htmlVersion) {
        HtmlVersion = htmlVersion;
    }

    public String getSchool_ID() {
        return School_ID;
    }

    public void setSchool_ID(String school_ID) {
        School_ID = school_ID;
    }

    public String getSchool_Name() {
        return School_Name;
    }

    public void setSchool_Name(String school_Name) {
        School_Name = school_Name;
    }

    public String getArea_ID() {
        return Area_ID;
    }

    public void setArea_ID(String area_ID) {
        Area_ID = area_ID;
    }

    public long getUserRight() {
        return UserRight;
    }

    public void setUserRight(long userRight) {
        UserRight = userRight;
    }

    public String getOpenid() {
        return Openid;
    }

    public void setOpenid(String openid) {
        Openid = openid;
    }
}

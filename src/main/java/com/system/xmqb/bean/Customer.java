/*
 * Holds the user's profile, filled by Gson from JSON. Three fields map from other JSON keys:
 * "edcation", "housePropety" and "carPropety". Most profile answers are numeric codes stored as
 * long, and income is a String. setName and setMobile turn null into an empty string, while every
 * other setter stores its value unchanged. id, headImg, sex and ticket have no setter, so only
 * reflection such as Gson fills them; otherwise they keep their defaults.
 */
package com.system.xmqb.bean;

import com.google.gson.annotations.SerializedName;

public class Customer {
    /**
     * Has only a getter, so its value comes from deserialization and is 0 otherwise.
     */
    private long id;                   //用户id
    private String name;                //客户姓名
    private String headImg;             //头像图片
    private String mobile;              //手机
    private int sex;                    //性别
    private long cityId;                  //城市id
    private String selfCard;            //身份证
    private long marriage;                //婚姻状况
    /**
     * Gson reads the JSON key "edcation" into this field. The annotation value must keep matching
     * the server's key even if the field is renamed.
     */
    @SerializedName("edcation")
    private long education;               //学历
    private long profession;              //职业
    private long incomeType;              //收入方式
    private String income;              //月收入
    private long companyType;             //公司性质
    private long workTime;                //工作时长
    private long sixProvident;            //公积金
    private long sixSocial;               //社保
    private long haveCreditCard;          //信用卡
    /**
     * Gson reads the JSON key "housePropety" into this field.
     */
    @SerializedName("housePropety")
    private long houseProperty;           //是否有房
    /**
     * Gson reads the JSON key "carPropety" into this field.
     */
    @SerializedName("carPropety")
    private long carProperty;             //是否有车
    private long haveLoan;               //贷款情况
    private long creditCase;             //信用卡情况
    /**
     * Has a getter but no setter, so only deserialization gives it a value; it stays null
     * otherwise.
     */
    private String ticket;              //票据


    public long getId() {
        return id;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    /**
     * Null becomes "", so getName returns non-null after this setter runs. Gson writes fields
     * directly, though, so a name missing from the JSON can still be null.
     */
    public void setName(String name) {
        this.name = name==null?"":name;
    }

    public String getName() {
        return name;
    }

    public void setMarriage(long marriage) {
        this.marriage = marriage;
    }

    public void setMobile(String mobile) {
        // Same rule as setName: null is stored as an empty string, but a value set by Gson is not
        // normalized.
        this.mobile = mobile==null?"":mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setEducation(long education) {
        this.education = education;
    }

    public void setSelfCard(String selfCard) {
        // Unlike name and mobile, null is stored as is.
        this.selfCard = selfCard;
    }

    public String getTicket() {
        return ticket;
    }

    public void setProfession(long profession) {
        this.profession = profession;
    }

    public void setIncome(String income) {
        // Stored as given, so getIncome can return null.
        this.income = income;
    }

    /**
     * @return the headImg
     */
    public String getHeadImg() {
        return headImg;
    }

    public void setIncomeType(long incomeType) {
        this.incomeType = incomeType;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCompanyType(long companyType) {
        this.companyType = companyType;
    }

    public String getSelfCard() {
        return selfCard;
    }

    public void setWorkTime(long workTime) {
        this.workTime = workTime;
    }

    public long getMarriage() {
        return marriage;
    }

    public void setSixProvident(long sixProvident) {
        this.sixProvident = sixProvident;
    }

    public long getEducation() {
        return education;
    }

    public void setSixSocial(long sixSocial) {
        this.sixSocial = sixSocial;
    }

    public long getProfession() {
        return profession;
    }

    public void setHaveCreditCard(long haveCreditCard) {
        this.haveCreditCard = haveCreditCard;
    }

    public long getIncomeType() {
        return incomeType;
    }

    public void setHouseProperty(long houseProperty) {
        this.houseProperty = houseProperty;
    }

    public String getIncome() {
        return income;
    }

    public void setCarProperty(long carProperty) {
        this.carProperty = carProperty;
    }

    public long getCompanyType() {
        return companyType;
    }

    public void setHaveLoan(long haveLoan) {
        this.haveLoan = haveLoan;
    }

    public long getWorkTime() {
        return workTime;
    }

    public void setCreditCase(long creditCase) {
        this.creditCase = creditCase;
    }

    public long getSixProvident() {
        return sixProvident;
    }

    public long getSixSocial() {
        return sixSocial;
    }

    public long getHaveCreditCard() {
        return haveCreditCard;
    }

    public long getHouseProperty() {
        return houseProperty;
    }

    public long getCarProperty() {
        return carProperty;
    }

    public long getHaveLoan() {
        return haveLoan;
    }

    @Override
    public String toString() {
        // Labels the output CustomerDTO and prints three fields under their JSON spellings:
        // edcation, housePropety and carPropety.
        return "CustomerDTO{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", headImg='" + headImg + '\'' +
                ", mobile='" + mobile + '\'' +
                ", sex=" + sex +
                ", cityId=" + cityId +
                ", selfCard='" + selfCard + '\'' +
                ", marriage=" + marriage +
                ", edcation=" + education +
                ", profession=" + profession +
                ", incomeType=" + incomeType +
                ", income='" + income + '\'' +
                ", companyType=" + companyType +
                ", workTime=" + workTime +
                ", sixProvident=" + sixProvident +
                ", sixsocial=" + sixSocial +
                ", haveCreditCard=" + haveCreditCard +
                ", housePropety=" + houseProperty +
                ", carPropety=" + carProperty +
                ", haveLoan=" + haveLoan +
                ", creditCase=" + creditCase +
                ", ticket='" + ticket + '\'' +
                '}';
    }

    public long getCreditCase() {
        return creditCase;
    }
}

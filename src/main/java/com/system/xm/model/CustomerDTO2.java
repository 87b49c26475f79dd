/*
 * Customer profile data whose private fields Gson fills, mapping the JSON keys edcation and
 * sixSocial to education and sixsocial, and which callers read or change through accessors. Most
 * profile answers are long codes, while name, mobile, selfCard, income, headImg and ticket are
 * strings. AppState keeps one instance as the current customer.
 */
package com.system.xm.model;

import com.google.gson.annotations.SerializedName;

public class CustomerDTO2 {

  /**
   * id, headImg, ticket and tokenId have getters but no setters, and sex has neither, so only
   * Gson's field-level deserialization fills them.
   */
  private long id;
  private String name;// 姓名
  private String headImg;
  private String mobile;
  private int sex;
  private long cityId;
  private String selfCard;// 身份证号码
  private long marriage;// 婚姻情况
  /**
   * Gson reads this from the JSON key edcation; the field can be renamed freely, but the
   * annotation value must keep matching the JSON key.
   */
  @SerializedName("edcation")
  private long education;// 学历
  private long profession;// 职业
  private long incomeType;// 收入类型
  private String income;// 收入
  private long companyType;// 客户行业
  private long workTime;// 工作时间

  private long sixProvident;// 客户公积金六个月
  /**
   * Read from the JSON key sixSocial, with a capital S, while the field and its accessors use
   * sixsocial.
   */
  @SerializedName("sixSocial")
  private long sixsocial;// 客户社保六个月
  private long haveCreditCard;// 客户信用卡六个月
  private long housePropety;// 客户房产信息
  private long carPropety;// 客户车产信息
  private long haveLoan;// 客户贷款信息
  private long creditCase;// 客户征信记录
  private String ticket;
  private long tokenId;

    public long getId() {
        return id;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    /**
     * A null name is stored as the empty string, so getName never returns null after this setter
     * runs; Gson bypasses setters, so a name absent from JSON still leaves null.
     */
    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getName() {
        return name;
    }

    /**
     * Unlike name and mobile, selfCard keeps a null exactly as given.
     */
    public void setSelfCard(String selfCard) {
        this.selfCard = selfCard;
    }

    /**
     * The same null-to-empty rule as setName applies to mobile.
     */
    public void setMobile(String mobile) {
        this.mobile = mobile == null ? "" : mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMarriage(long marriage) {
        this.marriage = marriage;
    }

    public void setEducation(long education) {
        this.education = education;
    }

    public void setProfession(long profession) {
        this.profession = profession;
    }

    public void setIncomeType(long incomeType) {
        this.incomeType = incomeType;
    }

    /**
     * income is a String, unlike incomeType and the other profile codes, so it is stored without
     * any numeric parsing.
     */
    public void setIncome(String income) {
        this.income = income;
    }

    public void setCompanyType(long companyType) {
        this.companyType = companyType;
    }

    public void setWorkTime(long workTime) {
        this.workTime = workTime;
    }

    public void setSixProvident(long sixProvident) {
        this.sixProvident = sixProvident;
    }

    public void setSixsocial(long sixsocial) {
        this.sixsocial = sixsocial;
    }

    public void setHaveCreditCard(long haveCreditCard) {
        this.haveCreditCard = haveCreditCard;
    }

    public void setHousePropety(long housePropety) {
        this.housePropety = housePropety;
    }

    public void setCarPropety(long carPropety) {
        this.carPropety = carPropety;
    }

    public void setHaveLoan(long haveLoan) {
        this.haveLoan = haveLoan;
    }

    public void setCreditCase(long creditCase) {
        this.creditCase = creditCase;
    }

    public String getHeadImg() {
        return headImg;
    }

    public long getCityId() {
        return cityId;
    }

    public String getSelfCard() {
        return selfCard;
    }

    public long getMarriage() {
        return marriage;
    }

    public long getEducation() {
        return education;
    }

    public long getProfession() {
        return profession;
    }

    public String getIncome() {
        return income;
    }

    public long getIncomeType() {
        return incomeType;
    }

    public long getCompanyType() {
        return companyType;
    }

    public long getWorkTime() {
        return workTime;
    }

    public long getSixProvident() {
        return sixProvident;
    }

    public long getSixsocial() {
        return sixsocial;
    }

    public long getHaveCreditCard() {
        return haveCreditCard;
    }

    public long getHousePropety() {
        return housePropety;
    }

    public long getCarPropety() {
        return carPropety;
    }

    public long getHaveLoan() {
        return haveLoan;
    }

    public long getCreditCase() {
        return creditCase;
    }

    public String getTicket() {
        return ticket;
    }

    public long getTokenId() {
        return tokenId;
    }

    @Override
    public String toString() {
        // Builds a debug string of every field except tokenId, labeled CustomerDTO and printing
        // education under its JSON spelling edcation.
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
                ", sixsocial=" + sixsocial +
                ", haveCreditCard=" + haveCreditCard +
                ", housePropety=" + housePropety +
                ", carPropety=" + carPropety +
                ", haveLoan=" + haveLoan +
                ", creditCase=" + creditCase +
                ", ticket='" + ticket + '\'' +
                '}';
    }
}

/*
 * Mutable holder for a customer's profile: identity, contact details, city, and a set of profile
 * answers stored as numeric codes. Only the setters for name and mobile change their input,
 * turning null into an empty string. So after either setter runs, its getter returns "" rather
 * than null; before that, both fields are null. The is… getters return the stored long, not a
 * boolean, so callers compare numbers. LookAdapter2 treats a missing CustomerDTO in GloData as
 * signed out.
 */
package com.system.qmqb.bean;

public class CustomerDTO {
    /**
     * The long fields start at 0 when never set, and the String fields start at null.
     */
    private long id;
    private String name;
    private String headImg;
    private String mobile;
    /**
     * sex is the only int among the numeric fields; all the others are long.
     */
    private int sex;
    private long cityId;
    private String selfCard;
    private long marriage;
    private long edcation;
    private long profession;
    private long incomeType;
    private String income;
    private long companyType;
    private long workTime;
    private long sixProvident;
    private long sixSocial;
    private long haveCreditCard;
    private long housePropety;
    private long carPropety;
    private long haveLoan;
    private long creditCase;
    private String ticket;


    public long getCarPropety() {
        return carPropety;
    }

    public long getCityId() {
        return cityId;
    }

    public long getCompanyType() {
        return companyType;
    }

    public long getCreditCase() {
        return creditCase;
    }

    public long getEdcation() {
        return edcation;
    }

    public String getHeadImg() {
        return headImg;
    }

    public long getHousePropety() {
        return housePropety;
    }

    public long getId() {
        return id;
    }

    public String getIncome() {
        return income;
    }

    public long getIncomeType() {
        return incomeType;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public long getProfession() {
        return profession;
    }

    public String getSelfCard() {
        return selfCard;
    }

    public int getSex() {
        return sex;
    }

    public String getTicket() {
        return ticket;
    }

    public long getWorkTime() {
        return workTime;
    }

    /**
     * Returns the raw long and has no boolean form, so callers must compare it against the codes
     * they store.
     */
    public long isHaveCreditCard() {
        return haveCreditCard;
    }

    public long isHaveLoan() {
        return haveLoan;
    }

    public long isMarriage() {
        return marriage;
    }

    public long isSixProvident() {
        return sixProvident;
    }

    /**
     * Reads field sixSocial, although this getter and its setter spell it Sixsocial.
     */
    public long isSixsocial() {
        return sixSocial;
    }

    public void setCarPropety(long carPropety) {
        this.carPropety = carPropety;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public void setCompanyType(long companyType) {
        this.companyType = companyType;
    }

    public void setCreditCase(long creditCase) {
        this.creditCase = creditCase;
    }

    public void setEdcation(long edcation) {
        this.edcation = edcation;
    }

    public void setHaveCreditCard(long haveCreditCard) {
        this.haveCreditCard = haveCreditCard;
    }

    public void setHaveLoan(long haveLoan) {
        this.haveLoan = haveLoan;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public void setHousePropety(long housePropety) {
        this.housePropety = housePropety;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public void setIncomeType(long incomeType) {
        this.incomeType = incomeType;
    }

    public void setMarriage(long marriage) {
        this.marriage = marriage;
    }

    public void setMobile(String mobile) {
        // Null becomes "", so getMobile returns null only if this setter was never called.
        this.mobile = mobile == null ? "" : mobile;
    }

    public void setName(String name) {
        // Null becomes "", so getName returns null only if this setter was never called.
        this.name = name == null ? "" : name;
    }

    public void setProfession(long profession) {
        this.profession = profession;
    }

    public void setSelfCard(String selfCard) {
        this.selfCard = selfCard;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSixProvident(long sixProvident) {
        this.sixProvident = sixProvident;
    }

    public void setSixsocial(long sixsocial) {
        this.sixSocial = sixsocial;
    }

    public void setTicket(String ticket) {
        // Stored unchanged, so unlike name and mobile, a null ticket stays null.
        this.ticket = ticket;
    }

    public void setWorkTime(long workTime) {
        this.workTime = workTime;
    }


    @Override
    public String toString() {
        // Prints all 22 fields with String values quoted; sixSocial appears under the key
        // sixsocial.
        return "CustomerDTO{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", headImg='" + headImg + '\'' +
                ", mobile='" + mobile + '\'' +
                ", sex=" + sex +
                ", cityId=" + cityId +
                ", selfCard='" + selfCard + '\'' +
                ", marriage=" + marriage +
                ", edcation=" + edcation +
                ", profession=" + profession +
                ", incomeType=" + incomeType +
                ", income='" + income + '\'' +
                ", companyType=" + companyType +
                ", workTime=" + workTime +
                ", sixProvident=" + sixProvident +
                ", sixsocial=" + sixSocial +
                ", haveCreditCard=" + haveCreditCard +
                ", housePropety=" + housePropety +
                ", carPropety=" + carPropety +
                ", haveLoan=" + haveLoan +
                ", creditCase=" + creditCase +
                ", ticket='" + ticket + '\'' +
                '}';
    }
}

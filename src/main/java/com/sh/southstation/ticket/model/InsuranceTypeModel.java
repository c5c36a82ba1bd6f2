/*
 * Describes one insurance option as String properties, each starting as an empty string and
 * reached through plain getters and setters that store and return values unchanged. ProOrderModel
 * fills a list of these from JSON text through JsonUtils.bindDataList. Unlike BusModel it does not
 * implement Serializable.
 */
package com.sh.southstation.ticket.model;

public class InsuranceTypeModel {

    String insuranceType = "";
    String insuranceComp = "";
    String insuranceOrderTip = "";
    String insuranceTypeName = "";
    /**
     * The price is kept as text with no numeric check; any arithmetic on it needs parsing by the
     * caller.
     */
    String insurancePrice = "";
    String insuranceAgreementName = "";
    String insuranceTypeWebUrl = "";
    String insuranceTypeH5Ur = "";
    /**
     * select is a String, not a boolean, so marking an option as chosen means storing a text value
     * and testing it with equals; nothing here keeps only one option selected across a list.
     */
    String select = "";

    public String getInsuranceType() {
        return insuranceType;
    }

    public void setInsuranceType(String insuranceType) {
        this.insuranceType = insuranceType;
    }

    public String getInsuranceTypeName() {
        return insuranceTypeName;
    }

    public void setInsuranceTypeName(String insuranceTypeName) {
        this.insuranceTypeName = insuranceTypeName;
    }

    public String getInsuranceComp() {
        return insuranceComp;
    }

    public void setInsuranceComp(String insuranceComp) {
        this.insuranceComp = insuranceComp;
    }

    public String getInsuranceOrderTip() {
        return insuranceOrderTip;
    }

    public void setInsuranceOrderTip(String insuranceOrderTip) {
        this.insuranceOrderTip = insuranceOrderTip;
    }

    public String getInsurancePrice() {
        return insurancePrice;
    }

    public void setInsurancePrice(String insurancePrice) {
        this.insurancePrice = insurancePrice;
    }

    public String getInsuranceAgreementName() {
        return insuranceAgreementName;
    }

    public void setInsuranceAgreementName(String insuranceAgreementName) {
        this.insuranceAgreementName = insuranceAgreementName;
    }

    public String getInsuranceTypeWebUrl() {
        return insuranceTypeWebUrl;
    }

    public void setInsuranceTypeWebUrl(String insuranceTypeWebUrl) {
        this.insuranceTypeWebUrl = insuranceTypeWebUrl;
    }

    public String getInsuranceTypeH5Ur() {
        return insuranceTypeH5Ur;
    }

    public void setInsuranceTypeH5Ur(String insuranceTypeH5Ur) {
        this.insuranceTypeH5Ur = insuranceTypeH5Ur;
    }

    public String getSelect() {
        return select;
    }

    public void setSelect(String select) {
        this.select = select;
    }
}

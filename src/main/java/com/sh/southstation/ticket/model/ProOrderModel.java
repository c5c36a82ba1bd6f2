/*
 * Carries one ticket order as String properties: the chosen departure and station, ticket price
 * and quantities, fees and totals, the buyer, the ticket receiver and delivery address, insurance
 * and agreement details. Every String field starts empty and is reached through accessors that
 * store and return values unchanged, so no total here is computed from its parts. The one
 * exception is setInsuranceTypeList, which also parses its JSON text into the public
 * mInsuranceTypeModels list of InsuranceTypeModel, so that list reflects the text only after that
 * setter runs.
 */
package com.sh.southstation.ticket.model;

import com.sh.southstation.ticket.util.JsonUtils;

import java.util.ArrayList;

public class ProOrderModel {

    /**
     * Fields are package-private, so code in the model package can assign them directly; assigning
     * insuranceTypeList that way skips the parsing in setInsuranceTypeList and leaves
     * mInsuranceTypeModels holding the previous entries.
     */
    String flightOnlineDetailId = "";	//	车班详情id
    String arriveProvinceName = "";	//	终点省
    String arriveRegionName = ""; //	终点市
    String flightDate = ""; //	发车日期
    String flightTime = ""; //	发车时间
    String fromRegionName = ""; //	起点市
    String stationId = ""; //	客运站id
    String stationName = ""; //	客运站名
    String stationAddress = ""; //	客运站地址
    /**
     * Price, count and amount fields are independent Strings: with piaoPrice "30" and piaoCount
     * "2", piaoAmount stays whatever was last set rather than becoming "60", and orderAmount is
     * not the sum of piaoAmount and agentAmount unless a caller stores it so.
     */
    String piaoPrice = ""; //	票价
    String piaoCount = ""; //	购票张数
    String agentFee = ""; //	服务费
    String piaoAmount = ""; //	票款金额
    String agentAmount = ""; //	服务费金额
    String orderAmount = ""; //	订单金额
    /**
     * Buyer fields and the receiver fields further down are separate, so mobilePhone and
     * receiverMobilePhone can hold different numbers; nothing copies one into the other.
     */
    String memberId = ""; //	用户id
    String loginName = "";	//	登录名
    String userName = ""; //	用户名
    String realName = "";	//	用户真名
    String email = "";	//	邮箱
    String mobilePhone = "";	//	手机
    String telephone = "";	//	电话
    /**
     * takePiaoType holds one value while validTakePiaoTypes holds a single String for the allowed
     * set; the class does not check that the chosen value appears in it.
     */
    String takePiaoType = "";
    String validTakePiaoTypes = "";
    String memberReceiverId = ""; //	用户取件人id
    String receiverName = "";//	取件人名
    String idCardType = ""; //	证件类型
    String idCardNo = "";//	证件号
    String receiverMobilePhone = "";//	取件人手机
    String receiverTelephone = "";//	取件人电话
    /**
     * limitCount is not enforced against piaoCount here; any cap has to be applied by the caller
     * after parsing both Strings.
     */
    String limitCount = "";//	限购张数
    String address = "";		//	住址
    String area = "";//	区域
    String addressRing = "";//	环线
    String zip = "";
    /**
     * Express fields are kept whatever isExpressBill or takePiaoType say; no field here is cleared
     * when another changes.
     */
    String expressDateInfo = "";//	快递信息
    String expressFee = "";//	快递费用
    String expressTip = "";//	快递提示
    String remark = "";
    String isExpressBill = "";
    String parentRecId = "";
    /**
     * Insurance quantity, fee and amount are independent: an insuranceCount of "2" and an
     * insuranceFee of "5" do not set insuranceAmount to "10".
     */
    String insuranceFlag = "";
    String insuranceComp = ""; //	保险公司
    String insuranceCount = "";//	保险份数
    String insuranceFee = "";//	保险费用
    String insuranceAmount = "";//	保险金额
    /**
     * A single type String kept apart from insuranceTypeList; choosing an entry of
     * mInsuranceTypeModels does not update it.
     */
    String insuranceType = "";
    String agreementName = "";	//	协议名称
    String agreementUrl = "";//	协议网址
    String insuAgreementName = "";
    String insuAgreementUrl = "";
    /**
     * Compared as text, so a check reads "1".equals(getInsuFreeFlag()), which stays false for the
     * empty default.
     */
    String insuFreeFlag = "";	//	是否免门票  0、无门票优惠  1、有门票优惠
    String insuFreeTip = "";	//	免门票提示(若有文字提示，则显示文字。否则根据1的位置/人数，显示N免1)
    String fromSystem = "";
    String flightNo = "";	//	车次
    String halfPrice = "";	//	半价
    String price = "";
    String lastCount = "";	//	余票张数
    String insuranceTypeList = "";	//	保险种类
    /**
     * Public and initialised to an empty list, so callers reading it before setInsuranceTypeList
     * see no entries rather than null; it has no getter, and any class can replace or change it
     * directly.
     */
    public ArrayList<InsuranceTypeModel> mInsuranceTypeModels = new ArrayList<InsuranceTypeModel>(1);


    public String getFlightOnlineDetailId() {
        return flightOnlineDetailId;
    }

    /**
     * Like every plain setter here, stores the argument as is, including null, which then replaces
     * the empty default.
     */
    public void setFlightOnlineDetailId(String flightOnlineDetailId) {
        this.flightOnlineDetailId = flightOnlineDetailId;
    }

    public String getArriveProvinceName() {
        return arriveProvinceName;
    }

    public void setArriveProvinceName(String arriveProvinceName) {
        this.arriveProvinceName = arriveProvinceName;
    }

    public String getArriveRegionName() {
        return arriveRegionName;
    }

    public void setArriveRegionName(String arriveRegionName) {
        this.arriveRegionName = arriveRegionName;
    }

    public String getFlightDate() {
        return flightDate;
    }

    public void setFlightDate(String flightDate) {
        this.flightDate = flightDate;
    }

    public String getFlightTime() {
        return flightTime;
    }

    public void setFlightTime(String flightTime) {
        this.flightTime = flightTime;
    }

    public String getFromRegionName() {
        return fromRegionName;
    }

    public void setFromRegionName(String fromRegionName) {
        this.fromRegionName = fromRegionName;
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
    }

    public String getPiaoPrice() {
        return piaoPrice;
    }

    public void setPiaoPrice(String piaoPrice) {
        this.piaoPrice = piaoPrice;
    }

    public String getPiaoCount() {
        return piaoCount;
    }

    public void setPiaoCount(String piaoCount) {
        this.piaoCount = piaoCount;
    }

    public String getAgentFee() {
        return agentFee;
    }

    public void setAgentFee(String agentFee) {
        this.agentFee = agentFee;
    }

    public String getPiaoAmount() {
        return piaoAmount;
    }

    public void setPiaoAmount(String piaoAmount) {
        this.piaoAmount = piaoAmount;
    }

    public String getAgentAmount() {
        return agentAmount;
    }

    public void setAgentAmount(String agentAmount) {
        this.agentAmount = agentAmount;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    /**
     * Stores the total exactly as given; it is not checked against piaoAmount, agentAmount,
     * insuranceAmount or expressFee.
     */
    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getTakePiaoType() {
        return takePiaoType;
    }

    public void setTakePiaoType(String takePiaoType) {
        this.takePiaoType = takePiaoType;
    }

    public String getValidTakePiaoTypes() {
        return validTakePiaoTypes;
    }

    public void setValidTakePiaoTypes(String validTakePiaoTypes) {
        this.validTakePiaoTypes = validTakePiaoTypes;
    }

    public String getMemberReceiverId() {
        return memberReceiverId;
    }

    public void setMemberReceiverId(String memberReceiverId) {
        this.memberReceiverId = memberReceiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getIdCardType() {
        return idCardType;
    }

    public void setIdCardType(String idCardType) {
        this.idCardType = idCardType;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getReceiverMobilePhone() {
        return receiverMobilePhone;
    }

    public void setReceiverMobilePhone(String receiverMobilePhone) {
        this.receiverMobilePhone = receiverMobilePhone;
    }

    public String getReceiverTelephone() {
        return receiverTelephone;
    }

    public void setReceiverTelephone(String receiverTelephone) {
        this.receiverTelephone = receiverTelephone;
    }

    public String getLimitCount() {
        return limitCount;
    }

    public void setLimitCount(String limitCount) {
        this.limitCount = limitCount;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAddressRing() {
        return addressRing;
    }

    public void setAddressRing(String addressRing) {
        this.addressRing = addressRing;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getExpressDateInfo() {
        return expressDateInfo;
    }

    public void setExpressDateInfo(String expressDateInfo) {
        this.expressDateInfo = expressDateInfo;
    }

    public String getExpressFee() {
        return expressFee;
    }

    public void setExpressFee(String expressFee) {
        this.expressFee = expressFee;
    }

    public String getExpressTip() {
        return expressTip;
    }

    public void setExpressTip(String expressTip) {
        this.expressTip = expressTip;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getIsExpressBill() {
        return isExpressBill;
    }

    public void setIsExpressBill(String isExpressBill) {
        this.isExpressBill = isExpressBill;
    }

    public String getParentRecId() {
        return parentRecId;
    }

    public void setParentRecId(String parentRecId) {
        this.parentRecId = parentRecId;
    }

    public String getInsuranceFlag() {
        return insuranceFlag;
    }

    public void setInsuranceFlag(String insuranceFlag) {
        this.insuranceFlag = insuranceFlag;
    }

    public String getInsuranceComp() {
        return insuranceComp;
    }

    public void setInsuranceComp(String insuranceComp) {
        this.insuranceComp = insuranceComp;
    }

    public String getInsuranceCount() {
        return insuranceCount;
    }

    public void setInsuranceCount(String insuranceCount) {
        this.insuranceCount = insuranceCount;
    }

    public String getInsuranceFee() {
        return insuranceFee;
    }

    public void setInsuranceFee(String insuranceFee) {
        this.insuranceFee = insuranceFee;
    }

    public String getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(String insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public String getAgreementName() {
        return agreementName;
    }

    public void setAgreementName(String agreementName) {
        this.agreementName = agreementName;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(String agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public String getInsuAgreementName() {
        return insuAgreementName;
    }

    public void setInsuAgreementName(String insuAgreementName) {
        this.insuAgreementName = insuAgreementName;
    }

    public String getInsuAgreementUrl() {
        return insuAgreementUrl;
    }

    public void setInsuAgreementUrl(String insuAgreementUrl) {
        this.insuAgreementUrl = insuAgreementUrl;
    }

    public String getInsuFreeFlag() {
        return insuFreeFlag;
    }

    public void setInsuFreeFlag(String insuFreeFlag) {
        this.insuFreeFlag = insuFreeFlag;
    }

    public String getInsuFreeTip() {
        return insuFreeTip;
    }

    public void setInsuFreeTip(String insuFreeTip) {
        this.insuFreeTip = insuFreeTip;
    }

    public String getFromSystem() {
        return fromSystem;
    }

    public void setFromSystem(String fromSystem) {
        this.fromSystem = fromSystem;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getHalfPrice() {
        return halfPrice;
    }

    public void setHalfPrice(String halfPrice) {
        this.halfPrice = halfPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * This lastCount is a value stored on the order object and is not linked to any BusModel
     * instance, so it does not follow later changes to a BusModel's lastCount.
     */
    public String getLastCount() {
        return lastCount;
    }

    public void setLastCount(String lastCount) {
        this.lastCount = lastCount;
    }


    public String getInsuranceType() {
        return insuranceType;
    }

    public void setInsuranceType(String insuranceType) {
        this.insuranceType = insuranceType;
    }

    public String getInsuranceTypeList() {
        return insuranceTypeList;
    }

    /**
     * Both assignments are needed: the first keeps the raw text for getInsuranceTypeList, the
     * second rebuilds mInsuranceTypeModels from it, replacing the previous list object rather than
     * adding to it.
     */
    public void setInsuranceTypeList(String insuranceTypeList) {
        this.insuranceTypeList = insuranceTypeList;
        // The cast requires bindDataList to return an ArrayList, since any other List type throws
        // ClassCastException here; code still holding the old list reference keeps the old
        // entries.
        mInsuranceTypeModels = (ArrayList<InsuranceTypeModel>) JsonUtils.bindDataList(insuranceTypeList, InsuranceTypeModel.class);
    }
}

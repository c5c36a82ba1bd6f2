/*
 * Data holder for one ticket order: one private String field per value, each with a getter and a
 * set<Name>(String) setter of the shape ModelReflector.setProperty calls. Nothing is parsed,
 * checked or computed here, so numbers, dates and nested JSON all stay as the text they arrived
 * as.
 */
package com.sh.southstation.ticket.model;

/**
 * One ticket order, as the order list and the order detail read it. Every field
 * starts as "" except checkBtnName, which stays null until the server sends one, so the check
 * button keeps its own text. The isCan* flags are "Y" when the order's state allows the action.
 */
public class OrderModel {

	private String orderRecId = ""; // 订单号
	private String orderStatus = ""; // 订单状态
	private String createDateStr = ""; // 下单时间
	private String stationName = ""; // 始发站名称
	private String stationAddress = ""; // 上车地址
	private String fromRegionName = ""; // 出发市名
	private String arriveProvinceName = ""; // 到达省名
	private String arriveRegionName = ""; // 到达市名
	/**
	 * Departure date and time are two separate strings and are never combined or parsed here.
	 */
	private String flightDate = ""; // 出发日期
	private String flightTime = ""; // 出发时间
	private String ticketSeatNos = ""; // 座位号
	/**
	 * Price, counts and fees are text. StringUtils.str2Float or str2Int turn them into numbers and
	 * return the supplied default for the initial "".
	 */
	private String piaoPrice = ""; // 票价
	private String piaoCount = ""; // 票数
	private String piaoAmount = ""; // 票款
	private String agentFee = ""; // 订票费
	private String orderAmount = ""; // 订单金额
	private String childCount = ""; // 免费儿童票张数
	private String receiverName = ""; // 领票人姓名
	private String idCardType = ""; // 领票人证件类型
	private String idCardNo = ""; // 领票人证件号
	private String receiverMobilePhone = ""; // 领票人手机号
	private String takePiaoType = ""; // 取票方式 toStation/express
	/**
	 * The address, expressDateInfo and expressFee belong to express delivery of tickets; they stay
	 * "" unless set.
	 */
	private String address = ""; // 快递地址
	private String expressDateInfo = ""; // 送票日期
	private String expressFee = ""; // 快递费
	private String insuranceCount = ""; // 保险份数
	private String insuranceFee = ""; // 单份保险费
	private String insuranceAmount = ""; // 保险费合计
	/**
	 * Raw JSON text of the insured people, each entry matching InsuranceModel, kept unparsed.
	 */
	private String orderInsuranceList = ""; // 被保险人列表 JSON
	/**
	 * The default "" differs from "Y", so a flag that was never set does not read as allowed.
	 */
	private String isCanPay = "";
	private String isCanCancel = "";
	private String isCanChange = "";
	private String isCanRefund = "";
	private String isCanTake = "";
	private String isCanCheck = "";
	/**
	 * Unlike every other field this one has no initializer, so getCheckBtnName returns null until
	 * a value is set.
	 */
	private String checkBtnName; // 验票按钮文字
	private String orderTip = ""; // 订单提示
	/**
	 * Both tips hold several lines in one string; replace "#" with a line break before showing
	 * them.
	 */
	private String changeTip = ""; // 改签须知，# 为换行
	private String refundTip = ""; // 退票须知，# 为换行
	/**
	 * Raw JSON text, kept unparsed like orderInsuranceList.
	 */
	private String refundOrderForm = ""; // 退票信息 JSON

	public String getOrderRecId() {
		return orderRecId;
	}

	/**
	 * Setters store what they are given, null included, so the "" defaults hold only until a
	 * setter runs.
	 */
	public void setOrderRecId(String orderRecId) {
		this.orderRecId = orderRecId;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getCreateDateStr() {
		return createDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		this.createDateStr = createDateStr;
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

	public String getFromRegionName() {
		return fromRegionName;
	}

	public void setFromRegionName(String fromRegionName) {
		this.fromRegionName = fromRegionName;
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

	public String getTicketSeatNos() {
		return ticketSeatNos;
	}

	public void setTicketSeatNos(String ticketSeatNos) {
		this.ticketSeatNos = ticketSeatNos;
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

	public String getPiaoAmount() {
		return piaoAmount;
	}

	public void setPiaoAmount(String piaoAmount) {
		this.piaoAmount = piaoAmount;
	}

	public String getAgentFee() {
		return agentFee;
	}

	public void setAgentFee(String agentFee) {
		this.agentFee = agentFee;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}

	public String getChildCount() {
		return childCount;
	}

	public void setChildCount(String childCount) {
		this.childCount = childCount;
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

	public String getTakePiaoType() {
		return takePiaoType;
	}

	public void setTakePiaoType(String takePiaoType) {
		this.takePiaoType = takePiaoType;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getOrderInsuranceList() {
		return orderInsuranceList;
	}

	public void setOrderInsuranceList(String orderInsuranceList) {
		this.orderInsuranceList = orderInsuranceList;
	}

	public String getIsCanPay() {
		return isCanPay;
	}

	public void setIsCanPay(String isCanPay) {
		this.isCanPay = isCanPay;
	}

	public String getIsCanCancel() {
		return isCanCancel;
	}

	public void setIsCanCancel(String isCanCancel) {
		this.isCanCancel = isCanCancel;
	}

	public String getIsCanChange() {
		return isCanChange;
	}

	public void setIsCanChange(String isCanChange) {
		this.isCanChange = isCanChange;
	}

	public String getIsCanRefund() {
		return isCanRefund;
	}

	public void setIsCanRefund(String isCanRefund) {
		this.isCanRefund = isCanRefund;
	}

	public String getIsCanTake() {
		return isCanTake;
	}

	public void setIsCanTake(String isCanTake) {
		this.isCanTake = isCanTake;
	}

	public String getIsCanCheck() {
		return isCanCheck;
	}

	public void setIsCanCheck(String isCanCheck) {
		this.isCanCheck = isCanCheck;
	}

	/**
	 * May return null, so check it before calling String methods on it.
	 */
	public String getCheckBtnName() {
		return checkBtnName;
	}

	public void setCheckBtnName(String checkBtnName) {
		this.checkBtnName = checkBtnName;
	}

	public String getOrderTip() {
		return orderTip;
	}

	public void setOrderTip(String orderTip) {
		this.orderTip = orderTip;
	}

	public String getChangeTip() {
		return changeTip;
	}

	public void setChangeTip(String changeTip) {
		this.changeTip = changeTip;
	}

	public String getRefundTip() {
		return refundTip;
	}

	public void setRefundTip(String refundTip) {
		this.refundTip = refundTip;
	}

	public String getRefundOrderForm() {
		return refundOrderForm;
	}

	public void setRefundOrderForm(String refundOrderForm) {
		this.refundOrderForm = refundOrderForm;
	}
}

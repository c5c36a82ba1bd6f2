package com.sh.southstation.ticket.model;

/**
 * One insured person of an order, read from the order's orderInsuranceList. Every
 * field starts as "".
 */
public class InsuranceModel {

	private String insuredName = ""; // 被保险人姓名
	private String idCardType = ""; // 证件类型
	private String idCardNo = ""; // 证件号
	private String insuranceNo = ""; // 保单号，出单后才有

	public String getInsuredName() {
		return insuredName;
	}

	public void setInsuredName(String insuredName) {
		this.insuredName = insuredName;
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

	public String getInsuranceNo() {
		return insuranceNo;
	}

	public void setInsuranceNo(String insuranceNo) {
		this.insuranceNo = insuranceNo;
	}
}

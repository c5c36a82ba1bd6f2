package com.sh.southstation.ticket.model;

import com.sh.southstation.ticket.util.EncoderUtil;

import java.io.Serializable;

/**
 * A passenger (常用乘车人) of the member. It travels in an Intent to the edit screen,
 * so it is Serializable. Every field starts as "".
 */
public class ReceiverModel implements Serializable {

	private String memberReceiverId = ""; // 乘车人标识
	private String receiverName = ""; // 姓名
	private String sex = ""; // 性别 男/女
	private String mobilePhone = ""; // 手机号
	private String idCardType = ""; // 证件类型
	private String idCardNo = ""; // 证件号
	private String dateOfBirth = ""; // 出生日期 yyyy-MM-dd
	private String address = ""; // 快递地址
	private String isDefault = ""; // 是否默认 Y/N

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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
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

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * One entry of the insured-people list sent with orderApp/addOrder, where entries are joined by
	 * ";". The fields are memberReceiverId, receiverName, idCardType, idCardNo, sex and dateOfBirth,
	 * in that order, joined by ",". Each is URL-encoded in UTF-8 first (an empty or "null" value
	 * gives ""), so no value can contain "," or ";". Split by ";", then by ",", then decode each.
	 */
	public String getUrlStr() {
		return EncoderUtil.encode(memberReceiverId) + "," + EncoderUtil.encode(receiverName) + ","
				+ EncoderUtil.encode(idCardType) + "," + EncoderUtil.encode(idCardNo) + ","
				+ EncoderUtil.encode(sex) + "," + EncoderUtil.encode(dateOfBirth);
	}
}

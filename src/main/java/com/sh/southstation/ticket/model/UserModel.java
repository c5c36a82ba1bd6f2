/*
 * Holds one member's account details as strings, each starting as "". Five getters (memberId,
 * userName, mobilePhone, lastLoginTime, email) return "" whenever StringUtils.isNull reports the
 * stored value as null. loginName, realName and memberStatus return whatever was last set, null
 * included.
 */
package com.sh.southstation.ticket.model;

import com.sh.southstation.ticket.util.StringUtils;

public class UserModel {

	String memberId = "";
	String userName = "";
	String loginName = "";
	String realName = "";
	String mobilePhone = "";
	String memberStatus = "";
	String lastLoginTime = "";
	String email = "";

	public String getMemberId() {
		// This guard covers a setter that stored null, so callers can concatenate or compare the
		// result without a null check.
		return StringUtils.isNull(memberId)?"":memberId;
	}
	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}
	public String getUserName() {
		return StringUtils.isNull(userName)?"":userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getLoginName() {
		// Unguarded: after setLoginName(null) this returns null.
		return loginName;
	}
	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getMobilePhone() {
		return StringUtils.isNull(mobilePhone)?"":mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public String getMemberStatus() {
		return memberStatus;
	}
	public void setMemberStatus(String memberStatus) {
		this.memberStatus = memberStatus;
	}
	public String getLastLoginTime() {
		return StringUtils.isNull(lastLoginTime)?"":lastLoginTime;
	}
	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	public String getEmail() {
		return StringUtils.isNull(email)?"":email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
}

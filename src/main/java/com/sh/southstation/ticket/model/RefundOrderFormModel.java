/*
 * Holds the data of one refund order as plain text fields with paired getters and setters, and
 * does no calculation, parsing or checking of its own. Every field starts as an empty string, so a
 * new instance returns "" from each getter until a setter stores something else, including null.
 * Callers fill and read it in any order, and the class keeps no link between related fields, such
 * as a fee, its count and its total.
 */
package com.sh.southstation.ticket.model;

public class RefundOrderFormModel {
	
	/**
	 * Fields have package access, so other code in this package can read and write them directly
	 * and skip the accessors below; the "" defaults hold only for fields that have not been
	 * assigned.
	 */
	String canRefund = "";
	String orderRecId = "";
	/**
	 * Fee, count and total are stored side by side as strings. Nothing here multiplies
	 * refundPiaoSingleFee by refundPiaoCount, so refundPiaoFeeAmount matches them only if the
	 * caller sets it that way, and a reader must parse a value such as "12.50" itself.
	 */
	String refundPiaoSingleFee = "";
	String refundPiaoCount = "";
	String refundPiaoFeeAmount = "";
	String refundFeeFactor = "";
	/**
	 * Each time appears twice, as a ...Str field and a plain one. The class never derives one from
	 * the other, so updating one leaves the other unchanged.
	 */
	String refundTimeStr = "";
	String refundTime = "";
	/**
	 * The actual... fields form a second set beside the requested refund values and are stored
	 * independently; setting refundFeeFactor does not touch actualRefundFeeFactor.
	 */
	String actualRefundFeeFactor = "";
	String actualRefundPiaoSingleFee = "";
	String actualRefundPiaoCount = "";
	String actualRefundPiaoFeeAmount = "";
	String refundMemberId = "";
	String refundRequestTimeStr = "";
	String refundRequestTime = "";
	String refundTimeType = "";
	/**
	 * refundTime1 and refundTime2 are separate strings with refundTimeType beside them, and no
	 * ordering between them is checked here.
	 */
	String refundTime1 = "";
	String refundTime2 = "";
	String refundAmount = "";
	String actualRefundAmount = "";
	String batchNo = "";
	String orderAmount = "";
	String overrideBatchNo = "";
	String thirdPayOrderNo = "";
	String refundPerson = "";
	String orderRecForm = "";
	String refundTicketTimeStr = "";
	String refundTicketTime = "";
	
	
	/**
	 * Getters return the stored reference as is, so a field set to null comes back as null rather
	 * than the "" default.
	 */
	public String getCanRefund() {
		return canRefund;
	}
	/**
	 * Setters store their argument without trimming or validation; passing null replaces the empty
	 * default.
	 */
	public void setCanRefund(String canRefund) {
		this.canRefund = canRefund;
	}
	public String getOrderRecId() {
		return orderRecId;
	}
	public void setOrderRecId(String orderRecId) {
		this.orderRecId = orderRecId;
	}
	public String getRefundPiaoSingleFee() {
		return refundPiaoSingleFee;
	}
	public void setRefundPiaoSingleFee(String refundPiaoSingleFee) {
		this.refundPiaoSingleFee = refundPiaoSingleFee;
	}
	public String getRefundPiaoCount() {
		return refundPiaoCount;
	}
	public void setRefundPiaoCount(String refundPiaoCount) {
		this.refundPiaoCount = refundPiaoCount;
	}
	public String getRefundPiaoFeeAmount() {
		return refundPiaoFeeAmount;
	}
	public void setRefundPiaoFeeAmount(String refundPiaoFeeAmount) {
		this.refundPiaoFeeAmount = refundPiaoFeeAmount;
	}
	public String getRefundFeeFactor() {
		return refundFeeFactor;
	}
	public void setRefundFeeFactor(String refundFeeFactor) {
		this.refundFeeFactor = refundFeeFactor;
	}
	public String getRefundTimeStr() {
		return refundTimeStr;
	}
	public void setRefundTimeStr(String refundTimeStr) {
		this.refundTimeStr = refundTimeStr;
	}
	public String getRefundTime() {
		return refundTime;
	}
	public void setRefundTime(String refundTime) {
		this.refundTime = refundTime;
	}
	public String getActualRefundFeeFactor() {
		return actualRefundFeeFactor;
	}
	public void setActualRefundFeeFactor(String actualRefundFeeFactor) {
		this.actualRefundFeeFactor = actualRefundFeeFactor;
	}
	public String getActualRefundPiaoSingleFee() {
		return actualRefundPiaoSingleFee;
	}
	public void setActualRefundPiaoSingleFee(String actualRefundPiaoSingleFee) {
		this.actualRefundPiaoSingleFee = actualRefundPiaoSingleFee;
	}
	public String getActualRefundPiaoCount() {
		return actualRefundPiaoCount;
	}
	public void setActualRefundPiaoCount(String actualRefundPiaoCount) {
		this.actualRefundPiaoCount = actualRefundPiaoCount;
	}
	public String getActualRefundPiaoFeeAmount() {
		return actualRefundPiaoFeeAmount;
	}
	public void setActualRefundPiaoFeeAmount(String actualRefundPiaoFeeAmount) {
		this.actualRefundPiaoFeeAmount = actualRefundPiaoFeeAmount;
	}
	public String getRefundMemberId() {
		return refundMemberId;
	}
	public void setRefundMemberId(String refundMemberId) {
		this.refundMemberId = refundMemberId;
	}
	public String getRefundRequestTimeStr() {
		return refundRequestTimeStr;
	}
	public void setRefundRequestTimeStr(String refundRequestTimeStr) {
		this.refundRequestTimeStr = refundRequestTimeStr;
	}
	public String getRefundRequestTime() {
		return refundRequestTime;
	}
	public void setRefundRequestTime(String refundRequestTime) {
		this.refundRequestTime = refundRequestTime;
	}
	public String getRefundTimeType() {
		return refundTimeType;
	}
	public void setRefundTimeType(String refundTimeType) {
		this.refundTimeType = refundTimeType;
	}
	public String getRefundTime1() {
		return refundTime1;
	}
	public void setRefundTime1(String refundTime1) {
		this.refundTime1 = refundTime1;
	}
	public String getRefundTime2() {
		return refundTime2;
	}
	public void setRefundTime2(String refundTime2) {
		this.refundTime2 = refundTime2;
	}
	public String getRefundAmount() {
		return refundAmount;
	}
	public void setRefundAmount(String refundAmount) {
		this.refundAmount = refundAmount;
	}
	public String getActualRefundAmount() {
		return actualRefundAmount;
	}
	public void setActualRefundAmount(String actualRefundAmount) {
		this.actualRefundAmount = actualRefundAmount;
	}
	public String getBatchNo() {
		return batchNo;
	}
	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}
	public String getOrderAmount() {
		return orderAmount;
	}
	public void setOrderAmount(String orderAmount) {
		this.orderAmount = orderAmount;
	}
	public String getOverrideBatchNo() {
		return overrideBatchNo;
	}
	public void setOverrideBatchNo(String overrideBatchNo) {
		this.overrideBatchNo = overrideBatchNo;
	}
	public String getThirdPayOrderNo() {
		return thirdPayOrderNo;
	}
	public void setThirdPayOrderNo(String thirdPayOrderNo) {
		this.thirdPayOrderNo = thirdPayOrderNo;
	}
	public String getRefundPerson() {
		return refundPerson;
	}
	public void setRefundPerson(String refundPerson) {
		this.refundPerson = refundPerson;
	}
	public String getOrderRecForm() {
		return orderRecForm;
	}
	public void setOrderRecForm(String orderRecForm) {
		this.orderRecForm = orderRecForm;
	}
	public String getRefundTicketTimeStr() {
		return refundTicketTimeStr;
	}
	public void setRefundTicketTimeStr(String refundTicketTimeStr) {
		this.refundTicketTimeStr = refundTicketTimeStr;
	}
	public String getRefundTicketTime() {
		return refundTicketTime;
	}
	public void setRefundTicketTime(String refundTicketTime) {
		this.refundTicketTime = refundTicketTime;
	}
}

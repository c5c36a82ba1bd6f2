/*
 * Holds one bus departure as a flat set of String properties, each with a plain getter and setter,
 * covering identifiers, the origin station, schedule and seat counts, origin, end and arrival
 * places, vehicle, company and fares. Every field starts as an empty string, so a new instance
 * returns "" rather than null from each getter until a setter stores something else. The class
 * implements Serializable, and every field is a String, so an instance can go through Java object
 * serialization as a whole. Nothing here validates, parses or derives values: each setter stores
 * the reference it is given and each getter returns it unchanged.
 */
package com.sh.southstation.ticket.model;

import java.io.Serializable;

/**
 * The fields are package-private, so other classes in com.sh.southstation.ticket.model can read
 * and assign them directly without the setters; because the setters do nothing beyond assignment,
 * both routes end in the same state.
 */
public class BusModel implements Serializable {

    /**
     * Four separate identifiers are kept for the same departure; the class never checks that they
     * agree with one another or that any of them is non-empty.
     */
    String flightOnlineDetailId = "";
    String flightOnlineId = ""; //车班标识
    String flightActualId = ""; //定制车班标识
    String flightActualDetailId = ""; //实际车班标识

    /**
     * Stored verbatim like every other field; no code in this class reads it or branches on its
     * value.
     */
    String fromSystem = "";
    String stationId = ""; //汽车站标识
    String stationName = ""; //始发站名称
    String stationPrintName = ""; //始发站简称
    String stationAddress = ""; //始发站地址

    /**
     * Number, date, time and index are raw text, so ordering them as Strings compares characters,
     * not values: "10".compareTo("2") is negative, which puts index 10 before index 2 unless the
     * caller parses the numbers first.
     */
    String flightNo = ""; //班次号
    String flightDate = ""; //出发日期
    String flightTime = ""; //出发班次
    String flightIndex = ""; //出发班次次序，如1,2,3
    /**
     * Codes are Strings, so a test must use equals, for example "1".equals(getSeatType()), which
     * also copes with a null stored through the setter; == would compare references.
     */
    String seatType = ""; //座位类别(0：站票 1：座票)
    String flightCount = "";
    /**
     * The three counts are independent fields: nothing here recomputes lastCount from onlineCount
     * and saledCount, so with onlineCount "40" and saledCount "15", lastCount reads "25" only if a
     * caller sets it that way.
     */
    String onlineCount = ""; //网站发售张数
    String lastCount = ""; //余票张数
    String saledCount = ""; //已售张数
    String onlineDetail = ""; //网上售票方式(0：网上发售 1：只限汽车站窗口发售)
    /**
     * The end, from and arrive groups each keep an id beside its display name; the class does not
     * tie them together, so changing an id leaves its name as it was, and the reverse.
     */
    String endProvinceId = ""; //终止站所在省份标识
    String endProvinceName = ""; //终止站所在省名称
    String endRegionId = ""; //终止站所在市标识
    String endRegionName = ""; //终止站所在市名称
    String fromProvinceId = "";
    String fromProvinceName = "";
    String fromRegionId = "";
    String fromRegionName = "";
    /**
     * Vehicle and company data are plain text copies held on this object; nothing here looks them
     * up or checks them against vehicleId or companyId.
     */
    String vehicleId = "";
    String vehicleNo = "";
    String vehicleTypeGrade = "";
    String vehicleTypeBrand = "";
    String companyId = "";
    String companyName = "";
    /**
     * Status is a text code like seatType, so checks need equals on the exact String; a value with
     * surrounding spaces will not match.
     */
    String flightStatus = ""; //班次状态(1：正常 2：停班)
    String arriveProvinceId = "";
    String arriveProvinceName = "";
    String arriveRegionId = "";
    String arriveRegionName = "";
    String arriveStationName = "";
    String mileage = "";
    /**
     * price and halfPrice are stored separately and halfPrice is never derived from price: a price
     * of "50" leaves halfPrice at its own value, not "25", unless a caller sets it.
     */
    String price = "";
    String halfPrice = "";
    String indexNo = "";
    String onlineStatus = "";

    /**
     * Returns the stored reference itself; the empty default holds only until any setter call,
     * including one that passes null.
     */
    public String getFlightOnlineDetailId() {
        return flightOnlineDetailId;
    }

    /**
     * Accepts null without complaint; after setFlightOnlineDetailId(null) the getter returns null
     * instead of the empty default, and every other setter in the class behaves the same way.
     */
    public void setFlightOnlineDetailId(String flightOnlineDetailId) {
        this.flightOnlineDetailId = flightOnlineDetailId;
    }

    public String getFlightOnlineId() {
        return flightOnlineId;
    }

    public void setFlightOnlineId(String flightOnlineId) {
        this.flightOnlineId = flightOnlineId;
    }

    public String getFlightActualId() {
        return flightActualId;
    }

    public void setFlightActualId(String flightActualId) {
        this.flightActualId = flightActualId;
    }

    public String getFlightActualDetailId() {
        return flightActualDetailId;
    }

    public void setFlightActualDetailId(String flightActualDetailId) {
        this.flightActualDetailId = flightActualDetailId;
    }

    public String getFromSystem() {
        return fromSystem;
    }

    public void setFromSystem(String fromSystem) {
        this.fromSystem = fromSystem;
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

    public String getStationPrintName() {
        return stationPrintName;
    }

    public void setStationPrintName(String stationPrintName) {
        this.stationPrintName = stationPrintName;
    }

    public String getStationAddress() {
        return stationAddress;
    }

    public void setStationAddress(String stationAddress) {
        this.stationAddress = stationAddress;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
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

    public String getFlightIndex() {
        return flightIndex;
    }

    public void setFlightIndex(String flightIndex) {
        this.flightIndex = flightIndex;
    }

    public String getSeatType() {
        return seatType;
    }

    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }

    public String getFlightCount() {
        return flightCount;
    }

    public void setFlightCount(String flightCount) {
        this.flightCount = flightCount;
    }

    public String getOnlineCount() {
        return onlineCount;
    }

    public void setOnlineCount(String onlineCount) {
        this.onlineCount = onlineCount;
    }

    public String getLastCount() {
        return lastCount;
    }

    /**
     * Overwrites the remaining count only; onlineCount and saledCount keep their previous values,
     * so callers changing availability must set each field they rely on.
     */
    public void setLastCount(String lastCount) {
        this.lastCount = lastCount;
    }

    public String getSaledCount() {
        return saledCount;
    }

    public void setSaledCount(String saledCount) {
        this.saledCount = saledCount;
    }

    public String getOnlineDetail() {
        return onlineDetail;
    }

    public void setOnlineDetail(String onlineDetail) {
        this.onlineDetail = onlineDetail;
    }

    public String getEndProvinceId() {
        return endProvinceId;
    }

    public void setEndProvinceId(String endProvinceId) {
        this.endProvinceId = endProvinceId;
    }

    public String getEndProvinceName() {
        return endProvinceName;
    }

    public void setEndProvinceName(String endProvinceName) {
        this.endProvinceName = endProvinceName;
    }

    public String getEndRegionId() {
        return endRegionId;
    }

    public void setEndRegionId(String endRegionId) {
        this.endRegionId = endRegionId;
    }

    public String getEndRegionName() {
        return endRegionName;
    }

    public void setEndRegionName(String endRegionName) {
        this.endRegionName = endRegionName;
    }

    public String getFromProvinceId() {
        return fromProvinceId;
    }

    public void setFromProvinceId(String fromProvinceId) {
        this.fromProvinceId = fromProvinceId;
    }

    public String getFromProvinceName() {
        return fromProvinceName;
    }

    public void setFromProvinceName(String fromProvinceName) {
        this.fromProvinceName = fromProvinceName;
    }

    public String getFromRegionId() {
        return fromRegionId;
    }

    public void setFromRegionId(String fromRegionId) {
        this.fromRegionId = fromRegionId;
    }

    public String getFromRegionName() {
        return fromRegionName;
    }

    public void setFromRegionName(String fromRegionName) {
        this.fromRegionName = fromRegionName;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getVehicleNo() {
        return vehicleNo;
    }

    public void setVehicleNo(String vehicleNo) {
        this.vehicleNo = vehicleNo;
    }

    public String getVehicleTypeGrade() {
        return vehicleTypeGrade;
    }

    public void setVehicleTypeGrade(String vehicleTypeGrade) {
        this.vehicleTypeGrade = vehicleTypeGrade;
    }

    public String getVehicleTypeBrand() {
        return vehicleTypeBrand;
    }

    public void setVehicleTypeBrand(String vehicleTypeBrand) {
        this.vehicleTypeBrand = vehicleTypeBrand;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getFlightStatus() {
        return flightStatus;
    }

    public void setFlightStatus(String flightStatus) {
        this.flightStatus = flightStatus;
    }

    public String getArriveProvinceId() {
        return arriveProvinceId;
    }

    public void setArriveProvinceId(String arriveProvinceId) {
        this.arriveProvinceId = arriveProvinceId;
    }

    public String getArriveProvinceName() {
        return arriveProvinceName;
    }

    public void setArriveProvinceName(String arriveProvinceName) {
        this.arriveProvinceName = arriveProvinceName;
    }

    public String getArriveRegionId() {
        return arriveRegionId;
    }

    public void setArriveRegionId(String arriveRegionId) {
        this.arriveRegionId = arriveRegionId;
    }

    public String getArriveRegionName() {
        return arriveRegionName;
    }

    public void setArriveRegionName(String arriveRegionName) {
        this.arriveRegionName = arriveRegionName;
    }

    public String getArriveStationName() {
        return arriveStationName;
    }

    public void setArriveStationName(String arriveStationName) {
        this.arriveStationName = arriveStationName;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Stores the fare text as given with no numeric check, so a value such as "abc" is kept and
     * only fails later where a caller parses it.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getHalfPrice() {
        return halfPrice;
    }

    public void setHalfPrice(String halfPrice) {
        this.halfPrice = halfPrice;
    }

    public String getIndexNo() {
        return indexNo;
    }

    public void setIndexNo(String indexNo) {
        this.indexNo = indexNo;
    }

    public String getOnlineStatus() {
        return onlineStatus;
    }

    /**
     * Last accessor pair; onlineStatus is stored as given and, like onlineDetail, is never
     * interpreted within this class.
     */
    public void setOnlineStatus(String onlineStatus) {
        this.onlineStatus = onlineStatus;
    }
}

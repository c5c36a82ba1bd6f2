/*
 * Holds app-level sale settings as Strings plus a list of StationModel objects parsed from the
 * stationFormList JSON text. The list is rebuilt only inside setStationFormList, so the text and
 * the list match only after that setter runs.
 */
package com.sh.southstation.ticket.model;

import com.sh.southstation.ticket.util.JsonUtils;

import java.util.ArrayList;

public class ProAppModel {
    String saleDays = ""; //提前预售天数
    String h5NewsTitle = ""; //公告内容
    String startSaleTimeStr = ""; //开始售票时分
    String returnTicketFlag = ""; //是否支持退票
    String stationFormList = ""; //可选站点列表
    /**
     * Starts as an empty list, so getStations returns no entries rather than null before any
     * parse.
     */
    ArrayList<StationModel> stations = new ArrayList<StationModel>(1);

    public String getH5NewsTitle() {
        return h5NewsTitle;
    }

    public void setH5NewsTitle(String h5NewsTitle) {
        this.h5NewsTitle = h5NewsTitle;
    }

    public String getSaleDays() {
        return saleDays;
    }

    public void setSaleDays(String saleDays) {
        this.saleDays = saleDays;
    }

    public String getStartSaleTimeStr() {
        return startSaleTimeStr;
    }

    public void setStartSaleTimeStr(String startSaleTimeStr) {
        this.startSaleTimeStr = startSaleTimeStr;
    }

    public String getReturnTicketFlag() {
        return returnTicketFlag;
    }

    public void setReturnTicketFlag(String returnTicketFlag) {
        this.returnTicketFlag = returnTicketFlag;
    }

    public String getStationFormList() {
        return stationFormList;
    }

    public void setStationFormList(String stationFormList) {
        this.stationFormList = stationFormList;
        // Replaces stations with the result of bindDataList, which must be an ArrayList for the
        // cast to succeed; a later setStations call overrides the parsed list without changing
        // stationFormList.
        stations = (ArrayList<StationModel>) JsonUtils.bindDataList(stationFormList, StationModel.class);
    }

    public ArrayList<StationModel> getStations() {
        return stations;
    }

    public void setStations(ArrayList<StationModel> stations) {
        this.stations = stations;
    }
}

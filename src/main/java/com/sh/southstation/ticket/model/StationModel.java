package com.sh.southstation.ticket.model;

/**
 * One departure station of a route. Both fields start as "", so a station made
 * in code without an id (the list's 所有 entry) filters by no station.
 */
public class StationModel {

	private String stationId = ""; // 汽车站标识
	private String stationName = ""; // 汽车站名称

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
}

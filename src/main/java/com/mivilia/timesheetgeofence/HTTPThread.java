/*
 * Carries the sixteen upload values of one timesheet record and sends them with
 * HTTP.updateCloudSQL on its own thread, so the caller does not wait on the network. A false
 * result is only logged.
 */
package com.mivilia.timesheetgeofence;

class HTTPThread extends Thread {
	private String phoneId;
	private String phoneVersion;
	private String phoneUserName;
	private String locName;
	private String locType;
	private String locCountry;
	private String locAddress;
	private String lat;
	private String lon;
	private String accuracy;
	private String startTime; 
	private String stopTime;
	private String duration;
	private String manual;
	private String backOne;
	private String backTwo;
	
	public HTTPThread(String phoneId, String phoneVersion, String phoneUserName, String locName, String locType, String locCountry, String locAddress, String lat,
			String lon, String accuracy, String startTime, String stopTime,
			String duration, String manual, String backOne, String backTwo) {
		super();
		this.phoneId = phoneId;
		this.phoneVersion = phoneVersion;
		this.phoneUserName = phoneUserName;
		this.locName = locName;
		this.locType = locType;
		this.locCountry = locCountry;
		this.locAddress = locAddress;
		this.lat = lat;
		this.lon = lon;
		this.accuracy = accuracy;
		this.startTime = startTime;
		this.stopTime = stopTime;
		this.duration = duration;
		this.manual = manual;
		this.backOne = backOne;
		this.backTwo = backTwo;
		
	}

	@Override
	public void run() {
		// Runs after start() is called. Because updateCloudSQL locks HTTP.class, several of these
		// threads started together upload one after another.
		boolean result = HTTP.updateCloudSQL(phoneId, phoneVersion, phoneUserName, locName, locType, locCountry, locAddress, lat, lon, 
				accuracy, startTime, stopTime, duration, manual, backOne, backTwo);
		if (!result) {
			Common.logError("Fail to upload to server");
		}
	}
}

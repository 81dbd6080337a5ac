/*
 * Callback interface that extends FCOIDeviceEvent with three notifications: a communication event
 * with formatted text and an int detail, register data with a payload object, and a register added
 * to the autoread queue.
 */
package com.synedex.devices;

public interface FCOIIPDeviceEvent extends FCOIDeviceEvent {
	final public static int nOK = 0, nNOTREADY = 1, nTIMEOUT = 2, nTOOLONG = 4, nBADACK = 100, nUNKNOWN = -1;
	public void comI2CEvtOccured ( FCOCIPDevice CIPDev, String szFormattedInfo, int nDetails );
	public void dataI2CDevEvtOccured ( FCOCIPDevice CIPDev, String szRegName, String szInfo, Object DataObj );
	public void autoreadI2CRegAddedToQueue ( FCOCDevice Dev, String szAddQueueTime, String szRegName );
	}

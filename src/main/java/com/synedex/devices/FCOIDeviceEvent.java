package com.synedex.devices;

/**
 * Codes below arrive as nEventCode. The IP device sends connecting, connected, failed, lost and
 * disconnected, plus a data event per decoded register.
 */
public interface FCOIDeviceEvent {
	public static final int nCONNECTING = 0; // Device try to connect
	public static final int nCONNECTED = 1; // Device connected
	public static final int nFAILED = 2; // Device failed to connect
	public static final int nLOST = 3; // Comm error
	public static final int nDISCONNECTED = 4; // Device disconnected
	public static final int nCHECKSUMERROR = 5; // Communication checksum error
	public static final int nTIMEOUT = 6;
	
	// Communication Device Event called when the interface is active.
	public void comDevEvtOccured(FCOCDevice Device, int nEventCode);
	
	// Data Device Event when data is received... The value can be retrieved from the Register.getData() method.
	public void dataDevEvtOccured(FCOCDevice Device, String szKey, Object Data);
	
	// When a register is added to the queue we receive its m_szKey name
	public void autoreadRegAddedToQueue(FCOCDevice Device, String szKey);
	
}

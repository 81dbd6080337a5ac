package com.synedex.devices;

/**
 * Callback for I2C scan progress, per address and at completion.
 */
public interface FCOII2CScanBus {
	// I2C Scan Bus Event to update UI when
    //  - Scan is finished
    //  - One address has been scanned and need to be enabled or disabled
	public void scanI2CDevEvtOccured(FCOCDevice Device, int nFoundDeviceAddress, int[] anScanAddressCode);
}

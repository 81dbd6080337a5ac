package com.synedex.examples;

import Serialio.SerialConfig;

import com.synedex.devices.FCOCDevice;
import com.synedex.devices.FCOCRAPDevice;
import com.synedex.devices.FCOCRegisterBase;
import com.synedex.devices.FCOIDeviceEvent;

import java.io.IOException;

/**
 * Example of the library: talks to a serial FRAP device. It adds a few registers, writes one,
 * reads them all back and prints each event.
 *
 * Start: FCOCRAPDeviceExample <serial port> [bit rate code or rate (7 = 9600)] [local address (1)] [remote address (85)]
 */
public class FCOCRAPDeviceExample implements FCOIDeviceEvent
{
	private static final String[] m_aszEVENTS = { "connecting", "connected", "failed", "lost", "disconnected", "checksum error", "time-out" };
	private int m_nDataCount = 0;

	public void comDevEvtOccured(FCOCDevice Device, int nEventCode)
	{
		System.out.println("Event: " + ((nEventCode >= 0 && nEventCode < m_aszEVENTS.length) ? m_aszEVENTS[nEventCode] : "" + nEventCode));
	}

	public synchronized void dataDevEvtOccured(FCOCDevice Device, String szKey, Object Data)
	{
		System.out.println("Data: " + szKey + " = " + Data);
		m_nDataCount++;
		notifyAll();
	}

	public void autoreadRegAddedToQueue(FCOCDevice Device, String szKey) { }

	public static void main(String[] aszArgs) throws IOException, InterruptedException
	{
		if(aszArgs.length < 1)
		{
			System.err.println("Usage: FCOCRAPDeviceExample <serial port> [bit rate] [local address] [remote address]");
			System.exit(1);
		}
		SerialConfig SerCfg = new SerialConfig(aszArgs[0]);
		SerCfg.setBitRate(aszArgs.length > 1 ? Integer.decode(aszArgs[1]) : 7);
		int nLocal = aszArgs.length > 2 ? Integer.decode(aszArgs[2]) : 1;
		int nRemote = aszArgs.length > 3 ? Integer.decode(aszArgs[3]) : 0x55;

		FCOCRAPDeviceExample Events = new FCOCRAPDeviceExample();
		FCOCRAPDevice Device = new FCOCRAPDevice(8, Events, 100, 100, SerCfg, nLocal, nRemote, false, 0);
		Device.addRegister("Counter", 0x10, 4, FCOCRegisterBase.nAT_RW, FCOCRegisterBase.nDT_UINT, false);
		Device.addRegister("Level", 0x11, 2, FCOCRegisterBase.nAT_RW, FCOCRegisterBase.nDT_PERCENT, false);
		Device.addRegister("Label", 0x12, 8, FCOCRegisterBase.nAT_RW, FCOCRegisterBase.nDT_TEXT, false);

		Device.setValue("Counter", 1234L);
		Device.getValue("Counter");
		Device.getValue("Level");
		Device.getValue("Label");

		// Waits for the three answers, or gives up after 3 s
		long lEnd = System.currentTimeMillis() + 3000;
		synchronized(Events)
		{
			while(Events.m_nDataCount < 3 && System.currentTimeMillis() < lEnd) Events.wait(100);
		}
		Device.delete();
		System.exit(Events.m_nDataCount < 3 ? 2 : 0);
	}
}

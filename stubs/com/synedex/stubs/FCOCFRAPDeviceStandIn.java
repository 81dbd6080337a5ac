/*
 * Stand-in for a serial FRAP device (the peer of FCOCRAPDevice), for a machine without one. It
 * opens its end of a serial line through the Serialio API, keeps its registers in a store and
 * answers the reads and writes sent to its address; a request to address 0 is written without an
 * answer. A routed request is answered by the sub-device on that interface, if one was added.
 *
 * Start: FCOCFRAPDeviceStandIn <serial port> [address (85)] [bit rate code or rate (7 = 9600)]
 */
package com.synedex.stubs;

import Serialio.SerialConfig;
import Serialio.SerialPort;
import Serialio.SerialPortLocal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FCOCFRAPDeviceStandIn implements Runnable
{
	private final SerialPort m_Port;
	private final int m_nAddress;
	/** Register address -> its bytes, least significant first */
	private final Map<Integer, byte[]> m_Registers = new HashMap<>();
	private volatile boolean m_isRunning = true;
	private final Thread m_Thread = new Thread(this, "FRAPStandIn");
	/** Sub-devices that routed requests reach: interface -> device */
	private final Map<Integer, FCOCFRAPDeviceStandIn> m_SubDevices = new HashMap<>();

	public FCOCFRAPDeviceStandIn(String szPort, int nAddress, int nBitRate) throws IOException
	{
		SerialConfig SerCfg = new SerialConfig(szPort);
		SerCfg.setBitRate(nBitRate);
		m_Port = new SerialPortLocal(SerCfg);
		m_nAddress = nAddress;
		m_Thread.start();
	}

	private FCOCFRAPDeviceStandIn(int nAddress)
	{
		m_Port = null;
		m_nAddress = nAddress;
	}

	/** A sub-device at nAddress, reached through a routed request on interface nInterface */
	public synchronized void addSubDevice(int nInterface, int nAddress)
	{
		m_SubDevices.put(nInterface, new FCOCFRAPDeviceStandIn(nAddress));
	}

	public static void main(String[] aszArgs) throws IOException
	{
		int nAddress = aszArgs.length > 1 ? Integer.decode(aszArgs[1]) : 0x55;
		new FCOCFRAPDeviceStandIn(aszArgs[0], nAddress, aszArgs.length > 2 ? Integer.decode(aszArgs[2]) : 7);
		System.out.println("FRAP device stand-in at address " + nAddress + " on " + aszArgs[0]);
	}

	public void stop() throws IOException
	{
		m_isRunning = false;
		try { m_Thread.join(1000); } catch (InterruptedException e) { }
		m_Port.close();
	}

	public void run()
	{
		byte[] acBuffer = new byte[1024];
		int nLength = 0;
		while(m_isRunning)
		{
			try
			{
				int nRead = m_Port.getData(acBuffer, nLength, acBuffer.length - nLength);
				if(nRead == 0) { Thread.sleep(2); continue; }
				nLength += nRead;
				// A frame is DEST SRC SIZE ... END CHECKSUM, SIZE counting from itself to END
				while(nLength >= 3 && nLength >= (acBuffer[2] & 0x7F) + 3)
				{
					int nFrame = (acBuffer[2] & 0x7F) + 3;
					byte[] acAnswer = answer(Arrays.copyOf(acBuffer, nFrame));
					if(acAnswer != null) m_Port.putData(acAnswer, 0, acAnswer.length);
					System.arraycopy(acBuffer, nFrame, acBuffer, 0, nLength - nFrame);
					nLength -= nFrame;
				}
				if(nLength == acBuffer.length) nLength = 0;
			}
			catch (IOException | InterruptedException e)
			{
				m_isRunning = false;
			}
		}
	}

	private static byte checksum(byte[] acFrame, int nEnd)
	{
		int nSum = 0;
		for(int i = 0; i < nEnd; i++) nSum += acFrame[i];
		return (byte) nSum;
	}

	/** The answer to one request frame, null when it is not for this device or none is due. */
	synchronized byte[] answer(byte[] acFrame)
	{
		int nDest = acFrame[0] & 0xFF, nEnd = acFrame.length - 2;
		if((nDest != m_nAddress && nDest != 0) || acFrame[nEnd] != (byte) 0xE3 || acFrame[nEnd + 1] != checksum(acFrame, nEnd + 1)) return null;
		if(nDest != 0 && (acFrame[3] & 0xF0) == 0xC0) return route(acFrame);
		int i = nDest == 0 ? 3 : 5;
		if(nDest != 0 && acFrame[3] != (byte) 0xE1) return null;
		ByteArrayOutputStream Answer = new ByteArrayOutputStream();
		Answer.writeBytes(new byte[] { acFrame[1], (byte) m_nAddress, 0, (byte) 0xE2, acFrame[4] });
		while(i + 1 < nEnd)
		{
			int nOp = acFrame[i] & 0xFF, nSize = nOp & 0x1F, nRegister = acFrame[i + 1] & 0xFF;
			if((nOp & 0xE0) == 0x40)
			{
				m_Registers.put(nRegister, Arrays.copyOfRange(acFrame, i + 2, Math.min(i + 2 + nSize, nEnd)));
				i += 2 + nSize;
			}
			else if((nOp & 0xE0) == 0x00)
			{
				Answer.write(0x20 + nSize);
				Answer.write(nRegister);
				Answer.writeBytes(Arrays.copyOf(m_Registers.getOrDefault(nRegister, new byte[0]), nSize));
				i += 2;
			}
			else break;
		}
		if(nDest == 0) return null;
		return close(Answer);
	}

	/** A routed request: ROUTE + interface, 0xFF, nested size, nested request; answered by 0xD0 + interface, size, nested answer */
	private byte[] route(byte[] acFrame)
	{
		FCOCFRAPDeviceStandIn SubDevice = m_SubDevices.get(acFrame[3] & 0x0F);
		byte[] acNested = SubDevice == null ? null : SubDevice.answer(Arrays.copyOfRange(acFrame, 6, 6 + (acFrame[5] & 0x7F)));
		if(acNested == null) return null;
		ByteArrayOutputStream Answer = new ByteArrayOutputStream();
		Answer.writeBytes(new byte[] { acFrame[1], (byte) m_nAddress, 0, (byte) (0xD0 | (acFrame[3] & 0x0F)), (byte) acNested.length });
		Answer.writeBytes(acNested);
		return close(Answer);
	}

	/** Ends an answer with 0xE3, its size and its checksum */
	private static byte[] close(ByteArrayOutputStream Answer)
	{
		Answer.write(0xE3);
		byte[] acAnswer = Arrays.copyOf(Answer.toByteArray(), Answer.size() + 1);
		acAnswer[2] = (byte) (acAnswer.length - 1 - 2);
		acAnswer[acAnswer.length - 1] = checksum(acAnswer, acAnswer.length - 1);
		return acAnswer;
	}
}

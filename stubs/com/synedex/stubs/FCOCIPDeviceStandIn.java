/*
 * Stand-in for the IP interface device and the I2C LED sequencer behind it (the peer of
 * FCOCIPOnlyDevice / FCOCIPDevice), for a machine without the hardware. It keeps every register
 * in a store and computes each answer from what it was sent: TCP port 8010 (register read and
 * write, I2C transactions), UDP port 7010 (network scan, IP change, I2C bus scan).
 *
 * Start: FCOCIPDeviceStandIn [address] [--type 0xB0004] [--mac 00:1A:2B:3C:4D:5E] [--nocard]
 */
package com.synedex.stubs;

import com.synedex.ledsequ.FCOEI2CSeqRegisters;
import com.synedex.utils.FCOCUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.Vector;

public class FCOCIPDeviceStandIn
{
	public static final int nTCPPORT = 8010, nUDPPORT = 7010, nSEQADDRESS = 0x55;
	private static final byte cACK = (byte) 0x87, cNACK = (byte) 0x80;

	/** Interface registers: address -> size (0 = function) */
	private static final int[][] m_anIFREGS = { {0, 4}, {1, 4}, {3, 0}, {4, 0}, {5, 0}, {17, 6}, {18, 4}, {19, 4}, {21, 16}, {24, 1} };
	/** Sequencer registers that the save and restore functions keep */
	private static final FCOEI2CSeqRegisters[] m_aUSERREGS = { FCOEI2CSeqRegisters.MaxCurrentLed1, FCOEI2CSeqRegisters.MaxCurrentLed2,
			FCOEI2CSeqRegisters.MaxCurrentLed3, FCOEI2CSeqRegisters.MaxCurrentLed4, FCOEI2CSeqRegisters.MaxCurrentLed5,
			FCOEI2CSeqRegisters.ButtonThreshold, FCOEI2CSeqRegisters.ButtonAutoCgSens };
	private static final int[] m_anIFUSERREGS = { 18, 19, 21, 24 };
	private static final int nBRIDGECMD = 0x54, nBRIDGEVALUE = 0x55;

	private final Map<Integer, Integer> m_IfSizes = new HashMap<>();
	private final Map<Integer, byte[]> m_IfRegs = new HashMap<>();
	private final Map<Integer, byte[]> m_SeqRegs = new HashMap<>();
	private final Map<Integer, byte[]> m_IfSaved = new HashMap<>(), m_SeqSaved = new HashMap<>();
	/** Sequence memory: action ID -> the 8 wire bytes of ActionValue */
	private final TreeMap<Integer, byte[]> m_Memory = new TreeMap<>();
	/** Devices on the I2C bus that the bridge reads: address -> {type, version, name} */
	private final Map<Integer, Object[]> m_BusDevices = new TreeMap<>();
	private final byte[] m_acMAC;
	private final long m_lSeqType;
	private final boolean m_hasSmartCard;
	private final Random m_Random = new Random();
	private final long m_lStartTime = System.currentTimeMillis();
	private final Vector<Socket> m_Clients = new Vector<>();

	private volatile InetAddress m_IPAddress;
	private volatile boolean m_isRunning = true;
	private ServerSocket m_Server;
	private Thread m_AcceptThread;
	private final DatagramSocket m_UdpSocket;
	private Duration m_ClockOffset = Duration.ZERO;
	private int m_nCardCounter = -1;

	public FCOCIPDeviceStandIn(String szAddress, long lSeqType, byte[] acMAC, boolean hasSmartCard) throws IOException
	{
		m_IPAddress = InetAddress.getByName(szAddress);
		m_lSeqType = lSeqType;
		m_acMAC = acMAC.clone();
		m_hasSmartCard = hasSmartCard;
		for(int[] anReg : m_anIFREGS) m_IfSizes.put(anReg[0], anReg[1]);
		m_BusDevices.put(nSEQADDRESS, new Object[] { lSeqType, 0x00030004L, "LED sequencer" });
		m_BusDevices.put(0x20, new Object[] { 0x00030001L, 0x00010002L, "IO extender" });
		restoreFactory();
		m_UdpSocket = new DatagramSocket(null);
		m_UdpSocket.setReuseAddress(true);
		m_UdpSocket.bind(new InetSocketAddress(nUDPPORT));
		openServer();
		startThread(this::udpLoop, "UDP");
		startThread(this::tickLoop, "Tick");
	}

	public static void main(String[] aszArgs) throws IOException, InterruptedException
	{
		String szAddress = "127.0.0.1";
		long lType = 0xB0004;
		byte[] acMAC = { 0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E };
		boolean hasCard = true;
		for(int i = 0; i < aszArgs.length; i++)
		{
			if(aszArgs[i].equals("--type")) lType = Long.decode(aszArgs[++i]);
			else if(aszArgs[i].equals("--mac"))
			{
				String[] aszMAC = aszArgs[++i].split("[:-]");
				for(int j = 0; j < 6; j++) acMAC[j] = (byte) Integer.parseInt(aszMAC[j], 16);
			}
			else if(aszArgs[i].equals("--nocard")) hasCard = false;
			else szAddress = aszArgs[i];
		}
		new FCOCIPDeviceStandIn(szAddress, lType, acMAC, hasCard);
		System.out.println("IP device stand-in at " + szAddress + " (TCP " + nTCPPORT + ", UDP " + nUDPPORT + "), sequencer type 0x" + Long.toHexString(lType));
		// Its threads are daemons, so the process lives as long as this one waits
		Thread.currentThread().join();
	}

	public synchronized InetAddress getAddress() { return m_IPAddress; }

	/**
	 * Drops off the network: the UDP and listening ports close, and each connection is reset as
	 * soon as it has answered the request in progress or the next one, so the peer's request after
	 * that fails.
	 */
	public synchronized void stop()
	{
		m_isRunning = false;
		m_UdpSocket.close();
		closeServer();
	}

	private static Thread startThread(Runnable Code, String szName)
	{
		Thread T = new Thread(Code, "StandIn-" + szName);
		T.setDaemon(true);
		T.start();
		return T;
	}

	// ------------------------------------------------------------------ register store

	private static byte[] be(long lValue, int nSize)
	{
		byte[] acBytes = new byte[nSize];
		for(int i = 0; i < nSize; i++) acBytes[i] = (byte) (lValue >> (8 * (nSize - 1 - i)));
		return acBytes;
	}

	private static long fromBe(byte[] acBytes)
	{
		long lValue = 0;
		for(byte c : acBytes) lValue = (lValue << 8) | (c & 0xFF);
		return lValue;
	}

	/** Wire bytes of an array register from its elements: element k travels at size-1-k. */
	private static byte[] array(int... anElements)
	{
		byte[] acBytes = new byte[anElements.length];
		for(int k = 0; k < anElements.length; k++) acBytes[anElements.length - 1 - k] = (byte) anElements[k];
		return acBytes;
	}

	private static int element(byte[] acWire, int k) { return acWire[acWire.length - 1 - k] & 0xFF; }

	private void setSeq(FCOEI2CSeqRegisters Reg, long lValue) { m_SeqRegs.put(Reg.m_nRegAdd, be(lValue, Reg.m_nRegSize)); }
	private long getSeq(FCOEI2CSeqRegisters Reg) { return fromBe(m_SeqRegs.get(Reg.m_nRegAdd)); }

	private synchronized void restoreFactory()
	{
		m_IfRegs.put(0, be(0x00030001L, 4));
		m_IfRegs.put(1, be(0x00020005L, 4));
		m_IfRegs.put(17, m_acMAC.clone());
		restoreInterfaceFactory();
		for(FCOEI2CSeqRegisters Reg : FCOEI2CSeqRegisters.values()) m_SeqRegs.put(Reg.m_nRegAdd, new byte[Reg.m_nRegSize]);
		m_SeqRegs.put(nBRIDGECMD, new byte[3]);
		m_SeqRegs.put(nBRIDGEVALUE, new byte[16]);
		setSeq(FCOEI2CSeqRegisters.Type, m_lSeqType);
		setSeq(FCOEI2CSeqRegisters.Version, 0x01020304L);
		setSeq(FCOEI2CSeqRegisters.NbPowerUp, 42);
		setSeq(FCOEI2CSeqRegisters.Options, 1);
		setSeq(FCOEI2CSeqRegisters.SmartCardStatus, 0xBF8F);
		for(int i = 0; i < 5; i++) setSeq(FCOEI2CSeqRegisters.valueOf("MaxCurrentLed" + (i + 1)), 0x2000);
		for(int i = 0; i < 5; i++) setSeq(FCOEI2CSeqRegisters.valueOf("Led" + (i + 1) + "Goal"), 0xFFFFFFFFFFFFL);
		m_SeqRegs.put(FCOEI2CSeqRegisters.ButtonThreshold.m_nRegAdd, array(60, 140, 60, 140, 60, 140, 60, 140, 60, 140, 60, 140, 60, 140, 60, 140));
		setSeq(FCOEI2CSeqRegisters.ButtonAutoCgSens, 2);
	}

	/** The interface settings as they leave the factory: address, mask, name and I2C speed. */
	private void restoreInterfaceFactory()
	{
		m_IfRegs.put(18, m_IPAddress.getAddress());
		m_IfRegs.put(19, new byte[] { (byte) 255, 0, 0, 0 });
		m_IfRegs.put(21, Arrays.copyOf("LedSeq IP".getBytes(), 16));
		m_IfRegs.put(24, new byte[] { 24 });
	}

	private static void copy(Map<Integer, byte[]> From, Map<Integer, byte[]> To, int nAddress)
	{
		if(From.containsKey(nAddress)) To.put(nAddress, From.get(nAddress).clone());
	}

	// ------------------------------------------------------------------ TCP

	private synchronized void openServer() throws IOException
	{
		m_Server = new ServerSocket();
		m_Server.setReuseAddress(true);
		m_Server.bind(new InetSocketAddress(m_IPAddress, nTCPPORT));
		ServerSocket Server = m_Server;
		m_AcceptThread = startThread(() -> acceptLoop(Server), "Accept");
	}

	private synchronized void closeServer()
	{
		try { m_Server.close(); } catch (IOException e) { }
		// The port is free only once the thread waiting in accept has left it
		try { m_AcceptThread.join(2000); } catch (InterruptedException e) { }
	}

	private void acceptLoop(ServerSocket Server)
	{
		while(!Server.isClosed())
		{
			try
			{
				Socket Client = Server.accept();
				m_Clients.add(Client);
				startThread(() -> serve(Client), "Client");
			}
			catch (IOException e) { }
		}
	}

	private void serve(Socket Client)
	{
		try
		{
			DataInputStream In = new DataInputStream(Client.getInputStream());
			OutputStream Out = Client.getOutputStream();
			while(true)
			{
				byte[] acHeader = new byte[6];
				In.readFully(acHeader);
				int nLength = ((acHeader[4] & 0xFF) << 8) | (acHeader[5] & 0xFF);
				byte[] acFrame = Arrays.copyOf(acHeader, 6 + nLength + 2);
				In.readFully(acFrame, 6, nLength + 2);
				byte[] acAnswer = answer(acFrame, nLength);
				if(acAnswer != null) Out.write(acAnswer);
				Out.flush();
				if(!m_isRunning) break;
			}
		}
		catch (IOException e) { }
		finally
		{
			m_Clients.remove(Client);
			reset(Client);
		}
	}

	private static void reset(Socket Client)
	{
		try { Client.setSoLinger(true, 0); Client.close(); } catch (IOException e) { }
	}

	private static boolean isChecksumOK(byte[] acFrame, int nLength)
	{
		byte[] acCopy = Arrays.copyOf(acFrame, nLength + 2);
		FCOCUtils.addChecksum(acCopy, nLength);
		return acCopy[nLength] == acFrame[nLength] && acCopy[nLength + 1] == acFrame[nLength + 1];
	}

	private static byte[] frame(int nCode, byte[] acFrameIn, byte[] acParams)
	{
		byte[] acFrame = new byte[8 + acParams.length];
		acFrame[1] = (byte) nCode;
		acFrame[2] = acFrameIn[2];
		acFrame[3] = acFrameIn[3];
		acFrame[4] = (byte) (acParams.length >> 8);
		acFrame[5] = (byte) acParams.length;
		System.arraycopy(acParams, 0, acFrame, 6, acParams.length);
		FCOCUtils.addChecksum(acFrame, 6 + acParams.length);
		return acFrame;
	}

	/** The answer frame to a TCP request, null when none is due. */
	synchronized byte[] answer(byte[] acFrame, int nLength)
	{
		if(!isChecksumOK(acFrame, 6 + nLength)) return null;
		ByteArrayOutputStream Params = new ByteArrayOutputStream();
		int nEnd = 6 + nLength;
		switch(acFrame[1] & 0xFF)
		{
			case 33:
				for(int i = 6; i < nEnd; i++) readInterface(acFrame[i] & 0xFF, Params);
				return frame(35, acFrame, Params.toByteArray());
			case 34:
				for(int i = 6; i < nEnd; )
				{
					int nAddress = acFrame[i++] & 0xFF;
					Integer nSize = m_IfSizes.get(nAddress);
					if(nSize == null || i + nSize > nEnd) break;
					writeInterface(nAddress, Arrays.copyOfRange(acFrame, i, i + nSize));
					i += nSize;
				}
				return frame(36, acFrame, new byte[0]);
			case 7:
				for(int i = 6; i < nEnd; )
				{
					if(i + 2 > nEnd) return frame(9, acFrame, new byte[] { 3 });
					int nI2CAddress = acFrame[i] & 0xFF, nWrite = acFrame[i + 1] & 0xFF;
					if(i + 2 + nWrite + 1 > nEnd) return frame(9, acFrame, new byte[] { 3 });
					byte[] acWrite = Arrays.copyOfRange(acFrame, i + 2, i + 2 + nWrite);
					int nRead = acFrame[i + 2 + nWrite] & 0xFF;
					i += 3 + nWrite;
					i2cTransaction(nI2CAddress, acWrite, nRead, Params);
				}
				return frame(8, acFrame, Params.toByteArray());
			default:
				return null;
		}
	}

	private void readInterface(int nAddress, ByteArrayOutputStream Params)
	{
		byte[] acValue = m_IfRegs.get(nAddress);
		if(acValue == null) return;
		Params.write(nAddress);
		Params.writeBytes(acValue);
	}

	private void writeInterface(int nAddress, byte[] acValue)
	{
		switch(nAddress)
		{
			case 3: for(int n : m_anIFUSERREGS) copy(m_IfRegs, m_IfSaved, n); break;
			case 4: for(int n : m_anIFUSERREGS) copy(m_IfSaved, m_IfRegs, n); break;
			case 5: restoreInterfaceFactory(); break;
			case 18: case 19: case 21: case 24: m_IfRegs.put(nAddress, acValue); break;
			default: break;
		}
	}

	// ------------------------------------------------------------------ I2C and the sequencer

	private void i2cTransaction(int nI2CAddress, byte[] acWrite, int nRead, ByteArrayOutputStream Params)
	{
		if(nI2CAddress != nSEQADDRESS || acWrite.length == 0)
		{
			Params.writeBytes(new byte[nRead]);
			Params.write(cNACK);
			return;
		}
		int nRegister = acWrite[0] & 0xFF;
		if(acWrite.length > 1) writeSequencer(nRegister, Arrays.copyOfRange(acWrite, 1, acWrite.length));
		else if(nRead == 0) callSequencer(nRegister);
		if(nRead > 0)
		{
			byte[] acValue = readSequencer(nRegister);
			Params.writeBytes(Arrays.copyOf(acValue == null ? new byte[0] : acValue, nRead));
		}
		Params.write(cACK);
	}

	private byte[] readSequencer(int nRegister)
	{
		// The clock is the host's local time plus the offset that the last TimeW write set; a
		// board keeps its own clock instead.
		if(nRegister == FCOEI2CSeqRegisters.TimeR.m_nRegAdd) return clockBytes(LocalDateTime.now().plus(m_ClockOffset));
		if(nRegister == FCOEI2CSeqRegisters.ServiceTime.m_nRegAdd) return be(3600 + (System.currentTimeMillis() - m_lStartTime) / 1000, 4);
		// Voltage and temperature are random on each read, here 24.0 to 24.4 and 35.0 to 35.9
		// scaled by 65536, and are not measured as on the board.
		if(nRegister == FCOEI2CSeqRegisters.Voltage.m_nRegAdd) return be((long) ((24.0 + m_Random.nextInt(5) / 10.0) * 65536), 4);
		if(nRegister == FCOEI2CSeqRegisters.Temperature.m_nRegAdd) return be((long) ((35.0 + m_Random.nextInt(10) / 10.0) * 65536), 4);
		if(nRegister == FCOEI2CSeqRegisters.ButtonSensorsVal.m_nRegAdd)
		{
			int[] anValues = new int[8];
			for(int k = 0; k < 8; k++) anValues[k] = 90 + 10 * k + m_Random.nextInt(5);
			return array(anValues);
		}
		return m_SeqRegs.get(nRegister);
	}

	private static byte[] clockBytes(LocalDateTime Time)
	{
		return array(FCOCUtils.int2Bcd(Time.getSecond()), FCOCUtils.int2Bcd(Time.getMinute()), FCOCUtils.int2Bcd(Time.getHour()),
				1 << (Time.getDayOfWeek().getValue() - 1), FCOCUtils.int2Bcd(Time.getDayOfMonth()), FCOCUtils.int2Bcd(Time.getMonthValue()),
				FCOCUtils.int2Bcd(Time.getYear() - 2000), 0);
	}

	private void writeSequencer(int nRegister, byte[] acValue)
	{
		if(!m_SeqRegs.containsKey(nRegister)) return;
		m_SeqRegs.put(nRegister, Arrays.copyOf(acValue, m_SeqRegs.get(nRegister).length));
		if(nRegister == FCOEI2CSeqRegisters.SeqBreakCfg.m_nRegAdd)
		{
			int nStatus = element(m_SeqRegs.get(nRegister), 0) & 0x03;
			// 0x01 play runs, 0x02 pauses, 0x03 steps: each step command moves one action on
			if(nStatus == 3) nextAction();
			if(nStatus != 0) m_SeqRegs.put(FCOEI2CSeqRegisters.SeqBreakStatus.m_nRegAdd, array(new int[] { 0, 0, 3, 2 }[nStatus], 0, 0, 0));
		}
		else if(nRegister == FCOEI2CSeqRegisters.TimeW.m_nRegAdd)
		{
			byte[] acTime = m_SeqRegs.get(nRegister);
			LocalDateTime BoardTime = LocalDateTime.of(2000 + FCOCUtils.bcd2Int((byte) element(acTime, 6)), FCOCUtils.bcd2Int((byte) element(acTime, 5)),
					FCOCUtils.bcd2Int((byte) element(acTime, 4)), FCOCUtils.bcd2Int((byte) element(acTime, 2)),
					FCOCUtils.bcd2Int((byte) element(acTime, 1)), FCOCUtils.bcd2Int((byte) element(acTime, 0)));
			m_ClockOffset = Duration.between(LocalDateTime.now(), BoardTime);
		}
		else if(nRegister == nBRIDGECMD) bridge();
	}

	private void callSequencer(int nRegister)
	{
		FCOEI2CSeqRegisters Reg = null;
		for(FCOEI2CSeqRegisters R : FCOEI2CSeqRegisters.values()) if(R.m_nRegAdd == nRegister && R.m_nRegSize == 0) Reg = R;
		if(Reg == null) return;
		switch(Reg)
		{
			case Reset: setSeq(FCOEI2CSeqRegisters.ActualActionID, 0); break;
			case SaveUser: for(FCOEI2CSeqRegisters R : m_aUSERREGS) copy(m_SeqRegs, m_SeqSaved, R.m_nRegAdd); break;
			case RestoreUser: for(FCOEI2CSeqRegisters R : m_aUSERREGS) copy(m_SeqSaved, m_SeqRegs, R.m_nRegAdd); break;
			case RestoreFactory:
				Map<Integer, byte[]> Kept = new HashMap<>(m_IfRegs);
				restoreFactory();
				m_IfRegs.putAll(Kept);
				break;
			case ForceUpdateActV:
			{
				long lActionID = getSeq(FCOEI2CSeqRegisters.ActionID);
				int nID = (int) (lActionID >> 8);
				if((lActionID & 0xFF) == 3) m_Memory.put(nID, m_SeqRegs.get(FCOEI2CSeqRegisters.ActionValue.m_nRegAdd).clone());
				else if((lActionID & 0xFF) == 1) m_SeqRegs.put(FCOEI2CSeqRegisters.ActionValue.m_nRegAdd, action(nID));
				break;
			}
			case ButtonAutoCfg:
			{
				// The sensitivity (1 low .. 3 high) sets how far the thresholds lie around the
				// values the sensors read now.
				long lSensitivity = Math.max(1, Math.min(3, getSeq(FCOEI2CSeqRegisters.ButtonAutoCgSens)));
				int nMargin = (int) (4 - lSensitivity) * 15;
				byte[] acSensors = readSequencer(FCOEI2CSeqRegisters.ButtonSensorsVal.m_nRegAdd);
				int[] anThresholds = new int[16];
				for(int k = 0; k < 8; k++)
				{
					anThresholds[2 * k] = Math.max(0, element(acSensors, k) - nMargin);
					anThresholds[2 * k + 1] = Math.min(255, element(acSensors, k) + nMargin);
				}
				m_SeqRegs.put(FCOEI2CSeqRegisters.ButtonThreshold.m_nRegAdd, array(anThresholds));
				break;
			}
			case WriteSmartCard:
				m_nCardCounter = m_hasSmartCard ? 0 : -1;
				setSeq(FCOEI2CSeqRegisters.SmartCardStatus, m_hasSmartCard ? 0x0F0F : 0x8080);
				break;
			default: break;
		}
	}

	/** The stored action at this ID; memory never written reads as erased. */
	private byte[] action(int nID)
	{
		byte[] acAction = m_Memory.get(nID);
		if(acAction == null) { acAction = new byte[8]; Arrays.fill(acAction, (byte) 0xFF); }
		return acAction.clone();
	}

	private static boolean isEOF(byte[] acAction)
	{
		for(byte c : acAction) if(c != (byte) 0xFF) return false;
		return true;
	}

	/** Count of the stored actions before the end mark. */
	private int sequenceLength()
	{
		int n = 0;
		while(!isEOF(action(n))) n++;
		return n;
	}

	private void nextAction()
	{
		long lNext = getSeq(FCOEI2CSeqRegisters.ActualActionID) + 1;
		if(lNext >= sequenceLength()) lNext = 0;
		setSeq(FCOEI2CSeqRegisters.ActualActionID, lNext);
	}

	/** Reads flags & 0x1F bytes of a register of the addressed bus device into SeqBridgeValue. */
	private void bridge()
	{
		byte[] acCmd = m_SeqRegs.get(nBRIDGECMD);
		int nAddress = element(acCmd, 0) >> 1, nRegister = element(acCmd, 1), nFlags = element(acCmd, 2) & ~0x40;
		int[] anValue = new int[16];
		Object[] aDevice = m_BusDevices.get(nAddress);
		if(aDevice != null)
		{
			byte[] acRead = new byte[16];
			if(nRegister == 0x00 || nRegister == 0x01)
			{
				long lValue = (Long) aDevice[nRegister];
				for(int k = 0; k < 4; k++) acRead[k] = (byte) (lValue >> (8 * k));
			}
			else if(nRegister == 0x15)
			{
				byte[] acName = ((String) aDevice[2]).getBytes();
				for(int k = 0; k < acName.length && k < 16; k++) acRead[15 - k] = acName[k];
			}
			for(int k = 0; k < (nFlags & 0x1F) && k < 16; k++) anValue[k] = acRead[k];
			nFlags |= 0x20;
		}
		else nFlags &= ~0x20;
		m_SeqRegs.put(nBRIDGEVALUE, array(anValue));
		m_SeqRegs.put(nBRIDGECMD, array(element(acCmd, 0), nRegister, nFlags));
	}

	private void tickLoop()
	{
		while(m_isRunning)
		{
			try { Thread.sleep(100); } catch (InterruptedException e) { }
			synchronized(this)
			{
				boolean isRunning = (getSeq(FCOEI2CSeqRegisters.Options) & 1) == 1;
				if(isRunning && element(m_SeqRegs.get(FCOEI2CSeqRegisters.SeqBreakStatus.m_nRegAdd), 0) == 0) nextAction();
				if(m_nCardCounter >= 0)
				{
					// The copy goes on one action per tick, then reports the end
					m_nCardCounter++;
					boolean isDone = m_nCardCounter >= sequenceLength();
					setSeq(FCOEI2CSeqRegisters.SmartCardStatus, ((long) m_nCardCounter << 16) | (isDone ? 0xBF8F : 0x0F0F));
					if(isDone) m_nCardCounter = -1;
				}
			}
		}
	}

	// ------------------------------------------------------------------ UDP

	private void udpLoop()
	{
		byte[] acBuffer = new byte[512];
		while(m_isRunning)
		{
			try
			{
				DatagramPacket Packet = new DatagramPacket(acBuffer, acBuffer.length);
				m_UdpSocket.receive(Packet);
				if(Packet.getLength() < 8) continue;
				byte[] acFrame = Arrays.copyOf(acBuffer, Packet.getLength());
				int nLength = ((acFrame[4] & 0xFF) << 8) | (acFrame[5] & 0xFF);
				if(6 + nLength + 2 > acFrame.length) continue;
				byte[] acAnswer = udpAnswer(acFrame, nLength);
				if(acAnswer == null) continue;
				try(DatagramSocket Reply = new DatagramSocket(new InetSocketAddress(getAddress(), 0)))
				{
					Reply.send(new DatagramPacket(acAnswer, acAnswer.length, Packet.getSocketAddress()));
				}
			}
			catch (IOException e) { }
		}
	}

	private synchronized byte[] udpAnswer(byte[] acFrame, int nLength) throws IOException
	{
		if(!m_isRunning || !isChecksumOK(acFrame, 6 + nLength)) return null;
		switch(acFrame[1] & 0xFF)
		{
			case 33:
				return answer(acFrame, nLength);
			case 0x2A:
			{
				if(nLength < 14 || !Arrays.equals(Arrays.copyOfRange(acFrame, 6, 12), m_acMAC)) return null;
				// The device takes the new address at once: TCP and UDP answers move to it
				closeServer();
				for(Socket Client : m_Clients.toArray(new Socket[0])) reset(Client);
				m_IPAddress = InetAddress.getByAddress(Arrays.copyOfRange(acFrame, 12, 16));
				m_IfRegs.put(18, m_IPAddress.getAddress());
				m_IfRegs.put(19, Arrays.copyOfRange(acFrame, 16, 20));
				openServer();
				return null;
			}
			case 5:
			{
				ByteArrayOutputStream Found = new ByteArrayOutputStream();
				// The bus scan lists only the fixed devices that the constructor put in
				// m_BusDevices: those the request names, or all of them when it names none. A real
				// I2C scan reports the devices that answer on the bus.
				for(int nAddress : m_BusDevices.keySet())
				{
					boolean isAsked = nLength == 0;
					for(int i = 6; i < 6 + nLength; i++) if((acFrame[i] & 0xFF) == nAddress) isAsked = true;
					if(isAsked) Found.write(nAddress);
				}
				return frame(6, acFrame, Found.toByteArray());
			}
			default:
				return null;
		}
	}
}

package com.synedex.devices;

import static com.synedex.FCOCTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import com.synedex.stubs.FCOCIPDeviceStandIn;
import com.synedex.utils.FCOCUtils;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The library as another program uses it, against the IP device stand-in (in the tests' loopback
 * namespace).
 */
class FCOCIPDeviceLibraryTest implements FCOIIPDeviceEvent
{
	private FCOCIPDeviceStandIn m_Device;
	/**
	 * These are concurrent collections because the callbacks write from the device threads while
	 * the test thread reads.
	 */
	private final List<Integer> m_Events = new CopyOnWriteArrayList<>();
	private final Map<String, Object> m_Data = new ConcurrentHashMap<>();

	@BeforeEach
	void start() throws Exception
	{
		// A new device for each test gives every test fresh register values. 0xB0002 comes back as
		// Seq.Type, and the six bytes come back reversed as MAC.
		m_Device = new FCOCIPDeviceStandIn("127.0.0.1", 0xB0002, new byte[] { 2, 4, 6, 8, 10, 12 }, true);
	}

	@AfterEach
	void stop() { m_Device.stop(); }

	public void comDevEvtOccured(FCOCDevice Device, int nEventCode) { m_Events.add(nEventCode); }
	public void dataDevEvtOccured(FCOCDevice Device, String szKey, Object Data) { m_Data.put(szKey, Data); }
	public void autoreadRegAddedToQueue(FCOCDevice Device, String szKey) { }
	public void comI2CEvtOccured(FCOCIPDevice CIPDev, String szFormattedInfo, int nDetails) { m_Events.add(1000 + nDetails); }
	public void dataI2CDevEvtOccured(FCOCIPDevice CIPDev, String szRegName, String szInfo, Object DataObj) { m_Data.put(szRegName + "." + szInfo, DataObj); }
	public void autoreadI2CRegAddedToQueue(FCOCDevice Dev, String szAddQueueTime, String szRegName) { }

	/** A device at 127.0.0.3 that answers each TCP request frame with what Answer makes of it */
	private static ServerSocket fakeDevice(Function<byte[], byte[]> Answer) throws Exception
	{
		// It uses the same port as FCOCIPDeviceStandIn on another loopback address, so both can
		// listen. The backlog of 1 is enough for the single client.
		ServerSocket Server = new ServerSocket(FCOCIPDeviceStandIn.nTCPPORT, 1, InetAddress.getByName("127.0.0.3"));
		new Thread(() -> {
			try(Socket Client = Server.accept())
			{
				DataInputStream In = new DataInputStream(Client.getInputStream());
				while(true)
				{
					// Bytes 4-5 hold the big-endian parameter count; 8 adds the 6 header bytes and
					// 2 checksum bytes. Example: 5 parameters make a 13-byte frame. When the
					// client closes, a read fails and the catch ends the thread.
					byte[] acFrame = In.readNBytes(6);
					acFrame = Arrays.copyOf(acFrame, 8 + ((acFrame[4] & 0xFF) << 8 | (acFrame[5] & 0xFF)));
					In.readFully(acFrame, 6, acFrame.length - 6);
					Client.getOutputStream().write(Answer.apply(acFrame));
				}
			}
			catch(Exception e) { }
		}).start();
		return Server;
	}

	private static byte[] frame(int nCode, int... anParams)
	{
		// Byte 1 is the code, byte 5 is the parameter count (enough below 256), and parameters
		// start at byte 6. addChecksum writes the last two bytes over the first 6 + n.
		byte[] acFrame = new byte[8 + anParams.length];
		acFrame[1] = (byte) nCode;
		acFrame[5] = (byte) anParams.length;
		for(int i = 0; i < anParams.length; i++) acFrame[6 + i] = (byte) anParams[i];
		FCOCUtils.addChecksum(acFrame, 6 + anParams.length);
		return acFrame;
	}

	@Test
	void answersThatArriveTogetherOrAsABusError() throws Exception
	{
		// A write answer and a read answer in one socket read: both are handled
		try(ServerSocket Server = fakeDevice(acFrame -> acFrame[1] != 33 ? frame(36) : ByteBuffer.allocate(21).put(frame(36)).put(frame(35, 0x81, 0, 0, 0, 42)).array()))
		{
			FCOCIPOnlyDevice Dev = new FCOCIPOnlyDevice("127.0.0.3", 8, this);
			Dev.addRegister("High", 0x81, 4, 1, 1, false);
			Dev.getValue("High");
			assertTrue(waitFor(() -> Long.valueOf(42).equals(m_Data.get("High")), 5000), m_Data.toString());
			Dev.delete();
		}
		// A bus error answers the whole I2C packet: the next reply belongs to the next request
		boolean[] isFirst = { true };
		// The condition is true only for the first request, which it also clears. That request
		// gets bus error frame 9, and every later one gets frame 8.
		try(ServerSocket Server = fakeDevice(acFrame -> isFirst[0] && !(isFirst[0] = false) ? frame(9, 2) : frame(8, 0, 0, 0, 7, 0x87)))
		{
			FCOCIPDevice Dev = new FCOCIPDevice("127.0.0.3", 8, this);
			Dev.addSubDevice("Seq", 0x55, 8, 0);
			Dev.addI2CDeviceRegister("Seq", "Type", 0x00, 4, 1, 1, false);
			Dev.addI2CDeviceRegister("Seq", "Var1", 0x41, 4, 3, 0, false);
			Dev.getI2CValue("Seq", "Type");
			// Type ends with a time-out event and no data, so the next reply has to be matched to
			// Var1.
			assertTrue(waitFor(() -> m_Events.contains(1000 + FCOIIPDeviceEvent.nTIMEOUT), 5000), m_Events.toString());
			Dev.getI2CValue("Seq", "Var1");
			assertTrue(waitFor(() -> m_Data.containsKey("Seq.Var1"), 5000), m_Data.toString());
			assertEquals(7L, m_Data.get("Seq.Var1"));
			assertFalse(m_Data.containsKey("Seq.Type"));
			Dev.delete();
		}
	}

	@Test
	void onlyDeviceReadsWritesAndCalls() throws Exception
	{
		FCOCIPOnlyDevice Dev = new FCOCIPOnlyDevice("127.0.0.1", 8, this);
		Dev.setThreadSleepTime(20);
		Dev.addRegister("Version", 1, 4, 1, 1, false);
		Dev.addRegister("Name", 21, 16, 3, 4, false);
		Dev.addRegister("MAC", 17, 6, 1, 5, false);
		Dev.addRegister("SaveUser", 3, 0, 0, -1, false);
		Dev.addRegister("RestoreUser", 4, 0, 0, -1, false);
		// setValue on Version and call on Name throw at once, in the caller's thread.
		assertThrows(IllegalArgumentException.class, () -> Dev.setValue("Version", 3L));
		assertThrows(IllegalArgumentException.class, () -> Dev.call("Name"));
		Dev.setValue("Name", "Bench");
		Dev.call("SaveUser");
		Dev.getValue("Version");
		Dev.getValue("MAC");
		Dev.getValue("Name");
		assertTrue(waitFor(() -> "Bench".equals(m_Data.get("Name")), 5000));
		// A queued write carries the register's value when it goes out, so one change at a time
		Dev.setValue("Name", "Other");
		Dev.getValue("Name");
		assertTrue(waitFor(() -> "Other".equals(m_Data.get("Name")), 5000));
		Dev.call("RestoreUser");
		Dev.getValue("Name");
		assertTrue(waitFor(() -> "Bench".equals(m_Data.get("Name")), 5000));
		assertEquals(0x00020005L, m_Data.get("Version"));
		// MAC comes back in the reverse order of the bytes given to the device.
		assertArrayEquals(new Byte[] { 12, 10, 8, 6, 4, 2 }, (Byte[]) m_Data.get("MAC"));
		// The first two events, in order, are connecting and then connected.
		assertEquals(Arrays.asList(FCOIDeviceEvent.nCONNECTING, FCOIDeviceEvent.nCONNECTED), m_Events.subList(0, 2));
		Dev.delete();
		assertTrue(waitFor(() -> m_Events.contains(FCOIDeviceEvent.nDISCONNECTED), 5000));
	}

	@Test
	void i2cSubDeviceRegistersAndBusScan() throws Exception
	{
		FCOCIPDevice Dev = new FCOCIPDevice("127.0.0.1", 8, this);
		Dev.setThreadSleepTime(20);
		Dev.addSubDevice("Seq", 0x55, 8, 0);
		Dev.addI2CDeviceRegister("Seq", "Type", 0x00, 4, 1, 1, false);
		Dev.addI2CDeviceRegister("Seq", "Var1", 0x41, 4, 3, 0, false);
		Dev.addI2CDeviceRegister("Seq", "Reset", 0x02, 0, 0, -1, false);
		Dev.addSubDevice("Absent", 0x30, 8, 0);
		Dev.addI2CDeviceRegister("Absent", "Type", 0x00, 4, 1, 1, false);
		Dev.setI2CValue("Seq", "Var1", -5L);
		Dev.callI2C("Seq", "Reset");
		Dev.getI2CValue("Seq", "Type");
		Dev.getI2CValue("Seq", "Var1");
		assertTrue(waitFor(() -> m_Data.containsKey("Seq.Var1"), 5000));
		assertEquals(0xB0002L, m_Data.get("Seq.Type"));
		// The -5 written to Var1 reads back as -5L, with its sign kept.
		assertEquals(-5L, m_Data.get("Seq.Var1"));
		assertTrue(m_Events.contains(1000 + FCOIIPDeviceEvent.nOK));
		// A device that does not acknowledge gives a bad ack and no data
		Dev.getI2CValue("Absent", "Type");
		assertTrue(waitFor(() -> m_Events.contains(1000 + FCOIIPDeviceEvent.nBADACK), 5000));
		assertFalse(m_Data.containsKey("Absent.Type"));
		// The UDP bus scan reports the addresses present, all of them or those asked for
		List<int[]> Found = new CopyOnWriteArrayList<>();
		// Only the first nCount entries of the address array are kept.
		Dev.scanI2Cbus((Device, nCount, anAddresses) -> Found.add(Arrays.copyOf(anAddresses, nCount)));
		assertTrue(waitFor(() -> Found.size() == 1, 5000));
		// A full scan finds 0x20 and 0x55. Asking for 0x55 and 0x31 reports only 0x55, which is
		// present.
		assertArrayEquals(new int[] { 0x20, 0x55 }, Found.get(0));
		Dev.scanI2Cbus((Device, nCount, anAddresses) -> Found.add(Arrays.copyOf(anAddresses, nCount)), new int[] { 0x55, 0x31 });
		assertTrue(waitFor(() -> Found.size() == 2, 5000));
		assertArrayEquals(new int[] { 0x55 }, Found.get(1));
		// delete lets the communication thread send what is still queued, without waiting out its limit
		long lStart = System.nanoTime();
		Dev.setI2CValue("Seq", "Var1", 9L);
		Dev.delete();
		// Under 1.5 s shows that delete did not wait out the thread's time limit.
		assertTrue(System.nanoTime() - lStart < 1_500_000_000L);
	}
}

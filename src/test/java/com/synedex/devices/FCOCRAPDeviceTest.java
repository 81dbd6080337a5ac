/*
 * Tests FCOCRAPDevice over a real serial path: before each test socat links two pseudo-terminals
 * in a temporary folder, an FCOCFRAPDeviceStandIn serves one end and the device opens the other.
 * The test class is the device's event listener, so link events collect in m_Events and values
 * read back collect in m_Data, keyed by register name. Tests queue writes and reads, then poll
 * those collections with waitFor until the expected entries arrive or the limit passes. The last
 * test runs the example program as a child JVM on the same port and checks its output and exit
 * code.
 */
package com.synedex.devices;

import static com.synedex.FCOCTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import Serialio.SerialConfig;

import com.synedex.stubs.FCOCFRAPDeviceStandIn;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FCOCRAPDevice over a serial line to the FRAP device stand-in: a linked pseudo-terminal pair
 * made by socat.
 */
class FCOCRAPDeviceTest implements FCOIDeviceEvent
{
	/**
	 * JUnit makes a fresh folder per test, so each test gets its own pair of pseudo-terminal
	 * links.
	 */
	@TempDir File m_Dir;
	private Process m_Socat;
	private FCOCFRAPDeviceStandIn m_StandIn;
	/**
	 * Events and values arrive from the device's own thread while the test thread reads them,
	 * hence the concurrent collections.
	 */
	private final List<Integer> m_Events = new CopyOnWriteArrayList<>();
	private final Map<String, Object> m_Data = new ConcurrentHashMap<>();

	public void comDevEvtOccured(FCOCDevice Device, int nEventCode) { m_Events.add(nEventCode); }
	public void dataDevEvtOccured(FCOCDevice Device, String szKey, Object Data) { m_Data.put(szKey, Data); }
	public void autoreadRegAddedToQueue(FCOCDevice Device, String szKey) { }

	@BeforeEach
	void start() throws Exception
	{
		File A = new File(m_Dir, "ttyA"), B = new File(m_Dir, "ttyB");
		// The raw and echo=0 options make the link pass bytes unchanged and send nothing back on
		// its own; socat creates the two link paths once it is running.
		m_Socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + A, "pty,raw,echo=0,link=" + B).start();
		// The links appear some time after the process starts, and the serial port cannot be
		// opened before they exist, so this waits up to 5000 ms.
		assertTrue(waitFor(() -> A.exists() && B.exists(), 5000));
		m_StandIn = new FCOCFRAPDeviceStandIn(B.getPath(), 0x55, 7);
	}

	@AfterEach
	void stop() throws Exception
	{
		// FCOCFRAPDeviceStandIn is stopped before socat is ended, so its port is closed before the
		// link goes away.
		m_StandIn.stop();
		m_Socat.destroy();
		// socat removes its links as it ends, which must happen before the folder is deleted
		m_Socat.waitFor();
	}

	/**
	 * Opens the device on the ttyA end with four registers; nRemote is the address the requests go
	 * to, 0x55 to match FCOCFRAPDeviceStandIn and 0x30 for an address nothing answers.
	 */
	private FCOCRAPDevice open(int nRemote) throws Exception
	{
		SerialConfig SerCfg = new SerialConfig(new File(m_Dir, "ttyA").getPath());
		SerCfg.setBitRate(11);
		// Passing this makes the test receive every event and value the device reports.
		FCOCRAPDevice Dev = new FCOCRAPDevice(8, this, 100, 50, SerCfg, 1, nRemote, false, 0);
		Dev.addRegister("Counter", 0x10, 4, 3, 0, false);
		Dev.addRegister("Level", 0x11, 2, 3, 3, false);
		Dev.addRegister("Label", 0x12, 8, 3, 4, false);
		Dev.addRegister("Flags", 0x13, 1, 3, 2, false);
		return Dev;
	}

	@Test
	void writesAndReadsBack() throws Exception
	{
		FCOCRAPDevice Dev = open(0x55);
		// A register of size 32 is expected to be refused at once with an exception, while the
		// sizes up to 8 above are accepted.
		assertThrows(IllegalArgumentException.class, () -> Dev.addRegister("Big", 0x20, 32, 3, 5, false));
		// BitSet equality compares only which bits are set, so the value read back must hold
		// exactly bits 1 and 7.
		java.util.BitSet Flags = new java.util.BitSet(8);
		Flags.set(1);
		Flags.set(7);
		Dev.setValue("Counter", -1234L);
		Dev.setValue("Level", 50.0);
		Dev.setValue("Label", "Bench");
		Dev.setValue("Flags", Flags);
		// The reads are queued after all four writes, so the values reported come from the device
		// after it took the writes, which proves the round trip for each type.
		for(String szName : new String[] { "Counter", "Level", "Label", "Flags" }) Dev.getValue(szName);
		assertTrue(waitFor(() -> m_Data.size() == 4, 5000), m_Data.toString());
		assertEquals(-1234L, m_Data.get("Counter"));
		assertEquals(50.0, m_Data.get("Level"));
		assertEquals("Bench", m_Data.get("Label"));
		assertEquals(Flags, m_Data.get("Flags"));
		assertTrue(m_Events.contains(FCOIDeviceEvent.nCONNECTED));
		// The assertion follows delete() without waiting, so the disconnect event is expected to
		// be reported before delete() returns.
		Dev.delete();
		assertTrue(m_Events.contains(FCOIDeviceEvent.nDISCONNECTED));
	}

	@Test
	void subDeviceAnswersThroughItsRoute() throws Exception
	{
		// The same 2 and 0x31 are given to FCOCFRAPDeviceStandIn here and to the device's
		// sub-device below, so the request reaches the sub-device through that route.
		m_StandIn.addSubDevice(2, 0x31);
		FCOCRAPDevice Dev = open(0x55);
		FCOCDevice Sub = Dev.addSubDevice("Sub", 0x31, 8, 2);
		Sub.addRegister("SubCounter", 0x10, 2, 3, 0, false);
		Sub.setValue("SubCounter", 4321L);
		Sub.getValue("SubCounter");
		// Long.valueOf(...).equals(...) is false while the key is still missing, so the poll keeps
		// going rather than failing on null.
		assertTrue(waitFor(() -> Long.valueOf(4321).equals(m_Data.get("SubCounter")), 5000), m_Data.toString());
		Dev.delete();
	}

	@Test
	void unansweredAddressTimesOut() throws Exception
	{
		FCOCRAPDevice Dev = open(0x30);
		Dev.getValue("Counter");
		// Nothing answers 0x30, so the read is expected to end in a time-out event and report no
		// value.
		assertTrue(waitFor(() -> m_Events.contains(FCOIDeviceEvent.nTIMEOUT), 5000), m_Events.toString());
		assertTrue(m_Data.isEmpty());
		// A request to address 0 is sent to all and waits for no answer
		Dev.setNewRemoteAddress(0);
		Dev.setValue("Counter", 77L);
		// m_WriteQueue is reachable because the test shares the device's package; it empties
		// without any answer arriving.
		assertTrue(waitFor(() -> Dev.m_WriteQueue.isEmpty(), 5000));
		Dev.setNewRemoteAddress(0x55);
		Dev.getValue("Counter");
		// Reading back from 0x55 shows that the write sent to address 0 did reach
		// FCOCFRAPDeviceStandIn.
		assertTrue(waitFor(() -> Long.valueOf(77).equals(m_Data.get("Counter")), 5000));
		Dev.delete();
	}

	@Test
	void exampleProgramPrintsEvents() throws Exception
	{
		// The child JVM uses the same Java and class path as the test, so it finds the example
		// class and the serial library.
		String szJava = System.getProperty("java.home") + "/bin/java", szPort = new File(m_Dir, "ttyA").getPath();
		String szClassPath = System.getProperty("java.class.path");
		Process Example = new ProcessBuilder(szJava, "-cp", szClassPath, "com.synedex.examples.FCOCRAPDeviceExample", szPort).redirectErrorStream(true).start();
		// All output is read before waitFor, so a full pipe cannot block the child while the test
		// waits for it to end.
		String szOutput = new String(Example.getInputStream().readAllBytes());
		assertEquals(0, Example.waitFor(), szOutput);
		assertTrue(szOutput.contains("Event: connected") && szOutput.contains("Data: Counter = 1234"), szOutput);
		// The second run passes three more arguments, the last being 0x30, which nothing answers;
		// exit code 2, a time-out line and no data line are expected.
		Example = new ProcessBuilder(szJava, "-cp", szClassPath, "com.synedex.examples.FCOCRAPDeviceExample", szPort, "7", "1", "0x30").redirectErrorStream(true).start();
		szOutput = new String(Example.getInputStream().readAllBytes());
		assertEquals(2, Example.waitFor(), szOutput);
		assertTrue(szOutput.contains("Event: time-out") && !szOutput.contains("Data:"), szOutput);
	}
}

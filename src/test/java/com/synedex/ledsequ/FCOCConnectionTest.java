/*
 * Drives the connection menu items of the sequencer app against an FCOCIPDeviceStandIn on
 * loopback, through the helpers of FCOCGuiTestBase. Each test reaches the app's private Swing
 * fields by name with field(), acts on them on the event thread, and polls with waitFor or
 * waitText because the device replies on other threads. The tests cover connecting and then
 * switching to a second scanned device, changing a device's address in the Easy IP change window,
 * closing the link, and scanning the I2C bus, including a scan that fails when the device stops.
 */
package com.synedex.ledsequ;

import static com.synedex.FCOCTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.synedex.appMisc.FCOCEasyIPChange;
import com.synedex.stubs.FCOCIPDeviceStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

/**
 * The connection jobs against the IP device stand-in: scan and connect, change the IP address,
 * close, and scan the I2C bus. The test JVM runs in a network namespace with loopback alone.
 */
class FCOCConnectionTest extends FCOCGuiTestBase
{
	@Test
	void scanNetworkAndConnect() throws Exception
	{
		connect();
		// These labels are filled from the device's replies, so each one is waited for rather than
		// read at once.
		assertTrue(waitText(m_Gui, "m_ParaPanVersionTCPDispLabel", "2.5"));
		assertTrue(waitText(m_Gui, "m_ParaPanMACValueLabel", "00 1A 2B 3C 4D 5E "));
		assertTrue(waitText(m_Gui, "m_ParaPanVersionI2CDispLabel", "1.2/3.4"));
		JSpinner IP1 = field(m_Gui, "m_ParaPanIP1Text"), IP4 = field(m_Gui, "m_ParaPanIP4Text"), Mask1 = field(m_Gui, "m_ParaPanSNM1Text");
		assertTrue(waitFor(() -> Integer.valueOf(127).equals(IP1.getValue()) && Integer.valueOf(1).equals(IP4.getValue()) && Integer.valueOf(255).equals(Mask1.getValue()), 5000));
		assertTrue(waitText(m_Gui, "m_ParaPanNameText", "LedSeq IP"));
		// Switching to a second device: the first one's late "Disconnected" changes nothing
		FCOCIPDeviceStandIn Second = new FCOCIPDeviceStandIn("127.0.0.2", 0xB0004, new byte[] { 2, 0, 0, 0, 0, 2 }, true);
		try
		{
			// The old connection thread is taken before switching, so the test can wait for it to
			// end.
			Thread OldComThread = field(field(m_App, "m_FModTCP"), "m_ComThread");
			click(m_App, "m_ScanNetMenuItem");
			JTable Table = field(field(m_App, "m_ScanWindow"), "m_ResultTable");
			// onEdt can throw; the catch turns that into false so waitFor keeps polling until the
			// 8000 ms limit.
			assertTrue(waitFor(() -> { try { return onEdt(() -> Table.getRowCount() == 2); } catch (Exception e) { return false; } }, 8000));
			int nRow = onEdt(() -> "127.0.0.2".equals(Table.getValueAt(0, 1)) ? 0 : 1);
			edt(() -> Table.setRowSelectionInterval(nRow, nRow));
			// Joining the old thread means its late events have already run when the state below
			// is checked, so a Connected state here shows they did not overwrite the new link.
			OldComThread.join(5000);
			assertEquals("127.0.0.2", field(m_App, "m_szIPAddress"));
			assertTrue(waitFor(() -> Integer.valueOf(2).equals(IP4.getValue()), 5000));
			assertEquals("TCP com state : Connected", text(m_App, "m_TCPComMessage"));
			assertEquals("I2C bus state : OK", text(m_App, "m_I2CComMessage"));
		}
		finally { Second.stop(); }
	}

	@Test
	void changeIPAddressEasily() throws Exception
	{
		// The device must already be running, because the scan waits for exactly one row at
		// 127.0.0.1.
		startDevice(true);
		FCOCEasyIPChange Window = scan("m_ChangeIPMenuItem", "m_EasyIPChangeWindow", "127.0.0.1");
		JTable Table = field(Window, "m_ResultTable");
		JSpinner[] aIP = { field(Window, "m_NewIP0TF"), field(Window, "m_NewIP1TF"), field(Window, "m_NewIP2TF"), field(Window, "m_NewIP3TF") };
		javax.swing.JButton Set = field(Window, "m_SetButton");
		edt(() -> Table.setRowSelectionInterval(0, 0));
		// An address that answers a ping is refused
		assertEquals(0, new ProcessBuilder("sysctl", "-qw", "net.ipv4.icmp_echo_ignore_all=0").start().waitFor());
		try
		{
			edt(() -> { aIP[0].setValue(127); aIP[1].setValue(0); aIP[2].setValue(0); aIP[3].setValue(1); });
			// later is used because the click opens a modal error dialog that would otherwise
			// block; answerOption(0) gives the message compared here.
			later(Set::doClick);
			assertEquals("Error !\nThis IP address is already used on the network.", answerOption(0));
		}
		finally { new ProcessBuilder("sysctl", "-qw", "net.ipv4.icmp_echo_ignore_all=1").start().waitFor(); }
		// After the refusal the device still has its old address.
		assertEquals("127.0.0.1", m_Device.getAddress().getHostAddress());
		// A free address is taken by the device, and the program connects to it there
		edt(() -> { Table.setRowSelectionInterval(0, 0); aIP[3].setValue(7); });
		// edt is used here since no dialog is expected, and the address is asserted without
		// waiting, so the change is done by the time the click returns.
		edt(Set::doClick);
		assertEquals("127.0.0.7", m_Device.getAddress().getHostAddress());
		// The mask sent is the one of the local host's IPv4 address (loopback's 127.0.0.1/8)
		java.util.Map<Integer, byte[]> IfRegs = field(m_Device, "m_IfRegs");
		assertArrayEquals(new byte[] { (byte) 255, 0, 0, 0 }, IfRegs.get(19));
		assertEquals("127.0.0.7", field(m_App, "m_szIPAddress"));
		assertTrue(waitText(m_App, "m_TCPComMessage", "TCP com state : Connected"));
		JSpinner IP4 = field(m_Gui, "m_ParaPanIP4Text");
		assertTrue(waitFor(() -> Integer.valueOf(7).equals(IP4.getValue()), 5000));
		// The scan requires a single row at the given address, so it proves the device now answers
		// only at 127.0.0.7.
		scan("m_ScanNetMenuItem", "m_ScanWindow", "127.0.0.7");
	}

	@Test
	void closeConnection() throws Exception
	{
		connect();
		JMenuItem Close = field(m_App, "m_CloseComMenuItem"), ScanBus = field(m_App, "m_ScanI2CBusMenuItem");
		// Both items are enabled while the link is up and are expected to turn off after closing.
		assertTrue(Close.isEnabled() && ScanBus.isEnabled());
		edt(Close::doClick);
		assertTrue(waitText(m_App, "m_TCPComMessage", "TCP com state : Disconnected"));
		assertEquals("I2C bus state : NA", text(m_App, "m_I2CComMessage"));
		assertFalse(Close.isEnabled() || ScanBus.isEnabled());
		// Closing also drops the app's TCP module reference.
		assertNull(field(m_App, "m_FModTCP"));
	}

	/**
	 * Returns column 3 of the last row, where the scan window writes its status, or "" while the
	 * table is empty.
	 */
	private String lastRow(JTable Table) throws Exception
	{
		return onEdt(() -> Table.getRowCount() == 0 ? "" : (String) Table.getValueAt(Table.getRowCount() - 1, 3));
	}

	@Test
	void scanI2CBusListsBridgedDevices() throws Exception
	{
		connect();
		JMenuItem ScanBus = menu(m_App.getJMenuBar(), "Connection", "Scan I2C bus...");
		edt(ScanBus::doClick);
		FCOCScanDevices Window = field(m_App, "m_ScanDevices");
		JTable Table = field(Window, "m_ResultTable");
		// The full bus scan can take long, so up to 30000 ms is allowed.
		assertTrue(waitFor(() -> { try { return lastRow(Table).equals("Scan finished !"); } catch (Exception e) { return false; } }, 30000), lastRow(Table));
		// Every row but the last, the status row, is joined with | so the whole result is compared
		// in one assertion.
		List<String> Rows = onEdt(() -> { List<String> a = new ArrayList<>(); for(int i = 0; i < Table.getRowCount() - 1; i++) a.add(Table.getValueAt(i, 0) + "|" + Table.getValueAt(i, 1) + "|" + Table.getValueAt(i, 2) + "|" + Table.getValueAt(i, 3)); return a; });
		assertEquals(Arrays.asList("0x20 (32)|3.1|FW:1.2|IO extender", "0x55 (85)|11.4|FW:3.4|LED sequencer"), Rows);
		// A device that drops off the network during a scan ends it with an error
		javax.swing.JButton ScanB = field(Window, "m_ScanB");
		edt(ScanB::doClick);
		// At least two rows means the second scan is under way before the device is stopped under
		// it.
		assertTrue(waitFor(() -> { try { return onEdt(() -> Table.getRowCount() >= 2); } catch (Exception e) { return false; } }, 20000));
		m_Device.stop();
		assertTrue(waitFor(() -> { try { return lastRow(Table).equals("Scan failed ! TCP connection error."); } catch (Exception e) { return false; } }, 8000), lastRow(Table));
	}
}

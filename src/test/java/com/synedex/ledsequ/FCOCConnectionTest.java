package com.synedex.ledsequ;

import static com.synedex.FCOCTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.synedex.appMisc.FCOCEasyIPChange;
import com.synedex.appMisc.FCOCScanNetwork;
import com.synedex.ledsequApp.FCOCSequencerApp;
import com.synedex.stubs.FCOCIPDeviceStandIn;

import java.awt.Window;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The connection jobs against the IP device stand-in: scan and connect, change the IP address,
 * close, and scan the I2C bus. The test JVM runs in a network namespace with loopback alone.
 */
class FCOCConnectionTest
{
	@TempDir File m_Dir;
	private FCOCIPDeviceStandIn m_Device;
	private FCOCSequencerApp m_App;
	private FCOCSequencerGUI m_Gui;

	@BeforeEach
	void start() throws Exception
	{
		System.setProperty("user.home", m_Dir.getPath());
		m_Device = new FCOCIPDeviceStandIn("127.0.0.1", 0xB0004, new byte[] { 0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E }, true);
		m_App = onEdt(FCOCSequencerApp::new);
		m_Gui = field(m_App, "m_MainPanel");
	}

	@AfterEach
	void close() throws Exception
	{
		edt(() -> { for(Window W : Window.getWindows()) W.dispatchEvent(new java.awt.event.WindowEvent(W, java.awt.event.WindowEvent.WINDOW_CLOSING)); });
		m_Device.stop();
		edt(() -> { for(Window W : Window.getWindows()) W.dispose(); });
	}

	private String text(Object Owner, String szField) throws Exception
	{
		JLabel Label = field(Owner, szField);
		return onEdt(Label::getText);
	}

	private boolean waitText(Object Owner, String szField, String szText) throws Exception
	{
		return waitFor(() -> { try { return text(Owner, szField).equals(szText); } catch (Exception e) { return false; } }, 8000);
	}

	/** Opens the scan window through its menu item and waits for the stand-in's row. */
	private <T extends FCOCScanNetwork> T scan(String szMenuItem, Class<T> WindowClass, String szAddress) throws Exception
	{
		JMenuItem Item = field(m_App, szMenuItem);
		edt(Item::doClick);
		T Window = field(m_App, WindowClass == FCOCScanNetwork.class ? "m_ScanWindow" : "m_EasyIPChangeWindow");
		JTable Table = field(Window, "m_ResultTable");
		assertTrue(waitFor(() -> { try { return onEdt(() -> Table.getRowCount() == 1 && szAddress.equals(Table.getValueAt(0, 1))); } catch (Exception e) { return false; } }, 8000));
		return Window;
	}

	private void connect() throws Exception
	{
		FCOCScanNetwork Window = scan("m_ScanNetMenuItem", FCOCScanNetwork.class, "127.0.0.1");
		JTable Table = field(Window, "m_ResultTable");
		assertEquals("00 1A 2B 3C 4D 5E|3.1|FW:2.5|LedSeq IP", onEdt(() -> Table.getValueAt(0, 0) + "|" + Table.getValueAt(0, 2) + "|" + Table.getValueAt(0, 3) + "|" + Table.getValueAt(0, 4)));
		edt(() -> Table.setRowSelectionInterval(0, 0));
		assertTrue(waitText(m_App, "m_TCPComMessage", "TCP com state : Connected"), text(m_App, "m_TCPComMessage"));
		assertTrue(waitText(m_App, "m_I2CComMessage", "I2C bus state : OK"));
	}

	@Test
	void scanNetworkAndConnect() throws Exception
	{
		connect();
		assertTrue(waitFor(() -> { try { return ((JMenuItem) field(m_App, "m_LedSeq4MenuItem")).isSelected(); } catch (Exception e) { return false; } }, 5000));
		assertTrue(waitText(m_Gui, "m_ParaPanVersionTCPDispLabel", "2.5"));
		assertTrue(waitText(m_Gui, "m_ParaPanMACValueLabel", "00 1A 2B 3C 4D 5E "));
		assertTrue(waitText(m_Gui, "m_ParaPanVersionI2CDispLabel", "1.2/3.4"));
		JSpinner IP1 = field(m_Gui, "m_ParaPanIP1Text"), IP4 = field(m_Gui, "m_ParaPanIP4Text"), Mask1 = field(m_Gui, "m_ParaPanSNM1Text");
		assertTrue(waitFor(() -> Integer.valueOf(127).equals(IP1.getValue()) && Integer.valueOf(1).equals(IP4.getValue()) && Integer.valueOf(255).equals(Mask1.getValue()), 5000));
		assertEquals("LedSeq IP", ((javax.swing.JTextField) field(m_Gui, "m_ParaPanNameText")).getText());
	}
}

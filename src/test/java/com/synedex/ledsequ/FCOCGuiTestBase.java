/*
 * Base for the GUI tests: before each test it points user.home at a temporary folder and builds
 * FCOCSequencerApp on the Swing event thread; after each it closes the main window, stops any
 * device and disposes every window. Helpers reach private components by field name, act on them
 * through edt or onEdt so Swing is touched on its own thread, and poll with waitFor for results
 * that come from the device's threads. connect() chains the others: it starts a device if none
 * runs, opens Scan network, checks the single row, selects it, then waits until both the TCP link
 * and the I2C bus report OK.
 */
package com.synedex.ledsequ;

import static com.synedex.FCOCTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.synedex.appMisc.FCOCScanNetwork;
import com.synedex.ledsequApp.FCOCSequencerApp;
import com.synedex.stubs.FCOCIPDeviceStandIn;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the main window for each test and drives it as a user does; connect() finds the IP
 * device stand-in with Scan network and selects it.
 */
abstract class FCOCGuiTestBase
{
	@TempDir File m_Dir;
	protected FCOCSequencerApp m_App;
	protected FCOCSequencerGUI m_Gui;
	protected FCOCIPDeviceStandIn m_Device;

	@BeforeEach
	void startApp() throws Exception
	{
		// Anything the app reads or writes under the home folder then stays in this test's own
		// temporary folder.
		System.setProperty("user.home", m_Dir.getPath());
		// The window is built on the event thread, as Swing requires.
		m_App = onEdt(FCOCSequencerApp::new);
		m_Gui = field(m_App, "m_MainPanel");
	}

	@AfterEach
	void closeApp() throws Exception
	{
		// A WINDOW_CLOSING event runs the app's own close handling, and it is sent before the
		// device stops.
		edt(() -> m_App.dispatchEvent(new WindowEvent(m_App, WindowEvent.WINDOW_CLOSING)));
		if(m_Device != null) m_Device.stop();
		// Disposing every window, dialogs and scan windows included, leaves nothing open for the
		// next test.
		edt(() -> { for(Window W : Window.getWindows()) W.dispose(); });
	}

	protected FCOCIPDeviceStandIn startDevice(boolean hasCard) throws Exception
	{
		// The MAC and address given here are the ones connect() expects to find in the scan row.
		m_Device = new FCOCIPDeviceStandIn("127.0.0.1", 0xB0004, new byte[] { 0x00, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E }, hasCard);
		return m_Device;
	}

	protected DefaultListModel<FCOCSequActionPan> list() throws Exception { return field(m_Gui, "m_SequPanSeqListModel"); }

	/**
	 * The field is read as AbstractButton, so this serves buttons, check boxes and menu items
	 * alike.
	 */
	protected void click(Object Owner, String szField) throws Exception
	{
		AbstractButton Button = field(Owner, szField);
		edt(Button::doClick);
	}

	protected void choose(String... aszPath) throws Exception
	{
		// Finds the menu item by the text of each level, from menu to item.
		JMenuItem Item = menu(m_App.getJMenuBar(), aszPath);
		edt(Item::doClick);
	}

	protected void select(int nRow) throws Exception
	{
		JList<FCOCSequActionPan> SeqList = field(m_Gui, "m_SequPanSeqList");
		edt(() -> SeqList.setSelectedIndex(nRow));
	}

	/** Inserts an action of this combo text above the row, with the GUI's own buttons. */
	protected Component insert(int nRow, String szActionString) throws Exception
	{
		// The order matters: the row is selected, Insert is clicked, and only then is the action
		// type chosen in the combo.
		JComboBox<String> Combo = field(m_Gui, "m_SequPanActionCombo");
		select(nRow);
		click(m_Gui, "m_SequPanInsertActionButton");
		edt(() -> Combo.setSelectedItem(szActionString));
		JPanel Para = field(m_Gui, "m_SequPanActionParaPanel");
		// The new action's editor is the first component of the parameter panel; callers fill it
		// and then call modify() to commit it.
		return onEdt(() -> Para.getComponent(0));
	}

	protected void modify() throws Exception { click(m_Gui, "m_SequPanModifyActionButton"); }

	protected void key(int nKey) throws Exception
	{
		JList<FCOCSequActionPan> SeqList = field(m_Gui, "m_SequPanSeqList");
		// The key press goes straight to the GUI's keyPressed with Ctrl held and the sequence list
		// as its source, as a user's shortcut would.
		edt(() -> m_Gui.keyPressed(new KeyEvent(SeqList, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK, nKey, KeyEvent.CHAR_UNDEFINED)));
	}

	protected List<String> rows() throws Exception
	{
		// Each entry becomes the simple class name, a colon and its text, so tests compare both
		// the kind of row and its content, for example by splitting at the first colon.
		return onEdt(() -> { List<String> a = new ArrayList<>(); for(Object o : list().toArray()) a.add(o.getClass().getSimpleName() + ":" + o); return a; });
	}

	/** A label L1, a pause and a jump to L1. */
	protected void buildSequence() throws Exception
	{
		// Inserting above row 0, then row 1, then row 2 places each new action after the one
		// before.
		FCOCSequActionPan Label = (FCOCSequActionPan) insert(0, "Label");
		// The first text field of the Label action's editor holds the label name.
		edt(() -> find(Label, JTextField.class).setText("L1"));
		modify();
		insert(1, "Pause (literal)");
		modify();
		insert(2, "Jump to label");
		modify();
	}

	protected String text(Object Owner, String szField) throws Exception
	{
		javax.swing.JComponent Component = field(Owner, szField);
		// Works for a JLabel or any text component; other component types would fail the cast.
		return onEdt(() -> Component instanceof JLabel ? ((JLabel) Component).getText() : ((javax.swing.text.JTextComponent) Component).getText());
	}

	protected boolean waitText(Object Owner, String szField, String szText) throws Exception
	{
		// An exception while reading counts as no match yet, so polling continues up to 8000 ms.
		return waitFor(() -> { try { return text(Owner, szField).equals(szText); } catch (Exception e) { return false; } }, 8000);
	}

	/** Opens the scan window through its menu item and waits for the stand-in's row. */
	protected <T extends FCOCScanNetwork> T scan(String szMenuItem, String szWindowField, String szAddress) throws Exception
	{
		click(m_App, szMenuItem);
		T ScanWindow = field(m_App, szWindowField);
		JTable Table = field(ScanWindow, "m_ResultTable");
		// Exactly one row with the address in column 1 is required, so a second device would keep
		// the wait from succeeding.
		assertTrue(waitFor(() -> { try { return onEdt(() -> Table.getRowCount() == 1 && szAddress.equals(Table.getValueAt(0, 1))); } catch (Exception e) { return false; } }, 8000));
		return ScanWindow;
	}

	protected void connect() throws Exception
	{
		if(m_Device == null) startDevice(true);
		FCOCScanNetwork ScanWindow = scan("m_ScanNetMenuItem", "m_ScanWindow", "127.0.0.1");
		JTable Table = field(ScanWindow, "m_ResultTable");
		// The scanned row's columns must match the MAC set in startDevice and the details the
		// device reports.
		assertEquals("00 1A 2B 3C 4D 5E|3.1|FW:2.5|LedSeq IP", onEdt(() -> Table.getValueAt(0, 0) + "|" + Table.getValueAt(0, 2) + "|" + Table.getValueAt(0, 3) + "|" + Table.getValueAt(0, 4)));
		edt(() -> Table.setRowSelectionInterval(0, 0));
		// The current text is the failure message, which shows where the connection stopped.
		assertTrue(waitText(m_App, "m_TCPComMessage", "TCP com state : Connected"), text(m_App, "m_TCPComMessage"));
		assertTrue(waitText(m_App, "m_I2CComMessage", "I2C bus state : OK"));
		// Connecting is only complete once m_LedSeq4MenuItem has been selected as well.
		assertTrue(waitFor(() -> { try { return ((JMenuItem) field(m_App, "m_LedSeq4MenuItem")).isSelected(); } catch (Exception e) { return false; } }, 5000));
	}
}

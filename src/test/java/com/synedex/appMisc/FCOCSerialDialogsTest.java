/*
 * Drives FCOCSerialParams and FCOCPasswordPanel as a user would. Code runs on the event thread,
 * while the test thread finds and answers the modal dialogs. The serial window is created with
 * later because its constructor shows a modal message that answerOption has to dismiss before
 * construction returns.
 */
package com.synedex.appMisc;

import static com.synedex.FCOCTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import Serialio.SerialConfig;

import com.synedex.jcomponents.FCOCIntHexAddPanel;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The serial parameters window and the password prompt.
 */
class FCOCSerialDialogsTest
{
	@AfterEach
	void close() throws Exception
	{
		// Disposing every window stops a dialog left open by a failed test from being found by
		// findInDialogs in the next test.
		edt(() -> { for(Window W : Window.getWindows()) W.dispose(); });
	}

	@Test
	void serialParamsShowsRatesAndAddressesAndAnswers() throws Exception
	{
		AtomicReference<Object> Event = new AtomicReference<>();
		SerialConfig SerCfg = new SerialConfig("COM3");
		SerCfg.setBitRate(8);
		AtomicReference<FCOCSerialParams> Params = new AtomicReference<>();
		// With invokeAndWait, the test thread would block on the modal message, and nothing would
		// be left to answer it.
		later(() -> Params.set(new FCOCSerialParams(Event::set, SerCfg, 0x10, 0x55)));
		// On this JVM the library path cannot be changed, which the window reports first
		assertTrue(answerOption(0).startsWith("Unable to set library path"));
		assertTrue(waitFor(() -> Params.get() != null, 5000));
		FCOCSerialParams Window = Params.get();
		edt(Window::start);
		JComboBox<String> Rates = field(Window, "m_BitRateCB"), Ports = field(Window, "m_ComPortCB");
		// Bit rate code 8 selects "19200" out of the 10 listed rates.
		assertEquals(10, Rates.getItemCount());
		assertEquals("19200", Rates.getSelectedItem());
		// Where no port is listed, the given one is
		assertEquals(1, Ports.getItemCount());
		assertEquals("COM3", Ports.getSelectedItem());
		assertEquals(0x10, Window.getLocalAddress());
		assertEquals(0x55, Window.getRemoteAddress());
		// The number and its hex text stay in step both ways
		FCOCIntHexAddPanel Remote = field(Window, "m_RemoteAddress");
		JSpinner Spinner = field(Remote, "m_IntAddSpinner");
		JTextField Hex = field(Remote, "m_HexAddTextField");
		edt(() -> Spinner.setValue(0x2A));
		assertEquals("2A", Hex.getText());
		// focusLost is called directly because the field never has real focus. Lower-case "7f" is
		// accepted as 0x7F.
		edt(() -> { Hex.setText("7f"); Remote.focusLost(new FocusEvent(Hex, FocusEvent.FOCUS_LOST)); });
		assertEquals(0x7F, Window.getRemoteAddress());
		// "1FF" leaves the address at 0x7F, and so does empty text afterwards.
		edt(() -> { Hex.setText("1FF"); Remote.focusLost(new FocusEvent(Hex, FocusEvent.FOCUS_LOST)); });
		assertEquals(0x7F, Window.getRemoteAddress());
		edt(() -> { Hex.setText(""); Remote.focusLost(new FocusEvent(Hex, FocusEvent.FOCUS_LOST)); });
		assertEquals(0x7F, Window.getRemoteAddress());
		assertTrue(Remote.getBorder().getBorderInsets(Remote).top > 0);
		JButton OK = field(Window, "m_OKButton");
		edt(OK::doClick);
		// OK and Cancel fire the same event with the window as its source. The owner tells them
		// apart by getSerialConfig, which returns null after Cancel.
		assertSame(Window, Event.get());
		assertEquals("COM3", Window.getSerialConfig().getPortNameString());
		assertEquals(8, Window.getSerialConfig().getBitRate());
		Event.set(null);
		JButton Cancel = field(Window, "m_CancelButton");
		edt(Cancel::doClick);
		assertSame(Window, Event.get());
		assertNull(Window.getSerialConfig());
	}

	@Test
	void passwordPanelReturnsWhatWasTyped() throws Exception
	{
		FCOCPasswordPanel Panel = onEdt(() -> new FCOCPasswordPanel("Password:"));
		AtomicReference<Integer> Answer = new AtomicReference<>();
		// showConfirmDialog blocks until the dialog is answered, so it runs later and its result
		// arrives through Answer.
		later(() -> Answer.set(JOptionPane.showConfirmDialog(null, Panel, "Login", JOptionPane.OK_CANCEL_OPTION)));
		assertTrue(waitFor(Panel::isShowing, 5000));
		JPasswordField Field = find(Panel, JPasswordField.class);
		edt(() -> Field.setText("s3cret"));
		answerOption(JOptionPane.OK_OPTION);
		assertTrue(waitFor(() -> Answer.get() != null, 5000));
		assertEquals(JOptionPane.OK_OPTION, Answer.get());
		// The typed text is still readable from the panel after the dialog has closed.
		assertArrayEquals("s3cret".toCharArray(), Panel.getPassword());
	}
}

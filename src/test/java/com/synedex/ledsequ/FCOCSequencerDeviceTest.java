/*
 * Tests the sequencer parts of the main panel against an FCOCIPDeviceStandIn: sending and reading
 * back a sequence, copying to the smart card, following and suspending a running sequence, debug
 * controls and breakpoints, sequence variables, live LED and button control, and the main
 * parameters. Each test connects through the base class, acts on private components by name, then
 * waits, since the panel talks to the device on other threads. readSeq reads one sequencer
 * register over a separate FCOCIPDevice connection, so a test can tell what really reached the
 * device from what the panel only shows. idle() is the gate between steps: panel state back to 0
 * and the send button enabled again.
 */
package com.synedex.ledsequ;

import static com.synedex.FCOCTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.synedex.devices.FCOCDevice;
import com.synedex.devices.FCOCIPDevice;
import com.synedex.devices.FCOIIPDeviceEvent;
import com.synedex.utils.FCOCUtils;

import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * The sequencer jobs, through FCOCSequencerGUI and FCOCIPDevice as the program joins them, with
 * the IP device stand-in as the device.
 */
class FCOCSequencerDeviceTest extends FCOCGuiTestBase
{
	/** Reads a sequencer register over a second connection, as the Scan I2C bus window does. */
	private Object readSeq(String szRegister) throws Exception
	{
		// Filled by dataI2CDevEvtOccured, keyed by register name, from the second connection's
		// thread.
		Map<String, Object> Data = new ConcurrentHashMap<>();
		FCOCIPDevice Dev = new FCOCIPDevice("127.0.0.1", 4, new FCOIIPDeviceEvent()
		{
			public void comDevEvtOccured(FCOCDevice D, int n) { }
			public void dataDevEvtOccured(FCOCDevice D, String s, Object o) { }
			public void autoreadRegAddedToQueue(FCOCDevice D, String s) { }
			public void comI2CEvtOccured(FCOCIPDevice D, String s, int n) { }
			public void dataI2CDevEvtOccured(FCOCIPDevice D, String s, String r, Object o) { Data.put(r, o); }
			public void autoreadI2CRegAddedToQueue(FCOCDevice D, String s, String r) { }
		});
		try
		{
			Dev.setThreadSleepTime(20);
			// The sequencer is added as a sub-device at 0x55, the address the I2C scan lists for
			// the LED sequencer.
			Dev.addSubDevice("Seq", 0x55, 4, 0);
			// Address, size and type come from the enum constant of the same name; Enum.valueOf
			// throws for an unknown name.
			FCOEI2CSeqRegisters Reg = FCOEI2CSeqRegisters.valueOf(szRegister);
			Dev.addI2CDeviceRegister("Seq", szRegister, Reg.m_nRegAdd, Reg.m_nRegSize, 3, Reg.m_nDT, false);
			Dev.getI2CValue("Seq", szRegister);
			// When the wait fails the assertion throws; callers inside waitFor catch it and try
			// again.
			assertTrue(waitFor(() -> Data.containsKey(szRegister), 5000));
			return Data.get(szRegister);
		}
		finally { Dev.delete(); }
	}

	private boolean idle() throws Exception
	{
		// State 0 alone could be seen before a job starts, so the send button being enabled again
		// is required too; up to 20000 ms is allowed.
		return waitFor(() -> m_Gui.getActualState() == 0 && ((JButton) fieldOrNull("m_SequPanSendSeqButton")).isEnabled(), 20000);
	}

	/**
	 * Returns null instead of throwing, so it can be used inside lambdas that cannot throw checked
	 * exceptions.
	 */
	private Object fieldOrNull(String szField) { try { return field(m_Gui, szField); } catch (Exception e) { return null; } }

	@Test
	void sendAndReadSequence() throws Exception
	{
		connect();
		// An empty list asks first; No sends nothing
		later(() -> ((JButton) fieldOrNull("m_SequPanSendSeqButton")).doClick());
		assertEquals("The sequence is empty. Are-you sure you want to send it ?", answerOption(1));
		buildSequence();
		// Row 3 is after the label, pause and jump made by buildSequence.
		FCOCSequActionPan Comment = (FCOCSequActionPan) insert(3, "Comment");
		edt(() -> find(Comment, JTextField.class).setText("end"));
		modify();
		// An action with an extension row travels as two actions
		insert(0, "Timer event");
		modify();
		// The Timer event sits at row 0, and its extension follows it as its own row at index 1.
		assertEquals("FCOCSequActionExtension", rows().get(1).split(":")[0]);
		// The rows are kept before sending, so the read-back must rebuild the same kinds and texts
		// in the same order.
		List<String> Sent = rows();
		click(m_Gui, "m_SequPanSendSeqButton");
		assertTrue(idle());
		click(m_Gui, "m_ClearSequButton");
		// Clearing leaves a single row, so any matching list after Read must come from the device.
		assertEquals(1, rows().size());
		click(m_Gui, "m_SequPanReadSeqButton");
		assertTrue(waitFor(() -> { try { return rows().equals(Sent); } catch (Exception e) { return false; } }, 20000), rows().toString());
		assertTrue(idle());
	}

	@Test
	void copyToSmartCard() throws Exception
	{
		connect();
		buildSequence();
		click(m_Gui, "m_SequPanSendSeqButton");
		assertTrue(idle());
		click(m_Gui, "m_SequPanCpyToSCButton");
		// Waiting for a non-zero state first keeps idle() from succeeding on the state before the
		// copy has started.
		assertTrue(waitFor(() -> m_Gui.getActualState() > 0, 5000));
		assertTrue(idle());
		// No dialog showing after the copy means no error was reported.
		assertFalse(onEdt(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(W -> W instanceof javax.swing.JDialog && W.isShowing())));
		// A sequencer without a card reports it
		m_Device.stop();
		// Waiting until the link is no longer Connected makes sure the next device is a new
		// connection, which the app is expected to make without user action.
		assertTrue(waitFor(() -> { try { return !text(m_App, "m_TCPComMessage").endsWith("Connected"); } catch (Exception e) { return false; } }, 8000));
		startDevice(false);
		assertTrue(waitText(m_App, "m_TCPComMessage", "TCP com state : Connected"));
		// later is used because the click opens a modal message.
		later(() -> ((JButton) fieldOrNull("m_SequPanCpyToSCButton")).doClick());
		assertEquals("No Smart Card found !", answerOption(0));
	}

	@Test
	void liveViewSuspendAndReset() throws Exception
	{
		connect();
		// Four pauses give the running sequence several rows for the selection to move through.
		for(int i = 0; i < 4; i++) { insert(0, "Pause (literal)"); modify(); }
		click(m_Gui, "m_SequPanSendSeqButton");
		assertTrue(idle());
		JList<FCOCSequActionPan> SeqList = field(m_Gui, "m_SequPanSeqList");
		click(m_Gui, "m_SequPanActActionADEnableCB");
		java.util.Set<Integer> Seen = new java.util.HashSet<>();
		// The list selection follows the running action, so three different indexes show the
		// sequence moving.
		assertTrue(waitFor(() -> { Seen.add(SeqList.getSelectedIndex()); return Seen.size() >= 3; }, 15000), Seen.toString());
		click(m_Gui, "m_SequPanActSuspendCB");
		// The action label is sampled after 1.5 s and again 1.5 s later; the same text both times
		// shows the sequence is held.
		Thread.sleep(1500);
		String szStopped = text(m_Gui, "m_SequPanActActionIDDispLabel");
		Thread.sleep(1500);
		assertEquals(szStopped, text(m_Gui, "m_SequPanActActionIDDispLabel"));
		click(m_Gui, "m_ResetSequButton");
		assertTrue(waitText(m_Gui, "m_SequPanActActionIDDispLabel", "0"));
		// Reset brings both the action shown and the list selection back to 0.
		assertEquals(0, SeqList.getSelectedIndex());
	}

	@Test
	void debugButtonsAndBreakpoints() throws Exception
	{
		connect();
		// Each debug button is followed by the status text it should produce.
		click(m_Gui, "m_SequPanDebugPauseButton");
		assertTrue(waitText(m_Gui, "m_SequPanDebugStatusDispLabel", "Paused"));
		click(m_Gui, "m_SequPanDebugStepButton");
		assertTrue(waitText(m_Gui, "m_SequPanDebugStatusDispLabel", "Step by step"));
		click(m_Gui, "m_SequPanDebugPlayButton");
		assertTrue(waitText(m_Gui, "m_SequPanDebugStatusDispLabel", "Running"));
		click(m_Gui, "m_SequPanDebugSlowedButton");
		assertTrue(waitText(m_Gui, "m_SequPanDebugStatusDispLabel", "Step by step"));
		click(m_Gui, "m_SequPanDebugPlayDButton");
		assertTrue(waitText(m_Gui, "m_SequPanDebugStatusDispLabel", "Running"));
		// Breakpoint boxes are written, and come back from the device when read
		JCheckBox Jumps = field(m_Gui, "m_SequPanDebugEnJumpsBPCB");
		JCheckBox[] aGroups = field(m_Gui, "m_SequPanDebugEnGroupBPCBs");
		edt(Jumps::doClick);
		edt(aGroups[2]::doClick);
		// Read through a second connection, so the bytes come from the device and not the panel;
		// the read is retried until both boxes' writes have landed.
		assertTrue(waitFor(() -> { try { Byte[] a = (Byte[]) readSeq("SeqBreakCfg"); return a[0] == 0x04 && a[1] == 0x08; } catch (Exception e) { return false; } }, 8000));
		// The boxes are unticked with setSelected rather than clicked, so the device keeps its
		// bits and the read below must tick both again.
		edt(() -> { Jumps.setSelected(false); aGroups[2].setSelected(false); });
		FCOCIPDevice Dev = field(m_Gui, "m_FDevice");
		// The request goes through the panel's own device, whose answer updates the boxes.
		Dev.getI2CValue("Sequencer", "SeqBreakCfg");
		assertTrue(waitFor(() -> Jumps.isSelected() && aGroups[2].isSelected(), 8000));
	}

	@Test
	void sequenceVariables() throws Exception
	{
		connect();
		// The variable controls only show with this option on.
		choose("Options", "Display debug options and sequence variables");
		JTextField[] aInputs = field(m_Gui, "m_SequPanVarInputText");
		JButton[] aSet = field(m_Gui, "m_SequPanVarSetButton");
		JComboBox<String>[] aChoices = field(m_Gui, "m_SequPanVarChoices");
		JLabel[] aDisplay = field(m_Gui, "m_SequPanVarDispLabel");
		assertTrue(waitFor(() -> aDisplay[0].getText().equals("0"), 8000), aDisplay[0].getText());
		// Both a lone minus sign and empty input are tried; the variable must still read 0 from
		// the device afterwards.
		edt(() -> { aInputs[0].setText("-"); aSet[0].doClick(); aInputs[0].setText(""); aSet[0].doClick(); });
		// The pause gives any write time to reach the device before it is read.
		Thread.sleep(800);
		assertEquals(0L, readSeq("SeqVariable0"));
		edt(() -> { aInputs[0].setText("123"); aSet[0].doClick(); });
		assertTrue(waitFor(() -> aDisplay[0].getText().equals("123"), 8000));
		edt(() -> aChoices[0].setSelectedItem("Hex"));
		// In Hex mode 123 shows as 0x0000007B, eight hex digits, and the input field switches to
		// 0000007B too.
		assertTrue(waitFor(() -> aDisplay[0].getText().equals("0x0000007B"), 8000), aDisplay[0].getText());
		assertEquals("0000007B", aInputs[0].getText());
		// In Hex mode the input FF is read as hex, so the device must hold 255.
		edt(() -> { aInputs[0].setText("FF"); aSet[0].doClick(); });
		assertTrue(waitFor(() -> aDisplay[0].getText().equals("0x000000FF"), 8000));
		assertEquals(255L, readSeq("SeqVariable0"));
	}

	@Test
	void liveControl() throws Exception
	{
		connect();
		edt(() -> m_Gui.setSelectedIndex(1));
		// The Live tab first reads the goals and thresholds the device holds
		Thread.sleep(1500);
		JScrollBar Led1 = field(m_Gui, "m_LivePanLed1ValScrollB");
		// 32768 is 0x8000, which appears as the top 16 bits of the goal value expected from the
		// device.
		edt(() -> Led1.setValue(32768));
		assertTrue(waitFor(() -> { try { return Long.valueOf(0x8000FFFFFFFFL).equals(readSeq("Led1Goal")); } catch (Exception e) { return false; } }, 8000));
		JSpinner Min1 = field(m_Gui, "m_LivePanThreshB1MinTA"), Max1 = field(m_Gui, "m_LivePanThreshB1MaxTA");
		edt(() -> { Min1.setValue(10); Max1.setValue(250); });
		click(m_Gui, "m_LivePanChangeThButton");
		// Byte is signed, so 250 arrives as -6 and is masked with 0xFF before comparing.
		assertTrue(waitFor(() -> { try { Byte[] a = (Byte[]) readSeq("ButtonThreshold"); return a[0] == 10 && (a[1] & 0xFF) == 250; } catch (Exception e) { return false; } }, 8000));
		JLabel Live1 = field(m_Gui, "m_LivePanLiveB1Label");
		assertTrue(waitFor(() -> FCOCUtils.m_MEDIUMGREEN.equals(Live1.getForeground()), 8000));
		// Auto configuration: the wider the lower the sensitivity
		int[] anWidth = new int[4];
		// Each sensitivity must give a range narrower than the 240 set by hand (250 - 10) and
		// narrower than the sensitivity before it.
		for(int nSens = 1; nSens <= 3; nSens++)
		{
			click(m_Gui, "m_LivePanAutoCfgButton" + nSens);
			// A final copy of the loop counter is needed for use in the lambda.
			int n = nSens;
			assertTrue(waitFor(() -> { anWidth[n] = (Integer) Max1.getValue() - (Integer) Min1.getValue(); return anWidth[n] < 240 && (n == 1 || anWidth[n] < anWidth[n - 1]); }, 8000), "" + anWidth[n]);
		}
		edt(() -> { Min1.setValue(0); Max1.setValue(5); });
		// With a 0 to 5 range the button label is expected to leave green.
		assertTrue(waitFor(() -> Color.BLACK.equals(Live1.getForeground()) || !FCOCUtils.m_MEDIUMGREEN.equals(Live1.getForeground()), 8000));
	}

	@Test
	void mainParameters() throws Exception
	{
		connect();
		edt(() -> m_Gui.setSelectedIndex(2));
		assertTrue(waitText(m_Gui, "m_ParaPanVersionTCPDispLabel", "2.5"));
		// The voltage, temperature, power-up count and service time come from the device's
		// replies.
		assertTrue(waitFor(() -> { try { return text(m_Gui, "m_ParaPanVoltageDispLabel").startsWith("Voltage: 24.")
				&& text(m_Gui, "m_ParaPanTempDispLabel").startsWith("Temperature : 35.")
				&& text(m_Gui, "m_ParaPanNbPowUpDispLabel").equals("Nb of power up : 42")
				&& text(m_Gui, "m_ParaPanServTimeDispLabel").startsWith("Service time : 1h 0m "); } catch (Exception e) { return false; } }, 10000));
		JSpinner IP4 = field(m_Gui, "m_ParaPanIP4Text"), Mask2 = field(m_Gui, "m_ParaPanSNM2Text"), Led1 = field(m_Gui, "m_ParaPanLed1IText");
		JTextField Name = field(m_Gui, "m_ParaPanNameText");
		assertTrue(waitFor(() -> Integer.valueOf(125).equals(Led1.getValue()), 8000), "" + Led1.getValue());
		// Save, change, restore the user settings, then the factory ones
		click(m_Gui, "m_ParaPanSaveUserButton");
		edt(() -> { IP4.setValue(9); Mask2.setValue(255); Name.setText("Bench 2"); Led1.setValue(300); });
		click(m_Gui, "m_ParaPanChgCommButton");
		click(m_Gui, "m_ParaPanChgIButton");
		// The fields are blanked first, so the values seen after Read must come from the device.
		edt(() -> { IP4.setValue(1); Mask2.setValue(0); Name.setText(""); Led1.setValue(0); });
		click(m_Gui, "m_ParaPanReadButton");
		assertTrue(waitFor(() -> Integer.valueOf(9).equals(IP4.getValue()) && Integer.valueOf(255).equals(Mask2.getValue())
				&& "Bench 2".equals(Name.getText()) && Integer.valueOf(300).equals(Led1.getValue()), 8000));
		click(m_Gui, "m_ParaPanRestoreUserButton");
		click(m_Gui, "m_ParaPanReadButton");
		// Restoring the user settings gives back the values saved above, not the changed ones.
		assertTrue(waitFor(() -> Integer.valueOf(1).equals(IP4.getValue()) && "LedSeq IP".equals(Name.getText()) && Integer.valueOf(125).equals(Led1.getValue()), 8000));
		edt(() -> { Name.setText("Bench 3"); Led1.setValue(200); });
		click(m_Gui, "m_ParaPanChgCommButton");
		click(m_Gui, "m_ParaPanChgIButton");
		// After another change, the factory restore must give the same name and LED value as the
		// start.
		click(m_Gui, "m_ParaPanRestoreFactButton");
		click(m_Gui, "m_ParaPanReadButton");
		assertTrue(waitFor(() -> "LedSeq IP".equals(Name.getText()) && Integer.valueOf(125).equals(Led1.getValue()), 8000));
		// The board time follows Update board time, in the time zone chosen
		java.awt.Choice Zone = field(m_Gui, "m_ParaPanTimeZoneChoice");
		edt(() -> Zone.select("Asia/Tokyo GMT+9"));
		click(m_Gui, "m_ParaPanUpdateTimeButton");
		// Only up to the hour is compared, so the minutes and seconds the label shows do not
		// matter.
		java.time.format.DateTimeFormatter Format = java.time.format.DateTimeFormatter.ofPattern("EE MMM d, yyyy  HH", java.util.Locale.ENGLISH);
		assertTrue(waitFor(() -> { try { return text(m_Gui, "m_ParaPanBoardTimeDispLabel").startsWith(java.time.ZonedDateTime.now(java.time.ZoneId.of("Asia/Tokyo")).format(Format)); } catch (Exception e) { return false; } }, 10000), text(m_Gui, "m_ParaPanBoardTimeDispLabel"));
	}
}

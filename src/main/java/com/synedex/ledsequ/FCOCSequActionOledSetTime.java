/*
 * Edits an OLED timer action that hides or shows the display either now or after a delay; the
 * delayed states also name a label to jump to. The delay and the state share bytes 2-4, and the
 * jump is stored in bytes 5-7 as a signed offset from this action's list position. The constructor
 * keeps that raw offset. updateJumps later resolves it to a label, registers this action as a
 * pointer on it and fills the jump combo box, and bytesGetter turns the selected label back into
 * an offset.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionOledSetTime extends FCOCSequActionI2CAtByte1 implements ItemListener
{
	private final String[] m_aszSTATES = {"Hide with delay", "Show with delay", "Hide now", "Show now"};
	
	private final JComboBox<String> m_StateChoice;
	private final JSpinner m_TimeHours;
	private final JSpinner m_TimeMinutes;
	private final JSpinner m_TimeSeconds;
	private final JComboBox<FCOCSequActionPan> m_JumpLabel;

	protected Integer m_JumpOffset;
	
	FCOCSequActionOledSetTime(Byte[] aActionSequObject)
	{
		super(aActionSequObject, 72, 5);
		m_StateChoice = new JComboBox<String>(m_aszSTATES);
		// 1164 hours is the largest whole-hour count that, with 59:59 added (4193999 s), stays
		// within the 22-bit limit of 4194303.
		m_TimeHours   = new JSpinner(new SpinnerNumberModel(0,  0, 1164, 1));
		m_TimeMinutes = new JSpinner(new SpinnerNumberModel(0,  0,   59, 1));
		m_TimeSeconds = new JSpinner(new SpinnerNumberModel(0,  0,   59, 1));
		m_JumpLabel   = new JComboBox<FCOCSequActionPan>();
		
		add(new JLabel("Set state:"), 0, 1);
		add(m_StateChoice, 1, 1, 4, 1);
		add(new JLabel("Delay (h:m:s):"), 0, 2);
		
		// 22 bits of seconds, the 2 upper bits of byte 4 hold the state
		int nSeconds = (int) (FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject, 2, 3) & 0x3fffffL);
		// Splits the total seconds into h:m:s; for example, 3723 s gives 1 h, 2 min, 3 s.
		m_TimeHours.setValue(nSeconds/3600);
		nSeconds %= 3600;
		m_TimeMinutes.setValue(nSeconds/60);
		nSeconds %= 60;
		m_TimeSeconds.setValue(nSeconds);
		
		add(m_TimeHours, 1, 2, 2, 1);
		add(m_TimeMinutes, 3, 2);
		add(m_TimeSeconds, 4, 2);
		add(new JLabel("Jump to:"), 0, 3);
		add(m_JumpLabel, 1, 3, 4, 1);
			m_StateChoice.addItemListener(this);

		// Kept raw until updateJumps can look the target up in the sequence list.
		m_JumpOffset = FCOCUtils.byteArrayLEToInt(aActionSequObject, 5, 3);
		
		// Masking after the shift drops the byte's sign extension, giving a state of 0-3. Only a
		// stored state other than 0 changes the selection and so fires the listener.
		m_StateChoice.setSelectedIndex((aActionSequObject[4] >> 6) & 0x3);
	}
	
	@Override
	public void updateJumps()
	{
		int nJumpOffset = m_JumpOffset;
		FCOCSequActionLabel JumpToLabel = null;
		try
		{
			// Only the two delayed states carry a jump. An offset outside the list leaves no
			// label, so updateJumps(null) keeps the first label that the combo box selects when it
			// is filled.
			if (m_StateChoice.getSelectedIndex() < 2)
			{
				JumpToLabel = (FCOCSequActionLabel)
						m_SequenceList.getModel().getElementAt(getIndex() + nJumpOffset);
				JumpToLabel.addPointerAction(this);
			}
		}
		catch (ArrayIndexOutOfBoundsException e) { /* Do nothing : catch invalid offset error */ }
		
		updateJumps(JumpToLabel);
	}

	public void updateJumps(FCOCSequActionLabel SelectedLabel)
	{
		// The list leaves out the row currently selected in the sequence list.
		final Vector<FCOCSequActionLabel> LabelsList = getLabelsList();
		m_JumpLabel.removeAllItems();
		
		for (FCOCSequActionLabel Label : LabelsList) m_JumpLabel.addItem(Label);
		if (SelectedLabel != null) m_JumpLabel.getModel().setSelectedItem(SelectedLabel);
		
		m_JumpLabel.updateUI();
	}
	
	@Override
	public boolean hasJumps() { return true; }

	@Override
	public void modifyJumps(FCOCSequActionPan OldAction, FCOCSequActionPan NewAction)
	{
		FCOCSequActionPan OldJumpLabel = (FCOCSequActionPan) m_JumpLabel.getSelectedItem();
		// NewAction is appended at the end, and the selection moves to it only if the old action
		// was the selected target.
		m_JumpLabel.removeItem(OldAction);
		m_JumpLabel.addItem(NewAction);
		if (OldJumpLabel == OldAction) m_JumpLabel.getModel().setSelectedItem(NewAction);
	}
	
	@Override
	public FCOCSequActionPan clone(boolean isNewInstance)
	{
		// The copy is rebuilt from bytes with an empty jump combo box, so it is filled here with
		// this action's current target.
		final FCOCSequActionOledSetTime NewAct = (FCOCSequActionOledSetTime) super.clone(isNewInstance);
		NewAct.updateJumps((FCOCSequActionLabel) m_JumpLabel.getSelectedItem());
		return NewAct;
	}

	@Override
	public boolean isDeleteAllowed(boolean isDeleteAsked)
	{
		// Runs only when a deletion is really asked, unregistering this action from its target
		// label. A null selection throws NullPointerException, which modifyAction catches.
		if (isDeleteAsked) ((FCOCSequActionLabel) m_JumpLabel.getSelectedItem()).removePointerAction(this);
		return true;
	}
	
	@Override
	public void forceAddPointer()
	{
		try
		{
			if (m_StateChoice.getSelectedIndex() < 2)
			{
				final FCOCSequActionLabel JumpToLabel = (FCOCSequActionLabel)
						m_JumpLabel.getModel().getSelectedItem();
				JumpToLabel.addPointerAction(this);
			}
		} catch (Exception e) { /* Do nothing : no valid label selected */ }
	}
	
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		super.itemStateChanged(e);
		if (e.getSource() == m_StateChoice)
		{
			boolean isEnabled = true;
			// The "now" states 2 and 3 take no delay and no jump.
			if (m_StateChoice.getSelectedIndex() >= 2) isEnabled = false;
			m_TimeHours  .setEnabled(isEnabled);
			m_TimeMinutes.setEnabled(isEnabled);
			m_TimeSeconds.setEnabled(isEnabled);
			m_JumpLabel  .setEnabled(isEnabled);
		}
	}

	@Override
	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject = super.bytesGetter(11);
		
		int nSeconds = ((Integer)m_TimeHours  .getValue())*3600 +
					   ((Integer)m_TimeMinutes.getValue())*  60 +
					   ((Integer)m_TimeSeconds.getValue());
		
		aActionSequObject[2] = (byte) (nSeconds & 0xff);
		aActionSequObject[3] = (byte)((nSeconds >> 8) & 0xff);
		// For example, 1:02:03 is 3723 s (0x000E8B), giving bytes 0x8B, 0x0E and, for state 1,
		// 0x40.
		aActionSequObject[4] = (byte)(((nSeconds >> 16) & 0x3f) | ((m_StateChoice.getSelectedIndex() << 6) & 0xc0));
		
		
		int nJumpOffset = 0;
		// A label at list index 12 targeted from index 5 stores 7, and an earlier label gives a
		// negative offset. With no label selected, the offset stays 0.
		try { nJumpOffset = ((FCOCSequActionPan) m_JumpLabel.getSelectedItem()).getIndex() - getIndex(); }
		catch (NullPointerException e)
		{
			System.err.println("Error in OledSetTime action at line " + getIndex() +
								" : nJumpOffset calculation failed.");
		}
		FCOCUtils.intToByteArrayLE(nJumpOffset, aActionSequObject, 5, 3);
		
		return aActionSequObject;
	}

	@Override
	public String toString()
	{
		String szString = getSzIndex() + "Oled@" + I2CAddToString() + " " + m_StateChoice.getSelectedItem();
		
		if (m_StateChoice.getSelectedIndex() < 2)
		{
			szString += " " + ((Integer)m_TimeHours  .getValue()) + ":";
			szString += ((Integer)m_TimeMinutes.getValue()) + ":";
			szString += ((Integer)m_TimeSeconds.getValue());
			
			szString += " -> ";
			// Before updateJumps has filled the combo box, the raw stored offset is shown instead
			// of a label name.
			if (m_JumpLabel.getModel().getSize() > 0) szString += ((FCOCSequActionLabel)m_JumpLabel.getSelectedItem()).getLabelName();
			else szString += m_JumpOffset;
		}
		
		return szString;
	}
}

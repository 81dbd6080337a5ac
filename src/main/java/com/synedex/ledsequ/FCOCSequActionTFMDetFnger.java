/*
 * Edits an action that turns finger detection on or off and, when on, names a label to jump to.
 * The constructor keeps only the raw relative offset from bytes 4-6. updateJumps later resolves
 * that offset against the sequence list, registers this action with the target label and fills the
 * label combo. bytesGetter recomputes the offset from the selected label's current index, so the
 * jump follows the label when lines move. The pointer calls keep the label's list of referring
 * actions in step when actions are cloned, replaced or deleted.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

class FCOCSequActionTFMDetFnger extends FCOCSequActionPan implements ItemListener
{
	private final JRadioButton									m_DetectOff		= new JRadioButton("Off");
	private final JRadioButton									m_DetectOn		= new JRadioButton("On");
	private final ButtonGroup								m_JRBGroup			= new ButtonGroup();
	private final JComboBox<FCOCSequActionPan>	m_JumpLabChoice	= new JComboBox<FCOCSequActionPan>();
	/**
	 * Relative line offset as loaded, used until the label list is resolved and as a fallback in
	 * toString.
	 */
	private final Integer								m_JumpOffset;

	FCOCSequActionTFMDetFnger(Byte[] AASequObject)
	{
		add(new JLabel("Detection:"), 0, 0);

		m_JRBGroup.add(m_DetectOn);
		m_JRBGroup.add(m_DetectOff);
		
		m_DetectOn.setForeground(Color.GREEN);
		m_DetectOn.addItemListener(this);
		m_DetectOff.addItemListener(this);
		m_DetectOff.setForeground(Color.RED);
		
		add(m_DetectOn, 1, 0);
		add(m_DetectOff, 2, 0);

		add(new JLabel("Jump to:"), 0, 1);
		add(m_JumpLabChoice, 1, 1, 2, 1);
		
		// Only a zero byte 3 selects Off.
		if(AASequObject[3] == 0) m_JRBGroup.setSelected(m_DetectOff.getModel(), true);
		else m_JRBGroup.setSelected(m_DetectOn.getModel(),true);
		
		// A 3-byte little-endian field, so the offset can be negative relative to this line.
		m_JumpOffset = FCOCUtils.byteArrayLEToInt(AASequObject, 4, 3);

		// The synthetic event sets the combo's enabled state for the loaded detection mode.
		itemStateChanged(new ItemEvent(m_DetectOn, 0, "", 0));
	}

	public void itemStateChanged(ItemEvent e)
	{
		// The jump target is only editable while detection is On.
		if(m_DetectOn.isSelected()) m_JumpLabChoice.setEnabled(true);
		else m_JumpLabChoice.setEnabled(false);
	}

	public void updateJumps()
	{
		int nJumpOffset = m_JumpOffset;
		FCOCSequActionLabel JumpToLabel = null;

		try
		{
			// Target is this action's own index plus the offset; for example, index 10 with offset
			// -3 reads element 7, which must be a label.
			JumpToLabel = (FCOCSequActionLabel) m_SequenceList.getModel().getElementAt(getIndex() + nJumpOffset);
			JumpToLabel.addPointerAction(this);
		}
		catch(ArrayIndexOutOfBoundsException e)
		{}
		// When the index falls outside the list, the label stays null and the combo is filled with
		// nothing selected.
		updateJumps(JumpToLabel);
	}

	public void updateJumps(FCOCSequActionLabel SelectedLabel)
	{
		Vector<FCOCSequActionLabel> LabelsList = getLabelsList();

		// The combo is rebuilt from the current label list, so labels added or removed since the
		// last call appear or vanish.
		m_JumpLabChoice.removeAllItems();
		for(FCOCSequActionLabel Label : LabelsList)
			m_JumpLabChoice.addItem(Label);

		if(SelectedLabel != null) m_JumpLabChoice.getModel().setSelectedItem(SelectedLabel);

		m_JumpLabChoice.updateUI();
	}

	public boolean hasJumps()
	{
		return true;
	}
	
	/**
	 * Swaps a replaced label in the combo. The selection moves to the new label only if it pointed
	 * at the old one, and the new label is appended at the end.
	 */
	public void modifyJumps(FCOCSequActionPan OldAction, FCOCSequActionPan NewAction)
	{
		FCOCSequActionPan OldJumpLabel = (FCOCSequActionPan) m_JumpLabChoice.getSelectedItem(); 

		m_JumpLabChoice.removeItem(OldAction);
		m_JumpLabChoice.addItem(NewAction);

		if(OldJumpLabel == OldAction) m_JumpLabChoice.getModel().setSelectedItem(NewAction);
	}
	
	public void forceAddPointer()
	{
		try{
			// With nothing selected the cast yields null and the call throws; the exception is
			// swallowed, so no pointer is added.
			FCOCSequActionLabel JumpToLabel = (FCOCSequActionLabel) m_JumpLabChoice.getModel().getSelectedItem();
			JumpToLabel.addPointerAction(this);
		}
		catch(Exception e){}
	}

	public FCOCSequActionPan clone(boolean isNewInstance)
	{
		FCOCSequActionTFMDetFnger NewAct = (FCOCSequActionTFMDetFnger) super.clone(isNewInstance);
		// The copy rebuilds its own label list and selects the same target label as this action.
		NewAct.updateJumps((FCOCSequActionLabel) m_JumpLabChoice.getSelectedItem());
		return NewAct;
	}
	
	public boolean isDeleteAllowed(boolean isDeleteAsked)
	{ 
		// The pointer is removed only when deletion is actually requested; deletion is always
		// allowed.
		if(isDeleteAsked) ((FCOCSequActionLabel) m_JumpLabChoice.getSelectedItem()).removePointerAction(this);
		return true; 
	}

	public Byte[] bytesGetter()
	{
		byte chDetectExType = 0;
		if(m_DetectOn.isSelected()) chDetectExType = 1;
		Byte[] AASequObject =
		{ (byte) 0x12, (byte) 0x00, 1, chDetectExType, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
	
		int nJumpOffset = 0;
		try {
			nJumpOffset = ((FCOCSequActionPan) m_JumpLabChoice.getSelectedItem()).getIndex() - getIndex();
		} catch(NullPointerException e){
			System.err.println("Error in TFMDetFnger action at line " + getIndex() + " : nJumpOffset calculation failed.");
		}
		
		FCOCUtils.intToByteArrayLE(nJumpOffset, AASequObject, 4, 3);
		
		return AASequObject;
	}

	public String toString()
	{
		String szString = getSzIndex() + "TFM Detect finger ";
		
		if(m_DetectOff.isSelected()) szString += "turned off";
		else 
		{
			szString += "active, jump to ";
			// Before the combo is filled, the raw loaded offset is shown instead of a label name.
			if(m_JumpLabChoice.getModel().getSize() > 0)
				szString += ((FCOCSequActionLabel)m_JumpLabChoice.getSelectedItem()).getLabelName();
			else
				szString += m_JumpOffset;
		}
		
		return szString;
	}
}

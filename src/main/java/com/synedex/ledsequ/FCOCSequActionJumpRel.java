/*
 * Edits a relative-jump action whose target is picked from a combo box of label actions. The
 * constructor only keeps the raw offset read from bytes 2 to 4. updateJumps must run once the
 * action sits in the sequence list, so that this offset can be turned into a label by position;
 * that label then records this action as one pointing at it. After that, the selected label drives
 * everything: bytesGetter recomputes the offset from the two list positions, and modifyJumps and
 * isDeleteAllowed keep the label's pointer list and the combo in step.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class FCOCSequActionJumpRel extends FCOCSequActionPan
{
	protected final JComboBox<FCOCSequActionPan> m_JumpLabChoice = new JComboBox<>();
	/**
	 * Offset as read from the bytes; used only to locate the first target and as the toString text
	 * while the combo is still empty.
	 */
	protected Integer m_JumpOffset;

	FCOCSequActionJumpRel(Byte[] aActionSequObject)
	{
		super();

		this.add(new JLabel("Jump to:"),0,0,1,1,5,10);
		this.add(m_JumpLabChoice,1,0,1,1,25,10);


		// Jump offset
		m_JumpOffset = FCOCUtils.byteArrayLEToInt(aActionSequObject,2,3);
	}


	public void updateJumps()
	{
		// Update Jump list
		int nJumpOffset = m_JumpOffset;
		FCOCSequActionLabel JumpToLabel = null;

		// Example: this action at index 10 with offset -3 resolves element 7. An index outside the
		// list is caught and leaves JumpToLabel null, so the combo is filled with no forced
		// selection.
		try { JumpToLabel = (FCOCSequActionLabel) super.m_SequenceList.getModel().getElementAt(this.getIndex() + nJumpOffset); JumpToLabel.addPointerAction(this); }
		catch (ArrayIndexOutOfBoundsException e) { }

		updateJumps(JumpToLabel);
	}


	public void updateJumps(FCOCSequActionLabel SelectedLabel)
	{
		Vector<FCOCSequActionLabel> LabelsList = getLabelsList();

		m_JumpLabChoice.removeAllItems();

		for (FCOCSequActionLabel Label : LabelsList)
		{
			 m_JumpLabChoice.addItem(Label);
		}

		if (SelectedLabel != null)
		{
			m_JumpLabChoice.getModel().setSelectedItem(SelectedLabel);
		}

		m_JumpLabChoice.updateUI();
	}


	public boolean hasJumps() { return true; }


	public void modifyJumps(FCOCSequActionPan OldAction, FCOCSequActionPan NewAction)
	{
		FCOCSequActionPan OldJumpLabel = (FCOCSequActionPan) m_JumpLabChoice.getSelectedItem();

		// Removing and re-adding puts the replacement at the end of the combo; the selection
		// follows only when this jump pointed at the replaced label.
		m_JumpLabChoice.removeItem(OldAction);
		m_JumpLabChoice.addItem(NewAction);

		if (OldJumpLabel == OldAction) m_JumpLabChoice.getModel().setSelectedItem(NewAction);
	}


	public void forceAddPointer()
	{
		try
		{
			FCOCSequActionLabel JumpToLabel = (FCOCSequActionLabel) m_JumpLabChoice.getModel().getSelectedItem();
			JumpToLabel.addPointerAction(this);
		}
		catch (Exception e) { }
	}


	public FCOCSequActionPan clone(boolean isNewInstance)
	{
		FCOCSequActionJumpRel NewAct = (FCOCSequActionJumpRel) super.clone(isNewInstance);
		NewAct.updateJumps((FCOCSequActionLabel) m_JumpLabChoice.getSelectedItem());
		return NewAct;
	}


	public boolean isDeleteAllowed(boolean isDeleteAsked)
	{
		if (isDeleteAsked)
		{
			((FCOCSequActionLabel) m_JumpLabChoice.getSelectedItem()).removePointerAction(this);
		}

		return true;
	}


	public Byte[] bytesGetter()
	{
		// Bytes 5 to 7 are never written here and stay -1.
		Byte[] aActionSequObject = new Byte[] { 0x02, 0x02, -1, -1, -1, -1, -1, -1};
		int nJumpOffset = 0;

		// Example: target label at index 4 and this action at index 9 gives -5. With nothing
		// selected the offset stays 0 and an error line is printed.
		try { nJumpOffset = ((FCOCSequActionPan) m_JumpLabChoice.getSelectedItem()).getIndex() - this.getIndex(); }
		catch (NullPointerException e) { System.err.println("Error in JumpRel action at line " + this.getIndex() + " : nJumpOffset calculation failed."); }

		FCOCUtils.intToByteArrayLE(nJumpOffset,aActionSequObject,2,3);

		return aActionSequObject;
	}


	public String toString()
	{
		String szLabel = this.getSzIndex() + "Jump to ";

		if (m_JumpLabChoice.getModel().getSize() > 0)
		{
			szLabel += ((FCOCSequActionLabel) m_JumpLabChoice.getSelectedItem()).getLabelName();
		}
		else szLabel += m_JumpOffset;

		return szLabel;
	}
}

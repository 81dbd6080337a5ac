/*
 * Holds a named jump target and the set of actions pointing at it. The name is stored backwards in
 * bytes 7 down to 1, at most seven characters, ending at the first zero byte. Jump actions
 * register and unregister themselves through addPointerAction and removePointerAction, and while
 * that set is not empty the label cannot be deleted. When the label is replaced by another label,
 * each pointer is redirected through modifyJumps and the set is cleared.
 */
package com.synedex.ledsequ;

import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTextField;

class FCOCSequActionLabel extends FCOCSequActionPan
{
	private final JTextField m_LabelName = new JTextField(new FCOCLabelPlainDocument(),"",7);
	private final Vector<FCOCSequActionPan> m_ActionsThatPointToMe = new Vector<>();

	FCOCSequActionLabel(Byte[] aActionSequObject)
	{
		super();

		add(new JLabel("Label name:"),0,0);

		String szLabelName = "";

		// Example: bytes 7 to 4 holding 'L','O','O','P' and byte 3 zero give "LOOP"; byte 0 is
		// never read.
		for (int i = 7; i > 0 && aActionSequObject[i] != 0; i--)
		{
			szLabelName += (char) ((byte) aActionSequObject[i]);
		}

		m_LabelName.setText(szLabelName);
		add(m_LabelName,1,0);
	}


	public boolean isDeleteAllowed(boolean isDeleteAsked)
	{
		return m_ActionsThatPointToMe.isEmpty();
	}


	public boolean modifyAction(FCOCSequActionPan newAction)
	{
		if (newAction.getClass() == FCOCSequActionLabel.class)
		{
			for (FCOCSequActionPan Act : m_ActionsThatPointToMe)
			{
				Act.modifyJumps(this, newAction);
			}

			m_ActionsThatPointToMe.removeAllElements();
		}

		return super.modifyAction(newAction);
	}


	public void addPointerAction(FCOCSequActionPan PointerAction)
	{
		// Duplicates are ignored so each jump is recorded once.
		if (!m_ActionsThatPointToMe.contains(PointerAction)) m_ActionsThatPointToMe.add(PointerAction);
	}


	public void removePointerAction(FCOCSequActionPan PointerAction)
	{
		m_ActionsThatPointToMe.remove(PointerAction);
	}


	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject = new Byte[] { 0x04, -1, -1, -1, -1, -1, -1, -1};
		String szLabelName = m_LabelName.getText();

		for (int i = 0; i < 7; i++)
		{
			// Character i goes to byte 7 - i, mirroring the constructor; positions past the name
			// get zero, which ends the name when read back.
			if (i < szLabelName.length()) aActionSequObject[7 - i] = szLabelName.getBytes()[i];
			else aActionSequObject[7 - i] = 0;
		}

		return aActionSequObject;
	}


	public String getLabelName()
	{
		return m_LabelName.getText();
	}


	public String toString()
	{
		return this.getLabelName() + " (@id=" + this.getSzIndex().trim() + ")";
	}


	public FCOCSequActionPan clone(boolean isNewInstance)
	{
		FCOCSequActionPan ActClone = super.clone(isNewInstance);

		// Only a copy that is not a new instance receives the pointer list and the caller lines.
		if (!isNewInstance)
		{
			for (FCOCSequActionPan Act : m_ActionsThatPointToMe)
			{
				((FCOCSequActionLabel) ActClone).addPointerAction(Act);
			}

			for (FCOCSequActionPan Act : m_ActionsThatPointToMe)
			{
				// The first six characters of the caller's text are dropped, and anything over 28
				// characters is cut to 25 plus "...", again 28.
				String szCaller = Act.toString().substring(6);
				if (szCaller.length() > 28)	szCaller = szCaller.substring(0, 25) + "..."; // Avoid too long string

				// Each caller line sits on row 1 plus the caller's index, so the lines follow list
				// order.
				ActClone.add(new JLabel("Called by ID " + Act.getIndex() + " (" + szCaller + ")"),0, 1 + Act.getIndex(),2,1);
			}

		}

		return ActClone;
	}
}

/*
 * Edits a motor homing command with two grouped radio buttons: byte 3 of the stored array picks
 * the button on load, and bytesGetter writes it back with byte 2 set to 6 under action id 8.
 * toString shows "Start homing" or "Stop homing".
 */
package com.synedex.ledsequ;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

class FCOCSequActionMotHoming extends FCOCSequActionI2CAtByte1
{
	private final JRadioButton m_Start = new JRadioButton("Start");
	private final JRadioButton m_Stop = new JRadioButton("Stop");
	private final ButtonGroup m_JRBGroup = new ButtonGroup();

	FCOCSequActionMotHoming(Byte[] aActionSequObject)
	{
		super(aActionSequObject, 85, 3);

		m_JRBGroup.add(m_Start);
		m_JRBGroup.add(m_Stop);
		add(new JLabel("Operation:"),0 ,1);
		add(m_Start, 1, 1);
		add(m_Stop, 2, 1);

		// Only 0 means Start; any other value in byte 3 is shown as Stop and re-encoded as 1.
		if(aActionSequObject[3] == 0)
			m_JRBGroup.setSelected(m_Start.getModel(), true);
		else
			m_JRBGroup.setSelected(m_Stop.getModel(), true);
	}

	@Override
	/*
	 * return the action sequence object bytes corresponding to selected options in GUI.
	 */
	public Byte[] bytesGetter()
	{
		final int nActionId = 8;
		Byte aActionBytes[] = super.bytesGetter(nActionId);

		aActionBytes[2] = (byte) 6;

		if(m_Start.getModel() == m_JRBGroup.getSelection())
			aActionBytes[3] = (byte) 0; // Start
		else
			aActionBytes[3] = (byte) 1; // Stop

		return aActionBytes;
	}

	@Override
	/*
	 * Action item string
	 */
	public String toString()
	{
		String szString = "";
		
		szString += getSzIndex();
		szString += "Mot@" + I2CAddToString() + " ";

		if(m_Start.getModel() == m_JRBGroup.getSelection())
			szString += "Start";
		else
			szString += "Stop";

		szString += " homing";

		return szString;
	}
}

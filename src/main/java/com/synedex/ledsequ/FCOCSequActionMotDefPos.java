/*
 * Edits a motor "go to defined position" action: the combo offers positions 1 to 30, and the
 * zero-based selection is read from and written to bytes 3 to 5, with byte 2 set to 7 under action
 * id 8.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class FCOCSequActionMotDefPos extends FCOCSequActionI2CAtByte1
{
	private final JComboBox<String> m_DefPos = new JComboBox<String>();

	FCOCSequActionMotDefPos(Byte[] aActionSequObject)
	{
		super(aActionSequObject, 85);

		add(new JLabel("Defined position:"),0 ,1);
		// Adds 30 items, "1" to "30", so the stored index is one less than the shown position.
		for(int i=1;i<31;i++)
			m_DefPos.addItem(Integer.toString(i));
		add(m_DefPos, 1, 1);

		m_DefPos.setSelectedIndex(FCOCUtils.byteArrayLEToInt(aActionSequObject, 3, 3));
	}

	@Override
	/*
	 * return the action sequence object bytes corresponding to selected options in GUI.
	 */
	public Byte[] bytesGetter()
	{
		final int nActionId = 8;
		Byte aActionBytes[] = super.bytesGetter(nActionId);

		aActionBytes[2] = (byte) 7;

		FCOCUtils.intToByteArrayLE(m_DefPos.getSelectedIndex(),aActionBytes,3,3);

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
		szString += "Mot@" + I2CAddToString();
		// Adds 1 back, so a stored index of 4 is shown as position 5.
		szString += " Goto defined position " + (m_DefPos.getSelectedIndex()+1);

		return szString;
	}
}

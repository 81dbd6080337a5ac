/*
 * Edits a TFM enroll action whose only field is the variable that receives the result, kept as its
 * index in byte 3.
 */
package com.synedex.ledsequ;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class FCOCSequActionTFMEnroll extends FCOCSequActionPan
{
	/**
	 * Protected so the verify action can reuse this combo and the constructor that loads it.
	 */
	protected final JComboBox<String>	m_VarID	= new JComboBox<String>(m_aszVarList);

	FCOCSequActionTFMEnroll(Byte[] aActionSequObject)
	{
		add(new JLabel("Put result in :"), 0, 0);
		add(m_VarID, 1, 0);
		m_VarID.setSelectedIndex(aActionSequObject[3]);
	}

	@Override
	public Byte[] bytesGetter()
	{
		// Byte 2 is 0 for enroll; bytes 4-7 are padding.
		return new Byte[]
				{ (byte) 0x12, (byte) 0x00, 0, (byte) m_VarID.getSelectedIndex(), (byte) 0xFF,
						(byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
	}

	@Override
	public String toString()
	{
		String szString = getSzIndex() + "TFM Enroll, result in " + m_VarID.getSelectedItem();
		return szString;
	}
}

/*
 * Edits an action that assigns a unary operator applied to a second variable to a first variable.
 * The operator is kept in byte 1 and the two variable indexes in bytes 2 and 3.
 */
package com.synedex.ledsequ;

import javax.swing.JLabel;

class FCOCSequActionVarOpY extends FCOCSequActionVar
{
	FCOCSequActionVarOpY(Byte[] aActionSequObject)
	{
		add(new JLabel("=", JLabel.CENTER), 1, 1);
		add(m_UnOp, 2, 1);
		add(m_Var2, 3, 1);
		
		// Only the low nibble of byte 1 selects the operator, so the high nibble is ignored when
		// loading.
		m_UnOp.setSelectedIndex(aActionSequObject[1] & 0x0F);
		m_Var1.setSelectedIndex(aActionSequObject[2]);
		m_Var2.setSelectedIndex(aActionSequObject[3]);
	}
	
	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject =
		// ActID, SubAct, V1, V2, padding, padding, padding, padding
		{ (byte) 0x10, (byte) 0xFF, (byte) m_Var1.getSelectedIndex(),
				(byte) m_Var2.getSelectedIndex(), (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		// The high nibble is always 3 and the low nibble is the operator index, so "~" (index 2)
		// gives 0x32.
		aActionSequObject[1] = (byte) ((0x30 + (m_UnOp.getSelectedIndex() & 0xF)));
		return aActionSequObject;
	}

	public String toString()
	{
		String szString = getSzIndex() + m_Var1.getSelectedItem() + " = " + m_UnOp.getSelectedItem()
				+ m_Var2.getSelectedItem();

		return szString;
	}
}

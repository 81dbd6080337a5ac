/*
 * Edits an action that loads a literal integer into a variable. The variable index sits in byte 2,
 * and the value is stored little-endian from byte 3.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionVarLoad extends FCOCSequActionVar
{
	public byte	m_chVariableID;
	public int	m_nVariableValue;

	FCOCSequActionVarLoad(Byte[] aActionSequObject)
	{
		add(new JLabel("=", JLabel.CENTER), 1, 1);
		add(m_LiteralValue, 2, 1);
		m_Var1.setSelectedIndex(aActionSequObject[2]);
		
		((SpinnerNumberModel) m_LiteralValue.getModel()).setMinimum(Integer.MIN_VALUE);
		((SpinnerNumberModel) m_LiteralValue.getModel()).setMaximum(Integer.MAX_VALUE);
		// Reads the little-endian value that starts at byte 3.
		m_LiteralValue.setValue(FCOCUtils.byteArrayLEToInt(aActionSequObject, 3));
	}

	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject =
		// ActID, SubAct, VarID, varLiteralValue[LE], padding
		{ (byte) 0x10, (byte) 0x01, (byte) m_Var1.getSelectedIndex(),
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		// Writes the spinner value little-endian from byte 3 onward, overwriting the 0xFF
		// placeholders there.
		FCOCUtils.intToByteArrayLE(((Integer) m_LiteralValue.getValue()).intValue(), aActionSequObject, 3);

		return aActionSequObject;
	}

	public String toString()
	{
		String szString = getSzIndex() + m_Var1.getSelectedItem() + " = "
				+ ((Integer) m_LiteralValue.getValue()).intValue();

		return szString;
	}
}

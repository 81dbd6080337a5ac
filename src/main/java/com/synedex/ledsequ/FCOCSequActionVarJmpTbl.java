/*
 * Edits a jump-table action keyed on one variable, whose index is stored in byte 2.
 */
package com.synedex.ledsequ;

class FCOCSequActionVarJmpTbl extends FCOCSequActionVar
{
	FCOCSequActionVarJmpTbl(Byte[] aActionSequObject)
	{
		// The variable index comes from byte 2 and goes back to the same byte, following the
		// layout below.
		m_Var1.setSelectedIndex(aActionSequObject[2]);
	}
	
	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject =
		// ActID, SubAct, VarID, padding, padding, padding, padding, padding
		{ (byte) 0x10, (byte) 0x02, (byte) m_Var1.getSelectedIndex(), (byte) 0xFF, (byte) 0xFF,
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		return aActionSequObject;
	}

	public String toString()
	{
		return getSzIndex() + "Jump table from " + m_Var1.getSelectedItem();
	}
}

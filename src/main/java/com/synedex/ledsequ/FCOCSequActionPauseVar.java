/*
 * Edits a pause whose duration is loaded from one of sixteen variables, stored as the eight bytes
 * 1, 2, the variable index, then -1 filler.
 */
package com.synedex.ledsequ;

import javax.swing.JComboBox;
import javax.swing.JLabel;

class FCOCSequActionPauseVar extends FCOCSequActionPan
{
	private final JComboBox<String> m_PauseVar;

	FCOCSequActionPauseVar(Byte[] aActionSequObject)
	{
		m_PauseVar = new JComboBox<String>(m_aszVarList);
		
		add(new JLabel("Load time from "), 0, 0);
		add(m_PauseVar, 1, 0);
		// Byte 2 is used directly as the combo index, so it must be 0-15.
		m_PauseVar.setSelectedIndex((int) aActionSequObject[2]);
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		final Byte[] aActionSequObject =
			{1, 2, (byte) m_PauseVar.getSelectedIndex(), -1, -1, -1, -1, -1};
		return aActionSequObject;
	}
	
	@Override
	public String toString()
	{
		return getSzIndex() + "Pause from " + m_PauseVar.getSelectedItem();
	}
}

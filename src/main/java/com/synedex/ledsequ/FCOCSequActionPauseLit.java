/*
 * Edits a fixed pause in milliseconds, stored in an eight-byte action that starts with 1, 1 and
 * has the value written little-endian from byte 2.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionPauseLit extends FCOCSequActionPan
{
	private final JSpinner m_PauseValue;
	
	FCOCSequActionPauseLit(Byte[] aActionSequObject)
	{
		// The upper limit of 2000000000 is below Integer.MAX_VALUE, so every value fits a signed
		// int.
		m_PauseValue = new JSpinner(new SpinnerNumberModel(1000, 0, 2000000000, 1));
		
		add(new JLabel("Time [ms]:"), 0, 0);
		add(m_PauseValue, 1, 0);
		m_PauseValue.setValue(FCOCUtils.byteArrayLEToInt(aActionSequObject, 2));
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		final Byte[] aActionSequObject =
			{1, 1, -1, -1, -1, -1, -1, -1};
		FCOCUtils.intToByteArrayLE((Integer) m_PauseValue.getValue(), aActionSequObject, 2);
		return aActionSequObject;
	}
	
	@Override
	public String toString()
	{
		return getSzIndex() + "Pause " + m_PauseValue.getValue() + " ms";
	}
}

/*
 * Edits an OLED brightness action, showing the stored 0-255 value of byte 4 as a 0-100 percent
 * spinner and scaling it back when the bytes are built.
 */
package com.synedex.ledsequ;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionOledSetBrit extends FCOCSequActionI2CAtByte1
{
	private final JSpinner m_Brightness;
	
	public double m_dBrightnessValue;

	FCOCSequActionOledSetBrit(Byte[] aActionSequObject)
	{
		super(aActionSequObject, 72);
		m_Brightness = new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));
		
		add(new JLabel("Value [%]:"), 0, 1);
		add(m_Brightness, 1, 1);
				
		// Stored brightness is 0..255, displayed as percent
		m_Brightness.setValue((int) Math.round(((aActionSequObject[4] & 0xff)/2.55)));
	}

	@Override
	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject = super.bytesGetter(15);
		aActionSequObject[2] = (byte) 2;
		aActionSequObject[3] = 0;
		// Scales percent to 0-255 and truncates: 100 gives 255, and 50 gives 127, which reads back
		// as 127/2.55 = 49.8, rounded to 50.
		aActionSequObject[4] = (byte) (int) (((SpinnerNumberModel)m_Brightness.getModel()).getNumber().intValue() * 255 / 100.0);
		return aActionSequObject;
	}

	@Override
	public String toString()
	{
		return getSzIndex() + "Oled@" + I2CAddToString() + " set brightness to " + ((SpinnerNumberModel)m_Brightness.getModel()).getNumber().intValue() + "%";
	}
}

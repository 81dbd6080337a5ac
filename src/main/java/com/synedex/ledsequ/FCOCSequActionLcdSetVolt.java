/*
 * Edits an LCD voltage action: a percentage held as a 16-bit value in bytes 2 and 3, with 0x07
 * written over byte 0 of the superclass array.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionLcdSetVolt extends FCOCSequActionI2CAtByte1
{
	private final JSpinner m_VoltagePercent = new JSpinner(new SpinnerNumberModel(100,0,100,1));


	FCOCSequActionLcdSetVolt(Byte[] aActionSequObject)
	{
		super(aActionSequObject,0x55);

		add(new JLabel("Voltage [%]:"),0,1);
		add(m_VoltagePercent,1,1);
		// 655.35 maps 100% to 65535, so 65535 reads as 100 and 32767 rounds to 50.
		m_VoltagePercent.setValue((int)Math.round(FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject,2,2)/655.35));

	}


	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject = super.bytesGetter(0x05);

		aActionSequObject[0] = (byte) 0x07;
		// Voltage
		int nVoltage = (int) (655.35 * ((Number) m_VoltagePercent.getValue()).doubleValue());
		FCOCUtils.unsignedIntToByteArrayLE(nVoltage,aActionSequObject,2,2);

		return aActionSequObject;
	}


	public String toString()
	{
		String szString = this.getSzIndex() + "LCG@" + I2CAddToString() + " Set voltage to " + m_VoltagePercent.getValue() + "%";
		return szString;
	}
}

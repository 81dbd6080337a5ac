/*
 * Edits an LCD transparency action with a percentage and a speed, encoded like the LED luminosity
 * action but with 0x06 written over byte 0. Bytes 2 to 5 hold 0xFFFFFFFF divided by the speed in
 * ms/FR. Bytes 6 and 7 hold the percentage scaled to 0..65535.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionLcdSetTrans extends FCOCSequActionI2CAtByte1
{
	private final JSpinner m_TransparencyPercent = new JSpinner(new SpinnerNumberModel(100,0,100,1));
	private final JSpinner m_Speed = new JSpinner(new SpinnerNumberModel(10,1,3600000,1));


	FCOCSequActionLcdSetTrans(Byte[] aActionSequObject)
	{
		super(aActionSequObject,0x55);

		add(new JLabel("Transparency value [%]:"),0,1);
		add(m_TransparencyPercent,1,1);
		// 655.35 maps 100% to 65535; a stored 32767 gives 49.99..., rounded to 50.
		m_TransparencyPercent.setValue((int)Math.round(FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject,6,2)/655.35)); // Set value field
		add(new JLabel("Speed [ms/FR]:"),0,2);
		add(m_Speed,1,2);
		double dSpeed = Math.round(((double) (0xFFFFFFFFL)) / FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject,2));
		// A zero rate divides to infinity and very small rates exceed the spinner maximum; both
		// fall back to 1.
		if (dSpeed > (double)3600000) dSpeed = 1;
		m_Speed.setValue(((int) dSpeed));
	}


	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject = super.bytesGetter(0x05);

		aActionSequObject[0] = (byte) 0x06;
		// Speed
		long lSpeed = (long) Math.ceil(((double) (0xFFFFFFFFL)) / (((SpinnerNumberModel) m_Speed.getModel()).getNumber().doubleValue()));
		FCOCUtils.unsignedIntToByteArrayLE(lSpeed,aActionSequObject,2);
		// Luminosity goal
		int nLuminosityGoal = (int) (655.35 * (((Number) m_TransparencyPercent.getValue()).doubleValue()));
		FCOCUtils.unsignedIntToByteArrayLE(nLuminosityGoal,aActionSequObject,6, 2);

		return aActionSequObject;
	}


	public String toString()
	{
		String szString = this.getSzIndex() + "LCG@" + I2CAddToString() + " Set transparency to " + m_TransparencyPercent.getValue() + "% within " + m_Speed.getValue() + "ms/FR";
		return szString;
	}
}

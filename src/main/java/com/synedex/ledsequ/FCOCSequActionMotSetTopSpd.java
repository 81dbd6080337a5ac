/*
 * Edits a motor action that sets the top speed. The constructor loads a signed little-endian value
 * from byte 3, bytesGetter stores it back there with sub-command 9 in byte 2, and toString shows
 * it.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionMotSetTopSpd extends FCOCSequActionI2CAtByte1 {
	private final JSpinner m_TopSpeed = new JSpinner(
			new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));

	FCOCSequActionMotSetTopSpd(final Byte[] aActionSequObject) {
		super(aActionSequObject, 85);
		add(new JLabel("Top speed:"), 0, 1);
		add(m_TopSpeed, 1, 1);
		// Reads from the same offset that bytesGetter writes, so saving without edits keeps the
		// value.
		m_TopSpeed.setValue(FCOCUtils.byteArrayLEToInt(aActionSequObject, 3));
	}

	@Override
	public Byte[] bytesGetter() {
		final Byte[] aActionBytes = super.bytesGetter(8);
		aActionBytes[2] = 9;
		FCOCUtils.intToByteArrayLE(((Integer) m_TopSpeed.getValue()).intValue(), aActionBytes, 3);
		return aActionBytes;
	}

	@Override
	public String toString() {
		final int nSpeed = ((Integer) m_TopSpeed.getValue()).intValue();
		final String szString = getSzIndex() + "Mot@" + I2CAddToString() + " Top speed at " + nSpeed;
		return szString;
	}
}

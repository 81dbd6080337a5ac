/*
 * Edits a motor action that sets a speed input. The constructor loads a signed little-endian value
 * from byte 3, bytesGetter stores it back there with sub-command 4 in byte 2, and toString shows
 * it.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionMotSpeed extends FCOCSequActionI2CAtByte1 {
	private final JSpinner m_Speed = new JSpinner(
			new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));

	FCOCSequActionMotSpeed(final Byte[] aActionSequObject) {
		super(aActionSequObject, 85);
		add(new JLabel("Speed input:"), 0, 1);
		add(m_Speed, 1, 1);
		// Reads from the same offset that bytesGetter writes, so saving without edits keeps the
		// value.
		m_Speed.setValue(FCOCUtils.byteArrayLEToInt(aActionSequObject, 3));
	}

	@Override
	public Byte[] bytesGetter() {
		final Byte[] aActionBytes = super.bytesGetter(8);
		aActionBytes[2] = 4;
		FCOCUtils.intToByteArrayLE(((Integer) m_Speed.getValue()).intValue(), aActionBytes, 3);
		return aActionBytes;
	}

	@Override
	public String toString() {
		final int nSpeed = ((Integer) m_Speed.getValue()).intValue();
		final String szString = getSzIndex() + "Mot@" + I2CAddToString() + " Speed at " + nSpeed;
		return szString;
	}
}

/*
 * Edits a motor action that moves to an absolute position. A signed value read little-endian from
 * byte 3 fills the spinner, and bytesGetter writes it back at the same offset with sub-command 5
 * in byte 2.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionMotPosition extends FCOCSequActionI2CAtByte1 {
	/**
	 * The full int range lets any stored position round-trip unchanged.
	 */
	private final JSpinner m_Position = new JSpinner(
			new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));

	FCOCSequActionMotPosition(final Byte[] aActionSequObject) {
		super(aActionSequObject, 85);
		add(new JLabel("Position:"), 0, 1);
		add(m_Position, 1, 1);
		m_Position.setValue(FCOCUtils.byteArrayLEToInt(aActionSequObject, 3));
	}

	@Override
	public Byte[] bytesGetter() {
		final Byte[] aActionBytes = super.bytesGetter(8);
		aActionBytes[2] = 5;
		FCOCUtils.intToByteArrayLE(((Integer) m_Position.getValue()).intValue(), aActionBytes, 3);
		return aActionBytes;
	}

	@Override
	public String toString() {
		final int nPosition = ((Integer) m_Position.getValue()).intValue();
		final String szString = getSzIndex() + "Mot@" + I2CAddToString() + " Goto position "
				+ nPosition;
		return szString;
	}
}

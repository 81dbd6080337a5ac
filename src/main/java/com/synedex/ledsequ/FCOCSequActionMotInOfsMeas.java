/*
 * Edits a motor action that adds a signed offset to the measured input. The constructor reads the
 * offset from the stored bytes, bytesGetter writes it back with its sub-command, and toString
 * gives the list text.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Motor action with sub-command 10 in byte 2 and a signed 32-bit value stored little-endian from
 * byte 3.
 */
class FCOCSequActionMotInOfsMeas extends FCOCSequActionI2CAtByte1 {
	/**
	 * Spans the whole int range, so any stored 32-bit offset loads without clipping.
	 */
	private final JSpinner m_InputOffsetMeasured = new JSpinner(
			new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));

	FCOCSequActionMotInOfsMeas(final Byte[] aActionSequObject) {
		super(aActionSequObject, 85);
		add(new JLabel("Top speed:"), 0, 1);
		add(m_InputOffsetMeasured, 1, 1);
		m_InputOffsetMeasured.setValue(FCOCUtils.byteArrayLEToInt(aActionSequObject, 3));
	}

	@Override
	public Byte[] bytesGetter() {
		final Byte[] aActionBytes = super.bytesGetter(8);
		aActionBytes[2] = 10;
		FCOCUtils.intToByteArrayLE(((Integer) m_InputOffsetMeasured.getValue()).intValue(), aActionBytes, 3);
		return aActionBytes;
	}

	@Override
	public String toString() {
		final int nInputOffsetMeasured = ((Integer) m_InputOffsetMeasured.getValue()).intValue();
		// Produces text such as "Add -5 to input measured" after the index and address prefix.
		final String szString = getSzIndex() + "Mot@" + I2CAddToString() + " Add " + nInputOffsetMeasured
				+ " to input measured";
		return szString;
	}
}

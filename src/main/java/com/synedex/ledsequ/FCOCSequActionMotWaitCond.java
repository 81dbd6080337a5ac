/*
 * Edits a motor action that waits for homing or a position, with a timeout, and puts the result in
 * a variable. Byte 2 holds sub-command 8, byte 3 the condition index, byte 4 the variable index,
 * and bytes 5 to 7 the timeout as a three-byte little-endian value.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionMotWaitCond extends FCOCSequActionI2CAtByte1 {
	private static final String[] m_aszTYPES = { "Homing", "Position" };
	private final JComboBox<String> m_Type = new JComboBox<String>(m_aszTYPES);
	private final JComboBox<String> m_ResVar = new JComboBox<String>(m_aszVarList);
	/**
	 * 8388607 is 2^23 - 1, the largest count that fits in three bytes with the top bit clear.
	 */
	private final JSpinner m_Timeout = new JSpinner(new SpinnerNumberModel(1000, 0, 8388607, 1));

	FCOCSequActionMotWaitCond(final Byte[] aActionSequObject) {
		super(aActionSequObject, 85);
		add(new JLabel("Wait for :"), 0, 1);
		add(m_Type, 1, 1);
		m_Type.setSelectedIndex(aActionSequObject[3]);
		add(new JLabel("Put result in :"), 0, 2);
		add(m_ResVar, 1, 2);
		// The mask reads the variable index as 0 to 255 rather than as a negative byte.
		m_ResVar.setSelectedIndex(aActionSequObject[4] & 0xFF);
		add(new JLabel("Timeout [ms] :"), 0, 3);
		add(m_Timeout, 1, 3);
		m_Timeout.setValue(FCOCUtils.byteArrayLEToInt(aActionSequObject, 5, 3));
	}

	@Override
	public Byte[] bytesGetter() {
		final Byte[] aActionBytes = super.bytesGetter(8);
		aActionBytes[2] = 8;
		aActionBytes[3] = (byte) m_Type.getSelectedIndex();
		aActionBytes[4] = (byte) m_ResVar.getSelectedIndex();
		FCOCUtils.intToByteArrayLE(((Integer) m_Timeout.getValue()).intValue(), aActionBytes, 5, 3);
		return aActionBytes;
	}

	@Override
	public String toString() {
		// Variables are shown one-based, so index 0 reads as Var1.
		final String szString = getSzIndex() + "Mot@" + I2CAddToString() + " Wait "
				+ ((Integer) m_Timeout.getValue()).intValue() + "ms for " + m_Type.getSelectedItem() + " -> Var"
				+ (m_ResVar.getSelectedIndex() + 1);
		return szString;
	}
}

/*
 * Edits an action that plays a song on a sound device. Byte 0 is fixed at 19, and byte 1 packs the
 * device type in its high nibble and the device ID in its low nibble. Bytes 3 and 4 hold the
 * offset as an unsigned little-endian value, and byte 5 holds the song number.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionMusePlay extends FCOCSequActionPan {
	private static final String[] m_aszTYPES = { "UMP3" };
	protected final JComboBox<String> m_Type = new JComboBox<String>(m_aszTYPES);
	private final JSpinner m_DeviceID = new JSpinner(new SpinnerNumberModel(0, 0, 15, 1));
	private final JSpinner m_Offset = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
	private final JSpinner m_SongNum = new JSpinner(new SpinnerNumberModel(0, 0, 127, 1));

	FCOCSequActionMusePlay(final Byte[] aActionSequObject) {
		super();
		add(new JLabel("Device type :"), 0, 0);
		add(m_Type, 1, 0);
		add(new JLabel("Device ID :"), 0, 1);
		add(m_DeviceID, 1, 1);
		add(new JLabel("Offset :"), 0, 2);
		add(m_Offset, 1, 2);
		add(new JLabel("Song number :"), 0, 3);
		add(m_SongNum, 1, 3);
		// The high nibble of byte 1 selects the type; the list has only index 0.
		m_Type.setSelectedIndex((aActionSequObject[1] & 0xF0) >> 4);
		m_DeviceID.setValue(aActionSequObject[1].intValue());
		m_Offset.setValue((int)FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject, 3, 2));
		m_SongNum.setValue(aActionSequObject[5].intValue());
	}

	@Override
	public Byte[] bytesGetter() {
		// The type is shifted into the high nibble; for example, type 0 and device 5 give byte 1 =
		// 5. The ID spinner's 0..15 range keeps the ID in the low nibble, and bytes 3 and 4 start
		// at -1 until the offset overwrites them.
		final Byte[] aActionSequObject = { 19,
				(byte) ((m_Type.getSelectedIndex() << 4) + ((Number) m_DeviceID.getValue()).byteValue()), 0, -1, -1,
				((Number) m_SongNum.getValue()).byteValue(), -1, -1 };
		FCOCUtils.unsignedIntToByteArrayLE(((Number) m_Offset.getValue()).longValue(), aActionSequObject, 3, 2);
		return aActionSequObject;
	}

	@Override
	public String toString() {
		final String szString = getSzIndex() + m_Type.getSelectedItem() + " #" + m_DeviceID.getValue()
				+ " play song " + m_SongNum.getValue() + " at offset " + m_Offset.getValue();
		return szString;
	}
}

/*
 * Edits an autorun action for an Oled device: a type from 0 to 255 in byte 3 and four parameter
 * bytes in bytes 4 to 7, each edited as hex text. bytesGetter sets sub-command 4 in byte 2 and
 * parses the fields back, and toString lists the type and then the four parameters after 0x.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCHexPlainDocument;
import com.synedex.utils.FCOCUtils;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionOledAutorun extends FCOCSequActionI2CAtByte1 {
	private final JSpinner m_Type = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
	private final JTextField m_Para0 = new JTextField(new FCOCHexPlainDocument(), "00", 2);
	private final JTextField m_Para1 = new JTextField(new FCOCHexPlainDocument(), "00", 2);
	private final JTextField m_Para2 = new JTextField(new FCOCHexPlainDocument(), "00", 2);
	private final JTextField m_Para3 = new JTextField(new FCOCHexPlainDocument(), "00", 2);

	FCOCSequActionOledAutorun(final Byte[] aActionSequObject) {
		super(aActionSequObject, 72, 5);
		add(new JLabel("Type:"), 0, 1);
		add(m_Type, 1, 1, 4, 1);
		add(new JLabel("Parameters (0x):"), 0, 2);
		add(m_Para0, 1, 2);
		add(m_Para1, 2, 2);
		add(m_Para2, 3, 2);
		add(m_Para3, 4, 2);
		// Masking turns the signed stored byte into 0..255 to match the spinner and the hex
		// fields; for example, -1 loads as 255.
		m_Type.setValue(aActionSequObject[3] & 0xFF);
		m_Para0.setText(FCOCUtils.toHexString(aActionSequObject[4] & 0xFF));
		m_Para1.setText(FCOCUtils.toHexString(aActionSequObject[5] & 0xFF));
		m_Para2.setText(FCOCUtils.toHexString(aActionSequObject[6] & 0xFF));
		m_Para3.setText(FCOCUtils.toHexString(aActionSequObject[7] & 0xFF));
	}

	@Override
	public Byte[] bytesGetter() {
		final Byte[] aActionSequObject = super.bytesGetter(15);
		aActionSequObject[2] = 4;
		// Spinner values from 128 to 255 wrap to negative bytes on the cast, so 200 is stored as
		// -56.
		aActionSequObject[3] = (byte) ((Integer) m_Type.getValue()).intValue();
		// Hex text is parsed with radix 16 and cast, so "FF" gives 255 and is stored as byte -1.
		// An empty field makes Integer.parseInt throw NumberFormatException.
		aActionSequObject[4] = (byte) Integer.parseInt(m_Para0.getText(), 16);
		aActionSequObject[5] = (byte) Integer.parseInt(m_Para1.getText(), 16);
		aActionSequObject[6] = (byte) Integer.parseInt(m_Para2.getText(), 16);
		aActionSequObject[7] = (byte) Integer.parseInt(m_Para3.getText(), 16);
		return aActionSequObject;
	}

	@Override
	public String toString() {
		String szString = getSzIndex() + "Oled@" + I2CAddToString() + " autorun type " + m_Type.getValue()
				+ " para 0x";
		szString = szString + FCOCUtils.padHexString(m_Para0.getText()) + FCOCUtils.padHexString(m_Para1.getText());
		szString = szString + FCOCUtils.padHexString(m_Para2.getText()) + FCOCUtils.padHexString(m_Para3.getText());
		return szString;
	}
}

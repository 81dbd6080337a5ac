/*
 * Edits an LED luminosity action with opcode 0x03. Byte 1 holds an LED number from 1 to 5, bytes 2
 * to 5 a speed in ms/FR, and bytes 6 and 7 a target percentage. The constructor decodes the bytes
 * into three widgets and bytesGetter encodes them back. The widgets are protected so a subclass
 * can reuse or remove them.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionLedSetLum extends FCOCSequActionPan
{
	protected final JLabel m_LedNumLabel = new JLabel("Led number:");
	protected final JComboBox<String> m_LedNumChoice = new JComboBox<>();
	protected final JSpinner m_LumPercent = new JSpinner(new SpinnerNumberModel(100,0,100,1));
	protected final JSpinner m_Speed = new JSpinner(new SpinnerNumberModel(10,1,3600000,1));


	FCOCSequActionLedSetLum(Byte[] aActionSequObject)
	{
		super();

		add(m_LedNumLabel,0,0);
		for (int i = 1; i <= 5; i++) m_LedNumChoice.addItem(""+i);
		add(m_LedNumChoice,1,0);
		// Byte 1 counts LEDs from 1, so it is shifted to a zero-based index; values above 5 throw,
		// are ignored, and leave the first entry selected.
		try { m_LedNumChoice.setSelectedIndex((aActionSequObject[1]&0xFF)-1); } catch(IllegalArgumentException e) { } // Set value field

		add(new JLabel("Luminosity value [%]:"),0,1);
		add(m_LumPercent,1,1);
		m_LumPercent.setValue((int)Math.round(FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject,6,2)/655.35));
		add(new JLabel("Speed [ms/FR]:"),0,2);
		add(m_Speed,1,2);
		// Stored as a rate: 0xFFFFFFFF divided by the ms/FR value, so 429496730 reads back as 10;
		// results above the spinner maximum, including infinity from a zero rate, become 1.
		double dSpeed = Math.round(((double) (0xFFFFFFFFL)) / FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject,2));
		if (dSpeed > (double)3600000) dSpeed = 1;
		m_Speed.setValue(((int) dSpeed));
	}


	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject = new Byte[] { (byte) 0x03, (byte) (m_LedNumChoice.getSelectedIndex()+1), -1, -1, -1, -1, -1, -1};
		// Speed
		long lSpeed = (long) Math.ceil(((double) (0xFFFFFFFFL)) / (((SpinnerNumberModel) m_Speed.getModel()).getNumber().doubleValue()));
		FCOCUtils.unsignedIntToByteArrayLE(lSpeed,aActionSequObject,2);
		// Luminosity goal
		int nLuminosityGoal = (int) (655.35 * (((Number) m_LumPercent.getValue()).doubleValue()));
		FCOCUtils.unsignedIntToByteArrayLE(nLuminosityGoal,aActionSequObject,6, 2);

		return aActionSequObject;
	}


	public String toString()
	{
		return this.getSzIndex() + "Set led " + m_LedNumChoice.getSelectedItem() + " to " + m_LumPercent.getValue() + "% within " + m_Speed.getValue() + "ms/FR";
	}
}

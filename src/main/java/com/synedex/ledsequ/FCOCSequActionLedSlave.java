/*
 * Edits an I2C action that sets one of five LEDs to a luminosity percentage within a speed. The
 * constructor loads the widgets from the action bytes and bytesGetter encodes them back: byte 2 is
 * the LED number, bytes 3-5 a little-endian speed divisor and bytes 6-7 a little-endian
 * luminosity.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionLedSlave extends FCOCSequActionI2CAtByte1 implements ItemListener
{
	protected final JLabel m_LedNumLabel = new JLabel("Led number:");
	protected final JComboBox<String> m_LedNumChoice = new JComboBox<>();
	protected final JSpinner m_LumPercent = new JSpinner( new SpinnerNumberModel(100,0,100,1) );
	protected final JSpinner m_Speed = new JSpinner( new SpinnerNumberModel(10,1,3600000,1));

	FCOCSequActionLedSlave (Byte[] aActionSequObject) 
	{
		super( aActionSequObject, 0x55 );
		
		add (m_LedNumLabel, 0, 1);
		for (int i = 1; i <= 5; i++)
			m_LedNumChoice.addItem( Integer.toString(i) );
		add (m_LedNumChoice, 1, 1);
		try {
			// LED numbers are stored 1-based; stored values above 5 make this throw, and the
			// selection is left unchanged.
			m_LedNumChoice.setSelectedIndex ( (aActionSequObject[2] & 0xff) - 1 );
		} catch (IllegalArgumentException iae) {
			//Nothing to do
		}
		
		add (new JLabel("Luminosity value [%]:"), 0, 2);
		add (m_LumPercent, 1, 2);
		// 65535 maps to 100 % and 32768 to 50.
		m_LumPercent.setValue((int)Math.round(FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject, 6, 2) / 655.35));

		add (new JLabel("Speed [ms/FR]:"), 0, 3);
		add (m_Speed, 1, 3);
		// The field holds 0xFFFFFF divided by the speed, so 1677722 gives 10 ms; a stored 0 gives
		// an infinite result that rounds above the spinner maximum and is replaced by 1.
		double dSpeed = Math.round( (double)(0x00FFFFFF) / FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject, 3, 3));
		if (dSpeed > 3600000)
			dSpeed = 1;
		m_Speed.setValue( (int)dSpeed);
	}
	
	@Override 
	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject = super.bytesGetter(24);

		aActionSequObject[2] = (byte)(m_LedNumChoice.getSelectedIndex() + 1);

		// Ceiling keeps round trips stable: 10 ms is written as ceil(1677721.5) = 1677722, which
		// the constructor reads back as 10.
		long lSpeed = (long)Math.ceil( (double)(0x00FFFFFF) / ((SpinnerNumberModel)m_Speed.getModel()).getNumber().doubleValue());
		FCOCUtils.unsignedIntToByteArrayLE( lSpeed, aActionSequObject, 3, 3 );

		int nLuminosityGoal = (int)(655.35 * ((Number)m_LumPercent.getValue()).doubleValue());
		FCOCUtils.unsignedIntToByteArrayLE( nLuminosityGoal, aActionSequObject, 6, 2 );

		return aActionSequObject;
	}
	
	@Override public String toString()
	{	
		return (getSzIndex() + "Slave " + super.I2CAddToString() + " : Set led " +  m_LedNumChoice.getSelectedItem() + " to " + m_LumPercent.getValue() + "% within " + m_Speed.getValue() + "ms/FR");
	}	

}

/*
 * Volume action that adds a signed amount from -128 to 127 to a device's current maximum volume.
 * The base class encodes the device in byte 1, and this class writes sub-action 2 into byte 2 and
 * the amount into byte 3.
 */
package com.synedex.ledsequ;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Action add to current maximum volume.
 */

class FCOCSequActionVolAddMax extends FCOCSequActionVolume
{
/** Add maximum volume spinner */
	private final JSpinner m_AddToMax;
	
	
	FCOCSequActionVolAddMax(Byte[] aActionSequObject)
	{
		super(aActionSequObject);
		m_AddToMax=new JSpinner(new SpinnerNumberModel(0, -128, 127, 1));
		
		//Component adding
		this.add(new JLabel("Add to max volume:"), 0,2);
		this.add(m_AddToMax, 1,2);
		
		//Value loading
		m_AddToMax.setValue(aActionSequObject[3].intValue());
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject=super.bytesGetter();
		aActionSequObject[2]=2;
		// byteValue keeps two's complement, so -5 is stored as 0xFB, and reading it back as a
		// signed Byte gives -5 again.
		aActionSequObject[3]=((Integer)m_AddToMax.getValue()).byteValue();
		return aActionSequObject;
	}
	
	@Override
	public String toString()
	{
		String szString=getSzIndex()+m_Type.getSelectedItem()+" #"+m_DeviceID.getValue()+" Add "+m_AddToMax.getValue()+" to max volume";
		return szString;
	}
}

/*
 * Volume action that sets a device's maximum volume to an absolute value from 0 to 255, stored as
 * sub-action 1 in byte 2 with the value in byte 3.
 */
package com.synedex.ledsequ;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Action set absolute maximum volume value.
 */

class FCOCSequActionVolSetMax extends FCOCSequActionVolume
{
/** Set maximum volume spinner */
	private final JSpinner m_MaxVol;
	
	
	FCOCSequActionVolSetMax(Byte[] aActionSequObject)
	{
		super(aActionSequObject);
		m_MaxVol=new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
		
		//Component adding
		this.add(new JLabel("Set max volume at:"), 0,2);
		this.add(m_MaxVol, 1,2);
		
		//Value loading
		m_MaxVol.setValue(aActionSequObject[3].byteValue() & 0xFF);
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject=super.bytesGetter();
		aActionSequObject[2]=1;
		// Values above 127 wrap to negative bytes, for example 200 becomes 0xC8 (-56), and loading
		// masks with 0xFF to get 200 back.
		aActionSequObject[3]=(byte)((int)m_MaxVol.getValue());
		return aActionSequObject;
	}
	
	@Override
	public String toString()
	{
		String szString=getSzIndex()+m_Type.getSelectedItem()+" #"+m_DeviceID.getValue()+" Set max volume at "+m_MaxVol.getValue();
		return szString;
	}
}

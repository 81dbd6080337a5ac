package com.synedex.ledsequ;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * An abstract class to mutualize volume action panel stuff.
 */

abstract class FCOCSequActionVolume extends FCOCSequActionPan
{
/** Possible type of sound peripheral */
	private static final String[] m_aszTYPES={"PGA2500", "TPA0172"};
/** Device type option combo box */
	protected final JComboBox<String> m_Type;
/** Device ID spinner */
	protected final JSpinner m_DeviceID;
	
	
	FCOCSequActionVolume(Byte[] aActionSequObject)
	{
		super();
		m_Type=new JComboBox<>(m_aszTYPES);
		// The ID is limited to 0..15 so it fits the low nibble of byte 1.
		m_DeviceID=new JSpinner(new SpinnerNumberModel(0, 0, 15, 1));
		
		//Component adding
		this.add(new JLabel("Device type:"), 0,0);
		this.add(m_Type, 1,0);
		this.add(new JLabel("Device ID:"), 0,1);
		this.add(m_DeviceID, 1,1);
		
		//Value loading
		m_Type.setSelectedIndex((aActionSequObject[1].byteValue() & 0xF0)>>4);
		m_DeviceID.setValue(aActionSequObject[1].byteValue() & 0x0F);
	}
	
	/**
	 * Returns a new array each call. Byte 0 is 0x11, and bytes 2 to 7 are 0xFF filler for
	 * subclasses to overwrite.
	 */
	@Override
	public Byte[] bytesGetter()
	{
		//Action type, Device type and ID, then action specific bytes
		Byte[] aActionSequObject={0x11, (byte)((m_Type.getSelectedIndex()<<4) + (Integer)m_DeviceID.getValue()), (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
		return aActionSequObject;
	}
	
	@Override
	public abstract String toString();
}

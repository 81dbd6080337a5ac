/*
 * Volume action that ramps a device's volume to a percentage of its maximum. Byte 2 holds
 * sub-action 3, byte 3 the goal scaled to 0–255, and bytes 4–6 a 24-bit rate derived from the ramp
 * time in ms per full range.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Action set relative volume to maximum one with a ramp controlled time configuration.
 */

class FCOCSequActionVolPercMax extends FCOCSequActionVolume
{
/** Percentage of maximum volume spinner */
	private final JSpinner m_VolPercent;
/** Fading speed spinner in ms per full range of transition */
	private final JSpinner m_Speed;
	
	
	FCOCSequActionVolPercMax(Byte[] aActionSequObject)
	{
		super(aActionSequObject);
		m_VolPercent=new JSpinner(new SpinnerNumberModel(100, 0, 100, 1));
		m_Speed=new JSpinner(new SpinnerNumberModel(10, 1, 3600000, 1));
		
		//Component adding
		this.add(new JLabel("Goal [%]:"), 0,2);
		this.add(m_VolPercent, 1,2);
		this.add(new JLabel("Speed [ms/FR]:"), 0,3);
		this.add(m_Speed, 1,3);
		
		//Value loading
		m_VolPercent.setValue((int)Math.round(FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject, 3, 1)/2.55));
		// The stored rate is inverted back to a time, for example 1677722 gives 10 ms. A rate of 0
		// gives infinity, which exceeds the cap and falls back to 1.
		double dSpeed=Math.round(16777215.0/FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject, 4, 3));
		if(dSpeed>3600000)dSpeed=1;
		m_Speed.setValue((int)dSpeed);
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject=super.bytesGetter();
		aActionSequObject[2]=3;
		// The percentage is scaled to 0–255 and truncated, so 50% becomes 127, which reloads as
		// round(127/2.55) = 50.
		aActionSequObject[3]=(byte)(int)(((Number)m_VolPercent.getValue()).doubleValue()*255/100);
		// Rounding up here means that 10 ms gives ceil(1677721.5) = 1677722. The minimum time of 1
		// ms gives 16777215, which still fits in 3 bytes.
		long lSpeed=(long)Math.ceil((16777215.0/((SpinnerNumberModel)m_Speed.getModel()).getNumber().doubleValue()));
		FCOCUtils.unsignedIntToByteArrayLE(lSpeed, aActionSequObject, 4, 3);
		return aActionSequObject;
	}
	
	@Override
	public String toString()
	{
		String szString=getSzIndex()+m_Type.getSelectedItem()+" #"+m_DeviceID.getValue()+" Set volume to "+((Number)m_VolPercent.getValue()).intValue()+"% within "+(((SpinnerNumberModel)m_Speed.getModel()).getNumber().intValue())+"ms/FR";
		return szString;
	}
}

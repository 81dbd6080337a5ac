/*
 * Volume action that sets a device to full scale, encoded as sub-action 0 in byte 2 with the
 * remaining bytes left at 0xFF.
 */
package com.synedex.ledsequ;

/**
 * Action set volume to full scale.
 */

class FCOCSequActionVolSetFullS extends FCOCSequActionVolume
{
	FCOCSequActionVolSetFullS(Byte[] aActionSequObject)
	{
		super(aActionSequObject);
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject=super.bytesGetter();
		aActionSequObject[2]=0;
		return aActionSequObject;
	}
	
	@Override
	public String toString()
	{
		String szString=getSzIndex()+m_Type.getSelectedItem()+" #"+m_DeviceID.getValue()+" Set volume full scale";
		return szString;
	}
}

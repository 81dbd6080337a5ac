/*
 * Motor "free" action with no settings of its own: it fixes action id 8 and writes 1 into byte 2.
 */
package com.synedex.ledsequ;

class FCOCSequActionMotFree extends FCOCSequActionI2CAtByte1
{

	FCOCSequActionMotFree(Byte[] aActionSequObject)
	{
		super(aActionSequObject, 85);
	}

	@Override
	public Byte[] bytesGetter()
	{
		final int nActionId = 8;
		Byte aActionBytes[] = super.bytesGetter(nActionId);

		aActionBytes[2] = (byte) 1;

		return aActionBytes;
	}

	@Override
	public String toString()
	{
		String szString = "";
		
		szString += getSzIndex();
		szString += "Mot@" + I2CAddToString();
		szString += " Free";

		return szString;
	}
}

package com.synedex.ledsequ;

/**
 * Motor brake action. It has no parameters, only command code 0 in byte 2 of an 8-byte object.
 */
class FCOCSequActionMotBrake extends FCOCSequActionI2CAtByte1
{
	FCOCSequActionMotBrake(Byte[] aActionSequObject)
	{
		super(aActionSequObject, 85);
	}

	@Override
	/*
	 * return the action sequence object bytes corresponding to selected options in GUI.
	 */
	public Byte[] bytesGetter()
	{
		final int nActionId = 8;
		Byte aActionBytes[] = super.bytesGetter(nActionId);

		aActionBytes[2] = (byte) 0;

		return aActionBytes;
	}

	@Override
	/*
	 * Action item string
	 */
	public String toString()
	{
		String szString = "";
		
		szString += getSzIndex();
		szString += "Mot@" + I2CAddToString();
		szString += " Brake";

		return szString;
	}
}

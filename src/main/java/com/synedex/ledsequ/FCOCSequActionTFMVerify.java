/*
 * Reuses the enroll panel unchanged and only writes 2 into byte 2 and changes the summary text.
 */
package com.synedex.ledsequ;

class FCOCSequActionTFMVerify extends FCOCSequActionTFMEnroll
{
	FCOCSequActionTFMVerify(Byte[] aActionSequObject)
	{
		super(aActionSequObject);
	}

	@Override
	public Byte[] bytesGetter()
	{
		return new Byte[]
				{ (byte) 0x12, (byte) 0x00, 2, (byte) m_VarID.getSelectedIndex(), (byte) 0xFF,
						(byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
	}

	@Override
	public String toString()
	{
		String szString = getSzIndex() + "TFM Verify, result in " + m_VarID.getSelectedItem();
		return szString;
	}
}

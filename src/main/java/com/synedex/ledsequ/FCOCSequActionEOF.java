package com.synedex.ledsequ;

import javax.swing.JLabel;

/**
 * End mark that closes every sequence: the all-0xFF action, as erased memory reads.
 */
class FCOCSequActionEOF extends FCOCSequActionPan
{
	FCOCSequActionEOF(Byte[] aActionSequObject)
	{
		add(new JLabel("End of sequence"), 0, 0);
	}

	public Byte[] bytesGetter()
	{
		return new Byte[] { -1, -1, -1, -1, -1, -1, -1, -1 };
	}

	public String toString()
	{
		return getSzIndex() + "End of sequence";
	}
}

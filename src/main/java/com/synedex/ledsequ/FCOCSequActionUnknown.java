/*
 * Shows an action of unrecognised type as eight editable hex byte fields, so it can still be
 * inspected and saved. Each byte is loaded as unsigned hex and parsed back when saved.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCHexPlainDocument;
import com.synedex.utils.FCOCUtils;

import javax.swing.JLabel;
import javax.swing.JTextField;

class FCOCSequActionUnknown extends FCOCSequActionPan
{
	/**
	 * One hex field per byte of the 8-byte action, index i editing byte i.
	 */
	private final JTextField[]	m_aUnknownActPanText	= new JTextField[8];

	FCOCSequActionUnknown(Byte[] aActionBytes)
	{
		for(int i = 0; i < 8; i++)
		{
			add(new JLabel("Byte #" + i + " : 0x", JLabel.RIGHT), 0, i, 1, 1, 0, 10);
			m_aUnknownActPanText[i] = new JTextField(
					new FCOCHexPlainDocument(),
					FCOCUtils.toHexString(aActionBytes[i] & 0xFF), 2);
			add(m_aUnknownActPanText[i], 1, i, 1, 1, 10, 10);
		}
	}

	public Byte[] bytesGetter()
	{
		Byte[] aActionBytes = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };

		for(int i = 0; i < 8; i++)
		{
			try
			{
				// Empty or non-hex text leaves 0xFF in that position; a value above 0xFF is
				// truncated by the cast, so "1FF" saves as 0xFF.
				aActionBytes[i] = (byte) Integer.parseInt(m_aUnknownActPanText[i].getText(), 16);
			}
			catch(NumberFormatException e)
			{
			}
		}
		return aActionBytes;
	}

	public String toString()
	{
		// The text of byte 0 is shown as the action ID.
		return getSzIndex() + "Unknown (Action ID = 0x" + m_aUnknownActPanText[0].getText() + ")";
	}
}

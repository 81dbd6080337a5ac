package com.synedex.ledsequ;

import javax.swing.JLabel;

/**
 * Empty action that Insert adds, until another action replaces it: action ID 0, no operation.
 */
class FCOCSequActionNone extends FCOCSequActionPan
{
	FCOCSequActionNone(Byte[] aActionSequObject)
	{
		add(new JLabel("No operation"), 0, 0);
	}

	public Byte[] bytesGetter()
	{
		return new Byte[] { 0x00, -1, -1, -1, -1, -1, -1, -1 };
	}

	public String toString()
	{
		return getSzIndex() + "None";
	}
}

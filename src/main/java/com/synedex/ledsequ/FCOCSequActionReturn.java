package com.synedex.ledsequ;

import javax.swing.JLabel;

/**
 * Return from a call: opcode 0x02 like the relative jump (0x02) and call (0x04), with 0x08 in
 * byte 1. It counts as a jump, so the list draws it with them.
 */
class FCOCSequActionReturn extends FCOCSequActionPan
{
	FCOCSequActionReturn(Byte[] aActionSequObject)
	{
		add(new JLabel("Return to the action after the call"), 0, 0);
	}

	public boolean hasJumps() { return true; }

	public Byte[] bytesGetter()
	{
		return new Byte[] { 0x02, 0x08, -1, -1, -1, -1, -1, -1 };
	}

	public String toString()
	{
		return getSzIndex() + "Return";
	}
}

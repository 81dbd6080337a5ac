/*
 * Edits an action that picks a set of Raptors and names a variable to receive the result. The
 * constructor decodes the 8-byte action into 16 check boxes and a variable combo box. bytesGetter
 * encodes the same fields back, and toString summarises them.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

class FCOCSequActionRaptParkGetMax extends FCOCSequActionPan
{
	/**
	 * One check box per Raptor, held in bit order: box i stands for bit i of the stored mask.
	 */
	private final JCheckBox[]	m_Raptors	= new JCheckBox[16];
	private final JComboBox<String>	m_VarID		= new JComboBox<String>(m_aszVarList);

	FCOCSequActionRaptParkGetMax(Byte[] aActionSequObject)
	{
		// Bytes 4-5 hold a little-endian 16-bit mask; for example 0x0005 checks Raptor 1 and
		// Raptor 3.
		int nSelectedRaptors = FCOCUtils.byteArrayLEToInt(aActionSequObject, 4, 2);
		
		for(int i = 0; i < 16; i++)
		{
			m_Raptors[i] = new JCheckBox("Raptor " + (i + 1));
			add(m_Raptors[i], 1, 1 + i);
			if(((nSelectedRaptors >> i) & 1) == 1) m_Raptors[i].setSelected(true);
		}	

		add(new JLabel("Put result in:"), 0, 17);
		add(m_VarID, 1, 17);
		m_VarID.setSelectedIndex(aActionSequObject[3]);
	}

	public Byte[] bytesGetter()
	{
		// Byte 2 is 0 here, 1 in the motor action and 2 in the intrusion action. Byte 3 is the
		// variable index, and bytes 6-7 stay 0xFF.
		Byte[] aActionBytes =
		{ (byte) 0x80, (byte) 0xFF, 0, (byte) m_VarID.getSelectedIndex(),
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		
		int nSelectedRaptors = 0;
		for(int i = 0; i < 16; i++)
			if(m_Raptors[i].isSelected()) nSelectedRaptors |= 1 << i;
		
		FCOCUtils.intToByteArrayLE(nSelectedRaptors, aActionBytes, 4, 2);
		
		return aActionBytes;
	}

	public String toString()
	{
		String szString = getSzIndex() + "Raptors ";

		// Prints one character per Raptor, first Raptor first, so the mask 0x0005 reads
		// "X-X-------------".
		for(int i = 0; i < 16; i++)
			if(m_Raptors[i].isSelected()) szString += "X"; else szString += "-";
		
		szString += " to " + m_VarID.getSelectedItem();
		
		return szString;
	}
}

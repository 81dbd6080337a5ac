/*
 * Edits a breakpoint sequencer action stored as an 8-byte record. Byte 1 carries the forced flag
 * in bit 0 and the group as a single bit among bits 1 to 7. The constructor decodes that byte into
 * the check box and group list, and bytesGetter encodes them back.
 */
package com.synedex.ledsequ;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/*
 * FCOCSequActionBreakpoint
 * 
 * Define a breakpoint. It's possible to forced, or not, this breakpoint.
 */
class FCOCSequActionBreakpoint extends FCOCSequActionPan
{
	private final JCheckBox m_isForcedCB = new JCheckBox("Forced");
	private final String [] m_aszGroups = {"1", "2", "3", "4", "5", "6", "7"};
	private final JComboBox <String> m_GroupList = new JComboBox <String>(m_aszGroups);
	
	FCOCSequActionBreakpoint(Byte[] aActionSequObject)
	{
		add(m_isForcedCB, 0, 0, 2, 1);
		if ((aActionSequObject[1] & 0x01) == 0x01)m_isForcedCB.setSelected(true);
		add(new JLabel("Group:"), 0, 1);
		add(m_GroupList, 1, 1);
		// Takes the lowest group bit that is set; if none is set, the list keeps its default,
		// group 1.
		for (int i=1;i<8;i++)
		{
			if (((aActionSequObject[1]>>i)&1)==1)
			{
				m_GroupList.setSelectedIndex(i-1);
				break;
			}
		}
		
	}

	public Byte[] bytesGetter()
	{
		byte cTemp = (byte)((isForced() == true)?1:0);
		cTemp |= getGroups();
		
		Byte[] aActionSequObject = {(byte)0x17,cTemp,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
		return aActionSequObject;
	}
	
	private boolean isForced()
	{
		return (m_isForcedCB.isSelected());
	}

	public byte getGroups()
	{
		// Forced group 3 is index 2, giving 1<<3 = 0x08, and bit 0 makes it 0x09.
		byte cGroup = (byte)(1<<(m_GroupList.getSelectedIndex()+1));
		if (isForced() == true)cGroup |= 1;
		return cGroup;
	}
	
	public String toString()
	{
		return (getSzIndex() + "Breakpoint " + ((isForced() == true)?"Forced ":"") + "(Group " + m_GroupList.getSelectedItem() + ")");
	}
}

/*
 * Edits a Raptor Park motor action that sets one of four motor parameters, either to a literal
 * value or from a variable. Byte 3 carries the parameter index in its low 7 bits and a
 * from-variable flag in bit 7. Byte 4 then holds either the variable index or the value.
 * itemStateChanged keeps the spinner's enabled state and limits in step with both combo boxes. The
 * constructor calls it once after loading so the panel starts consistent.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionRaptParkMot extends FCOCSequActionRaptPark
{
	/**
	 * Order matters: the index here is the value stored in the low 7 bits of byte 3.
	 */
	private static final String[] m_aszTYPES =
	{ "Input percent", "Acceleration", "Deceleration", "Top Speed" };
	
	private final JComboBox<String>	m_Type	= new JComboBox<String>(m_aszTYPES);
	/**
	 * Index 0 means a literal value; index n > 0 is variable n-1 of the variable list, hence the
	 * +1 and -1 shifts when decoding and encoding.
	 */
	private final JComboBox<String>	m_From	= new JComboBox<String>(FCOCUtils.concatArrays(
																					new String[]
																					{ "Litteral" },
																					m_aszVarList));
	/**
	 * Starts in the percent range 0..100; itemStateChanged widens it for the other types.
	 */
	private final JSpinner					m_LiteralValue	= new JSpinner(new SpinnerNumberModel(10, 0, 100, 1));

	FCOCSequActionRaptParkMot(Byte[] aActionSequObject)
	{
		super(aActionSequObject);
		
		add(new JLabel("Type:"), 0, 1);
		add(m_Type, 1, 1);
		add(new JLabel("From:"), 0, 2);
		add(m_From, 1, 2);
		add(new JLabel("Value:"), 0, 3);
		add(m_LiteralValue, 1, 3);

		m_Type.addItemListener(this);
		m_From.addItemListener(this);
		
		// Masking with 0xFF makes the byte unsigned, so bit 7 can be tested as 0x80.
		int nType = aActionSequObject[3] & 0xFF ;
		m_Type.setSelectedIndex(nType & 0x7F);
		
		// Bit 7 set means byte 4 is a variable index. For example, byte 3 = 0x83 selects Top Speed
		// from the variable at byte 4.
		if((nType & 0x80) == 0x80) m_From.setSelectedIndex(aActionSequObject[4] + 1);
		else
		{
			m_From.setSelectedIndex(0);
			// The percent type stores 0..255 in byte 4, so it is scaled back; 0xFF gives 255 /
			// 2.55, which rounds to 100.
			if((nType & 0x7F) == 0) m_LiteralValue.setValue((int) Math.round((aActionSequObject[4]
					& 0xFF) / 2.55));
			else m_LiteralValue.setValue(FCOCUtils.byteArrayLEToInt(aActionSequObject, 4));
		}
		// The synthetic event applies the spinner limits and enabled state for the values just
		// loaded.
		itemStateChanged(new ItemEvent(m_Type, 0, "", 0));
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		super.itemStateChanged(e);
		try
		{
			if(m_From.getSelectedIndex() == 0)
			{
				m_LiteralValue.setEnabled(true);
				switch(m_Type.getSelectedIndex())
				{
				case 0 : // Inputs
					((SpinnerNumberModel) m_LiteralValue.getModel()).setMinimum(0);
					((SpinnerNumberModel) m_LiteralValue.getModel()).setMaximum(100);
					// Switching back to percent clamps the current value, so 250 becomes 100.
					m_LiteralValue.setValue(Math.min(100, Math.max(0, ((Number) m_LiteralValue.getValue()).intValue())));
					break;

				default :
					((SpinnerNumberModel) m_LiteralValue.getModel()).setMinimum(Integer.MIN_VALUE);
					((SpinnerNumberModel) m_LiteralValue.getModel()).setMaximum(Integer.MAX_VALUE);
				}
			}
			else m_LiteralValue.setEnabled(false);
		}
		catch(NullPointerException e1)
		{
		}
	}

	public Byte[] bytesGetter()
	{
		Byte[] aActionBytes = super.bytesGetter();
		aActionBytes[2] = 1;

		int nType = m_Type.getSelectedIndex();
		// A variable source sets bit 7, so Top Speed from the first variable encodes byte 3 as
		// 0x83 and byte 4 as 0.
		if(m_From.getSelectedIndex() != 0) nType |= 1 << 7;
		aActionBytes[3] = (byte) nType ;

		if(m_From.getSelectedIndex() == 0)
		{
			int nValue = ((Number) m_LiteralValue.getValue()).intValue();
			
			switch(m_Type.getSelectedIndex())
			{
			case 0 : // Inputs
				// Scales the percent to a byte: 100 becomes 255 (0xFF).
				aActionBytes[4] = (byte) Math.round(nValue * 2.55);
				break;
			default :
				// Other types store the full value little-endian, starting at byte 4.
				FCOCUtils.intToByteArrayLE(nValue, aActionBytes, 4);
				break;
			}
		}
		else
		{
			aActionBytes[4] = (byte) (m_From.getSelectedIndex() - 1);
		}
		return aActionBytes;
	}

	public String toString()
	{
		String szString = super.toString() + " Motor "  + m_Type.getSelectedItem();
		if(m_From.getSelectedIndex() == 0)
		{
			szString += " to " + ((Number) m_LiteralValue.getValue()).intValue();
			// The percent sign is added only for the percent type, which matches the 0..100 scale
			// used in the editor.
			if(m_Type.getSelectedIndex() == 0) szString += "%" ;
		}
		else
		{
			szString += " from " + m_From.getSelectedItem();
		}
		return szString;
	}
}

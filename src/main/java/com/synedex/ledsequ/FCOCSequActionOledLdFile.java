/*
 * Edits an OLED load-file action whose file number is either a literal or taken from one of the
 * variables, and converts it to and from its byte form. The constructor decodes bytes 3-5 into the
 * combo box and spinner. The item listener enables the spinner only for a literal. bytesGetter and
 * toString read the same widgets back.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionOledLdFile extends FCOCSequActionI2CAtByte1 implements ItemListener
{
	private static final String[] m_aszTYPES = {"Literal value"};
	
	private final JComboBox<String> m_Type;
	private final JSpinner m_LiteralValue;
	
	FCOCSequActionOledLdFile(Byte[] aActionSequObject)
	{
		super(aActionSequObject, 72);
				
		// Index 0 is the literal choice, so variable n sits at combo index n+1.
		m_Type = new JComboBox<String>(FCOCUtils.concatArrays(m_aszTYPES, m_aszVarList));
		m_LiteralValue = new JSpinner(new SpinnerNumberModel(10, 0, 16383, 1));
						
		add(new JLabel("File number from:"), 0, 1);
		add(m_Type, 1, 1);
			m_Type.addItemListener(this);

		add(new JLabel("File number:"), 0, 2);
		add(m_LiteralValue, 1, 2);
						
		int nFileNumber = (int) FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject, 4, 2);
		m_LiteralValue.setValue(nFileNumber);

		// Byte 3 is 0 for a literal and anything else for a variable. For example, type 1 with
		// bytes 4-5 holding 3 selects combo index 4, Var4. An index past the sixteen variables
		// throws, is caught, and leaves the literal choice selected.
		final int nType = aActionSequObject[3];
		if (nType == 0) m_Type.setSelectedIndex(nType);
		else
		{
			// Bytes 4-5 hold the variable index when the file number comes from a variable
			try { m_Type.setSelectedIndex(nFileNumber + 1); }
			catch (Exception e) {}
		}
		// Selecting index 0 when it is already selected fires no event, so this call sets the
		// spinner state explicitly.
		itemStateChanged(new ItemEvent(m_Type, 0, "", 0));
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		super.itemStateChanged(e);
		if (e.getSource() == m_Type)
		{
			if (m_Type.getSelectedIndex() == 0) m_LiteralValue.setEnabled(true);
			else m_LiteralValue.setEnabled(false);
		}
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject = super.bytesGetter(15);
		aActionSequObject[2] = (byte) 5;
		if (m_Type.getSelectedIndex() == 0)
		{
			aActionSequObject[3] = 0;
			FCOCUtils.intToByteArrayLE((Integer)m_LiteralValue.getValue(), aActionSequObject, 4, 2);
		}
		else
		{
			aActionSequObject[3] = 1;
			// Combo index n+1 is stored back as variable index n.
			FCOCUtils.intToByteArrayLE(m_Type.getSelectedIndex()-1, aActionSequObject, 4, 2);
		}
		return aActionSequObject;
	}

	@Override
	public String toString()
	{
		String szString = getSzIndex() + "Oled@" + I2CAddToString() + " load file ";
		if (m_Type.getSelectedIndex() == 0) szString += m_LiteralValue.getValue();
		else szString += "from " + m_Type.getSelectedItem();
		
		return szString;
	}
}

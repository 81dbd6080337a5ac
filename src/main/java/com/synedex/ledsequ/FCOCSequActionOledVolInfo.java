/*
 * Edits an OLED volume-info action whose value is a literal, a variable, or the maximum permitted.
 * Byte 3 holds the type and byte 4 holds the literal or the variable index. The listener enables
 * only the widget that the chosen type uses.
 */
package com.synedex.ledsequ;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionOledVolInfo extends FCOCSequActionI2CAtByte1 implements ItemListener
{
	private static final String[] m_aszTYPES = {"From literal", "From variable", "Max permitted"};
	
	private final JComboBox<String> m_Type;
	private final JComboBox<String> m_VarID;
	private final JSpinner m_LiteralValue;
	
	FCOCSequActionOledVolInfo(Byte[] aActionSequObject)
	{
		super(aActionSequObject, 72, 4);
		m_Type = new JComboBox<String>(m_aszTYPES);
		m_VarID = new JComboBox<String>(m_aszVarList);
		m_LiteralValue = new JSpinner(new SpinnerNumberModel(10, 0, 255, 1));
		
		add(new JLabel("Type:"), 0, 1);
		add(m_Type, 1, 1, 2, 1);
			m_Type.addItemListener(this);
		add(new JLabel("Value:"), 0, 2);
		add(m_LiteralValue, 1, 2);
		add(m_VarID, 2, 2);
		
		// Byte 3 is used directly as the combo index, so it must be 0, 1 or 2.
		m_Type.setSelectedIndex(aActionSequObject[3]);
		// Byte 4 fills both widgets, since the type alone decides which one counts. A value above
		// 15 has no matching variable, so that selection throws and is ignored.
		final int nValue = aActionSequObject[4] & 0xff;
		try { m_VarID.setSelectedIndex(nValue); }
		catch (Exception e) {}
		m_LiteralValue.setValue(nValue);
		
		// Selecting type 0 when it is already selected fires no event, so the widget states are
		// set explicitly here.
		itemStateChanged(new ItemEvent(m_Type, 0, "", 0));
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		super.itemStateChanged(e);
		if (e.getSource() == m_Type)
		{
			switch (m_Type.getSelectedIndex())
			{
				case 1:  m_LiteralValue.setEnabled(false);
						 m_VarID.setEnabled(true);
						 break;
				case 2: m_LiteralValue.setEnabled(false);
						m_VarID.setEnabled(false);
						break;
				default: m_LiteralValue.setEnabled(true);
						 m_VarID.setEnabled(false);
			}
		}
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject = super.bytesGetter(15);
		aActionSequObject[2] = (byte) 3;
		aActionSequObject[3] = (byte)  m_Type.getSelectedIndex();
		// Type 2 writes no value, leaving byte 4 as super.bytesGetter(15) filled it.
		switch(m_Type.getSelectedIndex())
		{
			// Literals above 127 wrap to negative bytes (200 becomes -56), and the constructor's &
			// 0xff reads them back as 200.
			case 0: aActionSequObject[4] = (byte)(int)(Integer)m_LiteralValue.getValue(); break;
			case 1: aActionSequObject[4] = (byte) m_VarID.getSelectedIndex(); break;
		}
		return aActionSequObject;
	}

	@Override
	public String toString()
	{
		String szString = getSzIndex() + "Oled@" + I2CAddToString() + " set volume info ";
		
		switch (m_Type.getSelectedIndex())
		{
			case 0: szString += "to " + ((Integer)m_LiteralValue.getValue()).intValue(); break;
			// Adds 1 so the shown number matches the Var1-Var16 names.
			case 1: szString += "from Var " + (m_VarID.getSelectedIndex()+1); break;
			case 2: szString += "to max permitted"; break;
		}
		return szString;
	}
}

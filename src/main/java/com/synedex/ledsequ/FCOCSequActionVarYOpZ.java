package com.synedex.ledsequ;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Assign a mathematical operation with two variables to a variable.
 */

class FCOCSequActionVarYOpZ extends FCOCSequActionVar
{
/** Third variable combo box */
	protected final JComboBox<String> m_Var3;
	
	
	FCOCSequActionVarYOpZ(Byte[] aActionSequObject)
	{
		super();
		m_Var3=new JComboBox<>(m_aszVarList);
		
		//Component adding
		this.add(new JLabel("=", JLabel.CENTER), 1,1);
		this.add(m_Var2, 2,1);
		this.add(m_BinOp, 3,1);
		this.add(m_Var3, 4,1);
		
		//Value loading
		m_Var1.setSelectedIndex(aActionSequObject[2].byteValue());
		m_Var2.setSelectedIndex(aActionSequObject[3].byteValue());
		// The operator sits in the low nibble of byte 1, below the 0x1 form marker.
		m_BinOp.setSelectedIndex(aActionSequObject[1].byteValue() & 0x0F);
		m_Var3.setSelectedIndex(aActionSequObject[4].byteValue());
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		//Action type, Operation type, Var1, Var2, Var3, 3 unused bytes
		Byte[] aActionSequObject={0x10, (byte)0xFF, (byte)m_Var1.getSelectedIndex(), (byte)m_Var2.getSelectedIndex(), (byte)m_Var3.getSelectedIndex(), (byte)0xFF, (byte)0xFF, (byte)0xFF};
		// 0x10 marks the three-variable form, against 0x20 for the literal form. For example
		// operator index 2 is stored as 0x12.
		aActionSequObject[1]=(byte)(0x10+(m_BinOp.getSelectedIndex()&0x0F));
		return aActionSequObject;
	}
	
	@Override
	public String toString()
	{
		String szString=getSzIndex()+m_Var1.getSelectedItem()+" = "+m_Var2.getSelectedItem()+" "+m_BinOp.getSelectedItem()+" "+m_Var3.getSelectedItem();
		return szString;
	}
}

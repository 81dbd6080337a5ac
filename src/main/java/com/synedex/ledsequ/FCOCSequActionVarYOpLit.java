/*
 * Edits an action that sets one variable to another variable combined with an int literal by a
 * chosen operator. Byte 1 is 0x20 plus the operator index in its low nibble, bytes 2 and 3 are the
 * target and source variables, and bytes 4–7 are the little-endian literal.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JLabel;
import javax.swing.SpinnerNumberModel;

/**
 * Assign a mathematical operation with a literal value to a variable.
 */

class FCOCSequActionVarYOpLit extends FCOCSequActionVar
{
	FCOCSequActionVarYOpLit(Byte[] aActionSequObject)
	{
		super();
		
		//Component adding
		this.add(new JLabel("=", JLabel.CENTER), 1,1);
		this.add(m_Var2, 2,1);
		this.add(m_BinOp, 3,1);
		this.add(m_LiteralValue, 4,1,1);
		
		//Value loading
		((SpinnerNumberModel)m_LiteralValue.getModel()).setMinimum(Integer.MIN_VALUE);
		((SpinnerNumberModel)m_LiteralValue.getModel()).setMaximum(Integer.MAX_VALUE);
		m_Var1.setSelectedIndex(aActionSequObject[2].byteValue());
		m_Var2.setSelectedIndex(aActionSequObject[3].byteValue());
		// The mask strips the 0x20 marker, so byte 0x23 selects operator index 3.
		m_BinOp.setSelectedIndex(aActionSequObject[1].byteValue() & 0x0F);
		m_LiteralValue.setValue(FCOCUtils.byteArrayLEToInt(aActionSequObject, 4));
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		//Action type, Operation type, Var1, Var2, LE literal value
		Byte[] aActionSequObject={0x10, (byte)0xFF, (byte)m_Var1.getSelectedIndex(), (byte)m_Var2.getSelectedIndex(), (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
		// Masking keeps the index inside the low nibble so it cannot change the 0x20 marker that
		// tells this form apart from the variable-with-variable form.
		aActionSequObject[1]=(byte)(0x20+(m_BinOp.getSelectedIndex()&0x0F));
		FCOCUtils.intToByteArrayLE((int)m_LiteralValue.getValue(), aActionSequObject, 4);
		return aActionSequObject;
	}
	
	@Override
	public String toString()
	{
		String szString=getSzIndex()+m_Var1.getSelectedItem()+" = "+m_Var2.getSelectedItem()+" "+m_BinOp.getSelectedItem()+" "+m_LiteralValue.getValue();
		return szString;
	}
}

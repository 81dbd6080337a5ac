/*
 * Edits a "skip next action if comparison" sequence action: the constructor decodes the byte array
 * into the editors, bytesGetter encodes them back into 8 bytes, and toString gives a one-line
 * summary. Byte 2 holds the operator index in its low seven bits and the literal-mode flag in its
 * top bit. Byte 3 is the left variable, and bytes 4–7 hold either the right variable (byte 4) or a
 * little-endian int literal.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.SpinnerNumberModel;

/**
 * Action value panel gives a skip of the next action if some comparison is
 * true.
 */

class FCOCSequActionVarSkpNxtTr extends FCOCSequActionVar implements ItemListener
{
/** Possible test target variable type */
	private static final String[] m_aszTESTWITH={"Var with other var", "Var with literal"};
/** Possible test conditions */
	private static final String[] m_aszTESTOPS={"==", "!=", "<", "<=", ">", ">="};
/** Test target variable type list */
	private final JComboBox<String> m_TestWith;
/** Test operator list */
	protected final JComboBox<String> m_TestOp;
	
	
	FCOCSequActionVarSkpNxtTr(Byte[] aActionSequObject)
	{
		super();
		m_TestWith=new JComboBox<>(m_aszTESTWITH);
		m_TestOp=new JComboBox<>(m_aszTESTOPS);
		
		//Component adding
		this.add(m_TestWith, 0,0, 4,1);
		// The listener is registered before the mode is loaded, so a mode change during loading
		// already updates which operand editor is visible.
		m_TestWith.addItemListener(this);
		this.add(m_TestOp, 1,1);
		this.add(m_Var2, 2,1);
		this.add(m_LiteralValue, 3,1,1);
		
		//Value loading
		m_TestOp.setSelectedIndex(aActionSequObject[2].byteValue() & 0x7F);
		m_Var1.setSelectedIndex(aActionSequObject[3].byteValue());
		// The top bit of byte 2 selects the mode, for example 0x83 gives mode 1 (literal) with
		// operator index 3 ("<=").
		m_TestWith.setSelectedIndex((aActionSequObject[2].byteValue() & 0xFF)>>>7);
		((SpinnerNumberModel)m_LiteralValue.getModel()).setMinimum(Integer.MIN_VALUE);
		((SpinnerNumberModel)m_LiteralValue.getModel()).setMaximum(Integer.MAX_VALUE);
		m_LiteralValue.setValue(FCOCUtils.byteArrayLEToInt(aActionSequObject, 4));
		// In literal mode, byte 4 is the low byte of the literal and may be out of the variable
		// list's range, so the rejected index is ignored.
		try{m_Var2.setSelectedIndex(aActionSequObject[4].byteValue());}
		catch(IllegalArgumentException e){}
		
		// If the loaded mode stays at index 0, no item event fires, so visibility is set
		// explicitly here.
		itemStateChanged(new ItemEvent(m_TestWith, 0, "", 0));
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		boolean isLiteral=true;
		if(m_TestWith.getSelectedIndex()==0)isLiteral=false;
		m_LiteralValue.setVisible(isLiteral);
		m_Var2.setVisible(!isLiteral);
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		//Action type, 0x03, Test operator (MSB set for literal), Var1, Var2 or LE literal value
		Byte[] aActionSequObject={0x10, 0x03, (byte)0xFF, (byte)m_Var1.getSelectedIndex(), (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
		if(m_TestWith.getSelectedIndex()==0)
		{
			aActionSequObject[2]=(byte)m_TestOp.getSelectedIndex();
			aActionSequObject[4]=(byte)m_Var2.getSelectedIndex();
		}else
		{
			// Adding 128 sets the literal flag, for example ">" (index 4) is encoded as 0x84.
			aActionSequObject[2]=(byte)(m_TestOp.getSelectedIndex() + 128);
			FCOCUtils.intToByteArrayLE((int)m_LiteralValue.getValue(), aActionSequObject, 4);
		}
		return aActionSequObject;
	}
	
	@Override
	public String toString()
	{
		String szString=getSzIndex()+"Skip next action if "+m_Var1.getSelectedItem()+" "+m_TestOp.getSelectedItem()+" ";
		if(m_TestWith.getSelectedIndex()==0)szString+=m_Var2.getSelectedItem();
		else szString+=(Integer)m_LiteralValue.getValue();
		return szString;
	}
}

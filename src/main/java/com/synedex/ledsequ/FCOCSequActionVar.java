/*
 * Holds the base for variable actions: it defines the shared operator lists and the editing
 * widgets subclasses place and encode. Every subclass gets the first variable combo at column 0,
 * row 1, and adds its other widgets after it.
 */
package com.synedex.ledsequ;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

abstract class FCOCSequActionVar extends FCOCSequActionPan
{	
	/**
	 * A combo index is the operator's position in this array, which is what the subclasses encode.
	 */
	private static final String[]	m_aszBINOPS	=
															{ "+", "-", "*", "/", "%", "&", "|", "^", ">>", "<<", "&&", "||" };
	private static final String[]	m_aszUNOPS	= { "+", "-", "~", "&", "*" };
	
	protected final JComboBox<String>	m_Var1		= new JComboBox<String>(m_aszVarList);
	protected final JComboBox<String>	m_UnOp		= new JComboBox<String>(m_aszUNOPS);
	protected final JComboBox<String>	m_Var2		= new JComboBox<String>(m_aszVarList);
	protected final JComboBox<String>	m_BinOp		= new JComboBox<String>(m_aszBINOPS);
	/**
	 * Starts at 0 within -500..500; subclasses may widen the range.
	 */
	protected final JSpinner			m_LiteralValue	= new JSpinner(
																	new SpinnerNumberModel(0, -500, 500,
																			1));

	FCOCSequActionVar()
	{
		add(m_Var1, 0, 1);
	}

	public abstract Byte[] bytesGetter();
	
	public abstract String toString();
}

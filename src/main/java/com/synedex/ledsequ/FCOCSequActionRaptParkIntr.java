/*
 * Edits an action that turns Raptor Park intrusion detection on or off. Two radio buttons in one
 * group hold the state, which is read from byte 3 and written back to byte 3.
 */
package com.synedex.ledsequ;

import java.awt.Color;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

class FCOCSequActionRaptParkIntr extends FCOCSequActionPan
{
	private final JRadioButton	m_On			= new JRadioButton("On");
	private final JRadioButton	m_Off		= new JRadioButton("Off");
	/**
	 * The group keeps On and Off mutually exclusive, so reading its selection model tells which
	 * one is chosen.
	 */
	private final ButtonGroup m_JRBGroup	= new ButtonGroup();

	FCOCSequActionRaptParkIntr(Byte[] aActionSequObject)
	{
		m_JRBGroup.add(m_On);
		m_JRBGroup.add(m_Off);
		
		m_Off.setForeground(Color.RED);
		m_On.setForeground(Color.GREEN);
		
		add(new JLabel("Detection:"), 0, 1);
		add(m_On, 1, 1);
		add(m_Off, 2, 1);
		
		// Only a zero byte 3 selects Off; any other value selects On.
		if(aActionSequObject[3] == 0) m_JRBGroup.setSelected(m_Off.getModel(), true);
		else m_JRBGroup.setSelected(m_On.getModel(),true);
	}

	public Byte[] bytesGetter()
	{
		Byte[] aActionBytes =
		{ (byte) 0x80, (byte) 0xFF, 2, (byte) 0xFF,
				(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF };
		// Writes 1 for On and 0 for Off; the bytes 0x80 and 2 mark the action, and the rest stay
		// 0xFF.
		if(m_On.getModel() == m_JRBGroup.getSelection()) aActionBytes[3] = 1; else aActionBytes[3] = 0;
		return aActionBytes;
	}

	public String toString()
	{
		String szString = getSzIndex() + "Raptor Park intrusion detection ";
		if(m_On.getModel() == m_JRBGroup.getSelection()) szString += "On"; else szString += "Off";
		
		return  szString;
	}
}

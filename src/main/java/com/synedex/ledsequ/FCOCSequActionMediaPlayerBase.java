/*
 * Abstract base panel for media player actions. It builds six command toggle buttons, puts them in
 * one ButtonGroup so at most one is selected, places them on a sub-panel and adds that panel to
 * the action panel. The subclass instance becomes the ActionListener of each button, so its
 * actionPerformed reacts to every command click. Subclasses can add further buttons to
 * m_ButtonsGroup but must register listeners on them themselves, since registration runs only once
 * here.
 */
package com.synedex.ledsequ;

import com.synedex.jcomponents.FCOCGridBagJPanel;
import com.synedex.utils.FCOCUtils;

import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

abstract class FCOCSequActionMediaPlayerBase extends FCOCSequActionI2CAtByte1 implements ActionListener, ItemListener 
{	
	private final ImageIcon m_PowerIcon = FCOCUtils.createImageIcon("/images/MPPower.png");
	private final ImageIcon m_StopIcon = FCOCUtils.createImageIcon("/images/MPStop.png");
	/**
	 * Protected so subclasses can reuse the Play icon for their own buttons.
	 */
	protected final ImageIcon m_PlayIcon = FCOCUtils.createImageIcon("/images/MPPlay.png");
	private final ImageIcon m_PauseIcon = FCOCUtils.createImageIcon("/images/MPPause.png");
	private final ImageIcon m_NextIcon = FCOCUtils.createImageIcon("/images/MPNext.png");
	private final ImageIcon m_PreviousIcon = FCOCUtils.createImageIcon("/images/MPPrevious.png");
	protected final FCOCGridBagJPanel m_PlayPausePan = new FCOCGridBagJPanel(5,5,5,5);
	
	protected final JToggleButton m_ButPower;
	protected final JToggleButton m_ButNext;
	protected final JToggleButton m_ButPrevious;
	protected final JToggleButton m_ButPlay;
	protected final JToggleButton m_ButPause;
	protected final JToggleButton m_ButStop;
	/**
	 * Shared with subclasses, which add their own command buttons so the selection stays exclusive
	 * across all of them.
	 */
	protected ButtonGroup m_ButtonsGroup = new ButtonGroup();
	
	FCOCSequActionMediaPlayerBase( 	int nTopInset, int nLeftInset, int nBottomInset, int nRightInset,
																		Byte[] aActionSequObject, int nDefaultAdd, int nColumns )
	{
		
		// Insets, action bytes, default address and column count pass straight through to the
		// superclass.
		super(nTopInset, nLeftInset, nBottomInset, nRightInset, aActionSequObject, nDefaultAdd, nColumns );
		
		// Each button uses its icon when it is not null and otherwise falls back to a text label;
		// only Power keeps its text alongside the icon.
		if( m_PowerIcon != null ) {
			m_ButPower = new JToggleButton("Power", m_PowerIcon );
		} else {
			m_ButPower = new JToggleButton("Power");
		}
		
		if( m_PlayIcon != null ) {
			m_ButPlay = new JToggleButton(m_PlayIcon );
		} else {
			m_ButPlay = new JToggleButton("Play");
		}
		
		if( m_PauseIcon != null ) {
			m_ButPause = new JToggleButton(m_PauseIcon );
		} else {
			m_ButPause = new JToggleButton("Pause");
		}
		
		if( m_StopIcon != null ) {
			m_ButStop = new JToggleButton(m_StopIcon);
		} else {
			m_ButStop = new JToggleButton("Stop");
		}
		
		if( m_NextIcon != null ) {
			m_ButNext = new JToggleButton(m_NextIcon);
		} else {
			m_ButNext = new JToggleButton("Next");
		}
		
		if( m_PreviousIcon != null ) {
			m_ButPrevious = new JToggleButton(m_PreviousIcon);
		} else {
			m_ButPrevious = new JToggleButton("Previous");
		}
		
		
		
		m_ButtonsGroup.add(m_ButPower);
		m_ButtonsGroup.add(m_ButNext);
		m_ButtonsGroup.add(m_ButPrevious);
		m_ButtonsGroup.add(m_ButPlay);
		m_ButtonsGroup.add(m_ButPause);
		m_ButtonsGroup.add(m_ButStop);
				
		m_PlayPausePan.add(m_ButPower,0,0,3,1,0,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
		m_PlayPausePan.add(m_ButStop,0,1,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
		m_PlayPausePan.add(m_ButPlay,1,1,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
		m_PlayPausePan.add(m_ButPause,2,1,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
		m_PlayPausePan.add(m_ButPrevious,1,2,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
		m_PlayPausePan.add(m_ButNext,2,2,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER);
		
		add(m_PlayPausePan,0,3,nColumns,1);
		
		//Event registering
		Enumeration<AbstractButton> ButEnum = m_ButtonsGroup.getElements();
		// Only the six buttons grouped so far get this listener; buttons that a subclass adds to
		// the group later do not.
		while( ButEnum.hasMoreElements() )
		{
			ButEnum.nextElement().addActionListener(this);	
		}
	}
}

/*
 * JPanel on a GridBagLayout where every add overload fills one shared GridBagConstraints object
 * before registering the component. GridBagLayout.setConstraints stores a copy, so reusing that
 * object does not affect components already added. The insets set in the constructor are never
 * reset, so they apply to every component.
 */
package com.synedex.jcomponents;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

public class FCOCGridBagJPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final GridBagLayout m_Layout = new GridBagLayout();
	private final GridBagConstraints m_LayoutConst = new GridBagConstraints();
	public FCOCGridBagJPanel ( int nTopInset, int nLeftInset, int nBottomInset, int nRightInset ) {
		super();
		this.setLayout ( m_Layout );
		m_LayoutConst.insets = new Insets ( nTopInset, nLeftInset, nBottomInset, nRightInset );
		setDefaultConstraints ();
		}
	/**
	 * The defaults are cell (0,0), a 1x1 span, weights of 10 on both axes, horizontal fill and
	 * west anchor; the insets are left alone.
	 */
	private void setDefaultConstraints () {
		m_LayoutConst.gridx = 0; m_LayoutConst.gridy = 0;
		m_LayoutConst.gridwidth = 1;	m_LayoutConst.gridheight = 1;
		m_LayoutConst.weightx = 10; m_LayoutConst.weighty = 10;
		m_LayoutConst.fill = GridBagConstraints.HORIZONTAL;
		m_LayoutConst.anchor = GridBagConstraints.WEST;
		}
	/**
	 * Skips setDefaultConstraints because it sets every field that the defaults cover. A weight
	 * only applies to a single-cell span: for example nXSpan 2 with nXWeight 20 gives weightx 0.
	 */
	public void add ( Component componentToAdd, int nXPos, int nYPos, int nXSpan, int nYSpan, int nXWeight, int nYWeight,
			int nFill, int nAnchor ) {
		m_LayoutConst.gridx = nXPos; m_LayoutConst.gridy = nYPos;
		m_LayoutConst.gridwidth = nXSpan;	m_LayoutConst.gridheight = nYSpan;
		if ( nXSpan == 1 ) m_LayoutConst.weightx = nXWeight; else m_LayoutConst.weightx = 0;
		if ( nYSpan == 1 ) m_LayoutConst.weighty = nYWeight; else m_LayoutConst.weighty = 0;
		m_LayoutConst.fill = nFill;
		m_LayoutConst.anchor = nAnchor;
		m_Layout.setConstraints ( componentToAdd, m_LayoutConst );
		super.add ( componentToAdd );
		}
	/**
	 * Takes fill and anchor from the defaults and applies the same single-span weight rule as the
	 * full overload.
	 */
	public void add ( Component componentToAdd, int nXPos, int nYPos, int nXSpan, int nYSpan, int nXWeight, int nYWeight ) {
		setDefaultConstraints ();
		m_LayoutConst.gridx = nXPos; m_LayoutConst.gridy = nYPos;
		m_LayoutConst.gridwidth = nXSpan;	m_LayoutConst.gridheight = nYSpan;
		if ( nXSpan == 1 ) m_LayoutConst.weightx = nXWeight; else m_LayoutConst.weightx = 0;
		if ( nYSpan == 1 ) m_LayoutConst.weighty = nYWeight; else m_LayoutConst.weighty = 0;
		m_Layout.setConstraints ( componentToAdd, m_LayoutConst );
		super.add ( componentToAdd );
		}
	/**
	 * A multi-cell span zeroes the weight on that axis; a single-cell span keeps the default
	 * weight of 10.
	 */
	public void add ( Component componentToAdd, int nXPos, int nYPos, int nXSpan, int nYSpan, int nFill ) {
		setDefaultConstraints ();
		m_LayoutConst.gridx = nXPos; m_LayoutConst.gridy = nYPos;
		m_LayoutConst.gridwidth = nXSpan;	m_LayoutConst.gridheight = nYSpan;
		if ( nXSpan != 1 ) m_LayoutConst.weightx = 0;
		if ( nYSpan != 1 ) m_LayoutConst.weighty = 0;
		m_LayoutConst.fill = nFill;
		m_Layout.setConstraints ( componentToAdd, m_LayoutConst );
		super.add ( componentToAdd );
		}
	public void add ( Component componentToAdd, int nXPos, int nYPos, int nXSpan, int nYSpan ) {
		setDefaultConstraints ();
		m_LayoutConst.gridx = nXPos; m_LayoutConst.gridy = nYPos;
		m_LayoutConst.gridwidth = nXSpan;	m_LayoutConst.gridheight = nYSpan;
		if ( nXSpan != 1 ) m_LayoutConst.weightx = 0;
		if ( nYSpan != 1 ) m_LayoutConst.weighty = 0;
		m_Layout.setConstraints ( componentToAdd, m_LayoutConst );
		super.add ( componentToAdd );
		}
	/**
	 * Uses a default 1x1 span with weights of 10, and changes only the position and the fill.
	 */
	public void add ( Component componentToAdd, int nXPos, int nYPos, int nFill ) {
		setDefaultConstraints ();
		m_LayoutConst.gridx = nXPos; m_LayoutConst.gridy = nYPos;
		m_LayoutConst.fill = nFill;
		m_Layout.setConstraints ( componentToAdd, m_LayoutConst );
		super.add ( componentToAdd );
		}
	public void add ( Component componentToAdd, int nXPos, int nYPos ) {
		setDefaultConstraints ();
		m_LayoutConst.gridx = nXPos; m_LayoutConst.gridy = nYPos;
		m_Layout.setConstraints ( componentToAdd, m_LayoutConst );
		super.add ( componentToAdd );
		}
	}

/*
 * Panel that edits one int within a range through a decimal spinner and a hex text field kept in
 * step. Spinner changes rewrite the hex text. Leaving the hex field parses it and either moves the
 * spinner, or takes the focus back and frames the panel in red when the value is out of range.
 * Changes are forwarded to the optional listener as a ChangeEvent whose source is this panel.
 */
package com.synedex.jcomponents;

import com.synedex.utils.FCOCHexPlainDocument;
import com.synedex.utils.FCOCUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FCOCIntHexAddPanel extends FCOCGridBagJPanel implements ChangeListener, FocusListener {
	private static final long serialVersionUID = 1L;
	private final JSpinner m_IntAddSpinner;
	private final JTextField m_HexAddTextField;
	/**
	 * These duplicate the spinner model's bounds so that setAddress and focusLost can check the
	 * range without reading the model.
	 */
	private int m_nMinValue, m_nMaxValue;
	private final ChangeListener m_ChgListener;
	public FCOCIntHexAddPanel ( String szLabelString, int nDefaultValue, int nMinValue, int nMaxValue,
			ChangeListener ChgList ) {
		super ( 0, 0, 0, 0 );
		this.setBackground ( null );
		m_nMinValue = nMinValue; m_nMaxValue = nMaxValue;
		m_ChgListener = ChgList;
		m_IntAddSpinner = new JSpinner ( new SpinnerNumberModel ( nDefaultValue, nMinValue, nMaxValue, 1 ) );
		m_HexAddTextField = new JTextField ( new FCOCHexPlainDocument(), FCOCUtils.toHexString ( nDefaultValue, 2 ), 2 );
		m_IntAddSpinner.addChangeListener ( this );
		m_HexAddTextField.addFocusListener ( this );
		if ( szLabelString.length() > 0 )
			add ( new JLabel ( szLabelString + " ", SwingConstants.RIGHT ), 0, 0 );
		// Grid columns: label 0, spinner 1, "0x" label 2, hex field 3, all on row 0.
		add ( m_IntAddSpinner, 1, 0, 1, 1, 20, 10, GridBagConstraints.BOTH, GridBagConstraints.WEST );		
		add ( new JLabel ( "  0x" ), 2, 0, 1, 1, 1, 10, GridBagConstraints.BOTH, GridBagConstraints.CENTER );
		add ( m_HexAddTextField, 3, 0, 1, 1, 20, 10, GridBagConstraints.BOTH, GridBagConstraints.EAST );
		}
	public int getAddress () {
		return ( Integer ) m_IntAddSpinner.getModel().getValue();
		}
	/**
	 * setValue fires stateChanged when the value changes, which rewrites the hex text and notifies
	 * the listener before the next line sets the text again. An out-of-range value throws and
	 * changes nothing.
	 */
	public void setAddress ( int nAdd ) {
		if ( nAdd >= m_nMinValue && nAdd <= m_nMaxValue ) {
			m_IntAddSpinner.setValue ( nAdd );
			m_HexAddTextField.setText ( FCOCUtils.toHexString ( nAdd, 2 ) );
			}
		else
			throw new IllegalArgumentException ( "New address must be between min and max values !" );
		}
	/**
	 * The spinner model does not clamp its current value to a new minimum, so a value already
	 * below it stays until it is edited.
	 */
	public void setMinAddress ( int nMinAdd ) {
		( ( SpinnerNumberModel ) m_IntAddSpinner.getModel() ).setMinimum ( nMinAdd );
		m_nMinValue = nMinAdd;
		}
	public void setMaxAddress ( int nMaxAdd ) {
		( ( SpinnerNumberModel ) m_IntAddSpinner.getModel() ).setMaximum ( nMaxAdd );
		m_nMaxValue = nMaxAdd;
		}
	public void stateChanged ( ChangeEvent ChgEvt ) {
		Object ChgEvtSrc = ChgEvt.getSource();
		// Only spinner changes are handled here; the hex field is handled on focus loss instead.
		if ( ChgEvtSrc == m_IntAddSpinner ) {
			m_HexAddTextField.setText ( FCOCUtils.toHexString ( getAddress(), 2 ) );
			if ( m_ChgListener != null )
				m_ChgListener.stateChanged ( new ChangeEvent ( this ) );
			}
		}
	public void focusGained ( FocusEvent FocusEvt ) {
		}
	public void focusLost ( FocusEvent FocusEvt ) {
		Object FocusEvtSrc = FocusEvt.getSource();
		if ( FocusEvtSrc == m_HexAddTextField ) {
			// Text above 7FFFFFFF parses to a negative int, which falls below the minimum. Empty
			// or non-hex text counts as below the minimum too.
			int nAdd = m_nMinValue - 1;
			// For example "1F" parses to 31, while with a range of 0..127 the text "80" gives 128
			// and is rejected.
			try { nAdd = Integer.parseUnsignedInt ( m_HexAddTextField.getText(), 16 ); } catch ( NumberFormatException NFExc ) { }
			if ( nAdd >= m_nMinValue && nAdd <= m_nMaxValue ) {
				this.setBorder ( BorderFactory.createEmptyBorder() );
				m_IntAddSpinner.setValue ( nAdd );
				// If setValue changed the spinner, stateChanged has already notified the listener,
				// so the listener receives two events; if the value was unchanged, it receives
				// one.
				if ( m_ChgListener != null )
					m_ChgListener.stateChanged ( new ChangeEvent ( this ) );
				}
			else {
				// Out-of-range value: keep focus on the field and frame the panel in red
				m_HexAddTextField.requestFocus ();
				this.setBorder ( BorderFactory.createCompoundBorder (
					BorderFactory.createLineBorder ( Color.RED, 1 ), BorderFactory.createEmptyBorder ( 0, 4, 0, 4 ) ) );
				}
			}
		}
	/**
	 * Does not call super, so only the two inputs change state, while the labels and this panel's
	 * own isEnabled stay as they were.
	 */
	public void setEnabled ( boolean isEnabled ) {
		m_IntAddSpinner.setEnabled ( isEnabled );
		m_HexAddTextField.setEnabled ( isEnabled );
		}
	}

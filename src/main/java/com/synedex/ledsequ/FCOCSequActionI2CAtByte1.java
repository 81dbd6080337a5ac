/*
 * Abstract base panel for actions that carry an I2C address. The address is either a literal
 * 8..119 with a hex echo or a variable, encoded as 120 plus the variable index. The value sits in
 * one record byte (index 1 by default), optionally shifted left by one. init decodes it from the
 * loaded record, and bytesGetter(int) starts a record with an action code and the encoded address
 * for subclasses to complete. Subclasses that override stateChanged or itemStateChanged call super
 * so the address widgets keep working.
 */
package com.synedex.ledsequ;

import com.synedex.jcomponents.FCOCGridBagJPanel;
import com.synedex.utils.FCOCUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

abstract class FCOCSequActionI2CAtByte1 extends FCOCSequActionPan implements ChangeListener, ItemListener{
	
	private final String[] m_aszSOURCES = {"Literal", "From var"};
	private final JComboBox<String> m_SourceChoice = new JComboBox<String>(m_aszSOURCES);
	private final JSpinner m_I2CAdd = new JSpinner(new SpinnerNumberModel(85,8,119,1));
	private final JLabel m_I2CAddHex = new JLabel("",SwingConstants.RIGHT);
	private final JComboBox<String> m_I2CAddVarNum = new JComboBox<String>(m_aszVarShortList);
	/**
	 * Record byte that holds the address.
	 */
	private int m_nByteIndex = 1;
	/**
	 * Left shift of the stored address: 0 or 1.
	 */
	private int m_nLeftShift = 0;
		
	FCOCSequActionI2CAtByte1(int nTopInset, int nLeftInset, int nBottomInset, int nRightInset, 
			Byte[] aActionSequObject , int nDefaultAdd, int nColumns) {
		
		super(nTopInset, nLeftInset, nBottomInset, nRightInset);
		
		init(aActionSequObject, nDefaultAdd, nColumns);
	}
	
	FCOCSequActionI2CAtByte1(int nTopInset, int nLeftInset, int nBottomInset, int nRightInset, 
			Byte[] aActionSequObject , int nDefaultAdd, int nColumns , int nByteIndex, int nLeftShift) 
					throws IllegalArgumentException {
		
		super(nTopInset, nLeftInset, nBottomInset, nRightInset);
		
		// Only shifts up to 1 are accepted. Shift 1 leaves bit 0 of the byte for subclass data.
		if(nLeftShift > 1){
			throw new IllegalArgumentException("Shift > 1 not supported in FCOCSequActionI2CAtByte1"); 
		}
		m_nByteIndex = nByteIndex;
		m_nLeftShift = nLeftShift;
		init(aActionSequObject, nDefaultAdd, nColumns);
	}
	
	FCOCSequActionI2CAtByte1(Byte[] aActionSequObject , int nDefaultAdd, int nColumns){
		init(aActionSequObject, nDefaultAdd, nColumns);
	}

	FCOCSequActionI2CAtByte1(Byte[] aActionSequObject , int nDefaultAdd, int nColumns , 
			int nByteIndex, int nLeftShift) throws IllegalArgumentException {
		
		if(nLeftShift > 1){
			throw new IllegalArgumentException("Shift > 1 not supported in FCOCSequActionI2CAtByte1"); 
		}
		
		m_nByteIndex = nByteIndex;
		m_nLeftShift = nLeftShift;
		init(aActionSequObject, nDefaultAdd, nColumns);
	}

	FCOCSequActionI2CAtByte1(Byte[] aActionSequObject , int nDefaultAdd){
		init(aActionSequObject, nDefaultAdd, 2);
	}
	
	/**
	 * The inset constructors pass their insets to the parent panel, and all constructors end here.
	 */
	private void init(Byte[] aActionSequObject , int nDefaultAdd, int nColumns){
		FCOCGridBagJPanel AddPan= new FCOCGridBagJPanel(1,1,1,1);
		int nAdd;
		
		// I2C Add
		add(new JLabel("I2C address:"),0,0);
		
		// The byte is masked to 0..255 before shifting. For example, 0xAB with shift 1 gives 171
		// >> 1 = 85, dropping bit 0.
		nAdd = ((int)aActionSequObject[m_nByteIndex]& 0xFF) >> m_nLeftShift;
		
		// Values under 8 are not valid literal addresses, so the default is used.
		if (nAdd < 8){
			nAdd = nDefaultAdd;
		}
		
		m_SourceChoice.addItemListener(this);
		
		// Addresses from 120 up select a variable instead of a literal address
		if (nAdd < (120)){
			m_I2CAdd.setValue(nAdd);
			m_SourceChoice.setSelectedIndex(0);
		} else {
			m_I2CAdd.setValue(nDefaultAdd);
			m_SourceChoice.setSelectedIndex(1);
			m_I2CAddVarNum.setSelectedIndex(nAdd - 120);
		}

		// The listener fires only on an actual selection change, so the literal case needs this
		// explicit call to set the initial visibility.
		itemStateChanged(new ItemEvent(m_SourceChoice, 0, "", 0));
		AddPan.add(m_SourceChoice,0,0);
		AddPan.add(m_I2CAdd,1,0);
		m_I2CAdd.addChangeListener(this);
		m_I2CAddHex.setText("0x" + FCOCUtils.toHexString((Integer)m_I2CAdd.getValue()));
		AddPan.add(m_I2CAddHex,2,0);
		
		// The variable choice shares the spinner's cell, spanning two columns. Only one of them is
		// visible at a time.
		AddPan.add(m_I2CAddVarNum,1,0,2,1);
		
		// The address block spans every column after the label.
		add(AddPan,1,0,nColumns - 1,1);
	
		
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		
		// Only the hex echo depends on the spinner. Subclasses call this through super.
		if (e.getSource() == m_I2CAdd){			
			m_I2CAddHex.setText("0x" + FCOCUtils.toHexString((Integer)m_I2CAdd.getValue()));
		}
		
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		
		if (e.getSource() == m_SourceChoice) {
			if (m_SourceChoice.getSelectedIndex() == 0){
				m_I2CAddVarNum.setVisible(false);
				m_I2CAdd.setVisible(true);
				m_I2CAddHex.setVisible(true);
			} else {
				m_I2CAddVarNum.setVisible(true);
				m_I2CAdd.setVisible(false);
				m_I2CAddHex.setVisible(false);
			}
		}
		
	}

	@Override
	public abstract Byte[] bytesGetter(); // Overridden method
	
	/**
	 * Returns an 8-byte record: the action code, the encoded address at m_nByteIndex, and -1 in
	 * every other byte.
	 */
	public Byte[] bytesGetter(int nActionId){
		
		Byte[] aActionSequObject = {(byte)nActionId, -1, -1, -1,
				-1, -1, -1, -1};
		int nAdd;
		
		if (m_SourceChoice.getSelectedIndex() == 0){
			nAdd = ((SpinnerNumberModel)m_I2CAdd.getModel()).getNumber().intValue();
		} else {
			nAdd = 120 + m_I2CAddVarNum.getSelectedIndex();
		}
		
		// For example, variable index 2 gives 122, and with shift 1 that becomes 244, stored as
		// byte -12. Subclasses then fill bit 0 themselves.
		aActionSequObject[m_nByteIndex] = (byte)(nAdd << m_nLeftShift);
		
		return(aActionSequObject);
	}
	
	/**
	 * Shows the address in decimal, or the variable's name when a variable supplies it.
	 */
	protected String I2CAddToString(){
		
		if (m_SourceChoice.getSelectedIndex() == 0){
			return(((SpinnerNumberModel)m_I2CAdd.getModel()).getNumber().intValue() + "");
		} else {
			return(m_I2CAddVarNum.getSelectedItem() + "");
		}
		
	}
	
	@Override
	public abstract String toString(); // Overridden method
}

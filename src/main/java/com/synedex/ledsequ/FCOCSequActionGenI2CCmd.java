/*
 * Edits a generic I2C transaction: an address, up to five literal bytes to write, and either a
 * read count with a target variable or a variable that supplies the write data. The base class
 * puts the address in bits 7..1 of byte 1, and the constructor unpacks the counts and the variable
 * number from byte 1 bit 0 and byte 2. The data bytes come from bytes 3..7. enableGenI2C runs
 * after loading and on every spinner or mode change, so the enabled fields and spinner ranges
 * match the chosen mode. bytesGetter packs the same fields back.
 */
package com.synedex.ledsequ;

import com.synedex.jcomponents.FCOCGridBagJPanel;
import com.synedex.utils.FCOCHexPlainDocument;
import com.synedex.utils.FCOCUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class FCOCSequActionGenI2CCmd extends FCOCSequActionI2CAtByte1 implements ChangeListener, ActionListener{
	
	private final JSpinner m_NbBytesToWrite = new JSpinner(new SpinnerNumberModel(5,0,5,1));
	private final String[] m_aszWriteFrom = {"Literal", "Var", "1B Lit and var"};
	private final JComboBox<String> m_WriteFrom = new JComboBox<String>(m_aszWriteFrom);
	private final JTextField[] m_I2CData = new JTextField[5];
	private final JSpinner m_NbBytesToRead = new JSpinner(new SpinnerNumberModel(4,0,4,1));
	private final JLabel m_ResultToVarLabel = new JLabel("Store read bytes in :");
	private final JComboBox<String> m_ResultToVarNum = new JComboBox<String>(m_aszVarShortList);
	
	FCOCSequActionGenI2CCmd(Byte[] aActionSequObject){
		
		// Default address 85, two columns, address at byte 1 shifted left by one, leaving bit 0
		// free for the high bit of the write count.
		super(aActionSequObject,85,2,1,1);
		
		int bi, nNbOfBytesToWrite, nNbOfBytesToRead;
		FCOCGridBagJPanel I2CDataPan= new FCOCGridBagJPanel(0,0,0,0);
		
		add(new JLabel("Nb of B to write :"),0,1,1,1,10,10);
		add(m_NbBytesToWrite,1,1,1,1,20,10);
		// The write count is three bits: bit 0 of byte 1 gives bit 2, and bits 7..6 of byte 2 give
		// bits 1..0. For example, byte 1 bit 0 = 1 and byte 2 top bits 01 give 4+1 = 5.
		nNbOfBytesToWrite = ((aActionSequObject[1] << 2) & 0x4) + ((aActionSequObject[2] >> 6) & 0x3); 
		m_NbBytesToWrite.setValue(nNbOfBytesToWrite);
		m_NbBytesToWrite.addChangeListener(this);
		
		add(new JLabel("Write B from :"),0,2);
		add(m_WriteFrom,1,2);
		m_WriteFrom.addActionListener(this);
		
		add(new JLabel("B to write (0x) :"),0,3);
		for(bi = 0; bi < 5; bi++){
			m_I2CData[bi] = new JTextField(new FCOCHexPlainDocument(),
					FCOCUtils.toHexString(aActionSequObject[3+bi] & 0xff),2);
			I2CDataPan.add(m_I2CData[bi],bi,0);
		}
		add(I2CDataPan,1,3);
		
		add(new JLabel("Nb of B to read :"),0,4);
		add(m_NbBytesToRead,1,4);
		m_NbBytesToRead.addChangeListener(this);
		// Bits 5..3 of byte 2 hold the read count. The values 5 and 6 are not counts: they select
		// the write mode, 5 giving Var (index 1) and 6 giving 1B Lit and var (index 2).
		nNbOfBytesToRead = (aActionSequObject[2] >> 3) & 0x07;
		if(nNbOfBytesToRead < 5){
			m_NbBytesToRead.setValue(nNbOfBytesToRead);
		} else {
			m_WriteFrom.setSelectedIndex(nNbOfBytesToRead + 1 - 5);
		}
		
		add(m_ResultToVarLabel,0,5);
		add(m_ResultToVarNum,1,5);
		// The low three bits of byte 2 give the variable index.
		m_ResultToVarNum.setSelectedIndex((byte)(aActionSequObject[2] & 0x07));
		
		// Applies the enable rules once every widget carries its loaded value.
		enableGenI2C();
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The base class keeps the hex echo of the address up to date.
		super.stateChanged(e);
		
		if((e.getSource() == m_NbBytesToWrite) || (e.getSource() == m_NbBytesToRead)){
			enableGenI2C();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		enableGenI2C();
	}
	
	/**
	 * In Literal mode, only the first write-count data fields are enabled and the variable choice
	 * only matters when reading. In the variable modes the variable supplies the data, so the read
	 * count and fields 1..4 are disabled. Var mode allows 1..4 bytes and resets a value outside
	 * that range to 4. The 1B mode allows 1..5 bytes, keeps field 0 for the literal byte and turns
	 * 0 into 5.
	 */
	private void enableGenI2C(){
		int nNbOfBytesToWrite, nNbOfBytesToRead, ii;
		
		nNbOfBytesToWrite = ((SpinnerNumberModel)m_NbBytesToWrite.getModel()).getNumber().intValue();
		nNbOfBytesToRead = ((SpinnerNumberModel)m_NbBytesToRead.getModel()).getNumber().intValue();
		
		if(m_WriteFrom.getSelectedIndex() == 0 ){ // Literal
			for(ii = 0; ii < 5 ; ii++){
				if(ii >= nNbOfBytesToWrite){
					m_I2CData[ii].setEnabled(false);
				} else {
					m_I2CData[ii].setEnabled(true);
				}
			}
			
			if(nNbOfBytesToRead > 0 ){
				m_ResultToVarNum.setEnabled(true);
			} else {
				m_ResultToVarNum.setEnabled(false);
			}
			m_NbBytesToRead.setEnabled(true);
			// A new model is installed on each call so the allowed range follows the mode while
			// keeping the current count.
			m_NbBytesToWrite.setModel(new SpinnerNumberModel(nNbOfBytesToWrite,0,5,1));
			m_ResultToVarLabel.setText("Store read bytes in :");
		} else {
			for (ii = 1; ii < 5 ; ii++){
				m_I2CData[ii].setEnabled(false);
			}
			
			m_ResultToVarNum.setEnabled(true);
			m_NbBytesToRead.setEnabled(false);
			
			if(m_WriteFrom.getSelectedIndex() == 1 ){ // from var
				if ((nNbOfBytesToWrite < 1) || (nNbOfBytesToWrite > 4) ){
					nNbOfBytesToWrite = 4;
				}
				
				m_NbBytesToWrite.setModel(new SpinnerNumberModel(nNbOfBytesToWrite,1,4,1));
				m_I2CData[0].setEnabled(false);
			} else { // 1B Literal and var
				if (nNbOfBytesToWrite < 1 ){
					nNbOfBytesToWrite = 5;
				}
				
				m_NbBytesToWrite.setModel(new SpinnerNumberModel(nNbOfBytesToWrite,1,5,1));				
				m_I2CData[0].setEnabled(true);
			}
			
			m_ResultToVarLabel.setText("Write bytes from :");
		}
	}
	

	@Override
	public Byte[] bytesGetter(){
		
		// Action code 20. The base class has already placed the address in bits 7..1 of byte 1.
		Byte[] aActionSequObject = super.bytesGetter(20);
		int nNbOfBytesToWrite, nNbOfBytesToRead, nResultToVarNum, ii;
		
		nNbOfBytesToWrite = ((SpinnerNumberModel)m_NbBytesToWrite.getModel()).getNumber().intValue();
		if(m_WriteFrom.getSelectedIndex() == 0 ){ // Literal
			nNbOfBytesToRead = ((SpinnerNumberModel)m_NbBytesToRead.getModel()).getNumber().intValue();
		} else { // from var
			// The variable modes store 5 or 6 in the read-count bits, matching the decoding in the
			// constructor.
			nNbOfBytesToRead = m_WriteFrom.getSelectedIndex() - 1 + 5;
		}
		nResultToVarNum = m_ResultToVarNum.getSelectedIndex();
		
		// For example, writing 5 bytes (binary 101), reading 2 into variable index 3: byte 1 bit 0
		// = 1, and byte 2 = 320+16+3 = 339, which the byte cast cuts to 83 (binary 01 010 011).
		// The cast drops the bit already stored in byte 1.
		aActionSequObject[1] = (byte)((aActionSequObject[1] & 0xFE) | (nNbOfBytesToWrite >> 2));
		aActionSequObject[2] = (byte)((nNbOfBytesToWrite << 6) + (nNbOfBytesToRead << 3) + (nResultToVarNum));
		
		for(ii = 0 ; ii < 5; ii++){
			// All five fields are written whatever the count. Empty text makes parseInt throw
			// NumberFormatException.
			aActionSequObject[3+ii] = (byte)Integer.parseInt(m_I2CData[ii].getText(), 16);
		}
		
		return(aActionSequObject);
	}

	@Override
	public String toString(){
		int nNbOfBytesToWrite, nNbOfBytesToRead, nResultToVarNum, ii;
		String szString;
		
		nNbOfBytesToWrite = ((SpinnerNumberModel)m_NbBytesToWrite.getModel()).getNumber().intValue();
		nNbOfBytesToRead = ((SpinnerNumberModel)m_NbBytesToRead.getModel()).getNumber().intValue();
		nResultToVarNum = m_ResultToVarNum.getSelectedIndex();
		
		szString = getSzIndex() + "I2C:" + I2CAddToString();
		
		if(m_WriteFrom.getSelectedIndex() == 0 ){ // Literal
			if(nNbOfBytesToWrite > 0){
				szString += " Write 0x";
				for(ii = 0; ii < nNbOfBytesToWrite; ii++){
					String szI2CValue = m_I2CData[ii].getText();
					// Single hex digits get a leading zero so every byte shows as two digits.
					if (szI2CValue.length() < 2){
						szString += "0";
					}
					szString += szI2CValue;
				}
			}
			if(nNbOfBytesToRead > 0){
				if(nNbOfBytesToWrite > 0){
					szString = szString + " and read " ;
				} else {
					szString = szString + " Read " ;
				}
				szString = szString + nNbOfBytesToRead + "B in Var" + (nResultToVarNum + 1); 
			}
		} else { // from var
			szString += " Write ";
			if(m_WriteFrom.getSelectedIndex() == 2){ // 1B Literal and var
				szString += "0x" + m_I2CData[0].getText() + " and ";
			}
			// In 1B mode the literal byte is part of the write count, so a count of 5 prints as
			// the literal plus 4B from the variable. Variable numbers are shown 1-based.
			szString += (m_WriteFrom.getSelectedIndex() == 2 ? nNbOfBytesToWrite - 1 : nNbOfBytesToWrite) + "B from Var" + (nResultToVarNum + 1);
		}
		return(szString);
	}
}

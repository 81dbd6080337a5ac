/*
 * Edits an HDMI switch action. It builds the ASCII command "sw i0<input> o0<output>\r\n" (12
 * characters) and splits it across two 8-byte records. The main record (code 22) carries the
 * address, the switch type with bit 7 set, and characters 7..11. The extension record (code -3)
 * carries characters 0..6. The constructor stores characters 7..11 and bytesSetterExtension adds
 * 0..6 before parsing, so the constructor must run first.
 */
package com.synedex.ledsequ;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionHDMISwitch extends FCOCSequActionI2CAtByte1 implements ItemListener{
	
	private final JSpinner m_From = new JSpinner(new SpinnerNumberModel(1,1,4,1));
	private final JSpinner m_To = new JSpinner(new SpinnerNumberModel(1,1,1,1));
	/**
	 * Sized for the full 12-character command text.
	 */
	private byte[] m_acCmdText = new byte[2*5+2];
	
	private static final String[] m_aszTYPES = {"VS481A"};
	private final JComboBox<String> m_Type = new JComboBox<String>(m_aszTYPES);
	
	FCOCSequActionHDMISwitch(Byte[] aActionSequObject) {
		
		// Default address 0x40, four columns, address unshifted in byte 1.
		super(3, 1, 3, 1, aActionSequObject , 0x40, 4);
		int ii;
		
		add(m_Type,0,1,4,1);
		m_Type.addItemListener(this);
		
		add(new JLabel("Input:"),0,2);
		add(m_From,1,2);	

		add(new JLabel("Output:"),2,2);
		add(m_To,3,2);	
		
		// The low six bits of byte 2 select the type. bytesGetter sets bit 7 on top of the type.
		m_Type.setSelectedIndex(aActionSequObject[2] & 0x3F);
			
		for(ii = 0; ii < 5 ; ii++){
			m_acCmdText[ii+7] = aActionSequObject[7-ii];
		}

	}
	
	@Override
	public boolean bytesSetterExtension(Byte[] aActionSequObject){
		
		int ii;
		String szTemp;
		
		for(ii = 0; ii < 7; ii++){
			m_acCmdText[ii] = aActionSequObject[7 - ii];
		}
		
		szTemp = new String(m_acCmdText);

		// For "sw i03 o01\r\n", characters 4..5 give "03" and 8..9 give "01". Integer.decode reads
		// a leading zero as octal, which gives the same value for the digits 1..4.
		m_From.setValue(Integer.decode(szTemp.substring(4, 6)));
		m_To.setValue(Integer.decode(szTemp.substring(8, 10)));
		
		return(true);
	}

	@Override
	public void itemStateChanged(ItemEvent ItemEvt) {
		
		super.itemStateChanged(ItemEvt);
		
		if (ItemEvt.getSource() == m_Type) {
			// The VS481A type allows inputs 1..4 and a single output.
			if(m_Type.getSelectedIndex() == 0){
				((SpinnerNumberModel)m_From.getModel()).setMaximum(4);
				((SpinnerNumberModel)m_To.getModel()).setMaximum(1);
			}
		}
	}
	
	private String getCmdString(){
		return("sw i0" + m_From.getValue() + " o0" + m_To.getValue() + "\r\n");
	}
	
	@Override
	public Byte[] bytesGetter(){
		Byte[] aActionSequObject = super.bytesGetter(22);
		
		int ii;
		String szString;
		
		aActionSequObject[2] = (byte)(m_Type.getSelectedIndex() | 0x80);
		
		szString = getCmdString();
		
		for(ii = 0; ii < 5; ii++){
			// The 12-character command leaves exactly five characters, 7..11, which fill bytes 7
			// down to 3.
			if(ii < (szString.length()-7)){
				aActionSequObject[7-ii] = szString.getBytes()[ii+7];
			} else {
				aActionSequObject[7-ii] = 0;
			}
		}
		
		return(aActionSequObject);
	}
	
	@Override
	public Byte[] bytesGetterExtension(){
		
		Byte[] aActionSequObject = {(byte)-3, -1, -1, -1,
				-1, -1, -1, -1};
		
		int ii;
		String szString;
		
		szString = getCmdString();
		
		// The first seven command characters go into bytes 7 down to 1.
		for(ii = 0; ii < 7; ii++){
			if(ii < szString.length()){
				aActionSequObject[7-ii] = szString.getBytes()[ii];
			} else {
				aActionSequObject[7-ii] = 0;
			}
		}
		
		return(aActionSequObject);
	}
	
	@Override
	public String toString(){
		String szString;
		
		szString = getSzIndex() + "HDMI Switch @ " + I2CAddToString() + " (" + m_Type.getSelectedItem() + ")";
		return(szString);
	}

	@Override
	public String toStringExtension(){
		String szString;
		
		szString = "Input " + m_From.getValue() + " to Output " + m_To.getValue();
		szString += " (" + getCmdString() + ")";

		return(szString);
	}
}

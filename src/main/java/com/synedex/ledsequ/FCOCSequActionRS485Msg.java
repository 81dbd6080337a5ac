/*
 * Edits one RS485 action record of eight bytes: a destination address, a register address and
 * length, and an action ID written into that register. The constructor decodes a record into the
 * spinner and combo box, and bytesGetter encodes the current choices back in the same layout.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionRS485Msg extends FCOCSequActionPan {
   
  private final static String[] m_aszIDLIST ={"0","1","2","3","4","5","6","7","8","9"};
  private final byte m_chRegisterAddress = 0x28;
  private final byte m_chRegisterLength = 4;
  private final JSpinner m_Address = new JSpinner(new SpinnerNumberModel(0, 0, 0xff, 1));
  private final JComboBox<String> m_IDChoice = new JComboBox<String>(m_aszIDLIST);
  
  FCOCSequActionRS485Msg(Byte[] aActionSequObject) 
  {		
    add(new JLabel("Destination:"),0,0);
    add(m_Address, 1,0);
    // Masking with 0xFF turns the signed byte into 0 to 255, the spinner's range; e.g. byte -1
    // shows as 255.
    m_Address.setValue(aActionSequObject[1] & 0xFF);
    add(new JLabel("Set Action ID to:"),0,1);
    add(m_IDChoice, 1,1);
    // The little-endian value in bytes 4 to 7 is used directly as the combo index, so it must lie
    // in 0 to 9.
    m_IDChoice.setSelectedIndex((int)FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject, 4));
  }

  @Override
  public  Byte[] bytesGetter() {
    Byte[] aActionSequObject = {(byte)14//<<ACTION_RS485
        ,(byte)(int)m_Address.getValue(),(byte)m_chRegisterAddress, (byte)m_chRegisterLength
        ,(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF};
    // Overwrites the 0xFF filler from byte 4 on with the selected ID, little-endian, as the
    // constructor reads it.
    FCOCUtils.unsignedIntToByteArrayLE(m_IDChoice.getSelectedIndex(), aActionSequObject, 4);    
    return aActionSequObject;
  }
  @Override
  public String toString() {
    String szString = getSzIndex()+"Start sequence @ ID=";
    szString += m_IDChoice.getSelectedIndex()+" on device "+(int)m_Address.getValue();
    return szString;
  }	
}

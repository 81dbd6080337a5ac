/*
 * Base editor for actions aimed at one Raptor device, chosen as one of 16 addresses or as an entry
 * of m_aszVarShortList. The constructor decodes the address byte into the combo, the listener
 * keeps the address label in step, and bytesGetter encodes the choice back.
 */
package com.synedex.ledsequ;

import com.synedex.jcomponents.FCOCGridBagJPanel;
import com.synedex.utils.FCOCUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

abstract class FCOCSequActionRaptPark extends FCOCSequActionPan implements ItemListener{
private static final String[] m_aszRAPTORS ={"Raptor 1","Raptor 2","Raptor 3","Raptor 4","Raptor 5","Raptor 6","Raptor 7","Raptor 8","Raptor 9","Raptor 10","Raptor 11",
"Raptor 12","Raptor 13","Raptor 14","Raptor 15","Raptor 16"};
protected final JComboBox<String> m_Raptor = new JComboBox<String>(
		FCOCUtils.concatArrays(m_aszRAPTORS, m_aszVarShortList));
protected final JLabel m_I2CAdd = new JLabel("",JLabel.RIGHT);
	
FCOCSequActionRaptPark(Byte[] aActionSequObject)
{
	FCOCGridBagJPanel AddPan = new FCOCGridBagJPanel(1,1,1,1);
	add(new JLabel("Raptor:"),0,0);
	int nAdd = aActionSequObject[1] & 0xFF;
	// Addresses 0xF8 and up map to the entries after the 16 Raptors and are tested first, since
	// they also have bit 0x80 set; e.g. 0xFA selects index 18 and 0x83 Raptor 4.
	if ((nAdd&0xf8) == 0xf8) {m_Raptor.setSelectedIndex(nAdd-0xf8+0x10);}
	else if((nAdd&0x80) == 0x80) {m_Raptor.setSelectedIndex(nAdd-0x80);}
    AddPan.add(m_Raptor, 0,0);
    m_Raptor.addItemListener(this);
    AddPan.add(m_I2CAdd,1,0);
	add(AddPan,1,0);
    // Called directly because the listener fires only on later changes, so the label would
    // otherwise stay empty.
    itemStateChanged(new ItemEvent(m_Raptor,0,"",0));
}


public void itemStateChanged(ItemEvent e)
{
  int nSelIndex = m_Raptor.getSelectedIndex();
  // Raptor index n has address 0x80+n, e.g. Raptor 1 is 128.
  if (nSelIndex < 0x10) {m_I2CAdd.setText((0x80+nSelIndex)+" = 0x"+FCOCUtils.toHexString((0x80+nSelIndex)));}
  else {m_I2CAdd.setText("??");} 
}

@Override
public Byte[] bytesGetter()
{
  Byte[] aActionBytes = {(byte)0x80//<<ACTION_I2C_RAPTOR
		,(byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF, (byte)0xFF}; 
  int nSelIndex = m_Raptor.getSelectedIndex();
  // Inverse of the constructor mapping: Raptors give 0x80 to 0x8F, later entries 0xF8 upward.
  if (nSelIndex < 0x10) {aActionBytes[1] = (byte)(0x80+nSelIndex);}
  else {aActionBytes[1] = (byte)(0xF8+nSelIndex-0x10);}
  return aActionBytes;  	
}
@Override
public String toString() {
  String szString = getSzIndex()+"Raptor ";
  int nSelIndex = m_Raptor.getSelectedIndex();
  if (nSelIndex < 0x10) 
    {szString = szString+(nSelIndex+1);    }
  else
    {szString = szString+"in "+m_Raptor.getSelectedItem();    }
  return szString;
}
}

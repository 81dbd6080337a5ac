/*
 * Volume action that copies a device's maximum volume into a sequence variable. Byte 2 carries
 * sub-action code 4 and byte 3 the index of the chosen variable in the shared variable list.
 */
package com.synedex.ledsequ;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Action copy maximum volume to variable.
 */

class FCOCSequActionVolMax2Var extends FCOCSequActionVolume
{
/** Target variable combo box */
	protected final JComboBox<String> m_VarID;
	
	
	FCOCSequActionVolMax2Var(Byte[] aActionSequObject)
	{
		super(aActionSequObject);
		m_VarID=new JComboBox<>(m_aszVarList);
		
		//Component adding
		this.add(new JLabel("Export max value to:"), 0,2);
		this.add(m_VarID, 1,2);
		
		//Value loading
		m_VarID.setSelectedIndex(aActionSequObject[3].byteValue());
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject=super.bytesGetter();
		aActionSequObject[2]=4;
		// If nothing is selected, the index is -1 and is stored as 0xFF.
		aActionSequObject[3]=(byte)m_VarID.getSelectedIndex();
		return aActionSequObject;
	}
	
	@Override
	public String toString()
	{
		String szString=getSzIndex()+m_Type.getSelectedItem()+" #"+m_DeviceID.getValue()+" Copy max volume to "+m_VarID.getSelectedItem();
		return szString;
	}
}

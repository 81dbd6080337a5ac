/*
 * Extends the LED luminosity editor so that byte 1 holds a device address instead of an LED
 * number. The LED number widgets are removed and replaced by a combo. It lists sixteen raptors,
 * mapped to addresses 0x80 to 0x8F, followed by the shared variable names, mapped from 0xF8
 * upward. The item listener shows the resolved address next to the combo. bytesGetter reuses the
 * superclass encoding and only rewrites byte 1.
 */
package com.synedex.ledsequ;

import com.synedex.jcomponents.FCOCGridBagJPanel;
import com.synedex.utils.FCOCUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

class FCOCSequActionLedRaptor extends FCOCSequActionLedSetLum implements ItemListener
{
	private static final String[] m_aszRAPTORS = new String[]{"Raptor 1","Raptor 2","Raptor 3","Raptor 4","Raptor 5","Raptor 6","Raptor 7","Raptor 8",
														"Raptor 9","Raptor 10","Raptor 11","Raptor 12","Raptor 13","Raptor 14","Raptor 15","Raptor 16"};

	private final JComboBox<String> m_Raptor = new JComboBox<>(FCOCUtils.concatArrays(m_aszRAPTORS,m_aszVarShortList));
	private final JLabel m_I2CAdd = new JLabel("",SwingConstants.RIGHT);


	FCOCSequActionLedRaptor(Byte[] aActionSequObject)
	{
		super(aActionSequObject);

		remove(m_LedNumLabel);
		remove(m_LedNumChoice);

		FCOCGridBagJPanel AddPan = new FCOCGridBagJPanel(1,1,1,1);

		add(new JLabel("Destination:"),0,0);
		int nAdd = aActionSequObject[1] & 0xFF;
		// The 0xF8 test must come first because those values also have bit 7 set. Example: 0x83
		// selects Raptor 4, and 0xFA selects the third variable entry.
		if ((nAdd & 0xF8) == 0xF8) m_Raptor.setSelectedIndex(nAdd - 0xF8 + m_aszRAPTORS.length);
		else if ((nAdd & 0x80) == 0x80) m_Raptor.setSelectedIndex(nAdd - 0x80);
		AddPan.add(m_Raptor,0,0);
		m_Raptor.addItemListener(this);
		AddPan.add(m_I2CAdd,1,0);
		add(AddPan,1,0);

		// Called once directly so the address text is filled before any user change.
		itemStateChanged(new ItemEvent(m_Raptor,0,"",0));
	}


	public void itemStateChanged(ItemEvent e)
	{
		int nSelIndex = m_Raptor.getSelectedIndex();

		// Example: index 2 shows "130 = 0x82"; variable entries have no fixed address and show
		// "??".
		if (nSelIndex < m_aszRAPTORS.length) m_I2CAdd.setText("" + (0x80+nSelIndex) + " = 0x" + FCOCUtils.toHexString((0x80+nSelIndex)));
		else m_I2CAdd.setText("??");
	}


	public Byte[] bytesGetter() // Only overrides for the I2C add change
	{
		// Byte 1 from the superclass still holds the hidden LED choice and is overwritten below.
		Byte[] aActionSequObject = super.bytesGetter();

		int nSelIndex = m_Raptor.getSelectedIndex();

		if (nSelIndex < m_aszRAPTORS.length) aActionSequObject[1] = (byte) (0x80+nSelIndex);
		else aActionSequObject[1] = (byte) (0xF8+nSelIndex-m_aszRAPTORS.length);

		return aActionSequObject;
	}


	public String toString()
	{
		String szString = this.getSzIndex() + "Led of Raptor ";

		int nSelIndex = m_Raptor.getSelectedIndex();

		if (nSelIndex < m_aszRAPTORS.length) szString += nSelIndex+1;
		else szString += "in " + m_Raptor.getSelectedItem();

		return szString + " to " + m_LumPercent.getValue() + "% within " + m_Speed.getValue() + "ms/FR";
	}
}

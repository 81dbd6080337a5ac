/*
 * Edits an LCD segment action as 48 toggle buttons, one per bit of bytes 2 to 7. The constructor
 * decodes those bits into button states. The All ON and All OFF buttons set every toggle at once.
 * bytesGetter packs the states back into the same six bytes, on top of the array built by the
 * superclass.
 */
package com.synedex.ledsequ;

import com.synedex.jcomponents.FCOCGridBagJPanel;
import com.synedex.utils.FCOCUtils;

import java.awt.Color;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JToggleButton;

class FCOCSequActionLcdSetSeg extends FCOCSequActionI2CAtByte1 implements ActionListener
{
	private final JToggleButton[] m_aSegments = new JToggleButton[6*8];
	private final JButton m_AllOn = new JButton("All ON");
	private final JButton m_AllOff = new JButton("All OFF");


	FCOCSequActionLcdSetSeg(Byte[] aActionSequObject)
	{
		super(aActionSequObject, 0x55);

		FCOCGridBagJPanel SegPan = new FCOCGridBagJPanel(1,1,1,1);


		for (int j = 0; j < 6; j++)
		{
			for (int i = 0; i < 8; i++)
			{
				boolean isSelected = false; // Default value

				// Bit i of byte j+2 drives segment j*8+i, labelled from 1; for example, byte 2 =
				// 0x05 turns on segments 1 and 3.
				if (((aActionSequObject[j+2] >> i) & 0x01) == 0x01) isSelected = true;

				m_aSegments[(j*8) + i] = new JToggleButton(""+(j*8 + i + 1),isSelected);
				m_aSegments[(j*8) + i].setMargin(new Insets(0,0,0,0));
				m_aSegments[(j*8) + i].setBackground(Color.WHITE);
				// Buttons are laid out ten per row: segment index 23 goes to column 3, row 2.
				SegPan.add(m_aSegments[(j*8) + i],(j*8 + i) % 10,(j*8 + i) / 10);
			}
		}


		add(SegPan,0,1,2,1);

		add(m_AllOn,0,3);
		add(m_AllOff,1,3);

		m_AllOn.addActionListener(this);
		m_AllOff.addActionListener(this);
	}



	public void actionPerformed(ActionEvent ActEvt)
	{
		boolean isOn = false;

		// Any source other than All ON clears every segment.
		if (ActEvt.getSource() == m_AllOn) isOn = true;

		for (int i = 0; i < 6*8; i++)
		{
			m_aSegments[i].setSelected(isOn);
		}
	}


	public Byte[] bytesGetter()
	{
		Byte[] aActionSequObject = super.bytesGetter(0x05);
		byte chTemp;

		for (int j = 0; j < 6; j++)
		{
			chTemp = 0x00;

			for (int i = 0; i < 8; i++) if (m_aSegments[j*8 + i].isSelected()) chTemp |= (1 << i);

			aActionSequObject[j+2] = chTemp;
		}

		return aActionSequObject;
	}


	public String toString()
	{
		String szString = this.getSzIndex() + "LCG@" + I2CAddToString() + " Set segments 0x";
		int nTemp = 0;

		// Bytes are printed from last to first, so segments 41 to 48 lead the hex string.
		for (int j = 5; j >= 0; j--)
		{
			nTemp = 0;
			for (int i = 0; i < 8; i++) if (m_aSegments[j*8 + i].isSelected()) nTemp |= (1 << i);
			szString += FCOCUtils.toHexString(nTemp);
		}

		return szString;
	}
}

/*
 * Edits a buzzer sequencer action stored as an 8-byte record. Byte 0 is 0x19, bit 7 of byte 1
 * selects the buzzer, and the low 7 bits of byte 1 hold the cycle count. Bytes 2 to 7 hold the 1st
 * to 3rd beep and pause times, each packed by getDurVal and setDurVal as a 4-bit exponent and a
 * 4-bit mantissa. The constructor decodes a record and infers the action from which fields are
 * zero, actionPerformed disables the unused fields, and bytesGetter writes back only the used
 * ones.
 */
package com.synedex.ledsequ;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/*
 * FCOCSequActionBuzzer
 * 
 * Define a buzzer action.
 */
class FCOCSequActionBuzzer extends FCOCSequActionPan implements ActionListener
{
	private static final String [] m_aszTYPES = {"Buzzer 1", "Buzzer 2"};
	private final JComboBox <String> m_Type = new JComboBox <String>(m_aszTYPES);
	
	private static final String [] m_aszACTION = {"Stop", "1 type of beep", "2 types of beep", "3 types of beep"}; 
	private final JComboBox <String> m_Action = new JComboBox <String>(m_aszACTION);
	
	/**
	 * Capped at 1984 because only 7 bits of byte 1 hold the count, which limits the exponent to 7:
	 * (15+16) * 2^6 = 1984.
	 */
	private final JSpinner m_Duration = new JSpinner(new SpinnerNumberModel(1, 1, 1984, 1));
	/**
	 * 458752 is 28 * 2^14, which is exponent 15 with mantissa 12, within the largest decodable
	 * value, 31 * 2^14 = 507904.
	 */
	private final JSpinner m_1stBeep = new JSpinner(new SpinnerNumberModel(1, 1, 458752, 1));
	private final JSpinner m_1stPause = new JSpinner(new SpinnerNumberModel(0, 0, 458752, 1));
	private final JSpinner m_2ndBeep = new JSpinner(new SpinnerNumberModel(1, 1, 458752, 1));
	private final JSpinner m_2ndPause = new JSpinner(new SpinnerNumberModel(0, 0, 458752, 1));
	private final JSpinner m_3rdBeep = new JSpinner(new SpinnerNumberModel(1, 1, 458752, 1));
	private final JSpinner m_3rdPause = new JSpinner(new SpinnerNumberModel(0, 0, 458752, 1));
	
	FCOCSequActionBuzzer(Byte[] aActionSequObject)
	{
		add(new JLabel("Buzzer:"), 0, 0);
		add(m_Type, 1, 0);
		m_Type.setEnabled(false);
		add(new JLabel("Action:"), 0, 1);
		add(m_Action, 1, 1);
		add(new JLabel("Cycles count:"), 0, 2);
		add(m_Duration, 1, 2);
		add(new JLabel("1st beep [ms]:"), 0, 3);
		add(m_1stBeep, 1, 3);
		add(new JLabel("1st pause [ms]:"), 0, 4);
		add(m_1stPause, 1, 4);
		add(new JLabel("2nd beep [ms]:"), 0, 5);
		add(m_2ndBeep, 1, 5);
		add(new JLabel("2nd pause [ms]:"), 0, 6);
		add(m_2ndPause, 1, 6);
		add(new JLabel("3rd beep [ms]:"), 0, 7);
		add(m_3rdBeep, 1, 7);
		add(new JLabel("3rd pause [ms]:"), 0, 8);
		add(m_3rdPause, 1, 8);
		
		m_Type.setSelectedIndex((int)((aActionSequObject[1]>>7)&0x01));
		int nDuration = getDurVal((byte)(aActionSequObject[1]&0x7F));
		m_Duration.setValue(nDuration);
		int n1stBeep = getDurVal(aActionSequObject[2]);
		m_1stBeep.setValue(n1stBeep);
		m_1stPause.setValue(getDurVal(aActionSequObject[3]));
		int n2ndBeep = getDurVal(aActionSequObject[4]);
		m_2ndBeep.setValue(n2ndBeep);
		m_2ndPause.setValue(getDurVal(aActionSequObject[5]));
		int n3rdBeep = getDurVal(aActionSequObject[6]);
		m_3rdBeep.setValue(n3rdBeep);
		m_3rdPause.setValue(getDurVal(aActionSequObject[7]));

		// Starts from three beeps and lowers the choice for each zero field. The count check runs
		// last, so a zero count gives Stop even when beeps are set.
		m_Action.setSelectedIndex(3);
		
		if (n3rdBeep == 0)
		{
			m_3rdBeep.setEnabled(false);
			m_3rdPause.setEnabled(false);
			m_Action.setSelectedIndex(2);
		}
		if (n2ndBeep == 0)
		{
			m_2ndBeep.setEnabled(false);
			m_2ndPause.setEnabled(false);
			m_Action.setSelectedIndex(1);
		}
		if (nDuration == 0)
		{
			m_1stBeep.setEnabled(false);
			m_1stPause.setEnabled(false);
			m_Duration.setEnabled(false);
			m_Action.setSelectedIndex(0);
		}
		
		// The listeners are attached only after decoding, so the setSelectedIndex calls above do
		// not run actionPerformed.
		m_Type.addActionListener(this);
		m_Action.addActionListener(this);
	}	
	
	public void actionPerformed(ActionEvent ActEvt)
	{
		Object Source = ActEvt.getSource();
		if (Source == m_Action)
		{
			m_Duration.setEnabled(true);
			m_1stBeep.setEnabled(true);
			m_1stPause.setEnabled(true);
			m_2ndBeep.setEnabled(true);
			m_2ndPause.setEnabled(true);
			m_3rdBeep.setEnabled(true);
			m_3rdPause.setEnabled(true);
			
			// The cases fall through. Stop disables every field, one beep disables the 2nd and 3rd
			// pairs, two beeps disables only the 3rd pair, and three beeps leaves every field
			// enabled.
			switch(m_Action.getSelectedIndex())
			{
			case 0:
				m_Duration.setEnabled(false);
				m_1stBeep.setEnabled(false);
				m_1stPause.setEnabled(false);
			case 1:
				m_2ndBeep.setEnabled(false);
				m_2ndPause.setEnabled(false);
			case 2:
				m_3rdBeep.setEnabled(false);
				m_3rdPause.setEnabled(false);
			default:
				break;
			}
		}
	}
	
	// Decodes a duration byte: 4-bit exponent (high nibble), 4-bit mantissa (low nibble)
	private int getDurVal(byte cVal)
	{
		int m = cVal & 0x0f;
		int e = (cVal >> 4) & 0x0f;
	
		// Exponent 0 returns 0 to 15 directly. Otherwise the mantissa gains an implied 16 and is
		// doubled e-1 times, so 0x23 gives (3+16)*2 = 38.
		if (e == 0)return m;

		return (int)((m+16) * Math.pow(2, e -1));
	}
	
	// Encodes a duration into the exponent/mantissa byte format
	private byte setDurVal(int nVal)
	{
		int e;
		int m;
		
		if (nVal < 16)
		{
			e = 0;
			m = nVal;
		}
		else
		{
			// For 100, e = floor(log2(6.25)) + 1 = 3 and m = 25 - 16 = 9, giving 0x39. Low bits
			// are dropped, so 101 also encodes to 0x39 and reads back as 100.
			e = (int)Math.floor(Math.log10(nVal/16.0)/Math.log10(2.0)) + 1;
			m = (int)(Math.floor(nVal/(Math.pow(2,e-1))) - 16);
		}
		return (byte)((e << 4) | (m & 0x0F));
	}
	
	public Byte[] bytesGetter()
	{
		Byte[] aActionBytes = {(byte)0x19,(byte)(m_Type.getSelectedIndex() << 7),(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00};
		
		int nVal;
		// Falls through so each action writes its own pair and all lower ones. Stop writes only the
		// buzzer bit in byte 1 and leaves the rest at zero, which the constructor reads back as Stop.
		switch(m_Action.getSelectedIndex())
		{
		case 3:
			nVal = (Integer)m_3rdPause.getValue();
			aActionBytes[7] = setDurVal(nVal);
			nVal = (Integer)m_3rdBeep.getValue();
			aActionBytes[6] = setDurVal(nVal);
		case 2:
			nVal = (Integer)m_2ndPause.getValue();
			aActionBytes[5] = setDurVal(nVal);
			nVal = (Integer)m_2ndBeep.getValue();
			aActionBytes[4] = setDurVal(nVal);
		case 1:
			nVal = (Integer)m_1stPause.getValue();
			aActionBytes[3] = setDurVal(nVal);
			nVal = (Integer)m_1stBeep.getValue();
			aActionBytes[2] = setDurVal(nVal);
			nVal = (Integer)m_Duration.getValue();
			// Buzzer 2 with 10 cycles gives 0x80 | 0x0A = 0x8A.
			aActionBytes[1] = (byte)((setDurVal(nVal)& 0x7F) | (m_Type.getSelectedIndex() << 7)); 
		default:
			break;
		}
		
		return aActionBytes;
	}
	
	public String toString()
	{
		 String szString = getSzIndex() + m_Type.getSelectedItem() + ": " + m_Action.getSelectedItem();
		 return (szString);
	}
}

/*
 * Edits a motor loop action whose type, input, counter and option flags are packed into the action
 * bytes. The constructor decodes byte 6 into either a loop counter or a type index, and byte 7
 * into unit and peak-current flags. It then runs itemStateChanged once so that enabled fields and
 * spinner bounds match the loaded data. Later selections go through the same handler, and
 * bytesGetter encodes the widgets the reverse way.
 */
package com.synedex.ledsequ;

import com.synedex.utils.FCOCUtils;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionMotLoopCnt extends FCOCSequActionI2CAtByte1 implements ItemListener {
	private final JSpinner m_Input = new JSpinner(new SpinnerNumberModel(0, 0, 25500, 1));
	private final JSpinner m_Counter = new JSpinner(new SpinnerNumberModel(0, -99, 99, 1));
	/**
	 * The position in this list is stored as index + 100 in byte 6, so reordering entries changes
	 * what saved sequences mean.
	 */
	private static final String[] m_aszTYPES = { "Loops", "Shortest way", "1st positive position",
			"1st negative position", "Same dir (shortest way if speed=0)", "Same dir (1st pos position if speed=0)",
			"Same dir (1st neg position if speed=0)", "Brake and set input to actual position", "Take offset input",
			"Take offset measured input", "Infinite positive loops (Input=speed)",
			"Infinite negative loops (Input=speed)" };
	private final JComboBox<String> m_Type = new JComboBox<String>(m_aszTYPES);
	private static final String[] m_aszUNITS = { "pulses", "\u2030" };
	private final JComboBox<String> m_Unit = new JComboBox<String>(m_aszUNITS);
	private final JCheckBox m_IsPeakCurrent = new JCheckBox("Peak current enabled", false);

	FCOCSequActionMotLoopCnt(final Byte[] aActionSequObject) {
		super(aActionSequObject, 85, 3);
		add(new JLabel("Type:"), 0, 1);
		add(m_Type, 0, 2, 3, 1);
		m_Type.addItemListener(this);
		add(new JLabel("Input (pos):"), 0, 3);
		add(m_Input, 1, 3);
		add(m_Unit, 2, 3);
		m_Unit.addItemListener(this);
		add(new JLabel("Counter:"), 0, 4);
		add(m_Counter, 1, 4, 2, 1);
		add(m_IsPeakCurrent, 1, 5, 2, 1);
		// Byte 6 holds either a loop count from -99 to 99, which implies the Loops type, or a type
		// index offset by 100; for example, 103 selects index 3.
		final int nCounter = aActionSequObject[6];
		if (nCounter > -100 && nCounter < 100) {
			m_Counter.setValue(nCounter);
			m_Type.setSelectedIndex(0);
		} else {
			m_Type.setSelectedIndex(nCounter - 100);
		}
		final int nOptions = (aActionSequObject[7] & 0xFF);
		final int nInput = FCOCUtils.byteArrayLEToInt(aActionSequObject, 2);
		// Bit 0x10 of byte 7 marks per-mille input: the raw value is divided by 16777.215, so
		// 8388608 loads as 500.
		if ((nOptions & 0x10) == 0x10) {
			m_Unit.setSelectedIndex(1);
			m_Input.setValue((int)Math.round(nInput / 16777.215));
		} else {
			// Pulse input is raw, so the bounds are widened to plus or minus 1,000,000,000 before
			// the raw value is set.
			m_Unit.setSelectedIndex(0);
			((SpinnerNumberModel) m_Input.getModel()).setMaximum(1000000000);
			((SpinnerNumberModel) m_Input.getModel()).setMinimum(-1000000000);
			m_Input.setValue(nInput);
		}
		if ((nOptions & 0x8) == 0x8) {
			m_IsPeakCurrent.setSelected(true);
		} else {
			m_IsPeakCurrent.setSelected(false);
		}
		// Selecting an index that is already selected fires no event, so the handler is called
		// directly to set the enabled state and bounds for the loaded values.
		itemStateChanged(new ItemEvent(m_Type, 0, "", 0));
	}

	@Override
	public void itemStateChanged(final ItemEvent e) {
		super.itemStateChanged(e);
		if (e.getSource() == m_Type || e.getSource() == m_Unit) {
			// Only the Loops type uses the counter.
			if (m_Type.getSelectedIndex() > 0) {
				m_Counter.setEnabled(false);
			} else {
				m_Counter.setEnabled(true);
			}
			boolean isEnabled = true;
			// Index 7 brakes and takes the actual position, so it needs no input or unit.
			if (m_Type.getSelectedIndex() == 7) {
				isEnabled = false;
			}
			m_Input.setEnabled(isEnabled);
			m_Unit.setEnabled(isEnabled);
			if (m_Unit.getSelectedIndex() == 0) {
				((SpinnerNumberModel) m_Input.getModel()).setMaximum(1000000000);
				((SpinnerNumberModel) m_Input.getModel()).setMinimum(-1000000000);
			} else {
				((SpinnerNumberModel) m_Input.getModel()).setMaximum(25500);
				((SpinnerNumberModel) m_Input.getModel()).setMinimum(0);
			}
		}
	}

	@Override
	public Byte[] bytesGetter() {
		final Byte[] aActionBytes = super.bytesGetter(21);
		double dInputPosition = ((Number) m_Input.getValue()).doubleValue();
		// Bit 7 is always set in the options byte; 0x10 and 0x8 are added below.
		int nOptions = 128;
		if (m_Unit.getSelectedIndex() == 1) {
			nOptions |= 0x10;
			// Per mille is scaled back to raw; for example, 250 becomes 4194303.75 and rounds to
			// 4194304.
			dInputPosition *= 16777.215;
		}
		if (m_IsPeakCurrent.isSelected()) {
			nOptions |= 0x8;
		}
		FCOCUtils.intToByteArrayLE((int) Math.round(dInputPosition), aActionBytes, 2);
		// The counter fits in a byte because its spinner is limited to -99..99; the other types
		// store index + 100, from 101 to 111.
		if (m_Type.getSelectedIndex() == 0) {
			aActionBytes[6] = ((Number) m_Counter.getValue()).byteValue();
		} else {
			aActionBytes[6] = (byte) (m_Type.getSelectedIndex() + 100);
		}
		aActionBytes[7] = (byte) nOptions;
		return aActionBytes;
	}

	@Override
	public String toString() {
		String szString = getSzIndex() + "Mot@" + I2CAddToString() + " ";
		if (m_Type.getSelectedIndex() == 0) {
			// Loops text reads like "3 Loops stop at 200 pulses"; other types show only their
			// name.
			szString = szString + m_Counter.getValue() + " " + m_Type.getSelectedItem() + " stop at "
					+ ((Number) m_Input.getValue()).intValue() + " " + m_Unit.getSelectedItem();
		} else {
			szString = szString + m_Type.getSelectedItem();
		}
		return szString;
	}
}

/*
 * Edits one media-player action of a sequence. The constructor decodes a stored byte array into
 * toggle buttons, spinners and combo boxes, bytesGetter encodes the current choice back into
 * bytes, and toString renders the same choice as a one-line label. Byte 3 of the array gives the
 * kind of action and the value source, and byte 4 gives the sub-action or a one-byte value. Bytes
 * 5 to 7 hold a 3-byte value, or byte 5 holds a variable index. actionPerformed enables only the
 * widgets of the selected option, and itemStateChanged swaps a literal spinner with a variable
 * combo box that share one grid cell.
 */
package com.synedex.ledsequ;

import com.synedex.jcomponents.FCOCGridBagJPanel;
import com.synedex.utils.FCOCUtils;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionMediaPly5Co extends FCOCSequActionMediaPlayerBase
	implements
		ActionListener,
		ItemListener
{
	private JToggleButton m_ButAutoplay = new JToggleButton("Autoplay with delay:");
	/**
	 * The delay range allows negative values, which is why the constructor reads it back with the
	 * signed byteArrayLEToInt rather than the unsigned reader.
	 */
	private final JSpinner m_AutoplayDelay = new JSpinner(new SpinnerNumberModel(0, -10000, 10000, 1));
	private final JCheckBox m_isLoadOnlyCB = new JCheckBox("Load only");
	/**
	 * Shared by the three source combos: index 0 ("Lit") means the spinner value is used, and
	 * index 1 ("From") means a variable chosen from m_aszVarList is used.
	 */
	private final String m_aszSOURCES[] = { "Lit", "From" };
	private JToggleButton m_ButPlayIndex;
	private final JComboBox<String> m_ButPlayIdxSrc = new JComboBox<String>(m_aszSOURCES);
	private final JSpinner m_FileIndex = new JSpinner(new SpinnerNumberModel(0, 0, 1023, 1));
	private final JComboBox<String> m_FileIndexVarN = new JComboBox<String>(m_aszVarList);
	private JToggleButton m_ButSeekPos = new JToggleButton("Seek [ms]:");
	private final JComboBox<String> m_ButSeekPosSrc = new JComboBox<String>(m_aszSOURCES);
	/**
	 * Created with a maximum of 100; the constructor raises this limit once the panel is built.
	 */
	private final JSpinner m_SeekPos = new JSpinner(new SpinnerNumberModel(0, 0, 100, 1));
	private final JComboBox<String> m_SeekPosVarN = new JComboBox<String>(m_aszVarList);
	private JToggleButton m_ButBrightness = new JToggleButton("Brightness:");
	private final JComboBox<String> m_ButBrightnessSrc = new JComboBox<String>(m_aszSOURCES);
	/**
	 * A literal brightness is limited to 0 to 255 because it is stored directly in the single byte
	 * 4.
	 */
	private final JSpinner m_Brightness = new JSpinner(new SpinnerNumberModel(0, 0, 255, 1));
	private final JComboBox<String> m_BrightnessVarN = new JComboBox<String>(m_aszVarList);
	private JToggleButton m_ButChgVidDev = new JToggleButton("Change video output:");
	/**
	 * The selected index itself is stored in byte 4, so 0 is "none", 1 "Primary" and 2
	 * "Secondary"; the audio list follows the same rule.
	 */
	private final String m_aszVIDEODEVICES[] = { "none", "Primary", "Secondary" };
	private final JComboBox<String> m_VideoDevice = new JComboBox<String>(m_aszVIDEODEVICES);
	private JToggleButton m_ButChgAudioDev = new JToggleButton("Change audio output:");
	private final String m_aszAUDIODEVICES[] = { "none", "Primary", "Secondary" };
	private final JComboBox<String> m_AudioDevice = new JComboBox<String>(m_aszAUDIODEVICES);

	FCOCSequActionMediaPly5Co(Byte[] aActionSequObject)
	{
		super(3,1,3,1,aActionSequObject,64,2);

		// Autoplay
		FCOCGridBagJPanel AutoplayPan = new FCOCGridBagJPanel(0, 2, 5, 2);
		AutoplayPan.add(m_ButAutoplay, 0, 0);
		AutoplayPan.add(m_AutoplayDelay, 1, 0);

		add(AutoplayPan,0,1,2,1);

		if(m_PlayIcon != null)
			m_ButPlayIndex = new JToggleButton(" index:", m_PlayIcon);
		else
			m_ButPlayIndex = new JToggleButton("Play index:");

		// Add "load only" to the play/pause/stop buttons panel
		m_PlayPausePan.remove(m_ButPower);
		// The load-only box takes row 2 of the play/pause panel in place of m_ButPower. It turns
		// play index, next and previous into their load-only codes 6, 9 and 11.
		m_PlayPausePan.add(m_isLoadOnlyCB, 0, 2, 1, 1, 10, 10, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER);

		FCOCGridBagJPanel FileIndexPan = new FCOCGridBagJPanel(0, 2, 5, 2);
		FileIndexPan.add(m_ButPlayIndex,0,0);
		FileIndexPan.add(m_ButPlayIdxSrc, 1, 0);
		FileIndexPan.add(m_FileIndex,2,0);
		// The literal spinner and the variable combo sit in the same cell (2,0), and only one is
		// visible at a time, starting with the spinner. itemStateChanged switches them when the
		// source combo changes; rows 2 and 3 repeat this pattern.
		FileIndexPan.add(m_FileIndexVarN,2,0);
		m_FileIndexVarN.setVisible(false);
		
		FileIndexPan.add(m_ButSeekPos,0,2);
		FileIndexPan.add(m_ButSeekPosSrc, 1, 2);
		FileIndexPan.add(m_SeekPos,2,2);
		FileIndexPan.add(m_SeekPosVarN,2,2);
		m_SeekPosVarN.setVisible(false);

		FileIndexPan.add(m_ButBrightness,0,3);
		FileIndexPan.add(m_ButBrightnessSrc, 1, 3);
		FileIndexPan.add(m_Brightness,2,3);
		FileIndexPan.add(m_BrightnessVarN,2,3);
		m_BrightnessVarN.setVisible(false);
		add(FileIndexPan,0,4,2,1);
		((SpinnerNumberModel) m_SeekPos.getModel()).setMaximum(0xFFFFFF);

		// The listeners are attached before the bytes are decoded. A decoded variable source
		// therefore changes the combo from 0 to 1, fires itemStateChanged and shows the variable
		// combo instead of the spinner.
		m_ButPlayIdxSrc.addItemListener(this);
		m_ButSeekPosSrc.addItemListener(this);
		m_ButBrightnessSrc.addItemListener(this);

		// Video & audio devices
		FCOCGridBagJPanel VidAudioPan = new FCOCGridBagJPanel(0, 2, 5, 2);
		VidAudioPan.add(m_ButChgVidDev,0,0);
		VidAudioPan.add(m_VideoDevice,1,0);
		VidAudioPan.add(m_ButChgAudioDev,0,1);
		VidAudioPan.add(m_AudioDevice,1,1);

		add(VidAudioPan,0,5,2,1);

		// ButtonsGroup
		m_ButtonsGroup.add(m_ButAutoplay);
		m_ButAutoplay.addActionListener(this);

		m_ButtonsGroup.add(m_ButPlayIndex);
		// Play index is the default selection, set before the stored bytes are decoded.
		m_ButPlayIndex.setSelected(true);
		m_ButPlayIndex.addActionListener(this);

		m_ButtonsGroup.add(m_ButSeekPos);
		m_ButSeekPos.addActionListener(this);

		m_ButtonsGroup.add(m_ButBrightness);
		m_ButBrightness.addActionListener(this);

		m_ButtonsGroup.add(m_ButChgVidDev);
		m_ButChgVidDev.addActionListener(this);

		m_ButtonsGroup.add(m_ButChgAudioDev);
		m_ButChgAudioDev.addActionListener(this);

		// nValue holds either the variable index (source 1) or the literal value (source 2); the
		// sub-action switch on byte 4 then applies it to the matching widget.
		int nValue = 0;
		boolean isFromVar = false;
		switch(aActionSequObject[3])
		{
			// Case 1 has no break. It marks the variable source, takes the variable index from
			// byte 5 and falls into case 2, which then skips the literal read. For example, bytes
			// 3 to 5 = 1, 1, 4 select play index from the variable at combo index 4.
			case 1:
				isFromVar = true;
				nValue = aActionSequObject[5].intValue();
			case 2:
				if(!isFromVar)
					nValue = (int) FCOCUtils.byteArrayLEToUnsignedInt(aActionSequObject, 5, 3);
				switch(aActionSequObject[4])
				{
					// Each load-only code (6, 9, 11) ticks the load-only box and falls into its
					// play code (1, 8, 10) to select the matching action button.
					case 6: // load index
						m_isLoadOnlyCB.setSelected(true);
					case 1: // index
						m_ButPlayIndex.setSelected(true);
						if(isFromVar) {
							m_FileIndexVarN.setSelectedIndex(nValue);
							m_ButPlayIdxSrc.setSelectedIndex(1);
						}
						else {
							m_FileIndex.setValue(nValue);
						}
						break;
					case 2:
						m_ButPause.setSelected(true);
						break;
					case 3:
						m_ButPlay.setSelected(true);
						break;
					case 4:
						m_ButStop.setSelected(true);
						break;
					case 5:
						m_ButSeekPos.setSelected(true);
						if(isFromVar) {
							m_SeekPosVarN.setSelectedIndex(nValue);
							m_ButSeekPosSrc.setSelectedIndex(1);
						}
						else
							m_SeekPos.setValue(nValue);
						break;
					// With a variable source the autoplay delay is only reported on standard error
					// and keeps its default of 0.
					case 7: // Autoplay with delay
						m_ButAutoplay.setSelected(true);
						if(isFromVar) {
							System.err.println("Error: Autoload value from var not supported in Media Player SyneDex object !");
						}
						else
							m_AutoplayDelay.setValue(FCOCUtils.byteArrayLEToInt(aActionSequObject, 5, 3));
						break;
					case 9:
						m_isLoadOnlyCB.setSelected(true);
					case 8:
						m_ButNext.setSelected(true);
						break;
					case 11:
						m_isLoadOnlyCB.setSelected(true);
					case 10:
						m_ButPrevious.setSelected(true);
						break;
					default:
						System.err.println("Error: Invalid SubAction value in Media Player SyneDex object !");
						break;
				}
				break;
			// Brightness and device codes keep their value in byte 4 instead of bytes 5 to 7; for
			// brightness, 3 means a variable index and 4 a literal.
			case 3:
				m_ButBrightness.setSelected(true);
				m_ButBrightnessSrc.setSelectedIndex(1);
				m_BrightnessVarN.setSelectedIndex(aActionSequObject[4].intValue());
				break;
			case 4:
				m_ButBrightness.setSelected(true);
				m_ButBrightnessSrc.setSelectedIndex(0);
				// Masking turns the signed byte back into 0 to 255; for example, a stored byte of
				// -56 becomes 200.
				m_Brightness.setValue(aActionSequObject[4].intValue()&0xFF);
				break;
			case 5:
				m_ButChgVidDev.setSelected(true);
				m_VideoDevice.setSelectedIndex(aActionSequObject[4].intValue());
				break;
			case 6:
				m_ButChgAudioDev.setSelected(true);
				m_AudioDevice.setSelectedIndex(aActionSequObject[4].intValue());
				break;
			default:
				System.err.println("Error: Invalid Action value in Media Player SyneDex object !");
				break;
		}

		// Runs the enable logic once so the widgets match the decoded selection; actionPerformed
		// reads only button states, so the content of this event does not matter.
		actionPerformed(new ActionEvent(m_ButPlayIndex, 0, ""));	// To set defaults values in GUI
	}

	/*
	 * Called by GUI events
	 */
	@Override
	public void actionPerformed(ActionEvent ActEvt)
	{
		// Each option's value widgets are enabled only while its own toggle button is selected, so
		// disabled widgets always belong to options that bytesGetter will not encode.
		if(m_ButAutoplay.isSelected())
			m_AutoplayDelay.setEnabled(true);
		else
			m_AutoplayDelay.setEnabled(false);

		// Load only is offered just for the three actions that have load variants: play index,
		// next and previous.
		if(m_ButPlayIndex.isSelected() | m_ButNext.isSelected() | m_ButPrevious.isSelected())
			m_isLoadOnlyCB.setEnabled(true);
		else
			m_isLoadOnlyCB.setEnabled(false);
			
		if(m_ButPlayIndex.isSelected()) {
			m_ButPlayIdxSrc.setEnabled(true);
			m_FileIndex.setEnabled(true);
			m_FileIndexVarN.setEnabled(true);
		}
		else {
			m_ButPlayIdxSrc.setEnabled(false);
			m_FileIndex.setEnabled(false);
			m_FileIndexVarN.setEnabled(false);
		}

		if(m_ButSeekPos.isSelected()) {
			m_ButSeekPosSrc.setEnabled(true);
			m_SeekPos.setEnabled(true);
			m_SeekPosVarN.setEnabled(true);
		}
		else {
			m_ButSeekPosSrc.setEnabled(false);
			m_SeekPos.setEnabled(false);
			m_SeekPosVarN.setEnabled(false);
		}

		if(m_ButBrightness.isSelected()) {
			m_ButBrightnessSrc.setEnabled(true);
			m_Brightness.setEnabled(true);
			m_BrightnessVarN.setEnabled(true);
		}
		else {
			m_ButBrightnessSrc.setEnabled(false);
			m_Brightness.setEnabled(false);
			m_BrightnessVarN.setEnabled(false);
		}
			
		if(m_ButChgVidDev.isSelected())
			m_VideoDevice.setEnabled(true);
		else
			m_VideoDevice.setEnabled(false);
			
		if(m_ButChgAudioDev.isSelected())
			m_AudioDevice.setEnabled(true);
		else
			m_AudioDevice.setEnabled(false);
	}

	/*
	 * Called by GUI events
	 */
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// The base class handles its own item events first. Then, for each source combo, index 0
		// shows the literal spinner and any other index shows the variable combo in the same cell.
		super.itemStateChanged(e);

		if(e.getSource() == m_ButPlayIdxSrc) {
			if(m_ButPlayIdxSrc.getSelectedIndex() == 0) {
				m_FileIndexVarN.setVisible(false);
				m_FileIndex.setVisible(true);
			}
			else{
				m_FileIndexVarN.setVisible(true);
				m_FileIndex.setVisible(false);
			}
		}
		else
		if(e.getSource() == m_ButSeekPosSrc) {
			if(m_ButSeekPosSrc.getSelectedIndex() == 0) {
				m_SeekPosVarN.setVisible(false);
				m_SeekPos.setVisible(true);
			}
			else{
				m_SeekPosVarN.setVisible(true);
				m_SeekPos.setVisible(false);
			}
		}
		else
		if(e.getSource() == m_ButBrightnessSrc) {
			if(m_ButBrightnessSrc.getSelectedIndex() == 0) {
				m_BrightnessVarN.setVisible(false);
				m_Brightness.setVisible(true);
			}
			else{
				m_BrightnessVarN.setVisible(true);
				m_Brightness.setVisible(false);
			}
		}
	}

	/**
	 * Buttons are tested in a fixed priority order, the same as in toString, and the first
	 * selected one decides bytes 3 onward. If none matches, those bytes stay as super.bytesGetter
	 * returned them; byte 2 is always 64.
	 */
	@Override
	/*
	 * return the action sequence object bytes corresponding to selected options in GUI.
	 */
	public Byte[] bytesGetter()
	{
		final int nActionId = 22;
		Byte aActionBytes[] = super.bytesGetter(nActionId);

		aActionBytes[2] = (byte) 64;

		if(m_ButAutoplay.isSelected()){
			aActionBytes[3] = (byte) 2;
			aActionBytes[4] = (byte) 7;
			FCOCUtils.unsignedIntToByteArrayLE((long)((Integer) m_AutoplayDelay.getValue()).intValue(),aActionBytes,5, 3);
		}
		else if(m_ButStop.isSelected()){
			aActionBytes[3] = (byte) 2;
			aActionBytes[4] = (byte) 4;
		}
		else if(m_ButPlay.isSelected()){
			aActionBytes[3] = (byte) 2;
			aActionBytes[4] = (byte) 3;
		}
		else if(m_ButPause.isSelected()){
			aActionBytes[3] = (byte) 2;
			aActionBytes[4] = (byte) 2;
		}
		else if(m_ButNext.isSelected()){
			aActionBytes[3] = (byte) 2;
			if(m_isLoadOnlyCB.isSelected())
				aActionBytes[4] = (byte) 9;
			else
				aActionBytes[4] = (byte) 8;
		}
		else if(m_ButPrevious.isSelected()){
			aActionBytes[3] = (byte) 2;
			if(m_isLoadOnlyCB.isSelected())
				aActionBytes[4] = (byte) 11;
			else
				aActionBytes[4] = (byte) 10;
		}
		else if(m_ButPlayIndex.isSelected()){
			// Byte 4 picks 6 (load only) or 1 (play). Byte 3 then picks the source: 2 puts the
			// literal index in bytes 5 to 7, and 1 puts the variable combo index in byte 5.
			if(m_isLoadOnlyCB.isSelected()){
				aActionBytes[4] = (byte) 6;
			}
			else
				aActionBytes[4] = (byte) 1;
			
			if(m_ButPlayIdxSrc.getSelectedIndex() == 0) {
				aActionBytes[3] = (byte) 2;
				// Value is hard coded
				FCOCUtils.unsignedIntToByteArrayLE((long)((Integer) m_FileIndex.getValue()).intValue(),aActionBytes,5, 3);
			}
			else {
				aActionBytes[3] = (byte) 1;
				aActionBytes[5] = m_FileIndexVarN.getSelectedIndex()==0?0:(byte)(m_FileIndexVarN.getSelectedIndex());
				// Value is from var
			}
		}
		else if(m_ButSeekPos.isSelected()){
			// Seek uses sub-action 5 with the same two source layouts as play index.
			aActionBytes[4] = (byte) 5;
			if(m_ButSeekPosSrc.getSelectedIndex() == 0) {
				aActionBytes[3] = (byte) 2;
				// Value is hard coded
				FCOCUtils.unsignedIntToByteArrayLE((long)((Integer) m_SeekPos.getValue()).intValue(),aActionBytes,5, 3);
			}
			else {
				aActionBytes[3] = (byte) 1;
				aActionBytes[5] = m_SeekPosVarN.getSelectedIndex()==0?0:(byte)(m_SeekPosVarN.getSelectedIndex());
				// Value is from var
			}
		}
		else if(m_ButBrightness.isSelected()){
			// Byte 3 alone carries both kind and source here (4 literal, 3 variable), and byte 4
			// carries the value. byteValue keeps the low 8 bits, so 200 is stored as -56 and
			// restored by the constructor's & 0xFF.
			if(m_ButBrightnessSrc.getSelectedIndex() == 0) {
				aActionBytes[3] = (byte) 4;
				aActionBytes[4] = ((Integer) m_Brightness.getValue()).byteValue();
				// Value is hard coded
			}
			else {
				aActionBytes[3] = (byte) 3;
				aActionBytes[4] = m_BrightnessVarN.getSelectedIndex()==0?0:(byte)(m_BrightnessVarN.getSelectedIndex());
				// Value is from var
			}
		}
		else if(m_ButChgVidDev.isSelected()){
			// The combo index goes straight into byte 4, matching constructor cases 5 and 6.
			aActionBytes[3] = (byte) 5;
			aActionBytes[4] = (byte) m_VideoDevice.getSelectedIndex();
		}
		else if(m_ButChgAudioDev.isSelected()){
			aActionBytes[3] = (byte) 6;
			aActionBytes[4] = (byte) m_AudioDevice.getSelectedIndex();
		}

		return aActionBytes;
	}

	/**
	 * The label is the base index prefix, "MPlayer 5Co @" with the I2C address, then the selected
	 * option. For example, a literal seek of 1500 yields "Seek 1500[ms]", and a variable file
	 * index yields "Play file at index in " followed by the variable's name.
	 */
	@Override
	/*
	 * Action item string
	 */
	public String toString()
	{
		String szString = "";
		
		szString += getSzIndex();
		szString += "MPlayer 5Co @" + I2CAddToString() + ": ";

		if(m_ButAutoplay.isSelected())
			szString += "Autoplay (delay: " + m_AutoplayDelay.getValue() + " [ms])";
		else if(m_ButStop.isSelected())
			szString += "Stop";
		else if(m_ButPlay.isSelected())
			szString += "Play";
		else if(m_ButPause.isSelected())
			szString += "Pause";
		else if(m_ButNext.isSelected())
			szString += (m_isLoadOnlyCB.isSelected()?"Load":"Play") + " next file";
		else if(m_ButPrevious.isSelected())
			szString += (m_isLoadOnlyCB.isSelected()?"Load":"Play") + " previous file";
		else if(m_ButPlayIndex.isSelected()) {
			szString += (m_isLoadOnlyCB.isSelected()?"Load":"Play") + " file at index";
			if(m_ButPlayIdxSrc.getSelectedIndex() == 0)
				szString += "=" + m_FileIndex.getValue();
			else
				szString += " in " + m_FileIndexVarN.getSelectedItem();
		}
		else if(m_ButSeekPos.isSelected()) {
			if(m_ButSeekPosSrc.getSelectedIndex() == 0)
				szString += "Seek " + m_SeekPos.getValue() + "[ms]";
			else
				szString += "Seek x[ms] from " + m_SeekPosVarN.getSelectedItem();
		}
		else if(m_ButBrightness.isSelected()) {
			szString += "Set brightness ";
			if(m_ButBrightnessSrc.getSelectedIndex() == 0)
				szString += "to " + m_Brightness.getValue();
			else
				szString += "to x from " + m_BrightnessVarN.getSelectedItem();
		}
		else if(m_ButChgVidDev.isSelected())
			szString += "Change video output to " + m_VideoDevice.getSelectedItem();
		else if(m_ButChgAudioDev.isSelected())
			szString += "Change audio output to " + m_AudioDevice.getSelectedItem();

		return szString;
	}
}

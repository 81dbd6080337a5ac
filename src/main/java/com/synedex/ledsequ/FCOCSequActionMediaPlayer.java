/*
 * Edits a media player command action made of three parts: a player type stored in byte 2, one
 * command chosen from a shared toggle group, and a file index used by the play-index command.
 * getCmdString builds the command text for the selected button and type from EASCIICodes. Its
 * first 7 characters go, reversed, into bytes 7 to 1 of the 8-byte extension, and characters 7 to
 * 11 go into bytes 7 to 3 of the main array. Reading runs the other way: the constructor copies
 * the main-array tail into m_acCmdText[7..11], then bytesSetterExtension fills [0..6], rebuilds
 * the string and selects the button whose text matches, relying on the tail already copied.
 */
package com.synedex.ledsequ;

import com.synedex.jcomponents.FCOCGridBagJPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

class FCOCSequActionMediaPlayer extends FCOCSequActionMediaPlayerBase implements ActionListener, ItemListener
{
	/**
	 * Holds the command text for each of four player types, indexed 0 to 3 as in m_aszTYPES. Plain
	 * commands use one string per type, while INDEX uses arrays of prefix, zero-pad format and
	 * postfix. Empty entries belong to buttons that itemStateChanged disables for that type.
	 */
	private enum EASCIICodes 
	{
		POWER 	    ( "q\r\n",		"", 	new String( new byte[]{ (byte)0x82,
																(byte)0x98 } ),
													new String( new byte[]{ (byte)0x61,
																			(byte)0x6E,
																			(byte)0x0D,
																			(byte)0xF2 } ) ),
		PLAY 	    ( "p\r\n", 		"0001\r", 	new String( new byte[]{ (byte)0x82,
																		(byte)0x48 } ),
													new String( new byte[]{ (byte)0x61,
																			(byte)0x6E,
																			(byte)0x53,
																			(byte)0xAC } ) ),
		PAUSE 	    ( "P\r\n", 		"0003\r",	new String( new byte[]{ (byte)0x82,
																		(byte)0xB8 } ),
													new String( new byte[]{ (byte)0x61,
																			(byte)0x6E,
																			(byte)0xD3,
																			(byte)0x2C } ) ),
		STOP   	    ( "x\r\n",  	"0002\r",	"",	new String( new byte[]{ (byte)0x61,
																			(byte)0x6E,
																			(byte)0x33,
																			(byte)0xCC } ) ),
		NEXT   	    ( ">\r\n",	  	"0005\r",  	new String( new byte[]{ (byte)0x82,
																 		(byte)0x60 } ),
													new String( new byte[]{ (byte)0x61,
																			(byte)0x6E,
																			(byte)0x93,
																			(byte)0x6C } ) ),
		PREVIOUS    ( "<\r\n", 		"0004\r", 	new String( new byte[]{ (byte)0x82,
																  		(byte)0x68 } ),
													new String( new byte[]{ (byte)0x61,
																			(byte)0x6E,
																			(byte)0x13,
																			(byte)0xEC } ) ),
		INDEX 		( new String[]{"[","","]\r\n"},		new String[]{"F","000","\r"}, 	new String[]{"","",""},
																										new String[]{"","",""} );
		
		private final String m_szB1080P;
		private final String m_szVS500;
		private final String m_szHSK1080;
		private final String m_szBDS570;
		private final String[] m_aszB1080P;
		private final String[] m_aszVS500;
		private final String[] m_aszHSK1080;
		private final String[] m_aszBDS570;

		EASCIICodes(String szB1080P, String szVS500, String szHSK1080, String szBDS570)
		{
			m_szB1080P 		= szB1080P;
			m_szVS500 		= szVS500;
			m_szHSK1080 	= szHSK1080;
			m_szBDS570 		= szBDS570;
			m_aszB1080P 	= null;
			m_aszVS500 		= null;
			m_aszHSK1080 	= null;
			m_aszBDS570 	= null;
		}
		
		EASCIICodes(String[] aszB1080P, String[] aszVS500, String[] aszHSK1080, String[] aszBDS570)
		{
			m_szB1080P 		= null;
			m_szVS500 		= null;
			m_szHSK1080 	= null;
			m_szBDS570 		= null;
			m_aszB1080P 	= aszB1080P;
			m_aszVS500 		= aszVS500;
			m_aszHSK1080 	= aszHSK1080;
			m_aszBDS570 	= aszBDS570;
		}

		/**
		 * Any index other than 1 to 3, including 0, selects the first type; returns null for
		 * INDEX, whose single strings are unset.
		 */
		public final String get(int nTypeIndex)
		{
			switch ( nTypeIndex )
			{
				case 1:
					return m_szVS500;
					
				case 2:
					return m_szHSK1080;
					
				case 3:
					return m_szBDS570;
			}
			
			return m_szB1080P;
		}
		
		/**
		 * Returns element 0 of the INDEX arrays; plain constants leave these arrays null.
		 */
		public final String getPrefix(int nTypeIndex)
		{
			switch ( nTypeIndex )
			{
				case 1:
					return m_aszVS500[0];
					
				case 2:
					return m_aszHSK1080[0];
					
				case 3:
					return m_aszBDS570[0];
			}
			
			return m_aszB1080P[0];
		}
		
		public final String getFormat (int nTypeIndex)
		{
			switch ( nTypeIndex )
			{
				case 1:
					return m_aszVS500[1];
					
				case 2:
					return m_aszHSK1080[1];
					
				case 3:
					return m_aszBDS570[1];
			}
			
			return m_aszB1080P[1];
		}
		
		public final String getPostfix (int nTypeIndex)
		{
			switch ( nTypeIndex )
			{
				case 1:
					return m_aszVS500[2];
					
				case 2:
					return m_aszHSK1080[2];
					
				case 3:
					return m_aszBDS570[2];
			}
			
			return m_aszB1080P[2];
		}
	}
	
	/**
	 * Command text buffer: positions 0 to 6 come from the extension bytes and 7 to 11 from the
	 * main action bytes, so a command of up to 12 characters survives a reload.
	 */
	private byte[] m_acCmdText = new byte[12];
	private static final String[] m_aszTYPES = { "EyeZone B1080P",
												 "DigitalView ViewStream 500",
												 "OEM HSK1080",
												 "Harman Kardon BDS570" };
	
	/**
	 * Its selected index is the type index passed to every EASCIICodes lookup and stored in byte
	 * 2.
	 */
	private final JComboBox<String> m_Type = new JComboBox<>(m_aszTYPES);
	private JToggleButton m_ButPlayIndex;
	private final JSpinner m_FileIndex = new JSpinner( new SpinnerNumberModel(0,0,9999,1) );
	
	
	
	FCOCSequActionMediaPlayer( Byte[] aActionSequObject )
	{
		super(3,1,3,1, aActionSequObject, 0x40, 2 );
	
		// Created before the type listener fires, because itemStateChanged enables or disables
		// this button.
		if( m_PlayIcon != null ) {
			m_ButPlayIndex = new JToggleButton(" index:", m_PlayIcon );
		} else {
			m_ButPlayIndex = new JToggleButton("Play index:");
		}
		// Joining the base group makes it mutually exclusive with the six base commands, and it is
		// the default selection.
		m_ButtonsGroup.add(m_ButPlayIndex);
		m_ButPlayIndex.setSelected(true);
		
		add (m_Type, 0,1, 2,1);
		// The listener is registered before the type is set, so the selection change applies the
		// per-type enabling.
		m_Type.addItemListener(this);
		m_Type.setSelectedIndex(aActionSequObject[2]);
		
		// Main-array bytes 7 down to 3 hold command characters 7 to 11; bytesSetterExtension later
		// fills the first seven.
		for (int i=0; i<5; i++) 
			m_acCmdText[i+7] = aActionSequObject[7-i];
		
		
		FCOCGridBagJPanel FileIndexPan = new FCOCGridBagJPanel(0,5,5,5);

		FileIndexPan.add(m_ButPlayIndex,0,0);
		FileIndexPan.add(m_FileIndex,1,0);

		add(FileIndexPan, 0,4,2,1);
		

		//Event registering and synchronization
		m_ButPlayIndex.addActionListener(this);
		// The base constructor registered only its own six buttons, so Play index is registered
		// just above; this synthetic event then syncs the spinner with the initial selection.
		actionPerformed( new ActionEvent( m_ButPower, 0, ""));
		
	}
	
	@Override
	public boolean bytesSetterExtension ( Byte[] aActionSequObject )
	{
		// Extension bytes 7 down to 1 become characters 0 to 6, the reverse of
		// bytesGetterExtension.
		for (int i=0; i<7; i++)
			m_acCmdText[i] = aActionSequObject[7-i];
		
		//The received command should be blank filled with ' '
		String szTemp = (new String( m_acCmdText )).replace((char)0x00,' ').replace(" ","");
		
		//Identify the command sent
		if ( szTemp.equals( EASCIICodes.POWER.get( m_Type.getSelectedIndex() )) )
		{
			m_ButPower.setSelected(true);
			
		} else if ( szTemp.equals( EASCIICodes.STOP.get( m_Type.getSelectedIndex() )) ) {
			
			m_ButStop.setSelected( true );
			
		} else if ( szTemp.equals( EASCIICodes.PLAY.get( m_Type.getSelectedIndex() )) ) {
			
			m_ButPlay.setSelected( true );
			
		} else if ( szTemp.equals( EASCIICodes.PAUSE.get( m_Type.getSelectedIndex() )) ) {
			
			m_ButPause.setSelected( true ) ;
			
		} else if ( szTemp.equals( EASCIICodes.NEXT.get( m_Type.getSelectedIndex() )) ) {
			
			m_ButNext.setSelected( true );
			
		} else if ( szTemp.equals( EASCIICodes.PREVIOUS.get( m_Type.getSelectedIndex() )) ) {
			
			m_ButPrevious.setSelected( true  );
			
		} else if( szTemp.indexOf(EASCIICodes.INDEX.getPrefix( m_Type.getSelectedIndex())) == 0 &&
				szTemp.indexOf(EASCIICodes.INDEX.getPostfix( m_Type.getSelectedIndex())) == (szTemp.length()-EASCIICodes.INDEX.getPostfix( m_Type.getSelectedIndex()).length()) ) {
			
			// Reached when the text starts with the type's prefix and ends with its postfix; for
			// example, type 1 text "F007\r" selects Play index and sets the index to 7.
			m_ButPlayIndex.setSelected( true  );
			//Zero padded index is decimal
			m_FileIndex.setValue( Integer.valueOf( szTemp.substring( 
																	EASCIICodes.INDEX.getPrefix( m_Type.getSelectedIndex()).length(),
				 													szTemp.length()-EASCIICodes.INDEX.getPostfix( m_Type.getSelectedIndex()).length())  
																) 
								);
		}
		
		// Re-syncs the spinner's enabled state with the newly selected button.
		actionPerformed( new ActionEvent( m_ButPower, 0, ""));
		return true;
	}
	
	@Override
	public void itemStateChanged ( ItemEvent ItemEvt )
	{
		// Superclass handling runs first; the enabling below reacts only to the type combo box.
		super.itemStateChanged(ItemEvt);
		
		//Buttons enabling disabling
		if (ItemEvt.getSource() == m_Type)
		{
			// Enabled per type: 3 all but Play index, 2 all but Stop and Play index, 1 all but
			// Next, Previous and Power, 0 all but Next and Previous.
			if(m_Type.getSelectedIndex() == 3)
			{
				m_ButStop.setEnabled( true );
				m_ButPlayIndex.setEnabled( false );
				m_ButNext.setEnabled( true );
				m_ButPrevious.setEnabled( true );
				m_ButPower.setEnabled( true );
				
			} else if (m_Type.getSelectedIndex() == 2) {
				
				m_ButStop.setEnabled( false );
				m_ButPlayIndex.setEnabled( false );
				m_ButNext.setEnabled( true );
				m_ButPrevious.setEnabled( true );
				m_ButPower.setEnabled( true );
			
			} else {
				
				m_ButStop.setEnabled( true );
				m_ButPlayIndex.setEnabled( true );
				m_ButNext.setEnabled( false );
				m_ButPrevious.setEnabled( false );
				if(m_Type.getSelectedIndex() == 1)
					m_ButPower.setEnabled( false );
				else
					m_ButPower.setEnabled( true );
			}
		}
	}
	
	@Override
	public void actionPerformed (ActionEvent ActEvt)
	{
		// Ignores the event, so every button click and synthetic call leaves the spinner editable
		// only while Play index is selected.
		if ( m_ButPlayIndex.isSelected() )
			m_FileIndex.setEnabled(true);
		else
			m_FileIndex.setEnabled(false);
	}
	
	@Override
	public Byte[] bytesGetter()
	{
		Byte[] aActionBytes = super.bytesGetter(22);
		// The type index in byte 2 is read back by the constructor.
		aActionBytes[2] = (byte) m_Type.getSelectedIndex();

		//Store the command string characters after the 7th (read back in the constructor)
		String szString = getCmdString();
		
		for(int i=0; i<5; i++)
		{
			// Only characters past the seventh go here: type 0 with index 9999 gives "[9999]\r\n",
			// 8 characters, so byte 7 gets the LF and bytes 6 to 3 are zeroed.
			if( i < (szString.length()-7) )
				aActionBytes[7-i] = szString.getBytes()[i+7];
			else
				aActionBytes[7-i] = (byte)0x00;
		}

		return aActionBytes;
	}
	
	@Override
	public Byte[] bytesGetterExtension( )
	{
		// Byte 0 keeps 0xFD; the loop overwrites bytes 1 to 7, so none of the 0xFF defaults
		// remain.
		Byte[] aActionBytes = {(byte)0xFD,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
		
		//Generate the 7 byte array to send to the I2C dev as the string to send (synchronize with bytesSetterExtension)
		String szString = getCmdString();
		
		for(int i=0; i<7; i++)
		{
			// Character 0 lands in byte 7, and shorter commands are zero-filled, which
			// bytesSetterExtension turns into blanks and removes.
			if( i < szString.length() )
				aActionBytes[7-i] = szString.getBytes()[i];
			else
				aActionBytes[7-i] = (byte)0x00;
		}
				
		return aActionBytes;
	}
	
	/**
	 * Checks the buttons in a fixed order and builds the text for the first selected one; returns
	 * an empty string when none is selected.
	 */
	private String getCmdString()
	{
		String szString = "";
		
		//Build the command string of the selected button for the selected player type
		if ( m_ButPower.isSelected()){

			szString = EASCIICodes.POWER.get( m_Type.getSelectedIndex() );
			
		} else if ( m_ButStop.isSelected() ) {
			
			szString = EASCIICodes.STOP.get( m_Type.getSelectedIndex() );
			
		} else if ( m_ButPlay.isSelected() ) {
			
			szString = EASCIICodes.PLAY.get( m_Type.getSelectedIndex() );
			
		} else if ( m_ButPause.isSelected() ) {
			
			szString = EASCIICodes.PAUSE.get( m_Type.getSelectedIndex() );
			
		} else if ( m_ButNext.isSelected() ) {
			
			szString = EASCIICodes.NEXT.get( m_Type.getSelectedIndex() );
			
		} else if ( m_ButPrevious.isSelected() ) {
			
			szString = EASCIICodes.PREVIOUS.get( m_Type.getSelectedIndex() );
			
		} else if ( m_ButPlayIndex.isSelected() ) {

			String szIndex = (((SpinnerNumberModel)m_FileIndex.getModel()).getNumber()).toString();
			String szFormat = EASCIICodes.INDEX.getFormat( m_Type.getSelectedIndex() );
			// Left-pads with the format's leading characters up to its length: with format "000",
			// 7 becomes "007", while type 0 has an empty format and gets no padding.
			if ( szIndex.length() < szFormat.length()) {
				szIndex = szFormat.substring(0, szFormat.length()-szIndex.length()) + szIndex;
			}
			szString =  	EASCIICodes.INDEX.getPrefix( m_Type.getSelectedIndex()) + 
							szIndex +
							EASCIICodes.INDEX.getPostfix( m_Type.getSelectedIndex() );
		}
		
		return szString;
	}
	
	@Override
	public String toString()
	{	
		// Summary line with the address and type name; the command itself is left to
		// toStringExtension.
		String szString = getSzIndex() + "Media player @ " + I2CAddToString() + " (" + m_Type.getSelectedItem() + ")";
		
		return szString; 
	}
	
	@Override
	public String toStringExtension()
	{	
		String szString = "";
		
		if ( m_ButPower.isSelected()){
			
			szString = "Power";
			
		} else if ( m_ButStop.isSelected() ) {

			szString = "Stop";
			
		} else if ( m_ButPlay.isSelected() ) {

			szString = "Play";
			
		} else if ( m_ButPause.isSelected() ) {

			szString = "Pause";

		} else if ( m_ButNext.isSelected() ) {

			szString = "Next";

		} else if ( m_ButPrevious.isSelected() ) {

			szString = "Previous";
			
		} else if ( m_ButPlayIndex.isSelected() ) {
			
			szString = "Play file at index=" + m_FileIndex.getValue();
		}
			
		// Command label followed by the raw command text, control characters included.
		return  (szString + " (" + getCmdString() + ")");
	}
	
}

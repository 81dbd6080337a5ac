/*
 * Builds a three-tab Swing panel that edits a list of sequencer actions and controls one
 * FCOCIPDevice. It talks to the device's I2C register group through m_FDevice and refreshes its
 * widgets from the values the device reports back through dataDevEvtOccured and
 * dataI2CDevEvtOccured. Sending or reading a sequence is a loop driven by replies: a button writes
 * the first register request, and each ActionID or ActionValue reply writes the next one.
 * m_nTransferState holds the progress and m_Caller is notified after each step, until an EOF
 * action or the end of the list stops the loop. buildAvailableActionsList loads action panel
 * classes by reflection into m_AvailableActions, which file loading, device reads and the
 * action-type combo use to turn 8-byte action words into list entries. checkItemsToEnable
 * recomputes which controls are enabled from m_FDevice and the detected type m_nType, so it runs
 * again after either changes and when a transfer ends.
 */
package com.synedex.ledsequ;

import com.synedex.devices.FCOCIPDevice;
import com.synedex.jcomponents.FCOCGridBagJPanel;
import com.synedex.utils.FCOCHexPlainDocument;
import com.synedex.utils.FCOCUtils;
import com.synedex.utils.FCOISimpleEvent;

import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.font.TextAttribute;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class FCOCSequencerGUI extends JTabbedPane implements ActionListener, KeyListener, ItemListener, ListSelectionListener, AdjustmentListener, ChangeListener
{
	/**
	 * Receives simpleEventPerformed(this) after each step of a file load, of a device send or
	 * read, and of each smart card status poll, so the owner can call getActualState to show
	 * progress.
	 */
	private final FCOISimpleEvent			m_Caller;
	/**
	 * Null until setDevice is called. checkItemsToEnable treats null, and any object whose class
	 * is not exactly FCOCIPDevice (a subclass included), as no device and disables the
	 * device-bound controls.
	 */
	private									FCOCIPDevice				m_FDevice;
	/**
	 * Register group name passed as the first argument of every I2C call made on m_FDevice.
	 */
	private final							String						m_szI2CSEQNAME				= "Sequencer";
	/**
	 * Shared by the board-time and zone-time labels in the TimeR case; each sets its own calendar
	 * on it right before formatting. The English locale fixes the day and month names.
	 */
	private final							SimpleDateFormat			m_DateFormatter				= new SimpleDateFormat("EE MMM d, yyyy  HH:mm:ss",Locale.ENGLISH);
	/**
	 * When false, buildAvailableActionsList narrows the type used to filter actions: types 3 and 4
	 * are filtered as 2, every other type as 0.
	 */
	private									boolean						m_isDietlinEnabled			= false;
	/** Detected device type, -1 if not known */
	private									int							m_nType						= -1;
	/**
	 * Maps each action's class-name suffix (FCOESequAction.m_szClassName) to its loaded panel
	 * class. buildAvailableActionsList rebuilds it, and the ActionValue case adds
	 * "FCOCSequActionUnknown" on demand. A suffix filtered out here is not found when a file or a
	 * device reply is parsed, so that entry loads as an unknown action.
	 */
	private	final							Hashtable<String, Class<FCOCSequActionPan>> m_AvailableActions = new Hashtable<String, Class<FCOCSequActionPan>>();
	/**
	 * 0 means no transfer in progress.<br>
	 * If transfer in progress :<br>
	 * - Write to smartcard : Current action in sequence.<br>
	 * - Read/Send sequence : Current id in sequencer RAM.
	 */
	private									int							m_nTransferState			= 0;
	/**
	 * Holds the entries picked with Ctrl+C or Ctrl+X, by reference. Ctrl+V moves the entries still
	 * marked as cut and inserts clones of the others. The vector is not cleared after a paste, so
	 * pasting again inserts clones.
	 */
	private final							Vector<FCOCSequActionPan>	m_CopyPasteVector			= new Vector<FCOCSequActionPan>();
	/**
	 * valueChanged sets this true for any selection and false when the selection contains the EOF
	 * action. Ctrl+C and Ctrl+X do nothing while it is false.
	 */
	private									boolean						m_isCopyPasteAllowed			= false;
	/** Last used directory to open or save files */
	private									String						m_szCurrentDirectory		= System.getProperty("user.home") + "/Desktop";
	
	/**
	 * Value m_nTransferState is set to when a load, send, read or smart card write ends; it equals
	 * the idle value 0.
	 */
	private static final	int			nRUN						= 0;
	private static final	int			nFLASH						= 1;
	
	/**
	 * Sleep times handed to the device communication thread through setThreadSleepTime. The normal
	 * value applies between transfers; the short live value applies during sequence transfers and
	 * while the Live control tab is shown.
	 */
	private static final	int			nDEVCOMTHREADSLEEPNORMAL	= 50;
	private static final	int			nDEVCOMTHREADSLEEPLIVE		= 5;
	
	
//-----------------------------------------------------------------------------------------------
//External part
//-----------------------------------------------------------------------------------------------

	//-----------------------------------------------------------------------------------------------
	//Sequence page
	//-----------------------------------------------------------------------------------------------
	private final	FCOCGridBagJPanel				m_SequPan						= new FCOCGridBagJPanel(2, 2, 1, 2);
	
	private final	JLabel							m_SequPanActionIDLabel			= new JLabel("Action ID:");
	/**
	 * Shows the index of the first selected action, or "----" when the selection covers more than
	 * one action.
	 */
	private final	JLabel							m_SequPanActionIDDispLabel		= new JLabel("----");
	
	private final	JLabel							m_SequPanActionLabel			= new JLabel("Action type:");
	/**
	 * Choosing a type here builds a fresh parameter panel in itemStateChanged. The item listener
	 * is detached while buildAvailableActionsList refills the combo and while valueChanged selects
	 * an item itself, so those changes do not replace the panel.
	 */
	private final	JComboBox<String>				m_SequPanActionCombo			= new JComboBox<String>();
	
	private final	JLabel							m_SequPanActActionIDLabel		= new JLabel("Actual ID:");
	/**
	 * Shows the last ActualActionID value the device reported.
	 */
	private final	JLabel							m_SequPanActActionIDDispLabel	= new JLabel("----");
	/**
	 * When checked, the ActualActionID case keeps the list selection on the running action, and
	 * checkItemsToEnable and valueChanged stop list editing.
	 */
	private final	JCheckBox						m_SequPanActActionADEnableCB	= new JCheckBox("Live view");
	/**
	 * itemStateChanged toggles bit 0 of the Options register from this box: cleared when checked,
	 * set when unchecked.
	 */
	private final	JCheckBox						m_SequPanActSuspendCB			= new JCheckBox("Suspend");
	private final	JButton							m_ResetSequButton				= new JButton("Reset");
	private final	JButton							m_ClearSequButton				= new JButton("Clear");
	
	/**
	 * Holds at most one component, at index 0: an editable action panel or a warning label.
	 * Modify, the Enter handling and the key-listener setup all read component 0.
	 */
	private final	FCOCGridBagJPanel				m_SequPanActionParaPanel		= new FCOCGridBagJPanel(5, 5, 5, 5);
	
	/**
	 * Action panels in device order. An Extension entry follows the action it extends; when saving
	 * or sending, its bytes are taken from that preceding action.
	 */
	private final	DefaultListModel<FCOCSequActionPan>	m_SequPanSeqListModel		= new DefaultListModel<FCOCSequActionPan>();
	private final	JList<FCOCSequActionPan>		m_SequPanSeqList				= new JList<FCOCSequActionPan>(m_SequPanSeqListModel);
	private final	JScrollPane						m_SequPanScrollingList			= new JScrollPane(m_SequPanSeqList);
	
	private final	FCOCGridBagJPanel				m_SequPanVariablesParaPanel		= new FCOCGridBagJPanel(1, 1, 1, 1);
	/**
	 * Sixteen rows, one per sequencer variable. Row i maps to register "SeqVariable" followed by i
	 * as one uppercase hex digit, so row 10 is "SeqVariableA".
	 */
	private final	JLabel							m_SequPanVarLabels[]			= new JLabel[16];
	private final	String							m_SequPanVarChoicesList[]		= {"Dec","Hex"};
	private final	JComboBox<String>				m_SequPanVarChoices[]			= new JComboBox[16];
	private final	JLabel							m_SequPanVarDispLabel[]			= new JLabel[16];
	private final	JTextField						m_SequPanVarInputText[]			= new JTextField[16];
	private final	JButton							m_SequPanVarSetButton[]			= new JButton[16];

	private final	FCOCGridBagJPanel				m_SequVarRightPanel				= new FCOCGridBagJPanel(0, 0, 2, 0);
	
	private final	JButton							m_SequPanModifyActionButton		= new JButton("Modify");
	private final	JButton							m_SequPanInsertActionButton		= new JButton("Insert");
	private final	JButton							m_SequPanDeleteActionButton		= new JButton("Delete");
	private final	JButton							m_SequPanMoveDownActionButton	= new JButton("Down");
	private final	JButton							m_SequPanMoveUpActionButton		= new JButton("Up");
	private final	JButton							m_SequPanSaveSeqButton			= new JButton("Save sequence to file");
	private final	JButton							m_SequPanOpenSeqButton			= new JButton("Open sequence from file");
	private final	JButton							m_SequPanSendSeqButton			= new JButton("Send sequence");
	private final	JButton							m_SequPanReadSeqButton			= new JButton("Read sequence");
	private final	JButton							m_SequPanCpyToSCButton			= new JButton("Copy to SmartCard");
	
	private final	FCOCGridBagJPanel				m_SequPanDebugPanel				= new FCOCGridBagJPanel(1, 1, 1, 1);
	private final	JCheckBox						m_SequPanDebugEnForcedBPCB		= new JCheckBox("Enable forced breakpoints");
	/**
	 * Seven group boxes. Box i drives bit i+1 of the breakpoint groups byte, and bit 0 belongs to
	 * the forced-breakpoint box. So box "3" (i = 2) is bit 3, mask 0x08.
	 */
	private final	JCheckBox						m_SequPanDebugEnGroupBPCBs[]	= new JCheckBox[7];
	private final	JCheckBox						m_SequPanDebugEnJumpsBPCB		= new JCheckBox("Enable breakpoints on jumps");
	private final	JCheckBox						m_SequPanDebugEnEventsBPCB		= new JCheckBox("Enable breakpoints on events");
	private final	JButton							m_SequPanDebugPlayButton		= new JButton(FCOCUtils.createImageIcon("/images/DebugPlay.png"));
	private final	JButton							m_SequPanDebugPlayDButton		= new JButton(FCOCUtils.createImageIcon("/images/DebugPlayD.png"));
	private final	JButton							m_SequPanDebugPauseButton		= new JButton(FCOCUtils.createImageIcon("/images/DebugPause.png"));
	private final	JButton							m_SequPanDebugStepButton		= new JButton(FCOCUtils.createImageIcon("/images/DebugStep.png"));
	private final	JButton							m_SequPanDebugSlowedButton		= new JButton(FCOCUtils.createImageIcon("/images/DebugSlowed.png"));
	private final	JLabel							m_SequPanDebugStatusLabel		= new JLabel("Status:");
	private final	JLabel							m_SequPanDebugStatusDispLabel	= new JLabel("none");


	//-----------------------------------------------------------------------------------------------
	//Live page
	//-----------------------------------------------------------------------------------------------
	private final	FCOCGridBagJPanel	m_LivePan					= new FCOCGridBagJPanel(1, 2, 1, 2);
	
	private final	FCOCGridBagJPanel	m_LivePanLeds				= new FCOCGridBagJPanel(1, 2, 1, 2);
	
	private final	JLabel				m_LivePanLed1Label			= new JLabel("Led 1 luminosity value [100%] :");
	/**
	 * With a visible amount of 655 and a maximum of 66190, the highest reachable value is 66190 -
	 * 655 = 65535. Each bar therefore spans the full 16-bit goal range used by
	 * adjustmentValueChanged and the LedNGoal cases.
	 */
	private final	JScrollBar			m_LivePanLed1ValScrollB		= new JScrollBar(JScrollBar.HORIZONTAL,0,655,0,66190);
	private final	JLabel				m_LivePanLed2Label			= new JLabel("Led 2 luminosity value [100%] :");
	private final	JScrollBar			m_LivePanLed2ValScrollB		= new JScrollBar(JScrollBar.HORIZONTAL,0,655,0,66190);
	private final	JLabel				m_LivePanLed3Label			= new JLabel("Led 3 luminosity value [100%] :");
	private final	JScrollBar			m_LivePanLed3ValScrollB		= new JScrollBar(JScrollBar.HORIZONTAL,0,655,0,66190);
	private final	JLabel				m_LivePanLed4Label			= new JLabel("Led 4 luminosity value [100%] :");
	private final	JScrollBar			m_LivePanLed4ValScrollB		= new JScrollBar(JScrollBar.HORIZONTAL,0,655,0,66190);
	private final	JLabel				m_LivePanLed5Label			= new JLabel("Led 5 luminosity value [100%] :");
	private final	JScrollBar			m_LivePanLed5ValScrollB		= new JScrollBar(JScrollBar.HORIZONTAL,0,655,0,66190);

	private final	FCOCGridBagJPanel	m_LivePanButtons			= new FCOCGridBagJPanel(1, 2, 1, 2);
	
	private final	JLabel				m_LivePanMinLabel			= new JLabel("Min");
	private final	JLabel				m_LivePanMaxLabel			= new JLabel("Max");
	private final	JLabel				m_LivePanThreshB1Label		= new JLabel("Button 1:");
	/**
	 * Minimum and maximum threshold per button, 0 to 255. They are packed one byte each into the
	 * ButtonThreshold register and also decide the color of the live sensor readings.
	 */
	private final	JSpinner			m_LivePanThreshB1MinTA		= new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	private final	JSpinner			m_LivePanThreshB1MaxTA		= new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
	private final	JLabel				m_LivePanLiveB1Label		= new JLabel("---");
	private final	JLabel				m_LivePanThreshB2Label		= new JLabel("Button 2:");
	private final	JSpinner			m_LivePanThreshB2MinTA		= new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	private final	JSpinner			m_LivePanThreshB2MaxTA		= new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
	private final	JLabel				m_LivePanLiveB2Label		= new JLabel("---");
	private final	JLabel				m_LivePanThreshB3Label		= new JLabel("Button 3:");
	private final	JSpinner			m_LivePanThreshB3MinTA		= new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	private final	JSpinner			m_LivePanThreshB3MaxTA		= new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
	private final	JLabel				m_LivePanLiveB3Label		= new JLabel("---");
	private final	JLabel				m_LivePanThreshB4Label		= new JLabel("Button 4:");
	private final	JSpinner			m_LivePanThreshB4MinTA		= new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	private final	JSpinner			m_LivePanThreshB4MaxTA		= new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
	private final	JLabel				m_LivePanLiveB4Label		= new JLabel("---");
	private final	JLabel				m_LivePanThreshB5Label		= new JLabel("Button 5:");
	private final	JSpinner			m_LivePanThreshB5MinTA		= new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	private final	JSpinner			m_LivePanThreshB5MaxTA		= new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
	private final	JLabel				m_LivePanLiveB5Label		= new JLabel("---");
	private final	JLabel				m_LivePanThreshB6Label		= new JLabel("Button 6:");
	private final	JSpinner			m_LivePanThreshB6MinTA		= new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	private final	JSpinner			m_LivePanThreshB6MaxTA		= new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
	private final	JLabel				m_LivePanLiveB6Label		= new JLabel("---");
	private final	JLabel				m_LivePanThreshB7Label		= new JLabel("Button 7:");
	private final	JSpinner			m_LivePanThreshB7MinTA		= new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	private final	JSpinner			m_LivePanThreshB7MaxTA		= new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
	private final	JLabel				m_LivePanLiveB7Label		= new JLabel("---");
	private final	JLabel				m_LivePanThreshB8Label		= new JLabel("Button 8:");
	private final	JSpinner			m_LivePanThreshB8MinTA		= new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	private final	JSpinner			m_LivePanThreshB8MaxTA		= new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
	private final	JLabel				m_LivePanLiveB8Label		= new JLabel("---");
	private final	JButton				m_LivePanChangeThButton		= new JButton("Change");

	private final	JLabel				m_LivePanAutoCfgLabel		= new JLabel("Auto config (all buttons):");
	private final	JButton				m_LivePanAutoCfgButton1		= new JButton("Low");
	private final	JButton				m_LivePanAutoCfgButton2		= new JButton("Medium");
	private final	JButton				m_LivePanAutoCfgButton3		= new JButton("High");
	
	
	//-----------------------------------------------------------------------------------------------
	//Parameters page
	//-----------------------------------------------------------------------------------------------
	private final	FCOCGridBagJPanel				m_WrapParaPan				= new FCOCGridBagJPanel(0, 0, 0, 0);
	
	private final	FCOCGridBagJPanel				m_ParaPanCom				= new FCOCGridBagJPanel(1, 2, 1, 2);
	private final	JLabel							m_ParaPanVersionLabel		= new JLabel("Rev (Int/LSHW/LSFW) :");
	private final	JLabel							m_ParaPanVersionTCPDispLabel= new JLabel("----------------");
	private final	JLabel							m_ParaPanVersionI2CDispLabel= new JLabel("----------------");
	private final	JLabel							m_ParaPanMACLabel			= new JLabel("MAC address : ");
	private final	JLabel							m_ParaPanMACValueLabel		= new JLabel("xx-xx-xx-xx-xx-xx");
	private final	JLabel							m_ParaPanIPLabel			= new JLabel("IP Address :");
	/**
	 * The fields show octets most significant first (IP1 is the first octet), while the device
	 * arrays hold them in reverse order, with index 0 being the last octet.
	 */
	private final	JSpinner						m_ParaPanIP1Text			= new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	private final	JSpinner						m_ParaPanIP2Text			= new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	private final	JSpinner						m_ParaPanIP3Text			= new JSpinner(new SpinnerNumberModel(1, 0, 255, 1));
	/**
	 * The last octet is limited to 1..254, unlike the other octets, which allow 0..255.
	 */
	private final	JSpinner						m_ParaPanIP4Text			= new JSpinner(new SpinnerNumberModel(1, 1, 254, 1));
	private final	JLabel							m_ParaPanSNMLabel			= new JLabel("Subnet mask :");
	private final	JSpinner						m_ParaPanSNM1Text			= new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
	private final	JSpinner						m_ParaPanSNM2Text			= new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
	private final	JSpinner						m_ParaPanSNM3Text			= new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
	private final	JSpinner						m_ParaPanSNM4Text			= new JSpinner(new SpinnerNumberModel(255, 0, 255, 1));
	private final	JLabel							m_ParaPanNameLabel			= new JLabel("Device name : ");
	/**
	 * DeviceNamePlainDocument caps the name at 16 characters.
	 */
	private final	JTextField						m_ParaPanNameText			= new JTextField(new DeviceNamePlainDocument(), "", 16);
	private final	JButton							m_ParaPanChgCommButton		= new JButton("Change");

	private final	FCOCGridBagJPanel				m_ParaPanLedsCurrent		= new FCOCGridBagJPanel(1, 2, 1, 2);
	private final	JLabel							m_ParaPanLed1ILabel			= new JLabel("Led 1 : [mA]",SwingConstants.LEFT);
	/**
	 * These spinners hold ten times the MaxCurrentLedN register value. Reads multiply by 10 and
	 * round; writes divide by 10. A register value of 12.3 therefore shows as 123.
	 */
	private final	JSpinner						m_ParaPanLed1IText			= new JSpinner(new SpinnerNumberModel(1, 0, 500, 1));
	private final	JLabel							m_ParaPanLed2ILabel			= new JLabel("Led 2 : [mA]",SwingConstants.LEFT);
	private final	JSpinner						m_ParaPanLed2IText			= new JSpinner(new SpinnerNumberModel(1, 0, 500, 1));
	private final	JLabel							m_ParaPanLed3ILabel			= new JLabel("Led 3 : [mA]",SwingConstants.LEFT);
	private final	JSpinner						m_ParaPanLed3IText			= new JSpinner(new SpinnerNumberModel(1, 0, 500, 1));
	private final	JLabel							m_ParaPanLed4ILabel			= new JLabel("Led 4 : [mA]",SwingConstants.LEFT);
	private final	JSpinner						m_ParaPanLed4IText			= new JSpinner(new SpinnerNumberModel(1, 0, 500, 1));
	private final	JLabel							m_ParaPanLed5ILabel			= new JLabel("Led 5 : [mA]",SwingConstants.LEFT);
	private final	JSpinner						m_ParaPanLed5IText			= new JSpinner(new SpinnerNumberModel(1, 0, 500, 1));
	private final	JButton							m_ParaPanChgIButton			= new JButton("Change");
	
	private final	JLabel							m_ParaPanVoltageDispLabel	= new JLabel("Voltage : --V");
	private final	JLabel							m_ParaPanTempDispLabel		= new JLabel("Temperature : --\u00B0C");

	private final	JLabel							m_ParaPanNbPowUpDispLabel	= new JLabel("Nb of power up : xxxxxxx");
	private final	JLabel							m_ParaPanServTimeDispLabel	= new JLabel("Time in service : 000h 00min");
	private final	FCOCGridBagJPanel				m_ParaPanTime				= new FCOCGridBagJPanel(1, 2, 1, 2);
	private final	JLabel							m_ParaPanBoardTimeLabel		= new JLabel("Board time:");
	private final	JLabel							m_ParaPanBoardTimeDispLabel	= new JLabel("Tue Aug 19, 2008  13:20:41",SwingConstants.CENTER);
	private final	JLabel							m_ParaPanPCTimeLabel		= new JLabel("New time based on selected time zone:");
	private final	JLabel							m_ParaPanPCTimeDispLabel	= new JLabel("Tue Aug 19, 2008  13:20:41",SwingConstants.CENTER);
	/**
	 * Entries read "ID GMT+h". Code that needs the zone takes the text before the first space, so
	 * each ID is expected to contain no space.
	 */
	private final	Choice							m_ParaPanTimeZoneChoice		= new Choice();
	private final	JButton							m_ParaPanUpdateTimeButton	= new JButton("Update board time");

	private final	JButton							m_ParaPanReadButton			= new JButton("Read actual settings");
	private final	JButton							m_ParaPanSaveUserButton		= new JButton("Save user settings");
	private final	JButton							m_ParaPanRestoreUserButton	= new JButton("Restore user settings");
	private final	JButton							m_ParaPanRestoreFactButton	= new JButton("Restore factory settings");

//-----------------------------------------------------------------------------------------------
//PUBLIC METHODS
//-----------------------------------------------------------------------------------------------
	
	/**
	 * @brief Create the FCOCSequencerGUI object (JTabbedPane sequence/live/parameters).
	 */
	public FCOCSequencerGUI( FCOISimpleEvent Caller )
	{
		// Backup caller reference
		m_Caller = Caller;
		
		// Runs before any action panel is created, including the EOF entry added below, and hands
		// the list to FCOCSequActionPan.
		FCOCSequActionPan.setup(m_SequPanSeqList);

		// Live leds panel
		m_LivePanLeds.add(m_LivePanLed1Label,0,1);
		m_LivePanLeds.add(m_LivePanLed1ValScrollB,0,2);
		m_LivePanLeds.add(m_LivePanLed2Label,0,3);
		m_LivePanLeds.add(m_LivePanLed2ValScrollB,0,4);
		m_LivePanLeds.add(m_LivePanLed3Label,0,5);
		m_LivePanLeds.add(m_LivePanLed3ValScrollB,0,6);
		m_LivePanLeds.add(m_LivePanLed4Label,0,7);
		m_LivePanLeds.add(m_LivePanLed4ValScrollB,0,8);
		m_LivePanLeds.add(m_LivePanLed5Label,0,9);
		m_LivePanLeds.add(m_LivePanLed5ValScrollB,0,10);
		m_LivePanLed1ValScrollB.addAdjustmentListener(this);
		// A unit step of 65 is about 0.1 percent of the 0..65535 goal range; one percent would be
		// about 655.
		m_LivePanLed1ValScrollB.setUnitIncrement(65);
		m_LivePanLed2ValScrollB.addAdjustmentListener(this);
		m_LivePanLed2ValScrollB.setUnitIncrement(65);
		m_LivePanLed3ValScrollB.addAdjustmentListener(this);
		m_LivePanLed3ValScrollB.setUnitIncrement(65);
		m_LivePanLed4ValScrollB.addAdjustmentListener(this);
		m_LivePanLed4ValScrollB.setUnitIncrement(65);
		m_LivePanLed5ValScrollB.addAdjustmentListener(this);
		m_LivePanLed5ValScrollB.setUnitIncrement(65);

		// Buttons threshold panel
		// Add components in the panel
		m_LivePanButtons.add(m_LivePanMinLabel  ,3,1,1,1,10,0);
		m_LivePanButtons.add(m_LivePanMaxLabel  ,4,1,1,1,10,0);

		m_LivePanButtons.add(m_LivePanThreshB1Label ,2,2,1,1,10,0);
		m_LivePanButtons.add(m_LivePanThreshB1MinTA ,3,2);
		m_LivePanButtons.add(m_LivePanThreshB1MaxTA ,4,2);
		m_LivePanButtons.add(m_LivePanLiveB1Label   ,5,2,1,1,10,0);

		m_LivePanButtons.add(m_LivePanThreshB2Label ,2,3);
		m_LivePanButtons.add(m_LivePanThreshB2MinTA ,3,3);
		m_LivePanButtons.add(m_LivePanThreshB2MaxTA ,4,3);
		m_LivePanButtons.add(m_LivePanLiveB2Label   ,5,3);

		m_LivePanButtons.add(m_LivePanThreshB3Label ,2,4);
		m_LivePanButtons.add(m_LivePanThreshB3MinTA ,3,4);
		m_LivePanButtons.add(m_LivePanThreshB3MaxTA ,4,4);
		m_LivePanButtons.add(m_LivePanLiveB3Label   ,5,4);

		m_LivePanButtons.add(m_LivePanThreshB4Label ,2,5);
		m_LivePanButtons.add(m_LivePanThreshB4MinTA ,3,5);
		m_LivePanButtons.add(m_LivePanThreshB4MaxTA ,4,5);
		m_LivePanButtons.add(m_LivePanLiveB4Label   ,5,5);

		m_LivePanButtons.add(m_LivePanThreshB5Label ,2,6);
		m_LivePanButtons.add(m_LivePanThreshB5MinTA ,3,6);
		m_LivePanButtons.add(m_LivePanThreshB5MaxTA ,4,6);
		m_LivePanButtons.add(m_LivePanLiveB5Label   ,5,6);

		m_LivePanButtons.add(m_LivePanThreshB6Label ,2,7);
		m_LivePanButtons.add(m_LivePanThreshB6MinTA ,3,7);
		m_LivePanButtons.add(m_LivePanThreshB6MaxTA ,4,7);
		m_LivePanButtons.add(m_LivePanLiveB6Label   ,5,7);

		m_LivePanButtons.add(m_LivePanThreshB7Label ,2,8);
		m_LivePanButtons.add(m_LivePanThreshB7MinTA ,3,8);
		m_LivePanButtons.add(m_LivePanThreshB7MaxTA ,4,8);
		m_LivePanButtons.add(m_LivePanLiveB7Label   ,5,8);

		m_LivePanButtons.add(m_LivePanThreshB8Label ,2,9);
		m_LivePanButtons.add(m_LivePanThreshB8MinTA ,3,9);
		m_LivePanButtons.add(m_LivePanThreshB8MaxTA ,4,9);
		m_LivePanButtons.add(m_LivePanLiveB8Label   ,5,9);

		m_LivePanButtons.add(m_LivePanChangeThButton ,3,10,2,1,0,0,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
		m_LivePanChangeThButton.addActionListener(this);

		m_LivePanButtons.add(m_LivePanAutoCfgLabel,2,11,4,1,20,10);

		m_LivePanButtons.add(m_LivePanAutoCfgButton1 ,2,12);
		m_LivePanAutoCfgButton1.addActionListener(this);
		m_LivePanButtons.add(m_LivePanAutoCfgButton2 ,3,12);
		m_LivePanAutoCfgButton2.addActionListener(this);
		m_LivePanButtons.add(m_LivePanAutoCfgButton3 ,4,12);
		m_LivePanAutoCfgButton3.addActionListener(this);

		// Live panel
		// Add panels in the main panel
		m_LivePanLeds.setBorder(BorderFactory.createTitledBorder("Live Leds driving"));
		m_LivePanButtons.setBorder(BorderFactory.createTitledBorder("Buttons threshold"));

		m_LivePan.add(m_LivePanLeds,0,0,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
		m_LivePan.add(m_LivePanButtons,1,0,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);

		
		//Top left panel
		// Add components in the panel
		m_ParaPanCom.add(m_ParaPanVersionLabel      ,0,1,1,1);
		m_ParaPanCom.add(m_ParaPanVersionTCPDispLabel,1,1,2,1);
		m_ParaPanCom.add(m_ParaPanVersionI2CDispLabel,3,1,2,1);
		m_ParaPanCom.add(m_ParaPanMACLabel    ,0,2,1,1);
		m_ParaPanCom.add(m_ParaPanMACValueLabel    ,1,2,4,1);
		m_ParaPanCom.add(m_ParaPanIPLabel    ,0,3,1,1,20,10);
		m_ParaPanCom.add(m_ParaPanIP1Text    ,1,3,1,1,12,0);
		m_ParaPanCom.add(m_ParaPanIP2Text    ,2,3,1,1,12,0);
		m_ParaPanCom.add(m_ParaPanIP3Text    ,3,3,1,1,12,0);
		m_ParaPanCom.add(m_ParaPanIP4Text    ,4,3,1,1,12,0);
		m_ParaPanCom.add(m_ParaPanSNMLabel    ,0,4,1,1,20,10);
		m_ParaPanCom.add(m_ParaPanSNM1Text    ,1,4,1,1,12,0);
		m_ParaPanCom.add(m_ParaPanSNM2Text    ,2,4,1,1,12,0);
		m_ParaPanCom.add(m_ParaPanSNM3Text    ,3,4,1,1,12,0);
		m_ParaPanCom.add(m_ParaPanSNM4Text    ,4,4,1,1,12,0);
		m_ParaPanCom.add(m_ParaPanNameLabel   ,0,6,1,1);
		m_ParaPanCom.add(m_ParaPanNameText   ,1,6,4,1);
		m_ParaPanCom.add(m_ParaPanChgCommButton ,5,3,1,4,36,0,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
		m_ParaPanChgCommButton.addActionListener(this);
		m_ParaPanCom.add(m_ParaPanVoltageDispLabel ,0,7,1,1);
		m_ParaPanCom.add(m_ParaPanTempDispLabel,1,7,2,1);
		m_ParaPanCom.add(m_ParaPanNbPowUpDispLabel ,0,8,1,1);
		m_ParaPanCom.add(m_ParaPanServTimeDispLabel ,1,8,2,1);
		
		//Middle left panel
		// Add components in the panel
		m_ParaPanLedsCurrent.add(m_ParaPanLed1ILabel,0,10,1,1);
		m_ParaPanLedsCurrent.add(m_ParaPanLed1IText,1,10,1,1);
		m_ParaPanLedsCurrent.add(m_ParaPanLed2ILabel,0,11,1,1);
		m_ParaPanLedsCurrent.add(m_ParaPanLed2IText,1,11,1,1);
		m_ParaPanLedsCurrent.add(m_ParaPanLed3ILabel,0,12,1,1);
		m_ParaPanLedsCurrent.add(m_ParaPanLed3IText,1,12,1,1);
		m_ParaPanLedsCurrent.add(m_ParaPanLed4ILabel,0,13,1,1);
		m_ParaPanLedsCurrent.add(m_ParaPanLed4IText,1,13,1,1);
		m_ParaPanLedsCurrent.add(m_ParaPanLed5ILabel,0,14,1,1);
		m_ParaPanLedsCurrent.add(m_ParaPanLed5IText,1,14,1,1);
		m_ParaPanLedsCurrent.add(m_ParaPanChgIButton,2,10,1,5,0,0,GridBagConstraints.BOTH,GridBagConstraints.CENTER);
		m_ParaPanChgIButton.addActionListener(this);

		//Middle right panel
		m_ParaPanTime.add(m_ParaPanBoardTimeLabel,3,9,3,1);
		m_ParaPanBoardTimeDispLabel.setFont(new Font("Arial",Font.BOLD,15));
		m_ParaPanTime.add(m_ParaPanBoardTimeDispLabel,3,10,3,1);
		m_ParaPanPCTimeDispLabel.setFont(new Font("Arial",Font.BOLD,15));
		m_ParaPanTime.add(m_ParaPanPCTimeLabel,3,11,3,1);
		m_ParaPanTime.add(m_ParaPanPCTimeDispLabel,3,12,3,1);
		m_ParaPanTime.add(m_ParaPanTimeZoneChoice,3,13,3,1);

		// Populate choice with available time zone details
		String IDsList[] = TimeZone.getAvailableIDs();
		// The loop lists every time zone ID as "ID GMT+h", where h is the raw offset in whole
		// hours by integer division. An offset of 19800000 ms (5.5 h) shows as "GMT+5", and
		// -12600000 ms shows as "GMT-3". If the loop throws, the index found so far, or 0, is
		// kept.
		int timeZoneListDefaultOffset = 0;
		try
		{
			for(int i=0;i<IDsList.length;i++ )
			{
				TimeZone tz = TimeZone.getTimeZone(IDsList[i]);
				m_ParaPanTimeZoneChoice.add(IDsList[i]+" GMT"+(tz.getRawOffset()>=0?"+":"")+(tz.getRawOffset()/3600000));
				// This is a substring test, not equality, so a short ID contained in the default
				// zone's ID also matches. The last matching ID wins because the loop keeps
				// overwriting the index.
				if(Calendar.getInstance().getTimeZone().getID().indexOf(IDsList[i].toString())!=-1)
				{
					timeZoneListDefaultOffset=i;
				}
			}
		}
		catch(Exception e)
		{
		}
		// Preselects the matched zone, so the first TimeR update and "Update board time" use it
		// until the user picks another.
		m_ParaPanTimeZoneChoice.select(timeZoneListDefaultOffset);

		m_ParaPanTime.add(m_ParaPanUpdateTimeButton,3,14,3,1);
		m_ParaPanUpdateTimeButton.addActionListener(this);
		
		FCOCGridBagJPanel ParaButtonsPan = new FCOCGridBagJPanel(1,1,1,1);
		// Bottom buttons panel
		ParaButtonsPan.add(m_ParaPanReadButton,0,1);
		m_ParaPanReadButton.addActionListener(this);
		ParaButtonsPan.add(m_ParaPanSaveUserButton,1,1);
		m_ParaPanSaveUserButton.addActionListener(this);
		ParaButtonsPan.add(m_ParaPanRestoreUserButton,0,2);
		m_ParaPanRestoreUserButton.addActionListener(this);
		ParaButtonsPan.add(m_ParaPanRestoreFactButton,1,2);
		m_ParaPanRestoreFactButton.addActionListener(this);

		// Titles
		m_ParaPanCom.setBorder(BorderFactory.createTitledBorder("Communication parameters"));
		m_ParaPanLedsCurrent.setBorder(BorderFactory.createTitledBorder("Leds current"));
		m_ParaPanTime.setBorder(BorderFactory.createTitledBorder("Time"));

		FCOCGridBagJPanel ParaPan = new FCOCGridBagJPanel(1,2,1,2);
		ParaPan.add(m_ParaPanCom,0,0,2,1,0,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
		ParaPan.add(m_ParaPanLedsCurrent,0,1,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
		ParaPan.add(m_ParaPanTime,1,1,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
		ParaPan.add(ParaButtonsPan,0,2,2,1,0,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
		
		
		// To force panel horizontal size
		Canvas SequPanC2 = new Canvas();
		// An invisible 460x1 canvas gives the list column a minimum width.
		SequPanC2.setSize(460, 1);
		m_SequPan.add(SequPanC2,4,1,4,1,0,0);

		// Sequence left panel
		// Add components in panel
		m_SequPan.add(m_SequPanActionIDLabel,0,2,1,1,10,0);
		m_SequPan.add(m_SequPanActionIDDispLabel,1,2,3,1,20,0);
		
		FCOCGridBagJPanel ActionIDPanel = new FCOCGridBagJPanel(0,1,0,0);
		ActionIDPanel.add(m_SequPanActActionIDLabel,0,0);
		ActionIDPanel.add(m_SequPanActActionIDDispLabel,1,0);
		ActionIDPanel.add(m_SequPanActActionADEnableCB,2,0);
		m_SequPanActActionADEnableCB.addItemListener(this);
		ActionIDPanel.add(m_SequPanActSuspendCB,3,0);
		m_SequPanActSuspendCB.addItemListener(this);
		ActionIDPanel.add(m_ResetSequButton,4,0);
		m_ResetSequButton.addActionListener(this);
		ActionIDPanel.add(m_ClearSequButton,5,0);
		m_ClearSequButton.addActionListener(this);
		m_SequPan.add(ActionIDPanel,4,2,4,1,0,0);

		m_SequPan.add(m_SequPanActionLabel,0,3,1,1,0,0);
		m_SequPan.add(m_SequPanActionCombo,1,3,3,1,0,0);
		m_SequPanActionCombo.addItemListener(this);
		
		// The key listeners on the combo and the parameter panel let Enter move focus into the
		// parameter fields or press Modify; see keyPressed.
		m_SequPanActionCombo.addKeyListener(this);
		m_SequPanActionCombo.setMaximumRowCount(30);
		
		m_SequPanActionParaPanel.addKeyListener(this);
		m_SequPanActionParaPanel.setBorder(BorderFactory.createTitledBorder("Action parameters"));
		m_SequPan.add(m_SequPanActionParaPanel,0,4,4,1,0,60,GridBagConstraints.BOTH,GridBagConstraints.NORTH);

		m_SequPan.add(m_SequPanModifyActionButton,0,5,4,1,0,0);
		m_SequPanModifyActionButton.addActionListener(this);

		m_SequPan.add(m_SequPanSendSeqButton,0,6,2,1,0,0);

		m_SequPanSendSeqButton.addActionListener(this);
		m_SequPan.add(m_SequPanReadSeqButton,2,6,2,1,0,0);
		m_SequPanReadSeqButton.addActionListener(this);
		m_SequPan.add(m_SequPanCpyToSCButton,0,7,4,1,0,0);
		m_SequPanCpyToSCButton.addActionListener(this);
		
		// Sequence middle panel
		FCOCGridBagJPanel ListPanel = new FCOCGridBagJPanel(0,0,0,0);
		JLabel ActionLabel = new JLabel("ID    Action");
		ActionLabel.setFont(new Font("Courier",Font.PLAIN,12));
		ActionLabel.setForeground(Color.WHITE);
		ActionLabel.setBackground(new Color(49,48,49));
		ActionLabel.setOpaque(true);
		ListPanel.add(ActionLabel,0,0,1,1,10,1);
		ListPanel.add(m_SequPanScrollingList,0,1,1,1,10,500,GridBagConstraints.BOTH,GridBagConstraints.NORTH);

		// Only contiguous ranges can be selected. Move, delete and the whole-action selection
		// adjustments in valueChanged and keyPressed each work on one first and one last index.
		m_SequPanSeqList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		m_SequPanSeqList.setCellRenderer(new CActionsCellRenderer());
		m_SequPanSeqList.addKeyListener(this);

		// Connect the model and control listeners
		m_SequPanSeqList.addListSelectionListener(this);

		// Force capacity to 4000 actions
		m_SequPanSeqListModel.ensureCapacity(4000);
		// The list starts as a lone EOF entry, as after Clear, and forceReadSequenceIfEmpty treats
		// any list with fewer than two entries as empty. The capacity set above matches the
		// 4000-ID stop of the ActionValue read loop.
		m_SequPanSeqListModel.add(0, new FCOCSequActionEOF(null));
		m_SequPanSeqList.setSelectedIndex(0);

		m_SequPan.add(ListPanel,4,3,5,3,0,500,GridBagConstraints.BOTH,GridBagConstraints.NORTH);

		// Debug panel
		m_SequPanDebugPanel.setBorder(BorderFactory.createTitledBorder("Debug"));
		m_SequPanDebugPanel.add(m_SequPanDebugEnForcedBPCB,0,0,8,1);
		m_SequPanDebugEnForcedBPCB.addActionListener(this);
		m_SequPanDebugPanel.add(new JLabel("Enable breakpoints groups:"),0,1);
		// Boxes labeled "1" to "7". Each uses the shared action listener, which rewrites
		// SeqBreakCfg on every click.
		for(int i=0; i<7; i++)
		{
			m_SequPanDebugEnGroupBPCBs[i] = new JCheckBox(""+(i+1));
			m_SequPanDebugPanel.add(m_SequPanDebugEnGroupBPCBs[i],1+i,1);
			m_SequPanDebugEnGroupBPCBs[i].addActionListener(this);
		}
		m_SequPanDebugPanel.add(m_SequPanDebugEnJumpsBPCB,0,2,8,1);
		m_SequPanDebugEnJumpsBPCB.addActionListener(this);
		m_SequPanDebugPanel.add(m_SequPanDebugEnEventsBPCB,0,3,8,1);
		m_SequPanDebugEnEventsBPCB.addActionListener(this);
		FCOCGridBagJPanel DebugButtonsPanel = new FCOCGridBagJPanel(0,0,0,2); 
		DebugButtonsPanel.add(m_SequPanDebugPlayButton,0,0);
		m_SequPanDebugPlayButton.addActionListener(this);
		DebugButtonsPanel.add(m_SequPanDebugPlayDButton,1,0);
		m_SequPanDebugPlayDButton.addActionListener(this);
		DebugButtonsPanel.add(m_SequPanDebugPauseButton,2,0);
		m_SequPanDebugPauseButton.addActionListener(this);
		DebugButtonsPanel.add(m_SequPanDebugStepButton,3,0);
		m_SequPanDebugStepButton.addActionListener(this);
		DebugButtonsPanel.add(m_SequPanDebugSlowedButton,4,0);
		m_SequPanDebugSlowedButton.addActionListener(this);
		m_SequPanDebugPanel.add(DebugButtonsPanel,0,4,8,1);
		m_SequPanDebugPanel.add(m_SequPanDebugStatusLabel,0,5);
		m_SequPanDebugPanel.add(m_SequPanDebugStatusDispLabel,1,5,7,1);

		m_SequVarRightPanel.add(m_SequPanDebugPanel,0,0,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
		
		// Sequence variables panel
		m_SequPanVariablesParaPanel.setBorder(BorderFactory.createTitledBorder("Sequencer variables"));
		// Add components in panel
		Canvas SequPanvARC1 = new Canvas();
		// Two invisible 90-pixel canvases set a minimum width for the value and input columns.
		SequPanvARC1.setSize(90, 1);
		m_SequPanVariablesParaPanel.add(SequPanvARC1,2,0);
		Canvas SequPanvARC2 = new Canvas();
		SequPanvARC2.setSize(90, 1);
		m_SequPanVariablesParaPanel.add(SequPanvARC2,3,0);
		for(int i=0; i<16; i++)
		{
			m_SequPanVarLabels[i] = new JLabel("Var "+(i+1)+":");
			m_SequPanVariablesParaPanel.add(m_SequPanVarLabels[i],0,i+1);
			m_SequPanVarChoices[i] = new JComboBox<String>(m_SequPanVarChoicesList);
			m_SequPanVarChoices[i].addItemListener(this);
			m_SequPanVariablesParaPanel.add(m_SequPanVarChoices[i],1,i+1);
			m_SequPanVarDispLabel[i] = new JLabel("xxxxxxxxx");
			m_SequPanVariablesParaPanel.add(m_SequPanVarDispLabel[i],2,i+1);
			// Starts with the decimal filter because "Dec" is the first combo choice.
			// setSeqVarType swaps the document when the choice changes.
			m_SequPanVarInputText[i] = new JTextField(new IntegerPlainDocument(),"",7);
			m_SequPanVariablesParaPanel.add(m_SequPanVarInputText[i],3,i+1,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.EAST);
			m_SequPanVarSetButton[i] = new JButton("Set");
			m_SequPanVariablesParaPanel.add(m_SequPanVarSetButton[i],4,i+1);
			m_SequPanVarSetButton[i].addActionListener(this);
		}
		m_SequVarRightPanel.add(m_SequPanVariablesParaPanel,0,1,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);

		// Sequence bottom panel
		m_SequPan.add(m_SequPanInsertActionButton,4,6,1,1,20,0);
		m_SequPanInsertActionButton.addActionListener(this);
		m_SequPan.add(m_SequPanDeleteActionButton,5,6,1,1,20,0);
		m_SequPanDeleteActionButton.addActionListener(this);
		m_SequPan.add(m_SequPanMoveDownActionButton,6,6,1,1,20,0);
		m_SequPanMoveDownActionButton.addActionListener(this);
		m_SequPan.add(m_SequPanMoveUpActionButton,7,6,1,1,20,0);
		m_SequPanMoveUpActionButton.addActionListener(this);

		m_SequPan.add(m_SequPanSaveSeqButton,4,7,2,1,0,0);
		m_SequPanSaveSeqButton.addActionListener(this);
		m_SequPan.add(m_SequPanOpenSeqButton,6,7,2,1,0,0);
		m_SequPanOpenSeqButton.addActionListener(this);

		
// setup LAYOUT ----------------------------------------------------------------------------------
		
		m_SequPan.setName("Sequence");
		// JTabbedPane.add(Component) titles each tab with the component's name, so these names
		// become the tab titles. The tab order is Sequence, Live control, Main parameters.
		m_LivePan.setName("Live control");
		
		m_WrapParaPan.setName("Main parameters");
		m_WrapParaPan.add(ParaPan,0,0,1,1,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
		
		// Add sub panels to the tabs
		add(m_SequPan);
		add(m_LivePan);
		add(m_WrapParaPan);

		// Disable since m_FDevice is null
		setDevice(null);
		
		// Registered after the tabs exist. stateChanged also ignores tab changes while m_FDevice
		// is null.
		getModel().addChangeListener(this);
	}

	/**
	 * Uses the m_AvailableActions hashtable to fill the Action check box list
	 */
	public void buildAvailableActionsList(boolean isDietlinEnabled)
	{
		// Keeps the last detected type and only changes the action filter.
		m_isDietlinEnabled = isDietlinEnabled;
		buildAvailableActionsList(m_nType);
	}

	/**
	 * Uses the m_AvailableActions hashtable to fill the Action check box list
	 */
	public void buildAvailableActionsList(int nType, boolean isDietlinEnabled)
	{
		// Sets the filter flag and rebuilds the list for an explicit type in one call.
		m_isDietlinEnabled = isDietlinEnabled;
		buildAvailableActionsList(nType);
	}

	/**
	 * Uses the m_AvailableActions hashtable to fill the Action check box list
	 */
	synchronized public void buildAvailableActionsList(int nType)
	{
		// The detected type is stored before the local copy is narrowed. checkItemsToEnable
		// therefore still sees, for example, type 5 even when actions are filtered as type 0.
		m_nType = nType;
		// First empty the combo box, to avoid infinite recursivity
		m_SequPanActionCombo.removeItemListener(this);
		// The item listener was detached just above, so clearing and refilling the combo, which
		// changes its selection, does not build parameter panels midway. It is attached again at
		// the end.
		m_AvailableActions.clear();
		m_SequPanActionCombo.removeAllItems();
		
		// If Dietlin not enabled, restrict the available actions
		if(m_isDietlinEnabled==false)
		{
			// Worked cases with the flag off: 4 is filtered as 2, 5 as 0 and -1 as 0. The "show
			// all" case nType == -1 below therefore applies only when the flag is on.
			if(nType==3 || nType==4)
			{
				nType = 2;
			}
			else
			{
				nType = 0;
			}
		}
		
		// Action classes are looked up as this package plus "FCOCSequAction" plus the suffix;
		// suffix "EOF" gives FCOCSequActionEOF.
		String szPackageName = this.getClass().getPackage().getName();
		
		// Check all available classes
		for(FCOESequAction Act: FCOESequAction.values())
		{
			// EMPTY, EOF and EXTENSION are loaded for every type because file and device parsing
			// need them. They are kept out of the combo below.
			if(nType==-1 || Act.isAvailable(nType) || Act==FCOESequAction.EMPTY || Act==FCOESequAction.EOF || Act==FCOESequAction.EXTENSION)
			{
				String szNotFoundMsg = "Action \""+Act.m_szActionString+"\" class not available.";
				try
				{
					// Check that the class resource exists before loading it
					ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
					// Looks for the .class resource first, so a missing action only prints a
					// message instead of raising. The catches below cover classes that exist but
					// fail to load.
					if( classLoader.getResource(szPackageName.replace('.', '/')+"/FCOCSequAction"+Act.m_szClassName + ".class")==null)
					{
						System.out.println(szNotFoundMsg);
					}
					else
					{
						Class<FCOCSequActionPan> ActClass = (Class<FCOCSequActionPan>) Class.forName(szPackageName+".FCOCSequAction"+Act.m_szClassName);
						// Add the class in the hastable with the class name as key
						m_AvailableActions.put(Act.m_szClassName, ActClass);
						if( (Act==FCOESequAction.EMPTY) || (Act==FCOESequAction.EOF) || (Act==FCOESequAction.EXTENSION) )
						{// Don't add this actions to list
						}
						else
						{// Add all others actions
							// The combo holds action strings, not class names. itemStateChanged
							// maps a string back to its class through FCOESequAction.getClassName.
							m_SequPanActionCombo.addItem(Act.m_szActionString);
						}
					}
				}
				catch (ClassNotFoundException CNFE)
				{
					System.out.println(szNotFoundMsg);
				}
				catch (NoClassDefFoundError ResExc)
				{
					System.out.println(szNotFoundMsg);
				}
			}
		}
		// Attaches combo events again and refreshes control states for the possibly new type.
		m_SequPanActionCombo.addItemListener(this);
		checkItemsToEnable();
	}

	public void setDevice(FCOCIPDevice FDevice)
	{
		// Passing null disables every device-bound control while leaving the list editable.
		m_FDevice = FDevice;
		checkItemsToEnable();
	}
	
	/**
	 * Checks if items should be enabled or not according to the following variables
	 * m_FDevice is not null
	 */
	private void checkItemsToEnable()
	{
		// The comparison is on the exact class, so only a plain FCOCIPDevice enables the
		// device-bound controls.
		if(m_FDevice==null || m_FDevice.getClass()!=FCOCIPDevice.class)
		{// Nothing selected or different from a device
			try
			{
				// Disable all containers
				FCOCUtils.setContainerEnabled(m_SequPanVariablesParaPanel, false);
				FCOCUtils.setContainerEnabled(m_SequPanDebugPanel, false);
				FCOCUtils.setContainerEnabled(m_LivePan, false);
				FCOCUtils.setContainerEnabled(m_WrapParaPan, false);

				m_SequPanSendSeqButton.setEnabled(false);
				m_SequPanReadSeqButton.setEnabled(false);
				m_SequPanCpyToSCButton.setEnabled(false);
				
				m_SequPanActActionIDLabel.setEnabled(false);
				m_SequPanActActionIDDispLabel.setEnabled(false);
				m_SequPanActActionADEnableCB.setEnabled(false);
				m_SequPanActSuspendCB.setEnabled(false);
				
				m_SequPanActActionADEnableCB.setSelected(false);
				
				// With no device the list stays enabled, so a sequence can be edited, saved and
				// loaded offline.
				m_SequPanSeqList.setEnabled(true);
				
				m_ResetSequButton.setEnabled(false);
			}
			catch(Exception e)
			{
			}
		}
		else
		{
			FCOCUtils.setContainerEnabled(m_SequPan, true);
			FCOCUtils.setContainerEnabled(m_SequPanVariablesParaPanel, true);
			// With Live view on, list selection and every edit control are disabled, and the list
			// only follows the running action.
			boolean isDisplayActualActionIDDisabled = !m_SequPanActActionADEnableCB.isSelected();
			m_SequPanActionParaPanel.setEnabled(isDisplayActualActionIDDisabled);
			m_SequPanSeqList.setEnabled(isDisplayActualActionIDDisabled);
			m_SequPanActionCombo.setEnabled(isDisplayActualActionIDDisabled);
			m_SequPanModifyActionButton.setEnabled(isDisplayActualActionIDDisabled);
			m_SequPanInsertActionButton.setEnabled(isDisplayActualActionIDDisabled);
			m_SequPanDeleteActionButton.setEnabled(isDisplayActualActionIDDisabled);
			m_SequPanMoveUpActionButton.setEnabled(isDisplayActualActionIDDisabled);
			m_SequPanMoveDownActionButton.setEnabled(isDisplayActualActionIDDisabled);

			FCOCUtils.setContainerEnabled(m_SequPanVariablesParaPanel, true);
			
			FCOCUtils.setContainerEnabled(m_LivePan, true);

			// The Buttons threshold panel is enabled for types 4, 5 and 6 only.
			if(m_nType==5 || m_nType==6 || m_nType==4)
			{
				FCOCUtils.setContainerEnabled(m_LivePanButtons, true);
			}
			else
			{
				FCOCUtils.setContainerEnabled(m_LivePanButtons, false);
			}
			FCOCUtils.setContainerEnabled(m_WrapParaPan, true);

			// Types 3 and 4 get the smart card copy, the debug panel and polling of
			// SeqBreakStatus. Every other type gets read-only variable rows and no break status
			// polling.
			if(m_nType==4 || m_nType==3)
			{
				m_SequPanCpyToSCButton.setEnabled(true);
				FCOCUtils.setContainerEnabled(m_SequPanDebugPanel, true);
				m_FDevice.setI2CAutoreadState(m_szI2CSEQNAME, "SeqBreakStatus", true);
			}
			else
			{
				// The time panel is disabled here for every type except 3 and 4 and is re-enabled
				// below for 5 and 6. Types other than 3, 4, 5 and 6 therefore end with it
				// disabled.
				FCOCUtils.setContainerEnabled(m_ParaPanTime, false);
				FCOCUtils.setContainerEnabled(m_SequPanDebugPanel, false);
				for(int i=0; i<16; i++)
				{// Disable sequence variables edition
					m_SequPanVarInputText[i].setEnabled(false);
					m_SequPanVarSetButton[i].setEnabled(false);
				}
				m_SequPanCpyToSCButton.setEnabled(false);
				// Disable break point register autoread
				m_FDevice.setI2CAutoreadState(m_szI2CSEQNAME, "SeqBreakStatus", false);
			}
			// Types 5 and 6 drop the power-up and service time displays, stop polling the service
			// time and the variables, and disable the variables panel. All other types poll the
			// service time and the sixteen variables.
			if(m_nType==5 || m_nType==6)
			{
				// Carrousel
				FCOCUtils.setContainerEnabled(m_ParaPanTime, true);
				m_ParaPanNbPowUpDispLabel.setEnabled(false);
				m_ParaPanServTimeDispLabel.setEnabled(false);
				// Disable service time autoread
				m_FDevice.setI2CAutoreadState(m_szI2CSEQNAME, FCOEI2CSeqRegisters.ServiceTime.toString(), false);
				for(int i=0; i<16; i++)
				{// Disable sequence variables autoread
					// Register names come from the index in uppercase hex, "SeqVariable0" to
					// "SeqVariableF". They match the SeqVariable cases of dataI2CDevEvtOccured.
					m_FDevice.setI2CAutoreadState(m_szI2CSEQNAME, "SeqVariable"+Integer.toHexString(i).toUpperCase(), false);
				}
				FCOCUtils.setContainerEnabled(m_SequPanVariablesParaPanel, false);
			}
			else
			{
				// LEDSEQ

				m_ParaPanNbPowUpDispLabel.setEnabled(true);
				m_ParaPanServTimeDispLabel.setEnabled(true);
				// Enable service time autoread
				m_FDevice.setI2CAutoreadState(m_szI2CSEQNAME, FCOEI2CSeqRegisters.ServiceTime.toString(), true);
				for(int i=0; i<16; i++)
				{// Enable sequence variables autoread
					m_FDevice.setI2CAutoreadState(m_szI2CSEQNAME, "SeqVariable"+Integer.toHexString(i).toUpperCase(), true);
				}
			}
			m_SequPanSendSeqButton.setEnabled(true);
			m_SequPanReadSeqButton.setEnabled(true);
			
			m_SequPanActActionIDLabel.setEnabled(true);
			m_SequPanActActionIDDispLabel.setEnabled(true);
			m_SequPanActActionADEnableCB.setEnabled(true);
			m_SequPanActSuspendCB.setEnabled(true);
			
			m_ResetSequButton.setEnabled(true);
		}
		// Lays the container out again after the enable changes.
		validate();
	}
	
	public int getActualState()
	{
		// Returns 0 when idle. Otherwise returns the position described on m_nTransferState, or
		// the device's counter during a smart card write.
		return m_nTransferState;
	}

	public void forceReadSequenceIfEmpty()
	{
		// A list with fewer than two entries holds at most the EOF action, so a read from the
		// device starts by faking a Read sequence click. This needs a device to be set.
		if(m_SequPanSeqListModel.getSize()<2)
		{
			actionPerformed(new ActionEvent(m_SequPanReadSeqButton,0,""));
		}
	}
	
	synchronized public void saveSeqToFile()
	{
		JFileChooser SeqFileDialog = new JFileChooser(m_szCurrentDirectory);
		SeqFileDialog.setFileFilter(new FileNameExtensionFilter("FMod-LEDSEQUENCER file", "5seq"));
		// The dialog opens at m_szCurrentDirectory, and nothing is written unless the user
		// approves a file.
		boolean isApproved = SeqFileDialog.showSaveDialog(this) == JFileChooser.APPROVE_OPTION;

		if(isApproved && SeqFileDialog.getSelectedFile()!=null)
		{
			String szFilePath = SeqFileDialog.getSelectedFile().getPath();
			// Stores the full chosen file path, not its folder, as the start of the next dialog.
			m_szCurrentDirectory = szFilePath;
			// Appends ".5seq" unless the name is one or more characters followed by ".5seq".
			// "seq1" becomes "seq1.5seq", while a bare ".5seq" becomes ".5seq.5seq".
			if( !SeqFileDialog.getSelectedFile().getName().matches(".+\\.5seq") )
			{// Add extension to selected file
				szFilePath += ".5seq";
			}

			File WriteFile = new File(szFilePath); //File to write

			// Check if file already exist
			boolean isFileOK = true;
			if(WriteFile.exists())
			{
				String szMessage = "File already exists. Overwrite ?";
				Object[] options = { "Overwrite", "Cancel" };
				// Option 0 is Overwrite. Cancel, or closing the dialog (-1), leaves the file
				// untouched.
				int n = JOptionPane.showOptionDialog(null, szMessage,"Warning",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options, options[1]); 
				if(n!=0)
				{
					isFileOK = false;
				}
			}
			
			if(isFileOK)
			{
				m_nTransferState = 0;
				// try-with-resources closes the writer even when a write fails.
				try (BufferedWriter SeqFileWriter = new BufferedWriter(new FileWriter(WriteFile)))
				{
					// Header line that readSeqFromFile checks before parsing.
					SeqFileWriter.write("LEDSEQ Save file format.\r\n");
					for (int i=0; i<m_SequPanSeqListModel.getSize(); i++)
					{
						m_nTransferState = i;
						FCOCSequActionPan Act = m_SequPanSeqListModel.get(i);
						Byte aActionBytes[];
						// An Extension entry is written with the extension bytes its preceding
						// action reports, not its own bytes, so the file holds whatever that
						// action currently carries.
						if(Act.getClass()!=FCOCSequActionExtension.class)
						{
							aActionBytes = Act.bytesGetter();
						}
						else
						{
							aActionBytes = m_SequPanSeqListModel.elementAt(i-1).bytesGetterExtension();
						}
						// One line per entry: the 8 bytes as two big-endian ints of 8 hex digits
						// each, 16 characters in all. readSeqFromFile splits the line at character
						// 8.
						SeqFileWriter.write(FCOCUtils.toHexString(FCOCUtils.byteArrayBEToInt(aActionBytes, 0),8)+FCOCUtils.toHexString(FCOCUtils.byteArrayBEToInt(aActionBytes, 4),8)+"\r\n");//Write file line
						// Writing stops after the EOF entry, so anything after it is not saved,
						// and the transfer state returns to nRUN.
						if( (Act.getClassName()=="EOF") )
						{
							m_nTransferState = nRUN;
							break;
						}
					}
				}
				catch (IOException iox)
				{
					System.err.println("Error: File write error !");
					iox.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * @param szFilePath path of file to read. null if choice asked to user.
	 */
	synchronized public void readSeqFromFile(String szFilePath)
	{
		// A null or empty path opens a file dialog; if the user cancels, nothing is loaded.
		if(szFilePath==null || szFilePath.length()==0)
		{
			// User selection
			JFileChooser SeqFileDialog = new JFileChooser(m_szCurrentDirectory);
			SeqFileDialog.setFileFilter(new FileNameExtensionFilter("FMod-LEDSEQUENCER file", "5seq"));
			boolean isApproved = SeqFileDialog.showOpenDialog(this) == JFileChooser.APPROVE_OPTION;
			if(isApproved && SeqFileDialog.getSelectedFile()!=null)
			{
				// Path selected
				szFilePath = SeqFileDialog.getSelectedFile().getPath();
			}
		}

		if(szFilePath!=null)
		{
			// Update last used directory
			m_szCurrentDirectory = szFilePath;
			try (BufferedReader SeqFileReader = new BufferedReader(new FileReader(szFilePath)))
			{
				// The first line must equal one of the two header strings; anything else prints
				// "Bad file format !" and leaves the list untouched. An empty file yields a null
				// line, and the last catch prints the resulting exception.
				String szInFile = SeqFileReader.readLine();

				FileParsing:
				if(szInFile.equals("LEDSEQ Save file format.") || szInFile.equals("DIE004 Save file format."))
				{
					// From here the old list is gone: the model and the parameter panel are
					// cleared, and the Sequence tab stays disabled until parsing ends.
					m_SequPanActionParaPanel.removeAll();
					m_SequPanActionParaPanel.repaint();
					m_SequPanSeqListModel.clear();
					m_nTransferState = 0;
					FCOCUtils.setContainerEnabled(m_SequPan, false);
					// One 8-byte buffer is reused for every line and passed to each action
					// constructor.
					Byte aByteRead[] = new Byte[8];
					long lData = 0;
					String szClassName;
					Class<?> ActClass = null;
					do
					{
						// The end of the file ends the loop even without an EOF line; the check
						// after the loop then appends one.
						szInFile = SeqFileReader.readLine();
						if(szInFile==null)
						{
							break;
						}
						// A missing line or one whose length is not a multiple of 16 ends parsing
						// at once, leaving the entries read so far in the list, then an EOF entry.
						if(szInFile.length()%16!=0)
						{
							System.err.println("Bad file format !");
							break;
						}
						// File is OK
						lData = Long.parseLong(szInFile.substring(0,8),16);
						FCOCUtils.intToByteArrayBE((int)lData, aByteRead, 0);
						lData = Long.parseLong(szInFile.substring(8),16);
						FCOCUtils.intToByteArrayBE((int)lData, aByteRead, 4);
						// The class-name suffix is derived from the action bytes. It picks the
						// panel class below and ends the loop when it is "EOF".
						szClassName = FCOESequAction.getClassName(aByteRead);
						// Kept when the suffix is not in m_AvailableActions or when the class's
						// constructor throws.
						FCOCSequActionPan NewAction = new FCOCSequActionUnknown(aByteRead);
						// An extension line is offered to the previous entry, which absorbs the
						// bytes if it accepts them. The list then gets an Extension placeholder,
						// or an unknown action if the bytes are refused.
						if(szClassName=="Extension")
						{
							if(m_SequPanSeqListModel.get(m_SequPanSeqListModel.getSize()-1).bytesSetterExtension(aByteRead))
							{
								NewAction = new FCOCSequActionExtension(aByteRead);
							}
							else
							{
								NewAction = new FCOCSequActionUnknown(aByteRead);
							}
						}
						else if(m_AvailableActions.containsKey(szClassName))
						{
							ActClass = m_AvailableActions.get(szClassName);
							try
							{
								// Each action class needs a constructor taking Byte[]. Reflection
								// calls it with the 8 raw bytes; if it is missing or throws, the
								// unknown action stays.
								NewAction = (FCOCSequActionPan)ActClass.getDeclaredConstructor(Byte[].class).newInstance(new Object[] {aByteRead});
							}
							catch(Exception e)
							{
								System.err.println("Error while adding new Action @ ID = "+m_SequPanSeqListModel.getSize());
								e.printStackTrace();
							}
						}
						// Each line adds one entry and advances the counter, then the caller is
						// notified so the owner can show load progress.
						m_SequPanSeqListModel.addElement(NewAction);
						m_nTransferState++;
						m_Caller.simpleEventPerformed(this);
					} while( szClassName != "EOF");
					// Appends EOF when the file ended, or a bad line stopped parsing, before an
					// EOF line, so the list keeps its terminator.
					if(m_SequPanSeqListModel.isEmpty() || !m_SequPanSeqListModel.lastElement().getClassName().equals("EOF"))
						m_SequPanSeqListModel.addElement(new FCOCSequActionEOF(null));
					m_nTransferState = nRUN;
					m_Caller.simpleEventPerformed(this);
					// Update jumps
					Enumeration<FCOCSequActionPan> ActionPan = m_SequPanSeqListModel.elements();
					while(ActionPan.hasMoreElements())
					{
						FCOCSequActionPan Action = ActionPan.nextElement();
						try
						{
							Action.updateJumps();
						}
						catch(ClassCastException Excep)
						{
							JOptionPane.showMessageDialog(this,"Error in action at index "+Action.getIndex()+"\r\nThe jump does not reach a Label.\r\nPlease correct the Label name.");
						}
					}
					FCOCUtils.setContainerEnabled(m_SequPan, true);
					checkItemsToEnable();
					// Selecting index 0 fires valueChanged, which shows the first action in the
					// parameter panel.
					m_SequPanSeqList.setSelectedIndex(0);
				}
				else
				{
					System.err.println("Bad file format !");
				}
			}
			catch (FileNotFoundException FNFException)
			{
				System.err.println("Error: File not found !");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	synchronized public void displaySeqVars(boolean isDisplayed)
	{
		if(isDisplayed)
		{
			// Adds the debug and variables column at grid column 9, beside the sequence rows.
			m_SequPan.add(m_SequVarRightPanel, 9,1,1,7,0,60,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
		}
		else
		{
			try
			{
				m_SequPan.remove(m_SequVarRightPanel);
			}
			catch(Exception e)
			{}
		}
	}

	public void dataDevEvtOccured(String szRegisterName,Object Data)
	{
		// Handles values from the IP device itself rather than its I2C group: version, IP address,
		// subnet mask, MAC and name. Any other name only triggers validate.
		if(szRegisterName.compareTo("Version")==0)
		{
			long lVersion = (Long)Data;
			// The high 16 bits are the major number and the low 16 bits the minor number, so
			// 0x00020005 shows as "2.5".
			m_ParaPanVersionTCPDispLabel.setText((int)(lVersion/65536L)+"."+(lVersion&0xFFFFL));
		}
		else if(szRegisterName.compareTo("IPAddress")==0)
		{
			// Convert from signed to unsigned IP address
			Byte aIPAddress[] = (Byte[])Data;
			// The array arrives last octet first, and its bytes are signed, so masking with 0xFF
			// restores 0..255. {4, 3, -56, 1} fills the fields as 1, 200, 3, 4.
			m_ParaPanIP4Text.setValue(aIPAddress[0]&0xFF);
			m_ParaPanIP3Text.setValue(aIPAddress[1]&0xFF);
			m_ParaPanIP2Text.setValue(aIPAddress[2]&0xFF);
			m_ParaPanIP1Text.setValue(aIPAddress[3]&0xFF);
		}
		else if(szRegisterName.compareTo("SubnetMask")==0)
		{
			Byte aSubnetMask[] = (Byte[])Data;
			m_ParaPanSNM4Text.setValue(aSubnetMask[0]&0xFF);
			m_ParaPanSNM3Text.setValue(aSubnetMask[1]&0xFF);
			m_ParaPanSNM2Text.setValue(aSubnetMask[2]&0xFF);
			m_ParaPanSNM1Text.setValue(aSubnetMask[3]&0xFF);
		}
		else if(szRegisterName.compareTo("MACAddress")==0)
		{
			Byte aMACAddress[] = (Byte[])Data;
			String szMACAddress = "";
			// Prints the six MAC bytes from index 5 down to 0, each in hex followed by a space.
			for(int i=5; i>=0; i--)
			{
				szMACAddress += FCOCUtils.toHexString(aMACAddress[i].byteValue()) + " ";
			}
			m_ParaPanMACValueLabel.setText(szMACAddress);
		}
		else if(szRegisterName.compareTo("Name")==0)
		{
			m_ParaPanNameText.setText((String)Data);
		}
		// Lays the panel out again after any update.
		validate();
	}
	
	public void dataI2CDevEvtOccured(String szRegisterName,Object Data)
	{
		try
		{
			// Register names map onto FCOEI2CSeqRegisters. Any exception from a cast or a null
			// device is printed, and the panel still repaints.
			switch(FCOEI2CSeqRegisters.getFromString(szRegisterName))
			{
				case Type:
				{
					long lType = (Long)Data;
					System.out.print("Device type detected: ");
					// Each known type code selects an internal type number (1, 3, 4, 5 or 6),
					// which buildAvailableActionsList stores and checkItemsToEnable uses. An
					// unmatched code leaves the type unchanged and prints only the prefix.
					if(lType==0xB0001)
					{
						buildAvailableActionsList(1);
						System.out.println("FMod-LEDSEQUENCER 2");
					}
					else if(lType==0xB0002)
					{
						buildAvailableActionsList(3);
						System.out.println("FMod-LEDSEQUENCER 3");
					}
					else if(lType==0xB0004)
					{
						buildAvailableActionsList(4);
						System.out.println("FMod-LEDSEQUENCER 4");
					}
					else if(lType==0x100001)
					{
						buildAvailableActionsList(5);
						System.out.println("Carrousel");
					}
					else if(lType==0x110001)
					{
						buildAvailableActionsList(6);
						System.out.println("Carrousel sequencer");
					}
					break;
				}
				case Version:
				{
					long lVersion = (Long)Data;
					// Four bytes are shown as "b3.b2/b1.b0", most significant first, so 0x01020304
					// shows as "1.2/3.4".
					m_ParaPanVersionI2CDispLabel.setText((int)(lVersion/16777216L)+"."+((lVersion/65536L)&0xFFL)+"/"+((lVersion/256L)&0xFFL)+"."+(lVersion&0xFFL));
					break;
				}
				case Voltage:
				{
					double dVoltage = (Double)Data;
					// Rounds to one decimal: 12.345 becomes 123.45, rounds to 123, then 12.3.
					// Values above 50.0 are shown in red.
					dVoltage = (int)Math.round(dVoltage*10.0)/10.0;
					m_ParaPanVoltageDispLabel.setText("Voltage: "+dVoltage+" V");
					if(dVoltage > 50.0)
					{
						m_ParaPanVoltageDispLabel.setForeground(Color.red);
					}
					else
					{
						m_ParaPanVoltageDispLabel.setForeground(Color.black);
					}
					break;
				}
				case TimeR:
				{
					GregorianCalendar BoardCalendar = new GregorianCalendar(Locale.ENGLISH);
					// The current time in the zone chosen in the Choice, whose ID is the text
					// before the first space.
					GregorianCalendar SpecificGMTCalendar =  new GregorianCalendar(TimeZone.getTimeZone(m_ParaPanTimeZoneChoice.getSelectedItem().substring(0,m_ParaPanTimeZoneChoice.getSelectedItem().indexOf(" "))),Locale.ENGLISH);
					Byte Time[] = (Byte[])Data;
					// The board sends BCD bytes: [0] seconds, [1] minutes, [2] hours, [4] day, [5]
					// month, [6] years after 2000; byte [3] is not read. The month is lowered by
					// one because Calendar months start at 0, so BCD 0x12 gives month index 11.
					BoardCalendar.set(FCOCUtils.bcd2Int(Time[6].byteValue())+2000, FCOCUtils.bcd2Int(Time[5].byteValue())-1, FCOCUtils.bcd2Int(Time[4].byteValue()), FCOCUtils.bcd2Int(Time[2].byteValue()), FCOCUtils.bcd2Int(Time[1].byteValue()), FCOCUtils.bcd2Int(Time[0].byteValue()));
					m_DateFormatter.setCalendar(BoardCalendar);
					m_ParaPanBoardTimeDispLabel.setText(m_DateFormatter.format(BoardCalendar.getTime()));
					// The formatter's calendar is switched before the second format, so each label
					// is formatted with its own calendar.
					m_DateFormatter.setCalendar(SpecificGMTCalendar);
					m_ParaPanPCTimeDispLabel.setText(m_DateFormatter.format(SpecificGMTCalendar.getTime()));
					break;
				}
				case NbPowerUp:
				{
					m_ParaPanNbPowUpDispLabel.setText("Nb of power up : "+((Long)Data).intValue());
					break;
				}
				case ServiceTime:
				{
					// Splits seconds into hours, minutes and seconds: 3725 shows as "1h 2m 5s".
					int nServiceTime = ((Long)Data).intValue();
					String szServiceTime = "Service time : "+nServiceTime/3600+"h ";
					szServiceTime += (nServiceTime%3600)/60+"m ";
					szServiceTime += ((nServiceTime%3600)%60)+"s";
					m_ParaPanServTimeDispLabel.setText(szServiceTime);
					break;
				}
				case Temperature:
				{
					double dTemperature = (Double)Data;
					dTemperature = (int)Math.round(dTemperature*10.0)/10.0;
					m_ParaPanTempDispLabel.setText("Temperature : "+dTemperature+" \u00B0C");
					// Values above 54.0 degrees are shown in red, after the same one-decimal
					// rounding as the voltage.
					if(dTemperature > 54.0 )
					{
						m_ParaPanTempDispLabel.setForeground(Color.red);
					}
					else
					{
						m_ParaPanTempDispLabel.setForeground(Color.black);
					}
					break;
				}
				case ActionID:
				{
					// Send loop step. The ID sits above the low byte, so a reply of 0x0503 gives
					// ID 5, and entry 6 is sent next.
					int i = ((Long)Data).intValue()>>8;
					// Transfer state is the last written ID, then go to the next action
					m_nTransferState = i++;
					// While entries remain, each reply writes the next ID (low byte 3, as in the
					// Send button's first write), that entry's 8 bytes and ForceUpdateActV. It
					// then asks for ActionID again, and that reply comes back to this case.
					if(i<m_SequPanSeqListModel.getSize())
					{
						FCOCSequActionPan Act = m_SequPanSeqListModel.elementAt(i);
						m_FDevice.setI2CValue(m_szI2CSEQNAME,"ActionID",new Long(0x3+(i<<8)),true);
						Byte aActionBytes[];
						if(Act.getClass()!=FCOCSequActionExtension.class)
						{
							aActionBytes = Act.bytesGetter();
						}
						else
						{
							// An Extension entry sends the extension bytes of the preceding
							// action, as saveSeqToFile does.
							aActionBytes = m_SequPanSeqListModel.elementAt(i-1).bytesGetterExtension();
						}
						m_FDevice.setI2CValue(m_szI2CSEQNAME,"ActionValue",aActionBytes);
						m_FDevice.callI2C(m_szI2CSEQNAME, "ForceUpdateActV");
						// Once EOF is written the transfer ends: bit 0 of Options is set, bit 1
						// (set by Send) is cleared, the device's suspended state and normal sleep
						// time are restored, and the controls are re-enabled.
						if(Act.getClassName().equals("EOF"))
						{
							BitSet OptionsBits = (BitSet)(m_FDevice.getI2CLastValue(m_szI2CSEQNAME,"Options"));
							OptionsBits.set(0);
							OptionsBits.clear(1);
							m_FDevice.setI2CValue(m_szI2CSEQNAME,"Options",OptionsBits);
							m_nTransferState = nRUN;
							m_FDevice.setInterfaceComSupendedState(false);
							m_FDevice.setThreadSleepTime(nDEVCOMTHREADSLEEPNORMAL);
							checkItemsToEnable();
						}
						else
						{
							m_FDevice.getI2CValue(m_szI2CSEQNAME,"ActionID");
						}
					}
					else
					{
						// A reply pointing past the end of the list also ends the transfer,
						// without touching Options.
						m_nTransferState = nRUN;
						m_FDevice.setInterfaceComSupendedState(false);
						m_FDevice.setThreadSleepTime(nDEVCOMTHREADSLEEPNORMAL);
						checkItemsToEnable();
					}
					// Called for every reply, so the owner sees each step.
					m_Caller.simpleEventPerformed(this);
					break;
				}
				case ActionValue:
				{
					// Read loop step: each reply carries the 8 bytes of the next action, in order.
					Byte aActionBytes[] = (Byte[])Data;
					String szClassName = FCOESequAction.getClassName(aActionBytes);
					// The reply becomes the entry at index size, so the next ID to request is size
					// + 1. With an empty list, the first reply (ID 0) is stored at index 0 and ID
					// 1 is requested.
					int nNextID = m_SequPanSeqListModel.getSize()+1;
					m_nTransferState = nNextID;
					// Stop on the last action or when the number of programmable actions is reached
					if(szClassName=="EOF" || nNextID>=4000)
					{
						// Stops on EOF, or once the next ID would reach 4000, so the list holds at
						// most 4000 entries. The reply in hand is still appended below.
						m_nTransferState = nRUN;
						m_FDevice.setInterfaceComSupendedState(false);
						m_FDevice.setThreadSleepTime(nDEVCOMTHREADSLEEPNORMAL);
						// Update jumps to force label update
						Enumeration<FCOCSequActionPan> ActionPan = m_SequPanSeqListModel.elements();
						while(ActionPan.hasMoreElements())
						{
							FCOCSequActionPan Action = ActionPan.nextElement();
							try
							{
								Action.updateJumps();
							}
							catch(ClassCastException Excep)
							{
								JOptionPane.showMessageDialog(this,"Error in action at index "+Action.getIndex()+"\r\nThe jump does not reach a Label.\r\nPlease correct the Label name.");
							}
						}
						checkItemsToEnable();
						// Selecting index 0 refreshes the parameter panel through valueChanged.
						m_SequPanSeqList.setSelectedIndex(0);
					}
					else
					{
						try
						{
							// Ask for next ActionValue and actual ID
							m_FDevice.setI2CValue(m_szI2CSEQNAME,"ActionID",new Long(0x1+(nNextID<<8)),true);
							// The next request goes out before this reply is appended below.
							m_FDevice.callI2C(m_szI2CSEQNAME, "ForceUpdateActV");
							m_FDevice.getI2CValue(m_szI2CSEQNAME,"ActionValue");
						}
						catch(NullPointerException NPE)
						{// Handle read sequence request when disconnecting device before the end
						}
					}
					// Add action to sequence list in all cases
					Class<?> ActClass = null;
					// An unknown action by default, as in readSeqFromFile; replaced below for
					// extensions and for known classes.
					FCOCSequActionPan NewAction = new FCOCSequActionUnknown(aActionBytes);

					if(szClassName=="Extension")
					{
						//extension action : change last one to handle new data
						if(m_SequPanSeqListModel.get(m_SequPanSeqListModel.getSize()-1).bytesSetterExtension(aActionBytes))
						{
							NewAction = new FCOCSequActionExtension(aActionBytes);
						}
						else
						{
							NewAction = new FCOCSequActionUnknown(aActionBytes);
						}
					}
					else if(m_AvailableActions.containsKey(szClassName))
					{// Action class draw from available actions list hashtable
						ActClass = m_AvailableActions.get(szClassName);
						try
						{
							NewAction = (FCOCSequActionPan)ActClass.getDeclaredConstructor(Byte[].class).newInstance(new Object[] {aActionBytes});
						}
						catch(Exception e)
						{
							System.err.println("Error while adding new Action @ ID = "+m_SequPanSeqListModel.getSize());
							e.printStackTrace();
						}
					}
					else if( !m_AvailableActions.containsKey("FCOCSequActionUnknown"))
					{// Class not found in hastable : FCOCSequActionUnknown is used instead
						// Add the Unknown Action in the hastable and in the combo
						@SuppressWarnings("unchecked")
						Class<FCOCSequActionPan> UKActClass = (Class<FCOCSequActionPan>) Class.forName(this.getClass().getPackage().getName()+".FCOCSequActionUnknown");
						// The first reply whose class is not registered registers the
						// unknown-action class and adds a "Special" combo item, so unknown entries
						// can be edited. The entry itself stays an unknown action.
						m_AvailableActions.put("FCOCSequActionUnknown", UKActClass);
						m_SequPanActionCombo.addItem("Special");
					}

					// Appended in every case, one entry per reply, so list indices stay equal to
					// the device IDs.
					m_SequPanSeqListModel.addElement(NewAction);
					m_Caller.simpleEventPerformed(this);
					break;
				}
				case ActualActionID:
				{
					// Live view: selects the running action and scrolls it into view. An ID beyond
					// the list raises ArrayIndexOutOfBoundsException from elementAt, which the
					// catch ignores.
					int nActualActionID = ((Long)Data).intValue(); 
					m_SequPanActActionIDDispLabel.setText(""+nActualActionID);
					if(m_SequPanActActionADEnableCB.isSelected()==true)
					{
						try
						{
							m_SequPanSeqList.setSelectedValue(m_SequPanSeqListModel.elementAt(nActualActionID),true);
							// A multi-entry action also selects its extensions, so ID 10 with
							// length 3 selects entries 10 to 12.
							int nActionLength = FCOESequAction.getActionLength(m_SequPanSeqListModel.getElementAt(nActualActionID).getClassName());
							if(nActionLength>1)
							{
								m_SequPanSeqList.setSelectionInterval(nActualActionID,nActualActionID+nActionLength-1);
							}
						}
						catch(ArrayIndexOutOfBoundsException OOBExc)
						{// Actual ID outside of the displayed sequence
						}
					}
					break;
				}
				case ButtonThreshold:
				{
					// Sixteen bytes, a minimum and a maximum per button: bytes 0 and 1 belong to
					// button 1, bytes 14 and 15 to button 8. Masking turns a signed -56 back into
					// 200.
					Byte BThres[] = (Byte[])Data;
					
					// Convert from signed byte values, to unsigned integer values
					m_LivePanThreshB1MinTA.setValue(BThres[0]&0xFF);
					m_LivePanThreshB1MaxTA.setValue(BThres[1]&0xFF);
					m_LivePanThreshB2MinTA.setValue(BThres[2]&0xFF);
					m_LivePanThreshB2MaxTA.setValue(BThres[3]&0xFF);
					m_LivePanThreshB3MinTA.setValue(BThres[4]&0xFF);
					m_LivePanThreshB3MaxTA.setValue(BThres[5]&0xFF);
					m_LivePanThreshB4MinTA.setValue(BThres[6]&0xFF);
					m_LivePanThreshB4MaxTA.setValue(BThres[7]&0xFF);
					m_LivePanThreshB5MinTA.setValue(BThres[8]&0xFF);
					m_LivePanThreshB5MaxTA.setValue(BThres[9]&0xFF);
					m_LivePanThreshB6MinTA.setValue(BThres[10]&0xFF);
					m_LivePanThreshB6MaxTA.setValue(BThres[11]&0xFF);
					m_LivePanThreshB7MinTA.setValue(BThres[12]&0xFF);
					m_LivePanThreshB7MaxTA.setValue(BThres[13]&0xFF);
					m_LivePanThreshB8MinTA.setValue(BThres[14]&0xFF);
					m_LivePanThreshB8MaxTA.setValue(BThres[15]&0xFF);

					break;
				}
				case ButtonSensorsVal:
				{
					// Eight sensor bytes, one per button, compared against the thresholds
					// currently in the spinners rather than against values read back from the
					// device.
					Byte BSensVal[] = (Byte[])Data;
					setSensorActVal(m_LivePanLiveB1Label, BSensVal[0]&0xFF, ((SpinnerNumberModel)m_LivePanThreshB1MinTA.getModel()).getNumber().intValue(), ((SpinnerNumberModel)m_LivePanThreshB1MaxTA.getModel()).getNumber().intValue());
					setSensorActVal(m_LivePanLiveB2Label, BSensVal[1]&0xFF, ((SpinnerNumberModel)m_LivePanThreshB2MinTA.getModel()).getNumber().intValue(), ((SpinnerNumberModel)m_LivePanThreshB2MaxTA.getModel()).getNumber().intValue());
					setSensorActVal(m_LivePanLiveB3Label, BSensVal[2]&0xFF, ((SpinnerNumberModel)m_LivePanThreshB3MinTA.getModel()).getNumber().intValue(), ((SpinnerNumberModel)m_LivePanThreshB3MaxTA.getModel()).getNumber().intValue());
					setSensorActVal(m_LivePanLiveB4Label, BSensVal[3]&0xFF, ((SpinnerNumberModel)m_LivePanThreshB4MinTA.getModel()).getNumber().intValue(), ((SpinnerNumberModel)m_LivePanThreshB4MaxTA.getModel()).getNumber().intValue());
					setSensorActVal(m_LivePanLiveB5Label, BSensVal[4]&0xFF, ((SpinnerNumberModel)m_LivePanThreshB5MinTA.getModel()).getNumber().intValue(), ((SpinnerNumberModel)m_LivePanThreshB5MaxTA.getModel()).getNumber().intValue());
					setSensorActVal(m_LivePanLiveB6Label, BSensVal[5]&0xFF, ((SpinnerNumberModel)m_LivePanThreshB6MinTA.getModel()).getNumber().intValue(), ((SpinnerNumberModel)m_LivePanThreshB6MaxTA.getModel()).getNumber().intValue());
					setSensorActVal(m_LivePanLiveB7Label, BSensVal[6]&0xFF, ((SpinnerNumberModel)m_LivePanThreshB7MinTA.getModel()).getNumber().intValue(), ((SpinnerNumberModel)m_LivePanThreshB7MaxTA.getModel()).getNumber().intValue());
					setSensorActVal(m_LivePanLiveB8Label, BSensVal[7]&0xFF, ((SpinnerNumberModel)m_LivePanThreshB8MinTA.getModel()).getNumber().intValue(), ((SpinnerNumberModel)m_LivePanThreshB8MaxTA.getModel()).getNumber().intValue());
					break;
				}
				case SmartCardStatus:
				{
					// The upper 16 bits are a progress counter and the lower 16 bits a status
					// word, whose bit 7 (0x80) marks the end of the write.
					long lSmartCardStatus = (Long)Data;
					int nCounter = (int)((lSmartCardStatus>>16)&0xFFFF);
					int nStatus = (int)(lSmartCardStatus&0xFFFF);
					boolean isWriteEnded = (lSmartCardStatus&0x80)==0x80;
					if(isWriteEnded==true)
					{
						// Masking with 0xBFFF ignores bit 14, so both 0xBF8F and 0xFF8F count as
						// success. 0x8080 shows "No Smart Card found !", and any other value shows
						// its own hex code.
						if((nStatus&0xBFFF)!=0xBF8F)
						{
							String szError = "No Smart Card found !";
							if(nStatus!=0x8080)
							{
								szError = "Unknown error in Smart Card write (0x"+Integer.toHexString(nStatus)+") !";
							}
							JOptionPane.showMessageDialog(this,szError);
						}
						checkItemsToEnable();
						m_nTransferState = nRUN;
					}
					else
					{
						// Not finished yet: polls SmartCardStatus again. Each reply schedules the
						// next poll until bit 7 is set; the Copy to SmartCard button starts this
						// loop.
						m_FDevice.getI2CValue(m_szI2CSEQNAME,"SmartCardStatus");
						m_nTransferState = nCounter;
					}
					m_Caller.simpleEventPerformed(this);
					break;
				}
				case MaxCurrentLed1:
				{
					// The register value times ten, rounded, so 12.34 shows as 123.
					m_ParaPanLed1IText.setValue((int)Math.round((Double)Data*10.0));
					break;
				}
				case MaxCurrentLed2:
				{
					m_ParaPanLed2IText.setValue((int)Math.round((Double)Data*10.0));
					break;
				}
				case MaxCurrentLed3:
				{
					m_ParaPanLed3IText.setValue((int)Math.round((Double)Data*10.0));
					break;
				}
				case MaxCurrentLed4:
				{
					m_ParaPanLed4IText.setValue((int)Math.round((Double)Data*10.0));
					break;
				}
				case MaxCurrentLed5:
				{
					m_ParaPanLed5IText.setValue((int)Math.round((Double)Data*10.0));
					break;
				}
				case Led1Goal:
				{
					// The goal is in bits 32 to 47 of the register value, the inverse of
					// adjustmentValueChanged. If the value changes, setValue fires that listener,
					// which writes the same goal back.
					m_LivePanLed1ValScrollB.setValue((int)((Long)Data >>32)&0xFFFF);
					break;
				}
				case Led2Goal:
				{
					m_LivePanLed2ValScrollB.setValue((int)((Long)Data >>32)&0xFFFF);
					break;
				}
				case Led3Goal:
				{
					m_LivePanLed3ValScrollB.setValue((int)((Long)Data >>32)&0xFFFF);
					break;
				}
				case Led4Goal:
				{
					m_LivePanLed4ValScrollB.setValue((int)((Long)Data >>32)&0xFFFF);
					break;
				}
				case Led5Goal:
				{
					m_LivePanLed5ValScrollB.setValue((int)((Long)Data >>32)&0xFFFF);
					break;
				}
				case SeqVariable0:
				{
					// All sixteen SeqVariable cases work the same way. "Dec" shows the signed
					// value; "Hex" shows the low 32 bits as 8 hex digits, so -1 shows as 0x
					// followed by eight F digits. The row's choice is read on every update, so a
					// change applies to the next value.
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[0].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[0].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[0].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariable1:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[1].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[1].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[1].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariable2:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[2].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[2].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[2].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariable3:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[3].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[3].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[3].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariable4:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[4].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[4].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[4].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariable5:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[5].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[5].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[5].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariable6:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[6].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[6].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[6].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariable7:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[7].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[7].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[7].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariable8:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[8].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[8].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[8].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariable9:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[9].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[9].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[9].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariableA:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[10].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[10].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[10].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariableB:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[11].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[11].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[11].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariableC:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[12].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[12].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[12].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariableD:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[13].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[13].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[13].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariableE:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[14].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[14].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[14].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqVariableF:
				{
					long lVarValue = (Long)Data;
					if(m_SequPanVarChoices[15].getSelectedItem().equals("Dec"))
					{
						m_SequPanVarDispLabel[15].setText(lVarValue+"");
					}
					else
					{
						m_SequPanVarDispLabel[15].setText("0x"+FCOCUtils.toHexString((int)lVarValue, 8));
					}
					break;
				}
				case SeqBreakCfg:
				{
					// Byte 0 bit 2 (0x04) is break on jumps and bit 3 (0x08) break on events. Byte
					// 1 bit 0 is forced breakpoints, and bits 1 to 7 are groups 1 to 7: the same
					// layout actionPerformed writes.
					Byte BBreakCfg[] = (Byte[])Data;
					boolean isSelected = false;
					if( (BBreakCfg[0]&0x4)==0x4 )
					{
						isSelected = true;
					}
					m_SequPanDebugEnJumpsBPCB.setSelected(isSelected);
					
					isSelected = false;
					if( (BBreakCfg[0]&0x8)==0x8 )
					{
						isSelected = true;
					}
					m_SequPanDebugEnEventsBPCB.setSelected(isSelected);
					
					isSelected = false;
					if( (BBreakCfg[1]&0x1)==0x1 )
					{
						isSelected = true;
					}
					m_SequPanDebugEnForcedBPCB.setSelected(isSelected);

					for(int i=0; i<7; i++)
					{
						isSelected = false;
						// Group box i reads bit i+1, so byte 1 = 0x05 checks the forced box and
						// box "2".
						if( ((BBreakCfg[1]>>(i+1))&0x1)==0x1 )
						{
							isSelected = true;
						}
						m_SequPanDebugEnGroupBPCBs[i].setSelected(isSelected);
					}
					break;
				}
				case SeqBreakStatus:
				{
					Byte BBreakStatus[] = (Byte[])Data;
					String szState = "";
					boolean isPaused = true;
					// Byte 0 holds the debug state. Pause stays enabled only for codes 0 and 2,
					// the two states that do not count as paused.
					switch(BBreakStatus[0])
					{
						case 0:
						{
							szState = "Running";
							isPaused = false;
							break;
						}
						case 1:
						{
							szState = "Paused on a breakpoint";
							break;
						}
						case 2:
						{
							szState = "Step by step";
							isPaused = false;
							break;
						}
						case 3:
						{
							szState = "Paused";
							break;
						}
						case 4:
						{
							szState = "Paused on a jump";
							break;
						}
						case 5:
						{
							szState = "Paused by an event";
							break;
						}
						default:
						{
							szState = "Unknown";
							break;
						}
					}
					m_SequPanDebugStatusDispLabel.setText(szState);
					m_SequPanDebugPauseButton.setEnabled(!isPaused);
					break;
				}
					default:break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Repaints after every register update, including names that fall through to the default
		// case.
		repaint();
	}
	
	private void setSensorActVal( JLabel DispLabel, int nValue, int nMinTH, int nMaxTH)
	{
		// Zero-pads to three digits, so 7 shows as "007" and 42 as "042". Green marks a value
		// inside the inclusive [min, max] range; the default 1..255 covers every value except 0.
		String szTemp = "";
		if(nValue<100)
		{
			szTemp += "0";
		}
		if(nValue<10)
		{
			szTemp += "0";
		}
		DispLabel.setText(szTemp+nValue);
		if( (nValue>=nMinTH) && (nValue<=nMaxTH))
		{
			DispLabel.setForeground(FCOCUtils.m_MEDIUMGREEN);
		}
		else
		{
			DispLabel.setForeground(Color.BLACK);
		}
	}
	
//-----------------------------------------------------------------------------------------------
//LISTENERS methods
//-----------------------------------------------------------------------------------------------
	public void actionPerformed(ActionEvent ActEvent)
	{
		// Dispatches every button and debug checkbox by its source. Any exception, including one
		// from a null m_FDevice, is printed by the final catch, and the branch stops at that
		// point.
		Object EvtSource = ActEvent.getSource();
		try
		{
			// The selection is read before any branch changes the list. With no selection, both
			// indices are -1 and the list of values is empty.
			int nSelectedIndex = m_SequPanSeqList.getSelectedIndex();
			int nLastSelectedIndex = m_SequPanSeqList.getMaxSelectionIndex();
			List<FCOCSequActionPan> SelectedActions = m_SequPanSeqList.getSelectedValuesList();
			if(EvtSource==m_SequPanModifyActionButton)
			{// Modify button pressed
				// Copy the modified action in the name of the original
				FCOCSequActionPan NewComp = (FCOCSequActionPan)m_SequPanActionParaPanel.getComponent(0);
				// Component 0 is the edited clone from valueChanged or a new panel from
				// itemStateChanged. Modify is disabled while the warning label sits there instead,
				// which keeps the cast valid.
				FCOCSequActionPan SelectedAction = SelectedActions.get(0);
				// Selection events are muted while modifyAction runs. The listener is then
				// attached again before NewComp is selected, so valueChanged rebuilds the panel
				// for it.
				m_SequPanSeqList.removeListSelectionListener(this);
				if(SelectedAction.modifyAction(NewComp)==true)
				{
					NewComp.forceAddPointer();
				}
				else
				{
					System.err.println("This action type cannot be modified !");
				}
				m_SequPanSeqList.addListSelectionListener(this);
				m_SequPanSeqList.setSelectedValue(NewComp, true);
				m_SequPanSeqList.requestFocusInWindow();
			}
			else if(EvtSource==m_SequPanInsertActionButton)
			{// Insert button pressed
				// A None action is inserted before the selected entry. With nothing selected, the
				// index is -1, model.add throws, and the catch prints it.
				m_SequPanSeqListModel.add(nSelectedIndex, new FCOCSequActionNone(null));
				m_SequPanSeqList.setSelectedIndex(nSelectedIndex);
				m_SequPanSeqList.requestFocusInWindow();
			}
			else if(EvtSource==m_SequPanDeleteActionButton)
			{// Delete button pressed
				// isDeleteAllowed(true) lets each entry remove what depends on it before it goes.
				// Selecting the old index afterwards highlights the entry that followed.
				for(FCOCSequActionPan Act:SelectedActions)
				{
					try
					{
						Act.isDeleteAllowed(true);//delete segmentLabel if necessary
					}
					catch(NullPointerException e)
					{}
					m_SequPanSeqListModel.removeElement(Act);
				}
				m_SequPanSeqList.setSelectedIndex(nSelectedIndex);
				m_SequPanSeqList.requestFocusInWindow();
			}
			else if(EvtSource==m_SequPanMoveDownActionButton)
			{// Down button pressed
				// Moves the whole next action (its length includes its extensions) above the
				// selection, one element at a time. With selection 2..3 and a two-entry action at
				// 4..5: i = 0 inserts entry 4 at 2 and removes its shifted original at 5; i = 1
				// inserts entry 5 at 3 and removes it at 6. The selection becomes 4..5.
				int nNextActionLength = FCOESequAction.getActionLength(m_SequPanSeqListModel.getElementAt(nLastSelectedIndex+1).getClassName());
				for(int i=0; i<nNextActionLength; i++)
				{
					m_SequPanSeqListModel.add(nSelectedIndex+i, m_SequPanSeqListModel.getElementAt(nLastSelectedIndex+1+i));
					m_SequPanSeqListModel.removeElementAt(nLastSelectedIndex+2+i);
				}
				m_SequPanSeqList.setSelectionInterval(nSelectedIndex+nNextActionLength, nLastSelectedIndex+nNextActionLength);
				// Calls valueChanged directly so the buttons and the parameter panel reflect the
				// moved range.
				valueChanged(new ListSelectionEvent(m_SequPanSeqList,nSelectedIndex+nNextActionLength,nLastSelectedIndex+nNextActionLength,false));
				m_SequPanSeqList.requestFocusInWindow();
			}
			else if(EvtSource==m_SequPanMoveUpActionButton)
			{// Up button pressed
				// Moves the previous action, with its extensions, below the selection. It pulls
				// the entry just above, then the one before it, until a non-extension has moved.
				// With selection 3..4, an action at 1 and its extension at 2, the extension moves
				// first, then the action, and the selection becomes 1..2.
				int nPreviousActionLength = 0;
				FCOCSequActionPan PreviousAction;
				do
				{
					PreviousAction = m_SequPanSeqListModel.getElementAt(nSelectedIndex-1-nPreviousActionLength);
					m_SequPanSeqListModel.add(nLastSelectedIndex+1-nPreviousActionLength,PreviousAction);
					m_SequPanSeqListModel.removeElement(PreviousAction);//not the same ref. Don't removeElementAt(nSelectedIndex-1)
					++nPreviousActionLength;
				}
				while(PreviousAction.getClass()==FCOCSequActionExtension.class);
				m_SequPanSeqList.setSelectionInterval(nSelectedIndex-nPreviousActionLength, nLastSelectedIndex-nPreviousActionLength);
				valueChanged(new ListSelectionEvent(m_SequPanSeqList,nSelectedIndex-nPreviousActionLength,nLastSelectedIndex-nPreviousActionLength,false));
				m_SequPanSeqList.requestFocusInWindow();
			}
			else if(EvtSource==m_SequPanSaveSeqButton)
			{// Save seq button pressed
				saveSeqToFile();
			}
			else if(EvtSource==m_SequPanOpenSeqButton)
			{// Open seq button pressed
				readSeqFromFile(null);
			}
			else if(EvtSource==m_SequPanSendSeqButton)
			{// Send seq button pressed
				// Sending a list whose first entry is EOF asks for confirmation first; "No"
				// (option 1) cancels.
				if(m_SequPanSeqListModel.getElementAt(0).getClass()==FCOCSequActionEOF.class)
				{
					String szMessage = "The sequence is empty. Are-you sure you want to send it ?";
					Object[] options = { "Yes", "No" };
					int n = JOptionPane.showOptionDialog(null, szMessage,"Attention",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE,null,options, options[1]);
					if(n==1)
					{
						return;
					}
				}
				// Disable editing
				FCOCUtils.setContainerEnabled(m_SequPan, false);
				// Set writing to FLASH
				BitSet OptionsBits = (BitSet)(m_FDevice.getI2CLastValue(m_szI2CSEQNAME,"Options"));
				// Bit 1 of Options stays set for the whole send; the ActionID case clears it after
				// EOF.
				OptionsBits.set(1);
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"Options",OptionsBits);
				// For each action, send action ID and Action value|Extension, then valid with "ForceUpdateActV"
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"ActionID",new Long(0x3),true);
				// Entry 0 is written here. The ActionID request below starts the reply-driven loop
				// in dataI2CDevEvtOccured, which sends entries 1 onward.
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"ActionValue",m_SequPanSeqListModel.elementAt(0).bytesGetter());
				m_FDevice.callI2C(m_szI2CSEQNAME, "ForceUpdateActV");
				m_FDevice.getI2CValue(m_szI2CSEQNAME, "ActionID");
				// Start transfer
				m_FDevice.setInterfaceComSupendedState(true);
				// The device interface is put in its suspended state and the thread sleep is
				// shortened; the ActionID case restores both when the loop ends.
				m_FDevice.setThreadSleepTime(nDEVCOMTHREADSLEEPLIVE);
			}
			else if(EvtSource==m_SequPanReadSeqButton)
			{// Read seq button pressed
				// Read replaces the local list. The reply for ID 0 arrives in the ActionValue
				// case, which requests each following ID and appends every reply.
				m_SequPanActionParaPanel.removeAll();
				m_SequPanActionParaPanel.repaint();
				m_SequPanSeqListModel.clear();
				FCOCUtils.setContainerEnabled(m_SequPan, false);
				// For each action, send action ID (1) and Action value|Extension, then valid with "ForceUpdateActV" until action EOF
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"ActionID",new Long(0x1),true);
				m_FDevice.callI2C(m_szI2CSEQNAME, "ForceUpdateActV");
				m_FDevice.getI2CValue(m_szI2CSEQNAME, "ActionValue");
				// Start transfer
				m_FDevice.setInterfaceComSupendedState(true);
				m_FDevice.setThreadSleepTime(nDEVCOMTHREADSLEEPLIVE);
			}
			else if(EvtSource==m_SequPanCpyToSCButton)
			{// Copy to Smart Card button pressed
				// Disable editing
				FCOCUtils.setContainerEnabled(m_SequPan, false);
				// Start transfer from RAM
				m_FDevice.callI2C(m_szI2CSEQNAME, "WriteSmartCard");
				// Start transfer
				m_FDevice.getI2CValue(m_szI2CSEQNAME,"SmartCardStatus");
			}
			else if(EvtSource==m_ResetSequButton)
			{// Reset button pressed
				// The 200 ms sleep blocks the calling thread after the Reset call.
				m_FDevice.callI2C(m_szI2CSEQNAME, "Reset");
				Thread.sleep(200);
			}
			else if(EvtSource==m_ClearSequButton)
			{// Clear button pressed
				// Clear leaves the list as a lone EOF entry, as at construction.
				m_SequPanActionParaPanel.removeAll();
				m_SequPanActionParaPanel.repaint();
				m_SequPanSeqListModel.clear();
				m_SequPanSeqListModel.add(0, new FCOCSequActionEOF(null));
				m_SequPanSeqList.setSelectedIndex(0);
			}
			else if(EvtSource==m_SequPanVarSetButton[0])
			{// Var set buttons pressed
				// Each Set button sends its own row through setSeqVar.
				setSeqVar(0);
			}
			else if(EvtSource==m_SequPanVarSetButton[1])
			{// Var set buttons pressed
				setSeqVar(1);
			}
			else if(EvtSource==m_SequPanVarSetButton[2])
			{// Var set buttons pressed
				setSeqVar(2);
			}
			else if(EvtSource==m_SequPanVarSetButton[3])
			{// Var set buttons pressed
				setSeqVar(3);
			}
			else if(EvtSource==m_SequPanVarSetButton[4])
			{// Var set buttons pressed
				setSeqVar(4);
			}
			else if(EvtSource==m_SequPanVarSetButton[5])
			{// Var set buttons pressed
				setSeqVar(5);
			}
			else if(EvtSource==m_SequPanVarSetButton[6])
			{// Var set buttons pressed
				setSeqVar(6);
			}
			else if(EvtSource==m_SequPanVarSetButton[7])
			{// Var set buttons pressed
				setSeqVar(7);
			}
			else if(EvtSource==m_SequPanVarSetButton[8])
			{// Var set buttons pressed
				setSeqVar(8);
			}
			else if(EvtSource==m_SequPanVarSetButton[9])
			{// Var set buttons pressed
				setSeqVar(9);
			}
			else if(EvtSource==m_SequPanVarSetButton[10])
			{// Var set buttons pressed
				setSeqVar(10);
			}
			else if(EvtSource==m_SequPanVarSetButton[11])
			{// Var set buttons pressed
				setSeqVar(11);
			}
			else if(EvtSource==m_SequPanVarSetButton[12])
			{// Var set buttons pressed
				setSeqVar(12);
			}
			else if(EvtSource==m_SequPanVarSetButton[13])
			{// Var set buttons pressed
				setSeqVar(13);
			}
			else if(EvtSource==m_SequPanVarSetButton[14])
			{// Var set buttons pressed
				setSeqVar(14);
			}
			else if(EvtSource==m_SequPanVarSetButton[15])
			{// Var set buttons pressed
				setSeqVar(15);
			}
			else if(EvtSource==m_SequPanDebugPlayButton)
			{// Debug Play button pressed
				// Play writes break config 0x01 with no groups and a timeout of 0.
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"SeqBreakCfg",initDebugCfgByteArray(0,0x00000,0x01));
			}
			else if(EvtSource==m_SequPanDebugPlayDButton)
			{// Debug PlayDebug button pressed
				// Play with debugging builds the group mask from the boxes: forced plus box "3"
				// gives 0x01 | (2 << 2) = 0x09. The config starts at 0x01 and adds 0x04 for jumps
				// and 0x08 for events; the timeout is 0xFFFF.
				int nGroups = 0x0000;
				if(m_SequPanDebugEnForcedBPCB.isSelected())
				{
					nGroups = 0x0001;
				}
				for(int i=0; i<7; i++)
				{
					if(m_SequPanDebugEnGroupBPCBs[i].isSelected())
					{
						nGroups |= (2<<i);
					}
				}
				int nBreakCfg = 0x01;
				if(m_SequPanDebugEnJumpsBPCB.isSelected())
				{
					nBreakCfg |= 0x04;
				}
				if(m_SequPanDebugEnEventsBPCB.isSelected())
				{
					nBreakCfg |= 0x08;
				}
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"SeqBreakCfg",initDebugCfgByteArray(0x0FFFF,nGroups,nBreakCfg));
			}
			else if(EvtSource==m_SequPanDebugPauseButton)
			{// Debug Pause button pressed
				// Pause writes config 0x02 and Step writes 0x03, both with timeout 0xFFFF and no
				// groups.
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"SeqBreakCfg",initDebugCfgByteArray(0x0FFFF,0x00000,0x02));
			}
			else if(EvtSource==m_SequPanDebugStepButton)
			{// Debug step button pressed
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"SeqBreakCfg",initDebugCfgByteArray(0x0FFFF,0x00000,0x03));
			}
			else if(EvtSource==m_SequPanDebugSlowedButton)
			{// Debug Slowed Play button pressed
				// Slowed play builds the same group mask but starts the config at 0x03 and uses
				// timeout 0x3E8 (1000).
				int nGroups = 0x0000;
				if(m_SequPanDebugEnForcedBPCB.isSelected())
				{
					nGroups = 0x0001;
				}
				for(int i=0; i<7; i++)
				{
					if(m_SequPanDebugEnGroupBPCBs[i].isSelected())
					{
						nGroups |= (2<<i);
					}
				}
				int nBreakCfg = 0x03;
				if(m_SequPanDebugEnJumpsBPCB.isSelected())
				{
					nBreakCfg |= 0x04;
				}
				if(m_SequPanDebugEnEventsBPCB.isSelected())
				{
					nBreakCfg |= 0x08;
				}
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"SeqBreakCfg",initDebugCfgByteArray(0x3E8,nGroups,nBreakCfg));
			}
			else if(EvtSource==m_SequPanDebugEnForcedBPCB||EvtSource==m_SequPanDebugEnJumpsBPCB||EvtSource==m_SequPanDebugEnEventsBPCB
				||EvtSource==m_SequPanDebugEnGroupBPCBs[0]||EvtSource==m_SequPanDebugEnGroupBPCBs[1]||EvtSource==m_SequPanDebugEnGroupBPCBs[2]||EvtSource==m_SequPanDebugEnGroupBPCBs[3]||EvtSource==m_SequPanDebugEnGroupBPCBs[4]||EvtSource==m_SequPanDebugEnGroupBPCBs[5]||EvtSource==m_SequPanDebugEnGroupBPCBs[6])
			{// Enable breakpoints
				// A box change edits the last SeqBreakCfg value in place. Byte 1 becomes the group
				// mask. Byte 0 keeps bits 1 and 4 to 7 (mask 0xF2), and bits 2 and 3 come from the
				// jump and event boxes. So 0x0B with only jumps checked becomes 0x02 | 0x04 =
				// 0x06.
				Byte LastBPCfg[] = (Byte[])(m_FDevice.getI2CLastValue(m_szI2CSEQNAME,"SeqBreakCfg"));
				// Enable groups
				int nGroups = 0x0000;
				if(m_SequPanDebugEnForcedBPCB.isSelected())
				{
					nGroups = 0x0001;
				}
				for(int i=0; i<7; i++)
				{
					if(m_SequPanDebugEnGroupBPCBs[i].isSelected())
					{
						nGroups |= (2<<i);
					}
				}
				LastBPCfg[1] = (byte)nGroups;
				// Enable jumps and breakpoint events
				int nBreakCfg = 0x00;
				if(m_SequPanDebugEnJumpsBPCB.isSelected())
				{
					nBreakCfg |= 0x04;
				}
				if(m_SequPanDebugEnEventsBPCB.isSelected())
				{
					nBreakCfg |= 0x08;
				}
				LastBPCfg[0] = (byte) ((LastBPCfg[0]&0xF2) | nBreakCfg);
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"SeqBreakCfg",LastBPCfg);
			}
			else if(EvtSource==m_LivePanChangeThButton)
			{//Change button pressed
				Byte aThreshold[] = new Byte[16];

				// Convert from unsigned integer values to signed byte values
				aThreshold[0] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB1MinTA.getModel()).getNumber().intValue());
				// Spinner values 0..255 are cast to signed bytes, so 200 becomes -56 and travels
				// as 0xC8. The thresholds are then kept with SaveUser.
				aThreshold[1] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB1MaxTA.getModel()).getNumber().intValue());
				aThreshold[2] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB2MinTA.getModel()).getNumber().intValue());
				aThreshold[3] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB2MaxTA.getModel()).getNumber().intValue());
				aThreshold[4] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB3MinTA.getModel()).getNumber().intValue());
				aThreshold[5] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB3MaxTA.getModel()).getNumber().intValue());
				aThreshold[6] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB4MinTA.getModel()).getNumber().intValue());
				aThreshold[7] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB4MaxTA.getModel()).getNumber().intValue());
				aThreshold[8] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB5MinTA.getModel()).getNumber().intValue());
				aThreshold[9] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB5MaxTA.getModel()).getNumber().intValue());
				aThreshold[10] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB6MinTA.getModel()).getNumber().intValue());
				aThreshold[11] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB6MaxTA.getModel()).getNumber().intValue());
				aThreshold[12] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB7MinTA.getModel()).getNumber().intValue());
				aThreshold[13] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB7MaxTA.getModel()).getNumber().intValue());
				aThreshold[14] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB8MinTA.getModel()).getNumber().intValue());
				aThreshold[15] = new Byte((byte)((SpinnerNumberModel)m_LivePanThreshB8MaxTA.getModel()).getNumber().intValue());

				// Send all bytes in one frame.
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"ButtonThreshold", aThreshold);
				m_FDevice.callI2C(m_szI2CSEQNAME, "SaveUser");
			}
			else if(EvtSource==m_LivePanAutoCfgButton1)
			{// Auto config button 1 (low sensibility) pressed
				// Auto config writes sensitivity 1, 2 or 3 and runs ButtonAutoCfg. It then
				// requests the thresholds, whose reply refills the spinners, and saves.
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"ButtonAutoCgSens",new Long(1));
				m_FDevice.callI2C(m_szI2CSEQNAME, "ButtonAutoCfg");
				m_FDevice.getI2CValue(m_szI2CSEQNAME,"ButtonThreshold");
				m_FDevice.callI2C(m_szI2CSEQNAME, "SaveUser");
			}
			else if(EvtSource==m_LivePanAutoCfgButton2)
			{// Auto config button 2 (medium sensibility) pressed
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"ButtonAutoCgSens",new Long(2));
				m_FDevice.callI2C(m_szI2CSEQNAME, "ButtonAutoCfg");
				m_FDevice.getI2CValue(m_szI2CSEQNAME,"ButtonThreshold");
				m_FDevice.callI2C(m_szI2CSEQNAME, "SaveUser");
			}
			else if(EvtSource==m_LivePanAutoCfgButton3)
			{// Auto config button 3 (high sensibility) pressed
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"ButtonAutoCgSens",new Long(3));
				m_FDevice.callI2C(m_szI2CSEQNAME, "ButtonAutoCfg");
				m_FDevice.getI2CValue(m_szI2CSEQNAME,"ButtonThreshold");
				m_FDevice.callI2C(m_szI2CSEQNAME, "SaveUser");
			}
			else if(EvtSource==m_ParaPanChgCommButton)
			{// Change communication parameters button pressed
				// Convert from unsigned integer values to signed byte values
				Byte aIPAddress[] = new Byte[4];
				// Packed last octet first, mirroring dataDevEvtOccured; values above 127 wrap to
				// negative bytes.
				aIPAddress[3] = new Byte((byte)((SpinnerNumberModel)m_ParaPanIP1Text.getModel()).getNumber().intValue());
				aIPAddress[2] = new Byte((byte)((SpinnerNumberModel)m_ParaPanIP2Text.getModel()).getNumber().intValue());
				aIPAddress[1] = new Byte((byte)((SpinnerNumberModel)m_ParaPanIP3Text.getModel()).getNumber().intValue());
				aIPAddress[0] = new Byte((byte)((SpinnerNumberModel)m_ParaPanIP4Text.getModel()).getNumber().intValue());
				m_FDevice.setValue("IPAddress", aIPAddress);

				Byte aSubnetMask[] = new Byte[4];
				aSubnetMask[3] = new Byte((byte)((SpinnerNumberModel)m_ParaPanSNM1Text.getModel()).getNumber().intValue());
				aSubnetMask[2] = new Byte((byte)((SpinnerNumberModel)m_ParaPanSNM2Text.getModel()).getNumber().intValue());
				aSubnetMask[1] = new Byte((byte)((SpinnerNumberModel)m_ParaPanSNM3Text.getModel()).getNumber().intValue());
				aSubnetMask[0] = new Byte((byte)((SpinnerNumberModel)m_ParaPanSNM4Text.getModel()).getNumber().intValue());
				m_FDevice.setValue("SubnetMask", aSubnetMask);
				// The name is sent as typed, at most 16 characters.
				m_FDevice.setValue("Name", m_ParaPanNameText.getText());
			}
			else if(EvtSource==m_ParaPanChgIButton)
			{// Change leds current button pressed
				// Divides each spinner by 10, so 123 is written as 12.3.
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"MaxCurrentLed1",new Double(((SpinnerNumberModel)m_ParaPanLed1IText.getModel()).getNumber().doubleValue()/10.0));
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"MaxCurrentLed2",new Double(((SpinnerNumberModel)m_ParaPanLed2IText.getModel()).getNumber().doubleValue()/10.0));
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"MaxCurrentLed3",new Double(((SpinnerNumberModel)m_ParaPanLed3IText.getModel()).getNumber().doubleValue()/10.0));
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"MaxCurrentLed4",new Double(((SpinnerNumberModel)m_ParaPanLed4IText.getModel()).getNumber().doubleValue()/10.0));
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"MaxCurrentLed5",new Double(((SpinnerNumberModel)m_ParaPanLed5IText.getModel()).getNumber().doubleValue()/10.0));
			}
			else if(EvtSource==m_ParaPanUpdateTimeButton)
			{// Update board time button pressed
				// The current time in the chosen zone, converted to the BCD layout the TimeR case
				// reads, plus a day-of-week byte.
				GregorianCalendar GCalendar = new GregorianCalendar(TimeZone.getTimeZone(m_ParaPanTimeZoneChoice.getSelectedItem().substring(0,m_ParaPanTimeZoneChoice.getSelectedItem().indexOf(" "))),Locale.ENGLISH);
				int nYear = GCalendar.get(Calendar.YEAR)-2000;
				int nMonth = GCalendar.get(Calendar.MONTH)+1;
				int nDay = GCalendar.get(Calendar.DAY_OF_MONTH);
				int nHour = GCalendar.get(Calendar.HOUR_OF_DAY);
				int nMinute = GCalendar.get(Calendar.MINUTE);
				int nSeconds = GCalendar.get(Calendar.SECOND);
				int nDayOfWeek = 0;
				// The day of week becomes one bit: Calendar Monday (2) gives 0x01, Tuesday 0x02,
				// up to Saturday (7) 0x20, and Sunday (1) gives 0x40.
				if(GCalendar.get(Calendar.DAY_OF_WEEK)>Calendar.SUNDAY)
				{
					nDayOfWeek = (0x01)<<(GCalendar.get(Calendar.DAY_OF_WEEK)-2);
				}
				else
				{
					nDayOfWeek = (0x40);
				}

				Byte aTime[] = new Byte[8];
				// Byte 7 is a fixed 0x80 and is not derived from the time.
				aTime[7] = (byte)0x80; 
				// The year is stored as years after 2000 in BCD, the inverse of the +2000 in the
				// TimeR case.
				aTime[6] = FCOCUtils.int2Bcd(nYear);
				aTime[5] = FCOCUtils.int2Bcd(nMonth);
				aTime[4] = FCOCUtils.int2Bcd(nDay);
				aTime[3] = (byte)nDayOfWeek;
				aTime[2] = FCOCUtils.int2Bcd(nHour);
				aTime[1] = FCOCUtils.int2Bcd(nMinute);
				aTime[0] = FCOCUtils.int2Bcd(nSeconds);
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"TimeW",aTime);
			}
			else if(EvtSource==m_ParaPanReadButton)
			{// Read actual settings button pressed
				// Requests the current settings; the replies refill the fields through the two
				// data callbacks.
				m_FDevice.getValue("IPAddress");
				m_FDevice.getValue("SubnetMask");
				m_FDevice.getValue("Name");
				m_FDevice.getI2CValue(m_szI2CSEQNAME,"MaxCurrentLed1");
				m_FDevice.getI2CValue(m_szI2CSEQNAME,"MaxCurrentLed2");
				m_FDevice.getI2CValue(m_szI2CSEQNAME,"MaxCurrentLed3");
				m_FDevice.getI2CValue(m_szI2CSEQNAME,"MaxCurrentLed4");
				m_FDevice.getI2CValue(m_szI2CSEQNAME,"MaxCurrentLed5");
			}
			else if(EvtSource==m_ParaPanSaveUserButton)
			{// Save user settings button pressed (and more)
				// Save and both restore buttons act on the IP device first, then on its I2C group.
				m_FDevice.call("SaveUser");
				m_FDevice.callI2C(m_szI2CSEQNAME,"SaveUser");
			}
			else if(EvtSource==m_ParaPanRestoreUserButton)
			{// Restore user settings button pressed (and more)
				m_FDevice.call("RestoreUser");
				m_FDevice.callI2C(m_szI2CSEQNAME,"RestoreUser");
			}
			else if(EvtSource==m_ParaPanRestoreFactButton)
			{// Restore factory settings button pressed (and more)
				m_FDevice.call("RestoreFactory");
				m_FDevice.callI2C(m_szI2CSEQNAME,"RestoreFactory");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the 4 bytes of the breakpoint configuration register
	 */
	private Byte[] initDebugCfgByteArray(int nTimeout, int nGroups, int nBreakCfg)
	{
		// Byte 0 is the break config and byte 1 the groups. Bytes 2 and 3 hold the timeout, low
		// byte first, so 0x3E8 becomes E8 03 and 0xFFFF becomes FF FF.
		Byte Cfg[] = new Byte[4];
		Cfg[0] = new Byte((byte)(nBreakCfg));
		Cfg[1] = new Byte((byte)(nGroups));
		Cfg[2] = new Byte((byte)(nTimeout&0xFF));
		Cfg[3] = new Byte((byte)((nTimeout>>8)&0xFF));
		return Cfg;
	}
	
	private void setSeqVar(int nID)
	{
		// Parses the text in the base chosen by the row's combo: "Dec" as signed decimal, "Hex" as
		// base 16. "FFFFFFFF" is therefore sent as 4294967295. Empty or invalid text raises, and
		// the catch sends nothing.
		String szSeqVarValue = m_SequPanVarInputText[nID].getText();
		try
		{
			Long SeqVarValue;
			if(m_SequPanVarChoices[nID].getSelectedItem().equals("Dec"))
			{
				SeqVarValue = new Long(szSeqVarValue);
			}
			else
			{
				SeqVarValue = new Long(Long.parseLong(szSeqVarValue, 16));
			}
			// The row index becomes the register name, e.g. 15 gives "SeqVariableF".
			m_FDevice.setI2CValue(m_szI2CSEQNAME,"SeqVariable"+Integer.toHexString(nID).toUpperCase(),SeqVarValue);
		}
		catch(Exception e)
		{// Can raise on different exceptions
		}
	}
	
	
	public void keyPressed(KeyEvent KbEvent)
	{
		// Enter walks focus through the editor or presses Modify. The list keys press buttons or
		// adjust the selection so that actions stay whole.
		Object EvtSource = KbEvent.getSource();
		int nKeyCode = KbEvent.getKeyCode();

		if(nKeyCode==KeyEvent.VK_ENTER)
		{// Enter key pressed
			// Enter on the list with Modify enabled focuses the combo, then requests focus for
			// each focusable field of the action panel in turn.
			if( EvtSource==m_SequPanSeqList && m_SequPanModifyActionButton.isEnabled()==true )
			{
				if(m_SequPanActionCombo.isEnabled())
				{
					m_SequPanActionCombo.requestFocusInWindow();
				}
				try
				{
					for(Component Comp:((Container)m_SequPanActionParaPanel.getComponent(0)).getComponents())
					{
						if(Comp.isFocusable()==true)
						{
							Comp.requestFocusInWindow();
						}
					}
				}
				catch(Exception e)
				{
				}
			}
			else if(EvtSource==m_SequPanActionCombo)
			{
				// Enter on the combo moves into the action panel's fields.
				for(Component Comp:((Container)m_SequPanActionParaPanel.getComponent(0)).getComponents())
				{
					if(Comp.isFocusable()==true)
					{
						Comp.requestFocusInWindow();
					}
				}
			}
			else
			{
				// Enter in any other component that has this listener, such as an action field,
				// presses Modify.
				if(m_SequPanModifyActionButton.isEnabled()==true)
				{
					m_SequPanModifyActionButton.doClick();
				}
			}
		}
		else if(EvtSource==m_SequPanSeqList)
		{
			// Delete, Insert, plus and minus press the matching buttons, and only when those
			// buttons are enabled.
			switch(nKeyCode)
			{
			case KeyEvent.VK_DELETE:// Delete key pressed
				if(m_SequPanDeleteActionButton.isEnabled()==true)
				{
					m_SequPanDeleteActionButton.doClick();
				}
				break;
			case KeyEvent.VK_INSERT:// Insert key pressed
				if(m_SequPanInsertActionButton.isEnabled()==true)
				{
					m_SequPanInsertActionButton.doClick();
				}
				break;
			case KeyEvent.VK_ADD:// + key pressed (numeric pad)
			case KeyEvent.VK_PLUS:// + key pressed
				if(m_SequPanMoveDownActionButton.isEnabled()==true)
				{
					m_SequPanMoveDownActionButton.doClick();
				}
				break;
			case KeyEvent.VK_SUBTRACT:// - key pressed (numeric pad)
			case KeyEvent.VK_MINUS:// - key pressed
				if(m_SequPanMoveUpActionButton.isEnabled()==true)
				{
					m_SequPanMoveUpActionButton.doClick();
				}
				break;
			case KeyEvent.VK_ESCAPE:// Escape key pressed
				unsetAllCutInProgress();
				break;
			// Ctrl+C copies and Ctrl+X marks entries as cut. Both first drop the older cut marks
			// and the previous clipboard contents.
			case KeyEvent.VK_C:// C key pressed
			case KeyEvent.VK_X:// X key pressed
				if(KbEvent.isControlDown()&&m_isCopyPasteAllowed)
				{// Ctrl + X or C keys pressed
					unsetAllCutInProgress();
					m_CopyPasteVector.clear();
					List<FCOCSequActionPan> SelectedActions = m_SequPanSeqList.getSelectedValuesList();
					for(FCOCSequActionPan Act:SelectedActions)
					{
						try
						{
							m_CopyPasteVector.add(Act);
							if(nKeyCode==KeyEvent.VK_X)
							{
								Act.setCutInProgress(true);
							}
						}
						catch(Exception e)
						{
							System.err.println("Copy/Cut error on line "+m_SequPanSeqList.getSelectedIndex()+"\n\r");
							e.printStackTrace();
						}
					}
				}
				break;
			case KeyEvent.VK_V:// V key pressed
				if(KbEvent.isControlDown()==false)
				{
					break;
				}
				// Ctrl + V keys pressed
				int nInsertIndex = m_SequPanSeqList.getSelectedIndex();
				int nInitialInsertIndex = nInsertIndex;
				// Cut entries are moved and copied entries are cloned. Moving an entry from above
				// the insert point shifts the point down by one: a cut entry at 2 pasted at 5 is
				// removed and reinserted at 4, and the next entry goes in at 5.
				for(FCOCSequActionPan Act:m_CopyPasteVector)
				{
					if(Act.isCutInProgress())
					{
						if(nInsertIndex>m_SequPanSeqListModel.indexOf(Act))
						{
							--nInsertIndex;
							--nInitialInsertIndex;
						}
						m_SequPanSeqListModel.removeElement(Act);
						m_SequPanSeqListModel.add(nInsertIndex,Act);
						nInsertIndex = m_SequPanSeqListModel.indexOf(Act)+1;
					}
					else
					{
						FCOCSequActionPan ActClone = Act.clone(true);
						m_SequPanSeqListModel.add(nInsertIndex++,ActClone);
						// Recalculate jumps and add pointer if necessary
						if(ActClone.hasJumps())
						{
							ActClone.forceAddPointer();
						}
					}
				}
				// Selects the pasted range and clears the cut marks, so a second paste clones the
				// same entries.
				m_SequPanSeqList.setSelectionInterval(nInitialInsertIndex,nInsertIndex-1);
				unsetAllCutInProgress();
				break;
			case KeyEvent.VK_DOWN:// Down key pressed
			{
				// The Down and Up handlers mute selection events while they move the lead, keeping
				// multi-entry actions whole in range selections.
				int nAnchorSelectedIndex = m_SequPanSeqList.getAnchorSelectionIndex();
				int nLeadSelectedIndex = m_SequPanSeqList.getLeadSelectionIndex();
				m_SequPanSeqList.removeListSelectionListener(this);
				// When the range extends upward, the lead steps past the extensions of the action
				// it sits on, so shrinking the range never stops inside an action.
				if(KbEvent.isShiftDown() && nLeadSelectedIndex<nAnchorSelectedIndex)
				{// Shift + Down keys pressed, skip the extensions of the lead action
					while(m_SequPanSeqListModel.getElementAt(nLeadSelectedIndex+1).getClass()==FCOCSequActionExtension.class)
					{
						nLeadSelectedIndex++;
					}
					m_SequPanSeqList.getSelectionModel().setLeadSelectionIndex(nLeadSelectedIndex);
				}
				m_SequPanSeqList.addListSelectionListener(this);
				break;
			}
			case KeyEvent.VK_UP:// Up key pressed
			{
				int nAnchorSelectedIndex, nLeadSelectedIndex;
				nAnchorSelectedIndex = m_SequPanSeqList.getAnchorSelectionIndex();
				nLeadSelectedIndex = m_SequPanSeqList.getLeadSelectionIndex();
				m_SequPanSeqList.removeListSelectionListener(this);
				if(KbEvent.isShiftDown())
				{// Shift + Up keys pressed, add previous action
					// When extending downward, a lead sitting on extensions moves back to their
					// action. If that reaches the anchor, the old range is selected again instead.
					if(nLeadSelectedIndex>nAnchorSelectedIndex)
					{
						int nPreviousLead = nLeadSelectedIndex;
						while(m_SequPanSeqListModel.getElementAt(nLeadSelectedIndex).getClass()==FCOCSequActionExtension.class)
						{// If we are on an extension, go to its previous
							nLeadSelectedIndex--;
						}
						// If we are in previous anchor position, no extension action
						if(nLeadSelectedIndex==nAnchorSelectedIndex)
						{
							m_SequPanSeqList.setSelectionInterval(nPreviousLead,nAnchorSelectedIndex);
						}
						else
						{
							m_SequPanSeqList.getSelectionModel().setLeadSelectionIndex(nLeadSelectedIndex);
						}
					}
				}
				else
				{// Only Up key pressed, set anchor to lead
					// Plain Up with a range selected moves the lead back to the anchor.
					if(nAnchorSelectedIndex!=nLeadSelectedIndex)
					{// If there is an action selection only
						m_SequPanSeqList.getSelectionModel().setLeadSelectionIndex(nAnchorSelectedIndex);
					}
				}
				m_SequPanSeqList.addListSelectionListener(this);
				break;
			}
			default:
				break;
			}
			// Repaints so cut marks and selection changes show at once.
			m_SequPanSeqList.repaint();// Force GUI update
		}
	}

	private void unsetAllCutInProgress()
	{
		// Clears the cut mark on every entry; any ClassCastException on an entry is ignored.
		Enumeration<FCOCSequActionPan> e = m_SequPanSeqListModel.elements();
		while(e.hasMoreElements())
		{
			try
			{
				e.nextElement().setCutInProgress(false);
			}
			catch(ClassCastException NotAction)
			{}
		}
	}
	
	
	
	public void keyTyped(KeyEvent KbEvent)
	{
	}
	
	
	public void keyReleased(KeyEvent KbEvent)
	{
	}
	

	public void itemStateChanged(ItemEvent ItmEvt)
	{
		Object EvtSource = ItmEvt.getSource();
		// On a user choice of type, builds a new parameter panel for that type, starting from
		// eight zero bytes.
		if(EvtSource==m_SequPanActionCombo && ItmEvt.getStateChange()==ItemEvent.SELECTED)
		{
			try
			{
				String szActionString = (String)m_SequPanActionCombo.getSelectedItem();
				String szClass = FCOESequAction.getClassName(szActionString);
				Class<?> ActClass = m_AvailableActions.get(szClass);
				Byte aActionBytes[] = {0,0,0,0,0,0,0,0};
				m_SequPanActionParaPanel.removeAll();
				try
				{
					FCOCSequActionPan NewAction;
					// Three cases reuse the selected entry's bytes instead: the unknown type, and
					// converting a Label to a Comment or the reverse.
					if(ActClass==FCOCSequActionUnknown.class)
					{
						NewAction = new FCOCSequActionUnknown(m_SequPanSeqList.getSelectedValue().bytesGetter());
					}
					else if( ActClass==FCOCSequActionComment.class && m_SequPanSeqList.getSelectedValue().getClass()==FCOCSequActionLabel.class)
					{// Comment from label
						NewAction = new FCOCSequActionComment(m_SequPanSeqList.getSelectedValue().bytesGetter());
					}
					else if( ActClass==FCOCSequActionLabel.class && m_SequPanSeqList.getSelectedValue().getClass()==FCOCSequActionComment.class)
					{// Label from comment
						NewAction = new FCOCSequActionLabel(m_SequPanSeqList.getSelectedValue().bytesGetter());
					}
					else
					{
						NewAction = (FCOCSequActionPan)ActClass.getDeclaredConstructor(Byte[].class).newInstance(new Object[] {aActionBytes});
					}
					// A jump-bearing action is shown only if at least one label exists. Otherwise
					// a warning replaces the panel and Modify is disabled, which also keeps
					// Modify's cast in actionPerformed valid.
					if( NewAction.hasJumps()==false || FCOCSequActionPan.getLabelsList().isEmpty()==false )
					{
						m_SequPanActionParaPanel.add(NewAction,0,0,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
						m_SequPanModifyActionButton.setEnabled(true);
						NewAction.updateJumps();
						NewAction.updateUI();
						// Focusable fields get this key listener, so Enter in them presses Modify.
						for(Component Comp:(NewAction.getComponents()))
						{
							if(Comp.isFocusable()==true)
							{
								 Comp.addKeyListener(this);
							}
						}
					}
					else
					{// Cannot create a jump action when no label exist
						JLabel WarnLabel = new JLabel("Please add at least one Label before.");
						WarnLabel.setForeground(Color.RED);
						m_SequPanActionParaPanel.add(WarnLabel,0,0,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
						m_SequPanModifyActionButton.setEnabled(false);
						WarnLabel.updateUI();
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				m_SequPanActionParaPanel.repaint();// Update GUI
			}
			catch(ClassCastException CCExc)
			{
			}
		}
		else if(EvtSource==m_SequPanActActionADEnableCB)
		{// Display action live
			// Turning Live view off forces valueChanged to show the selected entry again; turning
			// it on empties the panel.
			boolean isDisplayActualActionIDDisabled = !m_SequPanActActionADEnableCB.isSelected();
			// Disable sequence parameters if auto display active
			if(isDisplayActualActionIDDisabled)
			{
				// Set manually to force action display
				valueChanged(new ListSelectionEvent(m_SequPanSeqList,0,0,false));
			}
			else
			{
				m_SequPanActionParaPanel.removeAll();
			}
			checkItemsToEnable();
		}
		else if(EvtSource==m_SequPanActSuspendCB)
		{// Suspend button
			// The last known Options value is changed and written back. stateChanged also writes
			// bit 0 on every tab switch.
			BitSet OptionsBits = (BitSet)(m_FDevice.getI2CLastValue(m_szI2CSEQNAME,"Options"));
			if(m_SequPanActSuspendCB.isSelected())
			{// Suspend ACQ
				OptionsBits.clear(0);
			}
			else
			{// Resume ACQ
				OptionsBits.set(0);
			}
			m_FDevice.setI2CValue(m_szI2CSEQNAME,"Options",OptionsBits);
		}
		else
		{
			// Any other selection change comes from one of the variables' Dec/Hex combos.
			if(ItmEvt.getStateChange()==ItemEvent.SELECTED)
			{// Sequence variables
				for(int i=0; i<16; i++)
				{
					if(EvtSource==m_SequPanVarChoices[i])
					{
						setSeqVarType(i);
						break;
					}
				}
			}
		}
	}
	
	private void setSeqVarType(int nID)
	{
		// Converts the typed value to the new base. Switching to Dec reads the text as hex and
		// turns values above 0x7FFFFFFF negative: "FFFFFFFF" gives 4294967295 - 2147483647 -
		// 2147483647 - 2 = -1. Switching to Hex reads the text as an int and prints it as 8 hex
		// digits. Unparsable text clears the field.
		String szActualValue = m_SequPanVarInputText[nID].getText();
		try
		{
			if(m_SequPanVarChoices[nID].getSelectedItem().equals("Dec"))
			{
				// The document is swapped before setText, so the new filter is the one that checks
				// the converted text.
				m_SequPanVarInputText[nID].setDocument(new IntegerPlainDocument());
				long lValue = Long.parseLong(szActualValue, 16);
				if(lValue<=Integer.MAX_VALUE)
				{
					szActualValue = lValue+"";
				}
				else
				{
					szActualValue = (lValue-Integer.MAX_VALUE-Integer.MAX_VALUE-2)+"";
				}
			}
			else
			{
				m_SequPanVarInputText[nID].setDocument(new FCOCHexPlainDocument(8));
				szActualValue = FCOCUtils.toHexString(Integer.parseInt(szActualValue),8);
			}
			m_SequPanVarInputText[nID].setText(szActualValue);
		}
		catch(NumberFormatException NbExc)
		{
			m_SequPanVarInputText[nID].setText("");
		}
	}
		
	public void valueChanged(ListSelectionEvent ListSelEvt)
	{
		// Ignores events while the selection is still adjusting, and ignores every selection
		// change while Live view is on.
		if(ListSelEvt.getSource()==m_SequPanSeqList&&!ListSelEvt.getValueIsAdjusting())
		{// The Slection in the action list box has been changed
			if(m_SequPanActActionADEnableCB.isSelected()==false)
			{// Normal display only
				int nAnchorSelectedIndex = m_SequPanSeqList.getAnchorSelectionIndex();
				int nLeadSelectedIndex = m_SequPanSeqList.getLeadSelectionIndex();
				// An empty selection clears the parameter panel.
				if(m_SequPanSeqList.getSelectedIndices().length==0)
				{// Nothing selected
					m_SequPanActionParaPanel.removeAll();
					m_SequPanActionParaPanel.repaint();
					return;
				}
				List<FCOCSequActionPan> SelectedActions = m_SequPanSeqList.getSelectedValuesList();
				m_SequPanActionParaPanel.removeAll();
				m_SequPanActionIDDispLabel.setText("----");//To handle multiple selection.
				
				m_SequPanActionCombo.setEnabled(true);
				m_SequPanModifyActionButton.setEnabled(true);
				m_SequPanDeleteActionButton.setEnabled(true);
				m_SequPanInsertActionButton.setEnabled(true);
				m_SequPanMoveDownActionButton.setEnabled(true);
				m_SequPanMoveUpActionButton.setEnabled(true);
				// Starts with every edit button enabled; the checks below disable what the
				// selection does not allow.
				m_isCopyPasteAllowed = true;
				
				// Multiple selection manager. Force all selection to beggin with action (not extension).
				m_SequPanSeqList.removeListSelectionListener(this);
				// Widens the range to whole actions: the top end moves back over extensions to
				// their action, and the bottom end moves forward over the extensions that follow.
				// Selecting extension 5 of an action at 4 that owns 5 and 6 yields 4..6.
				if(nAnchorSelectedIndex<=nLeadSelectedIndex)
				{
					while(m_SequPanSeqListModel.getElementAt(nAnchorSelectedIndex).getClass()==FCOCSequActionExtension.class)
					{// If we are on an extension, go to its previous
						nAnchorSelectedIndex--;
					}
					while(nLeadSelectedIndex<m_SequPanSeqListModel.size()-1
							&& m_SequPanSeqListModel.getElementAt(nLeadSelectedIndex+1).getClass()==FCOCSequActionExtension.class)
					{// Include the following extensions
						nLeadSelectedIndex++;
					}
				}
				else
				{
					while(nAnchorSelectedIndex<m_SequPanSeqListModel.size()-1
							&& m_SequPanSeqListModel.getElementAt(nAnchorSelectedIndex+1).getClass()==FCOCSequActionExtension.class)
					{// Include the following extensions
						nAnchorSelectedIndex++;
					}
					while(m_SequPanSeqListModel.getElementAt(nLeadSelectedIndex).getClass()==FCOCSequActionExtension.class)
					{// If we are on an extension, go to its previous
						nLeadSelectedIndex--;
					}
				}
				// The range is set with the listener removed, so valueChanged is not entered
				// again.
				m_SequPanSeqList.setSelectionInterval(nAnchorSelectedIndex, nLeadSelectedIndex);
				m_SequPanSeqList.addListSelectionListener(this);
				SelectedActions = m_SequPanSeqList.getSelectedValuesList();
				// End of multiple selection manager 
				
				// First action cannot be moved up
				if(m_SequPanSeqList.isSelectedIndex(0))
				{
					// Index 0 cannot move up.
					m_SequPanMoveUpActionButton.setEnabled(false);
				}
				// Move down needs a full action after the selection, so it is disabled when either
				// of the last two entries is selected.
				if( (m_SequPanSeqList.isSelectedIndex(m_SequPanSeqListModel.getSize()-1))
					||(m_SequPanSeqList.isSelectedIndex(m_SequPanSeqListModel.getSize()-2)) )
				{// Last action or second to last action, maybe the last one could be an Extension or another one on multiple selection
					m_SequPanMoveDownActionButton.setEnabled(false);
				}
				// Any EOF in the selection blocks editing, moving and copying. An entry that
				// refuses deletion blocks the combo and Delete.
				for(FCOCSequActionPan Act:SelectedActions)
				{
					if(Act.getClass() == FCOCSequActionEOF.class)
					{
						m_SequPanDeleteActionButton.setEnabled(false);
						m_SequPanMoveDownActionButton.setEnabled(false);
						m_SequPanMoveUpActionButton.setEnabled(false);
						m_SequPanActionCombo.setEnabled(false);
						m_SequPanModifyActionButton.setEnabled(false);
						// anyway copy/paste is not allowed
						m_isCopyPasteAllowed = false;
					}
					else if(Act.isDeleteAllowed(false)==false)
					{// At least one action is not allowed to be deleted
						m_SequPanActionCombo.setEnabled(false);
						m_SequPanDeleteActionButton.setEnabled(false);
					}
				}

				// More selected indices than the first action's length means several actions are
				// selected, so no panel is shown and the ID stays "----". For example, an action
				// of length 2 with 3 indices selected.
				if(m_SequPanSeqList.getSelectedIndices().length > FCOESequAction.getActionLength(SelectedActions.get(0).getClassName() ) )
				{
					m_SequPanActionCombo.setEnabled(false);
					m_SequPanModifyActionButton.setEnabled(false);
				}
				else
				{
					m_SequPanActionIDDispLabel.setText(m_SequPanSeqList.getMinSelectionIndex()+"");
					// A clone is edited, so the list entry only changes when Modify is pressed.
					FCOCSequActionPan ActionClone = SelectedActions.get(0).clone();
					m_SequPanActionParaPanel.add(ActionClone,0,0,1,1,10,10,GridBagConstraints.HORIZONTAL,GridBagConstraints.NORTH);
					m_SequPanActionParaPanel.validate();
					// The combo is set with its listener removed, so showing an entry does not
					// replace its panel with a blank new action.
					m_SequPanActionCombo.removeItemListener(this);
					m_SequPanActionCombo.setSelectedItem(FCOESequAction.getActionString(SelectedActions.get(0).getClassName()));
					m_SequPanActionCombo.addItemListener(this);
				}
				// we want to be able to interact with recorded action via keyboard
				try
				{
					m_SequPanActionParaPanel.repaint();
					// Focusable fields of the shown action get the key listener, so Enter in them
					// presses Modify.
					for(Component Comp:((Container)m_SequPanActionParaPanel.getComponent(0)).getComponents())
					{
						if(Comp.isFocusable()==true)
						{
							Comp.addKeyListener(this);
						}
					}
				}
				catch(Exception e)
				{
				}
			}
		}
	}
	
	public void adjustmentValueChanged(AdjustmentEvent AdjEvt)
	{
		Object EventSource = AdjEvt.getSource();
		try
		{
			if(EventSource==m_LivePanLed1ValScrollB)
			{
				// The percentage is the value divided by 655.35, rounded, so 32768 shows as 50%.
				m_LivePanLed1Label.setText("Led1 luminosity value ["+(int)Math.round(m_LivePanLed1ValScrollB.getValue()/655.35)+"%] :");
				// The goal goes into bits 32 to 47, with all ones in the low 32 bits, so 0x8000
				// becomes 0x00008000FFFFFFFF.
				Long LedGoal = new Long(0xFFFFFFFFL | (((long)m_LivePanLed1ValScrollB.getValue())<<32));
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"Led1Goal",LedGoal,false);
			}
			else if(EventSource==m_LivePanLed2ValScrollB)
			{
				m_LivePanLed2Label.setText("Led2 luminosity value ["+(int)Math.round(m_LivePanLed2ValScrollB.getValue()/655.35)+"%] :");
				Long LedGoal = new Long(0xFFFFFFFFL | (((long)m_LivePanLed2ValScrollB.getValue())<<32));
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"Led2Goal",LedGoal,false);
			}
			else if(EventSource==m_LivePanLed3ValScrollB)
			{
				m_LivePanLed3Label.setText("Led3 luminosity value ["+(int)Math.round(m_LivePanLed3ValScrollB.getValue()/655.35)+"%] :");
				Long LedGoal = new Long(0xFFFFFFFFL | (((long)m_LivePanLed3ValScrollB.getValue())<<32));
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"Led3Goal",LedGoal,false);
			}
			else if(EventSource==m_LivePanLed4ValScrollB)
			{
				m_LivePanLed4Label.setText("Led4 luminosity value ["+(int)Math.round(m_LivePanLed4ValScrollB.getValue()/655.35)+"%] :");
				Long LedGoal = new Long(0xFFFFFFFFL | (((long)m_LivePanLed4ValScrollB.getValue())<<32));
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"Led4Goal",LedGoal,false);
			}
			else if(EventSource==m_LivePanLed5ValScrollB)
			{
				m_LivePanLed5Label.setText("Led5 luminosity value ["+(int)Math.round(m_LivePanLed5ValScrollB.getValue()/655.35)+"%] :");
				Long LedGoal = new Long(0xFFFFFFFFL | (((long)m_LivePanLed5ValScrollB.getValue())<<32));
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"Led5Goal",LedGoal,false);
			}
		}
		catch(Exception e)
		{// No connected device possible
			e.printStackTrace();
		}
	}


	public void stateChanged(ChangeEvent ChgEvt)
	{
		Object EvtSource = ChgEvt.getSource();
		// On a tab switch with a device set, adjusts Options bit 0 and the refresh rate for the
		// new tab and requests that tab's data.
		if(EvtSource==getModel() && m_FDevice!=null)
		{
			Object SelComp = getSelectedComponent();
			int nRefreshTime = nDEVCOMTHREADSLEEPNORMAL;//default
			try
			{
				BitSet OptionsBits = (BitSet)(m_FDevice.getI2CLastValue(m_szI2CSEQNAME,"Options"));
				if(SelComp==m_LivePan)
				{// live panel
					// The Live tab clears bit 0 of Options, uses the short sleep time, and
					// requests the five LED goals and the thresholds.
					OptionsBits.clear(0);
					nRefreshTime = nDEVCOMTHREADSLEEPLIVE;
					m_FDevice.getI2CValue(m_szI2CSEQNAME,"Led1Goal");
					m_FDevice.getI2CValue(m_szI2CSEQNAME,"Led2Goal");
					m_FDevice.getI2CValue(m_szI2CSEQNAME,"Led3Goal");
					m_FDevice.getI2CValue(m_szI2CSEQNAME,"Led4Goal");
					m_FDevice.getI2CValue(m_szI2CSEQNAME,"Led5Goal");
					m_FDevice.getI2CValue(m_szI2CSEQNAME,"ButtonThreshold");
				}
				else if(SelComp==m_WrapParaPan)
				{// parameters panel
					// The parameters tab sets bit 0 and requests the version, network settings,
					// MAC, name, LED currents and power-up count.
					OptionsBits.set(0);
					m_FDevice.getValue("Version");
					m_FDevice.getValue("IPAddress");
					m_FDevice.getValue("MACAddress");
					m_FDevice.getValue("SubnetMask");
					m_FDevice.getValue("Name");
					m_FDevice.getI2CValue(m_szI2CSEQNAME,"MaxCurrentLed1");
					m_FDevice.getI2CValue(m_szI2CSEQNAME,"MaxCurrentLed2");
					m_FDevice.getI2CValue(m_szI2CSEQNAME,"MaxCurrentLed3");
					m_FDevice.getI2CValue(m_szI2CSEQNAME,"MaxCurrentLed4");
					m_FDevice.getI2CValue(m_szI2CSEQNAME,"MaxCurrentLed5");
					m_FDevice.getI2CValue(m_szI2CSEQNAME,"NbPowerUp");
				}
				else if(SelComp==m_SequPan)
				{// Seq panel
					OptionsBits.set(0);
				}
				// Options and the sleep time are written on every tab switch, so leaving Live
				// restores the normal rate.
				m_FDevice.setI2CValue(m_szI2CSEQNAME,"Options",OptionsBits);
				m_FDevice.setThreadSleepTime(nRefreshTime);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
//-----------------------------------------------------------------------------------------------
//INTERNAL classes
//-----------------------------------------------------------------------------------------------

	class CActionsCellRenderer extends JLabel implements ListCellRenderer<Object>
	{
		/**
		 * Renderer for the action list. One label is reused for every cell, so each call resets
		 * the font and the three colors before styling the entry.
		 */
		private final			Color			HIGHLIGHT_COLOR = new Color(206, 223, 247);
		private final			Color			KNOWN_COLOR		= new Color(51, 51, 51);
		private final			Color			JUMP_COLOR		= new Color(61, 140, 195);
		private final			Color			UNKNOWN_COLOR	= new Color(214, 128, 128);
		private final			Color			COMMENT_COLOR	= new Color(63, 127, 95);
		private final			Color			BREAK_BACKCOLOR	= Color.RED;
		private final			Color			BREAK_SELBACKCOLOR=new Color(255, 138, 138);
		private final			Color			BREAK_FORECOLOR	= Color.WHITE;
		
		
		public CActionsCellRenderer()
		{
			setOpaque(true);
			setFont(new Font("Courier", Font.PLAIN, 12));
		}

		public Component getListCellRendererComponent(JList<?> SequList, Object Value, int nIndex, boolean isSelected, boolean isCellHasFocus)
		{
			// Labels show their name in bold. Jumps are blue, or red when jump breakpoints are
			// enabled and the entry is a relative jump, a relative call or a return. Extensions
			// are italic, comments italic green, and unknown actions pink.
			FCOCSequActionPan Entry = (FCOCSequActionPan) Value;
			String szText = Entry.toString();
			setFont(new Font("Courier", Font.PLAIN, 12));
			
			// Default colors
			Color ForeColor = KNOWN_COLOR;
			Color SelectedBackColor = HIGHLIGHT_COLOR;
			Color BackColor = Color.WHITE;

			if(Entry.getClass()==FCOCSequActionLabel.class)
			{
				szText = ((FCOCSequActionLabel)Entry).getLabelName();
				setFont(new Font("Courier", Font.BOLD, 12));
			}
			else if(Entry.hasJumps())
			{// The action is a Jump
				if(m_SequPanDebugEnJumpsBPCB.isSelected() && (
						Entry.getClass()==FCOCSequActionJumpRel.class || Entry.getClass()==FCOCSequActionCallRel.class
						|| Entry.getClass()==FCOCSequActionReturn.class) )
				{
					ForeColor  = BREAK_FORECOLOR;
					BackColor = BREAK_BACKCOLOR;
					SelectedBackColor = BREAK_SELBACKCOLOR;
				}
				else
				{
					ForeColor = JUMP_COLOR;
				}
			}
			else if(Entry.getClass()==FCOCSequActionExtension.class)
			{// The action has no ID
				setFont(new Font("Courier", Font.ITALIC, 12));
			}
			else if(Entry.getClass()==FCOCSequActionComment.class)
			{
				setFont(new Font("Courier", Font.ITALIC, 12));
				ForeColor = COMMENT_COLOR;
			}
			else if(Entry.getClass()==FCOCSequActionUnknown.class)
			{// The action is not recognized
				ForeColor = UNKNOWN_COLOR;
			}
			else if(Entry.getClass()==FCOCSequActionBreakpoint.class)
			{// Colorize breakpoints (according to edit panels settings)
				FCOCSequActionBreakpoint BPEntry = (FCOCSequActionBreakpoint) Entry;
				byte cBPEnabledGroups = 0;
				if(m_SequPanDebugEnForcedBPCB.isSelected())
				{
					cBPEnabledGroups = 1;
				}
				for(int i=0; i<7; i++)
				{
					if(m_SequPanDebugEnGroupBPCBs[i].isSelected())
					{
						cBPEnabledGroups |= (2<<i);
					}
				}
				// A breakpoint turns red when its groups share a bit with the enabled mask, which
				// uses the debug config layout. With only the forced box checked the mask is 0x01,
				// so a breakpoint with groups 0x03 is red and one with 0x04 is not.
				if((cBPEnabledGroups&BPEntry.getGroups())!=0)
				{
					ForeColor  = BREAK_FORECOLOR;
					BackColor = BREAK_BACKCOLOR;
					SelectedBackColor = BREAK_SELBACKCOLOR;
				}
			}
			
			setText(szText);
			// Cut entries override the foreground with gray and strike the text through.
			if(Entry.isCutInProgress())
			{
				Map FontAttributes = getFont().getAttributes();
				ForeColor = Color.GRAY;
				FontAttributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
				setFont(new Font(FontAttributes));
			}
			setForeground(ForeColor);
			if(isSelected==true)
			{
				setBackground(SelectedBackColor);
			}
			else
			{
				setBackground(BackColor);
			}
			// Cells are drawn as enabled even while the list itself is disabled.
			setEnabled(true);
			return this;
		}
	}
	
	class IntegerPlainDocument extends PlainDocument
	{
		/**
		 * Accepts an insert only if the whole resulting text is an optional minus sign followed by
		 * at most ten digits. "-1234567890" passes; "12345678901" is dropped and the text stays
		 * unchanged. The numeric range is not checked here.
		 */
		public void insertString(int nOffset, String szString, AttributeSet Attrib) throws BadLocationException
		{
			String szCurrent = getText(0, getLength());
			String szBeforeOffset = szCurrent.substring(0, nOffset);
			String szAfterOffset = szCurrent.substring(nOffset, szCurrent.length());
			String szProposedResult = szBeforeOffset + szString + szAfterOffset;

			if (Pattern.compile("-?[0-9]{0,10}").matcher(szProposedResult).matches())
			{
				super.insertString(nOffset, szString, Attrib);
			}
		}
	}

	class DeviceNamePlainDocument extends PlainDocument
	{
		/**
		 * Accepts an insert only if the resulting text has at most 16 characters and no line
		 * break, because "." does not match line terminators. A 20-character paste is dropped
		 * whole.
		 */
		public void insertString(int nOffset, String szString, AttributeSet Attrib) throws BadLocationException
		{
			String szCurrent = getText(0, getLength());
			String szBeforeOffset = szCurrent.substring(0, nOffset);
			String szAfterOffset = szCurrent.substring(nOffset, szCurrent.length());
			String szProposedResult = szBeforeOffset + szString + szAfterOffset;

			if (Pattern.compile(".{0,16}").matcher(szProposedResult).matches())
			{
				super.insertString(nOffset, szString, Attrib);
			}
		}
	}
}

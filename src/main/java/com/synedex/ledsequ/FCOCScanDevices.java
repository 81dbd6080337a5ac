package com.synedex.ledsequ;

import com.synedex.devices.FCOCDevice;
import com.synedex.devices.FCOCIPDevice;
import com.synedex.devices.FCOCRegisterBase;
import com.synedex.devices.FCOIIPDeviceEvent;
import com.synedex.utils.FCOCUtils;
import com.synedex.utils.FCOISimpleEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Frame that queries I2C addresses 0x08 to 0x77 through the sequencer bridge and lists each device
 * that answers with its type, version and name. The scan is driven by replies: each callback sends
 * the next request.
 */
public class FCOCScanDevices extends JFrame implements Runnable, FCOIIPDeviceEvent, ActionListener
{
	/**
	 * Steps for the current address. SKIP marks an address that did not answer, so the next value
	 * reply only moves on to the next address.
	 */
	private enum	EState{GETADD, GETTYPE, GETVERSION, GETNAME, SKIP};
	
	private final JButton m_ScanB = new JButton("Scan bus to find devices...");
	private JTable m_ResultTable;
	/**
	 * Keep this text in step with the 0x68 skip in dataI2CDevEvtOccured.
	 */
	private final JLabel m_WarnL = new JLabel("Warning : Address 0x68 (104) is not displayed (RTC reserved) !");
	
	/**
	 * Row being built for the current address. It is reset when an address answers and inserted
	 * into the table once the name is read.
	 */
	private String [] m_szNewRow = {"","","",""};
	
	private FCOISimpleEvent m_ScanNetEvtInterface;
	private boolean m_isScanning = false; // True while a scan is running
	private String m_szIPAddress;
	private final String m_szI2CSEQNAME = "Sequencer";

	FCOCIPDevice m_FModTCP;
	
	/**
	 * 7-bit address being queried. Commands send it as (address<<1)|1, so 0x08 gives 0x11.
	 */
	private int	m_nCurI2CAdd = 0x08;
	private EState	m_State;
	
	/**
	 * Both the listener and the device address are required, and a null for either throws
	 * NullPointerException. Failure to load the icons only prints a stack trace.
	 */
	public FCOCScanDevices(FCOISimpleEvent ScanNetEvtInterface, String szIPDevice, int nX, int nY)
	{
		super("Scan devices on I2C bus");

		try
		{
		    ArrayList<Image> imageList = new ArrayList<Image>();
		    imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCScanDevices.class.getResource("/images/logo198px.gif")));
		    imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCScanDevices.class.getResource("/images/logo75px.gif")));
		    imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCScanDevices.class.getResource("/images/logo40px.gif")));
		    imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCScanDevices.class.getResource("/images/logo32px.png")));
		    this.setIconImages(imageList);
		}
		catch (Exception e){e.printStackTrace();}
		
		if (ScanNetEvtInterface != null)
		{
			m_ScanNetEvtInterface = ScanNetEvtInterface;
			if (szIPDevice != null)
			{
				m_szIPAddress = szIPDevice;
				// Create top panel (button)
				m_ScanB.addActionListener(this);
				m_WarnL.setForeground(Color.red);
				JPanel TopPane = new JPanel();
				TopPane.add(m_ScanB);
				TopPane.add(m_WarnL);
				TopPane.setPreferredSize(new Dimension(420, 60));
				
				// Create Table
				String[][] aszTableData = {{}}; // No data
				String[] aszColumns = {"Address", "Type", "Version", "Name"};
				
				DefaultTableModel ResultTableModel = new DefaultTableModel(aszTableData, aszColumns); 
				m_ResultTable = new JTable(ResultTableModel)
				// TableModel is unchangeable !
			    { 
			        public boolean isCellEditable(int rowIndex, int vColIndex)
			        {
			            return false;
			        } 
			    };
			    m_ResultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			    
			    JScrollPane TablePane = new JScrollPane(m_ResultTable);

			    JPanel CenterPane = new JPanel();
			    
			    CenterPane.setLayout(new BoxLayout(CenterPane, BoxLayout.LINE_AXIS));
			    
			    JPanel tableContainer = new JPanel(new GridLayout(1, 1));
			    tableContainer.setBorder(BorderFactory.createTitledBorder("Devices Found"));
			    tableContainer.add(TablePane);
			    TablePane.setPreferredSize(new Dimension(520, 130));
			    CenterPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
			    CenterPane.add(tableContainer);
			    
			    TableColumnModel TableColsModel = m_ResultTable.getColumnModel();
			    
			    TableColsModel.getColumn(0).setPreferredWidth(60);
			    TableColsModel.getColumn(1).setPreferredWidth(40);
			    TableColsModel.getColumn(2).setPreferredWidth(110);
			    TableColsModel.getColumn(3).setPreferredWidth(180);

			    // Main frame definition
			    this.setSize(400, 400);
			    this.setMinimumSize(new Dimension(400, 200));
			    this.setResizable(true);
			    
			    // Keep the window on the default screen
				GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
				GraphicsDevice gd = ge.getDefaultScreenDevice();
				int nMonWidth = gd.getDisplayMode().getWidth();
				// Moves the 400-pixel-wide window left so it fits the default screen, e.g. nX 1800
				// on a 1920 screen becomes 1520. nY is used as given.
				if (nX > (nMonWidth - 400)) nX = nMonWidth - 400;
				this.setLocation(nX, nY);

			    JPanel Pane = new JPanel();
				BorderLayout MainLayout = new BorderLayout();
				Pane.setLayout(MainLayout);
				Pane.add(TopPane, BorderLayout.NORTH);
				Pane.add(CenterPane, BorderLayout.CENTER);

				this.setContentPane(Pane);
				this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			}
			else throw new NullPointerException("IPDevice is null !");
		}
		else throw new NullPointerException("ScanNetEvtInterface is null !");
	}

	/**
	 * Creates a new device connection for each scan and sends the query for address 0x08. The rest
	 * of the scan runs from the callbacks, with found devices inserted above the "Scanning..."
	 * row.
	 */
	private void startScan()
	{
		// Disable button
		m_ScanB.setEnabled(false);
		
		// Clear current table, and add "scanning" information
		clearTable();
		
		String szScanningString[] = {"", "", "", "Scanning..."};
		((DefaultTableModel) m_ResultTable.getModel()).addRow(szScanningString);
		try
		{
			// Init FModTCP Object
			m_FModTCP = new FCOCIPDevice(m_szIPAddress, 32, this);
			
			// Rise up tcp poll frequency to 100Hz (10ms, 1/100s)
			m_FModTCP.setThreadSleepTime(10);
			
			m_FModTCP.addSubDevice(m_szI2CSEQNAME, 0x55, 0x50, 0);
			
			m_FModTCP.addI2CDeviceRegister(m_szI2CSEQNAME, "SeqBridgeCmd", 0x54, 3, FCOCRegisterBase.nAT_RW, FCOCRegisterBase.nDT_ARRAY, false);
			m_FModTCP.addI2CDeviceRegister(m_szI2CSEQNAME, "SeqBridgeValue", 0x55, 16, FCOCRegisterBase.nAT_RW, FCOCRegisterBase.nDT_ARRAY, false);
			
			// Scan all address from 0x08 to 0x77.
			// 0x68 (RTC) is reserved and is skipped.
			m_isScanning = true;
			m_nCurI2CAdd = 8;
			// First, "get" command.
			m_State = EState.GETADD;
			// State and address must be set before this command goes out, because the reply is
			// handled using them.
			Byte[] NewCmd = { (byte)((m_nCurI2CAdd<<1)|1), (byte)0x00, (byte)0xC4 };
			m_FModTCP.setI2CValue(m_szI2CSEQNAME, "SeqBridgeCmd", NewCmd, true);
			// Reading the command register back starts the status polling in dataI2CDevEvtOccured.
			m_FModTCP.getI2CValue(m_szI2CSEQNAME, "SeqBridgeCmd");
		}
		catch (Exception e)
		{
			System.err.println("Exception : Create SyneDex device failed (" + e.getLocalizedMessage() + ")");
			// endScan deletes the partly built device, and the table is left with only the failure
			// row.
			endScan();
			clearTable();
			String szString[] = {"", "", "", "Scan failed ! Cannot create device."};
			((DefaultTableModel) m_ResultTable.getModel()).addRow(szString);
		}
	}
	
	/**
	 * Accepts a null device, so it can also run after device creation failed.
	 */
	private void endScan()
	{
		if (m_FModTCP != null)m_FModTCP.delete();
		m_FModTCP = null;
		m_isScanning = false;
		
		// Re-enable button
		m_ScanB.setEnabled(true);
	}
	
	@Override
	public void dispose()
	{
		// Closing the window while a scan runs ends the scan and deletes its device connection.
		endScan();
		super.dispose();
	}
	
	private void clearTable()
	{
		DefaultTableModel ResultTableModel = (DefaultTableModel) m_ResultTable.getModel();
		while (ResultTableModel.getRowCount() > 0) ResultTableModel.removeRow(0);
	}
	
	/**
	 * Runs the first scan right away, then shows the frame. Later scans come from the button.
	 */
	public void start()
	{
		startScan();
		this.setVisible(true);
	}
	
	/*
	 * actionPerformed
	 * 
	 * Buttons listener
	 */
	public void actionPerformed(ActionEvent ActEvent)
	{
		Object EventSource = ActEvent.getSource();
		if (EventSource == m_ScanB)
		{
			// Scan button
			startScan();
		}
	}

	/*
	 * comDevEvtOccured()
	 * 
	 * This method is called by SyneDex Library. It is used for notifying a communication error (cause=ERROR) and
	 * a connection state change (cause=CONNECTING, CONNECTED or DISCONNECTED).
	 */
	public void comDevEvtOccured(FCOCDevice Source, int nCause)
	{
		// Causes 0 and 1 are ignored. Any other cause stops a running scan and replaces the table
		// with an error row. Nothing happens when no scan is running.
		if (m_isScanning == true)
		{
			if ((nCause != nCONNECTING) && (nCause != nCONNECTED))
			{
				endScan();
				
				// Reset Data table and print error
				clearTable();
				String szString[] = {"", "", "", "Scan failed ! TCP connection error."};
				((DefaultTableModel) m_ResultTable.getModel()).addRow(szString);
			}
		}
		
	}

	/*
	 * dataDevEvtOccured()
	 * 
	 * This method is called by SyneDex Library. It is used for notifying the reception of a synchronized register
	 * (push/poll or poll). Device, register name and data are given.
	 */
	public void dataDevEvtOccured(FCOCDevice Source, String szRegisterName, Object Data)
	{
	}

	/*
	 * autoreadRegAddedToQueue()
	 * 
	 * This method is called by SyneDex Library. It is used for notifying that a register has been added to auto-read queue.
	 * Device and register name are given.
	 */
	public void autoreadRegAddedToQueue(FCOCDevice Source, String szRegisterName){}

	/*
	 * comI2CEvtOccured()
	 * 
	 * This method is called by SyneDex Library. It is used for notifying an I2C communication event.
	 * Any non-zero cause stops the scan.
	 */
	public void comI2CEvtOccured(FCOCIPDevice Source, String szI2CDeviceName, int nCause)
	{
		// Unlike comDevEvtOccured, this does not check m_isScanning.
		if (nCause != nOK)
		{
			endScan();

			// Reset Data table and print error
			clearTable();
			String szString[] = {"", "", "", "Scan failed ! I2C connection error."};
			((DefaultTableModel) m_ResultTable.getModel()).addRow(szString);
		}
	}

	/*
	 * dataI2CDevEvtOccured()
	 * 
	 * This method is called by SyneDex Library. It is used for notifying the reception of a synchronized register
	 * (push/poll or poll). Device, register name and data are given.
	 */
	public void dataI2CDevEvtOccured(FCOCIPDevice Source, String szI2CDeviceName, String szRegisterName, Object Data)
	{
		// Each step writes a command, polls SeqBridgeCmd until bit 64 clears, then reads
		// SeqBridgeValue and handles it according to m_State. Exceptions are only printed.
		DefaultTableModel ResultTableModel = (DefaultTableModel) m_ResultTable.getModel();
		
		try
		{
			switch(szRegisterName)
			{
			case "SeqBridgeCmd":
				Byte[] SeqBridgeCmd = (Byte[])Data;
				if ((SeqBridgeCmd[2] & 64) == 64)
				{
					// Pending, get status
					m_FModTCP.getI2CValue(m_szI2CSEQNAME, "SeqBridgeCmd");
				}
				else
				{
					// Command done, advance state
					if (m_State == EState.GETADD)
					{
						// Bit 32 on the address query means the address answered, so a fresh row
						// is started and the type is read. Otherwise SKIP, and the value reply
						// only advances the address.
						if ((SeqBridgeCmd[2] & 32) == 32) {m_szNewRow[0] = "0x"+FCOCUtils.toHexString(m_nCurI2CAdd)+" ("+m_nCurI2CAdd+")"; m_szNewRow[1] = ""; m_szNewRow[2] = ""; m_szNewRow[3] = ""; m_State = EState.GETTYPE;}
						else m_State = EState.SKIP;
					}
					else if (m_State == EState.GETTYPE)m_State = EState.GETVERSION;
					else if (m_State == EState.GETVERSION)m_State = EState.GETNAME;
					
					// Get value
					m_FModTCP.getI2CValue(m_szI2CSEQNAME, "SeqBridgeValue");
				}
				break;
			
			case "SeqBridgeValue":
				Byte[] SeqBridgeValue = (Byte[])Data;
				// The type is shown as bytes 2-3, a dot, then bytes 0-1.
				if (m_State == EState.GETTYPE)
				{
					// Display type
					m_szNewRow[1] = FCOCUtils.byteArrayLEToInt(SeqBridgeValue, 2, 2) + "." + FCOCUtils.byteArrayLEToInt(SeqBridgeValue, 0, 2);

					// Get version
					Byte[] NewCmd = { (byte)((m_nCurI2CAdd<<1)|1), (byte)0x01, (byte)0xC4 };
					m_FModTCP.setI2CValue(m_szI2CSEQNAME, "SeqBridgeCmd", NewCmd, true);
					m_FModTCP.getI2CValue(m_szI2CSEQNAME, "SeqBridgeCmd");
					break;
				}
				else if (m_State == EState.GETVERSION)
				{
					// Display version
					if (SeqBridgeValue[4] == 0)
					{
						// With byte 4 zero, two 16-bit words are shown. Otherwise bytes 3,2 give
						// HW and bytes 1,0 give FW, e.g. 02 01 03 01 gives HW:1.3/FW:1.2.
						m_szNewRow[2] = "FW:" + FCOCUtils.byteArrayLEToInt(SeqBridgeValue, 2, 2) + "." + FCOCUtils.byteArrayLEToInt(SeqBridgeValue, 0, 2);
					}
					else
					{
						m_szNewRow[2] = "HW:" + FCOCUtils.byteArrayLEToInt(SeqBridgeValue, 3, 1) + "." + FCOCUtils.byteArrayLEToInt(SeqBridgeValue, 2, 1) + "/";
						m_szNewRow[2] += "FW:" + FCOCUtils.byteArrayLEToInt(SeqBridgeValue, 1, 1) + "." + FCOCUtils.byteArrayLEToInt(SeqBridgeValue, 0, 1);
					}
					
					// Get name
					Byte[] NewCmd = { (byte)((m_nCurI2CAdd<<1)|1), (byte)0x15, (byte)0xD0 };
					m_FModTCP.setI2CValue(m_szI2CSEQNAME, "SeqBridgeCmd", NewCmd, true);
					m_FModTCP.getI2CValue(m_szI2CSEQNAME, "SeqBridgeCmd");
					break;
				}
				else if (m_State == EState.GETNAME)
				{
					// Display name (stored reversed, null terminated)
					StringBuilder NameBuilder = new StringBuilder();
					// Reads from index 15 downward and stops at a zero byte or after index 0.
					// Bytes 15='A', 14='B', 13='C', 12=0 give "ABC".
					int nPointer = 15;
					while(SeqBridgeValue[nPointer] != 0)
					{
						NameBuilder.append((char)SeqBridgeValue[nPointer--].byteValue());
						if (nPointer < 0)break;
					}
					// Inserted above the last row so "Scanning..." stays at the bottom. The model
					// copies the values, so m_szNewRow can be refilled for the next device.
					m_szNewRow[3] = NameBuilder.toString();
					// Display all information
					ResultTableModel.insertRow(ResultTableModel.getRowCount() - 1, m_szNewRow);
				}
				
				// Finally, "get" information about next address
				m_State = EState.GETADD;
				// Reached from GETNAME and from SKIP. The type and version branches break out
				// before this.
				m_nCurI2CAdd++;
				
				// Skip 0x68 
				if (m_nCurI2CAdd ==  0x68)m_nCurI2CAdd++;
				
				// 0x77 is the last address queried, and reaching 0x78 ends the scan.
				if (m_nCurI2CAdd < 0x78)
				{
					Byte[] NewCmd = { (byte)((m_nCurI2CAdd<<1)|1), (byte)0x00, (byte)0xC4 };
					m_FModTCP.setI2CValue(m_szI2CSEQNAME, "SeqBridgeCmd", NewCmd, true);
					m_FModTCP.getI2CValue(m_szI2CSEQNAME, "SeqBridgeCmd");
				}
				else
				{
					// Unset scanning flag
					endScan();
					// Remove last line
					ResultTableModel.removeRow(ResultTableModel.getRowCount() - 1);
					// Add scan stop information
					String szStopped[] = {"", "", "", "Scan finished !"};
					// Replaces the "Scanning..." row removed just above.
					ResultTableModel.addRow(szStopped);
				}
				
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			endScan();
		}
	}

	/*
	 * autoreadI2CRegAddedToQueue()
	 * 
	 * This method is called by SyneDex Library. It is used for notifying that a register has been added to auto-read queue.
	 * Device and register name are given.
	 */
	public void autoreadI2CRegAddedToQueue(FCOCDevice Source, String szI2CDeviceName, String szRegisterName){}

	/*
	 * run()
	 * 
	 * Empties the result table.
	 */
	public void run()
	{
		DefaultTableModel ResultTableModel = (DefaultTableModel) m_ResultTable.getModel();
		while (ResultTableModel.getRowCount() > 0) ResultTableModel.removeRow(0);
	}
}

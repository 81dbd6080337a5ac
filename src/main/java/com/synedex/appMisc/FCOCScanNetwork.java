package com.synedex.appMisc;

import com.synedex.utils.FCOCUtils;
import com.synedex.utils.FCOISimpleEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Class to scan a network to find devices.
 */
public class FCOCScanNetwork extends JFrame implements ActionListener, ListSelectionListener {

	/**
	 * Scan button.
	 */
	private final JButton m_ScanB = new JButton("Scan network to find devices...");
	
	/**
	 * Type wanted (to have only one type found).
	 * Set to 0 to accepts all devices.
	 */
	private long m_lTypeToFind = 0;

	/**
	 * Result table.
	 */
	protected JTable m_ResultTable;

	/**
	 * Interface to sent event when a device has been selected.
	 */
	protected FCOISimpleEvent m_ScanNetEvtInterface;

	/** IP Address selected in the tables. */
	protected String m_szIPAddressSelected = "";

	/**
	 * Constructor to create an instance of FCOCScanNetwork
	 * 
	 * @throws HeadlessException
	 */
	protected FCOCScanNetwork(FCOISimpleEvent ScanNetEvtInterface, String szTitle) throws HeadlessException
	{
		// This constructor sets no window icons; the public one does. Both call init, which throws
		// NullPointerException when the listener is null.
		super(szTitle);
		init(ScanNetEvtInterface);
	}

	public FCOCScanNetwork(FCOISimpleEvent ScanNetEvtInterface) {
		super("Scan network");
		/* Set the icons for this window and children windows */
		try {
			ArrayList<Image> imageList = new ArrayList<Image>();
			// Any exception while loading the icons is printed, and construction goes on to init
			// without them.
			imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCScanNetwork.class.getResource("/images/logo198px.gif")));
			imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCScanNetwork.class.getResource("/images/logo75px.gif")));
			imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCScanNetwork.class.getResource("/images/logo40px.gif")));
			imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCScanNetwork.class.getResource("/images/logo32px.png")));
			setIconImages(imageList);
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		init(ScanNetEvtInterface);
	}

	/**
	 * Init function, to make all the default inits for the class.
	 */
	private void init(FCOISimpleEvent ScanNetEvtInterface)
	{
		if (ScanNetEvtInterface != null)
		{
			m_ScanNetEvtInterface = ScanNetEvtInterface;
			m_ScanB.addActionListener(this);
			JPanel TopPane = new JPanel();
			
			TopPane.add(m_ScanB);
			TopPane.setPreferredSize(new Dimension(420, 35));

			// The model starts with one blank row padded to the five columns; scan() removes it
			// before adding results.
			String[][] aszTableData = {{}};
			// Column order matters elsewhere: index 0 (MAC) is the duplicate key in scan(), and
			// index 1 (IP) is read in valueChanged.
			String[] aszColumns = {"MAC Address", "IP Address", "Type", "Version", "Name"};

			DefaultTableModel ResultTableModel = new DefaultTableModel(aszTableData, aszColumns);
			/* Create table with read-only cells */
			m_ResultTable = new JTable(ResultTableModel) {

				@Override
				public boolean isCellEditable(int rowIndex, int vColIndex) {
					return false;
				}
			};
			// With single selection, getSelectedRow() names the one device picked.
			m_ResultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			m_ResultTable.getSelectionModel().addListSelectionListener(this);

			JScrollPane TablePane = new JScrollPane(m_ResultTable);

			JPanel CenterPane = new JPanel();
			CenterPane.setLayout(new BoxLayout(CenterPane, BoxLayout.LINE_AXIS));

			JPanel tableContainer = new JPanel(new GridLayout(1, 1));
			tableContainer.setBorder(BorderFactory.createTitledBorder("Devices Found"));
			tableContainer.add(TablePane);
			TablePane.setPreferredSize(new Dimension(520, 130));
			CenterPane.setBorder(BorderFactory.createEmptyBorder(5,5,0,5));
			CenterPane.add(tableContainer);

			/* Align columns of the tables */
			TableColumnModel TableColsModel = m_ResultTable.getColumnModel();
			TableColsModel.getColumn(0).setPreferredWidth(120);
			TableColsModel.getColumn(1).setPreferredWidth(100);
			TableColsModel.getColumn(2).setPreferredWidth(50);
			TableColsModel.getColumn(3).setPreferredWidth(90);
			TableColsModel.getColumn(4).setPreferredWidth(190);

			// 200 is also the base height in scan()'s resize formula. The window is not
			// user-resizable, so only scan() changes its height.
			this.setSize(600, 200);
			this.setResizable(false);

			FCOCUtils.centerFrame(FCOCScanNetwork.this);

			JPanel Pane = new JPanel();
			BorderLayout MainLayout = new BorderLayout();
			Pane.setLayout(MainLayout);

			Pane.add(TopPane, BorderLayout.NORTH);
			Pane.add(CenterPane, BorderLayout.CENTER);

			this.setContentPane(Pane);

			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		}
		else
			throw new NullPointerException("ScanNetEvtInterface is null !");
	}
	
	/**
	 * Function to scan the network to find devices.
	 */
	protected void scan()
	{
		// The whole scan runs later on the event dispatch thread, so the table and window size are
		// changed there; scan() itself returns at once.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run()
			{
				DefaultTableModel ResultTableModel = (DefaultTableModel)(m_ResultTable.getModel());
				// Clearing first means each scan lists only the answers from that scan.
				while (ResultTableModel.getRowCount() > 0)
				{
					ResultTableModel.removeRow(0);
				}

				// Bytes not set below stay 0.
				byte[] acScanPacketBytes = new byte[12];
				acScanPacketBytes[1] = 0x21; //33
				acScanPacketBytes[5] = 0x04;
				acScanPacketBytes[7] = 0x01;
				acScanPacketBytes[8] = 0x15; //21
				acScanPacketBytes[9] = 0x11; //17
				acScanPacketBytes[10] = (byte) 0xEA;
				acScanPacketBytes[11] = (byte) 0xC8;

				byte[] acScanPacketAddress = new byte[]{(byte)255, (byte)255, (byte)255, (byte)255};

				try
				{
					// The same packet object is sent through every IPv4 address.
					DatagramPacket ScanPacket = new DatagramPacket(acScanPacketBytes, 12, InetAddress.getByAddress(acScanPacketAddress), 7010);

					Enumeration<NetworkInterface> NetItfs = NetworkInterface.getNetworkInterfaces();
					while (NetItfs.hasMoreElements())
					{
						NetworkInterface NetItf = NetItfs.nextElement();

						Enumeration<InetAddress> NetItfAddresses = NetItf.getInetAddresses();
						while (NetItfAddresses.hasMoreElements())
						{
							InetAddress NetItfAddress = NetItfAddresses.nextElement();
							// Binding to each local address with port 0 (any free port) sends
							// the broadcast out through that address and collects its answers
							// on that socket, which is closed however the address ends.
							try (DatagramSocket ScanSocket = new DatagramSocket(new InetSocketAddress(NetItfAddress, 0)))
							{
								// Exact class comparison: only IPv4 addresses send and listen. For
								// other addresses the socket is opened and closed unused.
								if (NetItfAddress.getClass() == Inet4Address.class)
								{
									System.out.print("Interface " + NetItf.getDisplayName() + " : ");

									// A failed send is only printed; the socket still waits for
									// answers, which normally ends in a timeout.
									try {
										ScanSocket.send(ScanPacket);
										System.out.println("Sent");
									} catch (Exception e)
									{
										System.out.println("Error (" + e.getLocalizedMessage() + ")");
									}
									// The timeout applies to each receive, so every answer
									// restarts the 500 ms wait. The loop below ends only through
									// SocketTimeoutException or another IOException, both caught
									// below, which moves on to the next address.
									ScanSocket.setSoTimeout(500);

									byte[] ScanAnswerBytes = new byte[256];
									// Receives at most 250 bytes into the shared buffer.
									DatagramPacket ScanAnswerPacket = new DatagramPacket(ScanAnswerBytes, 250);

									while (true)
									{
										String szFoundAddress;
										ScanSocket.receive(ScanAnswerPacket);
										szFoundAddress = ScanAnswerPacket.getAddress().toString();
										szFoundAddress = szFoundAddress.substring(1).trim();
										System.out.println("Answer from " + szFoundAddress);
										
										// Answers that fail this header check are printed and
										// ignored. Bytes 7 to 10 then form the type as an unsigned
										// big-endian 32-bit value; the masks stop sign extension,
										// so 00 01 00 02 gives 65538. A nonzero m_lTypeToFind that
										// differs skips to the next receive. The type text shows
										// two 16-bit halves, so the same bytes read "1.2".
										if ((ScanAnswerBytes[0] == 0) && (ScanAnswerBytes[1]==0x23) 
												&& (ScanAnswerBytes[2] == 0) && (ScanAnswerBytes[3]==0)
												&& (ScanAnswerBytes[3] == 0) && (ScanAnswerBytes[5] == 0x22))
										{
											/* Get device type */
											long lType = (((long)(ScanAnswerBytes[7] << 24) & 0x00000000FF000000L)
													| ((long)(ScanAnswerBytes[8] << 16) & 0x0000000000FF0000L)
													| ((long)(ScanAnswerBytes[9] << 8) & 0x000000000000FF00L)
													| ((long)(ScanAnswerBytes[10]) & 0x00000000000000FFL));

											/* If we are looking for a specified type and the type
											 * found doesn't fit, the device is leave.
											 */
											if ((m_lTypeToFind!=0) && (m_lTypeToFind!=lType))
												continue;
											
											/* Get type */
											String szType = ""+((ScanAnswerBytes[7]&0xFF)*256+(ScanAnswerBytes[8]&0xFF))+"."+((ScanAnswerBytes[9]&0xFF)*256+(ScanAnswerBytes[10]&0xFF));

											/* Get version */
											String szVersion = "";
											// A zero byte 12 gives a firmware-only version
											// "FW:b13.b15", which skips byte 14. Otherwise bytes
											// 12 to 15 of 02 01 03 07 give "HW:2.1/FW:3.7".
											if (ScanAnswerBytes[12] == 0)
											{
												szVersion = "FW:"+(ScanAnswerBytes[13]&0xFF)+"."+(ScanAnswerBytes[15]&0xFF);
											}
											else
											{
												szVersion = "HW:"+(ScanAnswerBytes[12]&0xFF)+"."+(ScanAnswerBytes[13]&0xFF)
														+"/"+"FW:"+(ScanAnswerBytes[14]&0xFF)+"."+(ScanAnswerBytes[15]&0xFF);

											}

											/* Get name */
											String szName = FCOCUtils.byteArrayToString(ScanAnswerBytes, 17, 16);
											
											/* Get MAC address */
											String szMac = "";
											// Bytes 34 to 39 become pairs of uppercase hex digits
											// separated by spaces; 0x0A gives "0A". The trailing
											// space is trimmed after the loop.
											for (int i = 0; i < 6; i++)
											{
												szMac += Integer.toHexString((ScanAnswerBytes[34+i]>>4)&0xF).toUpperCase(Locale.ENGLISH)
														+ Integer.toHexString(ScanAnswerBytes[34+i]&0xF).toUpperCase(Locale.ENGLISH) + " ";
											}
											szMac = szMac.trim();

											/* Check if this MAC address is already present in the result */
											boolean isAlreadyInTable = false;
											// A device that answers more than once, on this or
											// another address, stays listed once, with the first
											// IP address seen.
											for (int i = 0; i < ResultTableModel.getRowCount(); i++)
											{
												String szMACStored = (String) ((Vector<?>)ResultTableModel.getDataVector().elementAt(i)).elementAt(0);
												if (szMac.equals(szMACStored))
												{
													isAlreadyInTable = true;
													break;
												}
											}
											/* If the MAC address is different */
											if (isAlreadyInTable==false)
											{
												String[] szNewRow = new String[]{szMac, szFoundAddress, szType, szVersion, szName};
												ResultTableModel.addRow(szNewRow);
											}

											/* Resize the window to fit the rows */
											int nTabHeight = m_ResultTable.getParent().getHeight();
											int nRowHeight = m_ResultTable.getRowHeight();
											// The resize runs even for a duplicate. Example:
											// viewport 130, row height 16, 10 rows gives 200 - 130
											// + 160 = 230, so the window becomes 600x230. With 5
											// rows the result is 150, and the size stays
											// unchanged.
											int nNewHeight = 200 - nTabHeight + ResultTableModel.getRowCount()*nRowHeight;
											// Caps the height so many answers scroll inside the
											// table instead of growing the window further.
											if (nNewHeight > 600)
												nNewHeight = 600;
											if (nNewHeight > 200)
											{
												FCOCScanNetwork.this.setSize(600, nNewHeight);
											}
										}
									}
								}
							} catch (SocketTimeoutException Exc)
							{/* Do nothing: no more answers on this interface */}
							catch (IOException e)
							{
								// Other I/O errors on one address are printed, and the scan goes
								// on with the next address.
								e.printStackTrace();
							}
						}
					}
				} catch (SocketException e)
				{
					// An error while listing interfaces ends the whole scan, keeping the rows
					// already added.
					e.printStackTrace();
				} catch (UnknownHostException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	public void start(long lTypeToFind)
	{
		// Stored before scan() queues its work, so the queued run sees this filter. 0 accepts
		// every type.
		m_lTypeToFind = lTypeToFind;
		scan();
		// The scan is only queued here; it runs on the event thread after the window is shown.
		this.setVisible(true);
	}
	
	/**
	 * Only the Scan button registers this listener, so other sources are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent ActEvent)
	{
		/* Get the event source */
		Object EventSource = ActEvent.getSource();

		/* If the scan button was reached */
		if (EventSource == m_ScanB)
			scan();
	}

	@Override
	public void valueChanged (ListSelectionEvent ListSelEvt) throws NullPointerException
	{
		int nSelectedRow = -1;
		// Acts once per settled selection, not on each intermediate adjusting event.
		if (ListSelEvt.getSource() == m_ResultTable.getSelectionModel()
				&& ListSelEvt.getValueIsAdjusting() == false)
		{
			nSelectedRow = m_ResultTable.getSelectedRow();

			/* If a row is selected */
			if (nSelectedRow >= 0)
			{
				/* Save the IP Address selected */
				m_szIPAddressSelected = (String) m_ResultTable.getModel().getValueAt(nSelectedRow, 1);

				// Printed to standard output only; the value is kept for getIPAddressSelected().
				System.out.println("IP Address selected: "+m_szIPAddressSelected);
				
				// The listener gets this frame and can call getIPAddressSelected() to read the
				// chosen address.
				m_ScanNetEvtInterface.simpleEventPerformed(this);

				// Clearing fires valueChanged again with no selected row, which the check above
				// ignores. This lets the same row be picked again.
				m_ResultTable.removeRowSelectionInterval(0, m_ResultTable.getRowCount()-1);
			}

		}
	}

	/**
	 * Getter function of the member "m_szIPAddressSelected".
	 * @return IP Address selected.
	 */
	public String getIPAddressSelected()
	{
		// Returns "" until a row is chosen. Afterwards it keeps the last choice, even across new
		// scans.
		return m_szIPAddressSelected;
	}

}

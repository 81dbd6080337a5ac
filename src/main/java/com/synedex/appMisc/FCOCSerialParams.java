package com.synedex.appMisc;

import Serialio.SerialConfig;
import Serialio.SerialPortLocal;

import com.synedex.jcomponents.FCOCGridBagJPanel;
import com.synedex.jcomponents.FCOCIntHexAddPanel;
import com.synedex.utils.FCOCUtils;
import com.synedex.utils.FCOISimpleEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Class used to set serial parameters (port, bit rate, addresses...).
 */
public class FCOCSerialParams extends JFrame
										implements ActionListener, ListSelectionListener{

	/**
	 * ComboBox containing the list of available serial ports.
	 */
	private final JComboBox<String> m_ComPortCB = new JComboBox<String>();

	/** ComboBox containing the list of available bit rates. */
	private final JComboBox<String> m_BitRateCB = new JComboBox<String>();

	/** Text field to enter bit rate if not indexed in m_BitRateCB. */
	private final JTextField m_BitRateNonIndexed = new JTextField();
	
	/** IntHexAddPanel to set the local address. */
	private final FCOCIntHexAddPanel m_LocalAddress = new FCOCIntHexAddPanel("", 0x01, 1, 0xFF, null);

	/** IntHexAddPanel to set the remote address. */
	private final FCOCIntHexAddPanel m_RemoteAddress = new FCOCIntHexAddPanel("", 0x55, 1, 0xFF, null);

	/** Cancel button to close this dialog without accept settings. */
	private final JButton m_CancelButton = new JButton("Cancel");

	/** OK button to accept settings and close this dialog. */
	private final JButton m_OKButton = new JButton("OK");

	/** Parameter to send event when OK or Cancel has been pressed. */
	private FCOISimpleEvent m_SerialParaEventInterface;

	/** Serial configuration set by the user (null if cancelled). */
	private SerialConfig m_SerCfg;


	/**
	 * Constructor for class FCOCSerialParams. 
	 * 
	 * @param SerialParaEventInterface Parameter to inform when any button of this 
	 * dialog is pressed.
	 * @param SerCfg Serial configuration for ports and bit rate (can be null).
	 * @param nLocalAddress Local address (ignored if not from 1 to 255).
	 * @param nRemoteAddress Remote address (ignored if not from 1 to 255).
	 */
	public FCOCSerialParams(FCOISimpleEvent SerialParaEventInterface, SerialConfig SerCfg,
						int nLocalAddress, int nRemoteAddress)
	{
		super("Set serial parameters");
		// Everything is set up in init(); a null listener throws NullPointerException.
		init(SerialParaEventInterface, SerCfg, nLocalAddress, nRemoteAddress);
	}
	
	/**
	 * Init function, to make all the default inits for the class.
	 * 
	 * @param SerialParaEventInterface Parameter to inform when any button of this 
	 * dialog is pressed.
	 * @param SerCfg Serial configuration for ports and bit rate (can be null).
	 * @param nLocalAddress Local address (ignored if not from 1 to 255).
	 * @param nRemoteAddress Remote address (ignored if not from 1 to 255).
	 */
	private void init(	FCOISimpleEvent SerialParaEventInterface, SerialConfig SerCfg,
						int nLocalAddress, int nRemoteAddress)
	{
		// Unlike the scan window, icon loading here is not wrapped in a try block.
		ArrayList<Image> imageList = new ArrayList<Image>();
		imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCSerialParams.class.getResource("/images/logo198px.gif")));
		imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCSerialParams.class.getResource("/images/logo75px.gif")));
		imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCSerialParams.class.getResource("/images/logo40px.gif")));
		imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCSerialParams.class.getResource("/images/logo32px.png")));
		setIconImages(imageList);

		/******** Do init default ********/

		if (SerialParaEventInterface != null)
		{
			m_SerialParaEventInterface = SerialParaEventInterface;

			/* If a local address is specified */
			if ((nLocalAddress > 0) && (nLocalAddress <= 255))
				m_LocalAddress.setAddress(nLocalAddress);

			/* If a remote address is specified */
			if ((nRemoteAddress > 0) && (nRemoteAddress <= 255))
			m_RemoteAddress.setAddress(nRemoteAddress);

			JLabel PortLabel = new JLabel("Port:");
			JLabel BitRateLabel = new JLabel("Bit rate:");
			JLabel LocalAddLabel = new JLabel("Local address:");
			JLabel RemoteAddLabel = new JLabel("Remote address:");


			FCOCGridBagJPanel ParaPanel = new FCOCGridBagJPanel(5, 1, 5, 1);
			ParaPanel.add(PortLabel, 0, 0);
			ParaPanel.add(m_ComPortCB, 1, 0);

			ParaPanel.add(BitRateLabel, 0, 1);
			ParaPanel.add(m_BitRateCB, 1, 1);
			// With the listener already attached, adding the first rate selects it and fires
			// actionPerformed, which keeps the user-defined field disabled.
			m_BitRateCB.addActionListener(this);

			ParaPanel.add(m_BitRateNonIndexed, 1, 2);
			// Enabled only while "User defined" is the selected rate.
			m_BitRateNonIndexed.setEnabled(false);

			ParaPanel.add(LocalAddLabel, 0, 3);
			ParaPanel.add(m_LocalAddress, 1, 3, 1, 1, 10, 10, GridBagConstraints.BOTH, GridBagConstraints.WEST);

			ParaPanel.add(RemoteAddLabel, 0, 4);
			ParaPanel.add(m_RemoteAddress, 1, 4, 1, 1, 10, 10, GridBagConstraints.BOTH, GridBagConstraints.WEST);
			
			try {
				// The library path is read once and cached in ClassLoader.sys_paths. Clearing that
				// field by reflection makes the next native library load read the new property. If
				// the field is missing or cannot be accessed, the error is shown and the dialog
				// still opens.
				System.setProperty("java.library.path", "C:\\Windows\\SysWOW64\\");
				Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
				fieldSysPath.setAccessible(true);
				fieldSysPath.set(null, null);
			} catch(Exception Exc) {
				String szError = new StringBuilder("Unable to set library path: ").append(Exc.getMessage()).toString();
				System.err.println(szError);
				JOptionPane.showMessageDialog(this, szError);
			}
			
			
			// Ports are listed only when the OS name contains "Windows" and sun.cpu.isalist
			// contains "amd64"; otherwise only the port of the given configuration is listed.
			if (System.getProperty("os.name").contains("Windows") && System.getProperty("sun.cpu.isalist").contains("amd64")) {
				try {
					/* Get ports list */
					String[] aszPortNames = SerialPortLocal.getPortList();
					for (int i=0; i<aszPortNames.length; i++) {
						m_ComPortCB.addItem(aszPortNames[i]);
					}
					
					if (SerCfg != null)
						m_ComPortCB.setSelectedItem(SerCfg.getPortNameString());
				} catch (IOException IOExc) {
					String szError = new StringBuilder("Unable to list serial ports: ").append(IOExc.getMessage()).toString();
					System.err.println(szError);
					JOptionPane.showMessageDialog(this, szError);
				}
			}
			// Where no port is listed, the port of the given configuration stays the choice.
			if (m_ComPortCB.getItemCount() == 0 && SerCfg != null)
				m_ComPortCB.addItem(SerCfg.getPortNameString());
			/* Add default hardware bit rates */
			m_BitRateCB.addItem("4800");
			m_BitRateCB.addItem("9600");
			m_BitRateCB.addItem("19200");
			m_BitRateCB.addItem("38400");
			m_BitRateCB.addItem("57600");
			m_BitRateCB.addItem("115200");
			m_BitRateCB.addItem("230400");
			m_BitRateCB.addItem("460800");
			m_BitRateCB.addItem("921600");
			m_BitRateCB.addItem("User defined");
			if (SerCfg != null)
			{
				// Values below 115 are indexes into the rate list offset by 6, so 6 selects "4800"
				// and 7 selects "9600". Larger values are literal rates and go into the
				// user-defined field. The order of the addItem calls must stay in step with this
				// and with the +6 in actionPerformed.
				if (SerCfg.getBitRate() < 115)
					m_BitRateCB.setSelectedIndex(SerCfg.getBitRate()-6);
				else
				{
					m_BitRateCB.setSelectedItem("User defined");
					m_BitRateNonIndexed.setText(""+SerCfg.getBitRate());
				}
			}

			m_CancelButton.addActionListener(this);
			m_OKButton.addActionListener(this);

			JPanel ButtonsPane = new JPanel();
			ButtonsPane.add(m_CancelButton);
			ButtonsPane.add(m_OKButton);
			ButtonsPane.setPreferredSize(new Dimension(200, 35));

			this.setSize(250, 200);
			this.setResizable(false);

			FCOCUtils.centerFrame(FCOCSerialParams.this);

			JPanel Pane = new JPanel();
			BorderLayout MainLayout = new BorderLayout();
			Pane.setLayout(MainLayout);

			Pane.add(ParaPanel, BorderLayout.CENTER);
			Pane.add(ButtonsPane, BorderLayout.SOUTH);

			this.setContentPane(Pane);

			this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		}
		else
			throw new NullPointerException("SerialParaEventInterface is null !");
	}

	/**
	 * Function to start this dialog.
	 */
	public void start()
	{
		// The default button makes Enter act as OK.
		this.setVisible(true);

		/* Focus default button */
		getRootPane().setDefaultButton(m_OKButton);
		m_OKButton.requestFocusInWindow();
	}

	/**
	 * Getter function to get the serial configuration.
	 * 
	 * @return the serial configuration. null if the dialog was cancelled.
	 */
	public SerialConfig getSerialConfig()
	{
		return m_SerCfg;
	}

	/**
	 * Getter function to get the local address.
	 * 
	 * @return the local address, from 0x01 to 0xFF (1 to 255).
	 */
	public int getLocalAddress()
	{
		return m_LocalAddress.getAddress();
	}

	/**
	 * Getter function to get the remote address.
	 * 
	 * @return the remote address, from 0x01 to 0xFF (1 to 255).
	 */
	public int getRemoteAddress()
	{
		return m_RemoteAddress.getAddress();
	}

	/**
	 * Empty; present only because the class implements ListSelectionListener.
	 */
	public void valueChanged(ListSelectionEvent arg0)
	{
	}

	public void actionPerformed(ActionEvent ActEvt)
	{
		/* Get the event source */
		Object ActEvtSrc = ActEvt.getSource();

		// The frame is not closed here; the listener gets a null configuration from
		// getSerialConfig() and decides what to do. OK with no port to choose answers the same.
		if (ActEvtSrc == m_CancelButton || (ActEvtSrc == m_OKButton && m_ComPortCB.getSelectedItem() == null))
		{
			/* Set serial configuration to null */
			m_SerCfg = null;
			/* Send event to parent window */
			m_SerialParaEventInterface.simpleEventPerformed(this);
		}
		else if (ActEvtSrc == m_OKButton)
		{	
			/* Update serial configuration */
			m_SerCfg = new SerialConfig(m_ComPortCB.getSelectedItem().toString());
			/* If user defined bit rate is selected */
			if (m_BitRateCB.getSelectedItem().equals("User defined"))
			{
				// An empty or non-numeric entry makes parseInt throw, and no event is sent.
				m_SerCfg.setBitRate(Integer.parseInt(m_BitRateNonIndexed.getText()));
			}
			else
			{
				// Inverse of the mapping in init(): "115200" is index 5, giving 11.
				m_SerCfg.setBitRate(m_BitRateCB.getSelectedIndex() + 6);
			}
			// Data bits, stop bits, parity and handshake use fixed codes; the dialog offers no
			// choice for them.
			m_SerCfg.setDataBits(3);
			m_SerCfg.setStopBits(0);
			m_SerCfg.setParity(0);
			m_SerCfg.setHandshake(0);
			
			/* Send event to parent window */
			m_SerialParaEventInterface.simpleEventPerformed(this);
		}
		else if (ActEvtSrc == m_BitRateCB)
		{
			/* If user defined bit rate is selected */
			if (m_BitRateCB.getSelectedItem().equals("User defined"))
			{
				m_BitRateNonIndexed.setEnabled(true);
			}
			else
			{
				m_BitRateNonIndexed.setEnabled(false);
			}
			
		}
	}

}

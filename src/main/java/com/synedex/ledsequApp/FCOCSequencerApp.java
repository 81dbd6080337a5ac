/*
 * Builds and runs the main window of a desktop tool that drives an LED sequencer module over TCP,
 * with an I2C sequencer sub-device reached through it. The constructor assembles the menus, the
 * sequencer panel and a status bar, sends standard output and error to a log file, and makes the
 * frame a drop target for sequence files. Menu actions either open helper windows, which report
 * back through simpleEventPerformed or windowClosing, or pass device-type choices to the panel.
 * One shared connection object, m_FModTCP, is created in connectToDevice, handed to the panel and
 * torn down in disconnectFromDevice. Its communication and data callbacks update the status labels
 * and forward register values to the panel.
 */
package com.synedex.ledsequApp;

import com.synedex.appMisc.FCOCAbout;
import com.synedex.appMisc.FCOCEasyIPChange;
import com.synedex.appMisc.FCOCScanNetwork;
import com.synedex.appMisc.FCOCStatusBar;
import com.synedex.devices.FCOCDevice;
import com.synedex.devices.FCOCIPDevice;
import com.synedex.devices.FCOIIPDeviceEvent;
import com.synedex.errlog.FCOCErrLog;
import com.synedex.jcomponents.FCOCGridBagJPanel;
import com.synedex.ledsequ.FCOCScanDevices;
import com.synedex.ledsequ.FCOCSequencerGUI;
import com.synedex.ledsequ.FCOEI2CSeqRegisters;
import com.synedex.utils.FCOCUtils;
import com.synedex.utils.FCOISimpleEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Listens to its own menu items, to helper windows' completion notices, to device callbacks, and
 * to window events from itself and its helper windows, so every handler dispatches on the event
 * source by identity.
 */
public class FCOCSequencerApp extends JFrame implements FCOISimpleEvent, ActionListener, FCOIIPDeviceEvent, WindowListener {
    private static final long serialVersionUID = -221303271386962209L;

    /**
     * Set in the constructor; stays null if the log file cannot be opened, and the standard
     * streams are then left on the console.
     */
    private FCOCErrLog m_LogSystem = null;

    /**
     * Initial state of the Dietlin check box and of the action list built at start-up; the check
     * box changes at run time but this constant does not.
     */
    private static final boolean m_isDIETLINENABLED = false;
    private static final String m_szVersion = "Version 2.13 (14.10.2016)";

    /**
     * Default minimum frame size in pixels; the height may be cut to fit the screen, and the width
     * is restored from nFRAMEWIDTH when the debug variables are hidden.
     */
    private final int nFRAMEHEIGHT = 800;
    private final int nFRAMEWIDTH = 700;

    private final JMenuItem m_FileSaveMenuItem;
    private final JMenuItem m_FileOpenMenuItem;
    private final JMenuItem m_ScanNetMenuItem;
    private final JMenuItem m_ChangeIPMenuItem;
    private final JMenuItem m_CloseComMenuItem;
    private final JMenuItem m_ScanI2CBusMenuItem;
    private final JMenuItem m_LedSeq2MenuItem;
    private final JMenuItem m_LedSeq3MenuItem;
    private final JMenuItem m_LedSeq4MenuItem;
    private final JMenuItem m_CarrouselMenuItem;
    private final JMenuItem m_CarrouselSeqMenuItem;
    private final JMenuItem m_ForceAllMenuItem;
    private final JMenuItem m_DietlinOptionMenuItem;
    private final JMenuItem m_DisplaySeqVarsMenuItem;
    private final JMenuItem m_AboutMenuItem;

    private final FCOCSequencerGUI m_MainPanel = new FCOCSequencerGUI(this);
    private final FCOCStatusBar m_StatusBar = new FCOCStatusBar();

    /**
     * Address chosen in the scan or IP-change window; connectToDevice connects to it and the I2C
     * bus scan window receives it.
     */
    private String m_szIPAddress;


    /**
     * Helper windows are created anew on each menu action; these references identify the event
     * source in simpleEventPerformed and windowClosing.
     */
    private FCOCScanNetwork m_ScanWindow;
    private FCOCEasyIPChange m_EasyIPChangeWindow;
    private FCOCScanDevices m_ScanDevices;
    private final JLabel m_TCPComMessage = new JLabel("TCP com state : Disconnected");
    private final JLabel m_I2CComMessage = new JLabel("I2C bus state : NA");
    /**
     * The currently held connection, or null when disconnected; connectToDevice enables the close
     * and I2C-scan items, disconnectFromDevice disables them, and the IP-change notice is acted on
     * only while this is null.
     */
    private FCOCIPDevice m_FModTCP;
    /**
     * Name under which the I2C sequencer sub-device is registered; every I2C read and write in
     * this class goes through this name.
     */
    private final String m_szI2CSEQNAME = "Sequencer";


    /**
     * Builds the whole window and shows it, so the frame is already visible when the constructor
     * returns; main sets the close operation only afterwards.
     */
    public FCOCSequencerApp() {
        super("FMod-LEDSEQUENCER control application - " + m_szVersion);

        try {
            // The log file name includes this object's hashCode(), under a folder in the user's
            // home directory; if the file cannot be opened, the exception is printed and both
            // streams keep going to the console.
            m_LogSystem = new FCOCErrLog(this, System.getProperty("user.home") + "/SyneDex_Data/LedSequencerApp_" + hashCode() + ".err.log", "LedSequencer App " + m_szVersion);
            // From here on, every System.err.println in this class, including the com-error
            // messages, goes to the log's error stream.
            System.setErr(m_LogSystem.getErrPS());
            System.setOut(m_LogSystem.getOutPS());
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
        }

        final CDragDropListener DragDropListener = new CDragDropListener();
        // Makes files dropped anywhere on the frame reach CDragDropListener; the DropTarget
        // attaches itself to the frame, so no reference is kept.
        new DropTarget(this, DragDropListener);


        m_FileSaveMenuItem = new JMenuItem("Save sequence");
        m_FileSaveMenuItem.setMnemonic(KeyEvent.VK_S);
        m_FileSaveMenuItem.addActionListener(this);
        m_FileOpenMenuItem = new JMenuItem("Open sequence");
        m_FileOpenMenuItem.setMnemonic(KeyEvent.VK_S);
        m_FileOpenMenuItem.addActionListener(this);

        final JMenu FileMenu = new JMenu("File");
        FileMenu.add(m_FileSaveMenuItem);
        FileMenu.add(m_FileOpenMenuItem);

        m_ScanNetMenuItem = new JMenuItem("Scan network...");
        m_ScanNetMenuItem.setMnemonic(KeyEvent.VK_S);
        m_ScanNetMenuItem.addActionListener(this);
        m_CloseComMenuItem = new JMenuItem("Close connection");
        m_CloseComMenuItem.setMnemonic(KeyEvent.VK_C);
        m_CloseComMenuItem.addActionListener(this);
        // Disabled until connectToDevice has defined all registers, because there is nothing to
        // close or scan before a connection exists.
        m_CloseComMenuItem.setEnabled(false);
        m_ChangeIPMenuItem = new JMenuItem("Change IP Address easily...");
        m_ChangeIPMenuItem.setMnemonic(KeyEvent.VK_I);
        m_ChangeIPMenuItem.addActionListener(this);
        m_ScanI2CBusMenuItem = new JMenuItem("Scan I2C bus...");
        m_ScanI2CBusMenuItem.addActionListener(this);
        m_ScanI2CBusMenuItem.setEnabled(false);

        final JMenu ConnectionMenu = new JMenu("Connection");
        ConnectionMenu.add(m_ScanNetMenuItem);
        ConnectionMenu.add(m_CloseComMenuItem);
        ConnectionMenu.add(new JSeparator());
        ConnectionMenu.add(m_ChangeIPMenuItem);
        ConnectionMenu.add(m_ScanI2CBusMenuItem);

        // The radio group makes the device choices exclusive; dataI2CDevEvtOccured also selects
        // one of them in code when the module reports its type.
        final ButtonGroup DevTypesGroup = new ButtonGroup();

        m_LedSeq2MenuItem = new JRadioButtonMenuItem("FMod-LEDSEQUENCER 2");
        m_LedSeq2MenuItem.setSelected(true);
        m_LedSeq2MenuItem.setMnemonic(KeyEvent.VK_2);
        m_LedSeq2MenuItem.addActionListener(this);
        DevTypesGroup.add(m_LedSeq2MenuItem);

        m_LedSeq3MenuItem = new JRadioButtonMenuItem("FMod-LEDSEQUENCER 3");
        m_LedSeq3MenuItem.setMnemonic(KeyEvent.VK_3);
        m_LedSeq3MenuItem.addActionListener(this);
        DevTypesGroup.add(m_LedSeq3MenuItem);

        m_LedSeq4MenuItem = new JRadioButtonMenuItem("FMod-LEDSEQUENCER 4");
        m_LedSeq4MenuItem.setMnemonic(KeyEvent.VK_4);
        m_LedSeq4MenuItem.addActionListener(this);
        DevTypesGroup.add(m_LedSeq4MenuItem);

        m_CarrouselMenuItem = new JRadioButtonMenuItem("Carrousel");
        m_CarrouselMenuItem.setMnemonic(KeyEvent.VK_C);
        m_CarrouselMenuItem.addActionListener(this);
        DevTypesGroup.add(m_CarrouselMenuItem);

        m_CarrouselSeqMenuItem = new JRadioButtonMenuItem("Carrousel sequencer");
        m_CarrouselSeqMenuItem.setMnemonic(KeyEvent.VK_S);
        m_CarrouselSeqMenuItem.addActionListener(this);
        DevTypesGroup.add(m_CarrouselSeqMenuItem);

        // Also selected in code when the reported type matches none of the known codes; choosing
        // it by hand rebuilds the action list with -1.
        m_ForceAllMenuItem = new JRadioButtonMenuItem("Force all available actions");
        m_ForceAllMenuItem.setSelected(false);
        m_ForceAllMenuItem.setMnemonic(KeyEvent.VK_A);
        m_ForceAllMenuItem.addActionListener(this);
        DevTypesGroup.add(m_ForceAllMenuItem);

        m_DietlinOptionMenuItem = new JCheckBoxMenuItem("Dietlin actions enabled");
        m_DietlinOptionMenuItem.addActionListener(this);
        m_DietlinOptionMenuItem.setSelected(m_isDIETLINENABLED);


        final JMenu DevicesMenu = new JMenu("Device choice");
        DevicesMenu.add(m_LedSeq2MenuItem);
        DevicesMenu.add(m_LedSeq3MenuItem);
        DevicesMenu.add(m_LedSeq4MenuItem);
        DevicesMenu.add(m_CarrouselMenuItem);
        DevicesMenu.add(m_CarrouselSeqMenuItem);
        DevicesMenu.add(m_ForceAllMenuItem);
        DevicesMenu.add(new JSeparator());
        DevicesMenu.add(m_DietlinOptionMenuItem);

        final JMenu OptionsMenu = new JMenu("Options");
        m_DisplaySeqVarsMenuItem = new JCheckBoxMenuItem("Display debug options and sequence variables");
        m_DisplaySeqVarsMenuItem.addActionListener(this);
        m_DisplaySeqVarsMenuItem.setSelected(false);
        OptionsMenu.add(m_DisplaySeqVarsMenuItem);
        OptionsMenu.add(DevicesMenu);

        m_AboutMenuItem = new JMenuItem("About...");
        m_AboutMenuItem.setMnemonic(KeyEvent.VK_A);
        m_AboutMenuItem.addActionListener(this);

        final JMenu HelpMenu = new JMenu("Help");
        HelpMenu.add(m_AboutMenuItem);


        final JMenuBar MenuBar = new JMenuBar();
        MenuBar.add(FileMenu);
        MenuBar.add(ConnectionMenu);
        MenuBar.add(OptionsMenu);
        MenuBar.add(HelpMenu);

        this.setJMenuBar(MenuBar);



        // Starts with the -1 code, the one Force all uses, because no device type is known yet;
        // the Dietlin flag takes its initial value.
        m_MainPanel.buildAvailableActionsList(-1, m_isDIETLINENABLED);


        m_StatusBar.addJComponent(m_TCPComMessage);
        m_StatusBar.addJComponent(m_I2CComMessage);


        addWindowListener(this);

        // The sequencer panel takes all spare space (weights 10 and 10, fill BOTH), while the
        // status bar row has no vertical weight and keeps its height.
        final FCOCGridBagJPanel MainPanel = new FCOCGridBagJPanel(1, 1, 1, 1);
        MainPanel.add(m_MainPanel, 0, 0, 1, 1, 10, 10, GridBagConstraints.BOTH, GridBagConstraints.WEST);
        MainPanel.add(m_StatusBar, 0, 1, 1, 1, 10, 0);
        add(MainPanel);


        // Several icon sizes are given so the platform can pick a suitable one for each place it
        // shows the window icon.
        final ArrayList<Image> imageList = new ArrayList<Image>();
        imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCSequencerApp.class.getResource("/images/logo198px.gif")));
        imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCSequencerApp.class.getResource("/images/logo75px.gif")));
        imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCSequencerApp.class.getResource("/images/logo40px.gif")));
        imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCSequencerApp.class.getResource("/images/logo32px.png")));
        setIconImages(imageList);

        // Shrink the frame when the screen is smaller than the default height
        final Dimension DisplayDim = Toolkit.getDefaultToolkit().getScreenSize();
        int nHeight = nFRAMEHEIGHT;
        // Example: on a screen 768 pixels high, 768 - 40 = 728 is below 800, so the minimum height
        // becomes 728; on a 1080-pixel screen it stays 800.
        if (DisplayDim.height - 40 < nFRAMEHEIGHT) {
            nHeight = DisplayDim.height - 40;
        }
        setMinimumSize(new Dimension(nFRAMEWIDTH, nHeight));
        setResizable(true);


        FCOCUtils.centerFrame(this);

        setVisible(true);
    }

    /**
     * A failure to set the Metal look and feel is ignored, and the default look stays. Because
     * exit-on-close applies after the window listeners run, closing the frame first disconnects in
     * windowClosing and then ends the process.
     */
    public static void main(final String[] args) {
        try {
            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
        }
        catch (final Exception e) { }

        final FCOCSequencerApp App = new FCOCSequencerApp();
        App.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    }



    @Override
    public void actionPerformed(final ActionEvent e) {
        final Object EvtSource = e.getSource();

        if (EvtSource == m_FileSaveMenuItem) {
            m_MainPanel.saveSeqToFile();
        }
        else if (EvtSource == m_FileOpenMenuItem) {
            // Passes null, whereas the drop handler passes the path of the dropped file.
            m_MainPanel.readSeqFromFile(null);
        }
        else if (EvtSource == m_ScanNetMenuItem) {
            // The scan window reports its choice through simpleEventPerformed and its closing
            // through windowClosing. The main frame stays hidden until one of those handlers shows
            // it again.
            m_ScanWindow = new FCOCScanNetwork(this);
            m_ScanWindow.addWindowListener(this);
            m_ScanWindow.start(0L);
            setVisible(false);
        }
        else if (EvtSource == m_CloseComMenuItem) {
            disconnectFromDevice();
        }
        else if (EvtSource == m_ChangeIPMenuItem) {
            m_EasyIPChangeWindow = new FCOCEasyIPChange(this);
            m_EasyIPChangeWindow.addWindowListener(this);
            m_EasyIPChangeWindow.start(0L);
            setVisible(false);
        }
        else if (EvtSource == m_ScanI2CBusMenuItem) {
            // Opens the bus scan 5 pixels beyond this frame's right edge, level with its top;
            // unlike the other helper windows, it leaves the main frame visible.
            m_ScanDevices = new FCOCScanDevices(this, m_szIPAddress, getX()+getWidth()+5, getY());
            m_ScanDevices.addWindowListener(this);
            m_ScanDevices.start();
        }
        else if (EvtSource == m_LedSeq2MenuItem) {
            // Each device entry rebuilds the panel's action list with its own code (1, 3, 4, 5 or
            // 6); Force all uses -1, the value used at start-up.
            m_MainPanel.buildAvailableActionsList(1);
        }
        else if (EvtSource == m_LedSeq3MenuItem) {
            m_MainPanel.buildAvailableActionsList(3);
        }
        else if (EvtSource == m_LedSeq4MenuItem) {
            m_MainPanel.buildAvailableActionsList(4);
        }
        else if (EvtSource == m_CarrouselMenuItem) {
            m_MainPanel.buildAvailableActionsList(5);
        }
        else if (EvtSource == m_CarrouselSeqMenuItem) {
            m_MainPanel.buildAvailableActionsList(6);
        }
        else if (EvtSource == m_ForceAllMenuItem) {
            m_MainPanel.buildAvailableActionsList(-1);
        }
        else if (EvtSource == m_DietlinOptionMenuItem) {
            // This overload receives only the check box state and no device code.
            m_MainPanel.buildAvailableActionsList(m_DietlinOptionMenuItem.isSelected());
        }
        else if (EvtSource == m_DisplaySeqVarsMenuItem) {
            // Showing the debug variables raises the minimum width to 1120 pixels while keeping
            // the current minimum height.
            if (m_DisplaySeqVarsMenuItem.isSelected())
                setMinimumSize(new Dimension(1120, (int)getMinimumSize().getHeight()));
            else {
                setMinimumSize(new Dimension(nFRAMEWIDTH, (int)getMinimumSize().getHeight()));
                // Hiding them restores the minimum width and takes 420 pixels off the current
                // width; for example, a frame 1120 wide returns to 700.
                setSize(getSize().width - 420, getSize().height);
            }
            m_MainPanel.displaySeqVars(m_DisplaySeqVarsMenuItem.isSelected());
        }
        else if (EvtSource == m_AboutMenuItem) {
            new FCOCAbout("FMod-LEDSEQUENCER Application", m_szVersion);
        }
    }


    @Override
    public void simpleEventPerformed(final Object EvtSource) {
        if (EvtSource == m_ScanWindow) {
            // Any previous connection is closed before the chosen address is read and a new one is
            // made, so only one device object is held at a time.
            disconnectFromDevice();
            m_szIPAddress = m_ScanWindow.getIPAddressSelected();

            connectToDevice();

            // The scan window is disposed only after connecting, and then the main frame
            // reappears.
            m_ScanWindow.dispose();
            setVisible(true);
            // Labels changed while the frame was hidden are painted anew
            repaint();
        }
        else if (EvtSource == m_EasyIPChangeWindow) {
            // Acts on the result only while no device is held, so the disconnect below does
            // nothing; with a connection open, the notice is ignored and the helper window stays
            // open.
            if (m_FModTCP == null) {
                disconnectFromDevice();
                m_szIPAddress = m_EasyIPChangeWindow.getIPAddressSelected();

                connectToDevice();
                m_EasyIPChangeWindow.dispose();
                setVisible(true);
                repaint();
            }
        }
        else if (EvtSource == m_MainPanel) {
            // A positive count is shown as text with the range 0 to 50 and position count % 50, so
            // 123 shows position 23 with the text 123; zero or a negative value ends the progress
            // display.
            final int nReadCount = m_MainPanel.getActualState();
            if (nReadCount > 0)  {
                m_StatusBar.setStatusBarProgress(nReadCount + "", 0, 50, nReadCount % 50);
            }
            else {
                m_StatusBar.setStatusBarProgressFinished();
            }
        }
    }



    /**
     * Creates the connection for m_szIPAddress, declares the module registers and the I2C
     * sequencer registers, hands the connection to the panel, then requests the initial values.
     * Failures in either phase are only written to the error stream, so the panel receives the
     * device even if register setup threw.
     */
    private void connectToDevice() {
        m_StatusBar.setText("Connecting to device.");

        // This frame is passed as the listener, so the device's com and data callbacks arrive in
        // the methods below.
        m_FModTCP = new FCOCIPDevice(m_szIPAddress, 32, this);

        try {
            // The names declared here are the ones later passed to getValue and setValue, so
            // renaming an entry requires renaming it in those calls too.
            m_FModTCP.addRegister("Version",        1, 4, 1, 1, false);
            m_FModTCP.addRegister("SaveUser",       3, 0, 0, -1, false);
            m_FModTCP.addRegister("RestoreUser",    4, 0, 0, -1, false);
            m_FModTCP.addRegister("RestoreFactory", 5, 0, 0, -1, false);
            m_FModTCP.addRegister("MACAddress",    17, 6, 1, 5, false);
            m_FModTCP.addRegister("IPAddress",     18, 4, 3, 5, false);
            m_FModTCP.addRegister("SubnetMask",    19, 4, 3, 5, false);
            m_FModTCP.addRegister("Name",          21, 16, 3, 4, false);
            m_FModTCP.addRegister("I2CSpd",        24, 1,  3, 1, false);

            // Registers the I2C sequencer under m_szI2CSEQNAME; the registers added below and all
            // getI2CValue calls refer to it by this name.
            m_FModTCP.addSubDevice(m_szI2CSEQNAME, 0x55, 0x50, 0);

            // Each register of the enum is declared from its own fields, so a new enum constant
            // becomes addressable by name without changes here.
            for (final FCOEI2CSeqRegisters RegDef : FCOEI2CSeqRegisters.values())
                m_FModTCP.addI2CDeviceRegister(m_szI2CSEQNAME,
                                                RegDef.toString(),
                                                RegDef.m_nRegAdd,
                                                RegDef.m_nRegSize,
                                                RegDef.m_nAT,
                                                RegDef.m_nDT,
                                                RegDef.m_isAutoReadEnabled);

            // Reached only if every definition above succeeded; otherwise both items stay
            // disabled.
            m_CloseComMenuItem.setEnabled(true);
            m_ScanI2CBusMenuItem.setEnabled(true);
        }
        catch (final Exception e) {
            System.err.println("Exception : Create SyneDex device failed (" + e.getLocalizedMessage() + ")");
        }

        // Kept outside the try block, so the panel gets the connection even when defining the
        // registers threw.
        m_MainPanel.setDevice(m_FModTCP);

        try {
            // Type is requested first; its answer reaches dataI2CDevEvtOccured, which selects the
            // matching device menu entry.
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "Type");
            m_FModTCP.setValue("I2CSpd", 24L);
            m_FModTCP.getValue("Version");
            m_FModTCP.getValue("IPAddress");
            m_FModTCP.getValue("MACAddress");
            m_FModTCP.getValue("SubnetMask");
            m_FModTCP.getValue("Name");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "NbPowerUp");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "Version");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "Options");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "MaxCurrentLed1");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "MaxCurrentLed2");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "MaxCurrentLed3");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "MaxCurrentLed4");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "MaxCurrentLed5");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "Led1Goal");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "Led2Goal");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "Led3Goal");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "Led4Goal");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "Led5Goal");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "ButtonThreshold");
            m_FModTCP.getI2CValue(m_szI2CSEQNAME, "SeqBreakCfg");

        }
        catch (final Exception e) {
            // A failure here stops the remaining reads but still clears the status text below.
            System.err.println("Exception : Read initial parameters failed (" + e.getLocalizedMessage() + ")");
        }

        // Clears the status text; the connection state itself stays visible in the labels that
        // comDevEvtOccured updates.
        m_StatusBar.setText(" ");
    }


    /**
     * Does nothing when no device is held, so callers may invoke it unconditionally, before a new
     * connection or when the window closes.
     */
    private void disconnectFromDevice() {
        if (m_FModTCP != null) {
            m_StatusBar.setText("Disconnecting from device.");

            // The panel is detached first, so it stops using the connection before the connection
            // is deleted.
            m_MainPanel.setDevice(null);

            // Writes an Options value with only bit 0 set to the sequencer before closing; any
            // failure, such as a connection already lost, is ignored so that teardown continues.
            final BitSet OptionSet = new BitSet();
            OptionSet.set(0);
            try {
                m_FModTCP.setI2CValue(m_szI2CSEQNAME, FCOEI2CSeqRegisters.Options.toString(), OptionSet);
            }
            catch (final Exception e) { }

            m_FModTCP.delete();
            // Clearing the reference lets a later connectToDevice start fresh and lets the
            // IP-change notice be handled again.
            m_FModTCP = null;

            m_CloseComMenuItem.setEnabled(false);

            // An I2C scan window still open belongs to the old connection and is closed with it.
            if (m_ScanDevices != null)
                m_ScanDevices.dispose();
            m_ScanI2CBusMenuItem.setEnabled(false);

            m_StatusBar.setText(" ");
        }
    }


    @Override
    public void comDevEvtOccured(final FCOCDevice Source, final int nCause) {
        String szTCPComMessage;
        boolean isError = true;
        Color SBColor = Color.BLACK;
        // A device that the window no longer holds changes nothing. The new device may speak
        // before it is held, while m_FModTCP is still null.
        if (m_FModTCP != null && Source != m_FModTCP)
            return;

        switch(nCause) {
            case nCONNECTING:
                szTCPComMessage = "Connecting...";
                isError = false;
                break;

            case nCONNECTED:
                szTCPComMessage = "Connected";
                SBColor = FCOCUtils.m_MEDIUMGREEN;
                isError = false;
                break;

            case nFAILED:
                szTCPComMessage = "Write or read failed";
                SBColor = Color.RED;
                break;

            case nLOST:
                szTCPComMessage = "Connection lost";
                SBColor = Color.RED;
                break;

            case nDISCONNECTED:
                szTCPComMessage = "Disconnected";
                isError = false;

                // A disconnect also resets the I2C label to black NA, since no bus state is known
                // without a connection.
                m_I2CComMessage.setText("I2C bus state : NA");
                m_I2CComMessage.setForeground(Color.BLACK);

                break;

            default:
                szTCPComMessage = "Unknown";
                SBColor = Color.RED;
                break;
        }

        // For example, nLOST logs "TCP com error : Connection lost" and paints the label red,
        // while nDISCONNECTED logs nothing and paints it black.
        if (isError)
            System.err.println("TCP com error : " + szTCPComMessage);
        m_TCPComMessage.setForeground(SBColor);
        m_TCPComMessage.setText("TCP com state : " + szTCPComMessage);
    }


    @Override
    public void dataDevEvtOccured(final FCOCDevice Source, final String szRegisterName, final Object Data) {
        // Module register values go straight to the panel; the source is not checked here.
        m_MainPanel.dataDevEvtOccured(szRegisterName, Data);
    }


    @Override
    public void comI2CEvtOccured(final FCOCIPDevice Source, final String szI2CDeviceName, final int nCause) {
        String szI2CComMessage;
        boolean isError = true;
        if (m_FModTCP != null && Source != m_FModTCP)
            return;
        switch(nCause) {
            case nOK:
                szI2CComMessage = "OK";
                isError = false;
                break;

            case nNOTREADY:
                szI2CComMessage = "Bus not ready";
                break;

            case nTIMEOUT:
                szI2CComMessage = "Bus timeout";
                break;

            case nTOOLONG:
                szI2CComMessage = "Message too long";
                break;

            case nBADACK:
                szI2CComMessage = "Bad ack";
                break;

            default:
                szI2CComMessage = "Unknown";
                break;
        }

        if (isError) {
            System.err.println("I2C com error state : " + szI2CComMessage);
            m_I2CComMessage.setForeground(Color.RED);
        }
        else {
            m_I2CComMessage.setForeground(FCOCUtils.m_MEDIUMGREEN);
        }

        m_I2CComMessage.setText("I2C bus state : " + szI2CComMessage);
    }


    @Override
    public void dataI2CDevEvtOccured(final FCOCIPDevice Source, final String szI2CDeviceName, final String szRegisterName, final Object Data) {

        switch(FCOEI2CSeqRegisters.getFromString(szRegisterName)) {
            case Type:
                // Select the device menu entry matching the reported device type code
                final long lType = (Long)Data;
                // Selecting a radio item in code does not fire its action listener, so the panel's
                // action list is not rebuilt by this selection.
                if (lType == 720897L)
                    m_LedSeq2MenuItem.setSelected(true);
                else if (lType == 720898L)
                    m_LedSeq3MenuItem.setSelected(true);
                else if (lType == 720900L)
                    m_LedSeq4MenuItem.setSelected(true);
                else if (lType == 1048577L)
                    m_CarrouselMenuItem.setSelected(true);
                else if (lType == 1114113L)
                    m_CarrouselSeqMenuItem.setSelected(true);
                else {
                    m_ForceAllMenuItem.setSelected(true);
                }
                break;
            default:
                break;
        }

        m_MainPanel.dataI2CDevEvtOccured(szRegisterName, Data);
    }


    /**
     * Queue notices are not used by this window.
     */
    @Override
    public void autoreadRegAddedToQueue(final FCOCDevice Source, final String szRegisterName) {
    }

    @Override
    public void autoreadI2CRegAddedToQueue(final FCOCDevice Source, final String szI2CDeviceName, final String szRegisterName) {
    }


    @Override
    public void windowOpened(final WindowEvent e) {
    }

    @Override
    public void windowClosing(final WindowEvent WinEvt) {
        final Object WinEvtSource = WinEvt.getSource();
        if (WinEvtSource == this) {
            disconnectFromDevice();
        }
        else if (WinEvtSource == m_ScanWindow) {
            m_ScanWindow.dispose();
            setVisible(true);
        }
        else if (WinEvtSource == m_EasyIPChangeWindow) {
            m_EasyIPChangeWindow.dispose();
            setVisible(true);
        }
    }

    @Override
    public void windowClosed(final WindowEvent e) {
    }

    @Override
    public void windowIconified(final WindowEvent e) {
    }

    @Override
    public void windowDeiconified(final WindowEvent e) {
    }

    @Override
    public void windowActivated(final WindowEvent e) {
    }

    @Override
    public void windowDeactivated(final WindowEvent e) {
    }



    /**
     * Opens one dropped file as a sequence through the panel.
     */
    class CDragDropListener implements DropTargetListener {
        @Override
        public void drop(final DropTargetDropEvent DropTargetEvt) {
            // The drop is accepted as a copy before its data is examined, and dropComplete(true)
            // is reported at the end whatever was found.
            DropTargetEvt.acceptDrop(DnDConstants.ACTION_COPY);

            final Transferable Transf = DropTargetEvt.getTransferable();
            final DataFlavor[] Flav = Transf.getTransferDataFlavors();

            // Only the file-list flavor is used and other flavors are skipped; an exception while
            // reading one flavor is printed and the loop goes on.
            for(final DataFlavor flavor : Flav) {
                try {
                    if (flavor.isFlavorJavaFileListType()) {
                        @SuppressWarnings("unchecked")
                        final List<File> files = (List<File>) Transf.getTransferData(flavor);

                        // More than one file is refused with an error dialog; an empty list opens
                        // nothing.
                        if (files.size() > 1) {
                          JOptionPane.showMessageDialog(null, "Only one sequence file can be openend at a time !", "Error", JOptionPane.ERROR_MESSAGE);
                        }
                        else {
                            for(final File file : files) {
                                System.out.println("Dropped file path is '" + file.getPath() + "'.");
                                m_MainPanel.readSeqFromFile(file.getPath());
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            DropTargetEvt.dropComplete(true);
        }

        @Override
        public void dragEnter(final DropTargetDragEvent event) {
        }

        @Override
        public void dragExit(final DropTargetEvent event) {
        }

        @Override
        public void dragOver(final DropTargetDragEvent event) {
        }

        @Override
        public void dropActionChanged(final DropTargetDragEvent event) {
        }
    }
}

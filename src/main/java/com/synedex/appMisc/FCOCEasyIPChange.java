/*
 * Adds a row of four spinners and a Set button to the network-scan window, for giving a scanned
 * device a new IPv4 address. At construction it reads the local host's address and the subnet mask
 * of its interface. The first three octets are filled in from that address and the last one is set
 * to 254. Selecting a row in the inherited result table enables the controls. Pressing Set first
 * checks whether the chosen address already answers; only if it does not is a 22-byte UDP packet
 * broadcast, holding the device's MAC, the new address and the local mask. After sending, the new
 * address is passed to the scan listener so the results are refreshed, and the table selection is
 * cleared, which disables the controls again.
 */
package com.synedex.appMisc;

import com.synedex.utils.FCOCUtils;
import com.synedex.utils.FCOISimpleEvent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.DefaultTableModel;

public class FCOCEasyIPChange extends FCOCScanNetwork
{
    /**
     * Spinners for the four octets of the new address, from left to right; they stay disabled
     * until a result row is selected.
     */
    private final JSpinner m_NewIP0TF;
    private final JSpinner m_NewIP1TF;
    private final JSpinner m_NewIP2TF;
    private final JSpinner m_NewIP3TF;

    /**
     * Local subnet mask, one octet per byte with the most significant first; it keeps its initial
     * zeros if the local host or its interface cannot be read.
     */
    private final byte[] m_acMySubnetMask = new byte[4];

    private final JButton m_SetButton;

    public FCOCEasyIPChange(FCOISimpleEvent ScanNetEvtInterface)
    {
        super(ScanNetEvtInterface,"Change IP Address easily");

        // Several icon sizes are supplied so the platform can choose the best fit for each place
        // where it shows the window icon.
        ArrayList<Image> imageList = new ArrayList<Image>();
        imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCEasyIPChange.class.getResource("/images/logo198px.gif")));
        imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCEasyIPChange.class.getResource("/images/logo75px.gif")));
        imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCEasyIPChange.class.getResource("/images/logo40px.gif")));
        imageList.add(Toolkit.getDefaultToolkit().getImage(FCOCEasyIPChange.class.getResource("/images/logo32px.png")));
        setIconImages(imageList);

        // Starts as zeros, so the spinners below still get values if the local host lookup throws.
        byte[] acMyIP = new byte[4];

        try
        {
            // getAddress returns the raw address bytes in network order; only the first three are
            // used, to pre-fill the spinners.
            InetAddress  LocalHost = Inet4Address.getLocalHost();
            acMyIP = LocalHost.getAddress();

            NetworkInterface NetInterface = NetworkInterface.getByInetAddress(LocalHost);

            // The mask is taken from the interface address that is the local host's own IPv4 address
            short nPrefixLength = 0;
            for (InterfaceAddress IfAddress : NetInterface.getInterfaceAddresses())
                if (IfAddress.getAddress().equals(LocalHost))
                    nPrefixLength = IfAddress.getNetworkPrefixLength();
            System.out.println(nPrefixLength);
            // The prefix length is turned into a mask with its top bits set. For example, a prefix
            // of 24 gives 0xFFFFFFFF << 8 = 0xFFFFFF00, which is 255.255.255.0.
            long lSubnetMask = 0xFFFFFFFF << (32 - nPrefixLength);
            // The low 32 bits of the mask are split into four bytes, top byte first, so 0xFFFFFF00
            // becomes 255, 255, 255, 0.
            m_acMySubnetMask[0] = (byte)((lSubnetMask >> 24) & 0xFF);
            m_acMySubnetMask[1] = (byte)((lSubnetMask >> 16) & 0xFF);
            m_acMySubnetMask[2] = (byte)((lSubnetMask >> 8) & 0xFF);
            m_acMySubnetMask[3] = (byte)(lSubnetMask & 0xFF);
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }
        catch (SocketException e)
        {
            e.printStackTrace();
        }

        // The first three octets accept 0 to 255, while the last is limited to 1 to 254, so that
        // octet can never be entered as 0 or 255.
        SpinnerModel NewIP0SpinnerModel = new SpinnerNumberModel(1,0,255,1);
        SpinnerModel NewIP1SpinnerModel = new SpinnerNumberModel(1,0,255,1);
        SpinnerModel NewIP2SpinnerModel = new SpinnerNumberModel(1,0,255,1);
        SpinnerModel NewIP3SpinnerModel = new SpinnerNumberModel(1,1,254,1);

        JPanel BotPane = new JPanel();

        JLabel NewIPLabel = new JLabel("New IP Address :");

        m_NewIP0TF = new JSpinner(NewIP0SpinnerModel);
        // Octets are masked with 0xFF because Java bytes are signed: a stored byte of -64 becomes
        // 192.
        m_NewIP0TF.setValue(acMyIP[0]&0xFF);
        m_NewIP0TF.setEnabled(false);

        m_NewIP1TF = new JSpinner(NewIP1SpinnerModel);
        m_NewIP1TF.setValue(acMyIP[1]&0xFF);
        m_NewIP1TF.setEnabled(false);

        m_NewIP2TF = new JSpinner(NewIP2SpinnerModel);
        m_NewIP2TF.setValue(acMyIP[2]&0xFF);
        m_NewIP2TF.setEnabled(false);

        m_NewIP3TF = new JSpinner(NewIP3SpinnerModel);
        // The last octet starts at 254, the top of its range, rather than the local host's own
        // last octet.
        m_NewIP3TF.setValue(254);
        m_NewIP3TF.setEnabled(false);

        m_SetButton = new JButton("Set");
        // Set starts disabled; only valueChanged enables it, when a row is selected.
        m_SetButton.setEnabled(false);
        // The window handles the button itself in actionPerformed, which passes other sources on
        // to the parent class.
        m_SetButton.addActionListener(this);

        BotPane.add(NewIPLabel);
        BotPane.add(m_NewIP0TF);
        BotPane.add(m_NewIP1TF);
        BotPane.add(m_NewIP2TF);
        BotPane.add(m_NewIP3TF);
        BotPane.add(m_SetButton);

        JPanel Pane;
        Pane = (JPanel)this.getContentPane();

        BotPane.setPreferredSize(new Dimension(420,35));
        Pane.add(BotPane,BorderLayout.SOUTH);
    }

    @Override
    public void valueChanged(ListSelectionEvent ListSelEvt)
    {
        int nSelectedRow= -1;

        // Only the result table's selection events are handled, and only once the selection has
        // settled, so a drag does not toggle the controls repeatedly.
        if ((ListSelEvt.getSource() == m_ResultTable.getSelectionModel()) && (!ListSelEvt.getValueIsAdjusting()))
        {
            nSelectedRow = m_ResultTable.getSelectedRow();

            if (nSelectedRow >= 0) // We have done a single selection, otherwise = -1
            {
                // Column 1 of the model holds the device's IP address; here it is only printed.
                String szIPAddress = (String) m_ResultTable.getModel().getValueAt(nSelectedRow,1);

                System.out.println("IP Address selected: "+szIPAddress);
                m_NewIP0TF.setEnabled(true);
                m_NewIP1TF.setEnabled(true);
                m_NewIP2TF.setEnabled(true);
                m_NewIP3TF.setEnabled(true);
                m_SetButton.setEnabled(true);
            }
            else
            {
                // With no selected row, for example after changeIPAdress clears the selection, all
                // editing controls are disabled.
                m_NewIP0TF.setEnabled(false);
                m_NewIP1TF.setEnabled(false);
                m_NewIP2TF.setEnabled(false);
                m_NewIP3TF.setEnabled(false);
                m_SetButton.setEnabled(false);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent ActEvent)
    {
        Object EventSource = ActEvent.getSource();

        if (EventSource == m_SetButton)
        {
            try
            {
                String szIPToCheck = m_NewIP0TF.getValue()+"."+m_NewIP1TF.getValue()+"."+m_NewIP2TF.getValue()+"."+m_NewIP3TF.getValue();
                boolean isReachable = InetAddress.getByName(szIPToCheck).isReachable(100);
                System.out.println("isReachable: "+isReachable);

                // An address that answers is treated as already taken, and no packet is sent.
                if (isReachable)
                {
                    JOptionPane.showMessageDialog(this,"Error !\nThis IP address is already used on the network.");
                }
                else changeIPAdress();

            }
            catch (UnknownHostException e){e.printStackTrace();}
            catch (IOException e){e.printStackTrace();}
        }
        else super.actionPerformed(ActEvent);
    }

    private void changeIPAdress()
    {
        try (DatagramSocket IpChangeSocket = new DatagramSocket())
        {
            int nSelectedRow = m_ResultTable.getSelectedRow();
            String[] szMac;
            // Column 0 holds the MAC as space-separated hex pairs; each of the first six is
            // decoded with a 0x prefix, so "1A" becomes 26. At least six parts are needed.
            szMac = ((DefaultTableModel) m_ResultTable.getModel()).getValueAt(nSelectedRow,0).toString().split(" ");
            byte[] acMac = new byte[6];

            for (int i=0;i<6;i++)
            {
                acMac[i] = (byte) (Integer.decode("0x"+szMac[i]).intValue()&0xFF);
            }

            byte[] acNewIp = new byte[4];
            // Spinner values above 127 wrap when cast to byte; for example, 200 becomes -56, which
            // still carries the bit pattern 0xC8 that goes into the packet.
            acNewIp[0] = (byte)(Integer.decode(m_NewIP0TF.getValue().toString()).intValue());
            acNewIp[1] = (byte)(Integer.decode(m_NewIP1TF.getValue().toString()).intValue());
            acNewIp[2] = (byte)(Integer.decode(m_NewIP2TF.getValue().toString()).intValue());
            acNewIp[3] = (byte)(Integer.decode(m_NewIP3TF.getValue().toString()).intValue());

            String szIPToCheck = m_NewIP0TF.getValue()+"."+m_NewIP1TF.getValue()+"."+m_NewIP2TF.getValue()+"."+m_NewIP3TF.getValue();

            // The 22-byte payload is six fixed header bytes, then the six MAC bytes naming the
            // target device, the four new address bytes, the four local mask bytes and two
            // checksum bytes at offsets 20 and 21.
            byte[] acIpChangePacketBytes =
            {
                0x00,0x2a,0,0,0x00,0x0e,
                acMac[0],acMac[1],acMac[2],acMac[3],acMac[4],acMac[5],
                acNewIp[0],acNewIp[1],acNewIp[2],acNewIp[3],
                m_acMySubnetMask[0],m_acMySubnetMask[1],m_acMySubnetMask[2],m_acMySubnetMask[3],
                0x00,0x00,  // Checksum, automatically done by addChecksum()
            };
            // The length 20 covers every byte before the checksum field, which is why this call
            // comes after all the other bytes are set.
            FCOCUtils.addChecksum(acIpChangePacketBytes,20);

            // The packet goes to the limited broadcast address on port 7010, so it reaches the
            // device on the local segment whatever address it currently has; the MAC inside picks
            // out the target.
            final byte[] acIpChangePacketAddress = {(byte)255,(byte)255,(byte)255,(byte)255}; // Broadcast LOCAL address for IP Change
            DatagramPacket IpChangePacket = new DatagramPacket(acIpChangePacketBytes,22,InetAddress.getByAddress(acIpChangePacketAddress),7010);
            IpChangeSocket.send(IpChangePacket);
            // The thread pauses 250 ms between sending the packet and triggering the rescan, so
            // the refresh does not start the instant the packet leaves.
            Thread.sleep(250);
            // We have changed the IP of the selected device, so we have to refresh the scan
            try
            {
                // The new address is stored in the inherited m_szIPAddressSelected before the
                // listener is notified with this window as the source; a missing listener surfaces
                // as a NullPointerException, which is swallowed.
                m_szIPAddressSelected = szIPToCheck;
                m_ScanNetEvtInterface.simpleEventPerformed(this);
            }
            catch (NullPointerException e)
            {
                // No automatic refresh of the scan in this case
            }
            // Clearing the selection of every row fires valueChanged with no selected row, which
            // disables the spinners and Set until another device is chosen.
            m_ResultTable.removeRowSelectionInterval(0,m_ResultTable.getRowCount()-1);
        }
        catch (SocketException e){e.printStackTrace();}
        catch (UnknownHostException e){e.printStackTrace();}
        catch (IOException e){e.printStackTrace();}
        catch (InterruptedException e){e.printStackTrace();}
    }
}

package com.synedex.devices;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Class managing a IP device.
 * 
 */
public class FCOCIPDevice extends FCOCIPOnlyDevice
{
  
  // ###################################################
  // Debug 
  private static final boolean m_isDEBUGENABLED = false; 
  private static final String m_szLOGFILENAME = "C:/FCOCDeviceLog.txt";
  // ###################################################
  
  /**
   * Object that represents an I²C device.
   */
  private class CI2CDevice
  {
    /**
     * I²C address of this device.
     */
    private final byte m_cI2CAddress;
    /**
     * List and content of all the registers of this device.
     */
    private final Hashtable<String, FCOCRegisterBase> m_aRegisterList;
    /**
     * A flag to suspend the autoupdating function of this device registers.
     */
    private boolean m_isAutoreadSuspended = false;
    
    /**
     * Constructor of this device.
     * @param cI2CAddress I²C address of this device
     * @param nNumberOfRegisters number of registers to initiate the registers hashtable.
     */
    public CI2CDevice(byte cI2CAddress, int nNumberOfRegisters)
    {
      m_cI2CAddress = cI2CAddress;
      // nNumberOfRegisters sets only the table's initial capacity, not a limit.
      m_aRegisterList = new Hashtable<String, FCOCRegisterBase> (nNumberOfRegisters);
    }
  }
  
  /**
   * Objets contenu dans une I2CQueue, identifiés par le device et le registre 
   * * m_I2CDevice : le device I²C a accéder
   * * m_Register : le registre de ce device a lire ou écrire;
   * * m_isAWrite : boolen=True si c'est une ecriture, False si c'est une lecture
   */
  private class CI2CQueueElement
  {
    /**
     * The device object related to this registers
     */
    public CI2CDevice m_I2CDevice;
    /**
     * The register to access in this I²C device.
     */
    public FCOCRegisterBase m_Register;
    /**
     * A flag when the access is a "write" access type.
     */
    public boolean m_isAWrite = false;
   
    /**
     * Constructor to initiate this object.
     * @param I2CDevice the I²C device to access
     * @param Register the register of this device to access
     * @param isAWrite flag initiate the access as a "write" one.
     */
    public CI2CQueueElement(CI2CDevice I2CDevice, FCOCRegisterBase Register, boolean isAWrite)
    {
      m_I2CDevice = I2CDevice;
      m_Register = Register;
      m_isAWrite = isAWrite;
    }
  }

  /**
   * List and content of the I²C devices connected to this device.
   */
  private final Hashtable<String, CI2CDevice> m_aI2CDevicesList = new Hashtable<String, CI2CDevice>(); 
  /**
   * the transmission queue of read/write request to send to the I2C device.
   */
  private final ConcurrentLinkedQueue<CI2CQueueElement> m_I2CTxQueue = new ConcurrentLinkedQueue<CI2CQueueElement> ();
  /**
   * the reception queue of the requests sent and waiting for a reply.
   */
  private final ConcurrentLinkedQueue<CI2CQueueElement> m_I2CRxQueue = new ConcurrentLinkedQueue<CI2CQueueElement> ();
  
  /**
   * A thread to manage asynchronous scan of the I²C bus.
   * 
   */
  private class CScanI2CThread implements Runnable
  {
    private final FCOCDevice m_Caller;
    private final Thread m_ScanThread = new Thread(this);
    private final String m_szIPAdd;
    /**
     * Empty by default, so the constructor without addresses sends a scan with a count of 0.
     */
    private int[] m_anAddressesToScan = new int[0];
    private final FCOII2CScanBus m_ScanEventHandler;      

    public CScanI2CThread(FCOCDevice Caller, FCOII2CScanBus ScanEventHandler, String szIPAdd, int[] anAddressesToScan)
    {
      m_Caller = Caller;
      m_ScanEventHandler = ScanEventHandler;
      m_szIPAdd = szIPAdd;
      m_anAddressesToScan = anAddressesToScan;
      // The thread is started last, after every field is set, because run() reads the fields on
      // the new thread.
      m_ScanThread.start();
    }
    
    public CScanI2CThread(FCOCDevice Caller, FCOII2CScanBus ScanEventHandler, String szIPAdd)
    {
      m_Caller = Caller;
      m_ScanEventHandler = ScanEventHandler;
      m_szIPAdd = szIPAdd;
      m_ScanThread.start();
    }
    
    @Override
    public void run()
    {
      // Packet layout: bytes 0-1 hold command 5, bytes 2-3 are zero, bytes 4-5 hold the address
      // count, then one byte per address, then a 2-byte checksum over everything before it. Only
      // byte 5 of the count is set, so counts above 255 wrap. Example: 3 addresses give an 11-byte
      // packet with the checksum at offsets 9 and 10.
      byte[] acScanPacketBytes = new byte[8 + m_anAddressesToScan.length];
          
      // Command 5 for scan
      acScanPacketBytes[0] = 0;
      acScanPacketBytes[1] = 5; 
      
      acScanPacketBytes[4] = 0;
      acScanPacketBytes[5] = (byte)m_anAddressesToScan.length;
      
      // If an array of adresses is given, fill the parameters sectors with it.
      if(m_anAddressesToScan.length > 0)
      {
        for(int i=0; i<m_anAddressesToScan.length; i++)
        {
          acScanPacketBytes[6 + i] = (byte) m_anAddressesToScan[i];
        }
      }
      
      setUShortToBuffer(acScanPacketBytes, 6+m_anAddressesToScan.length, calcChecksum(acScanPacketBytes, 6+m_anAddressesToScan.length));
      
      try
      {
        DatagramPacket ScanPacket = new DatagramPacket (acScanPacketBytes, 8 + m_anAddressesToScan.length, InetAddress.getByName(m_szIPAdd), 7010);
        
        int[] anDevFound;
        int nDevFoundCount;
        byte[] ScanAnswerBytes;
        DatagramPacket ScanAnswerPacket;
        String szCurrentInterface;
        
        // The same packet is sent from every IPv4 address of every local interface. Each send uses
        // its own socket bound to that address on an ephemeral port, so the device can be reached
        // through whichever interface leads to it.
        Enumeration<NetworkInterface> NetItfs = NetworkInterface.getNetworkInterfaces();
        while(NetItfs.hasMoreElements())
        {
          NetworkInterface NetItf = NetItfs.nextElement();
          Enumeration<InetAddress> NetItfAddresses = NetItf.getInetAddresses();
          while(NetItfAddresses.hasMoreElements())
          {
            InetAddress NetItfAddress = NetItfAddresses.nextElement();
            try(DatagramSocket ScanSocket = new DatagramSocket(new InetSocketAddress(NetItfAddress, 0)))
            {
              
              // Only do something for IPv4 interfaces
              if(NetItfAddress.getClass() == Inet4Address.class)
              {
                // Sends a packet by that network interface.
                szCurrentInterface = "Interface " + NetItf.getDisplayName() + " : ";
                System.out.print(szCurrentInterface);
                try
                {
                  ScanSocket.send(ScanPacket);
                  System.out.println("Sent");
                }
                catch(Exception e)
                {
                  System.out.println("Error (" + e.getLocalizedMessage() + ")");
                }
                
                // Replies are collected until 500 ms pass with none. The resulting
                // SocketTimeoutException is caught per address, and the next address is then
                // tried.
                ScanSocket.setSoTimeout(500);
                ScanAnswerBytes = new byte[256];
                ScanAnswerPacket = new DatagramPacket(ScanAnswerBytes, 250);
                // Loop on the replies until the timeout.
                
                while(true)
                {
                  // after a timeout, a SocketTimeoutException is thrown. 
                  ScanSocket.receive(ScanAnswerPacket);
                  // Reply for the i2c scan command (command 6 answers command 5)
                  if(ScanAnswerBytes[0] == 0 && ScanAnswerBytes[1] == 6 && ScanAnswerBytes[3] == 0 && ScanAnswerBytes[5] > 0)
                  {
                    // A reply is accepted when byte 0 is 0, the command is 6, byte 3 is 0 and byte
                    // 5 holds a positive count; the addresses follow from offset 6. Bytes are
                    // signed, so addresses from 0x80 upward arrive negative and sort first, and a
                    // count above 127 is not accepted.
                    nDevFoundCount = ScanAnswerBytes[5];
                    anDevFound = new int[nDevFoundCount];
                    
                    for(int i=0; i<nDevFoundCount; i++)
                    {
                      anDevFound[i] = ScanAnswerBytes[i+6];
                    }
                    Arrays.sort(anDevFound);
                    // The handler runs on the scan thread, once per accepted reply, so one scan
                    // may call it several times.
                    m_ScanEventHandler.scanI2CDevEvtOccured(m_Caller, nDevFoundCount, anDevFound);
                  }
                }
              }
            }
            catch(SocketTimeoutException STOEx)
            {
            }
            catch(IOException e)
            {
              e.printStackTrace();
            }
          }          
        }
      } catch (SocketException e) {
        e.printStackTrace();
      } catch (UnknownHostException e) {
        e.printStackTrace();
      }
     
    }
  }

  /**
   * Constructor of this device.
   * 
   * @param szIPAdd The IP address of this FoundationControllerOne
   * @param nNumberOfRegisters The number of registers this FoundationControllerOne manages
   * @param DeviceEvent The handler of events which concern this FoundationControllerOne
   * @param nBufferSize The maximum size of the buffer sent to it. 
   *  Indicated on each device datasheet, default is 180.
   */
  public FCOCIPDevice(String szIPAdd, int nNumberOfRegisters, FCOIIPDeviceEvent DeviceEvent, int nBufferSize)
  {
    super(szIPAdd, nNumberOfRegisters, DeviceEvent, nBufferSize);
    m_ComThread.start();
  }
  
  /**
   * Constructor of this device.
   * 
   * @param szIPAdd The IP address of this FoundationControllerOne
   * @param nNumberOfRegisters The number of registers this FoundationControllerOne manages
   * @param DeviceEvent The handler of events which concern this FoundationControllerOne
   */
  public FCOCIPDevice(String szIPAdd, int nNumberOfRegisters, FCOIIPDeviceEvent DeviceEvent)
  {
    // default buffer size of 180
    super(szIPAdd, nNumberOfRegisters, DeviceEvent, 180);
    m_ComThread.start();
  }
  
  @Override
  public void delete()
  {
    // Checks if the thread is still running.
    if(!m_ComThread.isAlive())
    {
      // If the communication thread has already ended, there is nothing to drain or stop.
      return;
    }
    
    // We wait for the Write/I2C queues to be empty
    int nTimeout = 20; // max 2 secondes
    // Waits at most 20 × 100 ms = 2 s for pending writes and I²C requests to be sent. The object's
    // lock is not held, so the communication thread, which takes it to queue autoreads, can drain
    // the queues meanwhile. The thread stops at its next loop check after m_isThreadEnabled is cleared.
    while((m_WriteQueue.size() > 0 || m_I2CTxQueue.size() > 0) && (nTimeout--) > 0) 
    {
      try 
      {
        Thread.sleep(100);
      } catch (InterruptedException e) 
      {
      }
    }
    m_isThreadEnabled = false;
  }
  
  /**
   * Permet de mettre en pause l'autoread (suspend) d'un device I2C
   * @param szI2CDeviceName
   * @param isSuspended
   */
  public synchronized void setI2CAutoreadSupended(String szI2CDeviceName, boolean isSuspended)
  {
    try
    {
      // An unknown name is only logged; the exception is not passed on to the caller.
      m_aI2CDevicesList.get(szI2CDeviceName).m_isAutoreadSuspended = isSuspended;
    }
    catch(NullPointerException NPExcep)
    {
      System.err.println("Error in setAutoreadSupended function : NullPointerException ! szRegisterName = " + szI2CDeviceName);
      NPExcep.printStackTrace();
    }
  }
  
  /**
   * Method to scan all the I²C bus.
   * 
   * @param ScanEventHandler
   */
  public void scanI2Cbus(FCOII2CScanBus ScanEventHandler)
  {
    // Returns at once; the scan runs on its own thread.
    new CScanI2CThread(this, ScanEventHandler, m_szIPAdd);
  }
  
  /**
   * Method to scan a specific part of the I²C bus.
   * 
   * @param ScanEventHandler
   * @param anAddressesToScan An array of adresses to scan.
   */
  public void scanI2Cbus(FCOII2CScanBus ScanEventHandler, int[] anAddressesToScan)
  {
    new CScanI2CThread(this, ScanEventHandler, m_szIPAdd, anAddressesToScan);
  }
  
  /**
   * Method to add a I²C device to this FCOCIPDevice.
   */
  @Override
  public synchronized FCOCDevice addSubDevice(String szI2CDeviceName, int nI2CAddress,
      int nNumberOfRegisters, int nInterface)
  {
    // The address is cast to a byte, so only its low 8 bits are kept (0x150 becomes 0x50). Adding
    // a name that already exists replaces that device and its registers. The method always returns
    // null.
    CI2CDevice I2CDevice = new CI2CDevice((byte)nI2CAddress, nNumberOfRegisters);
    m_aI2CDevicesList.put(szI2CDeviceName, I2CDevice);
    return null;
  }
  
  /**
   * Method to delete a I²C device managed by this FCOCIPDevice.
   * 
   * @param szI2CDeviceName The name of the subdevice to remove
   */
  @Override
  public synchronized void removeSubDevice(String szI2CDeviceName)
  {
    m_aI2CDevicesList.remove(szI2CDeviceName);
  }
  
  /**
   * Return "-1" if the interface is IP.
   */
  @Override
  public int getInterface()
  {
    return -1;
  }
  
  /**
   * Method to add a register which will be manipulated using the code calling it.
   * 
   * @param szI2CDeviceName The name of the I²C device
   * @param szRegisterName The name of the register
   * @param nRegisterAddress The address of the register
   * @param nRegisterSize The size of the register
   * @param nRegisterAccessType The access type of the register
   * @param nDataType The type of data contained by the register: FMT_UINT for example for an int value registered in 4 bytes
   * @param isAutoReadEnabled=true if you want to activate "background reading" by this register 
   *         (use the dataDevEvtOccured method to get the data)
   * 
   * @throws IllegalArgumentException If the data type is not known.
   */
  public synchronized void addI2CDeviceRegister(String szI2CDeviceName, String szRegisterName, int nRegisterAddress,
                                             int nRegisterSize, int nRegisterAccessType, int nDataType, boolean isAutoReadEnabled) throws IllegalArgumentException
  {
    FCOCRegisterBase Register = new FCOCRegisterBase(nRegisterAddress, nRegisterSize, nRegisterAccessType, nDataType, isAutoReadEnabled);
    
    try
    {
      // An unknown device name is caught below, logged and ignored.
      synchronized(m_aI2CDevicesList.get(szI2CDeviceName).m_aRegisterList)
      {
        m_aI2CDevicesList.get(szI2CDeviceName).m_aRegisterList.put(szRegisterName, Register);
      }
    }
    catch(NullPointerException NPExcep)
    {
      System.err.println("Error in addI2CDeviceRegister function : NullPointerException ! szRegisterName = " + szRegisterName);
      NPExcep.printStackTrace();
    }
  }
  
  /**
   * Method to remove a register.
   * 
   * @param szI2CDeviceName The name of the I²C device
   * @param szRegisterName The name of the register to remove
   */
  public synchronized FCOCRegisterBase removeI2CDeviceRegister(String szI2CDeviceName, String szRegisterName)
  {
    FCOCRegisterBase Register;
    // Both register tables are locked, m_aRegistersList first. An unknown device name here throws
    // NullPointerException to the caller.
    synchronized(m_aRegistersList)
    {
      synchronized(m_aI2CDevicesList.get(szI2CDeviceName).m_aRegisterList)
      {
        Register = m_aI2CDevicesList.get(szI2CDeviceName).m_aRegisterList.remove(szRegisterName);
      }
    }
    return Register;
  }
  
  /**
   * Method to call a function of a I²C device.
   * 
   * @param szI2CDeviceName The device containing the function to call
   * @param szRegisterName The function to call
   */
  public synchronized void callI2C(String szI2CDeviceName, String szRegisterName)
                                  throws IllegalArgumentException
  {
    CI2CDevice I2CDevice =  m_aI2CDevicesList.get(szI2CDeviceName);
    FCOCRegisterBase Register = getI2CRegisterObject(I2CDevice, szRegisterName);
    
    // Access type 0 marks a function register. Calling it queues a write entry without changing
    // the register's data.
    if(Register.getAccesType() == FCOCRegisterBase.nAT_FCT)
    {
      CI2CQueueElement I2CQueueElement = new CI2CQueueElement(I2CDevice, Register, true);
      m_I2CTxQueue.add(I2CQueueElement);
    }
    else
    {
      throw new IllegalArgumentException("Register " + szRegisterName + " is not a function.");
    }
  }
  
  /**
   * Method to ask the device to change the value of a register.
   * 
   * @param szI2CDeviceName The device containing the register
   * @param szRegisterName The name of the register you want to change
   * @param Value The new value of the register. A toString() is needed by the method. You can use the function FCODUtil.toUnsignedString
   * @param isMandatory=true : force the add of the value to the I2CTx Queue.
   *        Default true
   * 
   * @throws IllegalArgumentException If the register is not writable
   */
  public synchronized void setI2CValue(String szI2CDeviceName, String szRegisterName, Object Value, boolean isMandatory)
                                  throws IllegalArgumentException
  {
    CI2CDevice I2CDevice = m_aI2CDevicesList.get(szI2CDeviceName);
    FCOCRegisterBase Register = getI2CRegisterObject(I2CDevice, szRegisterName);
    
    // On vérifie si l'acces type du registre accepte les WRITE
    if((Register.getAccesType() != FCOCRegisterBase.nAT_W) && (Register.getAccesType() != FCOCRegisterBase.nAT_RW))
    {
      throw new IllegalArgumentException("Register " + szRegisterName + " is not writable.");
    }
    
    // With isMandatory false, a write already pending for this register suppresses both the new
    // queue entry and the new value. Entries point to the shared Register object, which each call
    // updates, so a queued write carries no value of its own.
    if(!i2cTxQueueContains(Register, true) || isMandatory)
    {
      CI2CQueueElement I2CQueueElement = new CI2CQueueElement(I2CDevice, Register, true);
      
      // On actualise la valeur du registre
      Register.setData(Value);
      // On ajoute l'action d'ecriture à la queue d'envoi
      m_I2CTxQueue.add(I2CQueueElement);
    }
  }
  
  public synchronized void setI2CValue(String szI2CDeviceName, String szRegisterName, Object Value)
                                  throws IllegalArgumentException
  {
    setI2CValue(szI2CDeviceName, szRegisterName, Value, true);
  }
  
  /**
   * Method to ask the device to send the value of a specified register I²C.
   * 
   * @param szI2CDeviceName The device containing the register to read
   * @param szRegisterName The name of the register you want to read
   * 
   * @throws IllegalArgumentException If the register is not readable
   */
  public synchronized void getI2CValue(String szI2CDeviceName, String szRegisterName)
                                  throws IllegalArgumentException
  {
    CI2CDevice I2CDevice = m_aI2CDevicesList.get(szI2CDeviceName);
    FCOCRegisterBase Register = getI2CRegisterObject(I2CDevice, szRegisterName);
    
    // On vérifie si l'acces type du registre accepte les READ
    if((Register.getAccesType() != FCOCRegisterBase.nAT_R) && (Register.getAccesType() != FCOCRegisterBase.nAT_RW))
    {
      throw new IllegalArgumentException("Register " + szRegisterName + " is not readable.");
    }
    
    // On ajoute l'action de lecture à la queue d'envoi
    CI2CQueueElement I2CQueueElement = new CI2CQueueElement(I2CDevice, Register, false);
    // A read already pending for this register is not queued twice; the call only logs a warning.
    if(!i2cTxQueueContains(Register, false))
    {
      m_I2CTxQueue.add(I2CQueueElement);
    }
    else
    {
      System.err.println("Warning : Register " + szRegisterName + " already in read queue. Skipping.");
    }
  }
  
  /**
   * Method to access to the last value read for a specified I²C register.
   * It reads in the registerList : "this method does not ask the device to make a request".
   * the Object on which you did a toString() is encapsulated in an object. 
   * 
   * @param szI2CDeviceName The device containing the register to access
   * @param szRegisterName The name of the register you want the value
   * 
   * @throws IllegalArgumentException If the register does not exists
   */
  public synchronized Object getI2CLastValue(String szI2CDeviceName, String szRegisterName)
                                   throws IllegalArgumentException
  {
    CI2CDevice device = m_aI2CDevicesList.get(szI2CDeviceName);
    FCOCRegisterBase Register = getI2CRegisterObject(device, szRegisterName);
    return Register.getData();
  }
  
  /**
   * Method to change the autoread state of a register.
   * 
   * @param szI2CDeviceName The device containing the register
   * @param szRegisterName The name of the register you want to change autoread state
   * @param isAutoReadEnabled=true if you want to activate "background reading" by this register 
   *         (use the dataDevEvtOccured method to get the data)
   * 
   * @throws IllegalArgumentException If the register does not exists
   */
  public synchronized void setI2CAutoreadState(String szI2CDeviceName, String szRegisterName, boolean isAutoReadEnabled)
                                  throws IllegalArgumentException
  {
    CI2CDevice device = m_aI2CDevicesList.get(szI2CDeviceName);
    getI2CRegisterObject(device, szRegisterName).setAutoReadEnabled(isAutoReadEnabled);
  }
  
  /**
   * Gets the register Object of a specified name.
   * 
   * @return The specified register Object.
   * 
   * @throws IllegalArgumentException If the register is not found.
   */
  private synchronized FCOCRegisterBase getI2CRegisterObject(CI2CDevice I2CDevice, String szRegisterName) 
                                  throws IllegalArgumentException
  {
    // An unknown device name reaches this method as null and throws NullPointerException here. An
    // unknown register name throws IllegalArgumentException.
    synchronized(I2CDevice.m_aRegisterList)
    {
      if(I2CDevice.m_aRegisterList.containsKey(szRegisterName))
      {
        return I2CDevice.m_aRegisterList.get(szRegisterName);
      }
    }
    throw new IllegalArgumentException("Register " + szRegisterName + " not found.");
  }
  
  /**
   * Checks if an I²C request (Write or Read) is already in the TxQueue. 
   * @param Register register object to find in the TxQueue
   * @param isAWrite Type of action of the Register searched
   * @return True if found, false if not.
   */
  private synchronized boolean i2cTxQueueContains(FCOCRegisterBase Register, boolean isAWrite)
  {
    boolean isPresent = false;
    for(CI2CQueueElement I2CQueueElementItem : m_I2CTxQueue)
    {
      // The comparison is by identity, so only the same Register object counts, not an equal one.
      // The whole queue is scanned on every call.
      if((I2CQueueElementItem.m_Register == Register) &&
         (I2CQueueElementItem.m_isAWrite == isAWrite))
      {
        isPresent = true;
      }
    }
    return isPresent;
  }
  
  // ******************************************************************
  // Read / Write Bloc
  // ******************************************************************
  @Override
  public void run()
  {
    // objets pour la lecture/écriture du port de l'IP Daemon
    DataInputStream InStream = null;
    DataOutputStream OutStream = null;

    // Frames whose declared size exceeds this 1000-byte buffer are discarded.
    byte[] acInBuffer = new byte[1000];
    int nInBufferOffset = 0;

    // buffers pour la lecture / écriture
    byte[] acOutBuffer = new byte[m_nBufferSize];
    int nOutBufferOffset = 0;

    // étape du thread
    int nStep = 0;
    
    long lPreviousTimestamp = Calendar.getInstance().getTime().getTime();
    int nRxTryCounter;
    long lCurrentTimestamp, lSleepRemaining;
    
    // Dernière erreur critique de connexion
    String szLastError = "";

    // Écoutera m_isThreadEnabled afin de tuer cette boucle.
    while(m_isThreadEnabled)
    {
      // Si on a pas de socket d'ouvert...
      if(m_Socket == null || m_Socket.isClosed() || !m_Socket.isConnected())
      {
        // Event 0 is raised on every pass without a connection. The I²C reply queue is then
        // cleared, because replies to requests sent on the old connection will not arrive and
        // would shift the matching.
        m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nCONNECTING);
        
        // Effacer la queue d'attente I2C 
        m_I2CRxQueue.clear();
        // Taper derriere la porte jusqu'à ce qu'on l'ouvre
        try 
        {
          // Connects to TCP port 8010 of the device. Reads then block at most 1 s, and small
          // request packets are sent without Nagle delay.
          m_Socket = new Socket(m_szIPAdd, m_nTCPMAINPORT);
          m_Socket.setKeepAlive(true);
          m_Socket.setTcpNoDelay(true);
          m_Socket.setSoTimeout(1000);
          InStream = new DataInputStream(m_Socket.getInputStream());
          OutStream = new DataOutputStream(m_Socket.getOutputStream());
          
          // refresh time with new connection
          lPreviousTimestamp = Calendar.getInstance().getTime().getTime();
          
          m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nCONNECTED);
          
          szLastError = "";
        }
        catch(IOException e)
        {
          // Failure events are raised once per distinct error message. Repeated identical failures
          // stay silent until a connection succeeds and clears szLastError. Each I²C device also
          // gets event -1.
          if(!szLastError.equals(e.getMessage()))
          {
            System.err.println("IO Exception : can't create m_Socket ! " + e.getMessage());
            m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nFAILED);
            
            // signale a tous les I2Cdevice que l'IP device est off.
            Enumeration<String> szI2CDeviceNames = m_aI2CDevicesList.keys();
            while(szI2CDeviceNames.hasMoreElements())
            {
              ((FCOIIPDeviceEvent)m_DeviceEvent).comI2CEvtOccured(this, 
                                                                  szI2CDeviceNames.nextElement(), 
                                                                  FCOIIPDeviceEvent.nUNKNOWN);
            }
          }
          szLastError = e.getMessage();
        }
      }
      else // Une SOCKET est ouverte
      {
        switch(nStep)
        {
          case 0:
            // Ajouter si besoin des registres à autoUpdate dans la queue de lecture
            addAutoreadRegisterToQueue();
            
            // Les lectures ne sont envoyées que si aucune écriture n'est en attente
            if((m_WriteQueue.size() == 0) && (m_ReadQueue.size() > 0) && OutStream != null) // Il reste a envoyer des demandes de lectures
            {
              int nReturnBufSize = 0;
              nOutBufferOffset = 6;
              
              FCOCRegisterBase Register = m_ReadQueue.peek();

              // Read requests are packed while two limits hold. The request needs one address byte
              // per register plus room for the checksum. The expected reply, one byte plus the
              // value per register, must stay under m_nBufferSize - 8. Example: with the default
              // 180 and four-byte registers, 34 registers fit (reply 170 < 172); a 35th would need
              // 175.
              do  // Remplissage d'un packet avec le plus de demandes de lecture possibles
              {
                  // Capacité du buffer encore disponible ?
                  // On veut au moins 1 octet pour l'indice du registre à lire,
                  // + autant d'octets qu'il a de sizeof registre.
                  if( (nOutBufferOffset < (m_nBufferSize-2))  && // capacité buffer + checksum
                      ((nReturnBufSize + Register.getSize() + 1) < (m_nBufferSize-8)) ) // capacité buffer de retour - command etc
                  {
                    // A register leaves the queue only once it is placed in the packet. A register
                    // that does not fit stays at the head for the next read step.
                    m_ReadQueue.poll(); // Suppression de l'élément dans la file
                    acOutBuffer[nOutBufferOffset++] = (byte) Register.getAddress(); // packet avec cible du packet
                    nReturnBufSize += 1 + Register.getSize();
                    Register = m_ReadQueue.peek(); // Puis prendre le suivant
                  }
                  else
                  {
                    Register = null; // Break
                    System.err.println("Missing space in IP read request buffer. Regs count remaining: " + m_ReadQueue.size());
                  }
              }
              while(Register != null);
              
              // remplit le header/footer du packet de lecture. (commande=33,compteur=identifiant unique,length=nombre d'adresses de registres)
              setUShortToBuffer(acOutBuffer, 0, 33);
              setUShortToBuffer(acOutBuffer, 2, (m_nUniqueID++));
              // The length field counts parameter bytes only. Example: three registers end the
              // parameters at offset 9, so the length is 3, the checksum goes at offsets 9 and 10,
              // and 11 bytes are sent.
              setUShortToBuffer(acOutBuffer, 4, (nOutBufferOffset - 6));
              // Et checksum
              setUShortToBuffer(acOutBuffer, nOutBufferOffset, calcChecksum(acOutBuffer, nOutBufferOffset));
              
              nOutBufferOffset += 2; // décalage sur le bloc final (quantité d'octets pour le checksum).
              
              // On envoie le packet !
              try 
              {
                OutStream.write(acOutBuffer, 0, nOutBufferOffset);
                // m_isWaitingAnswer is set only after a successful write. It makes the end of this
                // pass poll for the reply.
                m_isWaitingAnswer = true;
              }
              catch (IOException IoException) 
              {
                System.err.println("IO Exception : can't write to m_MainPortSocket ! " + IoException.getMessage());
                try 
                {
                  m_Socket.close();
                } 
                catch (IOException ioeSock) {}
                // After a failed write the socket is closed, so the next pass takes the reconnect
                // branch. Event 3 reports the loss.
                m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nLOST);
              }
            }
            nStep++;
            break;
          case 1:
            // Ecrire au device les ordres de SET/SETGET
            if((m_WriteQueue.size() > 0) && OutStream != null) // Il reste a envoyer des demandes d'écritures
            {
              nOutBufferOffset = 6;
              
              FCOCRegisterBase Register = m_WriteQueue.peek(); // On prend un élément dans la file

              // Each write is budgeted as one address byte plus the register size, with two bytes
              // kept for the checksum. No reply size is checked for writes.
              do  // Remplissage d'un packet avec le plus de demandes d'écriture possibles
              {
                // Capacité du buffer encore disponible ?
                // On veut au moins 1 octet pour l'indice du registre à écrire,
                // + autant d'octets qu'il a de sizeof registre.+ 2octets checksums
                if(nOutBufferOffset + Register.getSize() + 1 < m_nBufferSize - 2)
                {
                  m_WriteQueue.poll(); // Suppression de l'élément dans la file
                  // fillBufferWithData returns the next free offset.
                  nOutBufferOffset = fillBufferWithData(Register, acOutBuffer, nOutBufferOffset); // data register
                  Register = m_WriteQueue.peek(); // Puis prendre le suivant
                }
                else
                {
                  Register = null; // Break
                  System.err.println("Missing space in IP write request buffer. Regs count remaining: " + m_WriteQueue.size());
                }
              }
              while(Register != null);
              
              // remplit le header/footer du packet d'écriture. (commande=34,compteur=identifiant unique,length=tous les data avec leur addr)
              setUShortToBuffer(acOutBuffer, 0, 34);
              setUShortToBuffer(acOutBuffer, 2, (m_nUniqueID++));
              setUShortToBuffer(acOutBuffer, 4, (nOutBufferOffset - 6)); 
              // Et checksum
              setUShortToBuffer(acOutBuffer, nOutBufferOffset, calcChecksum(acOutBuffer, nOutBufferOffset));
              
              nOutBufferOffset += 2; // décalage sur le bloc final (quantité d'octets pour checksum).
              
              // On envoie le packet !
              try 
              {
                OutStream.write(acOutBuffer, 0, nOutBufferOffset);
                m_isWaitingAnswer = true;
              }
              catch (IOException IoException) 
              {
                System.err.println("IO Exception : can't write to m_MainPortSocket ! " + IoException.getMessage());
                try 
                {
                  m_Socket.close();
                } 
                catch (IOException ioeSock) {}
                m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nLOST);
              }
            }
            nStep++;
            break;
          case 2:
            // Regarder si il y a des devices I2C dans la liste.
            if(m_aI2CDevicesList.size() > 0)
            {
              // Il y au moins un device I2C
              /*
              Pour chaque device I2C,
              si ce device n'a pas le flag isAutoreadSuspended à true,
                . alors ajouter les registres en mode GET/GETSET à la queue d'émission I2C m_I2CTxQueue as un READ.
              */
              // The device's own lock is taken first, as its synchronized methods do, so that a
              // caller queueing a request meanwhile cannot hold it while waiting for the lists.
              synchronized(this)
              {
                // Autoread I²C reads are added on every I²C step. Suspended devices, registers
                // without read access (1 or 3) and registers already waiting as a read are
                // skipped, so a slow bus does not collect duplicate reads.
                for(CI2CDevice I2CDevice : m_aI2CDevicesList.values())
                {
                  if(!I2CDevice.m_isAutoreadSuspended)
                  {
                    synchronized(I2CDevice.m_aRegisterList)
                    {
                      for(FCOCRegisterBase RegisterItem : I2CDevice.m_aRegisterList.values())
                      {
                        if(         // le registre a son isAutoReadEnabled à true,
                           (       // et le registre a un acess type à get (ou .._set_get)
                                 (RegisterItem.isAutoReadEnabled()) &&
                             ((RegisterItem.getAccesType() == FCOCRegisterBase.nAT_R) ||
                              (RegisterItem.getAccesType() == FCOCRegisterBase.nAT_RW)
                              )
                           )               && // et le registre n'est pas déjà dans la queue en lecture
                           !i2cTxQueueContains(RegisterItem, false)
                          )
                        {
                          // On ajoute l'action de lecture à la queue d'envoi m_I2CTxQueue
                          CI2CQueueElement I2CQueueElement = new CI2CQueueElement(I2CDevice, RegisterItem, false);
                          m_I2CTxQueue.add(I2CQueueElement);
                        } // Fin if
                      } // Fin boucle sur regs
                    } // Fin synchro de regs
                  } // Fin if suspended
                } // Fin Boucle sur I2C devices
              } // Fin synchro de I2C devices
              
              // Envoyer au device les requêtes I2C
              if((m_I2CTxQueue.size() > 0) && OutStream != null) 
              { 
                int nReturnBufSize = 0;
                nOutBufferOffset = 6;
                CI2CQueueElement I2CQueueElement = m_I2CTxQueue.peek();
                // An I²C write reserves getSize() + 4 bytes: the I²C address, the length byte, the
                // 1 + getSize() bytes that length announces, and the trailing 0 byte. An I²C read
                // always takes 4 bytes.
                do // on crée l'I2C packet à envoyer (de READ/WRITE sur différents équipements I2C associé)
                {
                  if(I2CQueueElement.m_isAWrite)
                  {
                    // Capacité du buffer encore disponible côté emission ?
                    // On veut 1 octet pour l'adress I2C, 1 pour la longueur des donnees, les donnees, 1 octet final et 2 pour le checksum.
                    if(nOutBufferOffset + I2CQueueElement.m_Register.getSize() + 4 < (m_nBufferSize-2))
                    {
                      // An element moves to m_I2CRxQueue at the moment it is packed, which keeps
                      // the reply queue in packet order.
                      m_I2CTxQueue.poll(); // Suppression de l'élément dans la file
                      
                      // On envoie un packet pour un write I2C
                      m_I2CRxQueue.add(I2CQueueElement); // On l'ajoute à la file de réception
                      acOutBuffer[nOutBufferOffset++] = I2CQueueElement.m_I2CDevice.m_cI2CAddress; // packet avec cible du packet
                      acOutBuffer[nOutBufferOffset++] = (byte)(1 + I2CQueueElement.m_Register.getSize());
                      
                      nOutBufferOffset = fillBufferWithData(I2CQueueElement.m_Register, acOutBuffer, nOutBufferOffset);
                      acOutBuffer[nOutBufferOffset++] = 0;
                      
                      I2CQueueElement = m_I2CTxQueue.peek(); // Puis prendre le suivant
                    }
                    else
                    {
                      // A request that does not fit ends the packet and stays at the head of
                      // m_I2CTxQueue for the next I²C step.
                      I2CQueueElement = null;
                      System.err.println("Missing space in IP/I2C request buffer. Regs count remaining: " + m_I2CTxQueue.size());
                    }
                       
                  }
                  else
                  {
                    // Capacité du buffer encore disponible côté emission ?
                    // On veut 1 octet pour l'adress I2C, 1 pour la longueur, 1 pour l'adresse du registre et 1 pour la taille a lire.
                    // Et capacité du buffer en réception aussi !
                    if( (nOutBufferOffset + 4 < (m_nBufferSize-2)) && // capacité buffer + checksum
                        ((nReturnBufSize + I2CQueueElement.m_Register.getSize() + 1) < (m_nBufferSize-8)) ) // capacité buffer de retour - command etc
                    {
                      m_I2CTxQueue.poll(); // Suppression de l'élément dans la file
                      
                      m_I2CRxQueue.add(I2CQueueElement); // On l'ajoute à la file de réception
                      acOutBuffer[nOutBufferOffset++] = I2CQueueElement.m_I2CDevice.m_cI2CAddress; // packet avec cible du packet
                      acOutBuffer[nOutBufferOffset++] = 1; // longueur des donnees a ecrire (adresse du registre)
                      acOutBuffer[nOutBufferOffset++] = (byte)I2CQueueElement.m_Register.getAddress(); // le registre à lire
                      acOutBuffer[nOutBufferOffset++] = (byte)I2CQueueElement.m_Register.getSize(); // nombre d'octets à lire

                      // Each read's reply is a status byte plus the value. The total must stay
                      // under m_nBufferSize - 8, the same reply budget used for register reads.
                      nReturnBufSize += 1 + I2CQueueElement.m_Register.getSize(); // statut + valeur
                      
                      I2CQueueElement = m_I2CTxQueue.peek(); // Puis prendre le suivant
                    }
                    else
                    {
                      I2CQueueElement = null;
                      System.err.println("Missing space in IP/I2C request buffer. Regs count remaining: " + m_I2CTxQueue.size());
                    }
                  }
                }
                while(I2CQueueElement != null);

                // remplit le header/footer du packet (commande=7 I2C,compteur=identifiant unique,length=toutes les requetes)
                setUShortToBuffer(acOutBuffer, 0, 7);
                // One counter numbers read, write and I²C packets alike.
                setUShortToBuffer(acOutBuffer, 2, (m_nUniqueID++));
                setUShortToBuffer(acOutBuffer, 4, (nOutBufferOffset - 6));
                // Et checksum
                setUShortToBuffer(acOutBuffer, nOutBufferOffset, calcChecksum(acOutBuffer, nOutBufferOffset));

                nOutBufferOffset += 2; // décalage sur le bloc final (quantité d'octets pour le checksum).

                // On envoie le packet !
                try 
                {
                  OutStream.write(acOutBuffer, 0, nOutBufferOffset);
                  m_isWaitingAnswer = true;
                }
                catch (IOException IoException) 
                {
                  System.err.println("IO Exception : can't write to m_MainPortSocket ! " + IoException.getMessage());
                  try 
                  {
                    m_Socket.close();
                  } 
                  catch (IOException ioeSock) {}
                  m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nLOST);
                }
              }
            }
            // Check si Interface Device non suspendu, on poursuit
            if(!m_isInterfaceComSupended)
            {
              // While interface communication is suspended, nStep stays at 2, so only the I²C step
              // runs on each pass.
              nStep = 0;
            }
            break;
        } // fin switch
        
        // Gestion du timer de la boucle
        lCurrentTimestamp = Calendar.getInstance().getTime().getTime();
        // Each pass of the loop gets a slot of m_lThreadSleep/3, so the three steps (read, write,
        // I²C) together take about m_lThreadSleep. The slot is measured from a timestamp that
        // advances by a fixed amount, so time already spent in the pass is subtracted. Example:
        // with m_lThreadSleep 300 and 30 ms already used, the remaining sleep is 70 ms.
        lSleepRemaining = (m_lThreadSleep/3) - (lCurrentTimestamp - lPreviousTimestamp); // valeur du temps de sleep diminuee
                                                                                         // du temps deja passé à calculer dans la boucle.
        if(lSleepRemaining < 0)
        {
          // A pass that is behind schedule still sleeps 2 ms, so the loop never spins.
          // lPreviousTimestamp keeps advancing by the fixed slot, so later passes sleep less until
          // the schedule is caught up.
          lSleepRemaining = 2; // attente minimale
        }
        lPreviousTimestamp += m_lThreadSleep/3;
        
        
        if(m_isWaitingAnswer) // Si presence dune requete sur le device
        {
          nRxTryCounter = 20; // 20 essais de 10 ms pour le retour
          while((nRxTryCounter--) > 0)
          {
            // on peut attendre mais pas plus (10ms par essai)
            try 
            {
              Thread.sleep(10);
            } 
            catch (InterruptedException e) {}
            // Time spent polling for a reply is taken out of the remaining sleep, so waiting for
            // an answer does not lengthen the slot.
            lSleepRemaining -= 10;

            // voir à lire des données du port
            try
            {
              // ###############################
              // Vérifie si le port est actif
              // ###############################
              if(m_Socket.isConnected() && (InStream != null))
              {
                // ###############################
                // Partie lecture
                // ###############################
                int nDataLength = Math.min(InStream.available(), acInBuffer.length - nInBufferOffset);

                // Fewer than 8 bytes cannot hold even an empty frame (6-byte header plus 2-byte
                // checksum), so nothing is read. The continue skips the break at the end, so the
                // wait goes on for up to 20 tries of 10 ms.
                if((nInBufferOffset + nDataLength) < 8) // no full packet received
                {
                   continue;
                }

                // Fills the buffer with raw data from the interface
                int nReadLength = InStream.read(acInBuffer, nInBufferOffset, nDataLength);
                if(nReadLength > 0)
                {
                  nInBufferOffset += nReadLength;
                }

                int nLengthOfParameters = getUShortFromBuffer(acInBuffer, 4);
                // Header bytes 4 and 5 give the parameter length. A frame larger than the
                // 1000-byte buffer could never be completed, so the buffer is emptied.
                if((nLengthOfParameters + 8) > acInBuffer.length)
                {
                  System.err.println("Error: received a bad packet from device.");
                  nInBufferOffset = 0;
                }

                // A frame is the 6-byte header, nLengthOfParameters parameter bytes and a 2-byte
                // checksum. Example: a parameter length of 10 needs 18 buffered bytes, with the
                // checksum at offsets 16 and 17.
                while(nInBufferOffset >= (nLengthOfParameters + 8)) // nLengthOfParameters + 8 = longueur données + checksum + header.
                {
                  // si le checksum ne match pas, on reset le buffer
                  int nChecksumReceived = getUShortFromBuffer(acInBuffer, nLengthOfParameters + 6);
                  int nChecksum = calcChecksum(acInBuffer, nLengthOfParameters + 6); // Calcul du checksum du buffer;
                  // A frame whose first byte is not 0, or whose checksum differs, empties the
                  // whole buffer, because the start of the next frame can no longer be located.
                  if((acInBuffer[0] != 0) || (nChecksumReceived != nChecksum))
                  {
                    System.err.println("Error: received a bad packet from device.");
                    nInBufferOffset = 0;
                    break;
                  }
                  else if(acInBuffer[1] == 35)
                  {
                    /* Décodage paquet lecture du device */
                    for(int i = 6; i < (6 + nLengthOfParameters); i++)
                    {
                      // getDataFromBuffer returns the index after the register value. Subtracting
                      // 1 lets the for loop's i++ land on the next register address. When no
                      // register matches, y stays i and the loop advances by one byte.
                      int y = i; // index sur la donnee i maintenant exploitee.

                      synchronized(m_aRegistersList)
                      {
                        for(FCOCRegisterBase RegisterItem : m_aRegistersList.values())
                        {
                          // si adress ok et taille data ne depasse pas celle du paquet.
                          if((RegisterItem.getAddress() == (acInBuffer[i] & 0xFF)) && ((i+RegisterItem.getSize()) <= (6 + nLengthOfParameters))) 
                          {
                            // Retour index donnees registre
                            y = getDataFromBuffer(RegisterItem, acInBuffer, i+1) - 1;
                            // Appel event reception registre.
                            m_DeviceEvent.dataDevEvtOccured(this, getKeyFromValue(RegisterItem, m_aRegistersList), RegisterItem.getData());
                          }
                        } // Fin boucle for sur tous les registres.
                        
                        // On place la boucle sur la prochaine donnee du paquet.
                        i = y;   // Si pas de registre ne correspond a l'adresse, on avance de 1
                                 // Sinon on se decale jusqu'à la prochaine adresse.
                      } // Fin synchro sur registre.
                    } // Fin for sur tous les registres du paquet.
                 }
                  else if(acInBuffer[1] == 36)
                  {
                    // rien à faire
                  }
                  else if(acInBuffer[1] == 8) // I2C reply from device
                  {
                    for(int i = 6; i < (6 + nLengthOfParameters); i++)
                    {
                      // Replies are matched to requests by order alone. m_I2CRxQueue holds the
                      // elements in the order they were packed, and each reply entry consumes the
                      // oldest one.
                      CI2CQueueElement I2CQueueElement = m_I2CRxQueue.poll();
                      if(I2CQueueElement == null)
                      {
                        System.err.println("Error: received an unexpected I2C reply from device.");
                        break;
                      }
                      
                      if(!I2CQueueElement.m_isAWrite)
                      {
                        // For a read, the value comes first, and i then points at the status byte
                        // that follows it. For a write, the entry is only the status byte at i.
                        i = getDataFromBuffer(I2CQueueElement.m_Register, acInBuffer, i);
                        // Call reception event using register name and value.
                        String szKey = getKeyFromValue(I2CQueueElement.m_Register, I2CQueueElement.m_I2CDevice.m_aRegisterList);
                        // The data event is raised only when the status byte is 0x87.
                        if(acInBuffer[i] == (byte)0x87)
                        {
                          ((FCOIIPDeviceEvent)m_DeviceEvent).dataI2CDevEvtOccured(this, 
                                                                                  getKeyFromValue(I2CQueueElement.m_I2CDevice, m_aI2CDevicesList), 
                                                                                  szKey, 
                                                                                  I2CQueueElement.m_Register.getData());
                        }
                      }
                        
                        // Every entry, read or write, raises a status event for its device: 0 for
                        // status 0x87 and 100 for anything else.
                        if(acInBuffer[i] == (byte)0x87) // access OK
                        {
                          ((FCOIIPDeviceEvent)m_DeviceEvent).comI2CEvtOccured(this, 
                                                                              getKeyFromValue(I2CQueueElement.m_I2CDevice, m_aI2CDevicesList), 
                                                                              FCOIIPDeviceEvent.nOK);
                        }
                        else // Error from device.
                        {
                          ((FCOIIPDeviceEvent)m_DeviceEvent).comI2CEvtOccured(this, 
                                                                              getKeyFromValue(I2CQueueElement.m_I2CDevice, m_aI2CDevicesList), 
                                                                              FCOIIPDeviceEvent.nBADACK);
                        } 
                    } // Fin for i pour parcourir les reponses I2C.
                    
                    // One reply packet answers one request packet. Entries left over are dropped
                    // so that the next reply lines up with the next request.
                    if(m_I2CRxQueue.size() > 0) // Ne devrait pas exister
                    {
                      System.err.println("\tI2C RX Queue not empty (" + m_I2CRxQueue.size() + " elements remains) ! ");
                      
                      while(m_I2CRxQueue.size() > 0)
                      {
                        m_I2CRxQueue.poll();
                      }
                    }
                    
                  }
                  else if(acInBuffer[1] == 9) // I2C error code from device
                  {
                    int nI2CComCause = FCOIIPDeviceEvent.nUNKNOWN;
                    // Device error codes 1, 2 and 3 are reported as causes 1, 2 and 4; any other
                    // code gives -1. The device name passed is null, because this reply does not
                    // say which I²C device failed.
                    switch(acInBuffer[6])
                    {
                      case 0x01:
                        nI2CComCause = FCOIIPDeviceEvent.nNOTREADY;
                        break;
                      case 0x02:
                        nI2CComCause = FCOIIPDeviceEvent.nTIMEOUT;
                        break;
                      case 0x03:
                        nI2CComCause = FCOIIPDeviceEvent.nTOOLONG;
                        break;
                    }
                    ((FCOIIPDeviceEvent)m_DeviceEvent).comI2CEvtOccured(this, null, nI2CComCause);
                    // The error answers the whole request packet, so none of its entries gets a reply.
                    m_I2CRxQueue.clear();
                  } // Fin I2C error.
                  else
                  {
                    System.err.println("Error: received a bad command code from device.");
                  }

                  // on remet les données non lues au début du buffer.
                  int j=0;
                  // Bytes after the handled frame are moved to the front of the buffer. Example:
                  // with 30 bytes buffered and a frame of 10 parameters (18 bytes), 12 bytes are
                  // left at offsets 0 to 11.
                  for(int i = nLengthOfParameters + 8;i < nInBufferOffset;i++)
                  {
                    acInBuffer[j++] = acInBuffer[i];
                  }
                  nInBufferOffset = j;
                  if(nInBufferOffset < 8) {break;} // pas de données suffisantes dans le buffer pour faire un bloc complet

                  // The next frame's length is read from its own header before the loop condition
                  // is tested again.
                  nLengthOfParameters = getUShortFromBuffer(acInBuffer, 4);
                  if((nLengthOfParameters + 8) > acInBuffer.length)
                  {
                    System.err.println("Error: received a bad packet from device.");
                    nInBufferOffset = 0;
                    break;
                  }
                } // fin while remaining data in buffer
              } // fin if data read
            } // Fin try read
            catch (IOException IoException) 
            {
              System.err.println("IO Exception : can't read from device ! " + IoException.getMessage());
              try 
              {
                m_Socket.close();
              } 
              catch (IOException ioeSock) {}
              m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nLOST);
            } // fin catch
            // Once a read has been made, the wait ends after that single read. Bytes of a frame
            // that is still incomplete stay in acInBuffer and are completed on a later pass.
            m_isWaitingAnswer = false;
            break;
          } // fin while reply receptor
        } // fin if m_isWaitingAnswer

        if(lSleepRemaining > 0)
        {
          try 
          {
            Thread.sleep(lSleepRemaining);
          } 
          catch (InterruptedException e) {}
        } // fin if lSleepRemaining
      } // fin socket ouverte
    } // fin du while tant que m_isThreadEnabled
    // On exit, pending I²C replies are dropped, the socket is closed and event 4 reports the
    // shutdown. Nothing is done when no connection is open.
    if(m_Socket != null && m_Socket.isConnected())
    {
      m_I2CRxQueue.clear();

      try 
      {
        m_Socket.close();
      } 
      catch (IOException ioeSock) 
      {
        System.err.println("IO Exception : can't close m_Socket ! " + ioeSock.getMessage());
      }
      
      m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nDISCONNECTED);
    }
  } // fin de la methode RUN
  // ******************************************************************
}

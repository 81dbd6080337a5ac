package com.synedex.devices;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Parent class to any communication class.
 * 
 */
public abstract class FCOCDevice implements Runnable
{
	protected final static boolean	m_isDEBUGENABLED 		= false;	//<<< Enable/disable all printings. Always "false" by default
	/**
	 * Default period kept by the three-argument constructor, which never sets it.
	 */
	protected			 long 		m_lThreadSleep			= 1000;
	protected			 boolean 	m_isInterfaceComSupended= false;
	protected			 boolean	m_isWaitingAnswer		= false;
	protected			 boolean	m_isAutoreadSuspended	= false;
	protected final		 FCOIDeviceEvent		m_DeviceEvent;
	protected final		 Hashtable<String, FCOCRegisterBase> 	m_aRegistersList;
	protected final		 Thread									m_ComThread;
	protected			 boolean								m_isThreadEnabled 		= true;
	protected			 int									m_nUniqueID 			= 0;

	protected final ConcurrentLinkedQueue<FCOCRegisterBase>	m_WriteQueue = new ConcurrentLinkedQueue<FCOCRegisterBase>();
	protected final ConcurrentLinkedQueue<FCOCRegisterBase> m_ReadQueue 	= new ConcurrentLinkedQueue<FCOCRegisterBase>();
	protected final int																		m_nBufferSize;

	/**
	 * Construct device object. This must be called by the child class.
	 * 
	 * @param nNumberOfRegisters	: Number of data that the device will hold
	 * @param deviceEvent			: Event object to trig when the device
	 * 								: receive a register.
	 * @param nBufferSize		: 	Size for each data buffer (at least 50 bytes)
	 * @param lThreadSleep			: Sleep time of the communication thread in ms
	 * @throws IllegalArgumentException
	 */
	public FCOCDevice(final int nNumberOfRegisters, final FCOIDeviceEvent deviceEvent, final int nBufferSize, final long lThreadSleep)
	{
		// The size is checked before any field is set. Hashtable also throws
		// IllegalArgumentException for a negative register count.
		if (nBufferSize < 50)	throw new IllegalArgumentException("Buffer size must be at least 50 bytes !"); 
		m_DeviceEvent = deviceEvent;
		m_aRegistersList = new Hashtable<String, FCOCRegisterBase>(nNumberOfRegisters);
		// The thread is only created here. Nothing in this class starts it.
		m_ComThread = new Thread(this, "ComThread");
		m_nBufferSize = nBufferSize;
		m_lThreadSleep = lThreadSleep;
	}
	
	/**
	 * Contructor with default sleep time of the communication thread
	 * @param nNumberOfRegisters
	 * @param deviceEvent
	 * @param nBufferSize
	 * @throws IllegalArgumentException
	 */
	public FCOCDevice(final int nNumberOfRegisters, final FCOIDeviceEvent deviceEvent, final int nBufferSize)
	{
		// Same checks as the four-argument constructor, but m_lThreadSleep keeps its 1000 ms
		// default.
		if (nBufferSize < 50)	throw new IllegalArgumentException("Buffer size must be at least 50 bytes !"); 
		m_DeviceEvent = deviceEvent;
		m_aRegistersList = new Hashtable<String, FCOCRegisterBase>(nNumberOfRegisters);
		m_ComThread = new Thread(this, "ComThread");
		m_nBufferSize = nBufferSize;
		// No thread start here.
	}
	
	public abstract void delete();

	/**
	 * Enable/disable communication.
	 * 
	 * @param isSuspended :	If true : suspend communication.
	 * 						If false : enable communication.
	 */
	public void setInterfaceComSupendedState(boolean isSuspended)
	{
		m_isInterfaceComSupended = isSuspended;
	}

	/**
	 * Suspend/resume auto read mode.
	 * 
	 * @param isSuspended :	If true : auto reads are suspended(but still can be added in the read queue).
	 * 						If false : auto read are enables.
	 */
	public synchronized void setAutoreadSupended(boolean isSuspended)
	{
		m_isAutoreadSuspended = isSuspended;
	}

	/**
	 * Set the thread sleep time
	 * 
	 * @param lThreadSleep	The sleep time to set.
	 */
	public void setThreadSleepTime(long lThreadSleep)
	{
		m_lThreadSleep = lThreadSleep;
        // Printed every time, whatever m_isDEBUGENABLED says.
        System.out.println("Com thread sleep time changed to " + lThreadSleep + " ms.");
	}

	/**
	 * Get the thread sleep time
	 * 
	 * @return	slThreadSleep :	returns the current time the thread sleeps between each data exchange.
	 */
	public long getThreadSleepTime()
	{
		return m_lThreadSleep;
	}
	
	/**
	 * Add a new data to the device.
	 * 
	 * @param szRegisterName	: Unique register name.
	 * @param nRegisterAddress	: Register adress with the slave device.
	 * @param nRegisterSize		: Data buffer size.
	 * @param nRegisterAccessType : Data access type (read/write).
	 * @param nDataType			: Data type (bool, long, string,...)
	 * @param isAutoReadEnabled	: Auto-read state of the data.
	 * @exception IllegalArgumentException
	 */
	public void addRegister(final String szRegisterName, final int nRegisterAddress, final int nRegisterSize, final int nRegisterAccessType, final int nDataType, final boolean isAutoReadEnabled) throws IllegalArgumentException
	{
		// The register is built before the lock is taken, so the table is held only for the put. A
		// name already present is replaced, and the old register object stays in any queue it was
		// in.
		FCOCRegisterBase	NewRegister = new FCOCRegisterBase(nRegisterAddress, nRegisterSize, nRegisterAccessType, nDataType, isAutoReadEnabled);
		synchronized (m_aRegistersList)
		{
			m_aRegistersList.put(szRegisterName,  NewRegister);
		}
	}

	/**
	 * Remove the specified data from this device.
	 * 
	 * @param szRegisterName	: Unique register name.
	 */
	public FCOCRegisterBase removeRegister(final String szRegisterName)
	{
		FCOCRegisterBase	Register;
		synchronized (m_aRegistersList)
		{
			// Remove data from the list
			Register = m_aRegistersList.remove(szRegisterName);
		}
		// Null when no register had that name. The removed register is not taken out of the read
		// or write queue.
		return Register;
	}

	/**
	 * Ads a function data to the write queue.
	 * 
	 * @param szRegisterName	: Unique register name.
	 * @throws IllegalArgumentException
	 */
	public synchronized void call(final String szRegisterName) throws IllegalArgumentException
	{
		// There is no duplicate check, so each call queues one more entry and two calls send the
		// function twice.
		FCOCRegisterBase	Register;

		// Get register
		Register = getRegisterObject(szRegisterName);
		// Access type 0 : function
		if (Register.getAccesType() == FCOCRegisterBase.nAT_FCT)
		{
			m_WriteQueue.add(Register);
		}
		else
			throw new IllegalArgumentException("Register " + szRegisterName + " is not a function.");
	}

	/**
	 * Add a data to the write queue.
	 * 
	 * @param szRegisterName	: Unique register name.
	 */
	public synchronized void setValue(final String szRegisterName, final Object Value, boolean isMandatory) throws IllegalArgumentException
	{
		// Access codes used across this class are 0 function, 1 read, 2 write and 3 read and
		// write. When isMandatory is false and the register is already queued, the new value is
		// dropped and the queued value is sent. When it is true, the data is overwritten and the
		// register is queued again, so it can appear twice. Both entries are the same object, so
		// both carry the latest value.
		FCOCRegisterBase	Register;

		// Get register
		Register = getRegisterObject(szRegisterName);
		// Access types 2 and 3 are writable
		if ((Register.getAccesType() == FCOCRegisterBase.nAT_W) || (Register.getAccesType() == FCOCRegisterBase.nAT_RW))
		{
			// Is the element already in the queue ?
			if (m_WriteQueue.contains(Register))
			{
				// Is this element a mandatory one ?
				if (isMandatory == false)
					// No, so data is not updated as it can be realy not important to be sent. Skip it.
					return;
			}
			// Add the data and add it to the write queue
			Register.setData(Value);
			m_WriteQueue.add(Register);
		}
		else
			throw new IllegalArgumentException("Register " + szRegisterName + " is not writable.");
	}

	/**
	 * Add a data to the write queue. Consider the new value as mandatory. So
	 * register will be added to the write queue independantly of current
	 * register queue status.
	 * 
	 * @param szRegisterName	: Unique register name.
	 * @throws IllegalArgumentException
	 */
	public void setValue(final String szRegisterName, final Object Value) throws IllegalArgumentException
	{
		setValue(szRegisterName, Value, true);
	}

	/**
	 * Ads a data to the read queue.
	 * 
	 * @param szRegisterName	: Unique register name.
	 * @throws IllegalArgumentException
	 */
	public synchronized void getValue(final String szRegisterName) throws IllegalArgumentException
	{
		// Unlike setValue, a read is queued at most once, since one read fetches the current
		// value.
		FCOCRegisterBase	Register;

		// Get register
		Register = getRegisterObject(szRegisterName);
		// Access types 1 and 3 are readable
		if ((Register.getAccesType() == FCOCRegisterBase.nAT_R) || (Register.getAccesType() == FCOCRegisterBase.nAT_RW))
		{
			// Is the element already in the queue ?
			if (m_ReadQueue.contains(Register))
			{
				// Already in queue, so just ignore
				System.err.println("Warning : Register " + szRegisterName + " already in read queue. Skipping.");
			}
			else
				// Add the data to the read queue
				m_ReadQueue.add(Register);
		}
		else
			throw new IllegalArgumentException("Register " + szRegisterName + " is not readable.");
	}

	/**
	 * Get the last value of the specified data.
	 * 
	 * @param szRegisterName	: Unique register name.
	 * @return	Object containing the register value
	 */
	public synchronized Object getLastValue(final String szRegisterName) throws IllegalArgumentException
	{
		FCOCRegisterBase	Register;
		Object				oData;

		// Get register
		Register = getRegisterObject(szRegisterName);
		// Every type except function holds data, so a write-only register (type 2) returns the
		// last value stored in it.
		if (Register.getAccesType() != FCOCRegisterBase.nAT_FCT)
		{
			oData = Register.getData();
		}
		else
			throw new IllegalArgumentException("Register " + szRegisterName + " is a function.");

		return oData;
	}

	/**
	 * Set the auto-read state of the specified data.
	 * 
	 * @param szRegisterName	: Unique register name.
	 * @param isAutoReadEnabled	:	true : auto-read mode enabled; added in the read
	 * 								list periodically
	 * 								false : auto-read mode disabled
	 * @throws IllegalArgumentException
	 */
	public synchronized void setAutoreadState(final String szRegisterName, final boolean isAutoReadEnabled) throws IllegalArgumentException
	{
		getRegisterObject(szRegisterName).setAutoReadEnabled(isAutoReadEnabled);
	}
	
	public abstract void removeSubDevice(String szSubDeviceName);
	public abstract FCOCDevice addSubDevice(String szSubDeviceName, int nAddress,  int nCommChannel, int busMapping) throws IOException;
	public abstract int getInterface();
	
	/**
	 * Add all autoread data to the read queue.
	 */
	protected synchronized void addAutoreadRegisterToQueue()
	{
		FCOCRegisterBase	RegisterItem;

		// This takes this object's lock and then the table's lock. The synchronized setters that
		// call getRegisterObject take them in the same order, and keeping that order stops two
		// threads each holding one lock while waiting for the other.
		if (!m_isAutoreadSuspended)
		{
			// Go through all registers and add to the read queue all those who needs to be refreshed
			synchronized (m_aRegistersList)
			{
				// Go through all registers
				for (Map.Entry<String, FCOCRegisterBase> RegEntry : m_aRegistersList.entrySet())
				{
					RegisterItem = RegEntry.getValue();
					// Check if register is to be refreshed
					if (RegisterItem.isAutoReadEnabled() && ((RegisterItem.getAccesType() == FCOCRegisterBase.nAT_R) || (RegisterItem.getAccesType() == FCOCRegisterBase.nAT_RW)))
					{
						// Check if register is not already in read queue. That would mean this register is either takenfor an other purpose or not yet refreshed.
						if (m_ReadQueue.contains(RegisterItem) == false)
						{
							// Add it to read queue
							m_ReadQueue.add(RegisterItem);
							// The event fires on the calling thread while both locks are held. The
							// handler must not wait on another thread that needs either lock.
							m_DeviceEvent.autoreadRegAddedToQueue(this, RegEntry.getKey()); 
						}
					}
				}
			}
		}
	}

	/**
	 * Check if the specified data exist in the data list and returns it.
	 * @param szRegisterName	: name of register to find in the data list.
	 * 
	 * @return	Reference to the corresponding data.
	 * @throws IllegalArgumentException	: Thrown if the data is not found.
	 */
	protected FCOCRegisterBase getRegisterObject(final String szRegisterName) throws IllegalArgumentException
	{
		FCOCRegisterBase	Register;
		// containsKey and get run under one lock, so the register cannot be removed between them.
		// A null name makes Hashtable throw NullPointerException, not IllegalArgumentException.
		synchronized (m_aRegistersList)
		{
			// Check if register exists in the register list
			if (m_aRegistersList.containsKey(szRegisterName))
				// Get register
				Register = m_aRegistersList.get(szRegisterName);
			else
				throw new IllegalArgumentException("Register " + szRegisterName + " not found.");
		}
		return Register;
	}
	
	/**
	 * Returns the first key whose value equals Value, or null when none does, and skips null
	 * entries. Hashtable enumeration order is unspecified, so when several keys share a value,
	 * which key comes back is not fixed.
	 */
	protected String getKeyFromValue(Object Value, Hashtable<String, ?> aList)
	{
		String			szKey		= "";
		Object			ValueItem;
		
	    synchronized (aList) 
	    {
			// get Enumeration of Hashtable etc
			Enumeration<String> EKeys	= aList.keys();
		    
			// Loop through entire list
			while (EKeys.hasMoreElements())
			{
				// Get next (first) Key
				szKey		= EKeys.nextElement();
				// Get value of key to test
				ValueItem	= aList.get(szKey);
				
				// Value to search found ?
				if (ValueItem != null)
					if (ValueItem.equals(Value))
						// Break while(EKeys.hasMoreElements()) loop
						return szKey;
			}
	    }
    	// Nothing found. Return a null key
		return null;
	}
	
	/**
	 * Thread method which will start the communication
	 */
	@Override
	public abstract void run();
	
	/**
	 * This method must be defined by the specific communication class ie : modbus,
	 * devicenet, ethernet...
	 * 
	 * @param HeadRegister	Register element containing all register information
	 * @param byBuffer		Buffer in which we will fill the value to send to remote
	 * 						device
	 * @param nOffset		Current index in the buffer
	 * 
	 * @return Status of process.
	 */
	protected abstract int fillBufferWithData(final FCOCRegisterBase HeadRegister, byte[] byBuffer, int nOffset);

	/**
	 * This method must be defined by the specific communication class ie : modbus,
	 * devicenet, ethernet...
	 * 
	 * @param Head		Register element containing all register information
	 * @param abyBuffer	Buffer in which we will get the value receive from remote
	 * 					device
	 * @param nOffset	Current index in the buffer
	 * 
	 * @return Status of process.
	 */
	protected abstract int getDataFromBuffer(final FCOCRegisterBase Head, final byte[] abyBuffer, final int nOffset);

}

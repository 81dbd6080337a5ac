/*
 * Drives a framed, addressed serial protocol on top of FCOCDevice. A non-nested instance starts
 * the inherited com thread, and run() repeatedly asks getNextPacket for a frame, writes it,
 * gathers the reply into the same buffer and passes it to handleAnswer. createRequest turns the
 * inherited write and read queues into one frame using fillBufferWithData, and handleAnswer
 * decodes reply items with getDataFromBuffer. Sub-devices reached by interface number, and other
 * devices at other remote addresses, live in two hashtables. getNextPacket cycles through them
 * with a step counter, and handleAnswer hands route blocks and foreign-source frames to them.
 */
package com.synedex.devices;

import Serialio.SerialConfig;
import Serialio.SerialPort;
import Serialio.SerialPortLocal;

import com.synedex.utils.FCOCUtils;

import java.io.IOException;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * An instance takes one of three roles, chosen in the constructor: top-level (owns the serial
 * config and starts the com thread), nested with interface 0..15, or other device with interface
 * -1. Only the top-level instance runs run().
 */
public 	class FCOCRAPDevice extends FCOCDevice
{	
	/**
	 * Set only for non-nested instances, and run() opens the port from it. Nested instances leave
	 * it null.
	 */
	private SerialConfig m_SerCfg;

	/**
	 * Range 1..255. It is written as SRC in requests, and for a top-level instance it is compared
	 * with the DEST byte of replies.
	 */
	private final int m_nLocalAddress;

	/**
	 * Range 0..255, written as DEST. Zero makes createRequest use the short header with no TOP and
	 * no frame id, and start the expected reply length at 0 instead of 7.
	 */
	private int m_nRemoteAddress;
	
	private final boolean m_isNested;
	
	/**
	 * True for instances built by addOtherDevice (interface -1). Such a nested instance still
	 * writes its local address as SRC instead of 0xFF.
	 */
	private boolean m_isOtherDevice = false;

	/**
	 * Keyed by caller name. getNextPacket and handleAnswer both iterate it while holding its
	 * monitor. That is the same monitor Hashtable.put and remove take, so adding or removing waits
	 * for them.
	 */
	private final Hashtable<String, FCOCRAPDevice> m_OtherDevicesList = new Hashtable<String, FCOCRAPDevice>();
	/**
	 * Round-robin cursor, post-incremented before use; the element index is the cursor minus one.
	 * An out-of-range index resets it to 0.
	 */
	private int m_nLastOtherDevice = -1;

	/**
	 * Nested devices keyed by caller name. handleAnswer matches each one to route blocks by
	 * getInterface().
	 */
	private final Hashtable<String, FCOCRAPDevice> m_NestedDevicesList = new Hashtable<String, FCOCRAPDevice>();
	private int m_nLastRoutedNestedDevice = 0;

	/**
	 * Interface 0..15 for nested instances, -1 for other devices and 0 for top-level. It is
	 * compared with the low nibble of route blocks in replies.
	 */
	private int m_nInterface = 0;

	/**
	 * Polling phase of getNextPacket: 0 builds the own request, 1 routes a nested device, 2
	 * forwards an other device. isNextMain reads it to detect the end of a cycle.
	 */
	private int m_nDevicesStep = 0;
	
	/**
	 * Variant with a thread sleep period, which run() uses as the target cycle length. The checks
	 * run after the base constructor. The 127-byte buffer limit matches the 7-bit SIZE field
	 * written by createRequest.
	 */
	public FCOCRAPDevice(	int								nNumberOfRegisters, 		FCOIDeviceEvent SerialDeviceEvent,			int 		nBufferSize, 
							long 							lThreadSleep,
							SerialConfig 					SerCfg,						int			nLocalAddress,			int nRemoteAddress, boolean isNested, int nInterface) 
							throws IOException
	{
		super(nNumberOfRegisters, 	SerialDeviceEvent,							nBufferSize, lThreadSleep);

		if(nBufferSize > 127)
			throw(new IllegalArgumentException("This FRAP protocol implementation does not support packet size greater than 127 bytes !"));

		if(nLocalAddress < 1 || nLocalAddress > 255)		
			throw(new IllegalArgumentException("Local address must be between 1 and 255 !"));
		if(nRemoteAddress < 0 || nRemoteAddress > 255)		
			throw(new IllegalArgumentException("Remote address must be between 0 and 255 !"));
		
		m_nLocalAddress = nLocalAddress;
		m_nRemoteAddress = nRemoteAddress;
		
		m_isNested = isNested;
		
		// Only a top-level instance needs a serial config and starts the thread. The exact-class
		// check also rejects subclasses of SerialConfig.
		if(isNested == false)
		{
			if(SerCfg == null || SerCfg.getClass() != SerialConfig.class)
				throw(new IllegalArgumentException("Invalid serial config object !"));
	
			m_SerCfg = SerCfg;
			m_ComThread.start();
		}		
		else
		{
			// -1 marks an other device and is stored as the interface unchanged. Any other value
			// outside 0..15 is rejected.
			if(nInterface == -1)
				m_isOtherDevice = true;							
			else if(nInterface < 0 || nInterface > 15)
				throw(new IllegalArgumentException("Interface num must be between 0 and 15 !"));
			
			m_nInterface = nInterface;			
		}
	}	

	/**
	 * Same checks and roles as the constructor above, but uses the base constructor without a
	 * thread sleep period.
	 */
	public FCOCRAPDevice(	int								nNumberOfRegisters, 		FCOIDeviceEvent SerialDeviceEvent,			int nBufferSize,
							SerialConfig 					SerCfg,						int			nLocalAddress,			int nRemoteAddress, boolean isNested, int nInterface) 
							throws IOException
	{
		super(nNumberOfRegisters, 	SerialDeviceEvent,							nBufferSize);

		if(nBufferSize > 127)
			throw(new IllegalArgumentException("This FRAP protocol implementation does not support packet size greater than 127 bytes !"));

		if(nLocalAddress < 1 || nLocalAddress > 255)		
			throw(new IllegalArgumentException("Local address must be between 1 and 255 !"));
		if(nRemoteAddress < 0 || nRemoteAddress > 255)		
			throw(new IllegalArgumentException("Remote address must be between 0 and 255 !"));
		
		m_nLocalAddress = nLocalAddress;
		m_nRemoteAddress = nRemoteAddress;

		m_isNested = isNested;

		if(isNested == false)
		{
			if(SerCfg == null || SerCfg.getClass() != SerialConfig.class)
				throw(new IllegalArgumentException("Invalid serial config object !"));
	
			m_SerCfg = SerCfg;
			m_ComThread.start();
		}
		else
		{
			if(nInterface == -1)
				m_isOtherDevice = true;							
			else if(nInterface < 0 || nInterface > 15)
				throw(new IllegalArgumentException("Interface num must be between 0 and 15 !"));
			
			m_nInterface = nInterface;			
		}
	}	
	
	/**
	 * Waits up to about 2 s (20 x 100 ms) for pending writes to drain. It then clears the thread
	 * flag and waits up to another 2 s for run() to close the port and exit. It returns at once
	 * when the thread is not alive, as for nested instances, which this class never starts.
	 */
	@Override
	public void delete() 
	{
		if(m_ComThread.isAlive() == false)
			return;
		
		int nTimeout = 20;
		
		while(m_WriteQueue.size() > 0 && nTimeout-- > 0)
		{
			try { Thread.sleep(100); } catch (InterruptedException e) { }			
		}
		
		m_isThreadEnabled  = false;
		
		nTimeout = 20;

		//Wait until thread is down
		while(m_ComThread.isAlive() && nTimeout-- > 0)
		{
			try { Thread.sleep(100); } catch (InterruptedException e) { }
		}
	}

	/**
	 * Same range as in the constructor. It takes effect for the next request built and for the SRC
	 * check in handleAnswer.
	 */
	public void setNewRemoteAddress(int nRemoteAddress)
	{
		if(nRemoteAddress < 0 || nRemoteAddress > 255)		
			throw(new IllegalArgumentException("Remote address must be between 0 and 255 !"));
		m_nRemoteAddress = nRemoteAddress;		
	}
	
	public int getRemoteAddress()
	{
		return(m_nRemoteAddress);
	}
	
	/**
	 * Capped at 31 because handleAnswer reads the size of a reply item from the low 5 bits of its
	 * first byte.
	 */
	@Override
	public void addRegister(    String 	szRegisterName,            int 	nRegisterAddress, 	int 	nRegisterSize,
						        int 	nRegisterAccessType,       int 	nDataType,          boolean isAutoReadEnabled) 
						        		throws IllegalArgumentException
	{
		if(nRegisterSize > 31)
			throw(new IllegalArgumentException("Register size cannot be greater than 31 for FRAP protocol !"));
		
		super.addRegister(szRegisterName, nRegisterAddress, nRegisterSize, nRegisterAccessType, nDataType, isAutoReadEnabled);
	}

	/**
	 * The new instance uses interface -1 and shares this device's event sink, buffer size and
	 * local address, but targets nAddress. A duplicate name replaces the earlier entry.
	 */
	public FCOCDevice addOtherDevice(String szOtherDeviceName, int nAddress, int nNumberOfRegisters) 
															 throws IOException
	{
		FCOCRAPDevice OtherDevice = new FCOCRAPDevice(nNumberOfRegisters, m_DeviceEvent, m_nBufferSize, null, m_nLocalAddress, nAddress, true, -1);
		
		m_OtherDevicesList.put(szOtherDeviceName, OtherDevice);
		
		return OtherDevice;
	}

	public void removeOtherDevice(String szOtherDeviceName)
	{
		m_OtherDevicesList.remove(szOtherDeviceName);		
	}

	/**
	 * Builds a nested instance that shares this device's event sink, buffer size and local
	 * address. getNextPacket wraps its requests in route envelopes on nInterface. A duplicate name
	 * replaces the earlier entry.
	 */
	@Override
	public FCOCDevice addSubDevice(String szNestedDeviceName, int nSubAddress, int nNumberOfRegisters, int nInterface) 
															   					   throws IOException
	{
		FCOCRAPDevice NestedDevice = null;
		
		NestedDevice = new FCOCRAPDevice(nNumberOfRegisters, m_DeviceEvent, m_nBufferSize, null, m_nLocalAddress, nSubAddress, true, nInterface); 
		
		m_NestedDevicesList.put(szNestedDeviceName, NestedDevice);
		
		return NestedDevice;
	}

	@Override
	public void removeSubDevice(String szNestedDeviceName)
	{
		m_NestedDevicesList.remove(szNestedDeviceName);		
	}

	/**
	 * Writes one write item and returns the offset just past it: operation byte, address byte,
	 * then getSize() little-endian data bytes. Example: UINT, size 2, address 5, value 0x1234
	 * gives 0x42 0x05 0x34 0x12. With null data, only the two header bytes are written.
	 */
	@Override
	protected int  fillBufferWithData(FCOCRegisterBase Register, byte[] acBuffer, int 	nOffset)
	{
		/* 
		 * operation / register address / data /
		 * 
		 * operation : 0x40 + byte size
		 */

		acBuffer[nOffset++] = (byte)(0x40 + (Register.getSize()));
		
		acBuffer[nOffset++] = (byte)Register.getAddress();
		
		if(Register.getData() == null)
			return(nOffset);

		switch(Register.getDataType())
		{
			case FCOCRegisterBase.nDT_INT:
			case FCOCRegisterBase.nDT_UINT:
			{
				long lValue = ((Long)Register.getData()).longValue();
				
				for(int i = 0; i < Register.getSize(); i++)
					acBuffer[nOffset++] = (byte)((lValue >> (i*8)) & 0xFF);
				
				break;
			}
			
			// Bit 8*i+j of the BitSet becomes bit j of byte i, so BitSet bit 0 is the low bit of
			// the first data byte.
			case FCOCRegisterBase.nDT_BIN:
			{
				BitSet Data = ((BitSet)Register.getData());

				for(int i = 0; i < Register.getSize(); i++)
				{
					byte cTemp = 0;			
					for(int j = 0; j < 8; j++)
					{
						if(Data.get((8*i)+j) == true)
							cTemp |= (1 << j);					
					}
					
					acBuffer[nOffset++] = cTemp;
				}

				break;
			}
			
			// Maps 0..100 onto the full unsigned range of the register and clamps at its maximum.
			// For size 1, 50% gives 256*50/100 = 128, and 100% gives 256, clamped to 255.
			case FCOCRegisterBase.nDT_PERCENT:
			{
				double dPercent  = (Double)Register.getData();
				long lPercent = (long)((Math.pow(2, Register.getSize() * 8) * dPercent) / 100);
				
				if(lPercent > (Math.pow(2, Register.getSize() * 8) -1))
					lPercent = (long)(Math.pow(2, Register.getSize() * 8) -1);
				
				for(int i = 0; i < Register.getSize(); i++)
					acBuffer[nOffset++] = (byte)((lPercent >> (i*8)) & 0xFF);
				
				break;
			}

			// Text longer than the register is cut to size-1 characters, then the rest is
			// zero-padded up to size. Example: size 4 and "hello" become "hel" followed by 0.
			// getBytes() uses the platform default charset.
			case FCOCRegisterBase.nDT_TEXT:
			{
				String szText = ((String)Register.getData());
				
				if(szText.length() > Register.getSize())
					szText = szText.substring(0, Register.getSize() -1);
				
				byte acText[] = szText.getBytes();
				
				for(int i = 0; i < Register.getSize(); i++)
				{
					if(i < szText.length())
						acBuffer[nOffset++] = acText[i];
					else
						acBuffer[nOffset++] = 0;
				}
				
				break;
			}
			
			// Copies exactly getSize() boxed bytes, so the array must hold at least that many.
			case FCOCRegisterBase.nDT_ARRAY:
			{
				Byte aByte[] = (Byte[])Register.getData();
				
				for(int i = 0; i < Register.getSize(); i++)
					acBuffer[nOffset++] = aByte[i];
				
				break;
			}
			
			// Half of the bits are fractional, with scale 2^(4*size). Example: size 2 and 1.5 give
			// 1.5*256 = 384, written as 0x80 0x01.
			case FCOCRegisterBase.nDT_FIXEDP_50_50:
			{
				double dValue = ((Double)Register.getData()).doubleValue();

				long lValue = (long)(dValue * (Math.pow(2, (8 * Register.getSize()) / 2)));
				
				for(int i = 0; i < Register.getSize(); i++)
					acBuffer[nOffset++] = (byte)((lValue >> (i*8)) & 0xFF);
				
				break;
			}
			
			// Scale is 2^(24*size/4), computed with integer division. Example: size 2 and 0.5 give
			// 0.5*4096 = 2048, written as 0x00 0x08.
			case FCOCRegisterBase.nDT_FIXEDP_25_75:
			{
				double dValue = ((Double)Register.getData()).doubleValue();

				long lValue = (long)(dValue * (Math.pow(2, (24 * Register.getSize()) / 4)));
				
				for(int i = 0; i < Register.getSize(); i++)
					acBuffer[nOffset++] = (byte)((lValue >> (i*8)) & 0xFF);
				
				break;
			}
		
			// Scale is 2^(8*size/4). Example: size 4 and 3.25 give 3.25*256 = 832, written as 0x40
			// 0x03 0x00 0x00.
			case FCOCRegisterBase.nDT_FIXEDP_75_25:
			{
				double dValue = ((Double)Register.getData()).doubleValue();

				long lValue = (long)(dValue * (Math.pow(2, (8 * Register.getSize())/ 4)));
				
				for(int i = 0; i < Register.getSize(); i++)
					acBuffer[nOffset++] = (byte)((lValue >> (i*8)) & 0xFF);
				
				break;
			}

			default:
				nOffset += Register.getSize();		//Jump over register data		
				break;
		}

		return(nOffset);		
	}

	/**
	 * Reads getSize() bytes from nOffset into the register and returns the offset past them;
	 * numeric types are decoded with the same scales fillBufferWithData uses to encode. BIN
	 * updates the register's existing BitSet in place, so that BitSet must already exist.
	 */
	@Override
	protected int getDataFromBuffer(FCOCRegisterBase Register, byte[] acBuffer, int nOffset)
	{
		switch(Register.getDataType())
		{
			case FCOCRegisterBase.nDT_INT:
			case FCOCRegisterBase.nDT_UINT:
			case FCOCRegisterBase.nDT_PERCENT:
			case FCOCRegisterBase.nDT_FIXEDP_50_50:
			case FCOCRegisterBase.nDT_FIXEDP_25_75:
			case FCOCRegisterBase.nDT_FIXEDP_75_25:
			{
				// Bytes are little-endian. Only the last byte of a signed type keeps its sign,
				// through the all-ones mask. Example: INT size 2 with bytes 0xFE 0xFF gives 0xFE
				// OR (-1 << 8) = -2.
				long lValue= 0;
				
				for(int i = 0; i < Register.getSize(); i++)
				{
					long lMask;
					
					// Last byte keeps its sign for signed types
					if(		i == (Register.getSize()-1) 
						&& (	Register.getDataType() == FCOCRegisterBase.nDT_INT 
							||	Register.getDataType() == FCOCRegisterBase.nDT_FIXEDP_50_50
							||	Register.getDataType() == FCOCRegisterBase.nDT_FIXEDP_25_75
							||	Register.getDataType() == FCOCRegisterBase.nDT_FIXEDP_75_25))
					{	
						lMask = 0xFFFFFFFFFFFFFFFFL;
					}
					else
						lMask = 0x00000000000000FFL;
								
					lValue |= ((acBuffer[nOffset++] & lMask) << (i*8));
				}

				// PERCENT maps back onto 0..100: size 1 with value 128 gives 100*128/256 = 50.0.
				// The fixed-point types divide by the same powers of two used when writing.
				if(Register.getDataType() == FCOCRegisterBase.nDT_PERCENT)
					Register.setData(new Double(((100 * lValue) / Math.pow(2, Register.getSize() * 8))));				
				else if(Register.getDataType() == FCOCRegisterBase.nDT_FIXEDP_50_50)
					Register.setData(new Double(lValue / Math.pow(2, (8 * Register.getSize())/ 2)));
				else if(Register.getDataType() == FCOCRegisterBase.nDT_FIXEDP_25_75)
					Register.setData(new Double(lValue / Math.pow(2, (24 * Register.getSize())/ 4)));
				else if(Register.getDataType() == FCOCRegisterBase.nDT_FIXEDP_75_25)
					Register.setData(new Double(lValue / Math.pow(2, (8 * Register.getSize())/ 4)));
				else
					Register.setData(new Long(lValue));				
				
				break;
			}
			
			case FCOCRegisterBase.nDT_BIN:
			{
				BitSet Data = ((BitSet)Register.getData());

				for(int i = 0; i < Register.getSize(); i++)
				{
					byte cTemp = acBuffer[nOffset++];
					
					for(int j = 0; j < 8; j++)
					{
						if((cTemp & (1 << j)) == (1 << j))
							Data.set((8*i)+j);
						else
							Data.set((8*i)+j, false);	
					}
				}
				break;
			}
		
			case FCOCRegisterBase.nDT_TEXT:
			{
				Register.setData(FCOCUtils.byteArrayToString(acBuffer, nOffset, Register.getSize()));
				nOffset += Register.getSize();
				break;
			}
		
			case FCOCRegisterBase.nDT_ARRAY:
			{
				// A fresh array is stored on every reply, so the register's previous array is not
				// written into.
				Byte aData[] = new Byte[Register.getSize()];
				
				for(int i = 0; i < Register.getSize(); i++)
					aData[i] = acBuffer[nOffset++];

				Register.setData(aData);
				break;
			}
			
			default:
				nOffset += Register.getSize();		//Jump over data...					
				break;
		}
		
		return(nOffset);
	}

	@Override
	public int getInterface()
	{
		return(m_nInterface);
	}

	/**
	 * Builds one frame from this device's own queues at nBufferOffset. It returns {offset past the
	 * checksum, expected reply length}. When both queues stay empty, nothing is written and
	 * {nBufferOffset, 0} comes back, which callers treat as nothing to send.
	 */
	private int[] createRequest(byte[] acBuffer, int 	nBufferOffset)
	{
		int 	nInitialBufferOffset = nBufferOffset;
		int		nReturnBufSize = 0;
		
		// The base class may add auto-read registers to the read queue here, before the emptiness
		// check below.
		addAutoreadRegisterToQueue();

		if(m_WriteQueue.size() > 0 || m_ReadQueue.size() > 0)		
		{
			 /* DEST / SRC / SIZE / TOP / FRAME ID */

			acBuffer[nBufferOffset+0] = (byte)(m_nRemoteAddress);
			
			// Nested instances that are not other devices write 0xFF as SRC. Top-level instances
			// and other devices write their local address.
			if(m_isNested == true && m_isOtherDevice == false)
				acBuffer[nBufferOffset+1] = (byte)(0xFF);
			else
				acBuffer[nBufferOffset+1] = (byte)(m_nLocalAddress);
								
			// handleAnswer compares the reply's frame id with m_nUniqueID-1, so the reply to this
			// frame must be parsed before this device builds another. With remote 0, items start
			// right after SIZE.
			if(m_nRemoteAddress != 0)
			{
				acBuffer[nBufferOffset+3] = (byte)0xE1;								//TOP
				acBuffer[nBufferOffset+4] = (byte)(m_nUniqueID++);		//FRAME ID

				nBufferOffset += 5;
				nReturnBufSize = 2 + 0 + 3 + 0 + 2;
			}
			else
			{
				nBufferOffset += 3;
				nReturnBufSize = 0;
			}

			FCOCRegisterBase Register 	= m_WriteQueue.peek();
			
			if(Register != null)
			{
				do
				{
					// A write item is taken only if offset+size+2 stays below the buffer size
					// minus 2, leaving room for END and CHECKSUM. Example: buffer 64, offset 5,
					// size 4 gives 11 < 62, so it fits. The first item that does not fit stays
					// queued, which keeps queue order.
					if(nBufferOffset + Register.getSize() + 2 >= (m_nBufferSize - 2))
						break;
					
					m_WriteQueue.poll();
					
					nBufferOffset = fillBufferWithData(Register, acBuffer, nBufferOffset);
	
					Register = m_WriteQueue.peek();
				}
				while(Register != null);
			}
			
			Register = m_ReadQueue.peek();
			
			if(Register != null)
			{
				do
				{
					// A read item costs 2 request bytes but adds size+2 to the expected reply, and
					// run() reads the reply into the same buffer. Both limits are therefore
					// checked.
					if(nBufferOffset + 2 >= (m_nBufferSize - 2) || (nReturnBufSize + Register.getSize() + 2) >= m_nBufferSize)
							break;

					Register = m_ReadQueue.poll();
					
					// Read items carry the plain size, without the 0x40 used for writes, followed
					// by the address.
					acBuffer[nBufferOffset++] = (byte)(0x00 + (Register.getSize()));							
					acBuffer[nBufferOffset++] = (byte)Register.getAddress();
	
					nReturnBufSize += (2 + Register.getSize());
					
					Register = m_ReadQueue.peek();
				}
				while(Register != null);
			}

			acBuffer[nBufferOffset++] = (byte)0xE3;										//END
			
			// SIZE covers every byte after DEST and SRC up to and including END. Example: 5 header
			// bytes, one read item and END end at offset 8, so SIZE is 8-2 = 6.
			int nSize = nBufferOffset - 2 - nInitialBufferOffset;

			acBuffer[nInitialBufferOffset+2] = (byte)(nSize & 0x7F);					//SIZE bit 0-6
			if(nSize > 127)
				acBuffer[nInitialBufferOffset+3] = (byte)((nSize >> 7) & 0x7F);		//SIZE bit 7-13
			
			// The low byte of the signed sum of all bytes from DEST through END. handleAnswer
			// checks replies the same way.
			int nChecksum = 0;
			for(int i = nInitialBufferOffset; i < nBufferOffset; i++)
				nChecksum += acBuffer[i];
	
			acBuffer[nBufferOffset++] = (byte)(nChecksum & 0xFF);						//CHECKSUM
		}

		int anReturn[] = new int[2];
		anReturn[0] = nBufferOffset; 
		anReturn[1] = nReturnBufSize;
		return(anReturn);
	}

	/**
	 * Parses an answer starting at nBufferOffset and returns how far past it parsing stopped. A
	 * mismatched source is passed to an other device with that remote address, otherwise event 3
	 * is raised.
	 */
	private int handleAnswer(int nBytesReceived, byte[] acBuffer, int 	nBufferOffset) throws Exception
	{
		// Returns 0 for every rejected frame, so a routing parent does not skip past it. Nested
		// instances skip the DEST check.
		if(nBytesReceived < 6 || acBuffer[nBufferOffset+1] != (byte)m_nRemoteAddress  || (m_isNested == false && acBuffer[nBufferOffset] != (byte)m_nLocalAddress))
		{	
			synchronized (m_OtherDevicesList) 
			{
				for( FCOCRAPDevice OtherDevice: m_OtherDevicesList.values() )
				{
					if(acBuffer[nBufferOffset+1] == (byte)OtherDevice.getRemoteAddress())
					{
						OtherDevice.handleAnswer(nBytesReceived, acBuffer, nBufferOffset);
						return(0);					
					}					
				}	
			}

			m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nLOST);			
			
			return(0);				// Lost data...
		}
		
		// As in createRequest, the checksum sits at SIZE+2, so the whole frame takes SIZE+3 bytes.
		int nRxSize = acBuffer[nBufferOffset+2];
		
		if(nBytesReceived < (nRxSize+3))
		{
			System.err.println("FRAP handleAnswer size error !");
			return(0);
		}		

		int nChecksum = 0;
		
		for(int i = nBufferOffset; i < nBufferOffset + nRxSize + 2; i++)
			nChecksum += acBuffer[i];

		if(acBuffer[nBufferOffset+nRxSize+2] != (byte)nChecksum)
		{
			m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nCHECKSUMERROR);			
			return(0);				// Checksum error, lost data...
		}	
		
		int nAnswerStart = nBufferOffset;
		nBufferOffset += 3;	//Size
		
		// The three tests are tried in order and stop at the first true one. The post-increments
		// run only when the two mask tests fail. Item parsing therefore starts after the frame id
		// only in the 0xE2 case, and otherwise at the byte that was tested. CONNECTED is raised
		// for each frame accepted here.
		if(	(acBuffer[nBufferOffset] & 0xD0) == 0xD0 || 						//TOP
			(acBuffer[nBufferOffset] & 0xE4) == 0xE4 || 						//TOP
			(acBuffer[nBufferOffset++] == (byte)0xE2 && acBuffer[nBufferOffset++] == (byte)(m_nUniqueID-1)))	//FRAME ID
			m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nCONNECTED);			
		else
		{
			System.err.println("FRAP handleAnswer frame ID error !");
			return(0);		// Invalid frame
		}
	
		int i;
		// The loop stops before the END byte at start+SIZE+1. The returned i - start is what a
		// routing parent adds to its own index.
		for(i = nBufferOffset; i < nAnswerStart + (nRxSize+2)-1; i++)
		{
			switch(acBuffer[i] & 0xFF)
			{
				// The low 5 bits give the size and the next byte the address. Each register
				// matching both is decoded from i+2 and reported under its list key. i moves to
				// the last data byte, so the loop's i++ lands on the next item.
				case 0x20:
				case 0x21:
				case 0x22:
				case 0x23:
				case 0x24:
				case 0x25:
				case 0x26:
				case 0x27:
				case 0x28:
				case 0x29:
				case 0x2A:
				case 0x2B:
				case 0x2C:
				case 0x2D:
				case 0x2E:
				case 0x2F:
				
				case 0x30:
				case 0x31:
				case 0x32:
				case 0x33:
				case 0x34:
				case 0x35:
				case 0x36:
				case 0x37:
				case 0x38:
				case 0x39:
				case 0x3A:
				case 0x3B:
				case 0x3C:
				case 0x3D:
				case 0x3E:
				case 0x3F:
				{				
					int nNext = i;
					for( FCOCRegisterBase RegisterItem: m_aRegistersList.values() )
					{
						if(RegisterItem.getAddress() == (acBuffer[i+1] & 0xFF) && RegisterItem.getSize() == (acBuffer[i] & 0x1F))
						{
							nNext = getDataFromBuffer(RegisterItem, acBuffer, i+2) -1;
							m_DeviceEvent.dataDevEvtOccured(this, getKeyFromValue(RegisterItem, m_aRegistersList), RegisterItem.getData());
						}					
					}
					i = nNext;
					break;
				}
	
				case 0xD0:
				case 0xD1:
				case 0xD2:
				case 0xD3:
				case 0xD4:
				case 0xD5:
				case 0xD6:
				case 0xD7:
				{
					// The low nibble of the first byte selects the interface, and the second byte
					// is passed as the byte count to every nested device on that interface. Each
					// of them parses its own frame from i, and i advances by what it reports.
					int nInterface 	= acBuffer[i++] & 0x0F;
					int nRouteSize	= acBuffer[i++];					

					synchronized (m_NestedDevicesList) 
					{
						for( FCOCRAPDevice NestedDevice: m_NestedDevicesList.values() )
						{
							if(NestedDevice.getInterface() == nInterface)							
								i += NestedDevice.handleAnswer(nRouteSize, acBuffer, i);
						}
					}					

					break;
				}
	
				case 0xE0:
				{
					// The single byte after 0xE0 is skipped.
					i++;
					break;
				}
	
				case 0xE4:
				{				
					// Only logged; parsing goes on with the next byte.
					System.err.println("FRAP handleAnswer frame error received !");
					break;
				}

				default:
					break;
			}							
		}				
		
		return(i - nAnswerStart);
	}
	
	/**
	 * True when the next getNextPacket call will build this device's own request, meaning a
	 * polling cycle has ended. It shares the instance lock with getNextPacket.
	 */
	private synchronized boolean isNextMain()
	{		
		return(m_nDevicesStep == 0);
	}

	/**
	 * From run() (isCalledByMainDevice true), each call yields one frame: step 0 builds the own
	 * request, step 1 one nested device per call, and step 2 one other device per call. Each list
	 * cursor that passes its end returns {0,0}, which run() does not send, and moves to the next
	 * step. Called by a parent, a device with empty lists yields its own request on every call.
	 */
	private synchronized int[] getNextPacket(byte[] acBuffer, int nBufferOffset, boolean isCalledByMainDevice) 
				throws Exception
	{
		int anReturn[] = new int[2];
	 	int nInitialBufferOffset = nBufferOffset;

		switch(m_nDevicesStep)
		{
			case 0:				// CURRENT DEVICE
			{
				m_nDevicesStep = 1;
				return(createRequest(acBuffer, nBufferOffset));				

			}
			case 1:				// NESTED DEVICES
			{								
				if(m_NestedDevicesList.isEmpty() == false)
				{										
					if(m_nLastRoutedNestedDevice++ < m_NestedDevicesList.size())
					{
						try
						{
							// Indexes a snapshot of the table values. A list that shrank between
							// calls throws out of bounds and resets the cursor.
							FCOCRAPDevice NextToRoute = (FCOCRAPDevice)m_NestedDevicesList.values().toArray()[m_nLastRoutedNestedDevice-1];
							
							/* DEST / SRC / SIZE / ROUTE / BROADCAST / SIZE / NESTED PACKET */	          
							
							acBuffer[nBufferOffset++] = (byte)(m_nRemoteAddress);		//DEST
							
							acBuffer[nBufferOffset++] = (byte)(m_nLocalAddress);		//SRC
							
							// Byte 2 is left for the outer SIZE, which is written after the nested
							// frame is known.
							nBufferOffset++;
							
							acBuffer[nBufferOffset++] = (byte)(0xC0 + (NextToRoute.getInterface() & 0x0F));		//ROUTE + INTERFACE
							acBuffer[nBufferOffset++] = (byte)(0xFF);		// BROADCAST NESTED DEVICES
							
							// This byte is left for the inner SIZE and is filled below through
							// nRoutePacketOffset-1.
							nBufferOffset++;
							
							int nRoutePacketOffset = nBufferOffset;
							
							// The nested device writes its complete frame, checksum included,
							// right after the 6-byte envelope header.
							anReturn = NextToRoute.getNextPacket(acBuffer, nBufferOffset, false);
							
							int nSize = anReturn[0] - nRoutePacketOffset;
							
							// When the nested device has nothing to send, this device's own
							// request is built over the envelope instead, and the step stays at 1.
							if(nSize == 0)		// No more data
								return(createRequest(acBuffer, nInitialBufferOffset));
							
							anReturn[1] += 7;			// Add new size

							acBuffer[nRoutePacketOffset-1] = (byte)(nSize & 0x7F);					//SIZE bit 0-6
							if(nSize > 127)
								acBuffer[nInitialBufferOffset+3] = (byte)((nSize >> 7) & 0x7F);			//SIZE bit 7-13

							acBuffer[anReturn[0]++] = (byte)0xE3;										//END
							
							// Example: a 9-byte nested frame puts END at envelope offset 15, so
							// the outer SIZE is 16-2 = 14 and the checksum lands at 16.
							nSize = (anReturn[0]) - 2 - nInitialBufferOffset;

							acBuffer[nInitialBufferOffset+2] = (byte)(nSize & 0x7F);					//SIZE bit 0-6
							if(nSize > 127)
								acBuffer[nInitialBufferOffset+3] = (byte)((nSize >> 7) & 0x7F);		//SIZE bit 7-13
							
							int nChecksum = 0;
							for(int i = nInitialBufferOffset; i < anReturn[0]; i++)
								nChecksum += acBuffer[i];

							acBuffer[anReturn[0]++] = (byte)(nChecksum & 0xFF);						//CHECKSUM
							
							return(anReturn);
							
						}
						catch(ArrayIndexOutOfBoundsException Exc)
						{	// Devices list modified, restart request
							
							m_nLastRoutedNestedDevice = 0;
						}						
					}
					else
						m_nLastRoutedNestedDevice = 0;					
				}
				// Reached when the nested list is empty or its cursor passed the end. From run()
				// this turn sends nothing; for a parent, control falls through into step 2.
				m_nDevicesStep = 2;	
				
				if(isCalledByMainDevice == true)
					return(anReturn);
		
			}		

			case 2:				// OTHER DEVICES
			{				
				// An other device's frame is written directly at nBufferOffset, without an
				// envelope. Its reply reaches it through the SRC check in handleAnswer.
				synchronized (m_OtherDevicesList) 
				{
				
					if(m_OtherDevicesList.isEmpty() == false)
					{
						if(m_nLastOtherDevice++ < m_OtherDevicesList.size())
						{
							try
							{
								FCOCRAPDevice OtherDevice = (FCOCRAPDevice)m_OtherDevicesList.values().toArray()[m_nLastOtherDevice-1];
								
								return(OtherDevice.getNextPacket(acBuffer, nBufferOffset, false));
							}
							
							catch(ArrayIndexOutOfBoundsException Exc)
							{	// Devices list modified, restart request
								
								m_nLastOtherDevice = 0;
							}				
						}
						else
							m_nLastOtherDevice = 0;					
					}
					break;
				}
			}

			default:
				break;
		}

		// End of the cycle. A routing parent instead gets this device's own request and step 1, so
		// the next call goes straight to the nested devices.
		m_nDevicesStep = 0;	
		
		if(isCalledByMainDevice == true)
			return(anReturn);
		
		m_nDevicesStep = 1;		//To handle other's devices answers
		
		return(createRequest(acBuffer, nBufferOffset));	
	}

	/**
	 * Runs only on top-level instances. Each turn it (re)opens the port if needed, sends one
	 * frame, polls for the reply and sleeps. IO and parse errors clear isConnected, so the next
	 * turn closes and reopens the port.
	 */
	@Override
	public void run()
	{
		byte[]				acBuffer 				= new byte[m_nBufferSize]; 

		boolean 			isConnected  			= false;		
		SerialPort 			Port 					= null;

		// Start of the current cycle period. It is reset when the port opens and advanced by
		// m_lThreadSleep after each full cycle.
		long 				lPreviousTimestamp	 	= Calendar.getInstance().getTime().getTime();
		
		while(m_isThreadEnabled)		//Loop until killed
		{
			if(isConnected == false) 
			{
				//Close port object if necessary
				if(Port != null)
				{
					try { Port.close(); } catch (IOException e) { }
					Port = null;
				}

				//Try to open serial port
				try 
				{
					Port = new SerialPortLocal(m_SerCfg);
					Port.setDTR(true);

					lPreviousTimestamp = Calendar.getInstance().getTime().getTime();
					
					m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nCONNECTED);
					
					isConnected = true;
				} 
				catch (IOException IoException) 
				{
					System.err.println("IO Exception : cannot open serial port ! " + IoException.getMessage());
				}		  		
			}
			
			// While the base flag suspends communication, or the port could not be opened, the
			// loop idles in 500 ms steps.
			if(m_isInterfaceComSupended == false && isConnected == true)
			{

				// Handle read and write queues. 
				
				// Get next packet, or error message if no data...
				
				int 	nBufferOffset = 0;
				int 	nReturnBufSize = 0;
				int 	nBytesReceived = 0;
				
				try
				{
					int anRequest[] = getNextPacket(acBuffer, 0, true);
					
					nBufferOffset 	= anRequest[0];
					nReturnBufSize 	= anRequest[1];					
				}
				catch(Exception e)
				{
					e.printStackTrace();
					isConnected = false;
				}
				
				// Set only when a frame was written and a reply length is expected. A remote-0
				// frame holding only writes expects none.
				m_isWaitingAnswer = false;
				
				if(nBufferOffset > 0)
				{
					try 
					{
						Port.putData(acBuffer, 0, nBufferOffset);						
						if(nReturnBufSize > 0)
							m_isWaitingAnswer = true;
					}
					catch (IOException IoException) 
					{
						System.err.println("IO Exception : cannot write to serial port ! " + IoException.getMessage());					  			
						m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nLOST);
						
						isConnected = false;
					}	

					// Each poll appends at nBytesReceived and passes nReturnBufSize as the length.
					// The loop ends once at least the expected length has arrived and a poll
					// returns nothing, or after about 1 s (100 x 10 ms).
					int nRxTryCounter = 100;	//Try a reception 100 times
					
					
					if(m_isWaitingAnswer == true)
					{
						int nBytesReceivedLastLoop = 0;
						
						while(nRxTryCounter-- > 0)
						{
							try {Thread.sleep(10); } catch (InterruptedException e) { }
							
							try 
							{
								nBytesReceivedLastLoop = Port.getData(acBuffer, nBytesReceived, nReturnBufSize);						
								nBytesReceived += nBytesReceivedLastLoop;
							}
							catch (IOException IoException) 
							{
								System.err.println("IO Exception : cannot read from serial port ! " + IoException.getMessage());	
								m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nLOST);
								
								isConnected = false;
							}

							
							// Break loop once all expected data is received and nothing more arrives
							if(nBytesReceived >= nReturnBufSize && nBytesReceivedLastLoop == 0)
								break;
						}						

						// No bytes at all raises TIMEOUT. Anything else goes to handleAnswer,
						// which raises its own events for a short, foreign or corrupt frame.
						if(nBytesReceived == 0)
							m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nTIMEOUT);
						else						
						{
							try 
							{
								handleAnswer(nBytesReceived, acBuffer, 0);
							}
							catch(Exception e)
							{								
								e.printStackTrace();
								isConnected = false;
							}
						}
					}
				}
				try 
				{
					// Between the frames of one cycle, the thread sleeps only 2 ms. After a full
					// cycle it sleeps what remains of m_lThreadSleep: a 100 ms period with 30 ms
					// used gives 70 ms. An overrun falls back to 2 ms.
					long lTimeout = 2;			// Default frap thread is fast...
					
					if(isNextMain() == true)	// if back to top level device, sleep
					{
						long lCurrentTimestamp	 	= Calendar.getInstance().getTime().getTime();
						
						lTimeout = m_lThreadSleep - (lCurrentTimestamp	- lPreviousTimestamp); //Dynamic thread sleep
						if(lTimeout < 0)
							lTimeout = 2;
						
						// Advancing by the period instead of to the current time keeps cycles on a
						// fixed grid. After an overrun, the following sleeps come out shorter
						// until the loop catches up.
						lPreviousTimestamp += m_lThreadSleep;
					}
					Thread.sleep(lTimeout); 
				} 

				catch (InterruptedException Exception) { }
			}
			else
			{				
				try { Thread.sleep(500); } catch (InterruptedException e) { }
			}
		}
		
		// Close the serial port
		try 
		{
			// Reached once delete has cleared m_isThreadEnabled. The port is closed and
			// DISCONNECTED is raised once.
			if(Port != null)
				Port.close();
		}
		catch(IOException e) 
		{
			System.err.println("IO Exception : cannot close serial port ! " + e.getMessage());
		}
		
		m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nDISCONNECTED);
	}

}

/*
 * Talks to one device over a TCP connection on port 8010 using a request/answer frame protocol,
 * running on the communication thread inherited from FCOCDevice. run() loops while
 * m_isThreadEnabled is set. It reconnects when needed, then cycles through three steps: send one
 * read request built from m_ReadQueue (only when m_WriteQueue is empty), send one write request
 * built from m_WriteQueue, then an idle pass. After a send it polls the input for answer frames
 * and checks each one with calcChecksum. For read answers it decodes each register value with
 * getDataFromBuffer and reports it through m_DeviceEvent. fillBufferWithData and getDataFromBuffer
 * are the encode and decode halves of the register byte format, and delete() stops the loop.
 */
package com.synedex.devices;

import com.synedex.utils.FCOCUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.BitSet;
import java.util.Calendar;

public class FCOCIPOnlyDevice extends FCOCDevice {
	private static final 	String m_szLOGFILENAME = "C:/FCOCDeviceLog.txt";
	/**
	 * Fixed port that every connection attempt in run() uses; being a final field with an
	 * initializer, it is the same for every instance.
	 */
	protected final 		int m_nTCPMAINPORT = 8010;
	protected 				String m_szIPAdd = "";
	/**
	 * Current connection, created and replaced only by run(). When it is null or closed, run()
	 * tries to connect on its next pass instead of sending anything.
	 */
	protected Socket 		m_Socket;

	public FCOCIPOnlyDevice(final String szIPAdd, final int nNumberOfRegisters, final FCOIDeviceEvent DeviceEvent, final int nBufferSize) {
		super(nNumberOfRegisters, DeviceEvent, nBufferSize);

        // The address is assigned before the thread starts so that the first connection attempt
        // sees it. A subclass starts the thread itself, once its own fields are set.
        m_szIPAdd = szIPAdd;
        
        if (getClass() == FCOCIPOnlyDevice.class) m_ComThread.start();
	}

	/**
	 * Same as the other constructor, but passes 180 to FCOCDevice as the buffer size.
	 */
	public FCOCIPOnlyDevice(final String szIPAdd, final int nNumberOfRegisters, final FCOIDeviceEvent DeviceEvent) {
		super(nNumberOfRegisters, DeviceEvent, 180);
		
        m_szIPAdd = szIPAdd;
        
        if (getClass() == FCOCIPOnlyDevice.class) m_ComThread.start();
	}
	
	/**
	 * Gives pending writes up to 20 × 100 ms = 2 s to leave m_WriteQueue, then clears
	 * m_isThreadEnabled even if some remain. run() then finishes its current pass and leaves its
	 * loop. This method returns without waiting for the thread to end, and does nothing if the
	 * thread is not running.
	 */
	public synchronized void delete() { 
        if (!m_ComThread.isAlive()) return;
        
        int nTimeout = 20;
        while ( (m_WriteQueue.size() > 0) && nTimeout-- > 0)
			try {
	        	Thread.sleep(100);
			} catch (InterruptedException e) {}

		m_isThreadEnabled = false;
	}

    /**
     * Sub-devices are not supported on this class: removal does nothing, addSubDevice returns null
     * and getInterface returns -1.
     */
    public void removeSubDevice(final String szSubDevName) {}
    
	public FCOCDevice addSubDevice(final String szSubDevName, final int nAddress, final int nNumberOfRegisters, final int nInterface) throws IOException { return null; }

	public int getInterface() { return -1; }

	/**
	 * Encodes one register for a write frame starting at nOffset: one address byte (low 8 bits of
	 * the address), then getSize() data bytes, most significant first. Returns the offset just
	 * past what it wrote, which run() uses as the next register's start. Example: a UINT of size 2
	 * at address 5 holding 0x1234 writes 05 12 34 and returns nOffset + 3.
	 */
	protected int fillBufferWithData(final FCOCRegisterBase Register, final byte[] acBuffer, int nOffset) {
		acBuffer[nOffset++] = (byte)Register.getAddress();
        // With no data, only the address byte is written, so this register takes one byte of the
        // frame instead of 1 + size.
        if (Register.getData() == null) return nOffset; // Protection if there is no data to add
        switch (Register.getDataType()) {
        case FCOCRegisterBase.nDT_UINT:			
        case FCOCRegisterBase.nDT_INT:
        	// Shifts out only the low getSize() bytes of the long; higher bytes are dropped, so an
        	// INT of size 2 holding -2 goes out as FF FE.
        	long lValue = (long)Register.getData();
        	// WARNING: Size greater than 8 are not supported !
        	for (int i = Register.getSize()-1; i >= 0; i--)
                acBuffer[nOffset++] = (byte) ((lValue >> i*8) & 0xFF);
        	break;
        case FCOCRegisterBase.nDT_BIN:
        	// Register byte i carries BitSet bits 8i..8i+7, with bit j of the byte being bit 8i+j,
        	// and the highest byte is sent first. Example: size 2 with only bit 9 set sends 02 00.
        	BitSet Data = (BitSet)Register.getData();
        	for (int i = Register.getSize()-1; i >= 0; i--) {
	            byte cTemp = 0;
	            for (int j = 0; j < 8; j++)
	                if ( Data.get(8*i + j) ) cTemp |= (1 << j);
	            acBuffer[nOffset++] = cTemp;
	        }
        	break;
        case FCOCRegisterBase.nDT_PERCENT:
        	// Scales 0..100 onto the full unsigned range of getSize() bytes, then clamps. With
        	// size 1, 50.0 gives 50*256/100 = 128 (0x80), and 100.0 gives 256, which is clamped to
        	// 255 (0xFF).
        	double dPercent = (double)Register.getData();
        	// WARNING: Size greater than 8 are not supported !
        	long lPercent = (long)(dPercent * (Math.pow(2, Register.getSize()*8)) / 100);
        	if (lPercent > Math.pow(2, Register.getSize()*8) -1) lPercent = (long)(Math.pow(2, Register.getSize()*8) -1); 
        	for (int i = Register.getSize()-1; i >= 0; i--)
                acBuffer[nOffset++] = (byte) ((lPercent >> i*8) & 0xFF);
        	break;
        case FCOCRegisterBase.nDT_TEXT: 	
        	String szText = (String)Register.getData();
        	// Longer text is cut to getSize()-1 characters and any positions past the text are
        	// zero-filled, so size 4 with "ABCDEF" sends the bytes of "ABC" followed by one zero
        	// byte. The bytes come from getBytes() with the platform default charset.
        	if (szText.length() > Register.getSize()) szText = szText.substring(0, Register.getSize() -1);
        	byte[] acText = szText.getBytes();
        	for (int i = 0; i < Register.getSize(); i++) {
        		if (i < szText.length())
            		acBuffer[nOffset++] = acText[i];
            	else 
                    acBuffer[nOffset++] = 0;
        	}
        	break;
        case FCOCRegisterBase.nDT_ARRAY:
        	// Array elements go out in reverse order, element getSize()-1 first; getDataFromBuffer
        	// reverses them back.
        	Byte[] aByte = (Byte[])Register.getData();
        	for (int i = Register.getSize()-1; i >= 0; i--)
        		acBuffer[nOffset++] = aByte[i];
        	break;
        case FCOCRegisterBase.nDT_FIXEDP_50_50:
        	// Fixed point with half of the bits as fraction: the value is multiplied by
        	// 2^(4*size). Size 2 with 1.5 gives 1.5*256 = 384, sent as 01 80.
        	double dValue = (double)Register.getData();
        	lValue = (long)(dValue * (Math.pow(2, 8 * Register.getSize() /2))); // 64 bits maximum !
        	for (int i = Register.getSize()-1; i >= 0; i--)
                acBuffer[nOffset++] = (byte) ((lValue >> i*8) & 0xFF);
        	break;
        case FCOCRegisterBase.nDT_FIXEDP_25_75:
        	// Scales by 2^(6*size), so three quarters of the bits are fraction; size 4 scales by
        	// 2^24.
        	dValue = (double)Register.getData();
        	lValue = (long)(dValue * (Math.pow(2, 24 * Register.getSize() /4))); // 64 bits maximum !
        	for (int i = Register.getSize()-1; i >= 0; i--)
                acBuffer[nOffset++] = (byte) ((lValue >> i*8) & 0xFF);
        	break;
        case FCOCRegisterBase.nDT_FIXEDP_75_25:
        	// Scales by 2^(2*size), a quarter of the bits as fraction; size 4 scales by 2^8, so
        	// 3.5 becomes 896, sent as 00 00 03 80.
        	dValue = (double)Register.getData();
        	lValue = (long)(dValue * (Math.pow(2, 8 * Register.getSize() /4))); // 64 bits maximum !
        	for (int i = Register.getSize()-1; i >= 0; i--)
                acBuffer[nOffset++] = (byte) ((lValue >> i*8) & 0xFF);
        	break;
        default:
        	// The offset still advances by the register size, leaving those buffer bytes
        	// unchanged.
        	nOffset = nOffset + Register.getSize(); // We do nothing as the size is only for reading it
        }

		return nOffset;
	}
	
	/**
	 * Decodes one register's data bytes, starting at nOffset just past the address byte, into the
	 * register and returns the offset after them. It mirrors fillBufferWithData: numbers are
	 * big-endian, BitSet bytes come highest first and arrays are reversed.
	 */
	protected int getDataFromBuffer(final FCOCRegisterBase Register, final byte[] acBuffer, int nOffset) {
		switch (Register.getDataType()) {
        case FCOCRegisterBase.nDT_UINT:
        case FCOCRegisterBase.nDT_INT:
        case FCOCRegisterBase.nDT_PERCENT:
        case FCOCRegisterBase.nDT_FIXEDP_50_50:
        case FCOCRegisterBase.nDT_FIXEDP_25_75:
        case FCOCRegisterBase.nDT_FIXEDP_75_25:
        	long lValue = 0; long lMask;
        	for (int i = Register.getSize()-1; i >= 0; i--) {
        		// For signed types the first (most significant) byte is masked with all ones, so
        		// its sign spreads through the long; every other byte is masked to 8 bits.
        		// Example: size 2 with FF FE gives -2 for INT (-1 << 8 | 0xFE), while UINT gives
        		// 65534.
        		if (i == (Register.getSize()-1) && ( (Register.getDataType() == FCOCRegisterBase.nDT_INT) || (Register.getDataType() == FCOCRegisterBase.nDT_FIXEDP_50_50) || (Register.getDataType() == FCOCRegisterBase.nDT_FIXEDP_25_75) || (Register.getDataType() == FCOCRegisterBase.nDT_FIXEDP_75_25) ) ) 
        			lMask = 0xFFFFFFFFFFFFFFFFL;
        		else
        			lMask = 0xFFL;
        		// WARNING: Size greater than 8 are not supported !
        		lValue = lValue | ((acBuffer[nOffset++] & lMask) << (i*8));
        	}
        	
        	// Scaled types are converted back by dividing by the same powers of two used to encode
        	// them; PERCENT with size 1 and byte FF gives 100*255/256 ≈ 99.6.
        	if ( Register.getDataType() == FCOCRegisterBase.nDT_PERCENT )
        		Register.setData(new Double((100*lValue)/Math.pow(2, Register.getSize()*8)));
        	else if ( Register.getDataType() == FCOCRegisterBase.nDT_FIXEDP_50_50 )
        		Register.setData(new Double(lValue/Math.pow(2, 8 * Register.getSize() /2)));
        	else if ( Register.getDataType() == FCOCRegisterBase.nDT_FIXEDP_25_75 )
        		Register.setData(new Double(lValue/Math.pow(2, 24 * Register.getSize() /4)));
        	else if ( Register.getDataType() == FCOCRegisterBase.nDT_FIXEDP_75_25 )
        		Register.setData(new Double(lValue/Math.pow(2, 8 * Register.getSize() /4)));
        	else
        		Register.setData(new Long(lValue));
        	break;
        case FCOCRegisterBase.nDT_BIN:
        	// BIN updates the register's existing BitSet in place instead of calling setData,
        	// setting or clearing each of its 8*size bits.
        	BitSet Data = (BitSet)Register.getData();
        	for (int i = Register.getSize()-1; i >= 0; i--) {
        		byte cTemp = acBuffer[nOffset++];
        		for (int j = 0; j < 8; j++) {
        			if ( (cTemp & (1 << j)) == (1 << j) ) {
        				Data.set(8*i + j, true);
        			} else {
        				Data.set(8*i + j, false);
        			}
        		}
            }
        	break;
        case FCOCRegisterBase.nDT_TEXT:
        	// Text is read as exactly getSize() bytes through FCOCUtils, and the offset advances
        	// by the full size whatever the resulting string length.
        	Register.setData(FCOCUtils.byteArrayToString(acBuffer, nOffset, Register.getSize()));
        	nOffset = nOffset + Register.getSize();
        	break;
        case FCOCRegisterBase.nDT_ARRAY:
        	// A new array is built on each read, filled from the last element back, then stored
        	// through setData, which copies it again.
        	Byte[] aData = new Byte[Register.getSize()];
        	for (int i = Register.getSize()-1; i >= 0; i--)
        		aData[i] = acBuffer[nOffset++];
        	Register.setData(aData);
        	break;
        default:
        	nOffset = nOffset + Register.getSize(); // We do nothing as the size is only for reading it
        }

		return nOffset;
	}
	
	/**
	 * Reads two bytes big-endian as 0..65535; the masks keep the sign of each byte from leaking
	 * in. Example: FF 10 gives 0xFF10 = 65296.
	 */
	protected int getUShortFromBuffer(final byte[] acBuffer, int nOffset) {
		return ((acBuffer[nOffset] << 8) & 0xFF00) + (acBuffer[nOffset+1] & 0xFF);
	}
	
	/**
	 * Writes the low 16 bits of nValue big-endian; higher bits are dropped, so a unique ID past
	 * 65535 wraps within the frame.
	 */
	protected void setUShortToBuffer(final byte[] acBuffer, int nOffset, final int nValue) {
		acBuffer[nOffset++] = (byte)((nValue & 0xFF00) >> 8);
		acBuffer[nOffset]   = (byte) (nValue & 0xFF);
	}
	
	/**
	 * Sums the bitwise complement of each 16-bit big-endian word over the first nBufferLength
	 * bytes. An odd last byte counts as the high byte of a word whose low byte is zero. Carries
	 * above 16 bits are then folded back, leaving a 16-bit result. Example: bytes 00 21 00 00 give
	 * 0xFFDE + 0xFFFF = 0x1FFDD, which folds to 0xFFDE.
	 */
	protected int calcChecksum(final byte[] acInBuffer, int nBufferLength) {
        int nChecksum = 0, nTemp = 0;
        int j = 0;
        
    	for (int i = nBufferLength; i > 0; i -= 2) {
            if (i > 1) {
                nTemp = ((acInBuffer[j]<<8) & 0xFF00) + (acInBuffer[j+1] & 0xFF);
                j += 2;
                nChecksum += (~nTemp & 0xFFFF);
            } else {
                nChecksum += (~(acInBuffer[j++]<<8) & 0xFFFF);
            }
        }

        // Two folds are needed because the first can itself carry: 0x1FFFF folds to 0x10000, then
        // to 0x0001.
        nChecksum = ((nChecksum & 0xFFFF0000) >>16) + (nChecksum & 0xFFFF);
        nChecksum = ((nChecksum & 0xFFFF0000) >>16) + (nChecksum & 0xFFFF);

        return nChecksum;
	}

	/**
	 * All protocol state is kept in locals that live across passes of the while loop. Received
	 * bytes accumulate in the 1000-byte acInBuffer across polls and passes, so a frame that
	 * arrives in several pieces is reassembled before it is parsed.
	 */
	public void run() {
		DataInputStream InStream = null; DataOutputStream OutStream = null;
		long lSleepRemaining = 0, lCurrentTimestamp, lPreviousTimestamp = Calendar.getInstance().getTime().getTime();
		FCOCRegisterBase Register;
		int nRxTryCounter = 0, nLengthOfParameters = 0;
		int nChecksum = 0, nChecksumReceived;
		int nStep = 0, nDataLength;
		byte[] acInBuffer = new byte[1000];    int nInBufferOffset = 0;
		byte[] acOutBuffer = new byte[m_nBufferSize];   int nOutBufferOffset = 0;
		int nReturnBufSize = 0;
		String szLastError = "";

		while (m_isThreadEnabled) {
			// A socket that was never created, or was closed after an I/O error, sends this pass
			// into a connection attempt; sending, answer handling and the pacing sleep are all
			// skipped on that pass.
			if (m_Socket == null || m_Socket.isClosed() || !m_Socket.isConnected() ) {
				m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nCONNECTING); // Connecting
				try {
					m_Socket = new Socket(m_szIPAdd,  m_nTCPMAINPORT);  // IP of the device
					m_Socket.setKeepAlive(true); // We want to keep alive the connection even with TCP
					m_Socket.setTcpNoDelay(true); // We shall send immediatly the packets, in order to have deterministic communication time
					m_Socket.setSoTimeout(1000); // MainPort answer shall be immediate, so it's a big timeout
					InStream  = new DataInputStream(m_Socket.getInputStream());
		    		OutStream = new DataOutputStream(m_Socket.getOutputStream());

		    		lPreviousTimestamp = Calendar.getInstance().getTime().getTime();
		    		m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nCONNECTED); // Connected
		    		szLastError = "";
	    		} catch (IOException IoException) {
	    			// The same error message is printed and reported as nFAILED only once per run
	    			// of failures, so a device that stays unreachable does not repeat them on
	    			// every retry. nCONNECTING is still reported on each attempt, and a successful
	    			// connection resets szLastError.
	    			if (!szLastError.equals(IoException.getMessage())) {
		    			System.err.println("IO Exception : can't create m_Socket ! " + IoException.getMessage());
		    			m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nFAILED); // Failed
	    			}
	    			szLastError = IoException.getMessage();
	    		}
			} else {
				// Initiate write/read
				switch (nStep) {
				// Step 0 sends a read request and step 1 a write request; any other value only
				// resets to 0 on that pass. The three steps therefore take three passes. A read is
				// sent only when nothing is waiting to be written.
				case 0:
					addAutoreadRegisterToQueue();
					
					if (m_WriteQueue.size() == 0 && m_ReadQueue.size() > 0 && OutStream != null) {
		        		// Manage read queue
						nReturnBufSize = 0;
						// Request frame layout: bytes 0-1 hold the command code, 2-3 the unique ID
						// and 4-5 the parameter length. Parameters start at offset 6 and are
						// followed by a 2-byte checksum over everything before it.
						nOutBufferOffset = 6;
		        		Register = m_ReadQueue.peek();
		        		while (Register != null) {
		        			// Stops adding addresses when the request nears the buffer end, or
		        			// when the expected answer (one address byte plus getSize() data bytes
		        			// per register) would reach m_nBufferSize-8. The remaining registers
		        			// stay queued for a later pass. Example: with 180 bytes and registers
		        			// of size 4 (5 bytes each), 34 fit, since 165+5 = 170 < 172 but 170+5
		        			// = 175 >= 172.
		        			if (nOutBufferOffset >= m_nBufferSize-2 || nReturnBufSize + Register.getSize()+1 >= m_nBufferSize-8 ) {
			        			System.err.println("Missing space in IP read request buffer. Regs count remaining: " + m_ReadQueue.size());
			        			break;
		        			}
		        			// A register is removed from the queue only once it is known to fit,
		        			// so the one that stops the loop stays queued.
		        			m_ReadQueue.poll();

		        			acOutBuffer[nOutBufferOffset++] = (byte)Register.getAddress();
		        			nReturnBufSize += 1 + Register.getSize();

		        			Register = m_ReadQueue.peek();
		        		}

		        		setUShortToBuffer(acOutBuffer, 0, 33); // Main port code request: read
				    	setUShortToBuffer(acOutBuffer, 2, m_nUniqueID++); // Unique ID
				    	// The length counts only the parameter bytes, not the 6-byte header or the
				    	// checksum.
				    	setUShortToBuffer(acOutBuffer, 4, nOutBufferOffset-6); // Parameters length

				    	// Add the checksum
				    	nChecksum = calcChecksum(acOutBuffer, nOutBufferOffset);
				    	setUShortToBuffer(acOutBuffer, nOutBufferOffset, nChecksum);

				    	nOutBufferOffset += 2;
		        		try {
		        			OutStream.write(acOutBuffer, 0, nOutBufferOffset);
		        			// Marks that an answer is expected, which makes this same pass wait
		        			// for it further down.
		        			m_isWaitingAnswer = true;
						} catch (IOException IoException) {
							System.err.println("IO Exception : can't write to m_MainPortSocket ! " + IoException.getMessage());
						    try {
								// Closing the socket makes the next pass reconnect; registers
								// already taken from the queue for this frame are not put back.
								m_Socket.close();
							} catch (IOException e) {}
							m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nLOST); // Lost
						}
		        	}
					nStep++;
					break;
				case 1:
					if (m_WriteQueue.size() > 0 && OutStream != null) {
		        		// Manage write queue
		        		nOutBufferOffset = 6;
		        		Register = m_WriteQueue.peek();
		        		// Here the limit depends only on the request itself, keeping two bytes
		        		// free for the checksum: with 180 bytes, a register is added only while
		        		// offset + size + 1 < 178.
		        		while (Register != null) {
		        			// Stop when the next register does not fit in the buffer
		        			if (nOutBufferOffset + Register.getSize()+1 >= m_nBufferSize-2) {
			        			System.err.println("Missing space in IP write request buffer. Regs count remaining: " + m_WriteQueue.size());
			        			break;
		        			}
		        			m_WriteQueue.poll();

		        			// Each register adds its address byte plus its data bytes, in the
		        			// order described at fillBufferWithData.
		        			nOutBufferOffset = fillBufferWithData(Register, acOutBuffer, nOutBufferOffset);

		        			Register = m_WriteQueue.peek();
		        		}

		        		setUShortToBuffer(acOutBuffer, 0, 34); // Main port code request: write
				    	setUShortToBuffer(acOutBuffer, 2, m_nUniqueID++); // Unique ID
				    	setUShortToBuffer(acOutBuffer, 4, nOutBufferOffset-6); // Parameters length

				    	// Add the checksum
				    	nChecksum = calcChecksum(acOutBuffer, nOutBufferOffset);
				    	setUShortToBuffer(acOutBuffer, nOutBufferOffset, nChecksum);

				    	nOutBufferOffset += 2;
		        		try {
		        			OutStream.write(acOutBuffer, 0, nOutBufferOffset);
		        			m_isWaitingAnswer = true;
						} catch (IOException IoException) {
							System.err.println("IO Exception : can't write to m_MainPortSocket ! " + IoException.getMessage());
						    try {
								m_Socket.close();
							} catch (IOException e) {}
							m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nLOST); // Lost
						}
		        	}
					nStep++;
					break;
				default:
					nStep = 0;
					break;
				}

		    	// Decrement send delay
			    lCurrentTimestamp = Calendar.getInstance().getTime().getTime();
			    // Paces the loop at half of m_lThreadSleep per pass. The time is measured from a
			    // reference that advances by that half on each pass rather than from now, so a
			    // late pass is followed by a shorter sleep. Example: with m_lThreadSleep 100 and
			    // 20 ms spent, the sleep is 30 ms; a negative result becomes 2 ms.
			    lSleepRemaining = m_lThreadSleep / 2 - (lCurrentTimestamp - lPreviousTimestamp);
			    if ( lSleepRemaining  < 0) lSleepRemaining = 2;
			    lPreviousTimestamp += m_lThreadSleep / 2;

			    // If we are waiting a message, manage it
				if (m_isWaitingAnswer) {
		    		// Wait for an answer
		    		nRxTryCounter = 20;
					// Polls up to 20 times, 10 ms apart, and each poll is subtracted from the
					// pacing sleep. The first poll that finds at least 8 bytes buffered, or no
					// connected stream, ends the wait after handling them. If all 20 polls pass
					// without that, m_isWaitingAnswer stays set and the next pass waits again.
					while (nRxTryCounter-- > 0) {
	            		try {
	            			Thread.sleep(10);
	            		} catch (InterruptedException e) {}
					    lSleepRemaining = lSleepRemaining - 10;

		            	try {
			    			if ( m_Socket.isConnected() && InStream != null) {
						    	// Check the InStream available length
						    	nDataLength = Math.min(InStream.available(), acInBuffer.length - nInBufferOffset);

						    	// Check if we have at least the length of a MainPortFrameAnswer
						    	if (nInBufferOffset + nDataLength < 8) continue;

				    			// Asks only for the bytes available() reports, capped by the space
				    			// left in acInBuffer.
				    			InStream.read(acInBuffer, nInBufferOffset, nDataLength);
				    			nInBufferOffset += nDataLength;
				    			// Is we have the full answer ?
				    			nLengthOfParameters = getUShortFromBuffer(acInBuffer, 4);
				    			if (8 + nLengthOfParameters > acInBuffer.length) {
				    				// The announced length does not fit in the buffer, drop the data
				    				System.err.println("Error: received a bad packet from device.");
				    				nInBufferOffset = 0;
				    			}
				    			// 8 + nLengthOfParameters is a whole frame: 6-byte header, the parameter
				    			// bytes, 2-byte checksum.
				    			while (nInBufferOffset >= (8 + nLengthOfParameters)) {
				    				// Check if the frame is ok
				    				nChecksumReceived = getUShortFromBuffer(acInBuffer, nLengthOfParameters+6);
				    				nChecksum = calcChecksum(acInBuffer, nLengthOfParameters+6);
			                        if ( acInBuffer[0] == 0 && nChecksumReceived == nChecksum) {
								    	// Use it
						    			switch( acInBuffer[1] ) {
										case 35: // Read answer
											// Parameters are an address byte followed by its data,
											// repeated. Each received address is compared with
											// every registered register; a match whose size passes
											// the bound check is decoded and reported through
											// dataDevEvtOccured. nNextPos ends on the last data
											// byte, so the increment below lands on the next
											// address; with no match it stays put and only the
											// address byte is skipped.
											int nBufPos = 6;
											while (nBufPos < 6 + nLengthOfParameters) {
												int nNextPos = nBufPos;
												// Search the register associated with the one received
						    					synchronized (m_aRegistersList) {
													for (FCOCRegisterBase RegisterItem : m_aRegistersList.values()) {
														if ( RegisterItem.getAddress() == (acInBuffer[nBufPos] & 0xFF) && nBufPos + RegisterItem.getSize() <= 6 + nLengthOfParameters) {
															nNextPos = getDataFromBuffer(RegisterItem, acInBuffer, nBufPos + 1) -1; // Get data and fill the register
										    		    	// Send an event to warn the application that data has been received
															m_DeviceEvent.dataDevEvtOccured(this, getKeyFromValue(RegisterItem, m_aRegistersList), RegisterItem.getData());
														}
													}
													nBufPos = nNextPos;
													nBufPos++;
						    					}
											}
											break;
										// A write answer carries nothing used here; its frame is
										// still removed from the buffer below.
										case 36: // Write answer
											break; // We do nothing in this case
										default:
											System.err.println("Error: received a bad command code from device.");
										}

					    		    	// Remove the received message from the buffer
							    		int nBufPos = 0;
							    		// Shifts any bytes after this frame (6-byte header,
							    		// parameters and 2-byte checksum, nLengthOfParameters+8
							    		// bytes in all) to the start, so the next frame begins at
							    		// index 0. Example: with 20 bytes buffered and a 12-byte
							    		// frame, 8 bytes are left at offset 0.
							    		for (int i = nLengthOfParameters+8; i < nInBufferOffset; i++)
							    			acInBuffer[nBufPos++] = acInBuffer[i];
							    		nInBufferOffset = nBufPos;
			                        } else {
			                        	// Error, clear the buffer in order to avoid looking for a crap length
					    		    	System.err.println("Error: received a bad packet from device.");
					    		    	nInBufferOffset = 0;
				    		    		break;
			                        }

				                    if (nInBufferOffset < 8) break; // The buffer contains enough for a MainPortFrameAnswer ?
				                    nLengthOfParameters = getUShortFromBuffer(acInBuffer, 4); // Then we can take the  length of the whole message
				    			}
			    			}
						} catch (IOException IoException) {
					    	// Connection lost while reading
							System.err.println("IO Exception : can't read from device ! " + IoException.getMessage());
						    try {
								m_Socket.close();
							} catch (IOException e) {}
							m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nLOST); // Lost
						}
						m_isWaitingAnswer = false; // Finish waiting
					    break; // Exit while
					}
				}

				// Sleep according to previous polling speed
			    if ( lSleepRemaining  > 0 ) {
				    try {
				    	Thread.sleep(lSleepRemaining);
					} catch (InterruptedException e) {}
				}
			}
		}

		// Reached once m_isThreadEnabled has been cleared and the current pass has finished.
		if ( m_Socket != null && m_Socket.isConnected() ) {
		    try {
		    	m_Socket.close();
		    } catch (IOException IoException) {
		    	System.err.println("IO Exception : can't close m_Socket ! " + IoException.getMessage());
		    }
		    m_DeviceEvent.comDevEvtOccured(this, FCOIDeviceEvent.nDISCONNECTED); // DisConnected
		}
	}
}

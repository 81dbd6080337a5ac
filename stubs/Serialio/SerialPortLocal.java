/*
 * Stand-in for the Serialio serial API (not served by any registry): a port of this machine,
 * opened and driven through com.fazecast:jSerialComm.
 */
package Serialio;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.io.IOException;

public class SerialPortLocal implements SerialPort
{
	private static final int[] m_anSTOPBITS = { com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT,
			com.fazecast.jSerialComm.SerialPort.ONE_POINT_FIVE_STOP_BITS, com.fazecast.jSerialComm.SerialPort.TWO_STOP_BITS };

	private final com.fazecast.jSerialComm.SerialPort m_Port;

	public SerialPortLocal(SerialConfig SerCfg) throws IOException
	{
		try
		{
			m_Port = com.fazecast.jSerialComm.SerialPort.getCommPort(SerCfg.getPortNameString());
		}
		catch(SerialPortInvalidPortException e)
		{
			throw new IOException(e.getMessage());
		}
		m_Port.setComPortParameters(SerCfg.getBitsPerSecond(), SerCfg.getDataBitsCount(),
				m_anSTOPBITS[SerCfg.getStopBits()], SerCfg.getParity());
		// Flow control is always off in this stub, because the handshake value in SerialConfig is
		// never read; Serialio applies the handshake that the configuration sets.
		m_Port.setFlowControl(com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED);
		m_Port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_NONBLOCKING, 0, 0);
		if(!m_Port.openPort()) throw new IOException("Cannot open " + SerCfg.getPortNameString());
	}

	/** Names of the serial ports of this machine. */
	public static String[] getPortList() throws IOException
	{
		com.fazecast.jSerialComm.SerialPort[] aPorts = com.fazecast.jSerialComm.SerialPort.getCommPorts();
		String[] aszNames = new String[aPorts.length];
		for(int i = 0; i < aPorts.length; i++) aszNames[i] = aPorts[i].getSystemPortName();
		return aszNames;
	}

	public void setDTR(boolean isOn) throws IOException
	{
		// A line without modem control lines (a pseudo-terminal) refuses DTR; that is no error.
		if(isOn) m_Port.setDTR(); else m_Port.clearDTR();
	}

	public void putData(byte[] acData, int nOffset, int nLength) throws IOException
	{
		if(m_Port.writeBytes(acData, nLength, nOffset) != nLength) throw new IOException("Write failed on " + m_Port.getSystemPortPath());
	}

	public int getData(byte[] acData, int nOffset, int nLength) throws IOException
	{
		int nAvailable = m_Port.bytesAvailable();
		if(nAvailable < 0) throw new IOException("Read failed on " + m_Port.getSystemPortPath());
		if(nAvailable == 0) return 0;
		int nRead = m_Port.readBytes(acData, Math.min(nAvailable, Math.min(nLength, acData.length - nOffset)), nOffset);
		if(nRead < 0) throw new IOException("Read failed on " + m_Port.getSystemPortPath());
		return nRead;
	}

	public void close() throws IOException
	{
		m_Port.closePort();
	}
}

/*
 * Stand-in for the Serialio serial API (not served by any registry): only the members that
 * FCOCRAPDevice and FCOCSerialParams call. The port itself is opened through jSerialComm by
 * SerialPortLocal.
 */
package Serialio;

/**
 * Settings of one serial port. A bit rate below 115 is an index into the rates that
 * FCOCSerialParams lists, offset by 6 (6 = 4800 ... 14 = 921600); a larger value is the rate
 * itself. Data bits 0..3 stand for 5..8 bits, stop bits 0/1/2 for 1/1.5/2, parity 0..4 for
 * none/odd/even/mark/space and handshake 0 for none.
 */
public class SerialConfig
{
	private static final int[] m_anINDEXEDRATES = { 4800, 9600, 19200, 38400, 57600, 115200, 230400, 460800, 921600 };

	private final String m_szPortName;
	private int m_nBitRate = 7;
	private int m_nDataBits = 3;
	private int m_nStopBits = 0;
	private int m_nParity = 0;
	private int m_nHandshake = 0;

	public SerialConfig(String szPortName)
	{
		m_szPortName = szPortName;
	}

	public String getPortNameString() { return m_szPortName; }

	public int getBitRate() { return m_nBitRate; }
	public void setBitRate(int nBitRate) { m_nBitRate = nBitRate; }
	public void setDataBits(int nDataBits) { m_nDataBits = nDataBits; }
	public void setStopBits(int nStopBits) { m_nStopBits = nStopBits; }
	public void setParity(int nParity) { m_nParity = nParity; }
	public void setHandshake(int nHandshake) { m_nHandshake = nHandshake; }

	/** The bit rate in bits per second. */
	int getBitsPerSecond()
	{
		if(m_nBitRate >= 6 && m_nBitRate < 6 + m_anINDEXEDRATES.length) return m_anINDEXEDRATES[m_nBitRate - 6];
		return m_nBitRate;
	}

	int getDataBitsCount() { return 5 + m_nDataBits; }
	int getStopBits() { return m_nStopBits; }
	int getParity() { return m_nParity; }
	int getHandshake() { return m_nHandshake; }
}

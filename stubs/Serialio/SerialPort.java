/*
 * Stand-in for the Serialio serial API (not served by any registry): only the members that
 * FCOCRAPDevice calls.
 */
package Serialio;

import java.io.IOException;

/**
 * An open serial port.
 */
public interface SerialPort
{
	public void setDTR(boolean isOn) throws IOException;

	public void putData(byte[] acData, int nOffset, int nLength) throws IOException;

	/** Reads what has arrived, at most nLength bytes, without waiting; returns the count. */
	public int getData(byte[] acData, int nOffset, int nLength) throws IOException;

	public void close() throws IOException;
}

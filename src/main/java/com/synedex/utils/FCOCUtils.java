package com.synedex.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;
import java.util.Arrays;

import javax.swing.ImageIcon;

/**
 * Static helpers shared by the applications and devices: window placement, enabling, icons, hex
 * text, BCD and the byte array conversions of the sequencer actions and device frames.
 */
public final class FCOCUtils
{
	public static final Color m_MEDIUMGREEN = new Color(0, 160, 0);

	private FCOCUtils() {}

	public static void centerFrame(Window Frame)
	{
		Dimension ScreenDim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension FrameDim = Frame.getSize();
		Frame.setLocation(Math.max(0, (ScreenDim.width - FrameDim.width) / 2), Math.max(0, (ScreenDim.height - FrameDim.height) / 2));
	}

	/**
	 * Enables or disables the container and everything in it.
	 */
	public static void setContainerEnabled(Container Cont, boolean isEnabled)
	{
		Cont.setEnabled(isEnabled);
		for(Component Comp : Cont.getComponents())
		{
			if(Comp instanceof Container) setContainerEnabled((Container) Comp, isEnabled);
			else Comp.setEnabled(isEnabled);
		}
	}

	/**
	 * Icon from the class path, or null when the resource does not exist.
	 */
	public static ImageIcon createImageIcon(String szPath)
	{
		URL ImgURL = FCOCUtils.class.getResource(szPath);
		if(ImgURL == null)
		{
			System.err.println("Couldn't find file: " + szPath);
			return null;
		}
		return new ImageIcon(ImgURL);
	}

	/** Upper case hex text of the value, at least 2 digits. */
	public static String toHexString(int nValue)
	{
		return toHexString(nValue, 2);
	}

	public static String toHexString(byte cValue)
	{
		return toHexString(cValue & 0xFF, 2);
	}

	/** Upper case hex text of the value, zero-padded to nDigits. */
	public static String toHexString(int nValue, int nDigits)
	{
		return padHexString(Integer.toHexString(nValue).toUpperCase(), nDigits);
	}

	/** Pads a hex text with leading zeros to 2 digits. */
	public static String padHexString(String szHex)
	{
		return padHexString(szHex, 2);
	}

	private static String padHexString(String szHex, int nDigits)
	{
		StringBuilder Padded = new StringBuilder();
		for(int i = szHex.length(); i < nDigits; i++) Padded.append('0');
		return Padded.append(szHex).toString();
	}

	/** Signed little-endian value of 4 bytes from nOffset. */
	public static int byteArrayLEToInt(Byte[] aBytes, int nOffset)
	{
		return byteArrayLEToInt(aBytes, nOffset, 4);
	}

	/** Little-endian value of nLength bytes from nOffset, sign-extended from its highest byte. */
	public static int byteArrayLEToInt(Byte[] aBytes, int nOffset, int nLength)
	{
		int nValue = (int) byteArrayLEToUnsignedInt(aBytes, nOffset, nLength);
		int nShift = 32 - 8 * nLength;
		return (nValue << nShift) >> nShift;
	}

	public static long byteArrayLEToUnsignedInt(Byte[] aBytes, int nOffset)
	{
		return byteArrayLEToUnsignedInt(aBytes, nOffset, 4);
	}

	public static long byteArrayLEToUnsignedInt(Byte[] aBytes, int nOffset, int nLength)
	{
		long lValue = 0;
		for(int i = nLength - 1; i >= 0; i--) lValue = (lValue << 8) | (aBytes[nOffset + i] & 0xFF);
		return lValue;
	}

	public static void intToByteArrayLE(int nValue, Byte[] aBytes, int nOffset)
	{
		unsignedIntToByteArrayLE(nValue, aBytes, nOffset, 4);
	}

	/** Writes the low nLength bytes of the value, least significant first. */
	public static void intToByteArrayLE(int nValue, Byte[] aBytes, int nOffset, int nLength)
	{
		unsignedIntToByteArrayLE(nValue, aBytes, nOffset, nLength);
	}

	public static void unsignedIntToByteArrayLE(long lValue, Byte[] aBytes, int nOffset)
	{
		unsignedIntToByteArrayLE(lValue, aBytes, nOffset, 4);
	}

	public static void unsignedIntToByteArrayLE(long lValue, Byte[] aBytes, int nOffset, int nLength)
	{
		for(int i = 0; i < nLength; i++) aBytes[nOffset + i] = (byte) (lValue >> (8 * i));
	}

	public static void intToByteArrayBE(int nValue, Byte[] aBytes, int nOffset)
	{
		for(int i = 0; i < 4; i++) aBytes[nOffset + i] = (byte) (nValue >> (24 - 8 * i));
	}

	public static int byteArrayBEToInt(Byte[] aBytes, int nOffset)
	{
		int nValue = 0;
		for(int i = 0; i < 4; i++) nValue = (nValue << 8) | (aBytes[nOffset + i] & 0xFF);
		return nValue;
	}

	public static byte int2Bcd(int nValue)
	{
		return (byte) (((nValue / 10) << 4) | (nValue % 10));
	}

	public static int bcd2Int(byte cBcd)
	{
		return ((cBcd >> 4) & 0x0F) * 10 + (cBcd & 0x0F);
	}

	/** The text of nLength bytes from nOffset, up to the first 0 byte. */
	public static String byteArrayToString(byte[] acBuffer, int nOffset, int nLength)
	{
		int nEnd = nOffset;
		while(nEnd < nOffset + nLength && acBuffer[nEnd] != 0) nEnd++;
		return new String(acBuffer, nOffset, nEnd - nOffset);
	}

	public static <T> T[] concatArrays(T[] aFirst, T[] aSecond)
	{
		T[] aResult = Arrays.copyOf(aFirst, aFirst.length + aSecond.length);
		System.arraycopy(aSecond, 0, aResult, aFirst.length, aSecond.length);
		return aResult;
	}

	/**
	 * Writes, big-endian right after the first nLength bytes, the checksum of the IP device
	 * frames: the folded sum of the one's complement of each big-endian 16-bit word.
	 */
	public static void addChecksum(byte[] acBuffer, int nLength)
	{
		int nChecksum = 0;
		for(int i = 0; i < nLength; i += 2)
		{
			int nWord = ((acBuffer[i] << 8) & 0xFF00) + (i + 1 < nLength ? acBuffer[i + 1] & 0xFF : 0);
			nChecksum += ~nWord & 0xFFFF;
		}
		nChecksum = (nChecksum >>> 16) + (nChecksum & 0xFFFF);
		nChecksum = (nChecksum >>> 16) + (nChecksum & 0xFFFF);
		acBuffer[nLength] = (byte) (nChecksum >> 8);
		acBuffer[nLength + 1] = (byte) nChecksum;
	}
}

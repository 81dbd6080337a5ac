/*
 * Filters insertions into a Swing text document. Text reaches PlainDocument only when every
 * character is a hex digit and the new total length fits m_nMaxLength; otherwise the whole
 * insertion is dropped silently.
 */
package com.synedex.utils;

import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document that takes hex digits only, up to an optional maximum length (0 = no limit).
 */
public class FCOCHexPlainDocument extends PlainDocument
{
	private static final long serialVersionUID = 1L;
	private final int m_nMaxLength;

	public FCOCHexPlainDocument()
	{
		this(0);
	}

	public FCOCHexPlainDocument(int nMaxLength)
	{
		m_nMaxLength = nMaxLength;
	}

	public void insertString(int nOffset, String szString, AttributeSet Attrib) throws BadLocationException
	{
		if(szString == null) return;
		// A paste is accepted or rejected whole. With a maximum of 2 and "A" present, inserting
		// "BC" (1 + 2 = 3) is refused, and so is "1G".
		if(Pattern.matches("[0-9a-fA-F]*", szString) && (m_nMaxLength <= 0 || getLength() + szString.length() <= m_nMaxLength))
		{
			super.insertString(nOffset, szString, Attrib);
		}
	}
}

/*
 * Restricts a Swing text document so that an insertion is kept only when the whole text it would
 * produce is 1 to 7 printable ASCII characters; any other insertion is silently dropped.
 */
package com.synedex.ledsequ;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class FCOCLabelPlainDocument extends PlainDocument 
{
	public void insertString(int nOffset, String szString, AttributeSet Attrib) throws BadLocationException 
	{
		String szCurrent = this.getText(0, this.getLength());

		String szBeforeOffset = szCurrent.substring(0, nOffset);
		String szAfterOffset = szCurrent.substring(nOffset, szCurrent.length());
		// The full resulting text is checked, so pasting 5 characters into a 4-character label (9
		// in total) is refused.
		String			szProposedResult = szBeforeOffset + szString + szAfterOffset;

		// Accept only 1 to 7 printable characters
		Pattern p = Pattern.compile("\\p{Print}{1,7}");
		Matcher m = p.matcher(szProposedResult);
		if (m.matches() == true)
		{
			super.insertString(nOffset, szString, Attrib);
		}
	}
}

/*
 * Edits a comment of up to seven characters, stored in an 8-byte record whose byte 0 is the action
 * code -6 and whose bytes 7 down to 1 hold the text.
 */
package com.synedex.ledsequ;

import javax.swing.JLabel;
import javax.swing.JTextField;

class FCOCSequActionComment extends FCOCSequActionPan{

	private final JTextField m_Comment = new JTextField(new FCOCLabelPlainDocument(), "", 7);

	FCOCSequActionComment(Byte[] aActionSequObject) {
		
		int nIndex, nChar;
		String szLabelName;
		
		add(new JLabel("Comment:"),0,0);
		
		// Get the comment
		szLabelName = "";
		// Characters are read from byte 7 down to byte 1, and a zero byte ends the text early.
		for (nIndex=7;nIndex > 0; nIndex--){
			nChar = aActionSequObject[nIndex];
			if (nChar == 0) break;
			szLabelName = szLabelName.concat(Character.toString((char)nChar));
		}
		m_Comment.setText(szLabelName);
		add(m_Comment,1,0);
		

	}

	@Override
	public Byte[] bytesGetter(){
		Byte[] aActionSequObject = {(byte)-6, -1, -1, -1,
				-1, -1, -1, -1};
		String szComment;
		int nIndex;
		
		szComment = m_Comment.getText();
		
		// This mirrors the constructor: character i goes to byte 7-i, and unused slots get zero so
		// the reader stops there.
		for(nIndex=0;nIndex<7;nIndex++){
			if(nIndex < szComment.length()){
				aActionSequObject[7-nIndex] = szComment.getBytes()[nIndex];
			} else {
				aActionSequObject[7-nIndex] = 0;
			}
		}
		
		return(aActionSequObject);
	}

	@Override
	public String toString(){
		return("// " + m_Comment.getText());
	}
	
}

/*
 * Encodes a call as the parent relative-jump record with byte 1 replaced. Its label shows the
 * selected jump label or, when no labels exist, the raw offset.
 */
package com.synedex.ledsequ;

class FCOCSequActionCallRel extends FCOCSequActionJumpRel{
	
	FCOCSequActionCallRel(Byte[] aActionSequObject){
		super(aActionSequObject);
	};
	
	@Override
	public Byte[] bytesGetter(){
		Byte[] aActionSequObject;
		
		aActionSequObject = super.bytesGetter();
		// Only byte 1 differs from the jump encoding.
		aActionSequObject[1] = (byte)4;
		
		return(aActionSequObject);
	}

	@Override
	public String toString(){
		String szLabel;
		
		szLabel = getSzIndex() + "Call ";
		
		if (m_JumpLabChoice.getModel().getSize() > 0 ){
			szLabel = szLabel + ((FCOCSequActionLabel)m_JumpLabChoice.getSelectedItem()).getLabelName();
		} else {
			szLabel = szLabel + m_JumpOffset.intValue();
		}
		
		return(szLabel);
	}
	
}

/*
 * Stands for a continuation record: it contributes no bytes itself (null) and shows the text the
 * list entry just above it provides through toStringExtension.
 */
package com.synedex.ledsequ;

class FCOCSequActionExtension extends FCOCSequActionPan{

	FCOCSequActionExtension(Byte[] aActionSequObject) {
		
	}

	@Override
	public Byte[] bytesGetter(){
		return(null);
	}

	@Override
	public String toString(){
		FCOCSequActionPan SequActionPan;
		String szString = null;
		
		try{
			// If this lookup fails with an out-of-range index, the generic label is shown instead.
			SequActionPan =  (FCOCSequActionPan) m_SequenceList.getModel().getElementAt( getIndex() - 1 );
			szString = SequActionPan.toStringExtension();
		} catch (ArrayIndexOutOfBoundsException error){
			
		}
		
		if(szString != null){
			return(getSzIndex() + "<Ext> " + szString);			
		} else {
			return(getSzIndex() + "<Extension>" );
		}

		
	}
	
}

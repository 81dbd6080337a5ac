/*
 * An Oled action with no parameters: bytesGetter sets sub-command 0 in byte 2, and toString labels
 * it display type.
 */
package com.synedex.ledsequ;

class FCOCSequActionOledDispTyp extends FCOCSequActionI2CAtByte1 {
	FCOCSequActionOledDispTyp(final Byte[] aActionSequObject) {
		super(aActionSequObject, 72);
	}

	@Override
	public Byte[] bytesGetter() {
		final Byte[] aActionSequObject = super.bytesGetter(15);
		aActionSequObject[2] = 0;
		return aActionSequObject;
	}

	@Override
	public String toString() {
		return getSzIndex() + "Oled@" + I2CAddToString() + " display type";
	}
}

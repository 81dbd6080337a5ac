/*
 * An Oled action with no parameters: bytesGetter sets sub-command 1 in byte 2, and toString labels
 * it display version.
 */
package com.synedex.ledsequ;

class FCOCSequActionOledDispVer extends FCOCSequActionI2CAtByte1 {
	FCOCSequActionOledDispVer(final Byte[] aActionSequObject) {
		super(aActionSequObject, 72);
	}

	@Override
	public Byte[] bytesGetter() {
		final Byte[] aActionSequObject = super.bytesGetter(15);
		aActionSequObject[2] = 1;
		return aActionSequObject;
	}

	@Override
	public String toString() {
		return getSzIndex() + "Oled@" + I2CAddToString() + " display version";
	}
}

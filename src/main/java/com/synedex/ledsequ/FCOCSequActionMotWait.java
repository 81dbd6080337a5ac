/*
 * A motor action with no parameters: bytesGetter sets sub-command 3 in byte 2, and toString labels
 * it Wait.
 */
package com.synedex.ledsequ;

class FCOCSequActionMotWait extends FCOCSequActionI2CAtByte1 {
	FCOCSequActionMotWait(final Byte[] aActionSequObject) {
		super(aActionSequObject, 85);
	}

	@Override
	public Byte[] bytesGetter() {
		final Byte[] aActionBytes = super.bytesGetter(8);
		aActionBytes[2] = 3;
		return aActionBytes;
	}

	@Override
	public String toString() {
		final String szString = getSzIndex() + "Mot@" + I2CAddToString() + " Wait";
		return szString;
	}
}

/*
 * A motor action with no parameters: bytesGetter only sets sub-command 2 in byte 2, and toString
 * labels it Open Loop.
 */
package com.synedex.ledsequ;

class FCOCSequActionMotOpenLoop extends FCOCSequActionI2CAtByte1 {
	FCOCSequActionMotOpenLoop(final Byte[] aActionSequObject) {
		super(aActionSequObject, 85);
	}

	@Override
	public Byte[] bytesGetter() {
		final Byte[] aActionBytes = super.bytesGetter(8);
		aActionBytes[2] = 2;
		return aActionBytes;
	}

	@Override
	public String toString() {
		final String szString = getSzIndex() + "Mot@" + I2CAddToString() + " Open Loop";
		return szString;
	}
}

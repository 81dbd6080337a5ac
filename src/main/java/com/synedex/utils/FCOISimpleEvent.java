package com.synedex.utils;

/**
 * Callback of a window or panel that tells its owner that something happened; the owner asks the
 * source for the details.
 */
public interface FCOISimpleEvent
{
	public void simpleEventPerformed(Object EvtSource);
}

package com.synedex.ledsequ;

/**
 * All register name, address, acces types and converter type in an enumerate
 */

public enum FCOEI2CSeqRegisters
{	//			Address Size AT DT AutoRead
	/**
	 * Declaration order sets the order of values(), which getFromString scans. Entries with size 0
	 * carry access type 0 and data type -1.
	 */
	Type(			0x00,	4, 1, 1, false),
	Version(		0x01,	4, 1, 1, false),
	Reset(			0x02,	0, 0, -1, false),
	SaveUser(		0x03,	0, 0, -1, false),
	RestoreUser(	0x04,	0, 0, -1, false),
	RestoreFactory(	0x05,	0, 0, -1, false),
	Voltage(		0x07,	4, 1, 6, true),
	TimeR(			0x09,	8, 1, 5, true),
	TimeW(			0x0A,	8, 2, 5, false),
	NbPowerUp(		0x0B,	4, 1, 1, false),
	ServiceTime(	0x0C,	4, 1, 1, true),
	Options(		0x20,	4, 3, 2, false),
	Temperature(	0x21,	4, 1, 6, true),
	ActionID(		0x22,	4, 3, 1, false),
	ActionValue(	0x23,	8, 3, 5, false),
	ForceUpdateActV(0x24,	0, 0, -1, false),
	ActualActionID(	0x27,	3, 1, 1, true),
	RemoteActionID(	0x28,	4, 3, 1, false),
	ButtonThreshold(0x29,	16, 3, 5, false),
	ButtonSensorsVal(0x2A,	8, 1, 5, true),
	ButtonAutoCfg(	0x2B,	0, 0, -1, false),
	ButtonAutoCgSens(0x2C,	1, 3, 1, false),
	WriteSmartCard(	0x2E,	0, 0, -1, false),
	SmartCardStatus(0x2F,	4, 1, 1, false),
	//		"MaxCurrentLed1" to "MaxCurrentLed5" register addresses:
	MaxCurrentLed1(	0x30,	2, 3, 3, false),
	MaxCurrentLed2(	0x31,	2, 3, 3, false),
	MaxCurrentLed3(	0x32,	2, 3, 3, false),
	MaxCurrentLed4(	0x33,	2, 3, 3, false),
	MaxCurrentLed5(	0x34,	2, 3, 3, false),
	//		"Led1Goal" to "Led5Goal" register addresses:
	Led1Goal(		0x3A,	6, 3, 1, false),
	Led2Goal(		0x3B,	6, 3, 1, false),
	Led3Goal(		0x3C,	6, 3, 1, false),
	Led4Goal(		0x3D,	6, 3, 1, false),
	Led5Goal(		0x3E,	6, 3, 1, false),
	//			Address Size AT DT
	SeqVariable0(	0x40,	4, 3, 0, true),
	SeqVariable1(	0x41,	4, 3, 0, true),
	SeqVariable2(	0x42,	4, 3, 0, true),
	SeqVariable3(	0x43,	4, 3, 0, true),
	SeqVariable4(	0x44,	4, 3, 0, true),
	SeqVariable5(	0x45,	4, 3, 0, true),
	SeqVariable6(	0x46,	4, 3, 0, true),
	SeqVariable7(	0x47,	4, 3, 0, true),
	SeqVariable8(	0x48,	4, 3, 0, true),
	SeqVariable9(	0x49,	4, 3, 0, true),
	SeqVariableA(	0x4A,	4, 3, 0, true),
	SeqVariableB(	0x4B,	4, 3, 0, true),
	SeqVariableC(	0x4C,	4, 3, 0, true),
	SeqVariableD(	0x4D,	4, 3, 0, true),
	SeqVariableE(	0x4E,	4, 3, 0, true),
	SeqVariableF(	0x4F,	4, 3, 0, true),
	SeqBreakCfg(	0x50,	4, 3, 5, false),
	SeqBreakStatus(	0x51,	4, 3, 5, true);
	
	
/** Register address */
	public final int m_nRegAdd;
/** Register size */
	public final int m_nRegSize;
/** Access type */
	public final int m_nAT;
/** Data type */
	public final int m_nDT;
/** Read must be done to update value */
	public final boolean m_isAutoReadEnabled;
	
	
	/**
	 * Register initial parameters constructor
	 * @param nRegAdd			Register address
	 * @param nRegSize			Register size
	 * @param nAT				Access type
	 * @param nDT				Data type
	 * @param isAutoReadEnabled	Read must be done to update value
	 */
	FCOEI2CSeqRegisters(int nRegAdd, int nRegSize, int nAT, int nDT, boolean isAutoReadEnabled)
	{
		m_nRegAdd=nRegAdd;
		m_nRegSize=nRegSize;
		m_nAT=nAT;
		m_nDT=nDT;
		m_isAutoReadEnabled=isAutoReadEnabled;
	}
	
	/**
	 * String based object getter
	 * @param szRegName Register name string
	 * @return Register definition
	 */
	public static FCOEI2CSeqRegisters getFromString(String szRegName)
	{
		// The match is exact and case-sensitive on toString(), which here is the constant name.
		// Renaming a constant changes which strings resolve.
		for(FCOEI2CSeqRegisters RegDef: FCOEI2CSeqRegisters.values())if(RegDef.toString().equals(szRegName))return RegDef;
		// Returned for an unknown name, and for null, since equals(null) is false.
		return null;
	}
}

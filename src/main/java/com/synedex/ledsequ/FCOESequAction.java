/*
 * Converts sequence actions between their 8-byte encoding, the action class name and the combo
 * text, and tells which device types offer each action. getClassName(Byte[]) decodes the action ID
 * in byte 0 and, for shared IDs, a sub-code in byte 1 or 2; it falls back to UNKNOWN. The String
 * lookups scan values() in declaration order and return the first match. isAvailable tests the
 * type code against the digits in m_szTypes, and getActionLength tells the list how many rows an
 * action class takes.
 */
package com.synedex.ledsequ;

/**
 * Every sequence action: the FCOCSequAction class name without its prefix, the text shown in the
 * action combo, the rows it takes in the list (the action plus its extension rows) and the device
 * types that offer it (the codes buildAvailableActionsList passes: 0 and 2 without the Dietlin
 * actions, 1, 3, 4, 5, 6 with them).
 */
public enum FCOESequAction
{
	/**
	 * EMPTY, EOF and EXTENSION have an empty types string, so isAvailable returns false for every
	 * type code.
	 */
	EMPTY(			"None",				"None",								1,	""),
	EOF(			"EOF",				"End of sequence",					1,	""),
	EXTENSION(		"Extension",		"Extension",						1,	""),
	PAUSELIT(		"PauseLit",			"Pause (literal)",					1,	"0123456"),
	PAUSEVAR(		"PauseVar",			"Pause (from variable)",			1,	"0123456"),
	LABEL(			"Label",			"Label",							1,	"0123456"),
	JUMPREL(		"JumpRel",			"Jump to label",					1,	"0123456"),
	CALLREL(		"CallRel",			"Call label",						1,	"0123456"),
	RETURN(			"Return",			"Return",							1,	"0123456"),
	COMMENT(		"Comment",			"Comment",							1,	"0123456"),
	LEDSETLUM(		"LedSetLum",		"Set led luminosity",				1,	"0123456"),
	VARLOAD(		"VarLoad",			"Variable: load literal",			1,	"0123456"),
	VAROPY(			"VarOpY",			"Variable: X = op Y",				1,	"0123456"),
	VARYOPZ(		"VarYOpZ",			"Variable: X = Y op Z",				1,	"0123456"),
	VARYOPLIT(		"VarYOpLit",		"Variable: X = Y op literal",		1,	"0123456"),
	VARSKPNXTTR(	"VarSkpNxtTr",		"Variable: skip next if true",		1,	"0123456"),
	VARJMPTBL(		"VarJmpTbl",		"Variable: jump table",				1,	"0123456"),
	GENI2CCMD(		"GenI2CCmd",		"Generic I2C command",				1,	"0123456"),
	BREAKPOINT(		"Breakpoint",		"Breakpoint",						1,	"234"),
	/**
	 * A length of 2 means getActionLength("RTCEvent") returns 2: the action row plus one extension
	 * row. MEDIAPLAYER and HDMISWITCH do the same.
	 */
	RTCEVENT(		"RTCEvent",			"Timer event",						2,	"23456"),
	RTCEVTMGR(		"RTCEvtMgr",		"Timers manager",					1,	"23456"),
	LEDSLAVE(		"LedSlave",			"Set led of slave",					1,	"13456"),
	LEDRAPTOR(		"LedRaptor",		"Set led of Raptor",				1,	"13456"),
	RAPTPARKMOT(	"RaptParkMot",		"Raptor Park motor",				1,	"13456"),
	RAPTPARKGETMAX(	"RaptParkGetMax",	"Raptor Park get maximum",			1,	"13456"),
	RAPTPARKINTR(	"RaptParkIntr",		"Raptor Park intrusion",			1,	"13456"),
	LCDSETSEG(		"LcdSetSeg",		"LCD set segments",					1,	"13456"),
	LCDSETTRANS(	"LcdSetTrans",		"LCD set transparency",				1,	"13456"),
	LCDSETVOLT(		"LcdSetVolt",		"LCD set voltage",					1,	"13456"),
	OLEDDISPTYP(	"OledDispTyp",		"Oled display type",				1,	"13456"),
	OLEDDISPVER(	"OledDispVer",		"Oled display version",				1,	"13456"),
	OLEDSETBRIT(	"OledSetBrit",		"Oled set brightness",				1,	"13456"),
	OLEDVOLINFO(	"OledVolInfo",		"Oled volume info",					1,	"13456"),
	OLEDAUTORUN(	"OledAutorun",		"Oled autorun",						1,	"13456"),
	OLEDLDFILE(		"OledLdFile",		"Oled load file",					1,	"13456"),
	OLEDSETTIME(	"OledSetTime",		"Oled set time",					1,	"13456"),
	TFMENROLL(		"TFMEnroll",		"TFM enroll",						1,	"13456"),
	TFMDETFNGER(	"TFMDetFnger",		"TFM detect finger",				1,	"13456"),
	TFMVERIFY(		"TFMVerify",		"TFM verify",						1,	"13456"),
	VOLSETFULLS(	"VolSetFullS",		"Volume set full scale",			1,	"13456"),
	VOLSETMAX(		"VolSetMax",		"Volume set maximum",				1,	"13456"),
	VOLADDMAX(		"VolAddMax",		"Volume add to maximum",			1,	"13456"),
	VOLPERCMAX(		"VolPercMax",		"Volume percent of maximum",		1,	"13456"),
	VOLMAX2VAR(		"VolMax2Var",		"Volume maximum to variable",		1,	"13456"),
	MUSEPLAY(		"MusePlay",			"Muse play song",					1,	"13456"),
	MEDIAPLAYER(	"MediaPlayer",		"Media player",						2,	"13456"),
	MEDIAPLY5CO(	"MediaPly5Co",		"Media player 5Co",					1,	"13456"),
	HDMISWITCH(		"HDMISwitch",		"HDMI switch",						2,	"13456"),
	BUZZER(			"Buzzer",			"Buzzer",							1,	"13456"),
	RS485MSG(		"RS485Msg",			"RS485 start sequence",				1,	"13456"),
	/**
	 * The motor actions list only "56", so isAvailable is true only for type codes 5 and 6.
	 */
	MOTBRAKE(		"MotBrake",			"Motor brake",						1,	"56"),
	MOTFREE(		"MotFree",			"Motor free",						1,	"56"),
	MOTOPENLOOP(	"MotOpenLoop",		"Motor open loop",					1,	"56"),
	MOTWAIT(		"MotWait",			"Motor wait",						1,	"56"),
	MOTSPEED(		"MotSpeed",			"Motor speed",						1,	"56"),
	MOTPOSITION(	"MotPosition",		"Motor position",					1,	"56"),
	MOTHOMING(		"MotHoming",		"Motor homing",						1,	"56"),
	MOTDEFPOS(		"MotDefPos",		"Motor default position",			1,	"56"),
	MOTWAITCOND(	"MotWaitCond",		"Motor wait condition",				1,	"56"),
	MOTSETTOPSPD(	"MotSetTopSpd",		"Motor top speed",					1,	"56"),
	MOTINOFSMEAS(	"MotInOfsMeas",		"Motor input offset measured",		1,	"56"),
	MOTLOOPCNT(		"MotLoopCnt",		"Motor loop counter",				1,	"56"),
	/**
	 * UNKNOWN is what getClassName(Byte[]) and pick return for any ID or sub-code they do not
	 * match.
	 */
	UNKNOWN(		"Unknown",			"Unknown (raw bytes)",				1,	"0123456");

	/** Class name without the "FCOCSequAction" prefix */
	public final String m_szClassName;
	/** Text of the action combo */
	public final String m_szActionString;
	/** Rows in the sequence list: the action and its extensions */
	public final int m_nLength;
	/** Device type codes that offer the action, one digit each */
	private final String m_szTypes;

	FCOESequAction(String szClassName, String szActionString, int nLength, String szTypes)
	{
		m_szClassName = szClassName;
		m_szActionString = szActionString;
		m_nLength = nLength;
		m_szTypes = szTypes;
	}

	public boolean isAvailable(int nType)
	{
		// '0' + nType is the int code of the digit character, and indexOf(int) searches for that
		// character. The 0..9 check keeps it to one digit, because 10 would give ':'. Example:
		// LEDSLAVE "13456" gives false for type 2 and true for type 3.
		return nType >= 0 && nType <= 9 && m_szTypes.indexOf('0' + nType) >= 0;
	}

	/**
	 * Class name of the action stored in these 8 bytes: byte 0 is the action ID, and where several
	 * classes share it, the sub-code byte that their bytesGetter writes decides.
	 */
	public static String getClassName(Byte[] aBytes)
	{
		// Masking with 0xFF reads the Bytes as 0..255, so the 0x80 and 0xFF cases and the nSub1 >=
		// 0x80 test work on negative bytes. The array needs at least 3 non-null elements.
		int nSub1 = aBytes[1] & 0xFF, nSub2 = aBytes[2] & 0xFF;
		// IDs with no case below, such as 0x09, 0x0A or 0x1A, keep this UNKNOWN.
		FCOESequAction Act = UNKNOWN;
		switch(aBytes[0] & 0xFF)
		{
			case 0x00: Act = EMPTY; break;
			case 0x01: Act = (nSub1 == 1) ? PAUSELIT : (nSub1 == 2) ? PAUSEVAR : UNKNOWN; break;
			// {0x02, 0x08, ...}, which is what FCOCSequActionReturn writes, decodes as RETURN. Any
			// byte 1 other than 2, 4 or 8 gives UNKNOWN.
			case 0x02: Act = (nSub1 == 2) ? JUMPREL : (nSub1 == 4) ? CALLREL : (nSub1 == 8) ? RETURN : UNKNOWN; break;
			// Byte 1 with its top bit set (0x80..0xFF) selects the Raptor LED action, and anything
			// lower selects the local LED.
			case 0x03: Act = (nSub1 >= 0x80) ? LEDRAPTOR : LEDSETLUM; break;
			case 0x04: Act = LABEL; break;
			case 0x05: Act = LCDSETSEG; break;
			case 0x06: Act = LCDSETTRANS; break;
			case 0x07: Act = LCDSETVOLT; break;
			// Byte 2 is the index: 0 gives MOTBRAKE and 10 gives MOTINOFSMEAS. A value of 11 or
			// more gives UNKNOWN.
			case 0x08: Act = pick(nSub2, MOTBRAKE, MOTFREE, MOTOPENLOOP, MOTWAIT, MOTSPEED, MOTPOSITION, MOTHOMING, MOTDEFPOS, MOTWAITCOND, MOTSETTOPSPD, MOTINOFSMEAS); break;
			case 0x0B: Act = OLEDSETTIME; break;
			case 0x0C: Act = RTCEVENT; break;
			case 0x0D: Act = RTCEVTMGR; break;
			case 0x0E: Act = RS485MSG; break;
			case 0x0F: Act = pick(nSub2, OLEDDISPTYP, OLEDDISPVER, OLEDSETBRIT, OLEDVOLINFO, OLEDAUTORUN, OLEDLDFILE); break;
			case 0x10:
				// Sub-codes 1..3 are checked first. Any other value is chosen by its high nibble:
				// 0x25 gives 2, which is VARYOPLIT. 0x00 and 0x04..0x0F give nibble 0, which is
				// UNKNOWN. 0x40 and above are past the list and also give UNKNOWN.
				if(nSub1 == 1) Act = VARLOAD;
				else if(nSub1 == 2) Act = VARJMPTBL;
				else if(nSub1 == 3) Act = VARSKPNXTTR;
				else Act = pick(nSub1 >> 4, UNKNOWN, VARYOPZ, VARYOPLIT, VAROPY);
				break;
			case 0x11: Act = pick(nSub2, VOLSETFULLS, VOLSETMAX, VOLADDMAX, VOLPERCMAX, VOLMAX2VAR); break;
			case 0x12: Act = pick(nSub2, TFMENROLL, TFMDETFNGER, TFMVERIFY); break;
			case 0x13: Act = MUSEPLAY; break;
			case 0x14: Act = GENI2CCMD; break;
			case 0x15: Act = MOTLOOPCNT; break;
			// Bit 7 is tested first, so 0xC0 gives HDMISWITCH. Only exactly 64 gives MEDIAPLY5CO,
			// and every other value gives MEDIAPLAYER.
			case 0x16: Act = ((nSub2 & 0x80) != 0) ? HDMISWITCH : (nSub2 == 64) ? MEDIAPLY5CO : MEDIAPLAYER; break;
			case 0x17: Act = BREAKPOINT; break;
			case 0x18: Act = LEDSLAVE; break;
			case 0x19: Act = BUZZER; break;
			// Byte 2 selects 0 for get maximum, 1 for motor and 2 for intrusion, in that order and
			// not in declaration order.
			case 0x80: Act = pick(nSub2, RAPTPARKGETMAX, RAPTPARKMOT, RAPTPARKINTR); break;
			case 0xFA: Act = COMMENT; break;
			case 0xFD: Act = EXTENSION; break;
			// The all-0xFF bytes of erased memory therefore decode as EOF.
			case 0xFF: Act = EOF; break;
		}
		// The result has no prefix, for example "Return" and not the full class name.
		return Act.m_szClassName;
	}

	private static FCOESequAction pick(int nIndex, FCOESequAction... aActions)
	{
		// Callers pass only unsigned bytes or a right-shifted nibble, so only the upper bound
		// needs checking.
		return (nIndex < aActions.length) ? aActions[nIndex] : UNKNOWN;
	}

	/** Class name of the action shown with this combo text, null if none. */
	public static String getClassName(String szActionString)
	{
		// This is an exact, case-sensitive match. A null argument matches nothing and gives null.
		for(FCOESequAction Act : values()) if(Act.m_szActionString.equals(szActionString)) return Act.m_szClassName;
		return null;
	}

	/** Combo text of the action class, null if none. */
	public static String getActionString(String szClassName)
	{
		for(FCOESequAction Act : values()) if(Act.m_szClassName.equals(szClassName)) return Act.m_szActionString;
		return null;
	}

	/** Rows the action class takes in the list, 1 for a class not listed. */
	public static int getActionLength(String szClassName)
	{
		// Example: "RTCEvent" gives 2, and an unlisted or misspelt name gives 1.
		for(FCOESequAction Act : values()) if(Act.m_szClassName.equals(szClassName)) return Act.m_nLength;
		return 1;
	}
}

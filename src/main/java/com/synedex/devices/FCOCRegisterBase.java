/*
 * Describes one device register: its address, its size in bytes, its access type, its data type,
 * its current value and a flag for automatic reading. The constructor checks size limits per data
 * type and creates a zero value whose Java class depends on the data type (Long, Double, String,
 * BitSet or Byte[]). setData later accepts only a value of that same class and stores a copy of
 * it. FCOCIPOnlyDevice reads the nDT_ code to choose how the value is encoded and decoded in
 * frames. Function registers (nAT_FCT) have size 0 and no value.
 */
package com.synedex.devices;

import java.util.BitSet;

public class FCOCRegisterBase {

    public static final int 	nAT_FCT			= 0; // Function access type
    public static final int 	nAT_R			= 1; // Read access type
    public static final int 	nAT_W			= 2; // Write access type
    public static final int 	nAT_RW			= 3; // Read/Write access type

    /**
     * Each data type code maps to one value class: INT and UINT use Long, PERCENT and the three
     * FIXEDP types use Double, TEXT uses String, BIN uses BitSet and ARRAY uses Byte[].
     */
    public static final int		nDT_INT			= 0;
    public static final int		nDT_UINT		= 1;
    public static final int		nDT_BIN			= 2;
    public static final int		nDT_PERCENT		= 3;
    public static final int		nDT_TEXT		= 4;
    public static final int		nDT_ARRAY		= 5;
    public static final int		nDT_FIXEDP_50_50= 6;
    public static final int		nDT_FIXEDP_25_75= 7;
    public static final int		nDT_FIXEDP_75_25= 8;

    private int 				m_nAddress;
    private int 				m_nSize;
    private int 				m_nAccesType;
    private int 				m_nDataType;
    private Object 				m_Data; // For the data description see the datatypes that have names starting with nDT_
    private	boolean				m_isAutoReadEnabled = false;

    /**
     * Throws for a negative size or for a function with a non-zero size. Fields are set before the
     * function check, so a function register keeps its address and types but m_Data stays null. A
     * data type code outside the nDT_ list also leaves m_Data null.
     */
    public FCOCRegisterBase(final int nAddress, final int nSize, final int nAccessType, final int nDataType, final boolean isAutoReadEnabled) throws IllegalArgumentException {
    	
        if (nSize < 0) throw new IllegalArgumentException("Register size cannot be negative !");
        if (nAccessType == nAT_FCT && nSize > 0) throw new IllegalArgumentException("Function size must be 0 !");

        m_nAddress = nAddress;
        m_nSize = nSize;
        m_nAccesType = nAccessType;
        m_nDataType = nDataType;
        m_isAutoReadEnabled = isAutoReadEnabled;
        
        // If this register is a function, we exit immediatly
        if ( nAccessType == nAT_FCT) return;

        switch (nDataType) {
            case nDT_UINT: {
                // UINT and PERCENT stop at 7 bytes and INT at 8; with at most 7 bytes an unsigned
                // value stays below 2^56, so it always fits a non-negative long.
                if (m_nSize <= 7) {
                    m_Data = new Long(0);
                } else {
                    throw new IllegalArgumentException("Register UINT types do not support a size bigger than 7 !", null);
                }
                break;
            }
            case nDT_INT: {
                if (m_nSize <= 8) {
                    m_Data = new Long(0);
                } else {
                    throw new IllegalArgumentException("Register INT type does not support a size bigger than 8 !", null);
                }
                break;
            }
            case nDT_PERCENT: {
                if (m_nSize <= 7) {
                    m_Data = new Double(0);
                } else {
                    throw new IllegalArgumentException("Register PERCENT types do not support a size bigger than 7 !", null);
                }
                break;
            }
            case nDT_TEXT: {
                m_Data = new String(""); // Do not limit the size
                break;
            }
            // BIN starts with a BitSet of at least size*8 bits, and ARRAY with an array of size
            // null elements.
            case nDT_BIN:    m_Data = new BitSet(m_nSize*8); break;
            case nDT_ARRAY:  m_Data = new Byte[m_nSize]; break;
            case nDT_FIXEDP_50_50: // 64 bits maximum !
            case nDT_FIXEDP_25_75:
            case nDT_FIXEDP_75_25: {
            	// Only an even size is accepted, and a size of 0 passes this check.
            	if (nSize % 2 != 0) {
                    throw new IllegalArgumentException("Register FIXEDP type size must be multiple of 2 !", null);
                }
                m_Data = new Double(0.0);
                break;
            }
        }
    }

    public int getAddress() {
        return m_nAddress;
    }

    public int getSize() {
        return m_nSize;
    }

    public int getAccesType() {
        return m_nAccesType;
    }

    public int getDataType() {
        return m_nDataType;
    }

    public Object getData() {
        return m_Data;
    }

    /**
     * Stores a copy of the new value after checking it. A function register, a value of the wrong
     * class or an unknown data type throws IllegalArgumentException. For any other register, a
     * null Value fails at getClass().
     */
    public void setData(final Object Value) throws IllegalArgumentException {
    	double dPercent;
    	Byte[] aByteValue;
        if (m_nAccesType == nAT_FCT) throw new IllegalArgumentException("Register data type is unknown or not supported.");
        // Classes are compared by simple name, so only that exact class passes and a subclass is
        // rejected.
        switch (m_nDataType) {
            case nDT_TEXT:
                if (Value.getClass().getSimpleName().equals("String")) m_Data = new String((String)Value); else throw new IllegalArgumentException("Register value must be String.");
                break;
            case nDT_PERCENT:
                if (Value.getClass().getSimpleName().equals("Double")) {
                    dPercent = ((Double)Value).doubleValue();
                    // PERCENT accepts 0 to 100 inclusive; for example 100.5 or -1.0 throws.
                    if (dPercent >= 0 && dPercent <= 100) m_Data = new Double(((Double)Value).doubleValue()); else throw new IllegalArgumentException("Register value must be between 0 and 100.");
                } else throw new IllegalArgumentException("Register value must be Double.");
                break;
            case nDT_UINT:
            case nDT_INT:
                if (Value.getClass().getSimpleName().equals("Long")) m_Data = new Long(((Long)Value).longValue()); else throw new IllegalArgumentException("Register value must be Long.");
                break;
            case nDT_FIXEDP_50_50: // 64 bits maximum !
            case nDT_FIXEDP_25_75:
            case nDT_FIXEDP_75_25:
                if (Value.getClass().getSimpleName().equals("Double")) m_Data = new Double(((Double)Value).doubleValue()); else throw new IllegalArgumentException("Register value must be Double.");
                break;
            case nDT_BIN:
                if (Value.getClass().getSimpleName().equals("BitSet")) {
                    // A BitSet is accepted when its size() is at least size*8 bits. A clone is
                    // stored, so later changes to the caller's set do not reach the register.
                    if (((BitSet)Value).size() >= m_nSize *8) m_Data = ((BitSet)Value).clone(); else throw new IllegalArgumentException("Register BitSet size must be " + (m_nSize * 8) + ".");
                } else {
                    throw new IllegalArgumentException("Register value must be BitSet.");
                }
                break;
            case nDT_ARRAY:
                // Copies exactly m_nSize elements into a new array. A shorter array throws
                // ArrayIndexOutOfBoundsException, and any extra elements are ignored.
                if (Value.getClass().getSimpleName().equals("Byte[]")){
                	aByteValue = (Byte[])Value;
                	m_Data = new Byte[m_nSize];
                	for (int i = m_nSize-1; i >= 0; i--) {
                		((Byte[]) m_Data)[i] = new Byte(aByteValue[i].byteValue());
                	}
                } else {
                    throw new IllegalArgumentException("Register value must be Byte[].");
                }
                break;
            default: throw new IllegalArgumentException("Register data type is unknown or not supported.");
        }
    }
    
    public boolean isAutoReadEnabled() {
        return m_isAutoReadEnabled;
    }
    
    public void setAutoReadEnabled(final boolean isAutoReadEnabled) {
        m_isAutoReadEnabled = isAutoReadEnabled;
    }

}

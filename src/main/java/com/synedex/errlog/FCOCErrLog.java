/*
 * Gives callers two PrintStreams, one for messages and one for errors, that either append to a log
 * file or show dialog boxes. With a file name, the constructor picks an unused file name and
 * writes a session header that lists the system properties. It then opens two appending streams on
 * that same file, and each prefixes every new line with a type tag, the time and the calling
 * class. Without a file name, text is buffered and shown in a dialog whenever it is flushed, which
 * the auto-flushing PrintStreams do on println. errorsOccurred reports whether the error file
 * stream was ever flushed.
 */
package com.synedex.errlog;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JOptionPane;

public class FCOCErrLog {
	
	private File m_LogFile = null;
	private String m_szLogFileName;
	private OutputStream m_OutOS = null, m_ErrOS = null;
	private final PrintStream m_OutPS, m_ErrPS;
	/**
	 * 10*1024*1024 = 10485760 bytes, checked against the shared log file after every flush of
	 * either file stream.
	 */
	private static int m_nMAXFILESIZE = 10*1024*1024;
	
	private class CErrDispOutputStream extends ByteArrayOutputStream {
		private final String m_szTitle;
		private final Component m_ParentComp;
		private final int m_nMessageType;
		public CErrDispOutputStream ( Component ParentComp, String szTitle, int nMessageType ) {
			super();
			m_ParentComp = ParentComp; m_szTitle = szTitle; m_nMessageType = nMessageType;
			}
		/**
		 * The buffer is shown only if it holds non-blank text, but it is cleared either way, so
		 * each dialog holds only what was written since the previous flush.
		 */
		public void flush() throws IOException {
			super.flush();
			if ( toString().trim().length() > 0 ) {
				JOptionPane.showMessageDialog ( m_ParentComp, toString(), m_szTitle, m_nMessageType );
				}
			reset();
			}
		}

	private class CErrFileOutputStream extends FileOutputStream {
		private final String m_szType;
		private boolean m_hasBeenUsed = false;
		private boolean m_isFileSizeWarningDone = false;
		private boolean m_isBeginningOfLine = true;
		public CErrFileOutputStream ( File oFile, boolean isAppend, String szType ) throws FileNotFoundException {
			super ( oFile, isAppend );
			m_szType = szType;
			}
		/**
		 * Any flush marks the stream as used, even one with nothing new written; the size warning
		 * is shown once per stream, so up to twice per log.
		 */
		public void flush() throws IOException {
			super.flush();
			m_hasBeenUsed = true;
			if ( !m_isFileSizeWarningDone && m_LogFile.length() > m_nMAXFILESIZE ) {
				JOptionPane.showMessageDialog ( null, "Log file " + m_szLogFileName + " begins to be too big ! Check it now.", "Warning", JOptionPane.WARNING_MESSAGE );
				m_isFileSizeWarningDone = true;
				}
			}
		/**
		 * Walks the stack from index 1 and returns the first class whose name contains com.synedex
		 * but not FCOCErrLog; this also skips the inner classes, whose names contain FCOCErrLog.
		 * Returns null if there is none, which prints as "null" in the header.
		 */
		private String getFCOCallerClassName () {
			StackTraceElement[] stElements = Thread.currentThread().getStackTrace();
			for ( int i = 1; i < stElements.length; i++ ) {
				StackTraceElement ste = stElements [i];
				if ( ste.getClassName().contains ( "com.synedex" ) && !ste.getClassName().contains ( "FCOCErrLog" ) ) {
					return ste.getClassName();
					}
				}
			return null;
			}
		public void write ( byte[] achData, int nOffset, int nLen ) throws IOException {
			if ( m_isBeginningOfLine ) {
				m_isBeginningOfLine = false;
				// For example "Error - <current date> - com.synedex.SomeClass - ", written once
				// before the first bytes of each line.
				String szHeader = m_szType + " - " + Calendar.getInstance().getTime() + " - " + getFCOCallerClassName() + " - ";
				super.write ( szHeader.getBytes() );
				}
			// A line feed at the end or a carriage return in the last two bytes ends the line, so the next write gets a new header
			if ( nLen > 0 && ( achData [nOffset + nLen - 1] == 0x0A || achData [nOffset + nLen - 1] == 0x0D || ( nLen > 1 && achData [nOffset + nLen - 2] == 0x0D ) ) ) {
				m_isBeginningOfLine = true;
				}
			super.write ( achData, nOffset, nLen );
			}
		public void write ( byte[] achData ) throws IOException {
			this.write ( achData, 0, achData.length );
			}
		/**
		 * Single bytes go through the array write so that they get the same header and end-of-line
		 * handling.
		 */
		public void write ( int nChar ) throws IOException {
			byte[] achData = new byte [1]; achData [0] = ( byte ) nChar;
			this.write ( achData, 0, 1 );
			}
		public boolean hasBeenUsed () {
			return m_hasBeenUsed;
			}
		}
	
	public FCOCErrLog ( Component ParentComp, String szLogFileName, String szVersion ) throws FileNotFoundException {
		if ( szLogFileName != null && szLogFileName.length() > 0 ) {
			m_szLogFileName = szLogFileName;
			m_LogFile = getFileToUse ( szLogFileName );
			// The session header goes through a plain stream, so its lines carry no
			// type/time/class prefix, and it is closed before the prefixed streams open.
			PrintWriter writer = new PrintWriter ( new FileOutputStream ( m_LogFile, true ) );
			String szTitle = "Log session started on " + Calendar.getInstance().getTime() + " for " + szVersion;
			String szLine = "";
			// Builds a row of dashes as long as the title to frame it.
			for ( int i = 0; i < szTitle.length(); i++ ) szLine += "-";
			writer.println ( "\r\n" + szLine );
			writer.println ( szTitle ); writer.println ( szLine );
			Properties SysProp = System.getProperties();
			Enumeration<?> keys = SysProp.keys();
			while ( keys.hasMoreElements() ) {
		    	String key = ( String ) keys.nextElement();
		    	String value = ( String ) SysProp.get ( key );
		    	writer.println ( key + ": " + value );
		    	}
			writer.println ( szLine );
			writer.close();
			// Both streams append to one file, but each keeps its own beginning-of-line flag, so
			// interleaved partial lines can share a header.
			m_OutOS = new CErrFileOutputStream ( m_LogFile, true, "Mesg" );
			m_ErrOS = new CErrFileOutputStream ( m_LogFile, true, "Error" );
			}
		else {
			m_OutOS = new CErrDispOutputStream ( ParentComp, "Message", JOptionPane.INFORMATION_MESSAGE );
			m_ErrOS = new CErrDispOutputStream ( ParentComp, "Error", JOptionPane.ERROR_MESSAGE );
			}
		// The auto-flush flag makes println flush, which shows the dialog or runs the file-size
		// check.
		m_OutPS = new PrintStream ( m_OutOS, true );
		m_ErrPS = new PrintStream ( m_ErrOS, true );
		}
	// Appends _0, _1, ... before the extension until the file name is not taken
	private File getFileToUse ( String szLogFileName ) {
		// The extension starts at the first dot after the last '/'. For example "logs/app.log"
		// splits into "logs/app" and ".log", and the candidates are logs/app_0.log, logs/app_1.log
		// and so on. A name with no such dot gives indexOf -1 and throws
		// StringIndexOutOfBoundsException.
		String szLogFileNameNoExt = szLogFileName.substring ( 0, szLogFileName.indexOf ( ".", szLogFileName.lastIndexOf ( "/" ) ) );
		String szLogFileExt = szLogFileName.substring ( szLogFileName.indexOf ( ".", szLogFileName.lastIndexOf ( "/" ) ) );
		File LogFile = new File ( szLogFileName );
		int i = 0;
		while ( LogFile.exists () ) {
			LogFile = new File ( szLogFileNameNoExt + "_" + i++ + szLogFileExt );
			}
		return LogFile;
		}
	public PrintStream getOutPS() {
		return m_OutPS;
		}
	public PrintStream getErrPS() {
		return m_ErrPS;
		}
	public boolean errorsOccurred () {
		// In dialog mode the error stream is a CErrDispOutputStream, so this always returns false
		// there.
		if ( m_ErrOS.getClass() == CErrFileOutputStream.class ) {
			return ( ( CErrFileOutputStream ) m_ErrOS ).hasBeenUsed();
			}
		else {
			return false;
			}
		}
	}

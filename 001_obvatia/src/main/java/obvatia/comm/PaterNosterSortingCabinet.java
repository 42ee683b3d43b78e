package obvatia.comm;

import obvatia.bl.applicationaccess.AbsLog;
import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.pwb.IPWBMgr;
import obvatia.bl.pwb.WorkstationBoxPosition;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.DlgError;

import java.awt.Frame;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;

/** 
 * PaterNoster Sorting Cabinet.
 * Sends commands over the serial port to guide products to the right tray and position.
 */

public class PaterNosterSortingCabinet extends ABSDeviceInterface {

	/** Brand type that identifies this device in the serial device settings */
	public static final String BRAND_NAME = "PNTechnico";
	
	private static final Charset USASCIICharset = Charset.forName("US-ASCII");
	private static final Byte STX = 0x02; // Start of text
	private static final Byte ETX = 0x03; // End of text
	private static final Byte SI  = 0x0f;
	private static final Byte SO  = 0x0e;
	
	private static final Byte ACK = 6;    // Command received by the device

	private static final Byte NACK = 21;  // Command not received by the device
	
	/** This list prevents that for every command an additional call happens from the database. */
	public HashMap wsBoxPositionMap;
	
	/** Keeps track if the user forgot the tray, the last known tray position will be used. <br>
	 * Updated by executeCommand() and clearBuffers() */
	private int lastUsedTray;
	

	@Override
	protected boolean verifyBuffer(String stringReceived) {
		return false;
	}
	

	/* 
	 * Opens the serial port with the settings of the serial device and the port configuration.
	 * The caller must call this method before sending any commands.
	 */
	public synchronized void openPort() throws ComPortNotFoundException, 
		ComPortInUseException, ComPortCannotInputException { 		

		// Values see ComPort.java
		// Example: 0 = 'N' = "No parity"; 1= 'O' = "Odd parity"
		
		int parity = 0;
		// parity in the db is an N, E or O
		char dbParity = getSerialDevice().getParity().toUpperCase().charAt(0);
		switch (dbParity) {
		case 'N' : parity = 0; // no parity
		         break;
		case 'O' : parity = 1; // odd parity
		         break;
		case 'E' : parity = 2; // even parity
		         break;
		// An unknown parity shows an error and returns without opening the port.
		default : new DlgError((Frame) null, "Unknown parity " + dbParity + " found", "");
		         return;
		}
		
		super.open(
				port.getComport(),
				portSettings.getBaudrate(),
				portSettings.getDatabits(),
				parity,
				portSettings.getStopbits(),
				2000,
				initString,
				portSettings.getVerifystring(),
				portSettings.getVerifyposition(),
				portSettings.getWeightposition(),
				portSettings.getWeightstringsize(),
				portSettings.getWeightdecimals(),
				(char)portSettings.getEndchar1(),
				(char)portSettings.getEndchar2());
	}

	
	// Sends the data and collects the response that arrives shortly afterwards
	private String sendAndReceiveInSync(byte []data, boolean flush) {
		String response = null;
		try {
			if (outputStream == null) {
				outputStream = serialPort.getOutputStream();
			}

			outputStream.write(data);
			if (flush) outputStream.flush();

			if (inputStream == null) {
				inputStream = serialPort.getInputStream();
			}
			
			InputBuffer myBuffer = new InputBuffer(1024);
			InputBuffer tempBuffer = new InputBuffer(1024);
			// Wait a short time until the first bytes of a response are available
			try {
				// The wait for the first reply bytes is limited to about 50 ms, checked every 10
				// ms. After that, only bytes that have already arrived are collected.
				final long TIMEOUT = 50;
				long startTime = System.currentTimeMillis(),
					 cTime = System.currentTimeMillis(); 
				while (inputStream.available() <= 0 && (cTime - startTime) < TIMEOUT) {
					// Wait for 10 msec
					Thread.sleep(10);
					cTime = System.currentTimeMillis();
				}
			}
			catch (InterruptedException ex) {
			}
			// Go on and collect the bytes
			int bytesAvailable = inputStream.available();
			// Collection stops the first time nothing is available, so a reply that arrives in
			// slow pieces may be cut short.
			while (bytesAvailable>0) {
				byte [] newBytes = new byte[bytesAvailable];
				int numBytes = inputStream.read(newBytes);
				
				// Copy over to local buffer
				byte [] tempBufferBytes = tempBuffer.getBuffer();
				for (int i = 0; i < numBytes; i++) {
					tempBufferBytes[i] = newBytes[i];
				}
				tempBuffer.setSize(numBytes);
				
				// Add to main buffer
				myBuffer.add(tempBuffer);
				
				bytesAvailable = inputStream.available();
			}
			if (myBuffer.getSize() > 0) {
				// Return the full buffer in a string format
				response = myBuffer.getString();
			}			
		} catch (IOException e) {
			e.printStackTrace();
			response = fmt(NACK);
		}
		return response;	
	}


	// Builds the command: STX, control code, fixed-width numeric fields, check digit, display text, ETX
	private String buildString(
			final char controlCode, 
			final int  deviceNumber, 
			final int  trayNumber, 
			final int  position, 
			final int  quantity,
			final String displayText) {
		final int  depth = 1; 
		
		StringBuffer sb = new StringBuffer(); 
		sb.append(fmt(deviceNumber, 2));
		sb.append(fmt(trayNumber,   3));
		sb.append(fmt(position,     2));
		sb.append(fmt(depth,        1));		
		sb.append(fmt(quantity,     4));
		// The check value covers only the numeric fields before it; the control code and display
		// text are not part of the sum.
		sb.append(fmt(checkDigit(sb.toString()), 2));
		sb.append(fmt(displayText));
		
		// The frame is STX, then the control code, then the digit fields, the check value, the
		// text and finally ETX.
		return fmt(STX) + controlCode + sb.toString() + fmt(ETX);	
	}
	

	// Formats the given charcode as a string in the charset defined by 'USASCIICharset'
	private static final String fmt(Byte b) {
		byte[] bytes = new byte[1];
		bytes[0] = b;
		return new String(bytes, USASCIICharset);
	}
	
	
	// Takes input string and replaces all STX/ETX's by nothing (to make sure they are not used by mistake in a wrong position)
	// Formats the string to the defined/installed US ASCII charset 
	private static final String fmt(String s) {
		if (s == null) return "";
		// The display text must not contain STX or ETX, because the device would read them as the
		// frame boundaries.
		s = s.replaceAll(fmt(STX), "");
		s = s.replaceAll(fmt(ETX), "");
		// Characters outside US-ASCII turn into the charset replacement character during this
		// round trip.
		byte[] bytes = s.getBytes(USASCIICharset);
		return new String(bytes);
	}	

	
	/* Formats the given integer as a string. */
	private static final String fmt(int nr, int fieldLength) {
		// A negative number keeps its minus sign, and that sign would make checkDigit throw when
		// it parses the fields.
		String strValue = String.valueOf(nr);
		StringBuilder builder = new StringBuilder("");

		// Input is longer than the allowed field length: keep only the leading characters
		if (strValue.length() > fieldLength) strValue = strValue.substring(0, fieldLength);
		// Add missing pre-zeros. Ask the REAL length again because the input string may have changed.
		int actualLength = strValue.length();
		int noMissingCharacters = fieldLength - actualLength;
		for (int i=0; i<noMissingCharacters; i++) builder.append("0");
		// Complete the string
		builder.append(strValue);				
		return builder.toString();
	}

	/**
	 * The check value is built from the sum of all digits in the numeric fields; every character
	 * must be a decimal digit or Integer.valueOf throws. Example: digits summing to 27 give 27 /
	 * 16 = 1 and 27 % 16 = 11, which becomes 1 with a carry, so the result is 21.
	 */
	private int checkDigit(String s) {
		int cs1=0, cs2=0, cs=0, sum = 0, carry = 0;
		for (int i =0; i < s.length(); i++) {
			sum += Integer.valueOf("" + s.charAt(i)).intValue();
		}		
		// The low part is kept below 10 by moving 10 into a carry on the high part, so the result
		// always fits two decimal digits while the sum stays below 144.
		cs2 = sum % 16;
		// Convert cs2 to its hex code in decimal
		if (cs2 > 9) {
			cs2 = cs2 - 10;
			carry = 1;
		}
		// Convert cs1 to its hex code in decimal
		cs1 = sum / 16;
		cs1 = cs1 + carry;
		// Pick it all together
		cs = cs1*10 + cs2;
		
		return cs;
	}
	

	/** Load the tray / box positions of the workstation from the AppServer.
	 * The caller must execute this command whenever the workstation changes.
	 */
	public void setWorkstationBoxPosition(long workstationID) {
		IPWBMgr mgrPWB = ProxyAppServer.getInstance().getPWBMgr();
		try {
			// On failure the previous map stays in place, and the error is only printed.
			wsBoxPositionMap = mgrPWB.getWorkstationBoxPosition(workstationID, -1);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/** Sends a command to the device. Returns null when the device acknowledged it, otherwise the response. */
	public String executeCommand(char command, int boxNumber, int quantity, String displayText) {
		ComportConfiguration config = getComportConfiguration();
		int deviceNumber = (config==null ? 0 : config.getSortDeviceNumber());
		int trayNumber = getTrayNumber(boxNumber);
		int position = getPositionNumber(boxNumber);

		int noOfRows = (config==null ? 0 : config.getSortRows());
		
		// A tray beyond the configured row count is treated as no tray and replaced by the last
		// one used. With no configuration the row count is 0, so every tray above 0 falls back.
		if (trayNumber > noOfRows) {
			// User forgot the tray, assume that it is still at the old position
			trayNumber = lastUsedTray;
		}
		// The stored tray is updated even after a fallback, so later box-0 calls reuse it.
		lastUsedTray = trayNumber;
		
		String commandString = buildString(
				command, 
				deviceNumber, 
				trayNumber, 
				position, 
				quantity, 
				displayText);
		
		// To prevent db-overload and performance loss log only when debugging is enabled
		int debugLevel = ProxyAppServer.getInstance().getIntegerSettingValue("DEBUG_LEVEL");
		// The log entry is written only when debugging is on. Failures while looking up the
		// workstation or writing the log are swallowed, so the command is still sent.
		if (debugLevel > 0) {
			String wsCode="";
			if (wsBoxPositionMap != null && wsBoxPositionMap.size()>0) {
				try {
					Object[] col = wsBoxPositionMap.values().toArray();
					// The workstation code is taken from the first stored box position, whichever
					// one the map returns first.
					Workstation currentWS = (Workstation)ProxyAppServer.getInstance().getConfigurationMgr().getWorkstation(((WorkstationBoxPosition)col[0]).getID()); 
					wsCode = currentWS.getCode();
				}
				catch (Exception e) {};
			}								
			AbsLog absLog = new AbsLog();
			absLog.setLogType(8);
			absLog.setLogSource("TECHNIKIT " + wsCode);
			absLog.setPriority(1);
			absLog.setMessage(commandString);
			try {
				// Get the connection with AppServer
				ProxyAppServer.getInstance().getApplicationAccessMgr().genericCreate(absLog);
			}
			catch (Exception e) { 
			}
		}		

		String response =  sendAndReceiveInSync(commandString.getBytes(USASCIICharset), true);
		// Only a leading ACK counts as success. NACK, any other reply, or no reply at all is
		// returned to the caller unchanged, and no reply shows up as null.
		if (response != null) { 
			byte[] responseBytes = response.getBytes();
			if (responseBytes != null && 
				responseBytes.length > 0 &&
				responseBytes[0] == ACK) {
					response = null;
			}
		}
		return response;
	}
	
	
	/** Clears the display of the target */
	public String clearDisplay() {
		return executeCommand('C', 0, 0, "");
	}
	
	/** Clears all buffers in the device that is connected to this port */
	public String clearBuffers() {
		// The tray is reset before the command so that getTrayNumber for box 0 returns 0 during
		// this call.
		lastUsedTray = 0;
		return executeCommand('H', 0, 0, "");
	}

	/** prints a message to the display */
	public String printText(String displayText) {
		return executeCommand('P', 0, 0, displayText);
	}
	
	/** activates the tray and position of the given box */
	public String deliverTrayPosition(int boxNumber, int quantity, String displayText) {
		return executeCommand('T', boxNumber, quantity, displayText);
	}
	
	/**
	 * Calculate the tray number of the given box.
	 * Uses the workstation box positions when loaded, otherwise the boxes per row of the port configuration.
	 */
	public int getTrayNumber(int boxNumber) {
		// Box 0 keeps the last used tray
		if (boxNumber == 0) return lastUsedTray;
		
	    if (wsBoxPositionMap == null || wsBoxPositionMap.size()<=0) {
			// Without box positions the numbers are used just like a cabinet.
			ComportConfiguration config = getComportConfiguration();
			int sortBoxesPerRow = (config==null ? 1 : config.getSortBoxesPerRow());
			// The first box = 1; subtract 1 before dividing and add 1 to the result
			int trayNumber = 1 + ((boxNumber-1) / sortBoxesPerRow);
			return trayNumber;
		}
		else {
			// Select the right value
			WorkstationBoxPosition wbp = (WorkstationBoxPosition )wsBoxPositionMap.get(boxNumber);
			// A box missing from the loaded positions keeps the last used tray, and
			// getPositionNumber gives it position 0.
			if (wbp == null) {
				// Unknown box: return the last used tray
				return lastUsedTray;
			}
			else {
				return wbp.getRowNumber();				
			}
		}
	}
	
	
	/**
	 * Calculate the position of the given box within its tray.
	 * Uses the workstation box positions when loaded, otherwise the boxes per row of the port configuration.
	 */
	public int getPositionNumber(int boxNumber) {
		// Box 0 has no position
		if (boxNumber == 0) return 0;

	    if (wsBoxPositionMap == null || wsBoxPositionMap.size()<=0) {
			// Without box positions the numbers are used just like a cabinet.
			ComportConfiguration config = getComportConfiguration();
			int sortBoxesPerRow = (config==null ? 1 : config.getSortBoxesPerRow());
			
			// Example: with 5 boxes per row, box 7 is at position 1 + 6 % 5 = 2.
			int position = 1 + ((boxNumber-1) % sortBoxesPerRow); // Start count at 1 instead of 0
			return position;
		}
		else {
			// Select the right value
			WorkstationBoxPosition wbp = (WorkstationBoxPosition)wsBoxPositionMap.get(boxNumber);
			if (wbp == null) {
				// Unknown box: no position
				return 0;
			}

			else {
				return wbp.getPosition();
			}
		}
	}
	
}

/*
 * Reads barcodes from a serial port and hands them to listeners as DeviceEvents. openPortBarCode()
 * turns the parity letter into a number, picks STX/ETX or plain terminator framing from the brand,
 * and opens the port with the stored device settings. serialEvent() sends each port event to the
 * single or multi scanner handler. Both handlers read the lines that are available, put each line
 * plus CRLF into readBuffer, cut messages at the terminator, strip extra bytes for CHP/SCEMTEC
 * devices, check the text and fire events. Multi mode reads only after startReading() and drops
 * barcodes it has already sent until clearBarcodeSet() or close() runs. When the test flag is on,
 * scan messages also go to a log file.
 */
package obvatia.comm;

import obvatia.util.ABSFolders;
import obvatia.util.DlgError;
import obvatia.util.ExceptionHandler;

import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.comm.SerialPortEvent;

public class BarCodeReader extends ABSDeviceInterface {
	/**
	 * hh is the 12-hour clock, so a morning and an evening time with the same digits give the same
	 * file name; the file is opened in append mode, so both runs land in one file.
	 */
	private SimpleDateFormat sdft = new SimpleDateFormat("yyyyMMddhhmmss");
	private OutputStreamWriter fileOutput = null;
	private static final String NEWLINE = "\r\n";
	private boolean test = false;
	private boolean multiscanner = false;
	/**
	 * Barcodes already sent in multi mode, used to drop repeats; emptied by clearBarcodeSet() and
	 * close().
	 */
	private Set<String> barcodeSet = new HashSet<String>();

	protected boolean verifyBuffer(String s) {
		return true;
	}

	/**
	 * Does nothing unless test is set. It creates only the last level of the log folder, and any
	 * failure is just logged, which leaves fileOutput null so write() ignores later messages.
	 */
	private void openFile() {
		try {
			if (!test)
				return;

			String path = ABSFolders.getInstance().getLogFolder();
			File dir = new File(path);
			if (!dir.isDirectory() && !dir.mkdir()) {
				throw new Exception("Error creating log folder!");
			}
			path = dir.getPath();

			Timestamp currentTime = new Timestamp(System.currentTimeMillis());
			String fileName = "ScanerTestMsg_" + sdft.format(currentTime);
			fileOutput = new OutputStreamWriter(new FileOutputStream(path + File.separatorChar + fileName + ".log", true));
			fileOutput.write("START SCANNING ------------");
			fileOutput.write(NEWLINE);
			fileOutput.flush();

		} catch (Exception ex) {
			ExceptionHandler.handleWithLogOnly(ex, "Error when create log RA file");
		}
	}

	public void closeFile() throws IOException {
		if (!test || fileOutput == null)
			return;

		fileOutput.write("END SCANNING ------------");
		fileOutput.write(NEWLINE);
		fileOutput.close();
	}

	/**
	 * Without an open log file, messages are silently dropped.
	 */
	public void write(String s) {
		if (fileOutput == null)
			return;
		try {
			fileOutput.write(s);
			fileOutput.write(NEWLINE);
			fileOutput.flush();
		} catch (IOException e) {
			ExceptionHandler.handleWithLogOnly(e, "I/O exception when write in log file");
		}
	}


	/**
	 * Parity is taken from the first letter, in upper case: O gives 1, E gives 2, N gives 0; any
	 * other letter shows an error dialog and returns without opening the port. Multi mode is
	 * switched off, so setMultiscanner must be called after this method.
	 */
	public synchronized void openPortBarCode() throws ComPortNotFoundException, ComPortInUseException, ComPortCannotInputException {

		multiscanner = false;

		int parity = 0;

		char dbParity = getSerialDevice().getParity().toUpperCase().charAt(0);
		switch (dbParity) {
			case 'O':
				parity = 1;
				break;
			case 'E':
				parity = 2;
				break;
			case 'N':
				parity = 0;
				break;
			default:
				new DlgError((Frame) null, "Unknown parity " + dbParity + " found", "");
				return;
		}
		String initString = null;

		isTypeSTXETX = false;
		// A brand of "scemtec", in any case, selects STX/ETX framing, which the event handlers
		// then cut with getTerminatorPosETX.
		if ((portSettings.getBrandtype()) != null && (portSettings.getBrandtype()).equalsIgnoreCase("scemtec")) {
			isTypeSTXETX = true;
		}

		if (test) {
			openFile();
		}

		// The end characters are cast to char; a zero value counts as no character in the
		// terminator checks.
		super.open(port.getComport(),
				portSettings.getBaudrate(),
				portSettings.getDatabits(),
				parity,
				portSettings.getStopbits(),
				2000, //SLEEPTIME
				initString,
				portSettings.getVerifystring(),
				portSettings.getVerifyposition(),
				portSettings.getWeightposition(),
				portSettings.getWeightstringsize(),
				portSettings.getWeightdecimals(),
				(char) portSettings.getEndchar1(),
				(char) portSettings.getEndchar2());

	}

	public void clearBarcodeSet() {
		if (barcodeSet != null) {
			barcodeSet.clear();
		}
	}

	public synchronized void close() {
		super.close();
		clearBarcodeSet();
		stopReading();
		try {
			if (test) closeFile();
		} catch (Exception e) {

		}
	}

	private boolean mayRead = false;

	public void startReading() {
		mayRead = true;
	}

	public void stopReading() {
		mayRead = false;
	}

	public void setMultiscanner(boolean bMultiscanner) {
		multiscanner = bMultiscanner;
	}


	public void serialEventSingleScanner(SerialPortEvent event) {
		if (test) {
			write("SINGLEscanner");
			System.out.println("begin.serialEvent(" + event.toString() + ") " + event.getEventType());
		}

		switch (event.getEventType()) {
			case SerialPortEvent.DATA_AVAILABLE:

				try {
					// ready() keeps the loop to data that has already arrived, so the event thread
					// does not block waiting for more. readLine() drops the line ending, so CRLF
					// is added back to give the terminator search something to find.
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					String IDCode = null;

					while (bufferedReader.ready() && (IDCode = bufferedReader.readLine()) != null) {
						// Each line starts from an empty buffer, so nothing carries over from the
						// line before.
						readBuffer.reset();
						readBuffer.add(IDCode.getBytes(), IDCode.length());
						String CRLF = new String("\r\n");
						readBuffer.add(CRLF.getBytes(), CRLF.length());

						int posTerminator = 0;
						if (isTypeSTXETX) {
							// With endChar1 '\r' and buffer "AB\r\n", the search finds '\r' at
							// index 2 and returns 2; a terminator at index 0 gives 0, which ends
							// the loop.
							while ((posTerminator = getTerminatorPosETX()) > 0) {
								InputBuffer newBuffer = readBuffer.remove(posTerminator, 2);


								newBuffer = newBuffer.subbuffer(1);


								DeviceEvent ev = new DeviceEvent(this);
								if (getSerialDevice().getDevicetype().equalsIgnoreCase("CHP") &&
										getSerialDevice().getBrandtype().equalsIgnoreCase("SCEMTEC") && newBuffer.getSize() >= 4) {
									newBuffer = newBuffer.subbuffer(4);
								}

								ev.setString(newBuffer.getString());
								ev.setFormattedString(newBuffer.formatBuffer());

								System.out.println("fireReceiveMessage = " + newBuffer.getString());
								newBuffer = null;
								//Since we found a terminator, we need to check again if other characters from another readings appear in the buffer
								if (readBuffer.getSize() == 0)
									readBuffer.setBufferFilled(true);

								fireReceiveMessage(ev);
							}
						} else {
							// With end characters '\r' and '\n' and buffer "AB\r\n", pos 4 matches
							// and 4 - 2 = 2 is returned; a bare CRLF line gives 0, so empty lines
							// fire nothing.
							while ((posTerminator = getTerminatorPos()) > 0) {
								InputBuffer newBuffer = readBuffer.remove(posTerminator, terminatorLength());


								DeviceEvent ev = new DeviceEvent(this);
								if (getSerialDevice().getDevicetype().equalsIgnoreCase("CHP") && getSerialDevice().getBrandtype().equalsIgnoreCase("SCEMTEC")) {
									newBuffer = newBuffer.subbuffer(3);
								}

								String barcode = newBuffer.getString();
								// Only text made of the digits and the upper-case letters A to Z
								// is sent; "AB12" passes, "ab12" or "A-1" does not, and an empty
								// string passes.
								if (validateBarcode(barcode)) {

									ev.setString(newBuffer.getString());
									ev.setFormattedString(newBuffer.formatBuffer());


									write("FOUND TERMINATOR fireReceiveMessage ev = " + ev.getString());

									//Since we found a terminator, we need to check again if other characters from another readings appear in the buffer
									if (readBuffer.getSize() == 0)
										readBuffer.setBufferFilled(true);

									fireReceiveMessage(ev);

								}

								// Runs whether or not the barcode was valid.
								newBuffer.reset();
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
		}

		if (test) {
			System.out.println("end.serialEvent()");
		}
	}


	public void serialEventMultiScanner(SerialPortEvent event) {
		// Returns before reading, so bytes that arrive while reading is stopped are not taken from
		// the stream by this event.
		if (!mayRead) return;

		if (test) {
			write(" ");
			write("begin.serialEvent(" + event.toString() + ") " + event.getEventType());
		}

		switch (event.getEventType()) {
			case SerialPortEvent.DATA_AVAILABLE:

				try {
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
					String IDCode = null;

					while (bufferedReader.ready() && (IDCode = bufferedReader.readLine()) != null) {
						readBuffer.reset();
						readBuffer.add(IDCode.getBytes(), IDCode.length());
						String CRLF = new String("\r\n");
						readBuffer.add(CRLF.getBytes(), CRLF.length());

						int posTerminator = 0;
						if (isTypeSTXETX) {
							while ((posTerminator = getTerminatorPosETX()) > 0) {
								InputBuffer newBuffer = readBuffer.remove(posTerminator, 2);


								newBuffer = newBuffer.subbuffer(1);


								DeviceEvent ev = new DeviceEvent(this);
								if (getSerialDevice().getDevicetype().equalsIgnoreCase("CHP") &&
										getSerialDevice().getBrandtype().equalsIgnoreCase("SCEMTEC") && newBuffer.getSize() >= 4) {
									newBuffer = newBuffer.subbuffer(4);
								}

								ev.setString(newBuffer.getString());
								ev.setFormattedString(newBuffer.formatBuffer());


								newBuffer = null;
								//Since we found a terminator, we need to check again if other characters from another readings appear in the buffer
								if (readBuffer.getSize() == 0)
									readBuffer.setBufferFilled(true);

								fireReceiveMessage(ev);
							}
						} else {

							while ((posTerminator = getTerminatorPos()) > 0) {
								InputBuffer newBuffer = readBuffer.remove(posTerminator, terminatorLength());


								DeviceEvent ev = new DeviceEvent(this);
								if (getSerialDevice().getDevicetype().equalsIgnoreCase("CHP") && getSerialDevice().getBrandtype().equalsIgnoreCase("SCEMTEC")) {
									newBuffer = newBuffer.subbuffer(3);
								}

								String barcode = newBuffer.getString();
								// The repeat check comes before validation and only valid barcodes
								// are added, so the set holds exactly the barcodes already sent.
								if (!barcodeSet.contains(barcode)) {
									if (validateBarcode(barcode)) {
										barcodeSet.add(newBuffer.getString());

										ev.setString(newBuffer.getString());
										ev.setFormattedString(newBuffer.formatBuffer());


										write("FOUND TERMINATOR fireReceiveMessage ev = " + ev.getString());

										//Since we found a terminator, we need to check again if other characters from another readings appear in the buffer
										if (readBuffer.getSize() == 0)
											readBuffer.setBufferFilled(true);

										fireReceiveMessage(ev);
									}
								}

								newBuffer.reset();
							}
						}

					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
		}

		if (test)
			write("end.serialEvent() ");

	}


	/**
	 * Returns false at the first character that is neither 0 to 9 nor A to Z.
	 */
	private boolean validateBarcode(String barcode) {
		for (int index = 0; index < barcode.length(); index++) {
			if ((barcode.charAt(index) < '0' || barcode.charAt(index) > '9') &&
					(barcode.charAt(index) < 'A' || barcode.charAt(index) > 'Z')
					) {
				return false;
			}
		}
		return true;
	}


	/**
	 * Synchronized on the reader, like openPortBarCode, close and the listener methods, so an
	 * event is never handled while the port is being opened or closed.
	 */
	public synchronized void serialEvent(SerialPortEvent event) {
		if (multiscanner) {
			serialEventMultiScanner(event);
		} else {
			serialEventSingleScanner(event);
		}
	}


	/**
	 * Copy-on-write: add and remove clone the vector and replace the field, so a dispatch loop
	 * keeps working on the snapshot it started with.
	 */
	private transient Vector allListeners;

	private boolean isTypeSTXETX;


	/**
	 * Removes the specified BarCodeReader listener.
	 */
	public synchronized void removeBarCodeReaderListener(DeviceListener l) {
		if (allListeners != null && allListeners.contains(l)) {
			Vector v = (Vector) allListeners.clone();
			v.removeElement(l);
			allListeners = v;
		}
	}

	/**
	 * Adds the specified BarCodeReader listener to receive events
	 */
	public synchronized void addBarCodeReaderListener(DeviceListener l) {
		// A listener already in the list is not added again; the first add creates a vector with
		// room for two.
		Vector v = allListeners == null ? new Vector(2) : (Vector) allListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			allListeners = v;
		}
	}

	/**
	 * Dispatches one event to all the listeners
	 */
	protected void fireReceiveMessage(DeviceEvent e) {
		// guaranty a consistant state
		if (allListeners != null) {
			// Keeping a local reference means a concurrent add or remove, which swaps in a new
			// vector, does not change this loop.
			Vector listeners = allListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((DeviceListener) listeners.elementAt(i)).receiveMessage(e);
			}
		}
	}

	//Used to fire an event asyncronously
	class FireThread implements Runnable {
		DeviceEvent event;

		public FireThread(DeviceEvent e) {
			// Copies the source and both strings into a new event, so later changes to the
			// original event do not reach the listeners.
			event = new DeviceEvent(e.getSource());
			event.setString(e.getString());
			event.setFormattedString(e.getFormattedString());
		}

		public void run() {
			Vector listeners = allListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				((DeviceListener) listeners.elementAt(i)).receiveMessage(event);
			}
		}
	}
}

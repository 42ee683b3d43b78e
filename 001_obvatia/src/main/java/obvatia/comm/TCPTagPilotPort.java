/*
 * Runs a line-based text protocol over a TCP socket to a reader. Commands go out as pipe-separated
 * lines through an auto-flushing PrintWriter. A reading thread runs `run`, which calls
 * `getAnswerFromReader` in a loop while the link is active and dispatches each reply by its first
 * field: command acknowledgments, `inputChange` events to GPI listeners, and `readTAG` payloads to
 * barcode listeners. A daemon `CheckStateThread` sends `checkState` once a minute after login
 * succeeds. Both threads reconnect after a drop by reopening the socket and replaying the cached
 * login, unless `close()` has been called. The expected order is `openReader`, then
 * `sendLoginCommand`, then `startRFID`.
 */
package obvatia.comm;

import obvatia.llrp.ABSGPIChangeEvent;
import obvatia.llrp.ABSGPIChangeListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class TCPTagPilotPort implements ITCPPort {

	private Logger log = Logger.getLogger(TCPTagPilotPort.class);

	/**
	 * Escaped because String.split takes a regex, and a bare pipe would match the empty string and
	 * split between every character.
	 */
	private static final String SPLIT_REGEX 			= "\\|";

	private static final String COMMAND_LOGIN 			= "login";
	private static final String COMMAND_START_RFID 		= "startRFID";
	private static final String COMMAND_STOP_RFID 		= "stopRFID";
	private static final String COMMAND_SET_OUTPUT 		= "setIO";
	private static final String COMMAND_CLOSE 			= "close";
	private static final String COMMAND_CHECKSTATE 		= "checkState";
	
	private static final String RESPONSE_OK				= "ok";
	private static final String RESPONSE_INPUT_CHANGE 	= "inputChange";
	private static final String RESPONSE_READ_TAG 		= "readTAG";
	
	private static final String SENSOR_STATE_HIGH		= "high";
	private static final String SENSOR_STATE_LOW		= "low";
	
    private Socket            connection 	= null;
    private BufferedReader    in;
    private PrintWriter       out;
    
    private String			  ipAddress;
    private int				  portNumber;
    
    protected Thread          readThread;
    
    private ArrayList<BarcodeProtocolListener>  barcodeListener;
    private List<ABSGPIChangeListener>			gpiChangeListeners;
    
    private CheckStateThread checkStateThread;
    
    private String 			  lastUsername;
    private String 			  lastPassword;
    private String 			  lastReaderID;
    
    /**
     * Set to true only by the reading thread when a login reply says ok, and never reset in this
     * class; CheckStateThread polls it before sending checkState.
     */
    private AtomicBoolean     loginDone 	 	 = new AtomicBoolean(false);
    /**
     * Set only by close() and cleared by openReader; the reconnect paths check it to tell a
     * deliberate shutdown from a remote drop.
     */
    private AtomicBoolean     connectionClosed	 = new AtomicBoolean(false);
	
	public TCPTagPilotPort() {
		super();
		barcodeListener        = new ArrayList<BarcodeProtocolListener>();
		gpiChangeListeners	   = new ArrayList<ABSGPIChangeListener>();
	}

	@Override
	public synchronized void init(String initString) throws ABSSocketException {

	}

	@Override
	public void openReader(String ipAddress, int port)
			throws ABSSocketException {
		try {
			
			// Cleared first so that reopening after close() makes isActiveCommunication true again
			// and re-enables reconnection.
			connectionClosed.set(false);
			
			this.ipAddress  = ipAddress;
			this.portNumber = port;
			
			this.connection = new Socket(this.ipAddress, this.portNumber);
			
			try {
		        this.out = new PrintWriter(this.connection.getOutputStream(), true);
		    } catch (IOException e) {
		        throw new ABSSocketException("Error reader : "  + e.getMessage());
		    }
			
			try {
		        this.in = new BufferedReader(new InputStreamReader(this.connection.getInputStream()));
		    } catch (IOException e) {
		        throw new ABSSocketException("Error reader : " + e.getMessage());
		    }
			
			// During a reconnect from inside getAnswerFromReader, the caller is the reading
			// thread, so it is kept; startReadingThread then sees it alive and does not start
			// another, and the existing loop keeps reading from the new stream.
			if(Thread.currentThread() != readThread) {
				readThread      = new Thread(this, "READING_THREAD");
			}
			startReadingThread();
			
			startCheckStateThread();
			
		} catch(Exception unknownHostException) {
				// Any failure, including the stream errors wrapped above, is rewrapped with the
				// exception's class name.
				throw new ABSSocketException("Unknown Host (" + unknownHostException.getClass().toString() + "): " + unknownHostException.getMessage());
		}
	}
	
	/**
	 * Starts the thread only if it is not alive, since a Thread object can be started once; it
	 * then polls every 10 ms so the caller returns with reading already running.
	 */
	public void startReadingThread() {
		if(readThread != null && !readThread.isAlive()) {
			readThread.start();
			try {
				while(!readThread.isAlive()) {
					Thread.sleep(10);
				}
			} catch(InterruptedException ie) {
				log.debug("InterruptedException startReading() " + new Date());
			}
		}
	}
	
	/**
	 * Reuses the one CheckStateThread, so a reconnect run from inside that thread finds it alive
	 * and does not start it again.
	 */
	private void startCheckStateThread() {
		if(checkStateThread == null) {
			checkStateThread = new CheckStateThread();
		}
		
		if(!checkStateThread.isAlive()) {
			checkStateThread.start(); 
			try {
				while(!readThread.isAlive()) {
					Thread.sleep(10);
				}
			} catch(InterruptedException ie) {
				log.debug("InterruptedException startReading() " + new Date());
			}
		}
		
	}
	
	public void stopReadingThread() {
		if(readThread != null && readThread.isAlive()) {
			readThread = null;
		}
	}
	
	@Override
	public boolean isActiveCommunication() {
		// The reading loop in run ends when this turns false, either because close() was called or
		// because the socket was closed.
		if(connection != null && !connection.isClosed() && !connectionClosed.get()) {
			return true;
		}
		
		return false;
	}

	@Override
	public void close() throws ABSSocketException {
		try {
			
			// The close command is sent before connectionClosed is set and the threads are
			// interrupted. Setting the flag first keeps the read failure caused by closing the
			// socket from triggering a reconnect.
			out.println(COMMAND_CLOSE);
			
			connectionClosed.set(true);
			
			if(readThread != null) { 
				readThread.interrupt();
				readThread = null;
			}
			
			if(checkStateThread != null) {
				checkStateThread.interrupt();
				checkStateThread = null;
			}
			
			if(connection != null) {
			    connection.close();
			    connection = null;
			}
			
		    if(in != null) {
		    	in.close();
		    	in = null;
		    }
		    if(out != null) {
		    	out.close();
		    	out = null;
		    }
		    
		    readThread = null;
		} catch(Exception e) {
			throw new ABSSocketException("Error when close connection \n " + e.getMessage());
		}
	}

	@Override
	public String formatBuffer(String strBuffer) {
		return null;
	}

	public void startReading() {
		startRFID();
	}
	
	public void stopReading() {
		stopRFID();
	}

	@Override
	public void run() {
		// An ABSSocketException thrown by a failed login, start or stop reply ends this loop and
		// the reading thread without any further handling.
		try {
			while(isActiveCommunication()) {
				getAnswerFromReader();
			}
		} catch(ABSSocketException se) {
			
		}
	}

	@Override
	public void getAnswerFromReader() throws ABSSocketException{
		try {
			
			// readLine returns null at end of stream; this is turned into an IOException so that a
			// remote close takes the reconnect path in the catch below.
			String strTmp = in.readLine();
			
			String[] splitted = null;
			
			if(strTmp == null) {
				throw new IOException("Connection closed by the remote side");
			}
			
			if(strTmp.trim().equals("")) { 
				return; 
			}
			
			// Parse the string as followings:
			//
			//  ActionToPerform|ActionStatus|Description
			//
			//
			splitted = strTmp.trim().split(SPLIT_REGEX);
			
			// Fields are indexed directly, so a line with fewer fields than its case reads throws
			// ArrayIndexOutOfBoundsException. For example, "login|ok" sets loginDone, while
			// "login|denied|bad password" shows a dialog and throws.
			switch (splitted[0]) {
			
				case COMMAND_LOGIN:
					if(splitted[1].equalsIgnoreCase(RESPONSE_OK)) {
						loginDone.set(true);
						log.debug("login ok " + new Date());
					}
					else {
						// showMessageDialog is modal and blocks the reading thread until the user
						// dismisses it.
						JOptionPane.showMessageDialog(null, "Please contact the system administrator.\nLogin failed with message " + splitted[2], "Error", JOptionPane.ERROR_MESSAGE);
						throw new ABSSocketException("Login failed with message " + splitted[2] + " " + new Date());
					}
					break;
				
				case COMMAND_START_RFID:
					if(splitted[1].equalsIgnoreCase(RESPONSE_OK)) {
						log.debug("rfid start ok " + new Date());
					}
					else {
						JOptionPane.showMessageDialog(null, "Please contact the system administrator.\nRFID START failed " + splitted[2], "Error", JOptionPane.ERROR_MESSAGE);
						throw new ABSSocketException("RFID START failed " + splitted[2] + " " + new Date());
					}
					break;
				
				case COMMAND_STOP_RFID:
					if(splitted[1].equalsIgnoreCase(RESPONSE_OK)) {
						log.debug("rfid stop ok " + new Date());
					}
					else {
						JOptionPane.showMessageDialog(null, "Please contact the system administrator.\nRFID stop failed " + splitted[2], "Error", JOptionPane.ERROR_MESSAGE);
						throw new ABSSocketException("RFID stop failed " + splitted[2] + " " + new Date());
					}
					break;
				
				case COMMAND_CHECKSTATE:
					// A failed checkState reply only logs and shows a dialog. Unlike the cases
					// above it does not throw, so reading continues.
					if(!splitted[1].equalsIgnoreCase(RESPONSE_OK)) {
						log.debug("Checked state failed with error code  " + splitted[2] + " " + new Date());
						JOptionPane.showMessageDialog(null, "Please contact the system administrator.\nExeption in communication " + splitted[2], "Error", JOptionPane.ERROR_MESSAGE);
					}
					break;
					
				case RESPONSE_INPUT_CHANGE:
						
						ABSGPIChangeEvent event = new ABSGPIChangeEvent();
						
						// Parse the string as followings:
						//
						// ActionToPerform|SensorID|State
						//
						event.setPort(Integer.parseInt(splitted[1]));
						
						// Example: "inputChange|3|high" gives port 3 and state true. Any other
						// state text gives false, and a non-numeric sensor ID throws
						// NumberFormatException.
						event.setState(splitted[2].equalsIgnoreCase(SENSOR_STATE_HIGH));
						
						notifyABSGPIChangeListeners(event);
						
					break;
					
				case RESPONSE_READ_TAG:
					
						// The second field is passed on unchanged, and any later fields are
						// ignored.
						notifyBarcodeListeners(splitted[1]);
					
					break;
					
				// Unrecognised first fields, including replies to setIO and close, are dropped.
				default:
					break;
			}
		}
		catch(IOException e) {
			// If reopening fails, the thread sleeps one second and returns. The old socket is
			// still open locally, so run calls readLine again, gets null again, and retries
			// roughly once per second.
			try {
				// The remote side has been disconnected.
				if(!connectionClosed.get()) {
					System.out.println("Retry to reestablish the connection...");
					openReader(ipAddress,portNumber);
					sendLoginCommand(lastUsername, lastPassword, lastReaderID);
					System.out.println("Connection has been reestablished..." + ipAddress + " " + portNumber);
				}
									
			} catch(Exception ex) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					// do nothing here
				} 
			}
		}
	}
	
	public void sendLoginCommand(String username, String password, String readerID) {
		// Credentials are cached before the null check so a later reconnect can replay them. Wire
		// example: "login|user|pw|R1"; a value containing a pipe would shift the fields the reader
		// sees.
		lastUsername = username;
		lastPassword = password;
		lastReaderID = readerID;
		if(out != null) {
			out.println(COMMAND_LOGIN + "|" + username + "|" + password + "|" + readerID);
		}
	}
	
	public void startRFID() {
		if(out != null) {
			out.println(COMMAND_START_RFID);
		}
	}

	public void stopRFID() {
		if(out != null) {
			out.println(COMMAND_STOP_RFID);
		}
	}
	
	public void setOutput(int port, boolean state) {
		if(out != null) {
			// Example: setOutput(2, true) sends "setIO|IO2|high".
			out.println(COMMAND_SET_OUTPUT + "|IO" + port + "|" + (state ? SENSOR_STATE_HIGH : SENSOR_STATE_LOW));
		}
	}
	
	/**
	 * Unlike the other senders there is no null check on out; CheckStateThread calls this only
	 * after loginDone is set.
	 */
	public void checkState() {
		out.println(COMMAND_CHECKSTATE);
	}
	
	@Override
	public void addABSGPIChangeListener(ABSGPIChangeListener listener) {
		gpiChangeListeners.add(listener);
	}

	@Override
	public void removeABSGPIChangeListener(ABSGPIChangeListener listener) {
		gpiChangeListeners.remove(listener);
	}

	@Override
	public void notifyABSGPIChangeListeners(ABSGPIChangeEvent event) {
		// Listeners run on the reading thread, in registration order.
		for(ABSGPIChangeListener listener : gpiChangeListeners) {
			listener.stateGPIChanged(event);
		}
	}
	
	@Override
	public void addBarcodeListener(BarcodeProtocolListener bpl) {
		barcodeListener.add(bpl);
	}

	@Override
	public void removeBarcodeListener(BarcodeProtocolListener bpl) {
		barcodeListener.remove(bpl);
	}

	@Override
	public void notifyBarcodeListeners(String strScanned) {
		for(BarcodeProtocolListener bpl : barcodeListener) {
			bpl.messageReceived(strScanned);
		}
	}
	
	private class CheckStateThread extends Thread {
		
		public CheckStateThread() {
			super("CheckStateThread");
			// As a daemon, this thread does not keep the JVM running.
			this.setDaemon(true);
		}
		
		public void run() {
			while(true) {
				try {
					// Socket.isConnected stays true once connected, even after the remote side
					// drops, so this loop exits only when close() sets connection to null.
					while(connection != null && connection.isConnected()) {
						if(loginDone.get()) {
							checkState();// Check periodically the state of the client
						}
						Thread.sleep(60000);
					}
					
					// After close(), the interrupt is swallowed by the InterruptedException catch
					// and the loop reaches this throw. The general catch then sees
					// connectionClosed is true and breaks, ending the thread.
					throw new ABSSocketException("Connection lost...");
				}
				catch (InterruptedException e) {
					
				}
				catch (Exception e) {
					try {
						// The remote side has been disconnected.
						if(!connectionClosed.get()) {
							System.out.println("Retry to reestablish the connection...");
							openReader(ipAddress,portNumber);
							sendLoginCommand(lastUsername, lastPassword, lastReaderID);
							System.out.println("Connection has been reestablished..." + ipAddress + " " + portNumber);
						} else {
							break;
						}
											
					} catch(Exception ex) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e1) {
							// do nothing here
						} 
					}
				}
			}
		}
	}
}

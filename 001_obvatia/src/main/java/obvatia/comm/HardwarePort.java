/*
 * Opens a numbered serial port through javax.comm and keeps its streams, settings and a helper
 * thread in shared protected fields. open works out the platform port name, finds the matching
 * serial identifier, opens it, sets the line parameters and registers the port with
 * ABSPortMonitor. init then sends an initialisation string, and close releases everything and
 * clears portOpened so that open can run again. These three methods are synchronized on the
 * instance, and open does nothing while portOpened is set.
 */
package obvatia.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

public class HardwarePort implements  Runnable, SerialPortEventListener {
	
/**
 * Set once in the constructor; it decides the device name format that open builds.
 */
boolean		isLinux				=	false;
String		portName			=	"";

protected	int		comport;
            
/**
 * Any os.name other than "linux", ignoring case, selects the COM naming.
 */
public HardwarePort() {
	String osName		=	System.getProperty("os.name");
	if (osName.equalsIgnoreCase("linux"))
		isLinux			=	true;
	else
		isLinux			=	false;
}

synchronized public void open(int comport, int baudrate, int databits, int parity, int stopbits) throws 
	ComPortNotFoundException, ComPortInUseException, ComPortCannotInputException {
	
	// Fills the remaining settings with a 2000 ms open timeout, no init or verify string, zero
	// positions and sizes, and carriage return plus line feed as the end characters.
	open(comport, baudrate, databits, parity, stopbits,2000, 
			null, null, 0, 0, 0, 0, '\r', '\n');
}




	
            
synchronized public void open(
						int comport, 
						int baudrate, 
						int databits, 
						int parity, 
						int stopbits, 
						int timeout, 
						String initString, 
						String verify, 
						int verifyPos, 
						int weightPosition,
						int weightStringSize,
						int weightDecimals,
						char endChar1,
						char endChar2
						
						) throws ComPortNotFoundException, ComPortInUseException, ComPortCannotInputException {
	

	// -----------------------------------------------------
	if(portOpened)
	{
		return;
	}
	if (isLinux)
	{
		// Linux devices are numbered from zero, so comport 1 maps to /dev/ttyS0, while other
		// systems use COM1.
		portName		=	"/dev/ttyS" + (comport-1) ;
	}
	else
	{
		portName		=	"COM" + comport ;
	}
	ABSPortMonitor.getInstance().checkIfOpenAndClose(portName);
	
	// look up the serial port identifier with the requested name
	boolean portFound		=	false;
    Enumeration portList	=	CommPortIdentifier.getPortIdentifiers();
    String portNameFound	=	"";
    while (portList.hasMoreElements()) {
        // portId is the field, so after the loop it holds the matched identifier when the port was
        // found.
        portId				=	(CommPortIdentifier) portList.nextElement();
        if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
        	portNameFound	=	portId.getName(); // returns COMx or /dev/ttyS0
        	boolean found = false;
        	found			=	portNameFound.equals(portName);
        	if (found) {
        		portFound	=	true;
        		break;
        	}
        }
    } 
    
    if (!portFound) {
        throw new ComPortNotFoundException("Port " +  comport + " not found on this workstation.\n" +
                                           "Assign a differrent port to this workstation");
    }
    // Settings are stored only after the port is known to exist, so a failed lookup keeps the
    // previous values.
    this.initString		=	initString;
    this.verify			=	verify;
    this.verifyPos		=	verifyPos;
    this.weightPosition	=	weightPosition;
    this.weightStringSize	=	weightStringSize;
    this.weightDecimals	=	weightDecimals;
    this.endChar1		=	endChar1;
    this.endChar2		=	endChar2;

    
    try {
    	// The string is the owner name passed to javax.comm, and timeout is the wait in
    	// milliseconds for the port to become free.
    	serialPort		=	(SerialPort) portId.open("Abssolute", timeout);
    } catch (PortInUseException e) {
    	throw new ComPortInUseException	("Port " +  comport + " cannot be opened.\n" +
				     	"The port is in use by another application");
    }
    // The flag is set only once the port is opened, so after a lookup or in-use exception a
    // later open tries again.
    portOpened = true;
    
    serialPort.setDTR(true);

    // try to get input strem
    try {
    	inputStream			=	serialPort.getInputStream();
    	if (inputStream == null) {
        	throw new ComPortCannotInputException("Port " +  comport + " cannot receive input.\n" +
                    "The selected port can be occupied by another device (such as mouse) or it is" +
                    " unidirectional and cannot receive input data");
    	}    
    	// The output stream is fetched here only when an init string is known; otherwise
    	// init(String) fetches it later.
    	if (initString != null && initString.length() > 0) {
    		outputStream	=	serialPort.getOutputStream(); 
    	}
    } catch (java.io.IOException e) {}

    // register for serial port events
    try {
    	serialPort.addEventListener(this);
    } catch (TooManyListenersException e) {}
    
    // activate the DATA_AVAILABLE notifier
    serialPort.notifyOnDataAvailable(true);

    try {
        	// The javax.comm order is baud rate, data bits, stop bits, parity, which differs from
        	// the parameter order of open.
        	serialPort.setSerialPortParams(baudrate, databits, stopbits,
        	                               parity);
        	serialPort.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN);
    } catch (UnsupportedCommOperationException e) {}
    
    ABSPortMonitor.getInstance().addPortInUse(portName, this);
    
    // The thread runs run, which only sleeps for two seconds and then ends.
    readThread		=	new Thread(this);
    readThread.start();
}

synchronized public void init() {
	clearBuffer();
	// Depends on open having set outputStream, which open does whenever it is given a non-empty
	// init string.
	if (initString != null && initString.length() > 0) {
		try {
        	if (initString.length() > 0) {
        		outputStream.write(initString.getBytes());
        	}        	
        } catch (IOException e) {}
	}
}

synchronized public void init(String initString) {
	clearBuffer();
	// The stored string is replaced even when it is empty, so a later init() then sends nothing.
	this.initString		=	initString;
	if (initString==null || initString.length()==0)
		return;
	try {
		if (outputStream == null) {
			outputStream	=	serialPort.getOutputStream();
		}
    	outputStream.write(initString.getBytes());
    } catch (IOException e) {}
}

synchronized public void close() {
	try {
		if (serialPort != null) {
			// The monitor is told first, and event delivery is switched off and the listener
			// removed before the port itself is closed.
			ABSPortMonitor.getInstance().checkForPortClose(portName);
     		
			 serialPort.notifyOnDataAvailable(false);
	         serialPort.removeEventListener();
	         serialPort.close(); 
	         serialPort = null;
		}
		clearBuffer();
		
		if (inputStream != null) {
			inputStream.close();
			inputStream = null;
		}
		if (outputStream != null) {
			outputStream.close();
			outputStream = null;
		}
		portId = null;
    	if (readThread != null) {
    		readThread.interrupt();

    	}
   	}catch (Exception e) {
   		e.printStackTrace();
    }
	// Cleared even when closing threw, so the flag does not stop a later open.
	portOpened = false;
}


public void serialEvent(SerialPortEvent event) {  

	
	
}

public void run() {        
    try {
    	Thread.sleep(2000);
    } catch (InterruptedException e) {}
}

private void clearBuffer() {
	if (readBuffer != null)
		readBuffer.reset();
}




//----------------------------------- global variables
protected		boolean					portOpened				=	false;
protected		CommPortIdentifier		portId					=	null;
protected 		SerialPort 				serialPort;
protected		InputStream 			inputStream;
protected		OutputStream 			outputStream;
protected		Thread 					readThread;
/**
 * Created with a capacity of 4096 and emptied by clearBuffer on each init and close.
 */
protected		InputBuffer				readBuffer				=	new InputBuffer(4096);

protected		String					initString				=	null;
protected		String					verify					=	null;

//used for buffer verification
protected		int						verifyPos				=	0;

//used for weight
protected		int						weightPosition			=	0;
protected		int						weightStringSize		=	0; 
protected		int						weightDecimals			=	0;
protected		char					endChar1				=	0;
protected		char					endChar2				=	0;



/**
 * Closes the port if the object is collected while still open; exceptions are printed and
 * finalization still continues.
 */
protected void finalize() throws Throwable {
	try {
		close();
	} catch (Exception ex) {
		ex.printStackTrace();
	} finally {
		super.finalize();
	}	
}





}

package obvatia.comm;

import obvatia.llrp.ABSGPIChangeEvent;
import obvatia.llrp.ABSGPIChangeListener;
import obvatia.util.ABSUtil;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * 
 * This class handles the communication from a general baradcode TCP reader, without the need for the clients
 * of this class to know specifics about the underlying protocol used to communicate with the hardware reader.
 *
 */
public class BarcodeTCPReader implements BarcodeProtocolListener, ABSGPIChangeListener
{
	/**
	 * This enum provides constants for the specific protocol intended to be used
	 * in the communication with the hardware reader.
	 **/
	public enum TCPReaderProtocols{DATAMARS, POSITEK, TAGSYS, UDOOR, TAGSYSSTXNG, SICK, TAGPILOT};
    private ITCPPort tcpPort;
    
    /**
	 * Factory method having one protocol as parameter. Please see the
	 * method below with boolean parameter.
	 * 
	 * @param protocol - TCPReaderProtocols enum specifying the desired protocol
	 *          used to communicate with the hardware reader
	 * @see {@link TCPReaderProtocols}.
	 */
	public static BarcodeTCPReader getBarcodeTCPReader(TCPReaderProtocols protocol)
	{
		return getBarcodeTCPReader(protocol, false);
	}

    /**
	 * Creates a reader from two parameters: one is the protocol which will be used
     * to communicate with the hardware reader; second is whether reading will start immediately after
     * the port is opened, or the startReading() method has to be called to start receiving events.  
     * 
     * @param protocol - TCPReaderProtocols enum specifying the desired protocol
	 *          used to communicate with the hardware reader
	 * @see {@link TCPReaderProtocols}.
     * 
     * @param autoStartReadingAfterOpen - boolean specifying if the reading of messages from the hardware must 
     * start right after the port is opened (preferred)
     */
    public static BarcodeTCPReader getBarcodeTCPReader(TCPReaderProtocols protocol, boolean autoStartReadingAfterOpen)
    {
    	return new BarcodeTCPReader(protocol, autoStartReadingAfterOpen);
    }
    
    
    /**
	 * The constructor takes two parameters: one is the protocol which will be used
     * to communicate with the hardware reader; second is whether reading will start immediately after
     * the port is opened, or the startReading() method has to be called to start receiving events.  
     * 
     * @param protocol - TCPReaderProtocols enum specifying the desired protocol
	 *          used to communicate with the hardware reader
	 * @see {@link TCPReaderProtocols}.
     * 
     * @param autoStartReadingAfterOpen - boolean specifying if the reading of messages from the hardware must 
     * start right after the port is opened (preferred)
     */
    private BarcodeTCPReader(TCPReaderProtocols protocol, boolean autoStartReadingAfterOpen)
    {
    	switch (protocol)
    	{
    		case DATAMARS:
    		{
    			// The DATAMARS and TAGPILOT ports ignore the auto-start flag, so for them reading
    			// starts only through startReading, where TCPPort is not handled at all.
    			tcpPort = new TCPPort();
    			break;
    		}
    		case POSITEK:
    		{
    			tcpPort = new TCPPositekPort(autoStartReadingAfterOpen);
    			break;
    		}
    		case TAGSYS:
    		{
    			tcpPort = new TCPTagsysPort(autoStartReadingAfterOpen);
    			break;
    		}
    		case TAGSYSSTXNG:
    		{
    			tcpPort = new TCPTagSysSTXNGPort(autoStartReadingAfterOpen);
    			break;
    		}
    		case UDOOR:
    		{
    			tcpPort = new TCPUDoorPort(autoStartReadingAfterOpen);
    			break;
    		}
    		case SICK:
    		{
    			tcpPort = new TCPSickPort(autoStartReadingAfterOpen);
    			break;
    		}
    		case TAGPILOT:
    		{
    			tcpPort = new TCPTagPilotPort();
    			break;
    		}
    	}
    	tcpPort.addABSGPIChangeListener(this);
        tcpPort.addBarcodeListener(this);
    }
	
    /**
	 * This method is responsible for sending an init string to the hardware.
	 * @param initString - the init string which is driver specific
     * @throws ABSSocketException 
	 */
	public void init(String initString) throws ABSSocketException
	{
		tcpPort.init(initString);
	}
	
	
	/**
	 * Method which will start the reading process from a TCP BarcodeReader/TagPilot.
	 * If not called, no events are generated.<p>
	 * <strong>Note:</strong> This must be called after {@link BarcodeTCPReader#openPortBarCode(String, int, TCPCredentials)}
	 */
	public void startReading()
	{
		if (tcpPort instanceof TCPPositekPort)
			((TCPPositekPort)tcpPort).startReading();
		if (tcpPort instanceof TCPTagSysSTXNGPort)
			((TCPTagSysSTXNGPort)tcpPort).startReading();
		// These are separate if statements, not else-if, so a port class that extends another
		// listed class gets the call twice.
		if (tcpPort instanceof TCPTagsysPort)
			((TCPTagsysPort)tcpPort).startReading();
		if (tcpPort instanceof TCPUDoorPort)
			((TCPUDoorPort)tcpPort).startReading();
		if (tcpPort instanceof TCPSickPort)
			((TCPSickPort)tcpPort).startReading();
		if (tcpPort instanceof TCPTagPilotPort)
			((TCPTagPilotPort)tcpPort).startReading();
	}
	
	
	/**
	 * Method which will stop the reading process from a TCP BarcodeReader.
	 */
	public void stopReading()
	{
		if (tcpPort instanceof TCPPositekPort)
			((TCPPositekPort)tcpPort).stopReading();
		if (tcpPort instanceof TCPTagSysSTXNGPort)
			((TCPTagSysSTXNGPort)tcpPort).stopReading();
		if (tcpPort instanceof TCPTagsysPort)
			((TCPTagsysPort)tcpPort).stopReading();
		if (tcpPort instanceof TCPUDoorPort)
			((TCPUDoorPort)tcpPort).stopReading();
		if (tcpPort instanceof TCPSickPort)
			((TCPSickPort)tcpPort).stopReading();
		if (tcpPort instanceof TCPTagPilotPort)
			((TCPTagPilotPort)tcpPort).stopReading();
	}
	
	
	/**
	 * Method which return whether we have an active communication or not with the external HW
	 * @return boolean true for active communication
	 */
	public boolean isActiveCommunication()
	{
		return tcpPort.isActiveCommunication();
	}
	
    /**
	 * This method opens the connection to the barcode reader, if not already active.
	 * For a TagPilot reader it also sends the login command.
     * @throws ABSSocketException 
	 */
	public synchronized void openPortBarCode(String ipAddress, int port, TCPCredentials credentials) throws ABSSocketException 
	{
		// The socket is opened only when no communication is active, so a repeated call only sends
		// the TagPilot login again.
		if (!tcpPort.isActiveCommunication())
			tcpPort.openReader(ipAddress, port);
		if(tcpPort instanceof TCPTagPilotPort)
		{
			// If MD5 is not available, the plain password is sent in its place, so the login still
			// goes out.
			String passwordHashed = credentials.getPassword();
			try{
				passwordHashed = ABSUtil.getMD5HashForString(credentials.getPassword());
			}catch(NoSuchAlgorithmException nsae){
				passwordHashed = credentials.getPassword();
			}
			
			((TCPTagPilotPort)tcpPort).sendLoginCommand(credentials.getUsername(),
					passwordHashed,credentials.getReaderID());
		}
	}
	
	protected boolean verifyBuffer(String dummy)
	{
		return true;
	}
	
	public synchronized void close() throws ABSSocketException 
	{
		tcpPort.close();
	}
	
	
	/**
	 * Method which sets the single scan regime or repetitive scan regime for the barcode reader.
	 * When single scan is set, each trigger generates one single barcode event. Otherwise,
	 * if holding the trigger pressed generates multiple barcode events.
	 * For a TagPilot reader, setting single scan starts the RFID reading.
	 * @param bSingleScan - true for single scan; false for repetitive scan.
	 */
	public void setSingleScan(boolean bSingleScan)
	{
		if(tcpPort instanceof TCPPort)
		{
			TCPPort tp = (TCPPort)tcpPort;
			tp.singleScan = bSingleScan;
		}
		// For TagPilot only true has an effect: it starts RFID reading. False does not stop it.
		if(bSingleScan && tcpPort instanceof TCPTagPilotPort)
		{
			TCPTagPilotPort tp = (TCPTagPilotPort)tcpPort;
			tp.startRFID();
		}
	}
	
	
	/**
	 * Method which reset the internal list of barcodes which are parsed from the internal barcode reader buffer.
	 */
	public void resetListBarcode()
	{
		if(tcpPort instanceof TCPPort)
		{
			TCPPort tp = (TCPPort)tcpPort;
			tp.barcodeList.clear();
		}
		if(tcpPort instanceof TCPTagSysSTXNGPort)
		{
			TCPTagSysSTXNGPort tp = (TCPTagSysSTXNGPort)tcpPort;
			tp.clearBarcodeList();
		}
		if(tcpPort instanceof TCPTagsysPort)
		{
			TCPTagsysPort tp = (TCPTagsysPort)tcpPort;
			tp.clearBarcodeList();
		}
		if(tcpPort instanceof TCPUDoorPort)
		{
			TCPUDoorPort tp = (TCPUDoorPort)tcpPort;
			tp.clearBarcodeList();
		}
	}
	
	
	/**
	 * Method which remove from internal barcode list all items which are in ids list
	 * @param ids
	 */
	public void clearIDsFromBarcodeList(Collection ids)
	{
		// Only the TCPPort list is filtered. For the other protocols this call does nothing.
		if(tcpPort instanceof TCPPort)
		{
			TCPPort tp = (TCPPort)tcpPort;
			tp.barcodeList.removeAll(ids);
		}
	}
	
	
	/**
	 * Method from {@link BarcodeProtocolListener} which signals that we have a new barcode
	 * string in string scanned variable
	 * 
	 * @param strScanned - the new barcode string
	 */
	@Override
	public void messageReceived(String strScanned)
	{
		addEvent(strScanned);
	}
	
	public void addEvent(String strScanned) {
		
		DeviceEvent ev = new DeviceEvent(this);
		if (tcpPort instanceof TCPUDoorPort)
		{
			TCPUDoorPort uDoorPort = (TCPUDoorPort) tcpPort;
			// UDoor messages carry a type before the first colon. For "ITEM_READ:..." the ID code
			// is extracted from the whole message, not from the split part.
			String messageParts[] = strScanned.split(":");
			// For a type that matches no case, the event is still fired, with no string and no
			// status set.
			switch (messageParts[0].toUpperCase().trim())
			{
				case "ITEM_READ":
					// An element of the array returned by split is never null, so this test is
					// always true. A message without a colon still yields one element.
					if (messageParts[messageParts.length-1] != null)
					{
						ev.setString(uDoorPort.getIDCodeFromMessage(strScanned));
						ev.setFormattedString(tcpPort.formatBuffer(uDoorPort.getIDCodeFromMessage(strScanned)));
					}
					break;
				// Status messages clear both strings and pass the raw text as the status, so
				// listeners must check the status before using the barcode string.
				case "INFO":
				case "ERROR":
				case "WARNING":
					ev.setString(null);
					ev.setFormattedString(null);
					ev.setStatus(strScanned);
					break;
			}
		}
		else
		{
			ev.setString(strScanned);
			ev.setFormattedString(tcpPort.formatBuffer(strScanned));
		}
		fireReceiveMessage(ev);
 	}
	
	
	public synchronized void initReader() throws ABSSocketException
	{
		if(tcpPort instanceof TCPPort)
		{
			TCPPort tp = (TCPPort)tcpPort;
			// Only TCPPort receives this fixed init string; for the other protocols the call does
			// nothing.
			tp.init("0010");
		}
	}
	
	private transient Vector<DeviceListener> allListeners;
	
	public synchronized void removeBarCodeReaderListener(DeviceListener l) {
		if (allListeners != null && allListeners.contains(l)) {
			// The listener list is copied on every change and the copy replaces the field, so a
			// fire loop that already holds the old Vector keeps iterating a list that nobody
			// mutates; adding or removing a listener during delivery takes effect from the next
			// event.
			Vector<DeviceListener> v = (Vector<DeviceListener>) allListeners.clone();
			v.removeElement(l);
			allListeners = v;
		}
	}
	public synchronized void addBarCodeReaderListener(DeviceListener l) {
		// Adding a listener that is already registered leaves the list unchanged, so each listener
		// receives an event only once.
		Vector<DeviceListener> v = allListeners == null ? new Vector<DeviceListener>(2) : (Vector<DeviceListener>) allListeners.clone();
		if (!v.contains(l)) {
			v.addElement(l);
			allListeners = v;
		}
	}
	
	protected void fireReceiveMessage(DeviceEvent e) {
		if (allListeners != null) {
			// Reading the field once gives the loop a stable snapshot; add and remove never modify
			// that Vector in place, so count stays valid for the whole loop.
			Vector<DeviceListener> listeners = allListeners;
			int count = listeners.size();
			for (int i = 0; i < count; i++) {
				listeners.elementAt(i).receiveMessage(e);
			}
		}
	}
	
	
	private List<ABSGPIChangeListener> gpiChangeListeners = new ArrayList<ABSGPIChangeListener>();
	
	public void addABSGPIChangeListener(ABSGPIChangeListener listener)
	{
		gpiChangeListeners.add(listener);
	}
	
	public void removeABSGPIChangeListener(ABSGPIChangeListener listener)
	{
		gpiChangeListeners.remove(listener);
	}
	
	@Override
	public void stateGPIChanged(ABSGPIChangeEvent event)
	{
		// This list is not copied, so adding or removing a GPI listener from inside a callback
		// throws ConcurrentModificationException.
		for (ABSGPIChangeListener gpiListener : gpiChangeListeners)
		{
			gpiListener.stateGPIChanged(event);
		}
		
	}
	
	public void setGPOState(List<Integer> portNum, boolean state)
	{
		if(portNum == null) return;
		
		for(Integer port: portNum)
		{
			// Only TagPilot ports have outputs. For other protocols the port numbers are skipped
			// without any error.
			if(tcpPort instanceof TCPTagPilotPort)
			{
				TCPTagPilotPort tp = (TCPTagPilotPort)tcpPort;
				tp.setOutput(port, state);
			}
		}
	}
	
	/**
	 * Triggers the setting of the GPO state on one port.
	 * 
	 * @param port	The number of the port.
	 * @param state	true for ON, false for OFF
	 */
	public void setGPOStateOnePort(Integer port, boolean state)
	{
		if(port == null) return;
		
		if(tcpPort instanceof TCPTagPilotPort)
		{
			TCPTagPilotPort tp = (TCPTagPilotPort)tcpPort;
			tp.setOutput(port, state);
		}
	}
	
	/**
	 * Returns true if the Barcode TCP Reader represents a TagPilot UHF RFID Reader, 
	 * which supports reading of tags.
	 */
	public boolean isUHFTagFiler()
	{
		return (tcpPort instanceof TCPTagPilotPort);
	}
}

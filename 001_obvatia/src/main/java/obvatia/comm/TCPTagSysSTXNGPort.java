package obvatia.comm;

import com.tagsys.protocol.stxng.StxngException;
import com.tagsys.reader.stxng.Device;
import com.tagsys.reader.stxng.InterfaceInfo;
import com.tagsys.reader.stxng.Radio;
import com.tagsys.reader.stxng.TcpInterfaceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Handles communication over the network with the TagSys reader.
 */
public class TCPTagSysSTXNGPort implements ITCPPort {

	private Logger logger = Logger.getLogger(this.getClass().getName());

	private Thread readThread;

	private boolean autoStartReadingAfterOpen;

	private HashSet<String> barcodeList;

	private boolean readingMustStop;

	private boolean isWaitRead;

	private Object waitReadMonitor = new Object();

	private InterfaceInfo interfaceInfo;
	private Device device;

	private Radio radio;

	private Radio.EventBuffer eventBuffer;

	private ArrayList<BarcodeProtocolListener> barcodeListener = new ArrayList<BarcodeProtocolListener>();
	
	private static TagSysReaderConfiguration readerConfiguration;
	

	public TCPTagSysSTXNGPort(boolean autoStartReadingAfterOpen) {
		super();

		this.autoStartReadingAfterOpen = autoStartReadingAfterOpen;
	}

	@Override
	public void openReader(String ipAddress, int port) throws ABSSocketException {

		interfaceInfo = new TcpInterfaceInfo(ipAddress, port, 4001);
		
		device = new Device(interfaceInfo);
		
		radio = null;

		int retries = 0;
		try {
			do {
				try {
					device.openConnection();
					break;
				}
				catch (Exception e) {
					device.closeConnection();
					retries++;					
					try {
						Thread.sleep(100);
					} catch (InterruptedException ie) {
						logger.debug("Sleep interrupted ", ie);
					}
					
					e.printStackTrace();
					logger.debug("Exception in openConnection() ", e);
				}
			}
			while (retries < 10);

			if (retries >= 10) {
				throw new ABSSocketException("Unable to open connection to the reader");
			}

			Radio[] radios = device.getRadios();

			// use the first radio
			radio = radios[0];

			radio.getRadioInformation();

			if (readerConfiguration == null) {
				// Clear all masks removing all previous values. This will turn off
				// multiplexing.
				radio.muxClearPatterns();

				// transponder 15693, emit antenna 1, receive antenna 1, pi shift antenna 0,
				// power 5000, time 0, rounds 1
				radio.muxAddPattern(new Radio.MuxPattern(7, 0x01, 0x01, 0x0,
						5000, 0, 1));
				// transponder 15693, emit antenna 2, receive antenna 2, pi shift antenna 0,
				// power 5000, time 0, rounds 1
				radio.muxAddPattern(new Radio.MuxPattern(7, 0x02, 0x02, 0x0,
						5000, 0, 1));
				// transponder 15693, emit antenna 3, receive antenna 3, pi shift antenna 0,
				// power 5000, time 0, rounds 1
				radio.muxAddPattern(new Radio.MuxPattern(7, 0x04, 0x04, 0x0,
						5000, 0, 1));
				// transponder 15693, emit antenna 4, receive antenna 4, pi shift antenna 0,
				// power 5000, time 0, rounds 1
				radio.muxAddPattern(new Radio.MuxPattern(7, 0x08, 0x08, 0x0,
						5000, 0, 1));

				// set the event mask
				int eventMask = radio.eventGetEnabledMask();
				// activate only the read event
				eventMask = 2;
				// set the new enabled mask
				radio.eventSetEnabledMask(eventMask);

				// set the ISO15693 tag parameters
				radio.tagSetParameter(7, 3, 0);
				radio.tagSetParameter(7, 4, 1);
				radio.tagSetParameter(7, 0, 0);
				radio.tagSetParameter(7, 1, 1);

				// switch to multiplexer read mode
				radio.readSetModeMask(1);
			}
			else {
				// Clear all masks removing all previous values. This will turn off
				// multiplexing.
				radio.muxClearPatterns();
				ArrayList<TagSysMuxPattern> muxPatterns = readerConfiguration.getMuxPatterns();
				for (TagSysMuxPattern tmp : muxPatterns) {
					radio.muxAddPattern(new Radio.MuxPattern(getTagType(tmp.getTagype()), tmp.getEmitMask(), tmp.getReceiveMask(), tmp.getPiShiftMask(), tmp.getPower(), tmp.getTime(), tmp.getRounds()));
				}
				
				ArrayList<TagSysReaderConfiguration.ReadModeMask> modeMasks = readerConfiguration.getReadModeMasks();
				int modeMask = 0;
				for (TagSysReaderConfiguration.ReadModeMask rmm : modeMasks) {
					modeMask |= getReadModeMask(rmm);
				}
				
				ArrayList<TagSysReaderConfiguration.EventMask> eventMasks = readerConfiguration.getEventMasks();
				int eventMask = 0;
				for (TagSysReaderConfiguration.EventMask em : eventMasks) {
					eventMask |= getEventMask(em);
				}
				// set the read mode mask
				radio.readSetModeMask(modeMask);
				// set the new enabled mask
				radio.eventSetEnabledMask(eventMask);

				// set the ISO15693 tag parameters
				radio.tagSetParameter(7, 3, 0);
				radio.tagSetParameter(7, 4, 1);
				radio.tagSetParameter(7, 0, 0);
				radio.tagSetParameter(7, 1, 1);
			}
			
			eventBuffer = new Radio.EventBuffer();

			barcodeList = new HashSet<String>();

			readThread = new Thread(this, "READING THREAD");

			if (autoStartReadingAfterOpen) {
				init(null);
				startReading();
			}
		} catch(RuntimeException e) {
			e.printStackTrace();
			logger.debug("Exception in openReader() ", e);
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			logger.debug("Exception in openReader() ", e);
			throw new ABSSocketException("Error reader : " + e.getMessage());
		}
	}

	@Override
	public void init(String initString) {

	}

	/**
	 * Start reading. Replace Tagsys readStart.
	 * 
	 */
	public void startReading() {
		if (readThread != null && !readThread.isAlive()) {
			try {
				radio.readStart();
			} catch (StxngException e) {
				e.printStackTrace();
				logger.debug("Error trying to start the reading.", e);
			}
			readThread.start();
		}
		
		synchronized(waitReadMonitor) {
			isWaitRead = false;
			waitReadMonitor.notifyAll();
		}
	}

	/**
	 * Pause reading, replace readStop.
	 * 
	 */
	public void stopReading() {
		isWaitRead = true;
		barcodeList.clear();
	}

	@Override
	public void close() {
		isWaitRead = false;
		if(readThread != null) {
			synchronized(waitReadMonitor) {
				readingMustStop = true;
				waitReadMonitor.notifyAll();
				try {
					readThread.join(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (readThread != null && readThread.isAlive()) {
					readThread.interrupt();
				}
				readThread = null;
			}
		}
		
		try{
			radio.readStop();
			device.closeConnection();
			readingMustStop = false;
		} catch (StxngException e) {
			logger.debug("Exception in close reading", e);
		}
	}

	@Override
	public boolean isActiveCommunication() {
		return false;
	}

	@Override
	public void getAnswerFromReader() {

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
		for (BarcodeProtocolListener bpl : barcodeListener) {
			bpl.messageReceived(strScanned);
		}
	}

	/**
	 * Clear the barcode list, all previous read tag will be read again.
	 */
	public void clearBarcodeList() {
		if (barcodeList != null) {
			barcodeList.clear();
		}
	}

	@Override
	public String formatBuffer(String strBuffer) {
		return null;
	}

	
	public static void setReaderConfiguration(TagSysReaderConfiguration readerConfiguration) {
		TCPTagSysSTXNGPort.readerConfiguration = readerConfiguration;	
	}
	
	
	public static TagSysReaderConfiguration getReaderConfiguration() {
		return readerConfiguration;
	}
	
	
	private int getTagType(TagSysMuxPattern.TagType tagType) {
		switch (tagType) {
		case ISO15693:
			return 7;
		default:
			return 7;
		}
	}
	
	private int getReadModeMask(TagSysReaderConfiguration.ReadModeMask rmm) {
		switch (rmm) {
		case MULTIPLEXER:
			return 1;
		case TUNNEL:
			return 8;
		}
		return 0;
	}
	
	private int getEventMask(TagSysReaderConfiguration.EventMask em) {
		switch (em) {
		case READ:
			return 2;
		case NEW:
			return 4;
		case TAGIN:
			return 8;
		case TAGOUT:
			return 16;
		}
		return 2;
	}
	

	@Override
	public void run() {
		try {
			while (!readingMustStop) {

				// make sure we are in reading mode.
				synchronized(waitReadMonitor) {
					if (isWaitRead && !readingMustStop) {
						waitReadMonitor.wait();
					}
				}

				do {
					// poll tags to check if there are tags ready to send; a failed poll is skipped
					// until the next one, so the reading thread goes on
					try {
						radio.eventsPoll(eventBuffer);
					} catch (StxngException e) {
						logger.debug("Exception in polling the reader", e);
						break;
					}

					Iterator it = eventBuffer.iterator();

					// iterate in all events received
					while (it.hasNext()) {
						Radio.Event event = (Radio.Event) it.next();
						if (event instanceof Radio.TagEvent) {
							Radio.TagEvent tagEvent = (Radio.TagEvent) event;
							// get the tag data
							byte[] UIDv = tagEvent.getTagData();
	
							StringBuffer sb = new StringBuffer();
							for (int i = 0; i < UIDv.length; i++)
								sb.append((Integer.toHexString(0xFF & UIDv[i]).length() > 1 ? Integer.toHexString(0xFF & UIDv[i]) : "0" + Integer.toHexString(0xFF & UIDv[i])));
							
							String UID = sb.toString();
							
							if(!barcodeList.contains(UID)) {
								barcodeList.add(UID);
								notifyBarcodeListeners(UID);
							}
							
						}
					} // end while
					// poll again while the device reports more pending events
				} while (radio.eventsHasMorePending());

				// sleep between polls
				if (readerConfiguration == null) {
					Thread.sleep(250);
				}
				else {
					Thread.sleep(readerConfiguration.getPollInterval());
				}
			}

		} catch (Exception e) {
			logger.debug("Exception in reading thread", e);
		}
	}
}

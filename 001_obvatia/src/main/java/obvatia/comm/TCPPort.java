package obvatia.comm;

import obvatia.util.DlgError;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

import javax.swing.Timer;

/**
 * Layer to perform the TCP/IP communication
 */
public class TCPPort implements ITCPPort
{
	Socket connection = null;
	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected boolean readerAvailable = false;
	protected static final String COMMAND_DETECT = "0010";
	protected static final String COMMAND_KEEPALIVE = "9999";
	protected static final String COMMAND_CONTINUOUS = "001401350001\r";
	public static final String START_DETECT = "00090010\r";
	protected static final String KEEP_ALIVE = "00099999\r";
	protected static final String QUERY_CONTINUOUS = "00090136\r";
	protected static final String QUERY_RESPCONTINUOUSON = "00180002013600001";
	protected static final String QUERY_RESPCONTINUOUSOFF = "00180002013600000";
	protected static final byte SEP_BYTE = 0x0D;// "\r"  
	protected static final String READ_TAG = "0300";
	
	protected Thread readThread;
	protected Timer keepAliveThread;
	protected ArrayList barcodeList;
	private String ipAddress;
	private int portNumber;
	protected boolean isCountinuousON = false; // default
	protected boolean singleScan;
	private String pendingReply = ""; // bytes received after the last carriage return
	
	/**
	 * One lock shared by all TCPPort instances, so writes from the reader thread, the keep-alive
	 * timer and callers never interleave on the socket.
	 */
	protected final static Object syncObj = new Object();// to synchronize sending commands

	/**
	 * implementation of the Barcode protocol listener
	 */
	private ArrayList<BarcodeProtocolListener> barcodeListener = new ArrayList<BarcodeProtocolListener>();
	/**
	 * @see ITCPPort#addBarcodeListener(BarcodeProtocolListener)
	 */
	@Override
	public void addBarcodeListener(BarcodeProtocolListener bpl)
	{
		barcodeListener.add(bpl);
	}
	
	/**
	 * @see ITCPPort#removeBarcodeListener(BarcodeProtocolListener)
	 */
	@Override
	public void removeBarcodeListener(BarcodeProtocolListener bpl)
	{
		barcodeListener.remove(bpl);
	}
	/**
	 * @see ITCPPort#notifyBarcodeListeners(String)
	 */
	@Override
	public void notifyBarcodeListeners(String strEAN)
	{
		for (BarcodeProtocolListener bpl: barcodeListener)
		{
			bpl.messageReceived(strEAN);
		}
	}

	
	
	
	
	
	/**
	 * Open connection with the reader
	 * @param ipAddress
	 * @throws ABSSocketException
	 */
	@Override
	public void openReader(String ipAddress, int port) throws ABSSocketException
	{
		try
		{
			connection = new Socket(ipAddress, port);
			// The result is ignored.
			connection.getInetAddress();
			this.ipAddress = ipAddress;
			this.portNumber = port;
			try
			{
				inputStream = connection.getInputStream();
				if (inputStream == null)
					throw new ABSSocketException("Connection is not opened.\n Check if ip address is valid!");
				outputStream = connection.getOutputStream();
				
				// start tag detection
				init(START_DETECT);
				 
				// tags read so far
				barcodeList = new ArrayList();
				
			}
			catch (IOException e)
			{
				throw new ABSSocketException("Error reader : " + e.getMessage());
			}
			// set the receive thread and keep alive thread
			readThread = new Thread(this);
			readThread.start();
			// Every 30 s this queries continuous mode and sends a keep-alive. The timer runs on
			// the Swing event thread.
			keepAliveThread = new Timer(30000, new ActionListener() 
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					try 
					{
						sendMessageToReader(QUERY_CONTINUOUS);
						init(KEEP_ALIVE);
						
					} 
					catch (Exception ex) 
					{
						ex.printStackTrace();
					}
				}
			});
			keepAliveThread.start();
		} 
		catch (Exception unknownHostException)
		{ 
			// Any failure while opening, including the ABSSocketExceptions thrown above, is
			// rethrown under the "Unknown Host" text.
			throw new ABSSocketException("Unknown Host (" +unknownHostException.getClass().toString() + "): " + unknownHostException.getMessage());
		} // end catch
	}	
	
	/**
	 * Return <code>true</code> if communication
	 * is available, otherwise return <code>false</code><br> 
	 * It's verify if connection and inputStream was opened correctly
	 * @return
	 */
	@Override
	public boolean isActiveCommunication()
	{
		if (connection == null || inputStream == null)
			return false;
		return true;
	}
	
	/**
	 * Close connection with reader
	 * @throws ABSSocketException
	 */
	@Override
	public synchronized void close() throws ABSSocketException
	{
		try
		{
			if(connection != null)
			{
				connection.close();
				connection = null;
			}
			if(inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}
			if(outputStream != null)
			{
				outputStream.close();
				outputStream = null;
			}
			if(readThread != null)
				readThread.interrupt();
			if(keepAliveThread != null)
				keepAliveThread.stop();
			keepAliveThread = null;
			readThread = null;
			barcodeList = null;
			pendingReply = "";
			readerAvailable = false;
		}
		catch (Exception e)
		{
			throw new ABSSocketException("Error when close connection" +
			 "\n " + e.getMessage()); 
		}
	}
	
 
	/**
	 * Initialize the reader
	 * @param initString
	 * @throws ABSSocketException
	 */
	@Override
	public synchronized void init(String initString) throws ABSSocketException
	{
		// A null or empty string sends nothing.
		if(initString == null || initString.length() == 0)
			return;
		sendMessageToReader(initString);
	}

	/**
	 * Send message to the reader
	 * @param message
	 * @throws ABSSocketException
	 */
	protected void sendMessageToReader(String message) throws ABSSocketException
	{
		synchronized(syncObj) 
		{   
			try
			{
				if (outputStream == null)
				{
					if(connection != null)
						outputStream = connection.getOutputStream();
				}
				
				if (outputStream != null)
				{
					outputStream.write(message.getBytes());
				}
				else
				{
					throw new ABSSocketException("TCP/IP communication not available!");
				}
			}
			catch (IOException e)
			{
				throw new ABSSocketException("Error when send message " +
						message +
						" to reader" +
				"\n " + e.getMessage()); 
			}
		}
	}
	
	/**
	 * Add new event 
	 * @param string
	 */
	public void addEvent(String string)
	{
	}
	
	/**
	 * Get answer from reader
	 * @throws ABSSocketException
	 */
	@Override
	public void getAnswerFromReader() throws ABSSocketException
	{
		try
		{
			// Reads at most 8000 bytes at a time.
			byte buf[] = new byte[8000];
			if(inputStream == null)
				throw new ABSSocketException("TCP/IP communication not available!");
			int avail = inputStream.available();
			
			while(avail > 0)
			{
				readerAvailable = true;
				int amt = avail;
				if (amt > buf.length)
					amt = buf.length;
				amt = inputStream.read(buf, 0, amt);
				// Bytes after the last carriage return in a chunk are kept and joined with the
				// next read, so a reply split across two reads stays whole.
				int marker = 0;
				// every reply ends with a carriage return
				for (int i = 0; i < amt; i++)
				{
					if (buf[i] == SEP_BYTE)
					{
						String reply = pendingReply + new String(buf, marker, i - marker);
						pendingReply = "";
						getReadFromTag(reply);
						marker = i+1;
					}
				}
				if (marker < amt)
					pendingReply += new String(buf, marker, amt - marker);
				if(inputStream == null)
					throw new ABSSocketException("TCP/IP communication not available!");
				avail = inputStream.available();
			}
		}
		catch (IOException e)
		{
			throw new ABSSocketException("Error when get message from reader" +
			"\n " + e.getMessage());
		}	
	}
	 
	private void setCommandsToReader(String str) throws ABSSocketException
	{ 
		// Example: "0014" + reply code + "9999" + "01" is a keep-alive failure, so the connection
		// is reopened. Only result "00" counts as success.
		if(str.length() == 14) //4 digits length, 4 digits reply code, 4 digits command
							   //and 2 digits result, where 00 is OK and error codes else 
		{ 
			// process keep alive command
			if(str.substring(8, 12).equals(COMMAND_KEEPALIVE) && !str.substring(12,14).equals("00"))
			{
				close();
				openReader(ipAddress, portNumber);
			}
			// case start detect error codes
			if(str.substring(8, 12).equals(COMMAND_DETECT) && !str.substring(12,14).equals("00"))
			{
				sendMessageToReader(START_DETECT);
				// Detection is restarted before throwing, so the caller sees the error and the
				// reader has already been told to retry.
				throw new ABSSocketException("Data code error in response string = " + str);

			}
		}
		// When the reader reports continuous mode off, it is switched on and detection is
		// restarted.
		if(str.length() == 17) // 0018XXXXYYYYYYYYE, where E is 1 (ON) or 0 (OFF)
		{						
			if(str.equals(QUERY_RESPCONTINUOUSOFF) ||
			   str.equals(QUERY_RESPCONTINUOUSON))
			{
				isCountinuousON = str.equals(QUERY_RESPCONTINUOUSON);
				if(!isCountinuousON)
				{
					sendMessageToReader(COMMAND_CONTINUOUS);
					sendMessageToReader(START_DETECT);
				}
			}  
		}			
	}
	
 
	public void getReadFromTag (String str) throws ABSSocketException
	{	
		if(str == null || str.equals(""))
			return;
		
		if(str.length() < 8)		
			return;
	 
		// Characters 4 to 8 hold the reply code. Replies shorter than 8 characters are ignored.
		String strReadTag = str.substring(4,8);
		// check if connections commands were sent correctly
		setCommandsToReader(str);
		
		// only tag read replies carry tag ids
		if(!strReadTag.equals("0300"))
			return;
		
		// Tag ids start at offset 16 and are 16 characters each. Example: a 48-character reply
		// yields the ids at 16..31 and 32..47. A partial id at the end is skipped.
		int idx = READ_TAG.length() + 12;
		boolean allTagID = false;
		while(!allTagID)
		{
			if(str.length() >= idx + 16)
			{
				String strTmp = str.substring(idx, idx + 16);
				// In multi-scan mode each new id goes to the listeners once.
				if(!"".equals(strTmp) && !barcodeList.contains(strTmp) && !singleScan)
				{ 
					barcodeList.add(strTmp);
					notifyBarcodeListeners(strTmp);
				}
				
				// In single-scan mode only a change from the last id is recorded, and listeners
				// are not notified.
				if(!"".equals(strTmp) && singleScan && 
					(barcodeList.size() > 0 && !strTmp.equals(barcodeList.get(barcodeList.size()-1)) || barcodeList.size() == 0))
				{
					barcodeList.add(strTmp);
					addEvent(strTmp);
				}
				 
			}
			else
				allTagID =	true;
			idx += 16;
		}
		 
	}
	
	@Override
	public String formatBuffer(String strBuffer)
	{
		byte[] buf = new byte[strBuffer.length()];
		buf = strBuffer.getBytes();
		StringBuilder str = new StringBuilder();
		for (int i = 0 ; i < strBuffer.length() ; i++)
			str.append("(").append(buf[i]).append(")");
		return str.toString();
	}
	
	@Override
	public void run()
	{
		try
		{
			do															   
			{ 
				// Polls every 2 s. The first poll decides availability, so a reader that has sent
				// nothing in that time is treated as unavailable and the connection is closed.
				Thread.sleep(2000);
				try
				{
					getAnswerFromReader();

					if(!readerAvailable)
					{
						close();
						throw new ABSSocketException("Reader is not available at this TCP/IP address, please check !");
					}
				}
				catch(Exception ex)
				{
					// Errors are shown in a dialog and the loop goes on until the connection is
					// closed.
					new DlgError((Frame)null, ex.getMessage(), "");
				}
			}
			while(isActiveCommunication());
		}
		catch(InterruptedException e)
		{
			
		}
		
	}
 
}

package obvatia.comm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Layer to perform the TCP/IP communication
 */
public class TCPSickPort implements ITCPPort
{
	Socket connection = null;
	protected InputStream inputStream;
	private BufferedReader brInputStream;
	protected OutputStream outputStream;
	private String ipAddress;
	private int portNumber;
	protected Thread readThread;
	protected boolean readerAvailable = false;
	
	//when true, reading starts as soon as the connection is opened
	private boolean autoStartReadingAfterOpen;
	private AtomicBoolean shouldRead = new AtomicBoolean(false);
	
	/**
	 * implementation of the Barcode protocol listener
	 */
	private ArrayList<BarcodeProtocolListener> barcodeListener = new ArrayList<BarcodeProtocolListener>();
	
	/**
	 * @param autoStartReadingAfterOpen start reading right after the connection is opened
	 */
	public TCPSickPort(boolean autoStartReadingAfterOpen)
	{
		this.autoStartReadingAfterOpen = autoStartReadingAfterOpen;
	}
	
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
	public void notifyBarcodeListeners(String strScanned)
	{
		for (BarcodeProtocolListener bpl: barcodeListener)
		{
			bpl.messageReceived(strScanned);
		}
	}

	
	@Override
	public synchronized void init(String initString) throws ABSSocketException
	{
		return;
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
			this.ipAddress = ipAddress;
			this.portNumber = port;
			connection = new Socket(this.ipAddress, this.portNumber);
			connection.getInetAddress();
			 
			try
			{
				inputStream = connection.getInputStream();
				brInputStream = new BufferedReader(new InputStreamReader(inputStream));
				if (inputStream == null)
					throw new ABSSocketException("Connection is not opened.\n Check if ip address is valid!");
				outputStream = connection.getOutputStream();
				
				readerAvailable = true;
			}
			catch (IOException e)
			{
				throw new ABSSocketException("Error reader : " + e.getMessage());
			}
			readThread = new Thread(this);
			
			// Otherwise the thread is created but waits for startReading().
			if(autoStartReadingAfterOpen)
				startReading();
		} 
		catch (Exception unknownHostException)
		{ 
			throw new ABSSocketException("Unknown Host (" +unknownHostException.getClass().toString() + "): " + unknownHostException.getMessage());
		} // end catch
	}
	
	/**
	 * method to start reading from the barcode scanner
	 * will set the flag shouldRead to TRUE
	 * activate the Thread
	 */
	public void startReading()
	{
		shouldRead.set(true);
		// A thread can be started only once. After stopReading, a new openReader is needed to read
		// again.
		if(readThread != null && !readThread.isAlive())
		{
			readThread.start();
		}
	}
	
	/**
	 * method to stop reading from the barcode scanner
	 * will set the flag shouldRead to FALSE
	 * will set the Thread on null
	 */
	public void stopReading()
	{
		// The old thread is only detached and keeps running until the connection closes.
		if(readThread != null && readThread.isAlive())
		{
			shouldRead.set(false);
			readThread = null;
		}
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
		if (connection == null || inputStream == null || connection.isClosed())
			return false;
		return true;
	}

	/**
	 * Close connection with reader
	 * @throws ABSSocketException
	 */
	@Override
	public void close() throws ABSSocketException
	{
		try
		{
			// The thread is interrupted before the socket closes. Closing the socket is what
			// actually unblocks a pending readLine.
			if(readThread != null)
				readThread.interrupt();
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
			
			if(brInputStream != null)
			{
				brInputStream.close();
				brInputStream = null;
			}
			
			if(outputStream != null)
			{
				outputStream.close();
				outputStream = null;
			}
			
			readThread = null;
			readerAvailable = false;
		}
		catch (Exception e)
		{
			throw new ABSSocketException("Error when close connection" +
			 "\n " + e.getMessage()); 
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
			// The loop spins without sleeping while reading is paused.
			while(isActiveCommunication())
			{
				if (shouldRead.get())
				{
					getAnswerFromReader();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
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
			// Blocks until a full line arrives. Blank lines are ignored, and every other line is
			// reported again even when it repeats.
			String strTmp = brInputStream.readLine();
			if (strTmp == null)
				throw new ABSSocketException("Error reader : connection closed by the reader");
			if (strTmp != null && !strTmp.trim().equals(""))
			{
				notifyBarcodeListeners(strTmp);
			}
		}
		catch (IOException e)
		{
			throw new ABSSocketException("Error reader : " + e.getMessage());
		}
	}
 
}

/*
 * Talks to a tag reader device over a TCP socket using fixed hex command strings, and reports each
 * newly seen tag UID to registered listeners. openReader connects and builds the reading thread,
 * init switches the reader on, and startReading starts or resumes that thread. The thread
 * repeatedly sends the event-poll command, reads one reply frame and turns its payload into a UID.
 * stopReading parks the reading thread and starts a KeepAliveThread that pings the reader until
 * reading resumes or close is called. Reported UIDs are kept in barcodeList so each is announced
 * once until the list is cleared or the connection is rebuilt.
 */
package obvatia.comm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import org.apache.log4j.Logger;

public class  TCPTagsysPort
  implements ITCPPort
{
  /**
   * Each command is a hex string that decodeCommand turns into raw bytes, two characters per byte,
   * before it is written to the socket.
   */
  public static final String READ_START = "0101410000010044";
  public static final String READ_STOP = "0100410100010044";
  public static final String RF_ON = "0101403300010076";
  public static final String RF_OFF = "0100403400010076";
  public static final String EVENT_POLL = "01003FFF00010040";
  public static final String MUX_CLEAR_PATTERNS = "0100404000010082";
  public static final String MUX_ADD_PATTERN1 = "010040410014000700000001000000010000000001f400c8000561";
  public static final String MUX_ADD_PATTERN2 = "010040410014000700000002000000020000000001f400c8000563";
  public static final String MUX_ADD_PATTERN3 = "010040410014000700000004000000040000000001f400c8000567";
  public static final String MUX_ADD_PATTERN4 = "010040410014000700000008000000080000000001f400c800056f";
  public static final String LOOPBACK = "010000c10000c2";
  public static final String READ_IS_READING = "0100410200010045";
  public static final String RF_IS_ON = "0100403500010077";
  public static final int STABLE_TIME = 1000;
  Socket connection = null;
  
  protected InputStream inputStream;
  protected OutputStream outputStream;
  private String ipAddress;
  private int portNumber;
  private Thread readThread;
  private TCPTagsysPort.KeepAliveThread keepAliveThread;
  /**
   * When true, openReader also calls init and startReading right after connecting.
   */
  private boolean autoStartReadingAfterOpen;
  /**
   * Set by init after its two commands are sent and cleared by close, so init runs at most once
   * per session and close knows whether stop commands must be sent.
   */
  private boolean readerIsOn = false;
  private ArrayList<BarcodeProtocolListener> barcodeListener;
  /**
   * UIDs already passed to listeners; a fresh set is made on every connection or reconnection and
   * stopReading clears it, so a tag is reported again after either.
   */
  protected HashSet<String> barcodeList;
  /**
   * While true the reading thread waits on waitReadMonitor instead of polling; stopReading sets it
   * and startReading clears it.
   */
  private boolean isWaitRead;
  private Object waitReadMonitor = new Object();
  /**
   * Ends the reading loop; close sets it under waitReadMonitor so that a parked reader wakes and
   * exits.
   */
  private boolean readingMustStop;
  private Logger logger = Logger.getLogger(getClass().getName());
  
  public TCPTagsysPort(boolean autoStartReadingAfterOpen)
  {
    this.barcodeListener = new ArrayList();
    this.autoStartReadingAfterOpen = autoStartReadingAfterOpen;
  }
  
  public void addBarcodeListener(BarcodeProtocolListener bpl)
  {
    this.barcodeListener.add(bpl);
  }
  
  public void removeBarcodeListener(BarcodeProtocolListener bpl)
  {
    this.barcodeListener.remove(bpl);
  }
  
  /**
   * Stores the address and port so reestablishConnectionIfLost can reconnect later, opens the
   * socket and its streams, and builds but does not start the reading thread.
   */
  public void openReader(String ipAddress, int port)
    throws ABSSocketException
  {
    try
    {
      this.ipAddress = ipAddress;
      portNumber = port;
      this.connection = new Socket(this.ipAddress, this.portNumber);
      try
      {
        this.inputStream = this.connection.getInputStream();
        if (this.inputStream == null) {
          throw new ABSSocketException("Connection is not opened.\n Check if ip address is valid!");
        }
        this.outputStream = this.connection.getOutputStream();
        this.barcodeList = new HashSet();
      }
      catch (IOException e)
      {
        throw new ABSSocketException("Error reader : " + e.getMessage());
      }
      // The thread runs this object's run method; priority 10 is Thread.MAX_PRIORITY.
      this.readThread = new Thread(this, "READING THREAD");
      this.readThread.setPriority(10);
      if (this.autoStartReadingAfterOpen)
      {
        // With auto start this blocks for about 5 s: roughly 2 s in init for its two commands,
        // plus 3 s of sleeps in startReading because the thread is still new.
        init(null);
        startReading();
      }
    }
    catch (Exception unknownHostException)
    {
      throw new ABSSocketException("Unknown Host (" + unknownHostException.getClass().toString() + "): " + unknownHostException.getMessage());
    }
  }
  
  /**
   * Shuts down in order: stops the reading thread, stops the keep-alive pings, switches the reader
   * off if init ran, then closes the socket and streams.
   */
  public void close()
    throws ABSSocketException
  {
    if (this.readThread != null) {
      synchronized (this.waitReadMonitor)
      {
        this.readingMustStop = true;
        this.waitReadMonitor.notifyAll();
      }
      try
      {
        // Waits at most 100 ms; close carries on even if the reading thread is still blocked
        // inside a read.
        this.readThread.join(100L);
      }
      catch (InterruptedException localInterruptedException1) {}
    }
    if (this.keepAliveThread != null)
    {
      this.keepAliveThread.setKeepAlive(false);
      try
      {
        this.keepAliveThread.join(100L);
      }
      catch (InterruptedException localInterruptedException2) {}
    }
    if (this.readerIsOn)
    {
      // These are the READ_STOP and RF_OFF strings; each send waits about 1 s and reads a reply,
      // so this adds roughly 2 s to close.
      sendMessageToReaderSynchronized("0100410100010044");
      sendMessageToReaderSynchronized("0100403400010076");
      this.readerIsOn = false;
      this.readingMustStop = true;
    }
    try
    {
      if (this.connection != null)
      {
        this.connection.close();
        this.connection = null;
      }
      if (this.inputStream != null)
      {
        this.inputStream.close();
        this.inputStream = null;
      }
      if (this.outputStream != null)
      {
        this.outputStream.close();
        this.outputStream = null;
      }
      this.readThread = null;
      this.barcodeList = null;
    }
    catch (Exception e)
    {
      throw new ABSSocketException("Error when close connection \n " + e.getMessage());
    }
  }
  
  public String formatBuffer(String strBuffer)
  {
    return null;
  }
  
  public void getAnswerFromReader() {}
  
  /**
   * Sends the RF_ON and READ_START strings, each followed by a 1 s pause and a reply read whose
   * frame is discarded.
   */
  public void init(String initString)
  {
    if (this.readerIsOn) {
      return;
    }
    try
    {
      sendMessageToReaderSynchronized("0101403300010076");
      sendMessageToReaderSynchronized("0101410000010044");
      this.readerIsOn = true;
      this.readingMustStop = false;
    }
    catch (ABSSocketException e)
    {
      this.logger.debug("EXCEPTION IN TCPTagsysPort init() ", e);
    }
  }
  
  public void clearBarcodeList()
  {
    if (this.barcodeList != null) {
      this.barcodeList.clear();
    }
  }
  
  /**
   * Reflects only local state: a socket the peer has dropped still counts as active until a read
   * fails and the connection is rebuilt.
   */
  public boolean isActiveCommunication()
  {
    if ((this.connection != null) && (this.inputStream != null) && (!this.connection.isClosed())) {
      return true;
    }
    return false;
  }
  
  /**
   * Runs on the reading thread and calls listeners in the order they were added.
   */
  public void notifyBarcodeListeners(String strScanned)
  {
    for (BarcodeProtocolListener bpl : this.barcodeListener) {
      bpl.messageReceived(strScanned);
    }
  }
  
  /**
   * Body of the reading thread; each pass either parks while reading is paused or sends one
   * EVENT_POLL and handles one reply frame.
   */
  public void run()
  {
    try
    {
      while ((isActiveCommunication()) && (!this.readingMustStop))
      {
        Thread.currentThread().setPriority(10);
        synchronized (this.waitReadMonitor)
        {
          // The stop flag is checked under the lock so a close issued just before parking is not
          // missed; after waking, the check below exits if the wake came from close.
          if ((this.isWaitRead) && (!this.readingMustStop)) {
            this.waitReadMonitor.wait();
          }
        }
        if (this.readingMustStop) {
          break;
        }
        sendMessageToReader("01003FFF00010040");
        byte[] frame = readFrame();
        if (frame == null)
        {
          // A null frame means a bad start byte, a 0xFF 0xFF command ID, end of stream or an I/O
          // error; polling continues only if the rebuilt socket is open.
          reestablishConnectionIfLost();
        }
        else
        {
          if (isCommand("01003FFF00010040", frame))
          {
            byte[] data = extractData(frame);
            // Replies with three or fewer payload bytes carry no tag and are ignored.
            if (data.length > 3)
            {
              String UID = convertToUID(data);
              if (!this.barcodeList.contains(UID))
              {
                this.barcodeList.add(UID);
                notifyBarcodeListeners(UID);
              }
            }
          }
        }
      }
      Thread.sleep(10L);
    }
    catch (Exception e)
    {
      // Any exception, including an interrupt while parked, ends the thread after one reconnect
      // attempt; startReading cannot restart it because it is no longer NEW.
      reestablishConnectionIfLost();
      this.logger.debug("EXCEPTION IN TCPTagsysPort ", e);
    }
  }
  
  /**
   * Stops any keep-alive thread, starts the reading thread on first use, then clears isWaitRead
   * and wakes it; its fixed sleeps make the call take about 3 s the first time and 2 s afterwards.
   */
  public void startReading()
  {
    try
    {
      Thread.sleep(1000L);
    }
    catch (InterruptedException eix)
    {
      this.logger.debug("EXCEPTION IN TCPTagsysPort startReading()", eix);
    }
    if (this.keepAliveThread != null)
    {
      this.keepAliveThread.setKeepAlive(false);
      try
      {
        this.keepAliveThread.join(100L);
      }
      catch (InterruptedException e)
      {
        this.logger.debug("EXCEPTION IN TCPTagsysPort startReading()", e);
      }
    }
    // A Thread can be started only once, so later calls only resume the existing thread through
    // the flag below.
    if ((this.readThread != null) && (this.readThread.getState() == Thread.State.NEW))
    {
      this.readThread.start();
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException eix)
      {
        this.logger.debug("EXCEPTION IN TCPTagsysPort startReading()", eix);
      }
    }
    synchronized (this.waitReadMonitor)
    {
      this.isWaitRead = false;
      this.waitReadMonitor.notifyAll();
    }
    try
    {
      Thread.sleep(1000L);
    }
    catch (InterruptedException eix)
    {
      this.logger.debug("EXCEPTION IN TCPTagsysPort startReading()", eix);
    }
  }
  
  /**
   * Reads one frame byte by byte: start byte (must be 1), one more header byte, two command-ID
   * bytes, two length bytes, that many payload bytes and one trailing byte. For length bytes 00 03
   * it reads 3 payload bytes and returns a 10-byte array.
   */
  private byte[] readFrame()
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    short DATA_LENGTH = 0;
    try
    {
      // At end of stream read returns -1, which the mask turns into 0xFF, so a closed peer yields
      // null here.
      int SOF = this.inputStream.read() & 0xFF;
      if (!Integer.toHexString(SOF & 0xFF).equals("1")) {
        return null;
      }
      baos.write(SOF);
      baos.write(this.inputStream.read() & 0xFF);
      
      int commandID1 = this.inputStream.read() & 0xFF;
      baos.write(commandID1);
      int commandID2 = this.inputStream.read() & 0xFF;
      baos.write(commandID2);
      if ((Integer.toHexString(commandID1 & 0xFF).equalsIgnoreCase("FF")) && (Integer.toHexString(commandID2 & 0xFF).equalsIgnoreCase("FF"))) {
        // Only the first four bytes of such a frame have been consumed; any bytes after them stay
        // in the stream for the next read.
        return null;
      }
      byte dl1 = (byte)(this.inputStream.read() & 0xFF);
      byte dl2 = (byte)(this.inputStream.read() & 0xFF);
      // the data length arrives high byte first
      DATA_LENGTH = byteArrayToInt(dl2, dl1);
      
      baos.write(dl1);
      baos.write(dl2);
      // A length with its top bit set becomes a negative short, and then no payload bytes are
      // read.
      while (DATA_LENGTH > 0)
      {
        DATA_LENGTH = (short)(DATA_LENGTH - 1);
        baos.write(this.inputStream.read() & 0xFF);
      }
      baos.write(this.inputStream.read() & 0xFF);
      
      return baos.toByteArray();
    }
    catch (IOException e)
    {
      System.err.println(" Exception in readFrame() " + e.getMessage() + " \n");
      this.logger.debug(new Date() + " Exception in readFrame() " + e.getMessage() + " \n");
    }
    return null;
  }
  
  /**
   * Pauses polling and keeps the link up with LOOPBACK pings; needs an open connection because
   * barcodeList is null after close. Each call starts a new KeepAliveThread and replaces the
   * reference to any earlier one.
   */
  public void stopReading()
  {
    // Set without taking waitReadMonitor; the reading thread parks at its next loop pass, after
    // finishing any poll in progress.
    this.isWaitRead = true;
    this.barcodeList.clear();
    this.keepAliveThread = new TCPTagsysPort.KeepAliveThread();
    this.keepAliveThread.start();
  }
  
  /**
   * Returns silently when the socket is not active; write failures, including the exception thrown
   * below, are only logged, so callers are not told whether the bytes went out.
   */
  protected void sendMessageToReader(String cmd)
    throws ABSSocketException
  {
    if (!isActiveCommunication()) {
      return;
    }
    byte[] message = decodeCommand(cmd);
    try
    {
      if ((this.outputStream == null) && (this.connection != null)) {
        this.outputStream = this.connection.getOutputStream();
      }
      if (this.outputStream == null) {
        throw new ABSSocketException("TCP/IP communication not available!");
      }
      this.outputStream.write(message);
    }
    catch (Exception e)
    {
      this.logger.debug(new Date() + " Exception in sendMessageToReader() " + e.getMessage());
    }
  }
  
  /**
   * Sends a command, waits a fixed 1 s for the reply and reads one frame, which is null on any
   * framing or I/O problem.
   */
  protected byte[] sendMessageToReaderSynchronized(String cmd)
    throws ABSSocketException
  {
    sendMessageToReader(cmd);
    try
    {
      Thread.sleep(1000L);
    }
    catch (InterruptedException eix)
    {
      this.logger.debug("EXCEPTION IN TCPTagsysPort sendMessageToReaderSynchronized()", eix);
    }
    return readFrame();
  }
  
  /**
   * Turns each pair of hex characters into one byte, e.g. "0a1b" into 0x0A, 0x1B; a pair above 7f
   * wraps in the cast, so "c2" (194) becomes -62. A non-hex character makes Integer.decode throw
   * NumberFormatException.
   */
  private byte[] decodeCommand(String command)
  {
    if (command.length() % 2 != 0) {
      throw new RuntimeException("Command does not have the proper length!");
    }
    int length = command.length() / 2;
    byte[] decoded = new byte[length];
    int i = 0;
    int k = 0;
    while (i < command.length() - 1)
    {
      decoded[k] = (byte)Integer.decode("0x" + command.charAt(i) + command.charAt(i + 1)).intValue();
      
      i += 2;
      k++;
    }
    return decoded;
  }
  
  /**
   * Treats b1 as the low byte and b2 as the high byte; with b1 = 0x2C and b2 = 0x01 the result is
   * 300.
   */
  private short byteArrayToInt(byte b1, byte b2)
  {
    ByteBuffer bb = ByteBuffer.allocate(2);
    bb.order(ByteOrder.LITTLE_ENDIAN);
    bb.put(b1);
    bb.put(b2);
    return bb.getShort(0);
  }
  
  /**
   * Drops the six header bytes and the trailing byte; for the 10-byte frame in readFrame's example
   * it returns bytes 6 to 8.
   */
  private byte[] extractData(byte[] frame)
  {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    for (int k = 6; k < frame.length - 1; k++) {
      baos.write(frame[k]);
    }
    return baos.toByteArray();
  }
  
  /**
   * Formats payload bytes 21 to 28 as 16 lowercase hex digits, zero-padding single digits so 0x0a
   * gives "0a"; a payload of 28 bytes or fewer yields an empty string.
   */
  private String convertToUID(byte[] data)
  {
    StringBuilder sb = new StringBuilder();
    if (data.length > 28) {
      for (int i = 21; i <= 28; i++) {
        sb.append(Integer.toHexString(0xFF & data[i]).length() > 1 ? Integer.toHexString(0xFF & data[i]) : new StringBuilder().append("0").append(Integer.toHexString(0xFF & data[i])).toString());
      }
    }
    this.logger.debug("Unique ID that was received from Tagsys " + sb.toString());
    return sb.toString();
  }
  
  /**
   * Compares reply bytes 2 and 3 with characters 4 to 7 of the command; toHexString adds no
   * leading zero, so a byte below 0x10 gives one digit and cannot match a two-character pair.
   */
  private boolean isCommand(String command, byte[] frame)
  {
    byte c1 = frame[2];
    byte c2 = frame[3];
    return (Integer.toHexString(0xFF & c1).equalsIgnoreCase(command.substring(4, 6))) && (Integer.toHexString(0xFF & c2).equalsIgnoreCase(command.substring(6, 8)));
  }
  
  /**
   * Closes whatever is open and connects again to the stored address and port, replacing
   * barcodeList so earlier tags are reported again. Failures are only logged; if the socket cannot
   * be reopened, connection stays null, isActiveCommunication turns false and the reading loop
   * ends.
   */
  private void reestablishConnectionIfLost()
  {
    this.logger.debug(new Date() + "" + "REESTABLISHED CONNECTION");
    try
    {
      if (this.connection != null)
      {
        this.connection.close();
        this.connection = null;
      }
      if (this.inputStream != null)
      {
        this.inputStream.close();
        this.inputStream = null;
      }
      if (this.outputStream != null)
      {
        this.outputStream.close();
        this.outputStream = null;
      }
      this.connection = new Socket(this.ipAddress, this.portNumber);
      this.inputStream = this.connection.getInputStream();
      if (this.inputStream == null) {
        throw new ABSSocketException("Connection is not opened.\n Check if ip address is valid!");
      }
      this.outputStream = this.connection.getOutputStream();
      
      this.barcodeList = new HashSet();
    }
    catch (UnknownHostException e)
    {
      this.logger.debug("Exception in reestablishConnectionIfLost " + e.getMessage());
    }
    catch (IOException e)
    {
      this.logger.debug("Exception in reestablishConnectionIfLost " + e.getMessage());
    }
    catch (Exception e)
    {
      this.logger.debug("Exception in reestablishConnectionIfLost " + e.getMessage());
    }
  }
  
  /**
   * Sends the LOOPBACK string every 100 ms while reading is paused, until startReading or close
   * calls setKeepAlive(false) and then joins it for at most 100 ms.
   */
  private class KeepAliveThread
    extends Thread
  {
    private static final int KEEP_ALIVE_TIME = 100;
    private boolean keepAlive = true;
    
    public KeepAliveThread()
    {
      super("KEEP ALIVE THREAD");
    }
    
    public void run()
    {
      try
      {
        while (this.keepAlive)
        {
          TCPTagsysPort.this.sendMessageToReader("010000c10000c2");
          
          Thread.sleep(100L);
        }
      }
      catch (Exception e)
      {
        TCPTagsysPort.this.logger.debug("EXCEPTION IN TCPTagsysPort KeepAliveThread", e);
      }
    }
    
    public void setKeepAlive(boolean keepAlive)
    {
      this.keepAlive = keepAlive;
    }
  }
}

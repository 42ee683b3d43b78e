package obvatia.comm;

import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.MessageQueueThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as a sensor listener in the constructor, so its own sensorTriggerred handles
 * every button press that the polling thread passes on.
 */
public class TCPSorTexx implements ISorTexxSensorListener {
	/*************************************************************************************
	 * static data members 
	 *************************************************************************************/
	private static int TCP_SORTEXX_THREAD_COUNTER = 1;

	/*************************************************************************************
	 * data members
	 *************************************************************************************/
	private Socket connection = null;
	/**
	 * Both streams are fetched again from the socket when null, so the send and read helpers can
	 * be called after close has cleared them only while a socket is still set.
	 */
	protected InputStream inputStream;
	protected OutputStream outputStream;
	private String ipAddress;
	private int portNumber;
	/**
	 * The three LED parameters below are chosen by configure from the workstation colour and stay
	 * null until configure has run.
	 */
	private LEDCommandParameter cmdParamContinousColor;
	private LEDCommandParameter cmdParamFlashigSlow;
	private LEDCommandParameter cmdParamFlashigFast;
	/**
	 * Null until configure runs; the send methods then fall back to index 0, and Answer.isValid
	 * accepts any frame while it is null.
	 */
	private ColorTagIndex colorTagIndex;
	/**
	 * Indexed by ColorTagIndex.getIndex, so the start tag at a position and the end tag at the
	 * same position form one colour's bracket pair.
	 */
	private static final String[] TAG_START = new String[] { "<", "[", "{" }; // GREEN, YELLOW, RED
	private static final String[] TAG_END = new String[] { ">", "]", "}" }; // GREEN, YELLOW, RED
	/**
	 * 200 ms, used as the connect timeout, the socket read timeout and the base of the read loops,
	 * where (200 / 2) * 3 = 300 sleeps of 10 ms give a read window of about three seconds.
	 */
	private static final int TIMEOUT = 2 * 100;
	private ITCPSorTexxLogger logger;
	private KeepAliveThread keepAliveThread;
	/**
	 * Contains this instance from construction on; close removes it and free-mode processBoxNumber
	 * adds it back.
	 */
	private List<ISorTexxSensorListener> sensorListeners = new ArrayList<>();
	private List<ISorTexxWaitForSensorListener> waitForSensorsListeners = new ArrayList<>();
	private MySensorPollingThread sensorPollingThread;
	/**
	 * Box number to rack/compartment; rebuilt by each configure call, and empty before that, so
	 * processBoxNumber ignores every box until then.
	 */
	private HashMap<Integer, SorTexxCompartment> compartmentMapping;
	private OperationMode operationMode;
	/**
	 * True only when the configuration asks for a warning light and at most one workstation colour
	 * is assigned.
	 */
	private boolean warningLightAttached;
	private boolean debug;
	private boolean cfgSensorsAttached;
	private int cfgNoOfSimultaneousItems;
	/**
	 * Free-mode history: the compartment lit most recently, with the LED parameter it was last
	 * switched on with, so the off command can repeat that parameter.
	 */
	private LEDCmdParamPerCompartment previousSorTexxCompartment;
	/**
	 * Free-mode history: the compartment lit before the latest one, stored with the slow-flash
	 * parameter it was switched to.
	 */
	private LEDCmdParamPerCompartment prevPreviousSorTexxCompartment;
	/**
	 * Monitor the wait thread sleeps on; close and the last confirmed sensor notify it so the
	 * thread can see its stop flag.
	 */
	private Object objSyncWaitForSensors = new Object();
	/**
	 * Created by processBoxNumber in the confirmation modes; while it has not terminated, sensor
	 * events go to it instead of the free-mode handling.
	 */
	private TCPSorTexxWaitForSensorThread thSorTexxWaitForSensorThread;

	/*************************************************************************************
	 * inner classes/enums
	 *************************************************************************************/
	public static class SensorEvent extends SorTexxCompartment {
		/**
		 * Stamped when the event is created and used by triggerSensorListener to measure the
		 * two-second repeat window.
		 */
		private long time = System.currentTimeMillis();

		public SensorEvent(int rack, int compartment) {
			super(rack, compartment);
		}

		public long getTime() {
			return time;
		}

		/**
		 * Equality ignores the time stamp, so two presses of the same rack and compartment compare
		 * equal however far apart they are.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj != null && obj instanceof SensorEvent) {
				SensorEvent sc = (SensorEvent) obj;
				return sc.getRack() == getRack() && sc.getCompartment() == getCompartment();
			}
			return false;
		}
	}

	/**
	 * Plain rack/compartment pair; used as the value in the box mapping and as the base of the
	 * event and LED-state classes.
	 */
	public static class SorTexxCompartment {
		private int rack;
		private int compartment;

		public SorTexxCompartment(int rack, int compartment) {
			this.rack = rack;
			this.compartment = compartment;
		}

		public void setRack(int rack) {
			this.rack = rack;
		}

		public int getRack() {
			return rack;
		}

		public void setCompartment(int compartment) {
			this.compartment = compartment;
		}

		public int getCompartment() {
			return compartment;
		}

		/**
		 * Compares rack and compartment only; a subclass instance can equal a plain
		 * SorTexxCompartment here because the check is instanceof.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj != null && obj instanceof SorTexxCompartment) {
				SorTexxCompartment sc = (SorTexxCompartment) obj;
				return sc.getRack() == getRack() && sc.getCompartment() == getCompartment();
			}
			return false;
		}
	}

	/**
	 * Pairs a compartment with the LED parameter last sent to it, so the same parameter can be
	 * sent again with the cumulative-off command.
	 */
	private static class LEDCmdParamPerCompartment extends SorTexxCompartment {
		private LEDCommandParameter parameter;

		public LEDCmdParamPerCompartment(int rack, int compartment, LEDCommandParameter parameter) {
			super(rack, compartment);
			this.parameter = parameter;
		}

		public void setParameter(LEDCommandParameter parameter) {
			this.parameter = parameter;
		}

		public LEDCommandParameter getParameter() {
			return parameter;
		}

		/**
		 * The parameter is left out, so a probe such as (1, 5, null) finds a stored (1, 5,
		 * CONTINUOUS_GREEN) in contains and remove.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj != null && obj instanceof LEDCmdParamPerCompartment) {
				LEDCmdParamPerCompartment sa = (LEDCmdParamPerCompartment) obj;
				return sa.getRack() == getRack() && sa.getCompartment() == getCompartment();
			}
			return false;
		}
	}

	/**
	 * The index selects the tag pair in TAG_START and TAG_END; configure maps the workstation to
	 * one of these.
	 */
	public enum ColorTagIndex {
		GREEN(0), YELLOW(1), RED(2);

		private int index;

		ColorTagIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

	}

	/**
	 * Chosen by resetOperationMode from the configured sensor and item settings, and forced to
	 * free mode by close and suspendConfirmationMode.
	 */
	public enum OperationMode {
		CONFIRM_MODE_1_PIECE(1), CONFIRM_MODE_2_PIECES(2), FREE_MODE_NO_CONFIRMATION(3);

		private int index;

		OperationMode(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}

	/**
	 * Each constant carries the one-character code written into the parameter field of an LED
	 * frame.
	 */
	public enum LEDCommandParameter {
		SWITCH_OFF("0"), CONTINUOUS_GREEN("1"), CONTINUOUS_YELLOW("2"), CONTINUOUS_RED("3"), FLASHING_FAST_GREEN("5"),
		FLASHING_FAST_YELLOW("6"), FLASHING_FAST_RED("7"), FLASHING_MEDIUM_GREEN("9"), FLASHING_MEDIUM_YELLOW("A"),
		FLASHING_MEDIUM_RED("B"), FLASHING_SLOW_GREEN("D"), FLASHING_SLOW_YELLOW("E"), FLASHING_SLOW_RED("F");

		private String parameter;

		LEDCommandParameter(String parameter) {
			this.parameter = parameter;
		}

		public String getParameter() {
			return parameter;
		}
	}

	/**
	 * Carries the one-character code for the parameter field of an enforce-acknowledgement frame.
	 */
	public enum EnforceAcknowledgementParameter {
		ONLY_CURRENT_COMPARTMENT("0"), ALL_QUEUING_COMPARTMENTS("1");

		private String parameter;

		EnforceAcknowledgementParameter(String parameter) {
			this.parameter = parameter;
		}

		public String getParameter() {
			return parameter;
		}
	}

	/**
	 * ON and OFF codes for the signal-transducer frames sent by the alarm methods.
	 */
	public enum SignalTransducerParameter {
		OFF("0"), ON("1");

		private String parameter;

		SignalTransducerParameter(String parameter) {
			this.parameter = parameter;
		}

		public String getParameter() {
			return parameter;
		}
	}

	/**
	 * Each constant carries the one-character code written into the command field; Request and
	 * Answer compare that field as a string.
	 */
	public enum Command {
		LEDS_EXCLUSIVE_ON("1"), LED_CUMULATIVE_ON("2"), LED_CUMULATIVE_OFF("3"), READ_BUTTON("6"), CLEAR_BUTTON("7"),
		POLL_NUMBER_OF_MODULES("8"), POLL_VERSION_NUMBER("9"), ENFORCE_ACKNOWLEDGEMENT("Q"), RESET("R"),
		SIGNAL_TRANSDUCER("S"), SENSOR_DELAY_TIME("T"), POLL_OPERATION_MODE("W"), PING("X");

		private String commandString;

		Command(String commandString) {
			this.commandString = commandString;
		}

		public String getCommandString() {
			return commandString;
		}
	}

	/**
	 * Pings the device in a loop with an 800 ms pause after each ping completes, until close
	 * clears the flag.
	 */
	private class KeepAliveThread extends Thread {
		private static final int KEEP_ALIVE_TIME = 800;
		private boolean keepAlive = true;

		public KeepAliveThread() {
			super("ABS SorTexx keep alive thread");
		}

		@Override
		public void run() {
			// Any exception, a failed ping included, leaves the loop, and the thread ends without
			// logging.
			try {
				while (keepAlive) {
					// Goes through the synchronized send, so a ping waits while an LED command or
					// a poll holds the socket.
					sendPingMessage(0);
					Thread.sleep(KEEP_ALIVE_TIME);
				}
			} catch (Exception e) {
			}
		}

		public void setKeepAlive(boolean keepAlive) {
			this.keepAlive = keepAlive;
		}
	}

	/**
	 * One outgoing frame; the fields are joined in a fixed order by getFormattedCommandString.
	 */
	private class Request {

		/**
		 * Start tag
		 * <, [ or { - GREEN, YELLOW or RED
		 */
		private String startTag;

		/**
		 * Shelf number
		 */
		private int shelfNumber;

		/**
		 * Compartment number
		 */
		private int compartmentNumber;

		/**
		 * Command
		 * 1 - LEDs exclusive
		 * 2 - LEDs cumulative on
		 * 3 - LEDs cumulative off
		 * 6 - Buttons read
		 * 7 - Clear button memory
		 * 8 - Poll number of modules
		 * 9 - Poll version number
		 * Q - Enforce acknowledgement
		 * R - Reset
		 * S - Signal transducer
		 */
		private String command;

		/**
		 * Parameter of the command (e.g. LEDCommandParameter or SignalTransducerParameter value)
		 */
		private String parameter;

		/**
		 * Result, sent as '0' in requests
		 */
		private String result;

		/**
		 * Termination tag
		 * >, ] or } - GREEN, YELLOW or RED
		 */
		private String endTag;

		/**
		 * colorIdx must be 0 to 2; it picks the start and end tag of the same colour so the pair
		 * always matches.
		 */
		public Request(int colorIdx, int shelfNumber, int compartmentNumber, String command, String parameter, String result) {
			this.startTag = TAG_START[colorIdx];
			this.shelfNumber = shelfNumber;
			this.compartmentNumber = compartmentNumber;
			this.command = command;
			this.parameter = parameter;
			this.result = result;
			this.endTag = TAG_END[colorIdx];
		}

		public void setStartTag(String startTag) {
			this.startTag = startTag;
		}

		public String getStartTag() {
			return startTag;
		}

		public void setShelfNumber(int shelfNumber) {
			this.shelfNumber = shelfNumber;
		}

		public int getShelfNumber() {
			return shelfNumber;
		}

		public void setCompartmentNumber(int compartmentNumber) {
			this.compartmentNumber = compartmentNumber;
		}

		public int getCompartmentNumber() {
			return compartmentNumber;
		}

		public void setCommand(String command) {
			this.command = command;
		}

		public String getCommand() {
			return command;
		}

		public void setParameter(String parameter) {
			this.parameter = parameter;
		}

		public String getParameter() {
			return parameter;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getResult() {
			return result;
		}

		public void setEndTag(String endTag) {
			this.endTag = endTag;
		}

		public String getEndTag() {
			return endTag;
		}

		/**
		 * Encodes with the platform default charset.
		 */
		public byte[] getBytes() {
			String cmd = getFormattedCommandString();
			return cmd.getBytes();
		}

		/**
		 * With shelf 0, compartment 0, command "X", parameter "0" and result "0" on colour index 0
		 * this gives "<000000X00>", 11 characters; a parameter longer than one character makes the
		 * frame longer.
		 */
		public String getFormattedCommandString() {
			String cmd = startTag + ABSUtil.LeftPad("" + shelfNumber, 3, '0') + ABSUtil.LeftPad("" + compartmentNumber, 3, '0') + command
					+ parameter + result + endTag;
			return cmd;
		}

		@Override
		public String toString() {
			return getFormattedCommandString();
		}

		/**
		 * Lets readMeassage accept any button-read reply for this request, whatever its tags.
		 */
		public boolean isPollSensorsRequest() {
			return Command.READ_BUTTON.getCommandString().equals(command);
		}
	}

	/**
	 * One incoming frame split into its fields by fixed character positions.
	 */
	private class Answer {
		private String startTag;
		private int rackNumber;
		private int compartmentNumber;
		private String command;
		private String parameter;
		private String result;
		private String endTag;

		public Answer(String answerString) {
			// A null reply or one that is not 11 characters after trimming leaves every field at
			// its default, null for the strings and 0 for the numbers.
			if (answerString == null || answerString.trim().length() != 11) {
				return;
			}
			// Positions: 0 start tag, 1 to 3 rack, 4 to 6 compartment, 7 command, 8 parameter, 9
			// result, 10 end tag.
			try {
				startTag = answerString.substring(0, 1);
				rackNumber = Integer.parseInt(answerString.substring(1, 4));
				compartmentNumber = Integer.parseInt(answerString.substring(4, 7));
				command = answerString.substring(7, 8);
				parameter = answerString.substring(8, 9);
				result = answerString.substring(9, 10);
				endTag = answerString.substring(10);
			} catch (Exception e) {
				if (logger != null) {
					logger.log(e);
				}
			}
		}

		public boolean isValid() {
			// Checks only that both tags are this instance's colour; with no colour configured
			// every frame counts as valid.
			return colorTagIndex == null || (TAG_START[colorTagIndex.getIndex()].equals(startTag) && TAG_END[colorTagIndex.getIndex()].equals(endTag));
		}

		/**
		 * A reply matches a request when start tag, end tag and command agree; rack, compartment
		 * and parameter are not compared.
		 */
		public boolean isValid(Request request) {
			return request != null && 0 == ABSUtil.compareStrings(request.getStartTag(), this.getStartTag())
					&& 0 == ABSUtil.compareStrings(request.getEndTag(), this.getEndTag())
					&& 0 == ABSUtil.compareStrings(request.getCommand(), this.getCommand());
		}

		public void setStartTag(String startTag) {
			this.startTag = startTag;
		}

		public String getStartTag() {
			return startTag;
		}

		public void setRackNumber(int rackNumber) {
			this.rackNumber = rackNumber;
		}

		public int getRackNumber() {
			return rackNumber;
		}

		public void setCompartmentNumber(int compartmentNumber) {
			this.compartmentNumber = compartmentNumber;
		}

		public int getCompartmentNumber() {
			return compartmentNumber;
		}

		public void setCommand(String command) {
			this.command = command;
		}

		public String getCommand() {
			return command;
		}

		public void setParameter(String parameter) {
			this.parameter = parameter;
		}

		public String getParameter() {
			return parameter;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public String getResult() {
			return result;
		}

		public void setEndTag(String endTag) {
			this.endTag = endTag;
		}

		public String getEndTag() {
			return endTag;
		}

		public boolean isPollSensorsAnswer() {
			return Command.READ_BUTTON.getCommandString().equals(command);
		}
	}

	/*************************************************************************************
	 * class methods
	 *************************************************************************************/
	public TCPSorTexx() {
		// Replaced by configure; created here so processBoxNumber has a map to look in before
		// configuration.
		this.compartmentMapping = new HashMap<>();

		addSensorListener(this);
	}

	/**
	 * Writes the request and reads one reply, resending up to 99 times until a reply matches the
	 * request by tags and command.
	 */
	protected synchronized byte[] sendMessageToReaderMultipleRetries(Request request) throws ABSSocketException {
		byte[] bytes = new byte[0];
		try {
			final int NO_OF_RETRIES = 99;
			boolean everythingOk = false;
			for (int retry = 0; everythingOk == false && retry < NO_OF_RETRIES; retry++) {
				String retryStr = retry > 0 ? "RETRY #" + retry + " " : "";
				long sTime = System.currentTimeMillis();
				if (logger != null && debug) {
					logger.log(retryStr + "Sending command: " + request.getFormattedCommandString());
				}

				// Send
				if (outputStream == null && connection != null) {
					// The output stream is fetched only when a socket exists; without one the
					// check below reports that communication is not available.
					outputStream = connection.getOutputStream();
				}
				if (outputStream == null) {
					throw new ABSSocketException("TCP/IP communication not available!");
				}
				outputStream.write(request.getFormattedCommandString().getBytes());

				// Read
				if (inputStream == null) {
					inputStream = connection.getInputStream();
				}
				if (inputStream == null) {
					throw new ABSSocketException("TCP/IP communication not available!");
				}
				ByteArrayOutputStream barray = new ByteArrayOutputStream();
				// Measured once before the read loop and refreshed after each sleep or read, so
				// the loop decides on the latest buffered count.
				int bytesAvailable = inputStream.available();
				int cnt = 0;
				// 300 waits of 10 ms, about three seconds per read window before an empty answer
				// is accepted.
				final int MAX_WAIT_COUNTER = (TCPSorTexx.TIMEOUT / 2) * 3;
				final int WAIT_TIME_MS = 10;
				String answerStr = "";
				boolean readOk = false;
				// The counter starts at 2 with a bound of 3, so each send gets exactly one read
				// window.
				for (int CNT_READ_OK = 2; !readOk && CNT_READ_OK < 3; CNT_READ_OK++) {
					cnt = 0;
					barray = new ByteArrayOutputStream();
					while (cnt < MAX_WAIT_COUNTER) {
						// Reads one 11-byte frame as soon as that many bytes are buffered; any
						// further bytes stay in the stream for the next read.
						if (bytesAvailable >= 11) {
							byte newBytes[] = new byte[11];
							inputStream.read(newBytes);
							barray.write(newBytes);

							// Setting the counter to its limit ends the wait loop right after the
							// one frame.
							cnt = MAX_WAIT_COUNTER; // exit immediately
						} else {
							Thread.sleep(WAIT_TIME_MS);
							cnt++;
						}
						bytesAvailable = inputStream.available();
					}
					bytes = barray.toByteArray();
					answerStr = new String(bytes);
					// An empty window leaves readOk false, so the outer loop sends the request
					// again.
					if ("".equals(answerStr.trim()) == false) {
						Answer answer = new Answer(answerStr);
						readOk = answer.isValid(request);
						if (readOk == false && logger != null) {
							logger.log("\t" + retryStr + "Answer ignored " + answerStr);
						}
					}
				}
				everythingOk = readOk;
				if (logger != null && debug) {
					long eTime = System.currentTimeMillis();
					long time = eTime - sTime;
					answerStr = new String(bytes);
					if ("".equals(answerStr.trim()) == false) {
						logger.log(retryStr + "Answer: " + answerStr + " was received in " + time + " ms.");
					} else {
						logger.log(retryStr + "NO Answer received in " + time + " ms.");
					}
				}
			}
			if (everythingOk == false && logger != null) {
				logger.log("Too many retries...");
			}
			// After the last retry the bytes of the last window are returned as they are, which
			// can be an unmatched frame or an empty array.
			return bytes;
		} catch (IOException | InterruptedException e) {
			if (logger != null) {
				logger.log(e);
			}
			throw new ABSSocketException("Error when send message " + request + " to reader \n " + e.getMessage());
		}
	}

	/**
	 * One write and one read through readMeassage; no resend, so a lost reply shows up as an empty
	 * array.
	 */
	protected synchronized byte[] sendMessageToReader(Request request) throws ABSSocketException {
		byte[] bytes = new byte[0];
		try {
			long sTime = System.currentTimeMillis();
			if (logger != null && debug) {
				logger.log("Sending command: " + request.getFormattedCommandString());
			}
			sendMessage(request.getFormattedCommandString().getBytes());
			bytes = readMeassage(request);

			if (logger != null && debug) {
				long eTime = System.currentTimeMillis();
				long time = eTime - sTime;
				String answerStr = new String(bytes);
				if ("".equals(answerStr.trim()) == false) {
					logger.log("Answer: " + answerStr + " was received in " + time + " ms.");
				} else {
					logger.log("NO Answer received in " + time + " ms.");
				}
			}
			return bytes;
		} catch (IOException | InterruptedException e) {
			if (logger != null) {
				logger.log(e);
			}
			throw new ABSSocketException("Error when send message " + request + " to reader \n " + e.getMessage());
		}
	}

	/**
	 * Synchronized on the instance like the other send methods, so it does not interleave with the
	 * keep-alive and polling threads on the same streams.
	 */
	public synchronized String simpleSendAndReceive(String requestString) throws IOException, InterruptedException {
		// Null input gives null; the reply is read without a request, so it is checked only
		// against this instance's colour tags.
		if (requestString == null) {
			return null;
		}

		sendMessage(requestString.getBytes());
		byte[] bytes = readMeassage(null);
		return new String(bytes);
	}

	/**
	 * Shared write helper; callers hold the instance lock, which keeps one request and its reply
	 * together on the socket.
	 */
	private void sendMessage(byte[] bytes) throws IOException {
		if (outputStream == null && connection != null) {
			outputStream = connection.getOutputStream();
		}
		if (outputStream == null) {
			throw new ABSSocketException("TCP/IP communication not available!");
		}
		outputStream.write(bytes);
	}

	/**
	 * Reads up to three windows of about three seconds each; a window ends early once an 11-byte
	 * frame is read, and a frame that fails the check is logged and the next window starts.
	 */
	private byte[] readMeassage(Request request) throws IOException, InterruptedException {
		if (inputStream == null) {
			inputStream = connection.getInputStream();
		}
		if (inputStream == null) {
			throw new ABSSocketException("TCP/IP communication not available!");
		}

		byte[] bytes = new byte[0];
		ByteArrayOutputStream barray = new ByteArrayOutputStream();
		int bytesAvailable = inputStream.available();
		int cnt = 0;
		final int MAX_WAIT_COUNTER = (TCPSorTexx.TIMEOUT / 2) * 3;
		final int WAIT_TIME_MS = 10;
		// For a button-read request any button-read reply is accepted, even when the tags fail the
		// colour check.
		boolean isPollSensorsRequest = request != null && request.isPollSensorsRequest();
		String answerStr = "";
		boolean readOk = false;
		for (int CNT_READ_OK = 0; !readOk && CNT_READ_OK < 3; CNT_READ_OK++) {
			cnt = 0;
			barray = new ByteArrayOutputStream();
			while (cnt < MAX_WAIT_COUNTER) {
				if (bytesAvailable >= 11) {
					byte newBytes[] = new byte[11];
					inputStream.read(newBytes);
					barray.write(newBytes);

					cnt = MAX_WAIT_COUNTER; // exit immediately
				} else {
					Thread.sleep(WAIT_TIME_MS);
					cnt++;
				}
				bytesAvailable = inputStream.available();
			}
			// Each window starts a fresh buffer, so only the last frame read is returned.
			bytes = barray.toByteArray();
			answerStr = new String(bytes);
			if ("".equals(answerStr.trim()) == false) {
				Answer answer = new Answer(answerStr);
				// A frame tagged for another colour fails here; for example a green instance
				// reading a "[" frame logs it as ignored and reads again.
				readOk = answer.isValid();
				if (request != null && isPollSensorsRequest && answer != null && answer.isPollSensorsAnswer()) {
					readOk = true;
				}
				if (readOk == false && logger != null) {
					logger.log("\tAnswer ignored " + answerStr);
				}
			}
		}
		// After three failed windows the last frame is returned anyway, or an empty array when
		// nothing arrived.
		return bytes;
	}

	/**
	 * The locking comes from sendMessageToReader, which is synchronized on this instance.
	 */
	public byte[] sendMessageToReaderSynchronized(Request request) throws ABSSocketException {
		return sendMessageToReader(request);
	}

	/**
	 * Holds the calling thread for two seconds between switching the transducer on and off; when
	 * called from a sensor event, that is the polling thread, so polling pauses meanwhile.
	 */
	private void turnAlarmOnAndOff(int rack, int compartment) {
		if (warningLightAttached) {
			try {
				sendAlarmMessageON(rack, compartment);
				Thread.sleep(2000);
				sendAlarmMessageOFF(rack, compartment);
			} catch (ABSSocketException | InterruptedException e) {
				if (logger != null) {
					logger.log(e);
				}
			}
		}
	}

	/**
	 * True when no wait thread exists or the last one has ended.
	 */
	public boolean canClose() {
		// Close connection only if thread is not blinking.
		return thSorTexxWaitForSensorThread == null || thSorTexxWaitForSensorThread.isAlive() == false;
	}

	/**
	 * Acts only in free mode; each tracked compartment gets the cumulative-off command with its
	 * remembered parameter and is then cleared, the older one first.
	 */
	private void turnOffSensorsForFreeMode() throws ABSSocketException {
		if (operationMode == OperationMode.FREE_MODE_NO_CONFIRMATION) {
			// make sure that everything is turned off
			if (prevPreviousSorTexxCompartment != null) {
				sendLEDMessage(prevPreviousSorTexxCompartment.getRack(), prevPreviousSorTexxCompartment.getCompartment(),
						Command.LED_CUMULATIVE_OFF, prevPreviousSorTexxCompartment.getParameter());
				prevPreviousSorTexxCompartment = null;
			}
			if (previousSorTexxCompartment != null) {
				sendLEDMessage(previousSorTexxCompartment.getRack(), previousSorTexxCompartment.getCompartment(),
						Command.LED_CUMULATIVE_OFF, previousSorTexxCompartment.getParameter());
				previousSorTexxCompartment = null;
			}
		}
	}

	/**
	 * Switches lights off while the socket is still open, stops the wait, polling and keep-alive
	 * threads, then closes the socket and streams; the logger is closed last in any case.
	 */
	public void close() throws ABSSocketException {
		try {
			try {
				// Forcing free mode first makes the next call switch off the free-mode lights
				// whatever mode was active; errors here are logged and closing continues.
				resetOperationMode(false);
				turnOffSensorsForFreeMode();
			} catch (Exception e) {
				if (logger != null) {
					logger.log("Error turning OFF the lights opened.", e);
				}
			}

			// stop listeners
			removeSensorListener(this);

			// stop threads
			if (thSorTexxWaitForSensorThread != null) {
				// The flag is set before the notify so the woken thread sees it and leaves its
				// wait loop; join then waits for its stop listeners to run.
				thSorTexxWaitForSensorThread.setShouldStop(true);
				synchronized (objSyncWaitForSensors) {
					objSyncWaitForSensors.notifyAll();
				}
				thSorTexxWaitForSensorThread.join();
				thSorTexxWaitForSensorThread = null;
			}
			stopPollingSensors();
			// The keep-alive loop checks its flag only after a ping and an 800 ms sleep, so this
			// join can take about a second.
			if (keepAliveThread != null) {
				keepAliveThread.setKeepAlive(false);
				try {
					keepAliveThread.join();
				} catch (InterruptedException e) {
					// nothing
				}
			}

			// close connection
			if (connection != null) {
				connection.close();
				connection = null;
			}
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		} catch (Exception e) {
			if (logger != null) {
				logger.log(e);
			}
			throw new ABSSocketException("Error when closing connection \n " + e.getMessage());
		} finally {
			if (logger != null) {
				logger.log("CLOSED");
				try {
					logger.close();
				} catch (IOException e) {
					// nothing
				}
				logger = null;
			}
		}
	}

	/**
	 * Connects, fetches both streams, resets the device and only then starts the keep-alive
	 * thread, so the reset goes out without competing traffic.
	 */
	public void openReader(String ipAddress, int port, ITCPSorTexxLogger logger) throws ABSSocketException {
		try {
			this.ipAddress = ipAddress;
			this.portNumber = port;
			this.logger = logger;

			connection = new Socket();
			// A blocking read gives up after 200 ms, which bounds the single read call in the read
			// loops.
			connection.setSoTimeout(TIMEOUT);
			connection.connect(new InetSocketAddress(this.ipAddress, portNumber), TIMEOUT);

			try {
				inputStream = connection.getInputStream();
				if (inputStream == null) {
					throw new ABSSocketException("Connection is not opened.\n Check if ip address is valid!");
				}
				outputStream = connection.getOutputStream();
			} catch (IOException e) {
				throw new ABSSocketException("Error reader : " + e.getMessage());
			}

			resetDevice();

			keepAliveThread = new KeepAliveThread();
			keepAliveThread.start();

			if (logger != null) {
				logger.log("Connection established (" + ipAddress + ":" + port + ")");
			}
		} catch (Exception unknownHostException) {
			if (logger != null) {
				logger.log("Connection failed to open (" + ipAddress + ":" + port + ")");
				logger.log(unknownHostException);
			}
			throw new ABSSocketException("Unknown Host (" + unknownHostException.getClass().toString() + "): " + unknownHostException.getMessage());
		}
	}

	/**
	 * True while a socket exists, the input stream is set and the socket has not been closed; it
	 * does not probe the device.
	 */
	public boolean isActiveCommunication() {
		if (connection != null && inputStream != null && connection.isClosed() == false) {
			return true;
		}
		return false;
	}

	/*************************************************************************************
	 * READER METHODS
	 *************************************************************************************/
	public String sendPingMessage(int delay) throws ABSSocketException {
		int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
		// The delay becomes the parameter field as text, so only a single-digit delay keeps the
		// frame at 11 characters; the keep-alive thread sends 0.
		Request request = new Request(colorIdx, 0, 0, Command.PING.getCommandString(), "" + delay, "0");
		byte[] bytes = sendMessageToReaderSynchronized(request);
		if (bytes.length == 0) {
			return null;
		}
		return new String(bytes);
	}

	public String sendSetSensorDelayTime(int delay) throws ABSSocketException {
		int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
		// Same layout as the ping; a delay of 10 or more would make the frame 12 characters.
		Request request = new Request(colorIdx, 0, 0, Command.SENSOR_DELAY_TIME.getCommandString(), "" + delay, "0");
		byte[] bytes = sendMessageToReaderSynchronized(request);
		if (bytes.length == 0) {
			return null;
		}
		return new String(bytes);
	}

	/**
	 * Rack and compartment 0 address the device as a whole; the polling thread sends this once
	 * before its first poll.
	 */
	private String sendClearButtonMemoryMessage() throws ABSSocketException {
		int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
		Request request = new Request(colorIdx, 0, 0, Command.CLEAR_BUTTON.getCommandString(), "0", "0");
		byte[] bytes = sendMessageToReaderSynchronized(request);
		if (bytes.length == 0) {
			return null;
		}
		return new String(bytes);
	}

	/**
	 * Reply is returned as raw text; the polling thread parses it and takes rack and compartment
	 * from it.
	 */
	private String sendPollSensorMessage() throws ABSSocketException {
		int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
		Request request = new Request(colorIdx, 0, 0, Command.READ_BUTTON.getCommandString(), "0", "0");
		byte[] bytes = sendMessageToReaderSynchronized(request);
		if (bytes.length == 0) {
			return null;
		}
		return new String(bytes);
	}

	/**
	 * commandParameter must not be null, since its code is read to build the frame.
	 */
	private String sendLEDMessage(int shelfNumber, int compartmentNumber, Command command, LEDCommandParameter commandParameter)
			throws ABSSocketException {
		if (logger != null && debug) {
			logger.log("***SENDING LED MESSAGE shelf/compartment " + shelfNumber + "/" + compartmentNumber + " command " + command + " param "
					+ commandParameter);
		}
		int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
		Request request = new Request(colorIdx, shelfNumber, compartmentNumber, command.getCommandString(), commandParameter.getParameter(), "0");
		byte[] bytes = sendMessageToReaderSynchronized(request);
		if (bytes.length == 0) {
			return null;
		}
		return new String(bytes);
	}

	/**
	 * Switches the signal transducer on at the given rack and compartment using this instance's
	 * colour tags.
	 */
	private String sendAlarmMessageON(int shelfNumber, int compartmentNumber) throws ABSSocketException {
		int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
		Request request = new Request(colorIdx, shelfNumber, compartmentNumber, Command.SIGNAL_TRANSDUCER.getCommandString(),
				SignalTransducerParameter.ON.getParameter(), "0");
		byte[] bytes = sendMessageToReaderSynchronized(request);
		if (bytes.length == 0) {
			return null;
		}
		return new String(bytes);
	}

	private String sendAlarmMessageOFF(int shelfNumber, int compartmentNumber) throws ABSSocketException {
		int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
		Request request = new Request(colorIdx, shelfNumber, compartmentNumber, Command.SIGNAL_TRANSDUCER.getCommandString(),
				SignalTransducerParameter.OFF.getParameter(), "0");
		byte[] bytes = sendMessageToReaderSynchronized(request);
		if (bytes.length == 0) {
			return null;
		}
		return new String(bytes);
	}

	/**
	 * Returns the parameter character of the reply, null when nothing arrived or when the reply is
	 * not 11 characters.
	 */
	public String sendPollOpeartionMode() throws ABSSocketException {
		int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
		Request request = new Request(colorIdx, 0, 0, Command.POLL_OPERATION_MODE.getCommandString(), "0", "0");
		byte[] bytes = sendMessageToReaderSynchronized(request);
		if (bytes.length == 0) {
			return null;
		}
		Answer a = new Answer(new String(bytes));
		return a.getParameter();
	}

	/**
	 * The module count is read from the compartment field of the reply; 0 when nothing arrived or
	 * the reply cannot be parsed.
	 */
	public int getNumberOfModulesConnected() throws ABSSocketException {
		int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
		Request request = new Request(colorIdx, 0, 0, Command.POLL_NUMBER_OF_MODULES.getCommandString(), "0", "0");
		byte[] bytes = sendMessageToReaderSynchronized(request);
		if (bytes.length == 0) {
			return 0;
		}
		Answer a = new Answer(new String(bytes));
		return a.getCompartmentNumber();
	}

	/**
	 * The version is read from the compartment field as well, with the same 0 result for an empty
	 * or unparsable reply.
	 */
	public int getVersionnumber() throws ABSSocketException {
		int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
		Request request = new Request(colorIdx, 0, 0, Command.POLL_VERSION_NUMBER.getCommandString(), "0", "0");
		byte[] bytes = sendMessageToReaderSynchronized(request);
		if (bytes.length == 0) {
			return 0;
		}
		Answer a = new Answer(new String(bytes));
		return a.getCompartmentNumber();
	}

	/**
	 * The reply is read but ignored.
	 */
	public void resetDevice() throws ABSSocketException {
		int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
		Request request = new Request(colorIdx, 0, 0, Command.RESET.getCommandString(), "0", "0");
		sendMessageToReaderSynchronized(request);
	}

	/**
	 * Builds the same frame text as Request.getFormattedCommandString without creating a Request.
	 */
	private String fmt(int shelfNumber, int compartmentNumber, String command, String parameter, String result) {
		int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
		String cmd = TAG_START[colorIdx] + ABSUtil.LeftPad("" + shelfNumber, 3, '0') + ABSUtil.LeftPad("" + compartmentNumber, 3, '0') + command
				+ parameter + result + TAG_END[colorIdx];
		return cmd;
	}

	/*************************************************************************************
	 * APPLICATION METHODS
	 *************************************************************************************/
	private void resetOperationMode(boolean confirmationModeEnabled) {
		if (cfgSensorsAttached && confirmationModeEnabled) {
			switch (cfgNoOfSimultaneousItems) {
			case 2:
				operationMode = OperationMode.CONFIRM_MODE_2_PIECES;
				break;
			default:
				operationMode = OperationMode.CONFIRM_MODE_1_PIECE;
			}
		} else {
			operationMode = OperationMode.FREE_MODE_NO_CONFIRMATION;
		}
	}

	/**
	 * Sets colour, LED parameters, mode, warning light, debug flag and box mapping from the device
	 * configuration; an exception is logged and the remaining settings keep their earlier values.
	 */
	public void configure(SorTexxDeviceConfig sorTexxDeviceConfig, Workstation currentWorkstation) {
		try {
			// get color
			if (currentWorkstation == null) {
				colorTagIndex = ColorTagIndex.GREEN;
			} else if (sorTexxDeviceConfig.getGreenWorkstation() != null
					&& sorTexxDeviceConfig.getGreenWorkstation().getID() == currentWorkstation.getID()) {
				colorTagIndex = ColorTagIndex.GREEN;
			} else if (sorTexxDeviceConfig.getYellowWorkstation() != null
					&& sorTexxDeviceConfig.getYellowWorkstation().getID() == currentWorkstation.getID()) {
				colorTagIndex = ColorTagIndex.YELLOW;
			} else {
				colorTagIndex = ColorTagIndex.RED;
			}

			switch (colorTagIndex) {
			case GREEN:
				cmdParamContinousColor = LEDCommandParameter.CONTINUOUS_GREEN;
				cmdParamFlashigSlow = LEDCommandParameter.FLASHING_SLOW_GREEN;
				cmdParamFlashigFast = LEDCommandParameter.FLASHING_FAST_GREEN;
				break;
			case YELLOW:
				cmdParamContinousColor = LEDCommandParameter.CONTINUOUS_YELLOW;
				cmdParamFlashigSlow = LEDCommandParameter.FLASHING_SLOW_YELLOW;
				cmdParamFlashigFast = LEDCommandParameter.FLASHING_FAST_YELLOW;
				break;
			default:
				// RED color
				cmdParamContinousColor = LEDCommandParameter.CONTINUOUS_RED;
				cmdParamFlashigSlow = LEDCommandParameter.FLASHING_SLOW_RED;
				cmdParamFlashigFast = LEDCommandParameter.FLASHING_FAST_RED;
			}

			cfgSensorsAttached = sorTexxDeviceConfig.isSensorsAttached();
			cfgNoOfSimultaneousItems = sorTexxDeviceConfig.getNoOfSimultaneousItems();
			resetOperationMode(sorTexxDeviceConfig.isConfirmModeDefOn());

			// set warning light
			int noOfWorkstations = 0;
			if (sorTexxDeviceConfig.getGreenWorkstation() != null) {
				noOfWorkstations++;
			}
			if (sorTexxDeviceConfig.getYellowWorkstation() != null) {
				noOfWorkstations++;
			}
			if (sorTexxDeviceConfig.getRedWorkstation() != null) {
				noOfWorkstations++;
			}
			// Counts assigned colours; for example a warning light with both a green and a yellow
			// workstation gives 2, so the light is treated as absent.
			warningLightAttached = sorTexxDeviceConfig.isWarningLightAttached() && noOfWorkstations <= 1;

			debug = sorTexxDeviceConfig.isDebugMode();

			// set box/(rack/compartment) mapping
			compartmentMapping = new HashMap<Integer, SorTexxCompartment>();
			if (sorTexxDeviceConfig.getCompartments() != null) {
				for (SorTexxDevCompartment comp : sorTexxDeviceConfig.getCompartments()) {
					compartmentMapping.put(comp.getBoxNumber(), new SorTexxCompartment(comp.getRackNumber(), comp.getCompartmentNumber()));
				}
			}

			// Clears free-mode history without switching any light off.
			previousSorTexxCompartment = null;
			prevPreviousSorTexxCompartment = null;
		} catch (Exception e) {
			if (logger != null) {
				logger.log(e);
			}
		}
	}

	/*************************************************************************************
	 * ISorTexxSensorListener implementation & methods for adding/removing listeners
	 *************************************************************************************/
	@Override
	public void sensorTriggerred(SensorEvent evt) {
		// Until the wait thread has ended, every sensor event is routed there; after that, the
		// handling below applies.
		if (thSorTexxWaitForSensorThread != null && thSorTexxWaitForSensorThread.getState() != Thread.State.TERMINATED) {
			thSorTexxWaitForSensorThread.processSensorEvent(evt);
		} else {
			// In free mode a press on either tracked compartment switches that one off and
			// suppresses the alarm; a press anywhere else, or in a confirmation mode with no live
			// wait thread, raises the alarm.
			boolean turnAlarmOn = true;
			if (operationMode == OperationMode.FREE_MODE_NO_CONFIRMATION) {
				try {
					// The parameter is irrelevant for equals; only rack and compartment are
					// compared with the tracked entries.
					LEDCmdParamPerCompartment p = new LEDCmdParamPerCompartment(evt.getRack(), evt.getCompartment(), LEDCommandParameter.SWITCH_OFF);
					if (p.equals(prevPreviousSorTexxCompartment)) {
						sendLEDMessage(prevPreviousSorTexxCompartment.getRack(), prevPreviousSorTexxCompartment.getCompartment(),
								Command.LED_CUMULATIVE_OFF, prevPreviousSorTexxCompartment.getParameter());
						prevPreviousSorTexxCompartment = null;
						turnAlarmOn = false;
					}
					if (p.equals(previousSorTexxCompartment)) {
						sendLEDMessage(previousSorTexxCompartment.getRack(), previousSorTexxCompartment.getCompartment(), Command.LED_CUMULATIVE_OFF,
								previousSorTexxCompartment.getParameter());
						previousSorTexxCompartment = null;
						turnAlarmOn = false;
					}
				} catch (ABSSocketException e) {
					if (logger != null) {
						logger.log(e);
					}
				}
			}
			if (turnAlarmOn) {
				turnAlarmOnAndOff(evt.getRack(), evt.getCompartment());
			}
		}
	}

	/**
	 * The list allows the same listener twice, and it is then called twice per event.
	 */
	public void addSensorListener(ISorTexxSensorListener listener) {
		sensorListeners.add(listener);
	}

	public void removeSensorListener(ISorTexxSensorListener l) {
		sensorListeners.remove(l);
	}

	/**
	 * Last event passed to listeners; startPollingSensors resets it so the first press after a
	 * restart is never skipped.
	 */
	private SensorEvent previousTriggeredSenor = null;
	/**
	 * A press of the same compartment within two seconds of the last delivered event is skipped;
	 * skipped presses do not move the window, so presses at 0 s, 1.5 s and 2.5 s deliver the first
	 * and the third.
	 */
	private void triggerSensorListener(int rack, int compartment) {
		SensorEvent evt = new SensorEvent(rack, compartment);

		long oldTime = 0;
		if (previousTriggeredSenor != null && previousTriggeredSenor.equals(evt)) {
			long periodSinceLastTrigger = System.currentTimeMillis() - previousTriggeredSenor.getTime();
			if (periodSinceLastTrigger <= 2 * 1000) {
				// SKIP event
				oldTime = previousTriggeredSenor.getTime();
			}
		}

		if (oldTime != 0) {
			if (logger != null && debug) {
				logger.log(Thread.currentThread().getName() + " - SKIP TRIGGERING EVENT (rack = " + evt.getRack() + ", compartment = " + evt.getCompartment()
						+ ") triggerred less than 2 seconds ago (prev. time = " + oldTime + ")");
			}
		} else {
			previousTriggeredSenor = evt;

			// Listeners run on the polling thread in the order they were added, so a slow listener
			// delays the next poll.
			for (ISorTexxSensorListener l : sensorListeners) {
				l.sensorTriggerred(evt);
			}
		}
	}

	/**
	 * Replaces the list object; the getter hands out the live list, so changes through it affect
	 * notification directly.
	 */
	public void setWaitForSensorsListeners(List<ISorTexxWaitForSensorListener> waitForSensorsListeners) {
		this.waitForSensorsListeners = waitForSensorsListeners;
	}

	public List<ISorTexxWaitForSensorListener> getWaitForSensorsListeners() {
		return waitForSensorsListeners;
	}

	public void addWaitForSensorsListener(ISorTexxWaitForSensorListener listener) {
		waitForSensorsListeners.add(listener);
	}

	public void removeWaitForSensorsListener(ISorTexxWaitForSensorListener l) {
		waitForSensorsListeners.remove(l);
	}

	/**
	 * Called with true when processBoxNumber starts or extends a wait, and with false from the
	 * wait thread as it ends.
	 */
	private void triggerWaitForSensorListener(boolean start) {
		for (ISorTexxWaitForSensorListener l : waitForSensorsListeners) {
			if (start) {
				l.startWaitingForSensors();
			} else {
				l.stopWaitingForSensors();
			}
		}
	}

	/**
	 * Sets the flag and joins; the poller sees the flag only after its current poll and sleep, so
	 * the join can take one poll plus one interval.
	 */
	public void stopPollingSensors() {
		if (sensorPollingThread != null) {
			if (logger != null && debug) {
				logger.log("***STOP POLLING SENSORS");
			}
			sensorPollingThread.setShouldStop(true);
			try {
				sensorPollingThread.join();
			} catch (InterruptedException e) {
				if (logger != null) {
					logger.log(e);
				}
			}
			sensorPollingThread = null;
		}
	}

	/**
	 * Does nothing while a poller is alive; a finished poller is joined and dropped before a new
	 * one starts with the given interval in milliseconds.
	 */
	public void startPollingSensors(int pollInterval) {
		if (logger != null && debug) {
			logger.log("***START POLLING SENSORS - poll interval = " + pollInterval + " ms.");
		}

		if (sensorPollingThread != null && sensorPollingThread.isAlive()) {
			// already polling
			return;
		}
		if (sensorPollingThread != null) {
			// stop it 
			stopPollingSensors();
		}

		previousTriggeredSenor = null;
		sensorPollingThread = new MySensorPollingThread(pollInterval);
		sensorPollingThread.start();
	}

	/**
	 * Holds the compartments lit in a confirmation mode; its run only sleeps until told to stop
	 * and then signals the wait listeners, while sensor handling runs on the thread that delivers
	 * the event.
	 */
	public class TCPSorTexxWaitForSensorThread extends Thread {
		/*************************************************************************************
		 * data members
		 *************************************************************************************/
		private int maxNumberOfItems;
		/**
		 * Guards sensorsToWaitFor; the methods that take it send LED commands while holding it.
		 */
		private Object RACKS_LOCK = new Object();
		/**
		 * Set when the last waited-for compartment is confirmed or cancelled, and by close.
		 */
		private boolean shouldStop;
		private List<LEDCmdParamPerCompartment> sensorsToWaitFor;

		/*************************************************************************************
		 * class methods
		 *************************************************************************************/
		public TCPSorTexxWaitForSensorThread(int maxNumberOfItems) {
			// The static counter is read and incremented here, giving each wait thread a distinct
			// number.
			super("ABS-TCPSorTexxWaitForSensorThread " + TCP_SORTEXX_THREAD_COUNTER++);
			this.maxNumberOfItems = maxNumberOfItems;

			// The size passed here is only an initial capacity; addSensorToWaitFor adds entries
			// beyond it.
			sensorsToWaitFor = new ArrayList<>(maxNumberOfItems);
			shouldStop = false;
		}

		public void setShouldStop(boolean shouldStop) {
			this.shouldStop = shouldStop;
		}

		public boolean isShouldStop() {
			return shouldStop;
		}

		/**
		 * One-piece: true once anything is waited for. Two-piece: true when two entries are waited
		 * for, or one entry that is fast-flashing because its box was requested twice; for example
		 * box 5 once gives false, box 5 twice gives true.
		 */
		public boolean hasSensorsToWaitFor() {
			boolean b = false;
			synchronized (RACKS_LOCK) {
				if (maxNumberOfItems == 1) {
					b = sensorsToWaitFor != null && sensorsToWaitFor.size() >= maxNumberOfItems;
				} else {
					b = sensorsToWaitFor != null && (sensorsToWaitFor.size() >= maxNumberOfItems
							|| (sensorsToWaitFor.size() == 1 && cmdParamFlashigFast.equals(sensorsToWaitFor.get(0).getParameter())));
				}
			}
			return b;
		}

		/**
		 * Returns the matching entry if present; otherwise the last non-null entry in the list, or
		 * null when the list is empty.
		 */
		public LEDCmdParamPerCompartment getRackAndCompartmentThreadIsWaintingFor(int rack, int compartment) {
			synchronized (RACKS_LOCK) {
				LEDCmdParamPerCompartment firstOne = null;
				for (LEDCmdParamPerCompartment sa : sensorsToWaitFor) {
					if (sa != null && sa.getRack() == rack && sa.getCompartment() == compartment) {
						return sa;
					}
					if (sa != null) {
						firstOne = sa;
					}
				}
				return firstOne;
			}
		}

		/**
		 * Sleeps on the shared monitor; the loop re-checks the flag so a notify before the flag is
		 * set does not end the thread.
		 */
		@Override
		public void run() {
			if (logger != null && debug) {
				logger.log(getName() + " - START");
			}

			synchronized (objSyncWaitForSensors) {
				while (shouldStop == false) {
					try {
						objSyncWaitForSensors.wait();
					} catch (InterruptedException e) {
						// nothing
					}
				}
			}

			// Runs on this thread after the wait ends, so stop listeners are called from here, not
			// from the caller of close or the sensor thread.
			triggerWaitForSensorListener(false);
			if (logger != null && debug) {
				logger.log(getName() + " - END ");
			}
		}

		/**
		 * Turning on the LED and updating the list happen under the lock, so a sensor event cannot
		 * see a compartment that is lit but not yet listed.
		 */
		public void addSensorToWaitFor(int rack, int compartment) throws ABSSocketException {
			synchronized (RACKS_LOCK) {
				if (logger != null && debug) {
					logger.log(getName() + " - ADD Sensor To Wait For (rack/compartment = " + rack + "/" + compartment + ")");
				}

				LEDCmdParamPerCompartment sa = new LEDCmdParamPerCompartment(rack, compartment, null);
				// A compartment already waited for switches to fast flash and is moved to the end
				// of the list by the remove and add.
				if (sensorsToWaitFor.contains(sa)) {
					// same compartment requested again: fast blink
					sensorsToWaitFor.remove(sa);
					sa.setParameter(cmdParamFlashigFast);
					sendLEDMessage(sa.getRack(), sa.getCompartment(), Command.LED_CUMULATIVE_ON, cmdParamFlashigFast);
					sensorsToWaitFor.add(sa);
				} else {
					// slow blink for other compartments
					for (LEDCmdParamPerCompartment s : sensorsToWaitFor) {
						if (s != null) {
							sendLEDMessage(s.getRack(), s.getCompartment(), Command.LED_CUMULATIVE_ON, cmdParamFlashigSlow);
							s.setParameter(cmdParamFlashigSlow);
						}
					}
					sendLEDMessage(sa.getRack(), sa.getCompartment(), Command.LED_CUMULATIVE_ON, cmdParamContinousColor);
					// add to waiting list
					sa.setParameter(cmdParamContinousColor);
					sensorsToWaitFor.add(sa);
				}
			}
		}

		/**
		 * Runs on the thread delivering the event, normally the polling thread; the monitor is
		 * notified only when the press emptied the list.
		 */
		public void processSensorEvent(SensorEvent evt) {
			if (evt == null) {
				return;
			}

			if (logger != null && debug) {
				logger.log(getName() + " - EVENT received (rack = " + evt.getRack() + ", compartment = " + evt.getCompartment() + ") " + evt.getTime());
			}

			synchronized (RACKS_LOCK) {
				processSensorPressedForCompartmentInSync(evt.getRack(), evt.getCompartment());
				if (shouldStop) {
					synchronized (objSyncWaitForSensors) {
						objSyncWaitForSensors.notifyAll();
					}
				}
			}
		}

		/**
		 * Caller must hold the lock. A press outside the list raises the alarm, which keeps the
		 * lock for the alarm's two seconds; a listed press removes the entry and switches it off
		 * with its remembered parameter.
		 */
		private void processSensorPressedForCompartmentInSync(int rack, int compartment) {
			LEDCmdParamPerCompartment sa = new LEDCmdParamPerCompartment(rack, compartment, null);
			if (sensorsToWaitFor.contains(sa) == false) {
				// compartment is not waited for: raise the alarm
				turnAlarmOnAndOff(rack, compartment);

			} else {
				if (logger != null && debug) {
					logger.log(getName() + " - REMOVE Sensor To Wait For (rack/compartment = " + rack + "/" + compartment + ")");
				}

				// Stays true only when every other entry is null; for example with 1/5 and 1/6
				// waiting, pressing 1/6 leaves the flag false, and a later press of 1/5 sets it.
				shouldStop = true;
				LEDCommandParameter param = null;
				for (LEDCmdParamPerCompartment s : sensorsToWaitFor) {
					if (sa.equals(s)) {
						param = s.getParameter();
					} else {
						shouldStop = shouldStop && s == null;
					}
				}

				// Removal uses equals on rack and compartment, so the probe without a parameter
				// removes the stored entry.
				sensorsToWaitFor.remove(sa);

				// turn off
				try {
					sendLEDMessage(sa.getRack(), sa.getCompartment(), Command.LED_CUMULATIVE_OFF, param);
				} catch (ABSSocketException e) {
					if (logger != null) {
						logger.log(e);
					}
				}
			}
		}

		/**
		 * Treats each remaining compartment as pressed, first entry first; each pass removes one
		 * entry, so the loop ends when the list is empty and the thread is released.
		 */
		public void cancelWaitForSensors() {
			synchronized (RACKS_LOCK) {
				while (sensorsToWaitFor != null && sensorsToWaitFor.size() > 0) {
					LEDCmdParamPerCompartment sa = sensorsToWaitFor.get(0);
					processSensorPressedForCompartmentInSync(sa.getRack(), sa.getCompartment());
				}
				if (shouldStop) {
					synchronized (objSyncWaitForSensors) {
						objSyncWaitForSensors.notifyAll();
					}
				}
			}
		}
	}

	/**
	 * Lights are switched off before the mode changes, because the switch-off acts only while free
	 * mode is still set.
	 */
	public void resumeConfirmationMode() {
		if (logger != null && debug) {
			logger.log("Confirmation Mode: ON");
		}
		
		// turn off the previously set lights
		try {
			turnOffSensorsForFreeMode();
			resetOperationMode(true);
		} catch (Exception e) {
			if (logger != null) {
				logger.log("Error turning OFF the lights opened.", e);
			}
		}
	}

	/**
	 * Forgets the free-mode history without switching its lights off; a live wait thread keeps
	 * running and still receives sensor events.
	 */
	public void suspendConfirmationMode() {
		if (logger != null && debug) {
			logger.log("Confirmation Mode: OFF");
		}

		operationMode = OperationMode.FREE_MODE_NO_CONFIRMATION;
		previousSorTexxCompartment = null;
		prevPreviousSorTexxCompartment = null;
	}

	/**
	 * True only while a wait thread is running and has a full set, or a fast-flashing entry, to
	 * wait for.
	 */
	public boolean isWaitingForSensors() {
		return thSorTexxWaitForSensorThread != null && thSorTexxWaitForSensorThread.isAlive() && thSorTexxWaitForSensorThread.hasSensorsToWaitFor();
	}

	/**
	 * Unknown box numbers are logged and ignored; otherwise the box is lit according to the
	 * current mode.
	 */
	public void processBoxNumber(int boxNumber) throws ABSSocketException {
		if (logger != null && debug) {
			logger.log(" ");
			logger.log("============================================================");
			logger.log("PROCESSING Box# : " + boxNumber);
			logger.log("operation mode  : " + operationMode);
			logger.log("color           : " + colorTagIndex);
			logger.log("------------------------------------------------------------");
		}

		SorTexxCompartment comp = compartmentMapping.get(boxNumber);
		if (comp == null) {
			if (logger != null) {
				logger.log("Box #  " + boxNumber + " was not configured. Please check SorTexx Device Configuration dialog.");
			}
			return;
		}

		// operationMode must have been set by configure, resumeConfirmationMode or
		// suspendConfirmationMode before this switch.
		switch (operationMode) {
		case CONFIRM_MODE_1_PIECE:
			// One-piece mode starts a new wait thread for every box; an earlier thread still
			// waiting is cancelled and ended first.
			if (thSorTexxWaitForSensorThread != null && thSorTexxWaitForSensorThread.isAlive()) {
				thSorTexxWaitForSensorThread.cancelWaitForSensors();
				try {
					thSorTexxWaitForSensorThread.join();
				} catch (InterruptedException e) {
					if (logger != null) {
						logger.log(e);
					}
				}
			}
			// The compartment is lit before the thread starts, and wait listeners are told a wait
			// has begun after that.
			thSorTexxWaitForSensorThread = new TCPSorTexxWaitForSensorThread(1);
			thSorTexxWaitForSensorThread.addSensorToWaitFor(comp.getRack(), comp.getCompartment());
			thSorTexxWaitForSensorThread.start();
			triggerWaitForSensorListener(true);
			break;
		case CONFIRM_MODE_2_PIECES:
			// Boxes join the running thread while it is alive, so boxes 5 and 6 share one thread;
			// once both are pressed it ends, and the next box starts a new thread.
			triggerWaitForSensorListener(true);
			if (thSorTexxWaitForSensorThread != null && thSorTexxWaitForSensorThread.isAlive()) {
				thSorTexxWaitForSensorThread.addSensorToWaitFor(comp.getRack(), comp.getCompartment());
			} else {
				thSorTexxWaitForSensorThread = new TCPSorTexxWaitForSensorThread(2);
				thSorTexxWaitForSensorThread.addSensorToWaitFor(comp.getRack(), comp.getCompartment());
				thSorTexxWaitForSensorThread.start();
			}
			break;
		default:
			// FREE mode
			if (prevPreviousSorTexxCompartment != null) {
				sendLEDMessage(prevPreviousSorTexxCompartment.getRack(), prevPreviousSorTexxCompartment.getCompartment(), Command.LED_CUMULATIVE_OFF,
						prevPreviousSorTexxCompartment.getParameter());
			}
			if (previousSorTexxCompartment != null) {
				if (previousSorTexxCompartment.getRack() == comp.getRack() && previousSorTexxCompartment.getCompartment() == comp.getCompartment()) {
					// same compartment requested again: fast blink
					sendLEDMessage(comp.getRack(), comp.getCompartment(), Command.LED_CUMULATIVE_ON, cmdParamFlashigFast);
					previousSorTexxCompartment = new LEDCmdParamPerCompartment(comp.getRack(), comp.getCompartment(), cmdParamFlashigFast);
				} else {
					sendLEDMessage(previousSorTexxCompartment.getRack(), previousSorTexxCompartment.getCompartment(), Command.LED_CUMULATIVE_ON,
							cmdParamFlashigSlow);
					sendLEDMessage(comp.getRack(), comp.getCompartment(), Command.LED_CUMULATIVE_ON, cmdParamContinousColor);
					prevPreviousSorTexxCompartment = new LEDCmdParamPerCompartment(previousSorTexxCompartment.getRack(),
							previousSorTexxCompartment.getCompartment(), cmdParamFlashigSlow);
					// Recorded as the continuous colour it was switched to; the value is only used
					// as the parameter for switching it off.
					previousSorTexxCompartment = new LEDCmdParamPerCompartment(comp.getRack(), comp.getCompartment(), cmdParamContinousColor);
				}
			} else {
				sendLEDMessage(comp.getRack(), comp.getCompartment(), Command.LED_CUMULATIVE_ON, cmdParamContinousColor);
				previousSorTexxCompartment = new LEDCmdParamPerCompartment(comp.getRack(), comp.getCompartment(), cmdParamContinousColor);

				// make sure listeners are there
				removeSensorListener(this); // just in case one already exists
				addSensorListener(this);
			}
		}
		if (logger != null && debug) {
			logger.log("============================================================");
		}
	}

	/**
	 * Does nothing when no wait thread exists.
	 */
	public void cancelWaitForSensors() {
		if (thSorTexxWaitForSensorThread != null) {
			thSorTexxWaitForSensorThread.cancelWaitForSensors();
		}
	}

	/*************************************************************************************
	 * inner classes
	 *************************************************************************************/
	private class MySensorPollingThread extends Thread {
		private int pollInterval;
		private boolean shouldStop;

		public MySensorPollingThread(int pollInterval) {
			super();
			this.pollInterval = pollInterval;
			shouldStop = false;
		}

		public void setPollInterval(int pollInterval) {
			this.pollInterval = pollInterval;
		}

		public int getPollInterval() {
			return pollInterval;
		}

		public void setShouldStop(boolean shouldStop) {
			this.shouldStop = shouldStop;
		}

		public boolean isShouldStop() {
			return shouldStop;
		}

		@Override
		public void run() {
			// Read once, so a later configure with another colour does not change the tag this
			// poller accepts.
			int colorIdx = colorTagIndex != null ? colorTagIndex.getIndex() : 0;
			try {
				sendClearButtonMemoryMessage();
			} catch (Exception e) {
				if (logger != null) {
					logger.log(e);
				}
			}
			while (shouldStop == false) {
				try {
					String answer = sendPollSensorMessage();
					if (answer != null && "".equals(answer.trim()) == false) {
						Answer a = new Answer(answer);
						// Only replies with this instance's start tag are used; a zero rack or
						// compartment is not passed on.
						if (TAG_START[colorIdx].equals(a.getStartTag())) {
							int rack = a.getRackNumber();
							int compartment = a.getCompartmentNumber();
							if (rack > 0 && compartment > 0) {
								triggerSensorListener(rack, compartment);
							}
						}
					}
				} catch (Exception e) {
					if (logger != null) {
						logger.log(e);
					}
				}
				try {
					Thread.sleep(pollInterval);
				} catch (InterruptedException e) {
					// nothing
				}
			}
		}
	}

	/**
	 * Writes messages to standard output and stack traces to standard error; logging a throwable
	 * alone prints the line "null" first.
	 */
	public static class DefaultLogger implements ITCPSorTexxLogger {
		@Override
		public void log(String message) {
			log(message, null);
		}

		@Override
		public void log(String message, Throwable thr) {
			System.out.println(message);
			if (thr != null) {
				thr.printStackTrace(System.err);
			}
		}

		@Override
		public void log(Throwable thr) {
			log(null, thr);
		}

		@Override
		public void close() throws IOException {
			// nothing
		}
	}

	/**
	 * Writes log lines through a message queue thread in the user log folder and deletes the file
	 * on close when it holds too little to keep.
	 */
	public static class FileLogger implements ITCPSorTexxLogger {
		/**
		 * A file is kept only if more than this many messages were logged, or any throwable.
		 */
		private static final int MIN_NO_OF_LINES_TO_KEEP_LOG_FILE = 2;

		/**
		 * Counting stops above the limit; a throwable jumps straight past it. Example:
		 * openReader's connect message and close's "CLOSED" give 2, so that file is deleted.
		 */
		private int noOfLiensLogged = 0;
		private MessageQueueThread logFile;

		public FileLogger(String fileName) {
			try {
				// If the log folder cannot be used the exception is ignored and logFile stays
				// null, so later log and close calls do nothing.
				logFile = new MessageQueueThread(ABSFolders.getInstance().getUserLogFolder(), fileName, false, false) {
					@Override
					public int add(String strUser, String strMessage, String strAdditionalMessage, Throwable thr) {
						String strMessageForLog = null;
						String strStackTrace = null;
						// Initial capacity of the buffer holding the stack trace text.
						int bufferSize = 1048576;
						if (thr == null) {
							strStackTrace = null;
						} else {
							ByteArrayOutputStream os = new ByteArrayOutputStream(bufferSize);
							PrintStream ps = new PrintStream(os, true);
							thr.printStackTrace(ps);
							strStackTrace = os.toString();
						}

						strMessageForLog = fmtLogLine(strMessage, strStackTrace);
						return add(strMessageForLog, true, true);
					}

					// Prefixes the current date text; a stack trace follows the message directly
					// after "Stack trace: ", and a null message appears as "null".
					private String fmtLogLine(String strMessage, String strStackTrace) {
						Date currentDateTime = Calendar.getInstance().getTime();
						String msg = ("" + currentDateTime + " " + strMessage);
						if (strStackTrace != null) {
							msg += ("Stack trace: " + strStackTrace);
						}
						return msg;
					}
				};
			} catch (ServerArchipelException e) {
				// nothing
			}
		}

		@Override
		public void log(String message) {
			log(message, null);
		}

		@Override
		public void log(String message, Throwable thr) {
			// Without a log file every call is a no-op, including the counting.
			if (logFile == null) {
				return;
			}
			logFile.add(null, message, null, thr);
			if (noOfLiensLogged <= MIN_NO_OF_LINES_TO_KEEP_LOG_FILE) {
				if (thr != null) {
					noOfLiensLogged = MIN_NO_OF_LINES_TO_KEEP_LOG_FILE + 1;
				} else {
					noOfLiensLogged++;
				}
			}
		}

		@Override
		public void log(Throwable thr) {
			log(null, thr);
		}

		public String getCurrentFileName() {
			return logFile == null ? null : logFile.getCurrentFileName();
		}

		@Override
		public void close() {
			if (logFile == null) {
				return;
			}
			// The queue is finished before the file name is read for deletion.
			logFile.done();
			if (noOfLiensLogged <= MIN_NO_OF_LINES_TO_KEEP_LOG_FILE) {
				String fileName = logFile.getCurrentFileName();
				// delete it as it does not contain exceptions
				File f = new File(fileName);
				f.delete();
			}
		}
	}

	/*************************************************************************************
	 * static methods
	 *************************************************************************************/
	/** The rack that main() talks to, from the settings sortexx.host and sortexx.port (system properties). */
	private static String IP_ADDRESS = "127.0.0.1";
	private static int PORT = 4001;

	/** 
	 * @param args
	 *            args[0] : DEBUG mode | boolean
	 *            args[1] : Current WS color (2/red, 3/yellow, otherwise green) | integer 
	 *            args[2] : Mode | integer
	 *            <ol>
	 *            <li> 1 Confirmation mode, one item </li>
	 *            <li> 2 Confirmation mode, two items </li>
	 *            <li> 3 Free mode, no confirmation </li>
	 *            </ol>
	 *            any other mode resets the device
	 */
	public static void main(String[] args) {
		// Both properties are read before any helper runs, so the demos all use the same host and
		// port.
		IP_ADDRESS = System.getProperty("sortexx.host", IP_ADDRESS);
		PORT = Integer.getInteger("sortexx.port", PORT);
		boolean debug = true;
		ColorTagIndex colorTagIndex = ColorTagIndex.GREEN;
		int mode = 0;
		// Arguments apply only when exactly three are given; otherwise debug stays on, green and
		// mode 0, which leads to resetAll. A non-numeric colour or mode throws out of main.
		if (args != null && args.length == 3) {
			debug = "true".equalsIgnoreCase(args[0]);
			switch (Integer.valueOf(args[1])) {
			case 2:
				colorTagIndex = ColorTagIndex.RED;
				break;
			case 3:
				colorTagIndex = ColorTagIndex.YELLOW;
				break;
			default:
				colorTagIndex = ColorTagIndex.GREEN;
			}
			mode = Integer.valueOf(args[2]);
		}

		switch (mode) {
		case 1:
			// MODE 1
			main_MODE1(colorTagIndex, debug);
			break;
		case 2:
			// MODE 2
			main_MODE2(colorTagIndex, debug);
			break;
		case 3:
			// MODE 3
			main_MODE3(colorTagIndex, debug);
			break;
		default:
			resetAll();
		}
	}

	/**
	 * Connects without a logger; openReader already resets the device, so the device receives two
	 * resets before close.
	 */
	private static void resetAll() {
		TCPSorTexx tcp = null;
		try {
			tcp = new TCPSorTexx();
			tcp.openReader(IP_ADDRESS, PORT, null);
			tcp.resetDevice();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (tcp != null) {
					tcp.close();
				}
			} catch (ABSSocketException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a test configuration with boxes 1 to 10 on rack 1, each box in the compartment of the
	 * same number.
	 */
	private static SorTexxDeviceConfig getDummyCfg(int mode, ColorTagIndex colorTagIndex, boolean debug, Workstation workstation) {
		SorTexxDeviceConfig cfg = new SorTexxDeviceConfig();

		// compartments
		ArrayList<SorTexxDevCompartment> compartments = new ArrayList<SorTexxDevCompartment>();
		SorTexxDevCompartment sorTexxDevCompartment = null;
		for (int i=1; i<11; i++) {
			sorTexxDevCompartment = new SorTexxDevCompartment();
			sorTexxDevCompartment.setBoxNumber(i);
			sorTexxDevCompartment.setCompartmentNumber(i);
			sorTexxDevCompartment.setRackNumber(1);
			compartments.add(sorTexxDevCompartment);
		}
		cfg.setCompartments(compartments);
		
		cfg.setConfirmModeDefOn(mode != 3);
		cfg.setDebugMode(debug);
		cfg.setDescription("description");
		// The given workstation fills the slot of the wanted colour and a second workstation
		// another slot, so configure picks the colour by ID; with two slots filled, configure
		// turns the warning light off in every case.
		switch (colorTagIndex) {
		case YELLOW:
			cfg.setGreenWorkstation(new Workstation(-34L));
			cfg.setYellowWorkstation(workstation);
			cfg.setRedWorkstation(null);
			break;
		case RED:
			cfg.setGreenWorkstation(null);
			cfg.setYellowWorkstation(new Workstation(-34L));
			cfg.setRedWorkstation(workstation);
			break;
		default:
			cfg.setGreenWorkstation(workstation);
			cfg.setYellowWorkstation(new Workstation(-34L));
			cfg.setRedWorkstation(null);
		}
		cfg.setIpNumber(IP_ADDRESS);
		// Two items only for mode 2; modes 1 and 3 use one.
		cfg.setNoOfSimultaneousItems(mode == 2 ? 2 : 1);
		cfg.setPort(PORT);
		cfg.setSensorDelayTime(1);
		cfg.setSensorPollInterval(50); // ms
		cfg.setSensorsAttached(true);
		cfg.setUserMayChangeMode(true);
		cfg.setWarningLightAttached(true);
		return cfg;
	}

	/**
	 * configure runs before openReader, so its errors go unlogged; no polling is started, so each
	 * box's wait is ended by the cancel in processBoxNumber rather than by a press.
	 */
	private static void main_MODE1(ColorTagIndex colorTagIndex, boolean debug) {
		TCPSorTexx tcp = null;
		try {
			Workstation w = new Workstation(1L);
			SorTexxDeviceConfig cfg = getDummyCfg(1, colorTagIndex, debug, w);
			tcp = new TCPSorTexx();
			tcp.configure(cfg, w);

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd_HH-mm-ss");
			TCPSorTexx.FileLogger fLogger = new TCPSorTexx.FileLogger("test_sortexx_"
					+ dateFormat.format(new Timestamp(System.currentTimeMillis())));
			tcp.openReader(IP_ADDRESS, PORT, fLogger);

			tcp.sendSetSensorDelayTime(cfg.getSensorDelayTime());

			for (int i=5; i<9; i++) {
				tcp.processBoxNumber(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (tcp != null) {
					tcp.close();
				}
			} catch (ABSSocketException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Without polling no sensor fires, so boxes 5 to 8 all join the one wait thread, which close
	 * then stops.
	 */
	private static void main_MODE2(ColorTagIndex colorTagIndex, boolean debug) {
		TCPSorTexx tcp = null;
		try {
			Workstation w = new Workstation(1L);
			SorTexxDeviceConfig cfg = getDummyCfg(2, colorTagIndex, debug, w);
			tcp = new TCPSorTexx();
			tcp.configure(cfg, w);

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd_HH-mm-ss");
			TCPSorTexx.FileLogger fLogger = new TCPSorTexx.FileLogger("test_sortexx_"
					+ dateFormat.format(new Timestamp(System.currentTimeMillis())));
			tcp.openReader(IP_ADDRESS, PORT, fLogger);

			tcp.sendSetSensorDelayTime(cfg.getSensorDelayTime());

			for (int i = 5; i < 9; i++) {
				tcp.processBoxNumber(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (tcp != null) {
					tcp.close();
				}
			} catch (ABSSocketException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Free-mode demo with a printing listener and three-second pauses; the box sequence exercises
	 * a repeated box (8, then 7 twice) to show the fast flash.
	 */
	private static void main_MODE3(ColorTagIndex colorTagIndex, boolean debug) {
		TCPSorTexx tcp = null;
		try {
			Workstation w = new Workstation(1L);
			SorTexxDeviceConfig cfg = getDummyCfg(3, colorTagIndex, debug, w);
			tcp = new TCPSorTexx();
			tcp.configure(cfg, w);

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd_HH-mm-ss");
			TCPSorTexx.FileLogger fLogger = new TCPSorTexx.FileLogger("test_sortexx_"
					+ dateFormat.format(new Timestamp(System.currentTimeMillis())));
			tcp.openReader(IP_ADDRESS, PORT, fLogger);

			tcp.sendSetSensorDelayTime(cfg.getSensorDelayTime());

			// Added next to this instance's own listener, so each delivered event is printed and
			// also handled by sensorTriggerred.
			tcp.addSensorListener(new ISorTexxSensorListener() {
				@Override
				public void sensorTriggerred(SensorEvent evt) {
					if (evt != null) {
						System.out.println("Event " + evt.getRack() + ", " + evt.getCompartment());
					}
				}
			});

			for (int i = 5; i < 9; i++) {
				tcp.processBoxNumber(i);
				Thread.sleep(3000);
			}
			tcp.processBoxNumber(8);
			Thread.sleep(3000);
			tcp.processBoxNumber(7);
			Thread.sleep(3000);
			tcp.processBoxNumber(7);
			Thread.sleep(3000);
			tcp.processBoxNumber(6);
			Thread.sleep(3000);
			tcp.processBoxNumber(5);
			Thread.sleep(3000);
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
		} finally {
			try {
				if (tcp != null) {
					tcp.close();
				}
			} catch (ABSSocketException e) {
				e.printStackTrace();
			}
		}
	}
}

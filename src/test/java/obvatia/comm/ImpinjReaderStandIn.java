/*
 * Plays an LLRP reader on a local port for NewRFIDReaderTest. The LLRPAcceptor listens on a free
 * port, and when a client connects the overridden sessionOpened sends a connection-attempt event
 * with status 0. Every message the client sends then goes to impinjReader, which records it in
 * received and answers it. Replies are found by naming convention, the request's class name plus
 * _RESPONSE, and carry the request's message ID. START_ROSPEC also triggers one tag report per
 * configured tag, then a GPI event for input 1 going high; tests inspect received afterwards.
 */
package obvatia.comm;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.apache.mina.common.IoSession;
import org.llrp.ltk.generated.enumerations.AirProtocols;
import org.llrp.ltk.generated.enumerations.AirProtocolsArray;
import org.llrp.ltk.generated.enumerations.ConnectionAttemptStatusType;
import org.llrp.ltk.generated.enumerations.StatusCode;
import org.llrp.ltk.generated.messages.CUSTOM_MESSAGE;
import org.llrp.ltk.generated.messages.GET_READER_CAPABILITIES_RESPONSE;
import org.llrp.ltk.generated.messages.READER_EVENT_NOTIFICATION;
import org.llrp.ltk.generated.messages.RO_ACCESS_REPORT;
import org.llrp.ltk.generated.parameters.ConnectionAttemptEvent;
import org.llrp.ltk.generated.parameters.EPC_96;
import org.llrp.ltk.generated.parameters.GPIEvent;
import org.llrp.ltk.generated.parameters.GPIOCapabilities;
import org.llrp.ltk.generated.parameters.GeneralDeviceCapabilities;
import org.llrp.ltk.generated.parameters.LLRPStatus;
import org.llrp.ltk.generated.parameters.PerAntennaAirProtocol;
import org.llrp.ltk.generated.parameters.ReceiveSensitivityTableEntry;
import org.llrp.ltk.generated.parameters.RegulatoryCapabilities;
import org.llrp.ltk.generated.parameters.ReaderEventNotificationData;
import org.llrp.ltk.generated.parameters.TagReportData;
import org.llrp.ltk.generated.parameters.UTCTimestamp;
import org.llrp.ltk.net.LLRPAcceptor;
import org.llrp.ltk.net.LLRPEndpoint;
import org.llrp.ltk.net.LLRPIoHandlerAdapterImpl;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.Integer96_HEX;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.types.SignedShort;
import org.llrp.ltk.types.UTF8String_UTF_8;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedLong_DATETIME;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.generated.custom.messages.IMPINJ_ENABLE_EXTENSIONS_RESPONSE;

/**
 * Test fixture: an Impinj (LLRP) reader on 127.0.0.1, played by an acceptor made of ltkjava's classes. It greets the
 * client, answers each request with status 0 (with Impinj capabilities to GET_READER_CAPABILITIES), keeps what it
 * received, and reports its tags and an input going high when its ROSpec is started.
 */
public class ImpinjReaderStandIn implements AutoCloseable {
	/**
	 * Every message received, in arrival order; NewRFIDReaderTest reads it only after stopping its
	 * reader.
	 */
	public final List<LLRPMessage> received = new ArrayList<LLRPMessage>();
	/**
	 * Taken in the constructor from a socket that is closed again before the acceptor binds the
	 * port.
	 */
	public final int port;
	/** What the reader answers to GET_READER_CAPABILITIES; a test may add to it or set the regulatory part before it asks. */
	public final GeneralDeviceCapabilities capabilities = impinjCapabilities();
	/**
	 * Null unless a test sets it, and passed to the capabilities response as it stands.
	 */
	public RegulatoryCapabilities regulatory;
	/**
	 * Hex EPCs, reported in this order on every START_ROSPEC.
	 */
	private final String[] tags;
	private final LLRPAcceptor acceptor;

	private final LLRPEndpoint impinjReader = new LLRPEndpoint() {
		// Runs for each decoded message and is the only path by which replies go back to the
		// client.
		public void messageReceived(LLRPMessage m) {
			received.add(m);
			try {
				LLRPMessage reply;
				// Custom messages get IMPINJ_ENABLE_EXTENSIONS_RESPONSE whatever their subtype.
				if (m instanceof CUSTOM_MESSAGE) {
					IMPINJ_ENABLE_EXTENSIONS_RESPONSE r = new IMPINJ_ENABLE_EXTENSIONS_RESPONSE();
					r.setLLRPStatus(ok());
					reply = r;
				} else {
					// Any other request, e.g. ADD_ROSPEC, is answered with a new
					// ADD_ROSPEC_RESPONSE found by name, and setLLRPStatus is called reflectively
					// on it. A request without such a class ends in the IllegalStateException
					// below.
					reply = (LLRPMessage) Class.forName(m.getClass().getName() + "_RESPONSE").getConstructor().newInstance();
					reply.getClass().getMethod("setLLRPStatus", LLRPStatus.class).invoke(reply, ok());
					if (reply instanceof GET_READER_CAPABILITIES_RESPONSE) {
						((GET_READER_CAPABILITIES_RESPONSE) reply).setGeneralDeviceCapabilities(capabilities);
						((GET_READER_CAPABILITIES_RESPONSE) reply).setRegulatoryCapabilities(regulatory);
					}
				}
				// The reply reuses the request's message ID, which is how an LLRP client matches a
				// response to its request.
				reply.setMessageID(m.getMessageID());
				acceptor.send(reply);
				// Tag reports are sent only after the START_ROSPEC reply, so the client sees the
				// start confirmed first.
				if (m.getName().equals("START_ROSPEC")) {
					for (String tag : tags) {
						acceptor.send(tagReport(tag));
					}
					// Input 1 going high always follows the tags on a start.
					acceptor.send(gpiEvent(1, true));
				}
			} catch (Exception e) {
				// Reflection failures become unchecked, since messageReceived declares no checked
				// exceptions.
				throw new IllegalStateException(e);
			}
		}

		// Left empty, so an error shows in a test only as a missing reply or report.
		public void errorOccured(String message) {
		}
	};

	/** Starts the reader on a free port; it reports the tags (96-bit EPCs in hex) each time it is started. */
	public ImpinjReaderStandIn(String... tags) throws Exception {
		this.tags = tags;
		// The free port is found by opening and closing a ServerSocket; the acceptor takes it in
		// bind().
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		acceptor = new LLRPAcceptor(impinjReader, port);
		// The handler greets every new session before any client request is answered;
		// super.sessionOpened runs first so the adapter's own handling still happens.
		acceptor.setHandler(new LLRPIoHandlerAdapterImpl(acceptor) {
			@Override
			public void sessionOpened(IoSession session) throws Exception {
				super.sessionOpened(session);
				READER_EVENT_NOTIFICATION hello = new READER_EVENT_NOTIFICATION();
				ReaderEventNotificationData data = new ReaderEventNotificationData();
				UTCTimestamp now = new UTCTimestamp();
				// The timestamp is in microseconds: milliseconds times 1000.
				now.setMicroseconds(new UnsignedLong_DATETIME(System.currentTimeMillis() * 1000));
				data.setTimestamp(now);
				ConnectionAttemptEvent attempt = new ConnectionAttemptEvent();
				attempt.setStatus(new ConnectionAttemptStatusType(0));
				data.setConnectionAttemptEvent(attempt);
				hello.setReaderEventNotificationData(data);
				session.write(hello);
			}
		});
		acceptor.bind();
	}

	public void close() {
		acceptor.close();
	}

	/**
	 * Status code 0 with an empty description, used in every reply.
	 */
	private static LLRPStatus ok() {
		LLRPStatus status = new LLRPStatus();
		status.setStatusCode(new StatusCode(0));
		status.setErrorDescription(new UTF8String_UTF_8(""));
		return status;
	}

	/**
	 * Four antennas, four inputs and four outputs; manufacturer 25882 and model 2001002 match the
	 * rows DeviceServer.impinjReaderOnWS1 inserts. One receive sensitivity entry at index 1
	 * matches that antenna's sensitivity index, and air protocol 1 is given on antenna 1.
	 */
	private static GeneralDeviceCapabilities impinjCapabilities() {
		GeneralDeviceCapabilities c = new GeneralDeviceCapabilities();
		c.setMaxNumberOfAntennaSupported(new UnsignedShort(4));
		c.setCanSetAntennaProperties(new Bit(false));
		c.setHasUTCClockCapability(new Bit(true));
		c.setDeviceManufacturerName(new UnsignedInteger(25882));
		c.setModelName(new UnsignedInteger(2001002));
		c.setReaderFirmwareVersion(new UTF8String_UTF_8("5.0"));
		GPIOCapabilities gpio = new GPIOCapabilities();
		gpio.setNumGPIs(new UnsignedShort(4));
		gpio.setNumGPOs(new UnsignedShort(4));
		c.setGPIOCapabilities(gpio);
		ReceiveSensitivityTableEntry rx = new ReceiveSensitivityTableEntry();
		rx.setIndex(new UnsignedShort(1));
		rx.setReceiveSensitivityValue(new SignedShort(0));
		c.addToReceiveSensitivityTableEntryList(rx);
		PerAntennaAirProtocol air = new PerAntennaAirProtocol();
		air.setAntennaID(new UnsignedShort(1));
		AirProtocolsArray protocols = new AirProtocolsArray();
		protocols.add(new AirProtocols(1));
		air.setProtocolID(protocols);
		c.addToPerAntennaAirProtocolList(air);
		return c;
	}

	/**
	 * One RO_ACCESS_REPORT per tag, with its EPC parsed from hex (radix 16) into an EPC_96.
	 */
	private static RO_ACCESS_REPORT tagReport(String epc) {
		EPC_96 epc96 = new EPC_96();
		epc96.setEPC(new Integer96_HEX(epc, 16));
		TagReportData tag = new TagReportData();
		tag.setEPCParameter(epc96);
		RO_ACCESS_REPORT report = new RO_ACCESS_REPORT();
		report.addToTagReportDataList(tag);
		return report;
	}

	/**
	 * The port and state go into a GPIEvent wrapped in a timestamped READER_EVENT_NOTIFICATION,
	 * the same envelope as the greeting.
	 */
	private static READER_EVENT_NOTIFICATION gpiEvent(int port, boolean high) {
		GPIEvent gpi = new GPIEvent();
		gpi.setGPIPortNumber(new UnsignedShort(port));
		gpi.setGPIEvent(new Bit(high));
		ReaderEventNotificationData data = new ReaderEventNotificationData();
		UTCTimestamp now = new UTCTimestamp();
		now.setMicroseconds(new UnsignedLong_DATETIME(System.currentTimeMillis() * 1000));
		data.setTimestamp(now);
		data.setGPIEvent(gpi);
		READER_EVENT_NOTIFICATION n = new READER_EVENT_NOTIFICATION();
		n.setReaderEventNotificationData(data);
		return n;
	}
}

package obvatia.comm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfReaderBrand;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.bl.uhf.UhfRegion;
import obvatia.bl.uhf.WorkstationUHFReader;

import org.apache.mina.common.IoSession;
import org.junit.jupiter.api.Test;
import org.llrp.ltk.generated.enumerations.AirProtocols;
import org.llrp.ltk.generated.enumerations.AirProtocolsArray;
import org.llrp.ltk.generated.enumerations.ConnectionAttemptStatusType;
import org.llrp.ltk.generated.enumerations.StatusCode;
import org.llrp.ltk.generated.messages.ADD_ROSPEC;
import org.llrp.ltk.generated.messages.CUSTOM_MESSAGE;
import org.llrp.ltk.generated.messages.GET_READER_CAPABILITIES_RESPONSE;
import org.llrp.ltk.generated.messages.READER_EVENT_NOTIFICATION;
import org.llrp.ltk.generated.messages.RO_ACCESS_REPORT;
import org.llrp.ltk.generated.messages.SET_READER_CONFIG;
import org.llrp.ltk.generated.parameters.AISpec;
import org.llrp.ltk.generated.parameters.C1G2InventoryCommand;
import org.llrp.ltk.generated.parameters.ConnectionAttemptEvent;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.generated.parameters.EPC_96;
import org.llrp.ltk.generated.parameters.GPIEvent;
import org.llrp.ltk.generated.parameters.GPIOCapabilities;
import org.llrp.ltk.generated.parameters.GPOWriteData;
import org.llrp.ltk.generated.parameters.GeneralDeviceCapabilities;
import org.llrp.ltk.generated.parameters.LLRPStatus;
import org.llrp.ltk.generated.parameters.PerAntennaAirProtocol;
import org.llrp.ltk.generated.parameters.ReceiveSensitivityTableEntry;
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
import org.weldalia.ltk.generated.custom.messages.IMPINJ_ENABLE_EXTENSIONS_RESPONSE;

/**
 * D5: NewRFIDReader against an Impinj reader played by an acceptor made of ltkjava's classes: the
 * Impinj extensions are enabled, the ROSpec with its Impinj parameters is added and started, tags
 * and GPI events reach the listeners, and an output is set.
 */
class NewRFIDReaderTest {
	private final List<LLRPMessage> received = new ArrayList<LLRPMessage>();
	private LLRPAcceptor acceptor;

	/** The reader: answers each request with status 0 and reports a tag and an input when started. */
	private final LLRPEndpoint impinjReader = new LLRPEndpoint() {
		public void messageReceived(LLRPMessage m) {
			received.add(m);
			try {
				LLRPMessage reply;
				if (m instanceof CUSTOM_MESSAGE) {
					IMPINJ_ENABLE_EXTENSIONS_RESPONSE r = new IMPINJ_ENABLE_EXTENSIONS_RESPONSE();
					r.setLLRPStatus(ok());
					reply = r;
				} else {
					reply = (LLRPMessage) Class.forName(m.getClass().getName() + "_RESPONSE").getConstructor().newInstance();
					reply.getClass().getMethod("setLLRPStatus", LLRPStatus.class).invoke(reply, ok());
					if (reply instanceof GET_READER_CAPABILITIES_RESPONSE) {
						((GET_READER_CAPABILITIES_RESPONSE) reply).setGeneralDeviceCapabilities(impinjCapabilities());
					}
				}
				reply.setMessageID(m.getMessageID());
				acceptor.send(reply);
				if (m.getName().equals("START_ROSPEC")) {
					acceptor.send(tagReport("E20034120000000000001234"));
					acceptor.send(gpiEvent(1, true));
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public void errorOccured(String message) {
		}
	};

	@Test
	void impinjReaderGetsROSpecAndReportsTagsAndInputs() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		acceptor = new LLRPAcceptor(impinjReader, port);
		acceptor.setHandler(new LLRPIoHandlerAdapterImpl(acceptor) {
			@Override
			public void sessionOpened(IoSession session) throws Exception {
				super.sessionOpened(session);
				READER_EVENT_NOTIFICATION hello = new READER_EVENT_NOTIFICATION();
				ReaderEventNotificationData data = new ReaderEventNotificationData();
				UTCTimestamp now = new UTCTimestamp();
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
		try {
			NewRFIDReader reader = new NewRFIDReader();
			reader.setWorkstationUHFReader(workstationReader(port));
			BlockingQueue<String> tags = new LinkedBlockingQueue<String>();
			BlockingQueue<String> inputs = new LinkedBlockingQueue<String>();
			reader.addBarcodeListener(new ABSBarcodeListener() {
				public void barcodeReceived(MultiReadScanEvent event) {
					tags.add(event.getBarcode());
				}

				public void barcodeReceivedAgain(MultiReadScanEvent event) {
				}
			});
			reader.addABSGpiListener(e -> inputs.add(e.getPort() + "=" + e.isState()));

			reader.run();
			reader.enableAndStartROSpec();
			assertEquals("E20034120000000000001234", tags.poll(5, TimeUnit.SECONDS));
			assertEquals("1=true", inputs.poll(5, TimeUnit.SECONDS));
			reader.setGPOStateOnePort(2, true);
			reader.stop();

			assertTrue(received.stream().anyMatch(m -> m instanceof CUSTOM_MESSAGE), "Impinj extensions enabled");
			ADD_ROSPEC add = (ADD_ROSPEC) received.stream().filter(m -> m instanceof ADD_ROSPEC).findFirst().get();
			assertEquals(123, add.getROSpec().getROSpecID().intValue());
			AISpec ai = (AISpec) add.getROSpec().getSpecParameterList().get(0);
			C1G2InventoryCommand cmd = (C1G2InventoryCommand) ai.getInventoryParameterSpecList().get(0)
					.getAntennaConfigurationList().get(0).getAirProtocolInventoryCommandSettingsList().get(0);
			// search mode (23), fixed frequency list (26), low duty cycle (28)
			List<String> subtypes = new ArrayList<String>();
			for (Custom c : cmd.getCustomList()) {
				subtypes.add(c.getParameterSubtype().toString());
			}
			assertEquals("[23, 26, 28]", subtypes.toString());
			GPOWriteData gpo = received.stream().filter(m -> m instanceof SET_READER_CONFIG)
					.flatMap(m -> ((SET_READER_CONFIG) m).getGPOWriteDataList().stream()).findFirst().get();
			assertEquals(2, gpo.getGPOPortNumber().intValue());
			assertTrue(gpo.getGPOData().toBoolean());
		} finally {
			acceptor.close();
		}
	}

	private static WorkstationUHFReader workstationReader(int port) {
		UhfReaderConfiguration cfg = new UhfReaderConfiguration(1L);
		cfg.setIpAddress("127.0.0.1");
		cfg.setPortNumber(port);
		UhfReaderModel model = new UhfReaderModel(1L);
		model.setUhfBrand(new UhfReaderBrand(1L));
		model.getUhfBrand().setBrandNumber(25882);
		cfg.setUhfreadermodel(model);
		cfg.setUhfRegion(new UhfRegion(1L));
		cfg.setFreqAutoset(1);
		UhfAntennaConfiguration antenna = new UhfAntennaConfiguration(1L);
		antenna.setAntennaNumber(1);
		antenna.setActive(true);
		antenna.setTxPowerIndex(10);
		antenna.setRxSensitivityIndex(1);
		ArrayList<UhfAntennaConfiguration> antennas = new ArrayList<UhfAntennaConfiguration>();
		antennas.add(antenna);
		cfg.setAllUhfAntennaConfiguration(antennas);
		WorkstationUHFReader wur = new WorkstationUHFReader(1L);
		wur.setUhfReaderConfiguration(cfg);
		return wur;
	}

	private static LLRPStatus ok() {
		LLRPStatus status = new LLRPStatus();
		status.setStatusCode(new StatusCode(0));
		status.setErrorDescription(new UTF8String_UTF_8(""));
		return status;
	}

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

	private static RO_ACCESS_REPORT tagReport(String epc) {
		EPC_96 epc96 = new EPC_96();
		epc96.setEPC(new Integer96_HEX(epc, 16));
		TagReportData tag = new TagReportData();
		tag.setEPCParameter(epc96);
		RO_ACCESS_REPORT report = new RO_ACCESS_REPORT();
		report.addToTagReportDataList(tag);
		return report;
	}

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

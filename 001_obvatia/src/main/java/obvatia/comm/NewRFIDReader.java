/*
 * Drives an LLRP RFID reader through an ABSLLRPConnector: it prepares the reader, installs one
 * inventory ROSpec and turns incoming tag reports and GPI events into callbacks for registered
 * listeners. run() connects, removes existing specs, restores factory defaults, enables events and
 * GPI ports, and adds a ROSpec built from the WorkstationUHFReader's configuration.
 * enableAndStartROSpec() then begins inventory, and stop() deletes the specs and disconnects.
 * discoveReaderCapabillitiesAndConfiguration() instead reads the reader's capabilities and current
 * configuration and maps them into a new UhfReaderConfiguration. Tag reports arrive in
 * messageReceived(), may be dropped by per-prefix RSSI filters, and are split into first sightings
 * and repeats by a barcode set that is reset whenever inventory starts or specs are deleted.
 */
package obvatia.comm;

import obvatia.bl.uhf.UHFTagFilter;
import obvatia.bl.uhf.UhfAntennaConfiguration;
import obvatia.bl.uhf.UhfDeviceCapabilities;
import obvatia.bl.uhf.UhfReaderBrand;
import obvatia.bl.uhf.UhfReaderConfiguration;
import obvatia.bl.uhf.UhfReaderFrequency;
import obvatia.bl.uhf.UhfReaderModel;
import obvatia.bl.uhf.UhfRegion;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.llrp.ABSGPIChangeEvent;
import obvatia.llrp.ABSGPIChangeListener;
import obvatia.util.ABSUtil;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.llrp.ltk.generated.custom.enumerations.ImpinjFixedFrequencyMode;
import org.llrp.ltk.generated.custom.enumerations.ImpinjInventorySearchType;
import org.llrp.ltk.generated.custom.enumerations.ImpinjLowDutyCycleMode;
import org.llrp.ltk.generated.custom.messages.IMPINJ_ENABLE_EXTENSIONS;
import org.llrp.ltk.generated.custom.messages.IMPINJ_ENABLE_EXTENSIONS_RESPONSE;
import org.llrp.ltk.generated.custom.parameters.ImpinjFixedFrequencyList;
import org.llrp.ltk.generated.custom.parameters.ImpinjGPIDebounceConfiguration;
import org.llrp.ltk.generated.custom.parameters.ImpinjInventorySearchMode;
import org.llrp.ltk.generated.custom.parameters.ImpinjLowDutyCycle;
import org.llrp.ltk.generated.enumerations.AISpecStopTriggerType;
import org.llrp.ltk.generated.enumerations.AirProtocols;
import org.llrp.ltk.generated.enumerations.GPIPortState;
import org.llrp.ltk.generated.enumerations.GetReaderCapabilitiesRequestedData;
import org.llrp.ltk.generated.enumerations.GetReaderConfigRequestedData;
import org.llrp.ltk.generated.enumerations.NotificationEventType;
import org.llrp.ltk.generated.enumerations.ROReportTriggerType;
import org.llrp.ltk.generated.enumerations.ROSpecStartTriggerType;
import org.llrp.ltk.generated.enumerations.ROSpecState;
import org.llrp.ltk.generated.enumerations.ROSpecStopTriggerType;
import org.llrp.ltk.generated.enumerations.StatusCode;
import org.llrp.ltk.generated.interfaces.AirProtocolInventoryCommandSettings;
import org.llrp.ltk.generated.interfaces.AirProtocolUHFRFModeTable;
import org.llrp.ltk.generated.messages.ADD_ROSPEC;
import org.llrp.ltk.generated.messages.ADD_ROSPEC_RESPONSE;
import org.llrp.ltk.generated.messages.CLOSE_CONNECTION;
import org.llrp.ltk.generated.messages.DELETE_ACCESSSPEC;
import org.llrp.ltk.generated.messages.DELETE_ROSPEC;
import org.llrp.ltk.generated.messages.DISABLE_ROSPEC;
import org.llrp.ltk.generated.messages.ENABLE_ROSPEC;
import org.llrp.ltk.generated.messages.GET_READER_CAPABILITIES;
import org.llrp.ltk.generated.messages.GET_READER_CAPABILITIES_RESPONSE;
import org.llrp.ltk.generated.messages.GET_READER_CONFIG;
import org.llrp.ltk.generated.messages.GET_READER_CONFIG_RESPONSE;
import org.llrp.ltk.generated.messages.READER_EVENT_NOTIFICATION;
import org.llrp.ltk.generated.messages.RO_ACCESS_REPORT;
import org.llrp.ltk.generated.messages.SET_READER_CONFIG;
import org.llrp.ltk.generated.messages.START_ROSPEC;
import org.llrp.ltk.generated.messages.STOP_ROSPEC;
import org.llrp.ltk.generated.parameters.AISpec;
import org.llrp.ltk.generated.parameters.AISpecStopTrigger;
import org.llrp.ltk.generated.parameters.AntennaConfiguration;
import org.llrp.ltk.generated.parameters.AntennaProperties;
import org.llrp.ltk.generated.parameters.C1G2InventoryCommand;
import org.llrp.ltk.generated.parameters.C1G2RFControl;
import org.llrp.ltk.generated.parameters.C1G2SingulationControl;
import org.llrp.ltk.generated.parameters.C1G2UHFRFModeTable;
import org.llrp.ltk.generated.parameters.C1G2UHFRFModeTableEntry;
import org.llrp.ltk.generated.parameters.EPCData;
import org.llrp.ltk.generated.parameters.EPC_96;
import org.llrp.ltk.generated.parameters.EventNotificationState;
import org.llrp.ltk.generated.parameters.EventsAndReports;
import org.llrp.ltk.generated.parameters.FixedFrequencyTable;
import org.llrp.ltk.generated.parameters.FrequencyHopTable;
import org.llrp.ltk.generated.parameters.GPIPortCurrentState;
import org.llrp.ltk.generated.parameters.GPOWriteData;
import org.llrp.ltk.generated.parameters.InventoryParameterSpec;
import org.llrp.ltk.generated.parameters.RFReceiver;
import org.llrp.ltk.generated.parameters.RFTransmitter;
import org.llrp.ltk.generated.parameters.ROBoundarySpec;
import org.llrp.ltk.generated.parameters.ROReportSpec;
import org.llrp.ltk.generated.parameters.ROSpec;
import org.llrp.ltk.generated.parameters.ROSpecStartTrigger;
import org.llrp.ltk.generated.parameters.ROSpecStopTrigger;
import org.llrp.ltk.generated.parameters.ReaderEventNotificationSpec;
import org.llrp.ltk.generated.parameters.ReceiveSensitivityTableEntry;
import org.llrp.ltk.generated.parameters.TagReportContentSelector;
import org.llrp.ltk.generated.parameters.TagReportData;
import org.llrp.ltk.generated.parameters.TransmitPowerLevelTableEntry;
import org.llrp.ltk.net.LLRPConnectionAttemptFailedException;
import org.llrp.ltk.net.LLRPEndpoint;
import org.llrp.ltk.types.Bit;
import org.llrp.ltk.types.BitList;
import org.llrp.ltk.types.LLRPMessage;
import org.llrp.ltk.types.LLRPParameter;
import org.llrp.ltk.types.TwoBitField;
import org.llrp.ltk.types.UnsignedByte;
import org.llrp.ltk.types.UnsignedInteger;
import org.llrp.ltk.types.UnsignedIntegerArray;
import org.llrp.ltk.types.UnsignedShort;
import org.llrp.ltk.types.UnsignedShortArray;

/**
 * Implements LLRPEndpoint so the connector created in connect(), which receives this object, can
 * hand asynchronous reader messages to messageReceived() and errors to errorOccured().
 */
public class NewRFIDReader implements LLRPEndpoint {
	/**
	 * Created anew by each connect() and null before the first one, so run() or
	 * discoveReaderCapabillitiesAndConfiguration() must have connected before any method that
	 * sends a message is called.
	 */
	private ABSLLRPConnector reader;
	public static final String ABSLLRP = "ABS.LLRP - ";
	/**
	 * Compared with the manufacturer number the reader reports (run, discovery) or with the brand
	 * stored in the configuration (createAiSpec) to decide whether Impinj custom parameters are
	 * added.
	 */
	private static final int VENDOR_IMPINJ = 25882;
	/**
	 * The one ROSpec ID used by add, enable, start, stop and disable; deletion instead sends ID 0
	 * to remove every ROSpec.
	 */
	private static final int ROSPEC_ID = 123;
	/**
	 * Target width for EPC-96 strings in getEPCString; shorter values are left-padded with
	 * CHAR_FILL.
	 */
	private static final int EPC_96_MAX_LENGTH = 24;
	private static final char CHAR_FILL = '0';
	/**
	 * Used for connecting and for every transaction except enableGPI, which waits a fixed 2000 ms.
	 */
	private int timeoutMilliSeconds = 1000;
	/**
	 * Read by createImpinjLowDutyCycle; while false the low duty cycle mode, empty-field timeout
	 * and field ping interval are all sent as 0.
	 */
	private boolean enableLowDutyCycle = false;
	/**
	 * Passed by addROSpecFailover as the singulation tag population and transit time of the
	 * configuration-based ROSpec.
	 */
	private short tagPopulation = 32;
	private int tagDuration = 0;
	/**
	 * Names of the two EPC parameter types, taken from throwaway instances so getEPCString can
	 * tell a report's EPC parameter apart by getName().
	 */
	private static final String EPC_96_NAME = new EPC_96().getName();
	private static final String EPC_DATA_NAME = new EPCData().getName();
	private WorkstationUHFReader workstationUHFReader;
	/**
	 * Synchronized lists created in the constructor; clearGPIOListenersList and
	 * clearBarcodesListenersList set these fields back to null.
	 */
	private List<ABSGPIChangeListener> gpiChangeListeners;
	private List<ABSBarcodeListener> barcodeListeners;
	/**
	 * Barcodes already reported in the current run; created lazily and cleared by startROSpec,
	 * deleteROSpecs and deleteAccessSpecs, so a new run reports every tag as a first sighting
	 * again.
	 */
	private Set<String> barcodeSet;
	/**
	 * Optional per-prefix RSSI filters applied in receiveBarcodeEvent; while null every tag with
	 * an EPC is passed on.
	 */
	private List<UHFTagFilter> tagFilterListRSSIOffset;
	private Logger logger = Logger.getLogger(NewRFIDReader.class);

	public NewRFIDReader() {
		if (logger.isDebugEnabled()) {
			logger.debug("NewRFIDReader created");
		}
		// Only the listener lists are prepared here; the barcode set stays null until
		// clearBarcodeSet or the first received barcode creates it.
		initListenerList();
	}

	private void initListenerList() {
		if (gpiChangeListeners == null) {
			gpiChangeListeners = Collections
					.synchronizedList(new ArrayList<ABSGPIChangeListener>());
		}
		if (barcodeListeners == null) {
			barcodeListeners = Collections
					.synchronizedList(new ArrayList<ABSBarcodeListener>());
		}
	}

	/**
	 * Empties the existing set in place or creates it when missing, so the next sighting of any
	 * barcode goes to barcodeReceived rather than barcodeReceivedAgain.
	 */
	public void clearBarcodeSet(){
		if(barcodeSet != null){
			barcodeSet.clear();
		} else {
			barcodeSet = createNewBarcodeSet();
		}
	}
	
	/**
	 * Each single call on the returned set is synchronized; the contains-then-add pair in
	 * receiveBarcode depends on that method being synchronized as well.
	 */
	private Set<String> createNewBarcodeSet() {
		return Collections
				.synchronizedSet(new HashSet<String>());
	}

	
	/**
	 * Builds one antenna's configuration around the inventory command passed in; createAiSpec
	 * passes the same C1G2InventoryCommand instance for every antenna, so all antennas share its
	 * settings.
	 */
	private AntennaConfiguration createAntennaConfiguration(
			UnsignedShort antennaID, UnsignedShort txChannelIndex,
			UnsignedShort txHopTableID, UnsignedShort txPower,
			UnsignedShort receiverSensitivity,
			C1G2InventoryCommand airProtocolInventoryCommandSettings) {
		AntennaConfiguration conf = new AntennaConfiguration();
		conf.setAntennaID(antennaID);

		conf.addToAirProtocolInventoryCommandSettingsList(airProtocolInventoryCommandSettings);

		RFTransmitter rFTransmitter = createRFTransmiter(txChannelIndex,
				txHopTableID, txPower);
		conf.setRFTransmitter(rFTransmitter);

		// Sensitivity index 1 is sent as no RFReceiver at all; extractConfiguredAntennas reads a
		// missing receiver back as index 1, so the value round-trips.
		if (receiverSensitivity.intValue() != 1) {
			RFReceiver rFReceiver = createRFReceiver(receiverSensitivity);
			conf.setRFReceiver(rFReceiver);
		}

		return conf;
	}

	private RFReceiver createRFReceiver(UnsignedShort receiverSensitivity) {
		RFReceiver rFReceiver = new RFReceiver();
		rFReceiver.setReceiverSensitivity(receiverSensitivity);
		return rFReceiver;
	}

	/**
	 * All three values come from createAiSpec: hop table and channel from the first stored
	 * frequency, transmit power index from the antenna.
	 */
	private RFTransmitter createRFTransmiter(UnsignedShort txChannelIndex,
			UnsignedShort txHopTableID, UnsignedShort txPower) {
		RFTransmitter rFTransmitter = new RFTransmitter();
		rFTransmitter.setChannelIndex(txChannelIndex);
		rFTransmitter.setHopTableID(txHopTableID);
		rFTransmitter.setTransmitPower(txPower);
		return rFTransmitter;
	}

	/**
	 * Default used when no WorkstationUHFReader is set: the AISpec targets antenna 0 with no
	 * antenna, frequency or singulation settings, and the population and duration arguments go
	 * unused because the configuration is null.
	 */
	private ROSpec buildROSpec() throws Exception {
		return buildROSpec(null, (short) 32, 0);
	}

	/**
	 * Assembles the ROSpec under ROSPEC_ID with priority 0 and state 0, one AISpec and a report
	 * spec whose content selector comes from createTagReportContentSelector.
	 */
	private ROSpec buildROSpec(
			UhfReaderConfiguration uhfReaderConfiguration,
			short tagPopulation, int tagDuration) throws Exception {

		ROSpec roSpec = new ROSpec();
		roSpec.setPriority(new UnsignedByte(0));
		roSpec.setCurrentState(new ROSpecState(0));
		roSpec.setROSpecID(new UnsignedInteger(ROSPEC_ID));

		ROBoundarySpec roBoundarySpec = createRoBoundarySpec();
		roSpec.setROBoundarySpec(roBoundarySpec);

		// A null configuration selects the bare AISpec; otherwise antennas, frequencies, session
		// and vendor extensions are all taken from the configuration.
		AISpec aiSpec = uhfReaderConfiguration == null ? createAiSpec()
				: createAiSpec(uhfReaderConfiguration, tagPopulation, tagDuration);
		roSpec.addToSpecParameterList(aiSpec);

		ROReportSpec roReportSpec = createRoReportSpec();
		TagReportContentSelector reportContent = createTagReportContentSelector();
		roReportSpec.setTagReportContentSelector(reportContent);

		roSpec.setROReportSpec(roReportSpec);

		return roSpec;
	}

	/**
	 * Report trigger type 2 and N = 1 are fixed here and do not depend on the configuration.
	 */
	private ROReportSpec createRoReportSpec() {
		ROReportSpec roReportSpec = new ROReportSpec();
		roReportSpec.setROReportTrigger(new ROReportTriggerType(2));
		roReportSpec.setN(new UnsignedShort(1));
		return roReportSpec;
	}

	/**
	 * Start and stop triggers are both type 0 with no duration; this class itself starts and stops
	 * the spec through startROSpec and stopROSpec.
	 */
	private ROBoundarySpec createRoBoundarySpec() {

		ROBoundarySpec roBoundarySpec = new ROBoundarySpec();

		ROSpecStartTrigger startTrig = new ROSpecStartTrigger();
		startTrig.setROSpecStartTriggerType(new ROSpecStartTriggerType(0));
		roBoundarySpec.setROSpecStartTrigger(startTrig);

		ROSpecStopTrigger stopTrig = new ROSpecStopTrigger();
		stopTrig.setDurationTriggerValue(new UnsignedInteger(0));
		stopTrig.setROSpecStopTriggerType(new ROSpecStopTriggerType(0));
		roBoundarySpec.setROSpecStopTrigger(stopTrig);
		return roBoundarySpec;
	}

	/**
	 * Peak RSSI must stay enabled, because receiveBarcodeEvent reads tag.getPeakRSSI() whenever
	 * RSSI filters are set; antenna ID, access spec ID and first-seen timestamp are requested as
	 * well.
	 */
	private TagReportContentSelector createTagReportContentSelector() {
		TagReportContentSelector reportContent = new TagReportContentSelector();
		reportContent.setEnableAccessSpecID(new Bit(true));
		reportContent.setEnableAntennaID(new Bit(true));
		reportContent.setEnableChannelIndex(new Bit(false));
		reportContent.setEnableFirstSeenTimestamp(new Bit(true));
		reportContent.setEnableInventoryParameterSpecID(new Bit(false));
		reportContent.setEnableLastSeenTimestamp(new Bit(false));
		reportContent.setEnablePeakRSSI(new Bit(true));
		reportContent.setEnableROSpecID(new Bit(false));
		reportContent.setEnableSpecIndex(new Bit(false));
		reportContent.setEnableTagSeenCount(new Bit(false));
		return reportContent;
	}

	/**
	 * Sends IMPINJ_ENABLE_EXTENSIONS with a three-bit version field in which the loop first clears
	 * every bit and then only bit 2 is set; the response is returned unchecked and both callers
	 * ignore it.
	 */
	private IMPINJ_ENABLE_EXTENSIONS_RESPONSE enableImpinjExt()
			throws TimeoutException {

		IMPINJ_ENABLE_EXTENSIONS_RESPONSE response = null;

		IMPINJ_ENABLE_EXTENSIONS message = new IMPINJ_ENABLE_EXTENSIONS();
		BitList data = new BitList(3);
		for (int i = 0; i < 3; i++) {
			data.clear(i);
		}
		data.set(2);
		message.setVersion(data);
		response = (IMPINJ_ENABLE_EXTENSIONS_RESPONSE) reader.transact(message, timeoutMilliSeconds);
		return response;

	}

	/**
	 * Default AISpec on antenna ID 0 with a single inventory parameter spec (protocol 1, ID 1) and
	 * no antenna configurations.
	 */
	private AISpec createAiSpec() {
		AISpec aispec = new AISpec();
		
		AISpecStopTrigger aiStopTrigger = createAISpecStopTrigger();
		aispec.setAISpecStopTrigger(aiStopTrigger);

		UnsignedShortArray antennaIDs = new UnsignedShortArray();
		antennaIDs.add(new UnsignedShort(0));
		aispec.setAntennaIDs(antennaIDs);

		InventoryParameterSpec inventoryParam = new InventoryParameterSpec();
		inventoryParam.setProtocolID(new AirProtocols(1));
		inventoryParam.setInventoryParameterSpecID(new UnsignedShort(1));

		aispec.addToInventoryParameterSpecList(inventoryParam);
		return aispec;
	}

	/**
	 * Builds the configured AISpec: one inventory command shared by all active antennas, with
	 * Impinj extensions when the configuration's brand matches, and transmitter values derived
	 * from the stored frequency list.
	 */
	private AISpec createAiSpec(
			UhfReaderConfiguration uhfReaderConfiguration, short tagPopulation,
			int tagTransitTime) {
		InventoryParameterSpec inventoryParam = new InventoryParameterSpec();
		inventoryParam.setProtocolID(new AirProtocols(1));
		inventoryParam.setInventoryParameterSpecID(new UnsignedShort(123));

		// The brand comes from the stored configuration, not from the connected reader, and falls
		// back to 0, which does not match VENDOR_IMPINJ, when the model or brand is missing.
		long brandNumber = uhfReaderConfiguration.getUhfreadermodel() != null
				&& uhfReaderConfiguration.getUhfreadermodel()
						.getUhfBrand() != null ? uhfReaderConfiguration
				.getUhfreadermodel().getUhfBrand().getBrandNumber() : 0;

		C1G2InventoryCommand invCmd =  new C1G2InventoryCommand();
		invCmd.setTagInventoryStateAware(new Bit(false));
		C1G2RFControl rfControl = new C1G2RFControl();
		// Mode index from the configuration, which discovery fills from the reader's first antenna
		// configuration; Tari is sent as 0.
		rfControl.setModeIndex(new UnsignedShort(uhfReaderConfiguration
				.getReaderMode()));
		rfControl.setTari(new UnsignedShort(0));
		invCmd.setC1G2RFControl(rfControl);
		C1G2SingulationControl c1g2SingCtrl = createC1G2SingulationControl(
				uhfReaderConfiguration, tagPopulation, tagTransitTime);
		invCmd.setC1G2SingulationControl(c1g2SingCtrl);

		// Impinj-only custom parameters are attached to the inventory command in this order:
		// search mode, fixed frequency list, low duty cycle.
		if (brandNumber == VENDOR_IMPINJ) {
			invCmd.addToCustomList(getImpinjInventorySearchModeFromConfiguration(uhfReaderConfiguration));

			ImpinjFixedFrequencyList freqList = new ImpinjFixedFrequencyList();
			UnsignedShortArray array = new UnsignedShortArray();
			// A missing region, or one with fixed mode disabled, sends mode 0 with an empty
			// channel list; addROSpec inverts this region flag when adding the ROSpec fails.
			boolean regionAllowsFreqList = uhfReaderConfiguration
					.getUhfRegion() != null
					&& !uhfReaderConfiguration.getUhfRegion()
							.isDisableFixedFreqMode();
			if (regionAllowsFreqList) {
				// freqAutoset 2 sends mode 2 with the active channels; any other value sends mode
				// 1 with an empty channel list.
				switch (uhfReaderConfiguration.getFreqAutoset()) {
				case 2:
					freqList.setFixedFrequencyMode(new ImpinjFixedFrequencyMode(
							2));

					ArrayList<UhfReaderFrequency> freqs = uhfReaderConfiguration
							.getAllUhfReaderFrequency();
					// A null frequency list is treated as empty, which sends mode 2 with no
					// channels.
					if (freqs == null) {
						freqs = new ArrayList<UhfReaderFrequency>();
					}
					for (Iterator<UhfReaderFrequency> it = freqs.iterator(); it
							.hasNext();) {
						UhfReaderFrequency f = it.next();
						if (f.isActive()) {
							// Stored channel indices start at 0 (see generateFrequencies), so 1 is
							// added: active entries at indices 0 and 3 go out as channels 1 and 4.
							array.add(new UnsignedShort(
									1 + f.getChannelIndex()));
						}
					}
					break;
				default:
					freqList.setFixedFrequencyMode(new ImpinjFixedFrequencyMode(
							1));
					break;
				}
			} else {
				freqList.setFixedFrequencyMode(new ImpinjFixedFrequencyMode(0));
			}
			freqList.setChannelList(array);
			invCmd.addToCustomList(freqList);
			ImpinjLowDutyCycle cycle = createImpinjLowDutyCycle(uhfReaderConfiguration);
			invCmd.addToCustomList(cycle);
		}

		UnsignedShort txHopTableID;
		UnsignedShort txChannelIndex;
		ArrayList<UhfReaderFrequency> freqs = uhfReaderConfiguration
				.getAllUhfReaderFrequency();
		// Hop table and channel come from the first stored frequency whether or not it is active;
		// with no frequencies, hop table 0 and channel 1 are used. Example: a first entry with hop
		// table 2 and index 0 gives hop table 2, channel 1.
		if (freqs == null || freqs.isEmpty()) {
			txHopTableID = new UnsignedShort(0);
			txChannelIndex = new UnsignedShort(1);
		} else {
			txHopTableID = new UnsignedShort(freqs.get(0).getHopTableId());
			txChannelIndex = new UnsignedShort(1 + freqs.get(0)
					.getChannelIndex());
		}

		ArrayList<UhfAntennaConfiguration> antennaConfigurations = uhfReaderConfiguration
				.getAllUhfAntennaConfiguration();
		// A null antenna list is treated as empty, which leaves both the AISpec antenna list and
		// the antenna configurations empty.
		if (antennaConfigurations == null) {
			antennaConfigurations = new ArrayList<UhfAntennaConfiguration>();
		}
		UnsignedShortArray antennaIDs = new UnsignedShortArray();
		for (UhfAntennaConfiguration aCfg : antennaConfigurations) {
			// Inactive antennas are left out of both the AISpec antenna list and the antenna
			// configurations.
			if (!aCfg.isActive()) {
				continue;
			}
			UnsignedShort txPower = new UnsignedShort(aCfg.getTxPowerIndex());
			UnsignedShort receiverSensitivity = new UnsignedShort(
					aCfg.getRxSensitivityIndex());
			UnsignedShort antennaId = new UnsignedShort(aCfg.getAntennaNumber());
			antennaIDs.add(antennaId);

			// Every active antenna receives the same hop table and channel but its own power and
			// sensitivity indexes.
			AntennaConfiguration antennaConfig = createAntennaConfiguration(
					antennaId, txChannelIndex, txHopTableID, txPower,
					receiverSensitivity, invCmd);
			inventoryParam.addToAntennaConfigurationList(antennaConfig);
		}

		AISpec aispec = new AISpec();
		// Unlike the default AISpec, the antenna list here holds only the active antenna numbers,
		// in configuration order.
		aispec.setAntennaIDs(antennaIDs);
		
		AISpecStopTrigger aISpecStopTrigger = createAISpecStopTrigger();
		aispec.setAISpecStopTrigger(aISpecStopTrigger);
		
		aispec.addToInventoryParameterSpecList(inventoryParam);
		return aispec;
	}

	/**
	 * Search modes 1 to 3 pass through unchanged; any other configured value, 0 included, is sent
	 * as 0.
	 */
	private ImpinjInventorySearchMode getImpinjInventorySearchModeFromConfiguration(
			UhfReaderConfiguration uhfReaderConfiguration) {
		ImpinjInventorySearchMode searchMode = new ImpinjInventorySearchMode();

		switch (uhfReaderConfiguration.getSearchMode()) {
		case 1:
			searchMode.setInventorySearchMode(new ImpinjInventorySearchType(1));
			break;
		case 2:
			searchMode.setInventorySearchMode(new ImpinjInventorySearchType(2));
			break;
		case 3:
			searchMode.setInventorySearchMode(new ImpinjInventorySearchType(3));
			break;
		default:
			searchMode.setInventorySearchMode(new ImpinjInventorySearchType(0));
			break;
		}

		return searchMode;
	}

	/**
	 * Type 0 with zero duration, shared by both AISpec builders.
	 */
	private AISpecStopTrigger createAISpecStopTrigger() {
		AISpecStopTrigger aISpecStopTrigger = new AISpecStopTrigger();
		aISpecStopTrigger
				.setAISpecStopTriggerType(new AISpecStopTriggerType(0));
		aISpecStopTrigger.setDurationTrigger(new UnsignedInteger(0));
		return aISpecStopTrigger;
	}

	/**
	 * Timeout and ping interval come from the configuration only while enableLowDutyCycle is set;
	 * the configured values are cast to int before becoming UnsignedShorts.
	 */
	private ImpinjLowDutyCycle createImpinjLowDutyCycle(
			UhfReaderConfiguration uhfReaderConfiguration) {
		ImpinjLowDutyCycle cycle = new ImpinjLowDutyCycle();
		cycle.setLowDutyCycleMode(new ImpinjLowDutyCycleMode(
				enableLowDutyCycle ? 1 : 0));
		cycle.setEmptyFieldTimeout(new UnsignedShort(
				enableLowDutyCycle ? (int)uhfReaderConfiguration.getLDCEmptyFieldTimeout() : 0));
		cycle.setFieldPingInterval(new UnsignedShort(
				enableLowDutyCycle ? (int)uhfReaderConfiguration.getLDCFieldPingInterval() : 0));
		return cycle;
	}

	/**
	 * The session comes from createTwoBitFieldSession; tag population and transit time are passed
	 * through, which via addROSpecFailover are the fields' values, 32 and 0 unless changed.
	 */
	private C1G2SingulationControl createC1G2SingulationControl(
			UhfReaderConfiguration uhfReaderConfiguration, short tagPopulation,
			int tagTransitTime) {
		C1G2SingulationControl c1g2SingCtrl = new C1G2SingulationControl();
		TwoBitField session = createTwoBitFieldSession(uhfReaderConfiguration);
		c1g2SingCtrl.setSession(session);
		c1g2SingCtrl.setTagPopulation(new UnsignedShort(tagPopulation));
		c1g2SingCtrl.setTagTransitTime(new UnsignedInteger(tagTransitTime));
		return c1g2SingCtrl;
	}

	/**
	 * Maps session numbers onto the two bits: 1 clears bit 0 and sets bit 1, 2 sets bit 0 and
	 * clears bit 1, 3 sets both, and any other value clears both.
	 */
	private TwoBitField createTwoBitFieldSession(
			UhfReaderConfiguration uhfReaderConfiguration) {
		TwoBitField session = new TwoBitField();

		switch (uhfReaderConfiguration.getSessionNumber()) {
		case 1:
			session.clear(0);
			session.set(1);
			break;
		case 2:
			session.set(0);
			session.clear(1);
			break;
		case 3:
			session.set(0);
			session.set(1);
			break;
		default:
			session.clear(0);
			session.clear(1);
			break;
		}
		return session;
	}

	/**
	 * Enables GPI ports 1 to 4 with state 0 in one SET_READER_CONFIG without factory reset; for
	 * the Impinj brand, ports 1 and 2 also get a 20 ms debounce. The response is not checked.
	 */
	private void enableGPI(long brandNumber) throws Exception {
		SET_READER_CONFIG msg = new SET_READER_CONFIG();

		List<GPIPortCurrentState> list = new ArrayList<GPIPortCurrentState>();
		GPIPortCurrentState[] gpiState = new GPIPortCurrentState[4];
		for (int i = 0; i < 4; i++) {
			gpiState[i] = new GPIPortCurrentState();
			gpiState[i].setGPIPortNum(new UnsignedShort(i + 1));
			gpiState[i].setConfig(new Bit(true));
			gpiState[i].setState(new GPIPortState(0));
			list.add(gpiState[i]);
		}
		msg.setResetToFactoryDefault(new Bit(false));
		msg.setGPIPortCurrentStateList(list);

		// run() passes -1 unless the reader reported VENDOR_IMPINJ, so the debounce parameters are
		// only sent after enableImpinjExt has run.
		if (brandNumber == VENDOR_IMPINJ) {
			ImpinjGPIDebounceConfiguration debounceConfig = new ImpinjGPIDebounceConfiguration();
			debounceConfig.setGPIPortNum(new UnsignedShort(1));
			debounceConfig.setGPIDebounceTimerMSec(new UnsignedInteger(20));
			msg.addToCustomList(debounceConfig);
			debounceConfig = new ImpinjGPIDebounceConfiguration();
			debounceConfig.setGPIPortNum(new UnsignedShort(2));
			debounceConfig.setGPIDebounceTimerMSec(new UnsignedInteger(20));
			msg.addToCustomList(debounceConfig);
		}
		reader.transact(msg, 2000);
	}
	
	/**
	 * run() calls this before enableGPIEvents and enableGPI, since a factory reset sent after them
	 * would discard what they configure.
	 */
	private void restoreFactoryDefaultConfiguration() throws Exception{
		SET_READER_CONFIG readerConfig = new SET_READER_CONFIG();
		readerConfig.setResetToFactoryDefault(new Bit(true));
		reader.transact(readerConfig, timeoutMilliSeconds);
	}

	/**
	 * Turns on reader event notification type 1 and disables holding events on reconnect; any
	 * exception is swallowed, so run() goes on even if this request fails.
	 */
	private void enableGPIEvents() throws Exception {
		try {
			SET_READER_CONFIG readerConfig = new SET_READER_CONFIG();
			readerConfig.setResetToFactoryDefault(new Bit(false));

			EventsAndReports eAndR = new EventsAndReports();
			eAndR.setHoldEventsAndReportsUponReconnect(new Bit(false));

			readerConfig.setEventsAndReports(eAndR);

			ReaderEventNotificationSpec notificationSpec = new ReaderEventNotificationSpec();
			EventNotificationState eventState = new EventNotificationState();

			eventState.setEventType(new NotificationEventType(1));
			eventState.setNotificationState(new Bit(true));

			notificationSpec.addToEventNotificationStateList(eventState);
			readerConfig.setReaderEventNotificationSpec(notificationSpec);
			reader.transact(readerConfig, timeoutMilliSeconds);
		} catch (Exception e) {
		}
	}

	/**
	 * Requests the full configuration with zero for requested data, antenna, GPI port and GPO
	 * port. On any failure the connection is closed before the exception is rethrown, so the
	 * caller has to reconnect before sending anything else.
	 */
	public GET_READER_CONFIG_RESPONSE discoverReaderConfig()
			throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "discoverReaderConfig()");
		GET_READER_CONFIG_RESPONSE response = null;
		try {
			GET_READER_CONFIG readerConfig = new GET_READER_CONFIG();
			readerConfig.setRequestedData(new GetReaderConfigRequestedData(0));
			readerConfig.setAntennaID(new UnsignedShort(0));
			readerConfig.setGPIPortNum(new UnsignedShort(0));
			readerConfig.setGPOPortNum(new UnsignedShort(0));
			response = (GET_READER_CONFIG_RESPONSE) reader.transact(
					readerConfig, timeoutMilliSeconds);
		} catch (Exception e) {
			disconnect();
			throw e;
		}
		return response;
	}

	/**
	 * Requests capabilities with requested data 0; the empty response created first is either
	 * replaced by the reply or abandoned when transact throws.
	 */
	public GET_READER_CAPABILITIES_RESPONSE discoverReaderCapabilities() throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "discoverReaderCapabilities()");
		GET_READER_CAPABILITIES_RESPONSE response = null;
		GET_READER_CAPABILITIES readCap = new GET_READER_CAPABILITIES();
		try {
			GetReaderCapabilitiesRequestedData capData = new GetReaderCapabilitiesRequestedData(
					0);
			readCap.setRequestedData(capData);
			response = new GET_READER_CAPABILITIES_RESPONSE();
			response = (GET_READER_CAPABILITIES_RESPONSE) reader.transact(readCap, timeoutMilliSeconds);
		} catch (Exception e) {
			throw e;
		}
		return response;
	}


	/**
	 * Returns true only when the configuration reply carries status code 0; a failed request
	 * throws after discoverReaderConfig has disconnected, and false comes only from a null reply.
	 */
	public boolean testDeviceConnectivity() throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "testDeviceConnectivity()");
		GET_READER_CONFIG_RESPONSE response = discoverReaderConfig();
		
		if(response != null ){
			return response.getLLRPStatus().getStatusCode().equals(new StatusCode(0));
		} else {
			return false;
		}
	}
	
	/**
	 * If adding fails, the region's fixed-frequency flag is inverted and the add is retried once;
	 * a second failure propagates with the flag left inverted, while success reports the new flag
	 * value to addROSpecFailoverHook. The retry needs the workstation reader, its configuration
	 * and its region to be non-null.
	 */
	private void addROSpec() throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "addROSpec()");
		try {
			addROSpecFailover();
		} catch (Exception e) {
			// retry once with the fixed frequency mode of the region toggled
			workstationUHFReader.getUhfReaderConfiguration().getUhfRegion()
					.setDisableFixedFreqMode(
							!workstationUHFReader
									.getUhfReaderConfiguration()
									.getUhfRegion().isDisableFixedFreqMode());
			addROSpecFailover();
			addROSpecFailoverHook(workstationUHFReader
					.getUhfReaderConfiguration().getUhfRegion()
					.isDisableFixedFreqMode());
		}
	}

	/**
	 * Called only after a successful retry in addROSpec, with the region's disable flag as it
	 * stands after the toggle; does nothing here, so subclasses can react to the changed mode.
	 */
	protected void addROSpecFailoverHook(boolean enabledFixedFrequencyMode) {
	}

	/**
	 * Uses the workstation reader's configuration when one is set and the default spec otherwise;
	 * any status other than code 0 becomes an exception carrying the reader's error description.
	 */
	private void addROSpecFailover() throws Exception {
		
		ROSpec roSpec = null;
		if (workstationUHFReader != null) {
			roSpec = buildROSpec(
					workstationUHFReader.getUhfReaderConfiguration(),
					tagPopulation, tagDuration);
		} else {
			roSpec = buildROSpec();
		}
		ADD_ROSPEC roSpecMsg = new ADD_ROSPEC();
		roSpecMsg.setROSpec(roSpec);
		ADD_ROSPEC_RESPONSE response = (ADD_ROSPEC_RESPONSE) reader.transact(roSpecMsg, timeoutMilliSeconds);
		StatusCode status = response.getLLRPStatus().getStatusCode();

		if (!status.equals(new StatusCode(0))) {
			throw new Exception(
					"Error adding Reader Operation Specification! "
							+ response.getLLRPStatus().getErrorDescription()
									.toString());
		}
	}

	

	/**
	 * enableAndStartROSpec calls this before startROSpec; both address the spec that addROSpec
	 * added under ROSPEC_ID.
	 */
	public void enableROSpec() throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "enableROSpec()");
		ENABLE_ROSPEC enable = new ENABLE_ROSPEC();
		enable.setROSpecID(new UnsignedInteger(ROSPEC_ID));
		reader.transact(enable, timeoutMilliSeconds);
	}

	public void startROSpec() throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "startROSpec()");
		START_ROSPEC start = new START_ROSPEC();
		start.setROSpecID(new UnsignedInteger(ROSPEC_ID));
		try {
			// The barcode set is cleared before START_ROSPEC is sent, so every tag from the new
			// run arrives as a first sighting; the catch only rethrows.
			clearBarcodeSet();
			reader.transact(start, timeoutMilliSeconds);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Stops before disabling, the reverse of the order used by enableAndStartROSpec.
	 */
	public void disableAndStopROSpec() throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "disableAndStopROSpec()");
		stopROSpec();
		disableROSpec();
	}

	private void disableROSpec() throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "disableROSpec()");
		DISABLE_ROSPEC disable = new DISABLE_ROSPEC();
		disable.setROSpecID(new UnsignedInteger(ROSPEC_ID));
		reader.transact(disable, timeoutMilliSeconds);
	}

	public void stopROSpec() throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "stopROSpec()");
		STOP_ROSPEC stop = new STOP_ROSPEC();
		stop.setROSpecID(new UnsignedInteger(ROSPEC_ID));
		reader.transact(stop, timeoutMilliSeconds);
	}

	/**
	 * Only sends CLOSE_CONNECTION; the local connector is left as it is, and stop() is what calls
	 * disconnect().
	 */
	public void closeReaderConnection() throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "closeReaderConnection()");
		CLOSE_CONNECTION closeConnection = new CLOSE_CONNECTION();
		reader.transact(closeConnection, timeoutMilliSeconds);
	}

	/**
	 * Writes all four outputs in one message: listed ports get the given state and all others are
	 * set to false. Example: portNum [2] with true sets port 2 high and ports 1, 3 and 4 low.
	 * Exceptions are swallowed, so a failure goes unreported.
	 */
	public void setGPOState(List<Integer> portNum, boolean state){
		try {
			SET_READER_CONFIG readerConfig = new SET_READER_CONFIG();
			readerConfig.setResetToFactoryDefault(new Bit(false));
			List<GPOWriteData> writeDataListUP = new ArrayList<GPOWriteData>(4);
			GPOWriteData writeDataUP;
			for (int i = 1; i <= 4; i++) {
				writeDataUP = new GPOWriteData();
				writeDataUP.setGPOPortNumber(new UnsignedShort(i));
				writeDataUP.setGPOData(new Bit(portNum.contains(i) ? state : false));
				writeDataListUP.add(writeDataUP);
			}
			readerConfig.setGPOWriteDataList(writeDataListUP);
			reader.transact(readerConfig, timeoutMilliSeconds);
		} catch (Exception e) {
		}	
	}
	
	/**
	 * Writes only the given port and leaves the other outputs untouched; exceptions are swallowed
	 * as in setGPOState.
	 */
	public void setGPOStateOnePort(Integer portNum, boolean state){
		try {
			SET_READER_CONFIG readerConfig = new SET_READER_CONFIG();
			readerConfig.setResetToFactoryDefault(new Bit(false));
			List<GPOWriteData> writeDataListUP = new ArrayList<GPOWriteData>(4);
			GPOWriteData writeDataUP;
			writeDataUP = new GPOWriteData();
			writeDataUP.setGPOPortNumber(new UnsignedShort(portNum));
			writeDataUP.setGPOData(new Bit(state));
			writeDataListUP.add(writeDataUP);
			
			readerConfig.setGPOWriteDataList(writeDataListUP);
			reader.transact(readerConfig, timeoutMilliSeconds);
		} catch (Exception e) {
		}	
	}
	
	/**
	 * ID 0 removes every ROSpec on the reader, including specs left by earlier sessions; the
	 * barcode set is reset before the message is sent.
	 */
	private void deleteROSpecs() throws Exception
	{
		ABSUtil.logMessage(logger, Level.INFO, "deleteROSpecs()");
		DELETE_ROSPEC del = new DELETE_ROSPEC();
		del.setROSpecID(new UnsignedInteger(0));
		clearBarcodeSet();
		reader.transact(del, timeoutMilliSeconds);
	}
	
	/**
	 * Access spec ID 0 likewise removes every access spec, and the barcode set is reset here as
	 * well.
	 */
	private void deleteAccessSpecs() throws Exception
	{
		DELETE_ACCESSSPEC del = new DELETE_ACCESSSPEC();
		del.setAccessSpecID(new UnsignedInteger(0));
		clearBarcodeSet();
		reader.transact(del, timeoutMilliSeconds);
	}

	
	/**
	 * Replaces any previous connector with a new one bound to this endpoint. run() disconnects an
	 * old connected connector first; discovery does not. Connection failures propagate unchanged.
	 */
	private void connect(String hostname, int port) throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "connect()");
		reader = new ABSLLRPConnector(this, hostname, port, timeoutMilliSeconds);
		try {
			reader.connect(timeoutMilliSeconds);
		} catch (LLRPConnectionAttemptFailedException e) {
			throw e;
		}
	}

	/**
	 * Does nothing to the connector when none has been created; the reference is kept afterwards,
	 * so run() and stop() can still ask it isConnected().
	 */
	private void disconnect() {
		ABSUtil.logMessage(logger, Level.INFO, "disconnect()");
		if (logger.isDebugEnabled()) {
			logger.debug("\tdisconnect " + reader);
		}

		if (reader != null) {
			reader.disconnect();
		}
	}

	/**
	 * Empties both listener lists and then leaves both fields null.
	 */
	public void clearListenersList() {
		clearGPIOListenersList();
		clearBarcodesListenersList();
	}

	private void clearGPIOListenersList() {
		if (gpiChangeListeners != null) {
			gpiChangeListeners.clear();
			gpiChangeListeners = null;
		}
	}

	public void clearBarcodesListenersList() {
		if (barcodeListeners != null) {
			barcodeListeners.clear();
			barcodeListeners = null;
		}
	}

	/**
	 * Takes host and port from the workstation reader's configuration, so setWorkstationUHFReader
	 * must be called first.
	 */
	public void run() throws Exception {
		run(workstationUHFReader.getUhfReaderConfiguration().getIpAddress(),
				workstationUHFReader.getUhfReaderConfiguration().getPortNumber());
	}
	
	/**
	 * Full setup in a fixed order: drop any open connection, connect, delete old ROSpecs and
	 * access specs, restore factory defaults, then enable events and GPI ports, read capabilities,
	 * enable Impinj extensions for that vendor and add the ROSpec. Inventory does not start here;
	 * call enableAndStartROSpec() afterwards.
	 */
	public void run(String hostname, int port) throws Exception {

		if (reader != null && reader.isConnected()) {
			disconnect();
		}
		connect(hostname, port);
		deleteROSpecs();
		deleteAccessSpecs();
		restoreFactoryDefaultConfiguration();
		enableGPIEvents();
		GET_READER_CAPABILITIES_RESPONSE responseCapab = discoverReaderCapabilities();
		// brand stays -1 unless the reported manufacturer equals VENDOR_IMPINJ; createAiSpec
		// decides about Impinj parameters separately, from the stored configuration's brand.
		long brand = -1L;
		UhfReaderModel uhfReaderModel = extractUhfReaderModel(responseCapab);
		if (uhfReaderModel != null
				&& uhfReaderModel.getUhfBrand() != null
				&& uhfReaderModel.getUhfBrand().getBrandNumber() == VENDOR_IMPINJ) {
			brand = uhfReaderModel.getUhfBrand().getBrandNumber();
			enableImpinjExt();
		}
		enableGPI(brand);
		addROSpec();
	}

	/**
	 * Next step after run(): enable, then start, the ROSpec that run() added.
	 */
	public void enableAndStartROSpec() throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "enableAndStartROSpec()");
		enableROSpec();
		startROSpec();
	}

	/**
	 * Specs are deleted only while connected, and the finally block disconnects even when a
	 * deletion throws.
	 */
	public void stop() throws Exception {
		ABSUtil.logMessage(logger, Level.INFO, "stop()");
		try {
			if (reader != null && reader.isConnected()) {
				deleteROSpecs();
				deleteAccessSpecs();
			}
		} finally {
			disconnect();
		}
	}


	
	/**
	 * Connects and clears specs without a factory reset, then builds a new configuration with ID
	 * -1 from the capabilities and current configuration. Impinj extensions are enabled before the
	 * configuration is read. The connection stays open when this returns normally.
	 */
	public UhfReaderConfiguration discoveReaderCapabillitiesAndConfiguration(String hostname, int port, FileWriter logFileWriter) throws Exception{
		ABSUtil.logMessage(logger, Level.INFO, "discoverReaderCapabilitiesAndConfiguration()");
		connect(hostname, port);
		deleteROSpecs();
		deleteAccessSpecs();
		
		GET_READER_CAPABILITIES_RESPONSE responseCapab = discoverReaderCapabilities();
		UhfReaderModel uhfReaderModel = extractUhfReaderModel(responseCapab);
		if (uhfReaderModel != null
				&& uhfReaderModel.getUhfBrand() != null
				&& uhfReaderModel.getUhfBrand().getBrandNumber() == VENDOR_IMPINJ) {
			enableImpinjExt();
		}
		
		GET_READER_CONFIG_RESPONSE configResponse = discoverReaderConfig();
		
		UhfReaderConfiguration config = new UhfReaderConfiguration(-1L);
		config.setIpAddress(hostname);
		config.setPortNumber(port);
		config.setPlant(null);
		config.setDescription("-");

		// Must be set before extractReaderFrequency, because generateFrequencies marks frequencies
		// active only when the parent's freqAutoset is 2; with 1, every discovered frequency
		// starts inactive.
		config.setFreqAutoset(1);
		// Antenna count from the general capabilities, or 0 when that part of the reply is
		// missing.
		if (responseCapab != null &&
				responseCapab.getGeneralDeviceCapabilities()!=null &&
				responseCapab.getGeneralDeviceCapabilities().getMaxNumberOfAntennaSupported()!=null){
			config.setMaxNumberAntennas(responseCapab.getGeneralDeviceCapabilities().getMaxNumberOfAntennaSupported().intValue());
		} else {
			config.setMaxNumberAntennas(0);
		}
		// A new region with ID -1, named after the reported communications standard.
		config.setUhfRegion(new UhfRegion(-1L));
		config.getUhfRegion().setName(
				extractRegionName(responseCapab));
		config.setUhfreadermodel(uhfReaderModel);

		List<TransmitPowerLevelTableEntry> transmitPowerLevelTableEntry;
		if(responseCapab != null && responseCapab.getRegulatoryCapabilities() != null && responseCapab.getRegulatoryCapabilities().getUHFBandCapabilities() != null){
			transmitPowerLevelTableEntry = responseCapab.getRegulatoryCapabilities()
					.getUHFBandCapabilities()
					.getTransmitPowerLevelTableEntryList();
		} else {
			transmitPowerLevelTableEntry = null;
		}
		// Power index and value table from the regulatory capabilities. If the step cannot be
		// computed the increment falls back to 0; max and min are read without a fallback.
		IndexValueCollection transmitPowerIndexValue = new IndexValueCollection(
				transmitPowerLevelTableEntry);
		
		try{
			config.setIncrementPower(transmitPowerIndexValue.getStep());
		} catch(Exception e){
			config.setIncrementPower(0);
		}
		config.setMaxPower(transmitPowerIndexValue.getMaxValue());
		config.setMinPower(transmitPowerIndexValue.getMinValue());

		// Frequencies are generated with this configuration as parent, so they pick up the
		// freqAutoset value set above.
		config.setAllUhfReaderFrequency(extractReaderFrequency(
				responseCapab, config));

		// The receive sensitivity table feeds both the device capability limits and each antenna's
		// sensitivity value.
		List<ReceiveSensitivityTableEntry> receiveSensitivityTableEntry = null;
		if (responseCapab != null
				&& responseCapab.getGeneralDeviceCapabilities() != null){
				receiveSensitivityTableEntry = responseCapab
						.getGeneralDeviceCapabilities()
						.getReceiveSensitivityTableEntryList();
		} else {
			receiveSensitivityTableEntry = null;
		}
		IndexValueCollection receiveSensitivityIndexValue = new IndexValueCollection(
				receiveSensitivityTableEntry);
		config.setAdditionalDeviceCapabilities(extractAdditionalDeviceCapabilities(responseCapab,
				receiveSensitivityIndexValue));
		config.setAllUhfAntennaConfiguration(extractConfiguredAntennas(
				configResponse, config, receiveSensitivityIndexValue,
				transmitPowerIndexValue));
		// Reader mode and session come from the reader's first antenna configuration and default
		// to 0.
		config.setReaderMode(extractReaderMode(configResponse));
		config.setSessionNumber(extractSession(configResponse));
		return config;
	}
	
	/**
	 * Reads the session from the first inventory command of the first antenna configuration; an
	 * empty list, a non-C1G2 command or a missing part leaves 0, and the last case also prints a
	 * message to stderr.
	 */
	private int extractSession(GET_READER_CONFIG_RESPONSE configResponse){
		int session = 0;
		List<AntennaConfiguration> list = configResponse.getAntennaConfigurationList();
		if(list != null && !list.isEmpty()){
			AntennaConfiguration aConf = list.get(0);
			List<AirProtocolInventoryCommandSettings> apicsList = aConf.getAirProtocolInventoryCommandSettingsList();
			if(apicsList != null && !apicsList.isEmpty()){
				AirProtocolInventoryCommandSettings apics = apicsList.get(0);
				if(apics instanceof C1G2InventoryCommand){
					try{
						session = ((C1G2InventoryCommand) apics).getC1G2SingulationControl().getSession().intValue();
					}catch(Exception e){
						System.err.println("UHF Cconfig. Error: AntennaConfiguration.C1G2InventoryCommand.C1G2SingulationControl.Session");
					}
				}
			}
		}
		return session;
	}
	
	/**
	 * Same path as extractSession, but reads the RF control mode index; any missing piece yields
	 * 0.
	 */
	private int extractReaderMode(GET_READER_CONFIG_RESPONSE configResponse){
		int readerMode = 0;
		List<AntennaConfiguration> list = configResponse.getAntennaConfigurationList();
		if(list != null && !list.isEmpty()){
			AntennaConfiguration aConf = list.get(0);
			List<AirProtocolInventoryCommandSettings> apicsList = aConf.getAirProtocolInventoryCommandSettingsList();
			if(apicsList != null && !apicsList.isEmpty()){
				AirProtocolInventoryCommandSettings apics = apicsList.get(0);
				if(apics instanceof C1G2InventoryCommand){
					try{
						readerMode = ((C1G2InventoryCommand) apics).getC1G2RFControl().getModeIndex().intValue();
					}catch(Exception e){
						System.err.println("UHF Cconfig. Error: AntennaConfiguration.C1G2InventoryCommand.C1G2RFControl.ModeIndex");
					}
				}
			}
		}
		return readerMode;
	}
	
	/**
	 * Two passes: antenna properties give the connected antennas, then the antenna configurations
	 * fill in their indexes. Only antennas that are both connected and configured are returned.
	 * Example: properties mark 1 and 2 connected and 3 not, configurations list 1 to 4, so the
	 * result holds antennas 1 and 2.
	 */
	private ArrayList<UhfAntennaConfiguration> extractConfiguredAntennas(
			GET_READER_CONFIG_RESPONSE configResponse, UhfReaderConfiguration parent, IndexValueCollection receiveSensitivityIndexValue, IndexValueCollection transmitPowerIndexValue) {
		
		int antennaId;
		ArrayList<UhfAntennaConfiguration> propertyAntennas = new ArrayList<UhfAntennaConfiguration>();
		List<AntennaProperties> listAntennaProps = configResponse.getAntennaPropertiesList();
		if(listAntennaProps!=null){
			for(AntennaProperties props : listAntennaProps){
				if(props != null && props.getAntennaID() != null ){
					antennaId = props.getAntennaID().intValue();
					boolean antennaConnected = false;
					// A missing connected flag counts as not connected, so such an antenna is left
					// out.
					if(props.getAntennaConnected() != null){
						antennaConnected = props.getAntennaConnected().toBoolean();
					} else {
						antennaConnected= false;
					}
					if(antennaConnected){
						UhfAntennaConfiguration ac = new UhfAntennaConfiguration(-1L);
						ac.setActive(antennaConnected);
						ac.setAntennaNumber(antennaId);
						ac.setDbFlag('I');
						
						ac.setCableLoss(0);
						ac.setUhfAntennaModel(null);
						
						ac.setUhfReaderConfiguration(parent);
						propertyAntennas.add(ac);
					}
				}
			}
		}
		
		
		ArrayList<UhfAntennaConfiguration> configuredAntennas = new ArrayList<UhfAntennaConfiguration>();
		List<AntennaConfiguration> list = configResponse.getAntennaConfigurationList();
		if(list != null){
			for (AntennaConfiguration aConf : list){
				if(aConf != null && aConf.getAntennaID() != null){
					antennaId = aConf.getAntennaID().intValue();
					// Configurations for antennas not found in the first pass are ignored; an
					// antenna ID that repeats in the configuration list adds the same object
					// again.
					UhfAntennaConfiguration ac = findAntennaConfiguration(propertyAntennas, antennaId);
					if(ac!=null){
						// Missing receiver or transmitter values default to index 1, which
						// createAntennaConfiguration sends back as no receiver setting.
						int rxIndex = 1;
						int txPowerIndex = 1;
						if(aConf.getRFReceiver()!=null && aConf.getRFReceiver().getReceiverSensitivity() != null){
							rxIndex = aConf.getRFReceiver().getReceiverSensitivity().intValue();
						}
						if(aConf.getRFTransmitter()!=null && aConf.getRFTransmitter().getTransmitPower() != null){
							txPowerIndex = aConf.getRFTransmitter().getTransmitPower().intValue();
						}
						ac.setRxSensitivityIndex(rxIndex);
						// Indexes are turned into actual values through the tables read from the
						// capabilities.
						ac.setRxSensitivity(receiveSensitivityIndexValue.getValueForIndex(rxIndex));
						
						ac.setTxPowerIndex(txPowerIndex);
						ac.setTxPowerActual(transmitPowerIndexValue.getValueForIndex(txPowerIndex));
						configuredAntennas.add(ac);
					}
				}
			}
		}
		return configuredAntennas;
	}

	/**
	 * Linear search returning the first entry with the antenna number, or null when none matches
	 * or the list is null.
	 */
	private UhfAntennaConfiguration findAntennaConfiguration(ArrayList<UhfAntennaConfiguration> data, int antennaId){
		if(data == null){
			return null;
		}
		for(UhfAntennaConfiguration ac : data){
			if(ac != null && ac.getAntennaNumber() == antennaId){
				return ac;
			}
		}
		return null;
	}
	
	/**
	 * Each field is read in its own try block, so a missing capability parameter, or a null reply,
	 * only leaves that one field at its default in the returned object.
	 */
	private UhfDeviceCapabilities extractAdditionalDeviceCapabilities(GET_READER_CAPABILITIES_RESPONSE responseCapab, IndexValueCollection receiveSensitivityIndexValue){

		UhfDeviceCapabilities devCap = new UhfDeviceCapabilities();
		try{
			devCap.setCanDoRFSurvey(responseCapab.getLLRPCapabilities().getCanDoRFSurvey().toBoolean());
		}catch(NullPointerException e){
		}
		try{devCap.setCanDoTagInventoryStateAwareSingulation(responseCapab.getLLRPCapabilities().getCanDoTagInventoryStateAwareSingulation().toBoolean());
		}catch(NullPointerException e){}
		try{devCap.setCanReportBufferFillWarning(responseCapab.getLLRPCapabilities().getCanReportBufferFillWarning().toBoolean());
		}catch(NullPointerException e){}
		try{devCap.setClientRequestOpSpecTimeout(responseCapab.getLLRPCapabilities().getClientRequestOpSpecTimeout().intValue());
		}catch(NullPointerException e){}
		try{devCap.setMaxNumAccessSpecs(responseCapab.getLLRPCapabilities().getMaxNumAccessSpecs().intValue());
		}catch(NullPointerException e){}
		try{devCap.setMaxNumInventoryParameterSpecsPerAISpec(responseCapab.getLLRPCapabilities().getMaxNumInventoryParameterSpecsPerAISpec().intValue());
		}catch(NullPointerException e){}
		try{devCap.setMaxNumOpSpecsPerAccessSpec(responseCapab.getLLRPCapabilities().getMaxNumOpSpecsPerAccessSpec().intValue());
		}catch(NullPointerException e){}
		try{devCap.setMaxNumPriorityLevelsSupported(responseCapab.getLLRPCapabilities().getMaxNumPriorityLevelsSupported().intValue());
		}catch(NullPointerException e){}
		try{devCap.setMaxNumROSpecs(responseCapab.getLLRPCapabilities().getMaxNumROSpecs().intValue());
		}catch(NullPointerException e){}
		try{devCap.setMaxNumSpecsPerROSpec(responseCapab.getLLRPCapabilities().getMaxNumSpecsPerROSpec().intValue());
		}catch(NullPointerException e){}
		try{devCap.setSupportsEventAndReportHolding(responseCapab.getLLRPCapabilities().getSupportsEventAndReportHolding().toBoolean());
		}catch(NullPointerException e){}
		try{devCap.setSupportsClientRequestOpSpec(responseCapab.getLLRPCapabilities().getSupportsClientRequestOpSpec().toBoolean());
		}catch(NullPointerException e){}
		try{devCap.setCanSetAntennaProperties(responseCapab.getGeneralDeviceCapabilities().getCanSetAntennaProperties().toBoolean());
		}catch(NullPointerException e){}
		try{devCap.setHasUTCClockCapability(responseCapab.getGeneralDeviceCapabilities().getHasUTCClockCapability().toBoolean());
		}catch(NullPointerException e){}
		try{devCap.setReaderFirmwareVersion(responseCapab.getGeneralDeviceCapabilities().getReaderFirmwareVersion().toString());
		}catch(NullPointerException e){}
		try{devCap.setCountryCode(responseCapab.getRegulatoryCapabilities().getCountryCode().intValue());
		}catch(NullPointerException e){}
		

		// Reader modes are gathered by extractSupportedReaderModes and may be null when the reply
		// has no mode table.
		devCap.setAvailableReaderModes(extractSupportedReaderModes(responseCapab));
		
		
		// If the sensitivity step cannot be computed it falls back to 1; the index and value
		// limits below are read without a fallback.
		try {
			devCap.setRxSensitivityStep(receiveSensitivityIndexValue.getStep());
		} catch (Exception e) {
			devCap.setRxSensitivityStep(1);
		}
		devCap.setMaxRxSensitivityIndex(receiveSensitivityIndexValue.getIndexForMaxValue());
		devCap.setMinRxSensitivityIndex(receiveSensitivityIndexValue.getIndexForMinValue());
		devCap.setMaxRxSensitivity(receiveSensitivityIndexValue.getMaxValue());
		devCap.setMinRxSensitivity(receiveSensitivityIndexValue.getMinValue());
		
		return devCap;
	}

	/**
	 * Returns null when the reply has no mode table; otherwise the distinct mode identifiers of
	 * all C1G2 tables in first-seen order, with duplicates across tables dropped.
	 */
	private ArrayList<Integer> extractSupportedReaderModes(GET_READER_CAPABILITIES_RESPONSE responseCapab){
		ArrayList<Integer> modes = null;
		List<AirProtocolUHFRFModeTable> table = null;
		if(responseCapab != null && responseCapab.getRegulatoryCapabilities() != null && responseCapab.getRegulatoryCapabilities().getUHFBandCapabilities() != null){
			 table = responseCapab
					.getRegulatoryCapabilities().getUHFBandCapabilities().getAirProtocolUHFRFModeTableList();
		} else {
			table = null;
		}
		
		if (table != null) {
			modes = new ArrayList<Integer>();
			for (AirProtocolUHFRFModeTable airMode : table) {
				if (airMode instanceof C1G2UHFRFModeTable) {
					C1G2UHFRFModeTable mode = (C1G2UHFRFModeTable) airMode;
					List<C1G2UHFRFModeTableEntry> list = mode.getC1G2UHFRFModeTableEntryList();
					if (list != null) {
						for (C1G2UHFRFModeTableEntry entry : list) {
							if (entry != null && entry.getModeIdentifier() != null) {
								if (modes != null) {
									Integer intVal = entry.getModeIdentifier().toInteger();
									if (!modes.contains(intVal)) {
										modes.add(intVal);
									}
								}
							}
						}
					}
				}

			}
		}

		return modes;
	}

	
	
	/**
	 * Collects frequencies from every hop table and then from the fixed table into one list;
	 * returns null when neither is present. Indices restart at 0 for each table: a hop table with
	 * 50 entries gives 0 to 49, and a fixed table of 4 then adds 0 to 3 under hop table 0.
	 */
	private ArrayList<UhfReaderFrequency> extractReaderFrequency(GET_READER_CAPABILITIES_RESPONSE responseCapab, UhfReaderConfiguration parent) {
		
		ArrayList<UhfReaderFrequency> data = null;
		List<FrequencyHopTable> table = null;
		FixedFrequencyTable fixedTable = null;
		if(responseCapab!=null && responseCapab.getRegulatoryCapabilities()!=null && responseCapab.getRegulatoryCapabilities().getUHFBandCapabilities()!=null && responseCapab.getRegulatoryCapabilities().getUHFBandCapabilities().getFrequencyInformation()!=null){
			table = responseCapab.getRegulatoryCapabilities()
					.getUHFBandCapabilities().getFrequencyInformation()
					.getFrequencyHopTableList();
			fixedTable = responseCapab.getRegulatoryCapabilities()
					.getUHFBandCapabilities().getFrequencyInformation()
					.getFixedFrequencyTable();
		}
		if ((table != null && !table.isEmpty()) || fixedTable != null) {
			
			if(table != null){
				if (data == null) {
					data = new ArrayList<UhfReaderFrequency>();
				}
				for (FrequencyHopTable fConfig : table) {
					int hopTableId = 0;
					if(fConfig != null && fConfig.getHopTableID() != null){
						hopTableId = fConfig.getHopTableID().intValue();
					}
					if(fConfig != null){
						ArrayList<UhfReaderFrequency> hopData = generateFrequencies(hopTableId, fConfig.getFrequency(), false, parent);
						if(hopData != null){
							data.addAll(hopData);
						}
					}
				}
			}
			if(fixedTable != null){
				if (data == null) {
					data = new ArrayList<UhfReaderFrequency>();
				}
				// Fixed-table entries are stored with hop table ID 0.
				int hopTableId = 0;
				ArrayList<UhfReaderFrequency> hopData = generateFrequencies(hopTableId, fixedTable.getFrequency(), true, parent);
				if(hopData != null){
					data.addAll(hopData);
				}
			}
		}
		return data;
	}

	
	/**
	 * Returns null for a null or empty array; otherwise one entry per frequency, with channel
	 * index equal to its position and ID -1.
	 */
	private ArrayList<UhfReaderFrequency> generateFrequencies(
			int hopTableId, UnsignedIntegerArray allFreqs, boolean fixedTable, UhfReaderConfiguration parent) {
		
		ArrayList<UhfReaderFrequency> data = null;


		int size = (allFreqs == null ? 0 : allFreqs.size());
		if (size == 0) {
			return data;
		}
		data = new ArrayList<UhfReaderFrequency>(size);
		for (int i = 0; i < size; i++) {
			UhfReaderFrequency freq = new UhfReaderFrequency(-1L);
			freq.setUhfReaderConfiguration(parent);
			freq.setDbFlag('I');
			freq.setHopTableId(hopTableId);
			freq.setChannelIndex(i);
			if (allFreqs != null && allFreqs.size() > i) {
				freq.setFrequency(allFreqs.get(i).intValue());
			}
			// Active only when the parent's freqAutoset is 2; without a parent the active flag
			// keeps its default.
			if (parent != null) {
				freq.setActive(parent.getFreqAutoset() == 2);
			}
			data.add(freq);
		}
		
		return data;
	}
	


	/**
	 * Always returns a new model with ID -1; manufacturer and model numbers that are missing from
	 * the reply become -1.
	 */
	private UhfReaderModel extractUhfReaderModel(
			GET_READER_CAPABILITIES_RESPONSE responseCapab) {
		int brandNumber = -1;
		int modelNumber = -1;
		if(responseCapab != null && responseCapab.getGeneralDeviceCapabilities() != null
				&& responseCapab.getGeneralDeviceCapabilities().getDeviceManufacturerName() != null){
			brandNumber = responseCapab.getGeneralDeviceCapabilities().getDeviceManufacturerName().intValue();
		}
		if(responseCapab != null && responseCapab.getGeneralDeviceCapabilities() != null
				&& responseCapab.getGeneralDeviceCapabilities().getModelName() != null){
			modelNumber = responseCapab.getGeneralDeviceCapabilities().getModelName().intValue();
		}
		
		
		UhfReaderModel model = new UhfReaderModel(-1L);
		model.setUhfBrand(new UhfReaderBrand(-1L));
		model.getUhfBrand().setBrandNumber(brandNumber);
		model.setModelNumber(modelNumber);

		return model;
	}

	/**
	 * Maps communications standards 1 to 9 onto fixed names; any other value or a missing value
	 * gives "Unspecified".
	 */
	private String extractRegionName(GET_READER_CAPABILITIES_RESPONSE responseCapab) {
		String regionName;
		if(responseCapab != null && responseCapab.getRegulatoryCapabilities()!=null && responseCapab.getRegulatoryCapabilities().getCommunicationsStandard()!=null){
			switch (responseCapab.getRegulatoryCapabilities().getCommunicationsStandard().intValue()) {
			case 1:
				regionName = "US_FCC_Part_15";
				break;
			case 2:
				regionName = "ETSI_302_208";
				break;
			case 3:
				regionName = "ETSI_300_220";
				break;
			case 4:
				regionName = "Australia_LIPD_1W";
				break;
			case 5:
				regionName = "Australia_LIPD_4W";
				break;
			case 6:
				regionName = "Japan_ARIB_STD_T89";
				break;
			case 7:
				regionName = "Hong_Kong_OFTA_1049";
				break;
			case 8:
				regionName = "Taiwan_DGT_LP0002";
				break;
			case 9:
				regionName = "Korea_MIC_Article_5_2";
				break;
			default:
				regionName = "Unspecified";
			}
		} else {
			regionName = "Unspecified";
		}
		return regionName;
	}

	/**
	 * Connector errors are ignored here; failures of individual requests reach callers through
	 * transact instead.
	 */
	@Override
	public void errorOccured(String errorMessage) {
	}

	/**
	 * Dispatches by message type: reader event notifications go to GPI handling and RO access
	 * reports to tag handling; other types are dropped.
	 */
	@Override
	public void messageReceived(LLRPMessage message) {
		if (message.getTypeNum() == READER_EVENT_NOTIFICATION.TYPENUM) {
			receiveGPIOEvent(message);
		}
		if (message.getTypeNum() == RO_ACCESS_REPORT.TYPENUM) {
			receiveBarcodeEvent(message);
		}
	}

	/**
	 * Turns each tag with an EPC into a barcode string, drops it if its matching RSSI filter
	 * rejects it, and passes the rest to receiveBarcode.
	 */
	private void receiveBarcodeEvent(LLRPMessage message) {
		RO_ACCESS_REPORT report;
		report = (RO_ACCESS_REPORT) message;

		List<TagReportData> tags = report.getTagReportDataList();
		for (TagReportData tag : tags) {
			if (tag != null && tag.getEPCParameter() != null) {
				LLRPParameter epcp = (LLRPParameter) tag.getEPCParameter();
				String epcString = getEPCString(epcp);
				// Upper-casing happens before filtering and deduplication, so filter prefixes
				// containing letters only match when written in upper case.
				String barcodeStr = String.valueOf(epcString).toUpperCase();
				if (tagFilterListRSSIOffset != null) {
					boolean valid = true;
					// only the first filter with a matching prefix is applied
					for (UHFTagFilter filter : tagFilterListRSSIOffset) {
						if (barcodeStr.startsWith(filter.getScanPrefixFilter())) {
							// A tag is dropped when peak RSSI minus the filter offset falls below
							// -70. Example: RSSI -65 with offset 10 gives -75 and is dropped; with
							// offset 0 it gives -65 and is kept. Tags matching no prefix are kept.
							if (tag.getPeakRSSI().getPeakRSSI().toInteger()
									- filter.getRSSIOffset() < -70) {
								valid = false;
							}
							break;
						}
					}
					if (!valid) {
						continue;
					}
				}

				receiveBarcode(barcodeStr);
			}
		}
	}
	

	/**
	 * Builds a change event from the GPI port number and its new state, only when the notification
	 * carries a GPI event, and passes it to every GPI listener.
	 */
	private void receiveGPIOEvent(LLRPMessage message) {
		if (((READER_EVENT_NOTIFICATION) message)
				.getReaderEventNotificationData().getGPIEvent() != null) {
			ABSGPIChangeEvent event = new ABSGPIChangeEvent();
			event.setPort(((READER_EVENT_NOTIFICATION) message)
					.getReaderEventNotificationData().getGPIEvent()
					.getGPIPortNumber().intValue());
			event.setState(((READER_EVENT_NOTIFICATION) message)
					.getReaderEventNotificationData().getGPIEvent()
					.getGPIEvent().toBoolean());
			notifyGpiListeners(event);
		}
	}

	/**
	 * EPC-96 values are left-padded with CHAR_FILL to EPC_96_MAX_LENGTH, so a 20-character EPC
	 * gains four leading fill characters; EPCData is used as is, and any other parameter type
	 * yields an empty string.
	 */
	private String getEPCString(LLRPParameter epcp) {
		String epcString = "";
		if (epcp.getName().equals(EPC_96_NAME)) {
			EPC_96 epc96 = (EPC_96) epcp;
			epcString = epc96.getEPC().toString();
			if (epcString.length() < EPC_96_MAX_LENGTH) {
				epcString = ABSUtil.LeftPad(epcString, EPC_96_MAX_LENGTH,
						CHAR_FILL);
			}
		} else if (epcp.getName().equals(EPC_DATA_NAME)) {
			EPCData epcData = (EPCData) epcp;
			epcString = epcData.getEPC().toString();
		}
		return epcString;
	}

	/**
	 * Synchronized so that the contains check and the add happen as one step: the first sighting
	 * of a barcode notifies barcodeReceived, and every later sighting in the same run notifies
	 * barcodeReceivedAgain.
	 */
	private synchronized void receiveBarcode(String barcodeStr) {

		ABSUtil.logMessage(logger, Level.INFO, "receiveBarcode(): " + barcodeStr);

		if (barcodeSet == null) {
			barcodeSet = createNewBarcodeSet();
		}

		if (!barcodeSet.contains(barcodeStr)) {
			barcodeSet.add(barcodeStr);
			notifyBarcodeListeners(barcodeStr);
		} else {
			notifyTimestampBarcodeListeners(barcodeStr);
		}

	}

	/**
	 * Each event carries the workstation reader's configuration, so a WorkstationUHFReader must be
	 * set before tags arrive.
	 */
	private void notifyBarcodeListeners(String barcodeStr){
		UHFMultiReadScanEvent event = new UHFMultiReadScanEvent(barcodeStr);
		event.setUhfReaderConfiguration(getWorkstationUHFReader().getUhfReaderConfiguration());
		barcodeListeners.forEach(bl -> bl.barcodeReceived(event));
	}
	
	private void notifyTimestampBarcodeListeners(String barcodeStr){
		UHFMultiReadScanEvent event = new UHFMultiReadScanEvent(barcodeStr);
		event.setUhfReaderConfiguration(getWorkstationUHFReader().getUhfReaderConfiguration());
		barcodeListeners.forEach(bl -> bl.barcodeReceivedAgain(event));
	}
	
	/**
	 * Called from receiveGPIOEvent for each GPI notification; every registered listener receives
	 * the same event object.
	 */
	private void notifyGpiListeners(ABSGPIChangeEvent event){
		gpiChangeListeners.forEach(gl -> gl.stateGPIChanged(event));
	}


	public int getTimeoutMilliSeconds() {
		return timeoutMilliSeconds;
	}

	/**
	 * Affects later transactions; the connector created in connect() gets the value current at
	 * that time.
	 */
	public void setTimeoutMilliSeconds(int timeoutMilliSeconds) {
		this.timeoutMilliSeconds = timeoutMilliSeconds;
	}

	public boolean isEnableLowDutyCycle() {
		return enableLowDutyCycle;
	}

	/**
	 * Only ROSpecs built afterwards are affected, which happens on the next run().
	 */
	public void setEnableLowDutyCycle(boolean enableLowDutyCycle) {
		this.enableLowDutyCycle = enableLowDutyCycle;
	}

	public WorkstationUHFReader getWorkstationUHFReader() {
		return workstationUHFReader;
	}

	public void setWorkstationUHFReader(
			WorkstationUHFReader workstationUHFReader) {
		this.workstationUHFReader = workstationUHFReader;
	}

	public List<UHFTagFilter> getTagFilterListRSSIOffset() {
		return tagFilterListRSSIOffset;
	}

	/**
	 * Read on every tag report, so a replaced list applies from the next report; null turns
	 * filtering off.
	 */
	public void setTagFilterListRSSIOffset(
			List<UHFTagFilter> tagFilterListRSSIOffset) {
		this.tagFilterListRSSIOffset = tagFilterListRSSIOffset;
	}

	/**
	 * Adds to the list created in the constructor; once clearListenersList has run, this list
	 * field is null.
	 */
	public void addABSGpiListener(ABSGPIChangeListener gpiListener) {
		this.gpiChangeListeners.add(gpiListener);
	}

	public void removeABSGpiListener(ABSGPIChangeListener gpiListener) {
		this.gpiChangeListeners.remove(gpiListener);
	}

	public void addBarcodeListener(ABSBarcodeListener barcodeListener) {
		this.barcodeListeners.add(barcodeListener);
	}

	public void removeBarcodeListener(ABSBarcodeListener barcodeListener) {
		this.barcodeListeners.remove(barcodeListener);
	}

}

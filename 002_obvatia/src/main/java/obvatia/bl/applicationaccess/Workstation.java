/*
 * Holds the settings of one workstation: its code and network endpoints; counters and switches for
 * scanning, weighing, printing and delivery notes; and references to its plant, department,
 * business unit and attached readers, printers and port configurations. Every field sits behind a
 * plain getter and setter with no validation, so each setter stores exactly what it is given and
 * each getter returns it unchanged. List fields are stored by reference and start as null. The
 * only other behaviour is toString, which returns the code. It extends PersistentObject for its id
 * and is Serializable with a fixed serialVersionUID.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.District;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.bl.scan.SignalLightsSet;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.bl.uhf.HFReaderConfiguration;
import obvatia.bl.uhf.UHFConcentrator;
import obvatia.bl.uhf.WorkstationUHFReader;

import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;

/**
 * A workstation (client PC, scan station or device) of a plant, with the settings the client reads at its start.
 */
public class Workstation extends PersistentObject implements Serializable {

	/**
	 * Stays 1 when fields are added, so streams written before a field existed still read back
	 * with that field at its Java default. Removing a field or changing its type breaks that.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to null; nothing here checks that codes are unique among workstations.
	 */
	private String code;
	private String description;
	/**
	 * The current batch is tracked as a number string here and a weight in currentBatchWeight. The
	 * two are set independently, so nothing keeps them in step.
	 */
	private String currentBatchNo;
	private String defaultWeighingCategCode;
	/**
	 * Addresses are held as unparsed Strings with no format check, and an unset address is null
	 * rather than empty.
	 */
	private String plcIPAddress;
	private String rsSortingIPAddress;
	/**
	 * Stored as free text; this class does not turn it into a time zone, so an unknown name is
	 * kept as is.
	 */
	private String timezone;
	private String webCamDeviceName;
	private String webCamDriverName;
	/**
	 * Read and written through getIPAddress and setIPAddress, so JavaBeans introspection names the
	 * property IPAddress, not ipAddress. The first two letters after get are both upper case, so
	 * the name is not decapitalised.
	 */
	private String ipAddress;
	/**
	 * The int fields from here on take any int and default to 0. Where a name reads like a switch,
	 * the int can still carry more than two states, and no range is enforced.
	 */
	private int addOutscans;
	/**
	 * These delivery-note settings are ints, while the delNote switches further down are booleans;
	 * the two groups are stored separately and not cross-checked.
	 */
	private int delNoteAllPlantDepartments;
	private int delNoteAllowAddProducts;
	private int delNoteHistoryConsult;
	private int delNotePrintAndProcessing;
	/**
	 * The card, channel and port numbers of a digital output are three separate ints; nothing ties
	 * them together or checks them against attached hardware.
	 */
	private int digitalOutputCardNumber;
	private int digitalOutputChannelNumber;
	private int digitalOutputPortNumber;
	private int garmentBatchScan;
	/**
	 * An int size that defaults to 0; this class fixes no unit or upper bound.
	 */
	private int imageSize;
	/**
	 * An int mode kept beside the booleans multiReadScannerAttached and confirmMultiReadScans; the
	 * three are set independently.
	 */
	private int multiReadOperationMode;
	/**
	 * Both outscan values are ints that default to 0; this class does not enforce which values
	 * they accept.
	 */
	private int outscanORPacks;
	private int outscanPoolItems;
	/**
	 * plcPortNumber sits beside plcIPAddress, while portNumber has no address field of its own.
	 * Both default to 0 and accept negative values.
	 */
	private int plcPortNumber;
	private int portNumber;
	/**
	 * The print settings are ints, not booleans, so they can select among more than on and off;
	 * the code that reads them decides what each value means.
	 */
	private int printClientDeliveryNote;
	private int printCompiledDelList;
	private int printCustomerSticker;
	private int printOrderForm;
	private int printSortList;
	private int putUpDocuments;
	/**
	 * An int selector that defaults to 0; this class does not define which value means which
	 * protocol.
	 */
	private int socketProtocol;
	/**
	 * An int kept beside lastUsedSpecialScan and workstationSpecialScans; this class does not
	 * relate the three.
	 */
	private int specialScanStartup;
	/**
	 * A delay held as a plain int; the unit is not fixed here, and a negative value is not
	 * rejected.
	 */
	private int uhfClearScreenDelayTime;
	/**
	 * The cgp values are spread over int, byte, float, double, boolean and District fields. Each
	 * is stored on its own, so a consistent cgp setup depends on the callers.
	 */
	private int cgpHiCareNrOfBoxes;
	private int cgpTableNumber;
	/**
	 * These three are Integer, not int, so null means not set and differs from 0. Unboxing a null
	 * one into an int throws NullPointerException.
	 */
	private Integer rsSortingErrorBoxNumber;
	private Integer rsSortingPortNumber;
	private Integer rsSortingRackNumber;
	/**
	 * A department number held as a long, separate from the plantDepartment reference; the two are
	 * set independently.
	 */
	private long defaultDeptNo;
	/**
	 * The tag timing and batch limits are longs that default to 0. No unit or minimum is enforced,
	 * so 0 is stored like any other value.
	 */
	private long minimumTimeStableTagCount;
	private long tagValidationInterval;
	private long tagValidationMaxBatchSize;
	private long maxMemory;
	private String operatingSystem;
	private int osArchitecture;
	/**
	 * Held in a byte, so only -128 to 127 fit; casting a larger int wraps, so (byte) 200 gives
	 * -56.
	 */
	private byte cgpHiCare;
	private byte closeBatch;
	/**
	 * A float keeps about seven significant digits, so 0.1f read back as a double is
	 * 0.10000000149011612.
	 */
	private float cgpBoxVolume;
	/**
	 * The minimum and maximum weight levels are separate doubles that default to 0.0; nothing here
	 * checks that the minimum does not exceed the maximum.
	 */
	private double cgpWeightLevelMax;
	private double cgpWeightLevelMin;
	/**
	 * Starts at 0.0 and, as a primitive double, cannot be null, so an unweighed batch and a batch
	 * weighing 0 look the same.
	 */
	private double currentBatchWeight;
	/**
	 * A java.sql.Date that stays null until set; nothing in this class updates it when the
	 * workstation is used.
	 */
	private Date dateLastUsed;
	/**
	 * The boolean switches below all default to false, so a workstation built without setting them
	 * has every such option off.
	 */
	private boolean allowCopyDeliveryNote;
	private boolean allowFreeOfChargeDeliv;
	private boolean allowScanContainers;
	private boolean autoCloseReportScr;
	private boolean automaticAddPrefix;
	private boolean cgpCleanSortScan;
	private boolean cgpRouteCollection;
	private boolean cgpSealOutscan;
	private boolean cgpSealScan;
	private boolean cgpSoilReceiving;
	private boolean confirmClosingClient;
	private boolean confirmMultiReadScans;
	private boolean createDelScanAtInscan;
	private boolean delCirculatingInventories;
	private boolean delNoteAddForCounting;
	private boolean delNoteAddFromDelStd;
	private boolean delNoteAllowAllProducts;
	private boolean delNoteAllowDeliveryVariations;
	private boolean delNoteRecordWeight;
	private boolean delNoteReqEmployeeNumber;
	private boolean delProductFromCPL;
	/**
	 * Three separate flags for the MPDN buttons; each is read and set on its own.
	 */
	private boolean hideMPDNAssignlButton;
	private boolean hideMPDNCancelButton;
	private boolean hideMPDNEmailButton;
	/**
	 * These attached-device flags are not checked against the device fields below, so a flag can
	 * be true while, for example, uhfConcentrator is null.
	 */
	private boolean keyboardScannerAttached;
	private boolean multiReadScannerAttached;
	private boolean preferenceOpenLastUsed;
	private boolean printContainerSticker;
	private boolean printCrSticker;
	private boolean showAtUHFMonitor;
	private boolean startClientMaximized;
	private boolean touchScreenConnected;
	private boolean unattendedUHFScanStation;
	/**
	 * The weight rules are independent flags, so combinations such as weightChangePast without
	 * weightChangeDate are not ruled out here.
	 */
	private boolean weightChangeDate;
	private boolean weightChangePast;
	private boolean weightCreateInPastWeek;
	private boolean weightOnlyProcessing;
	private boolean weightRecEmployeeNo;
	private boolean weightSoil;
	/**
	 * Its getter is getFinalizingPackingNotes rather than isFinalizingPackingNotes; JavaBeans
	 * accepts both forms for a boolean property.
	 */
	private boolean finalizingPackingNotes;
	/**
	 * The object references from here on are null until set; this class neither loads nor defaults
	 * any of them.
	 */
	private District cgpDistrict;
	/**
	 * Set from outside like any other field; this class does not update it when a special scan
	 * runs.
	 */
	private SpecialScan lastUsedSpecialScan;
	private ProductionProcessBuffer productionProcessBuffer;
	private SignalLightsSet signalLightsSet;
	private StockRoom stockRoom;
	/**
	 * A single concentrator reference, while the UHF readers form a list further down; either may
	 * be null.
	 */
	private UHFConcentrator uhfConcentrator;
	/**
	 * Set apart from unattendedUHFScanStation, so the flag can be false while this is set, and the
	 * other way round.
	 */
	private TransactionType unattendedScanTransactType;
	private HFReaderConfiguration hfReaderConfiguration;
	/**
	 * Lists start as null, not empty, so callers must check for null before iterating. Each getter
	 * returns the stored list itself, so changes made through it reach this workstation.
	 */
	private ArrayList<WorkstationSpecialScans> workstationSpecialScans;
	private ArrayList<WorkstationUHFReader> workstationUHFReaders;
	/**
	 * The business unit, plant and department are independent references; nothing here checks that
	 * the department belongs to the plant.
	 */
	private BusinessUnit businessUnit;
	private Plant plant;
	private PlantDepartment plantDepartment;
	/**
	 * Null until set; this class does not fall back to any other report server when it is missing.
	 */
	private ReportServerCluster reportServerCluster;
	/**
	 * The port, form-print, printer and label-printer lists are separate, so the same printer may
	 * appear in more than one and nothing merges them.
	 */
	private ArrayList<ComportConfiguration> comportConfigurations;
	private ArrayList<FormPrintConfiguration> formPrintConfigurations;
	private ArrayList<PrinterPerWorkstation> printerPerWorkstation;
	private ArrayList<WorkstationPrinter> workstationLabelPrinters;

	public Workstation() {
	}

	/**
	 * Sets only the id; every other field keeps its Java default until a setter runs.
	 */
	public Workstation(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCurrentBatchNo() {
		return currentBatchNo;
	}

	public void setCurrentBatchNo(String currentBatchNo) {
		this.currentBatchNo = currentBatchNo;
	}

	public String getDefaultWeighingCategCode() {
		return defaultWeighingCategCode;
	}

	public void setDefaultWeighingCategCode(String defaultWeighingCategCode) {
		this.defaultWeighingCategCode = defaultWeighingCategCode;
	}

	public String getPlcIPAddress() {
		return plcIPAddress;
	}

	public void setPlcIPAddress(String plcIPAddress) {
		this.plcIPAddress = plcIPAddress;
	}

	public String getRsSortingIPAddress() {
		return rsSortingIPAddress;
	}

	public void setRsSortingIPAddress(String rsSortingIPAddress) {
		this.rsSortingIPAddress = rsSortingIPAddress;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	public String getWebCamDeviceName() {
		return webCamDeviceName;
	}

	public void setWebCamDeviceName(String webCamDeviceName) {
		this.webCamDeviceName = webCamDeviceName;
	}

	public String getWebCamDriverName() {
		return webCamDriverName;
	}

	public void setWebCamDriverName(String webCamDriverName) {
		this.webCamDriverName = webCamDriverName;
	}

	public String getIPAddress() {
		return ipAddress;
	}

	/**
	 * Stores the address text unchanged, with no trimming or format check.
	 */
	public void setIPAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getAddOutscans() {
		return addOutscans;
	}

	public void setAddOutscans(int addOutscans) {
		this.addOutscans = addOutscans;
	}

	public int getDelNoteAllPlantDepartments() {
		return delNoteAllPlantDepartments;
	}

	public void setDelNoteAllPlantDepartments(int delNoteAllPlantDepartments) {
		this.delNoteAllPlantDepartments = delNoteAllPlantDepartments;
	}

	public int getDelNoteAllowAddProducts() {
		return delNoteAllowAddProducts;
	}

	public void setDelNoteAllowAddProducts(int delNoteAllowAddProducts) {
		this.delNoteAllowAddProducts = delNoteAllowAddProducts;
	}

	public int getDelNoteHistoryConsult() {
		return delNoteHistoryConsult;
	}

	public void setDelNoteHistoryConsult(int delNoteHistoryConsult) {
		this.delNoteHistoryConsult = delNoteHistoryConsult;
	}

	public int getDelNotePrintAndProcessing() {
		return delNotePrintAndProcessing;
	}

	public void setDelNotePrintAndProcessing(int delNotePrintAndProcessing) {
		this.delNotePrintAndProcessing = delNotePrintAndProcessing;
	}

	public int getDigitalOutputCardNumber() {
		return digitalOutputCardNumber;
	}

	public void setDigitalOutputCardNumber(int digitalOutputCardNumber) {
		this.digitalOutputCardNumber = digitalOutputCardNumber;
	}

	public int getDigitalOutputChannelNumber() {
		return digitalOutputChannelNumber;
	}

	public void setDigitalOutputChannelNumber(int digitalOutputChannelNumber) {
		this.digitalOutputChannelNumber = digitalOutputChannelNumber;
	}

	public int getDigitalOutputPortNumber() {
		return digitalOutputPortNumber;
	}

	public void setDigitalOutputPortNumber(int digitalOutputPortNumber) {
		this.digitalOutputPortNumber = digitalOutputPortNumber;
	}

	public int getGarmentBatchScan() {
		return garmentBatchScan;
	}

	public void setGarmentBatchScan(int garmentBatchScan) {
		this.garmentBatchScan = garmentBatchScan;
	}

	public int getImageSize() {
		return imageSize;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public int getMultiReadOperationMode() {
		return multiReadOperationMode;
	}

	public void setMultiReadOperationMode(int multiReadOperationMode) {
		this.multiReadOperationMode = multiReadOperationMode;
	}

	public int getOutscanORPacks() {
		return outscanORPacks;
	}

	public void setOutscanORPacks(int outscanORPacks) {
		this.outscanORPacks = outscanORPacks;
	}

	public int getOutscanPoolItems() {
		return outscanPoolItems;
	}

	public void setOutscanPoolItems(int outscanPoolItems) {
		this.outscanPoolItems = outscanPoolItems;
	}

	public int getPlcPortNumber() {
		return plcPortNumber;
	}

	public void setPlcPortNumber(int plcPortNumber) {
		this.plcPortNumber = plcPortNumber;
	}

	public int getPortNumber() {
		return portNumber;
	}

	public void setPortNumber(int portNumber) {
		this.portNumber = portNumber;
	}

	public int getPrintClientDeliveryNote() {
		return printClientDeliveryNote;
	}

	public void setPrintClientDeliveryNote(int printClientDeliveryNote) {
		this.printClientDeliveryNote = printClientDeliveryNote;
	}

	public int getPrintCompiledDelList() {
		return printCompiledDelList;
	}

	public void setPrintCompiledDelList(int printCompiledDelList) {
		this.printCompiledDelList = printCompiledDelList;
	}

	public int getPrintCustomerSticker() {
		return printCustomerSticker;
	}

	public void setPrintCustomerSticker(int printCustomerSticker) {
		this.printCustomerSticker = printCustomerSticker;
	}

	public int getPrintOrderForm() {
		return printOrderForm;
	}

	public void setPrintOrderForm(int printOrderForm) {
		this.printOrderForm = printOrderForm;
	}

	public int getPrintSortList() {
		return printSortList;
	}

	public void setPrintSortList(int printSortList) {
		this.printSortList = printSortList;
	}

	public int getPutUpDocuments() {
		return putUpDocuments;
	}

	public void setPutUpDocuments(int putUpDocuments) {
		this.putUpDocuments = putUpDocuments;
	}

	public int getSocketProtocol() {
		return socketProtocol;
	}

	public void setSocketProtocol(int socketProtocol) {
		this.socketProtocol = socketProtocol;
	}

	public int getSpecialScanStartup() {
		return specialScanStartup;
	}

	public void setSpecialScanStartup(int specialScanStartup) {
		this.specialScanStartup = specialScanStartup;
	}

	public int getUhfClearScreenDelayTime() {
		return uhfClearScreenDelayTime;
	}

	public void setUhfClearScreenDelayTime(int uhfClearScreenDelayTime) {
		this.uhfClearScreenDelayTime = uhfClearScreenDelayTime;
	}

	public int getCgpHiCareNrOfBoxes() {
		return cgpHiCareNrOfBoxes;
	}

	public void setCgpHiCareNrOfBoxes(int cgpHiCareNrOfBoxes) {
		this.cgpHiCareNrOfBoxes = cgpHiCareNrOfBoxes;
	}

	public int getCgpTableNumber() {
		return cgpTableNumber;
	}

	public void setCgpTableNumber(int cgpTableNumber) {
		this.cgpTableNumber = cgpTableNumber;
	}

	public Integer getRsSortingErrorBoxNumber() {
		return rsSortingErrorBoxNumber;
	}

	/**
	 * Accepts null, which marks the error box number as not set.
	 */
	public void setRsSortingErrorBoxNumber(Integer rsSortingErrorBoxNumber) {
		this.rsSortingErrorBoxNumber = rsSortingErrorBoxNumber;
	}

	public Integer getRsSortingPortNumber() {
		return rsSortingPortNumber;
	}

	public void setRsSortingPortNumber(Integer rsSortingPortNumber) {
		this.rsSortingPortNumber = rsSortingPortNumber;
	}

	public Integer getRsSortingRackNumber() {
		return rsSortingRackNumber;
	}

	/**
	 * Accepts null to mark the rack number as not set, unlike the int fields, which fall back to
	 * 0.
	 */
	public void setRsSortingRackNumber(Integer rsSortingRackNumber) {
		this.rsSortingRackNumber = rsSortingRackNumber;
	}

	public long getDefaultDeptNo() {
		return defaultDeptNo;
	}

	public void setDefaultDeptNo(long defaultDeptNo) {
		this.defaultDeptNo = defaultDeptNo;
	}

	public long getMinimumTimeStableTagCount() {
		return minimumTimeStableTagCount;
	}

	public void setMinimumTimeStableTagCount(long minimumTimeStableTagCount) {
		this.minimumTimeStableTagCount = minimumTimeStableTagCount;
	}

	public long getTagValidationInterval() {
		return tagValidationInterval;
	}

	public void setTagValidationInterval(long tagValidationInterval) {
		this.tagValidationInterval = tagValidationInterval;
	}

	public long getTagValidationMaxBatchSize() {
		return tagValidationMaxBatchSize;
	}

	public void setTagValidationMaxBatchSize(long tagValidationMaxBatchSize) {
		this.tagValidationMaxBatchSize = tagValidationMaxBatchSize;
	}

	public void setMaxMemory(long maxMemory) {
		this.maxMemory = maxMemory;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public void setOsArchitecture(int osArchitecture) {
		this.osArchitecture = osArchitecture;
	}

	public byte getCgpHiCare() {
		return cgpHiCare;
	}

	/**
	 * Takes a byte, so an int argument must be cast and wraps above 127.
	 */
	public void setCgpHiCare(byte cgpHiCare) {
		this.cgpHiCare = cgpHiCare;
	}

	public byte getCloseBatch() {
		return closeBatch;
	}

	public void setCloseBatch(byte closeBatch) {
		this.closeBatch = closeBatch;
	}

	public float getCgpBoxVolume() {
		return cgpBoxVolume;
	}

	/**
	 * Takes a float, so a double argument must be cast and may lose precision.
	 */
	public void setCgpBoxVolume(float cgpBoxVolume) {
		this.cgpBoxVolume = cgpBoxVolume;
	}

	public double getCgpWeightLevelMax() {
		return cgpWeightLevelMax;
	}

	public void setCgpWeightLevelMax(double cgpWeightLevelMax) {
		this.cgpWeightLevelMax = cgpWeightLevelMax;
	}

	public double getCgpWeightLevelMin() {
		return cgpWeightLevelMin;
	}

	public void setCgpWeightLevelMin(double cgpWeightLevelMin) {
		this.cgpWeightLevelMin = cgpWeightLevelMin;
	}

	public double getCurrentBatchWeight() {
		return currentBatchWeight;
	}

	/**
	 * Stored as given; this class does not add to or reset the weight when the batch number
	 * changes.
	 */
	public void setCurrentBatchWeight(double currentBatchWeight) {
		this.currentBatchWeight = currentBatchWeight;
	}

	public Date getDateLastUsed() {
		return dateLastUsed;
	}

	/**
	 * Keeps the given date object itself rather than a copy, so a later setTime on that object
	 * shows through this field.
	 */
	public void setDateLastUsed(Date dateLastUsed) {
		this.dateLastUsed = dateLastUsed;
	}

	public boolean isAllowCopyDeliveryNote() {
		return allowCopyDeliveryNote;
	}

	public void setAllowCopyDeliveryNote(boolean allowCopyDeliveryNote) {
		this.allowCopyDeliveryNote = allowCopyDeliveryNote;
	}

	public boolean isAllowFreeOfChargeDeliv() {
		return allowFreeOfChargeDeliv;
	}

	public void setAllowFreeOfChargeDeliv(boolean allowFreeOfChargeDeliv) {
		this.allowFreeOfChargeDeliv = allowFreeOfChargeDeliv;
	}

	public boolean isAllowScanContainers() {
		return allowScanContainers;
	}

	public void setAllowScanContainers(boolean allowScanContainers) {
		this.allowScanContainers = allowScanContainers;
	}

	public boolean isAutoCloseReportScr() {
		return autoCloseReportScr;
	}

	public void setAutoCloseReportScr(boolean autoCloseReportScr) {
		this.autoCloseReportScr = autoCloseReportScr;
	}

	public boolean isAutomaticAddPrefix() {
		return automaticAddPrefix;
	}

	public void setAutomaticAddPrefix(boolean automaticAddPrefix) {
		this.automaticAddPrefix = automaticAddPrefix;
	}

	public boolean isCgpCleanSortScan() {
		return cgpCleanSortScan;
	}

	public void setCgpCleanSortScan(boolean cgpCleanSortScan) {
		this.cgpCleanSortScan = cgpCleanSortScan;
	}

	public boolean isCgpRouteCollection() {
		return cgpRouteCollection;
	}

	public void setCgpRouteCollection(boolean cgpRouteCollection) {
		this.cgpRouteCollection = cgpRouteCollection;
	}

	public boolean isCgpSealOutscan() {
		return cgpSealOutscan;
	}

	public void setCgpSealOutscan(boolean cgpSealOutscan) {
		this.cgpSealOutscan = cgpSealOutscan;
	}

	public boolean isCgpSealScan() {
		return cgpSealScan;
	}

	public void setCgpSealScan(boolean cgpSealScan) {
		this.cgpSealScan = cgpSealScan;
	}

	public boolean isCgpSoilReceiving() {
		return cgpSoilReceiving;
	}

	public void setCgpSoilReceiving(boolean cgpSoilReceiving) {
		this.cgpSoilReceiving = cgpSoilReceiving;
	}

	public boolean isConfirmClosingClient() {
		return confirmClosingClient;
	}

	public void setConfirmClosingClient(boolean confirmClosingClient) {
		this.confirmClosingClient = confirmClosingClient;
	}

	public boolean isConfirmMultiReadScans() {
		return confirmMultiReadScans;
	}

	public void setConfirmMultiReadScans(boolean confirmMultiReadScans) {
		this.confirmMultiReadScans = confirmMultiReadScans;
	}

	public boolean isCreateDelScanAtInscan() {
		return createDelScanAtInscan;
	}

	public void setCreateDelScanAtInscan(boolean createDelScanAtInscan) {
		this.createDelScanAtInscan = createDelScanAtInscan;
	}

	public boolean isDelCirculatingInventories() {
		return delCirculatingInventories;
	}

	public void setDelCirculatingInventories(boolean delCirculatingInventories) {
		this.delCirculatingInventories = delCirculatingInventories;
	}

	public boolean isDelNoteAddForCounting() {
		return delNoteAddForCounting;
	}

	public void setDelNoteAddForCounting(boolean delNoteAddForCounting) {
		this.delNoteAddForCounting = delNoteAddForCounting;
	}

	public boolean isDelNoteAddFromDelStd() {
		return delNoteAddFromDelStd;
	}

	public void setDelNoteAddFromDelStd(boolean delNoteAddFromDelStd) {
		this.delNoteAddFromDelStd = delNoteAddFromDelStd;
	}

	public boolean isDelNoteAllowAllProducts() {
		return delNoteAllowAllProducts;
	}

	public void setDelNoteAllowAllProducts(boolean delNoteAllowAllProducts) {
		this.delNoteAllowAllProducts = delNoteAllowAllProducts;
	}

	public boolean isDelNoteAllowDeliveryVariations() {
		return delNoteAllowDeliveryVariations;
	}

	public void setDelNoteAllowDeliveryVariations(boolean delNoteAllowDeliveryVariations) {
		this.delNoteAllowDeliveryVariations = delNoteAllowDeliveryVariations;
	}

	public boolean isDelNoteRecordWeight() {
		return delNoteRecordWeight;
	}

	public void setDelNoteRecordWeight(boolean delNoteRecordWeight) {
		this.delNoteRecordWeight = delNoteRecordWeight;
	}

	public boolean isDelNoteReqEmployeeNumber() {
		return delNoteReqEmployeeNumber;
	}

	public void setDelNoteReqEmployeeNumber(boolean delNoteReqEmployeeNumber) {
		this.delNoteReqEmployeeNumber = delNoteReqEmployeeNumber;
	}

	public boolean isDelProductFromCPL() {
		return delProductFromCPL;
	}

	public void setDelProductFromCPL(boolean delProductFromCPL) {
		this.delProductFromCPL = delProductFromCPL;
	}

	public boolean isHideMPDNAssignlButton() {
		return hideMPDNAssignlButton;
	}

	public void setHideMPDNAssignlButton(boolean hideMPDNAssignlButton) {
		this.hideMPDNAssignlButton = hideMPDNAssignlButton;
	}

	public boolean isHideMPDNCancelButton() {
		return hideMPDNCancelButton;
	}

	public void setHideMPDNCancelButton(boolean hideMPDNCancelButton) {
		this.hideMPDNCancelButton = hideMPDNCancelButton;
	}

	public boolean isHideMPDNEmailButton() {
		return hideMPDNEmailButton;
	}

	public void setHideMPDNEmailButton(boolean hideMPDNEmailButton) {
		this.hideMPDNEmailButton = hideMPDNEmailButton;
	}

	public boolean isKeyboardScannerAttached() {
		return keyboardScannerAttached;
	}

	public void setKeyboardScannerAttached(boolean keyboardScannerAttached) {
		this.keyboardScannerAttached = keyboardScannerAttached;
	}

	public boolean isMultiReadScannerAttached() {
		return multiReadScannerAttached;
	}

	public void setMultiReadScannerAttached(boolean multiReadScannerAttached) {
		this.multiReadScannerAttached = multiReadScannerAttached;
	}

	public boolean isPreferenceOpenLastUsed() {
		return preferenceOpenLastUsed;
	}

	public void setPreferenceOpenLastUsed(boolean preferenceOpenLastUsed) {
		this.preferenceOpenLastUsed = preferenceOpenLastUsed;
	}

	public boolean isPrintContainerSticker() {
		return printContainerSticker;
	}

	public void setPrintContainerSticker(boolean printContainerSticker) {
		this.printContainerSticker = printContainerSticker;
	}

	public boolean isPrintCrSticker() {
		return printCrSticker;
	}

	public void setPrintCrSticker(boolean printCrSticker) {
		this.printCrSticker = printCrSticker;
	}

	public boolean isShowAtUHFMonitor() {
		return showAtUHFMonitor;
	}

	public void setShowAtUHFMonitor(boolean showAtUHFMonitor) {
		this.showAtUHFMonitor = showAtUHFMonitor;
	}

	public boolean isStartClientMaximized() {
		return startClientMaximized;
	}

	public void setStartClientMaximized(boolean startClientMaximized) {
		this.startClientMaximized = startClientMaximized;
	}

	public boolean isTouchScreenConnected() {
		return touchScreenConnected;
	}

	public void setTouchScreenConnected(boolean touchScreenConnected) {
		this.touchScreenConnected = touchScreenConnected;
	}

	public boolean isUnattendedUHFScanStation() {
		return unattendedUHFScanStation;
	}

	public void setUnattendedUHFScanStation(boolean unattendedUHFScanStation) {
		this.unattendedUHFScanStation = unattendedUHFScanStation;
	}

	public boolean isWeightChangeDate() {
		return weightChangeDate;
	}

	public void setWeightChangeDate(boolean weightChangeDate) {
		this.weightChangeDate = weightChangeDate;
	}

	public boolean isWeightChangePast() {
		return weightChangePast;
	}

	public void setWeightChangePast(boolean weightChangePast) {
		this.weightChangePast = weightChangePast;
	}

	public boolean isWeightCreateInPastWeek() {
		return weightCreateInPastWeek;
	}

	public void setWeightCreateInPastWeek(boolean weightCreateInPastWeek) {
		this.weightCreateInPastWeek = weightCreateInPastWeek;
	}

	public boolean isWeightOnlyProcessing() {
		return weightOnlyProcessing;
	}

	public void setWeightOnlyProcessing(boolean weightOnlyProcessing) {
		this.weightOnlyProcessing = weightOnlyProcessing;
	}

	public boolean isWeightRecEmployeeNo() {
		return weightRecEmployeeNo;
	}

	public void setWeightRecEmployeeNo(boolean weightRecEmployeeNo) {
		this.weightRecEmployeeNo = weightRecEmployeeNo;
	}

	public boolean isWeightSoil() {
		return weightSoil;
	}

	public void setWeightSoil(boolean weightSoil) {
		this.weightSoil = weightSoil;
	}

	public void setFinalizingPackingNotes(boolean finalizingPackingNotes) {
		this.finalizingPackingNotes = finalizingPackingNotes;
	}

	public District getCgpDistrict() {
		return cgpDistrict;
	}

	public void setCgpDistrict(District cgpDistrict) {
		this.cgpDistrict = cgpDistrict;
	}

	public SpecialScan getLastUsedSpecialScan() {
		return lastUsedSpecialScan;
	}

	public void setLastUsedSpecialScan(SpecialScan lastUsedSpecialScan) {
		this.lastUsedSpecialScan = lastUsedSpecialScan;
	}

	public ProductionProcessBuffer getProductionProcessBuffer() {
		return productionProcessBuffer;
	}

	public void setProductionProcessBuffer(ProductionProcessBuffer productionProcessBuffer) {
		this.productionProcessBuffer = productionProcessBuffer;
	}

	public SignalLightsSet getSignalLightsSet() {
		return signalLightsSet;
	}

	public void setSignalLightsSet(SignalLightsSet signalLightsSet) {
		this.signalLightsSet = signalLightsSet;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public UHFConcentrator getUhfConcentrator() {
		return uhfConcentrator;
	}

	public void setUhfConcentrator(UHFConcentrator uhfConcentrator) {
		this.uhfConcentrator = uhfConcentrator;
	}

	public TransactionType getUnattendedScanTransactType() {
		return unattendedScanTransactType;
	}

	public void setUnattendedScanTransactType(TransactionType unattendedScanTransactType) {
		this.unattendedScanTransactType = unattendedScanTransactType;
	}

	public HFReaderConfiguration getHfReaderConfiguration() {
		return hfReaderConfiguration;
	}

	public void setHfReaderConfiguration(HFReaderConfiguration hfReaderConfiguration) {
		this.hfReaderConfiguration = hfReaderConfiguration;
	}

	/**
	 * Returns the stored list itself, or null; no empty list is substituted.
	 */
	public ArrayList<WorkstationSpecialScans> getWorkstationSpecialScans() {
		return workstationSpecialScans;
	}

	public void setWorkstationSpecialScans(ArrayList<WorkstationSpecialScans> workstationSpecialScans) {
		this.workstationSpecialScans = workstationSpecialScans;
	}

	public ArrayList<WorkstationUHFReader> getWorkstationUHFReaders() {
		return workstationUHFReaders;
	}

	/**
	 * Stores the reference, so the caller's later changes to that list appear here.
	 */
	public void setWorkstationUHFReaders(ArrayList<WorkstationUHFReader> workstationUHFReaders) {
		this.workstationUHFReaders = workstationUHFReaders;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Plant getPlant() {
		return plant;
	}

	/**
	 * Replaces only the plant; businessUnit and plantDepartment are left as they were.
	 */
	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public ReportServerCluster getReportServerCluster() {
		return reportServerCluster;
	}

	public void setReportServerCluster(ReportServerCluster reportServerCluster) {
		this.reportServerCluster = reportServerCluster;
	}

	public ArrayList<ComportConfiguration> getComportConfigurations() {
		return comportConfigurations;
	}

	public void setComportConfigurations(ArrayList<ComportConfiguration> comportConfigurations) {
		this.comportConfigurations = comportConfigurations;
	}

	public ArrayList<FormPrintConfiguration> getFormPrintConfigurations() {
		return formPrintConfigurations;
	}

	public void setFormPrintConfigurations(ArrayList<FormPrintConfiguration> formPrintConfigurations) {
		this.formPrintConfigurations = formPrintConfigurations;
	}

	public ArrayList<PrinterPerWorkstation> getPrinterPerWorkstation() {
		return printerPerWorkstation;
	}

	public void setPrinterPerWorkstation(ArrayList<PrinterPerWorkstation> printerPerWorkstation) {
		this.printerPerWorkstation = printerPerWorkstation;
	}

	public ArrayList<WorkstationPrinter> getWorkstationLabelPrinters() {
		return workstationLabelPrinters;
	}

	/**
	 * Replaces the whole list reference; its entries are not merged with the previous list.
	 */
	public void setWorkstationLabelPrinters(ArrayList<WorkstationPrinter> workstationLabelPrinters) {
		this.workstationLabelPrinters = workstationLabelPrinters;
	}

	public boolean getFinalizingPackingNotes() {
		return finalizingPackingNotes;
	}

	/**
	 * Gives null when no code is set, which string concatenation prints as "null".
	 */
	public String toString() {
		return code;
	}
}

/*
 * Shared base for the BOS web service entry points. An entry point starts with
 * initializeWebServiceForUsage, which resets msgResponse and the session and checks the licence
 * module. It then calls reIssue: a non-null result means the request was already answered and
 * msgResponse already holds the replayed header. Otherwise the validate helpers turn codes and
 * date fields into loaded objects, or throw ABSWebServiceException with an error code. The call
 * ends with setWebServiceLogAndMessageResponse, which fills msgResponse and writes a log record.
 * msgResponse and session are instance fields overwritten at each start, so getABSServerResponse
 * returns the header of the last request started on this instance.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.HelperService;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDefResidualValueScheme;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDGainLostReason;
import obvatia.dal.customer.IPDMatColor;
import obvatia.dal.customer.IPDMatOrderingInfo;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDFinishingCode;
import obvatia.dal.garment.IPDImage;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStampType;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDBusinessUnitActivities;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDColor;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSizeType;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.dal.billing.IPDSalesJournalGroup;
import obvatia.dal.customer.IPDWebServiceLog;
import obvatia.dal.plant.IPDBusinessUnitPerUserGroup;
import obvatia.dal.product.IPDActivity;
import obvatia.dal.product.IPDEmblemFont;
import obvatia.dal.product.IPDFabric;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.DateTimeException;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * The base of the BOS web service entry points: the delegates they use, the answer header (msgResponse) of the
 * request being answered, the transaction type of a request's header, and the log of the requests answered
 * (WEBSERVICELOG), which answers a repeated request from the log.
 */
@Service
public class InterfaceBOSGenericWebSrv {

	/**
	 * The service and pd delegate fields are never assigned in this class; they must be set before
	 * the methods that use them run. For example, pdWebServiceLog must be set before reIssue or
	 * logging, or those calls throw NullPointerException.
	 */
	protected ContractService contractService;
	/**
	 * True by default; when false, isProcessedWebServiceLog writes nothing, so reIssue can no
	 * longer find answered requests to replay.
	 */
	protected boolean createWebServiceLog = true;
	protected DeliveryService deliveryService;
	protected ArrayList fmResult;
	protected GarmentService garmentService;
	protected boolean hasWS_ABSSOLUTESTRUCTURES;
	protected boolean hasWS_CUSTOMERCONTRACTS;
	protected boolean hasWS_DELIVERYVARIATION_PACKINGNOTE;
	protected boolean hasWS_PLPC;
	protected boolean hasWS_PURCHASEORDER;
	protected int levelLog;
	/**
	 * Built once with the instance and replaced at every initializeWebServiceForUsage, so each
	 * request starts from an empty header.
	 */
	protected ABSServiceResponse msgResponse = new ABSServiceResponse();
	protected IPDActivity pdActivity;
	protected IPDBusinessUnit pdBusinessUnit;
	protected IPDBusinessUnitActivities pdBusinessUnitActivities;
	protected IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
	protected IPDColor pdColor;
	protected IPDCountry pdCountry;
	protected IPDCustomer pdCustomer;
	protected IPDCustomerActivities pdCustomerActivities;
	protected IPDCustomerActivities pdCustomerActivity;
	protected IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	protected IPDDefResidualValueScheme pdDefResidualValueScheme;
	protected IPDDeliveryPoint pdDeliveryPoint;
	protected IPDDeliveryVariations pdDeliveryVariations;
	protected IPDDepartment pdDepartment;
	protected IPDDistributionPoint pdDistributionPoint;
	protected IPDEmblemFont pdEmblemFont;
	protected IPDEmblemTemplate pdEmblemTemplate;
	protected IPDEmployee pdEmployee;
	protected IPDFabric pdFabric;
	protected IPDFinishingCode pdFinishingCode;
	protected IPDFinishingMethod pdFinishingMethod;
	protected IPDImage pdImage;
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDMatColor pdMatColor;
	protected IPDMatOrderingInfo pdMatOrderingInfo;
	protected IPDGainLostReason pdGainLossReason;
	protected PricesPDHelper pdPrices;
	protected IPDPackContents pdPackContents;
	protected IPDPackingNote pdPackingNote;
	protected IPDPackingNoteLine pdPackingNoteLine;
	protected IPDPlant pdPlant;
	protected IPDProduct pdProduct;
	protected IPDProductFinishingMethod pdProductFinishingMethod;
	protected IPDProductGroup pdProductGroup;
	protected IPDProductListPerCustomer pdProductListPerCustomer;
	protected IPDProductSize pdProductSize;
	protected IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	protected IPDQualityGrade pdQualityGrade;
	protected IPDReasonCode pdReasonCode;
	protected IPDResidualValueScheme pdResidualValueScheme;
	protected IPDRoute pdRoute;
	protected IPDRouteControl pdRouteControl;
	protected IPDSalesJournalGroup pdSalesJournalGroup;
	protected IPDSizeDefinition pdSizeDefinition;
	protected IPDSizeType pdSizeType;
	protected IPDStandardDelivery pdStandardDelivery;
	protected IPDStandardDeliveryLine pdStandardDeliveryLine;
	protected IPDStockRoom pdStockRoom;
	protected IPDStop pdStop;
	protected IPDSupplier pdSupplier;
	protected IPDTaxGroup pdTaxGroup;
	protected IPDTurnoverGroup pdTurnoverGroup;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDWebServiceLog pdWebServiceLog;
	protected IPDWeighingCategory pdWeighingCategory;
	protected IPDWorkOrder pdWorkOrder;
	protected IPDWorkOrderLine pdWorkOrderLine;
	protected ArrayList poResult;
	protected ArrayList prodResult;
	protected ArrayList sdResult;
	/**
	 * Captured when the instance is built; initializeWebServiceForUsage reads it again for each
	 * request.
	 */
	protected Session session = AppServer.getCurrentSession();

	/**
	 * Starts answering a request: a new answer header, the caller's session; a request for a web service whose
	 * module the licence does not hold is refused with ABS999.
	 */
	public void initializeWebServiceForUsage(boolean hasModule, String module) throws ServerArchipelException {
		// A new header is required because msgResponse lives on the instance; without it, the code
		// and message of the previous answer would remain in this one.
		msgResponse = new ABSServiceResponse();
		// Reads the current session again, since the value taken at construction is whatever
		// session was current then.
		session = AppServer.getCurrentSession();
		// hasModule true skips the licence lookup. With hasModule false and a module the server
		// lacks, ABS999 is thrown with a space and the module name appended.
		if (!hasModule && !AppServer.getInstance().hasModule(module)) {
			throw new ABSWebServiceException("ABS999", null, " " + module);
		}
	}

	/** The answer header of the request last answered. */
	public ABSServiceResponse getABSServerResponse() throws ServerArchipelException {
		return msgResponse;
	}

	/** A request is still valid while it has no error code, or only the warning code given. */
	public boolean isValidRequest(String codeError, String warningCode) {
		// Null and empty both count as no error. For example, codeError "W1" with warningCode "W1"
		// is valid. With warningCode null, any non-empty code is invalid, because equals(null) is
		// false.
		return codeError == null || codeError.equals("") || codeError.equals(warningCode);
	}

	/** New adds; CreateOrUpdate adds when the record does not exist yet (id of zero or below). */
	public boolean isAddMode(ABSServiceHeader header, long id) {
		// The type is compared case-sensitively, so "new" matches nothing. CreateOrUpdate with id
		// 0 adds, while with id 15 it updates. A header whose transaction type is null throws
		// NullPointerException here.
		return header.getTransactionType().equals("New") || (header.getTransactionType().equals("CreateOrUpdate") && id <= 0);
	}

	public boolean isAddMode(ABSServiceHeader header, int id) {
		// The int overloads widen to long, so both id types follow one rule.
		return isAddMode(header, (long) id);
	}

	/** Update changes; CreateOrUpdate changes when the record exists (a positive id). */
	public boolean isUpdateMode(ABSServiceHeader header, long id) {
		// For CreateOrUpdate, this and isAddMode split on the id, so exactly one of them is true;
		// for New, Retrieve or Remove this is false.
		return header.getTransactionType().equals("Update") || (header.getTransactionType().equals("CreateOrUpdate") && id > 0);
	}

	public boolean isUpdateMode(ABSServiceHeader header, int id) {
		return isUpdateMode(header, (long) id);
	}

	public boolean isCreateOrUpdateMode(ABSServiceHeader header) {
		return header.getTransactionType().equals("CreateOrUpdate");
	}

	public boolean isRetrieveMode(ABSServiceHeader header, long id) {
		// Only the transaction type decides; the id is not read.
		return header.getTransactionType().equals("Retrieve");
	}

	public boolean isRetrieveMode(ABSServiceHeader header, int id) {
		return isRetrieveMode(header, (long) id);
	}

	public boolean isDeleteMode(ABSServiceHeader header, long id) {
		// The header value Remove is what selects delete mode; the id is not read.
		return header.getTransactionType().equals("Remove");
	}

	public boolean isDeleteMode(ABSServiceHeader header, int id) {
		return isDeleteMode(header, (long) id);
	}

	/**
	 * A request already answered OK for the same function (same message id and application, at most a day ago)
	 * is answered again from the log; null when the request is to be processed.
	 */
	public String reIssue(ABSServiceHeader header) throws ServerArchipelException {
		// Retrieve requests are never replayed, so each one reaches the data anew; -1 is passed
		// only because the id plays no part.
		if (isRetrieveMode(header, -1L)) {
			return null;
		}
		// The lookup keys on message id and application only; the function is compared afterwards,
		// ignoring case, so a message id reused for another function is processed again.
		WebServiceLog wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
		Date today = new Date(System.currentTimeMillis());
		// Only a logged return code of exactly OK blocks processing, so a request that failed
		// before can be retried with the same message id.
		if (wsLog != null && "OK".equals(wsLog.getReturnCode()) && wsLog.getFunction() != null && wsLog.getFunction().equalsIgnoreCase(header.getFunction())
				&& ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1) {
			msgResponse.setMessageID(header.getMessageID());
			// The response code keeps the logged code in front, which gives "OK - Record already
			// processed".
			msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
			msgResponse.setCode(wsLog.getCode());
			msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: " + wsLog.getRequestTimestamp());
			// Returns an empty string rather than null when no data was logged, so the caller
			// still sees a replay, since null alone means process the request.
			return wsLog.getData() != null ? wsLog.getData() : "";
		}
		return null;
	}

	/** Fills the answer header of the request and logs the request with its answer. */
	public void setWebServiceLogAndMessageResponse(ABSServiceHeader header, String codeError, String codeAddition, String returnCode, String response) throws ServerArchipelException {
		// The text is the catalogue message for codeError followed by codeAddition, with a null
		// addition adding nothing; the same text goes into the header and the log.
		String message = ErrorMessages.getInstance().getMessage(codeError) + (codeAddition != null ? codeAddition : "");
		msgResponse.setMessageID(header.getMessageID());
		msgResponse.setResponseCode(returnCode);
		msgResponse.setCode(codeError);
		msgResponse.setMessage(message);
		// No existing record is passed, so each call creates a new log record even when the
		// message id was logged before.
		isProcessedWebServiceLog(header.getMessageID(), header.getTransactionType(), header.getFunction(), header.getApplication(), header.getCustomer(),
				header.getWebuser(), returnCode, codeError, message, response, null);
	}

	public void isProcessedWebServiceLog(long messageID, String transactionType, String function, String application, String customer, String webUser,
			String returnCode, String code, String message, String data, WebServiceLog wsLog, String codeAddition) throws ServerArchipelException {
		// The message id is written as decimal text, and codeAddition is appended to the message
		// before delegating; a null addition leaves the message unchanged.
		isProcessedWebServiceLog(String.valueOf(messageID), transactionType, function, application, customer, webUser, returnCode, code,
				message + (codeAddition != null ? codeAddition : ""), data, wsLog);
	}

	public void isProcessedWebServiceLog(String messageID, String transactionType, String function, String application, String customer, String webUser,
			String returnCode, String code, String message, String data, WebServiceLog wsLog, String codeAddition) throws ServerArchipelException {
		isProcessedWebServiceLog(messageID, transactionType, function, application, customer, webUser, returnCode, code,
				message + (codeAddition != null ? codeAddition : ""), data, wsLog);
	}

	public void isProcessedWebServiceLog(long messageID, String transactionType, String function, String application, String customer, String webUser,
			String returnCode, String code, String message, String data, WebServiceLog wsLog) throws ServerArchipelException {
		// Converts the message id to text so that all overloads end in the String version.
		isProcessedWebServiceLog(String.valueOf(messageID), transactionType, function, application, customer, webUser, returnCode, code, message, data, wsLog);
	}

	/**
	 * Logs a request with its answer: the log record given (a request answered before) gets the new answer, else a
	 * new record is made.
	 */
	public void isProcessedWebServiceLog(String messageID, String transactionType, String function, String application, String customer, String webUser,
			String returnCode, String code, String message, String data, WebServiceLog wsLog) throws ServerArchipelException {
		// With logging switched off, nothing is created or updated, and the call returns quietly.
		if (!createWebServiceLog) {
			return;
		}
		// A given record is rewritten in place; otherwise a new record is built with id -1.
		WebServiceLog log = wsLog != null ? wsLog : new WebServiceLog(-1);
		log.setMessageID(messageID);
		log.setTransactionType(transactionType);
		log.setFunction(function);
		log.setApplication(application);
		log.setCustomer(customer);
		log.setWebUser(webUser);
		log.setReturnCode(returnCode);
		log.setCode(code);
		log.setMessage(message);
		log.setData(data);
		// The timestamp is set to now for rewritten records too, so reIssue's age check counts
		// from the latest answer, not the first.
		log.setRequestTimestamp(new Timestamp(System.currentTimeMillis()));
		// Whether to store or create is chosen by whether a record was passed in, not by its id.
		if (wsLog != null) {
			pdWebServiceLog.store(log);
		} else {
			pdWebServiceLog.create(log);
		}
	}

	/** Removes the requests logged more than KEEPWEBSERVICELOGDAYS (setting of the process's plant) days ago. */
	public void removeWebSrvLog(PlantProcess plantProcess) throws ServerArchipelException {
		// The day count comes from the plant's setting, and -days is passed so that the cutoff
		// lies that many days before now; records logged before the cutoff are removed and the
		// count is written to the server log.
		int days = AppServer.getInstance().getIntSettingValue(plantProcess.getPlant(), "KEEPWEBSERVICELOGDAYS");
		int removed = pdWebServiceLog.removeWebSrvLogBefore(new Timestamp(ABSUtil.getDatePlusDays(new java.util.Date(), -days).getTime()));
		ExceptionHandlerServer.addToLogOnly("Web service log: " + removed + " requests older than " + days + " days removed");
	}

	/** The date of a date text (yyyy-MM-dd); ABS004 when it is not one. */
	public Date convertFromDateTimaStampToDate(String text) throws ServerArchipelException {
		try {
			// java.sql.Date.valueOf accepts only year-month-day text and throws
			// IllegalArgumentException otherwise, which becomes ABS004. Trimming lets surrounding
			// spaces through, while a null text throws NullPointerException instead of ABS004.
			return Date.valueOf(text.trim());
		} catch (IllegalArgumentException e) {
			throw new ABSWebServiceException("ABS004", null, " " + text);
		}
	}

	/** The day of a date and time of a request, without its time. */
	public Date convertFromDateTimaStampToDate(Date date) throws ServerArchipelException {
		// A null date passes through as null; otherwise ABSUtil.getDateClear drops the time part.
		return date == null ? null : ABSUtil.getDateClear(date);
	}

	/** The day of a date and time of a request, validated field by field (ABS004 when it names none). */
	public Date getDateFromDateTimeStamp(DateTimeStampType dateTimeStamp) throws ServerArchipelException {
		// The time fields are passed as zeros, so only year, month and day are checked, and any
		// time in the stamp is ignored.
		Timestamp timestamp = validateDateTimeStamp(dateTimeStamp.getYear().intValue(), dateTimeStamp.getMonth().intValue(),
				dateTimeStamp.getDay().intValue(), 0, 0, 0, 0);
		return ABSUtil.getDateClear(timestamp);
	}

	/** The moment that the fields of a request give; ABS004 when they name none (month 13, day 32, hour 25 ...). */
	public Timestamp validateDateTimeStamp(int year, int month, int day, int hours, int minutes, int seconds, int milliseconds) throws ServerArchipelException {
		try {
			// The LocalDateTime is built only for its range checks and then discarded.
			// Milliseconds are scaled to nanoseconds, so 250 becomes 250,000,000, and a value of
			// 1000 or more is out of range and gives ABS004.
			LocalDateTime.of(year, month, day, hours, minutes, seconds, milliseconds * 1000000);
		} catch (DateTimeException e) {
			// The error text lists the fields as received, without milliseconds, so the caller
			// sees which value was refused.
			throw new ABSWebServiceException("ABS004", null, " " + year + "-" + month + "-" + day + " " + hours + ":" + minutes + ":" + seconds);
		}
		// Reached only after the fields passed the check, so ABSUtil builds the timestamp from
		// values that name a real moment.
		return ABSUtil.getTimestamp(year, month, day, hours, minutes, seconds, milliseconds);
	}

	/**
	 * The customer with the number (CUS001 when there is none); with checkActive, one that is not active on the
	 * date is refused: CUS009 before its start, CUS002 after its end.
	 */
	public Customer validateCustomer(long customerNumber, Date date, boolean checkActive) throws ServerArchipelException {
		long customerID;
		try {
			// Any failure of the lookup, not only a missing number, is reported as CUS001.
			customerID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", customerNumber);
		} catch (Exception e) {
			throw new ABSWebServiceException("CUS001", null, " " + customerNumber);
		}
		Customer customer = new Customer(customerID);
		pdCustomer.loadInfo(customer);
		// Without a date, checkActive has no effect and the customer is returned as loaded.
		if (checkActive && date != null) {
			if (customer.getDateActive() != null && ABSUtil.compareSQLDates(customer.getDateActive(), date) > 0) {
				throw new ABSWebServiceException("CUS009", null, " " + customerNumber);
			}
			// An end date on or before the date refuses the customer, so on its end day itself the
			// customer already counts as inactive.
			if (customer.getDateInactive() != null && ABSUtil.compareSQLDates(customer.getDateInactive(), date) <= 0) {
				throw new ABSWebServiceException("CUS002", null, " " + customerNumber);
			}
		}
		return customer;
	}

	/**
	 * The customer with the number (CUS001 when there is none): checkActive checks the date given, forChange
	 * (a request that changes the customer's data) and checkToday check today.
	 */
	public Customer validateCustomer(int customerNumber, Object date, boolean checkActive, boolean forChange, boolean checkToday) throws ServerArchipelException {
		// date must be a java.sql.Date or null; any other object throws ClassCastException at this
		// cast.
		Customer customer = validateCustomer(customerNumber, (Date) date, checkActive);
		if (forChange || checkToday) {
			// The today check always tests activity, whatever checkActive says. A customer that
			// was active on the given date but is inactive today is still refused when forChange
			// or checkToday is set. The result of this second load is not kept.
			validateCustomer(customerNumber, new Date(System.currentTimeMillis()), true);
		}
		return customer;
	}

	/** The product with the code, loaded; PRD001 when there is none. */
	public Product validateProduct(String productCode) throws ServerArchipelException {
		Product product;
		try {
			// Any failure of the code lookup is reported as PRD001.
			product = new Product(HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", productCode));
		} catch (Exception e) {
			throw new ABSWebServiceException("PRD001", null, " " + productCode);
		}
		pdProduct.loadInfo(product);
		// The code is set after loading, so the returned product carries the code exactly as the
		// request gave it.
		product.setCode(productCode);
		return product;
	}

	/** The size definition with the code (PRD002 when there is none); with ofProduct, one the product has. */
	public SizeDefinition validateSizeDefinition(String sizeCode, long productID, boolean ofProduct) throws ServerArchipelException {
		SizeDefinition size;
		try {
			size = new SizeDefinition(HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sizeCode));
		} catch (Exception e) {
			throw new ABSWebServiceException("PRD002", null, " " + sizeCode);
		}
		// productID is read only when ofProduct is true; a size the product lacks gets the same
		// PRD002 as an unknown size.
		if (ofProduct && !pdProductSize.existsProductSize(productID, size.getID())) {
			throw new ABSWebServiceException("PRD002", null, " " + sizeCode);
		}
		// Only the id and the requested code are set on the size; it is not loaded further here.
		size.setCode(sizeCode);
		return size;
	}

	/** The finishing method with the code (PRD003 when there is none); with ofProduct, one the product has (PRD004). */
	public FinishingMethod validateFinishingMethod(String finishingMethodCode, long productID, boolean ofProduct) throws ServerArchipelException {
		FinishingMethod finishingMethod;
		try {
			finishingMethod = new FinishingMethod(HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", finishingMethodCode));
		} catch (Exception e) {
			throw new ABSWebServiceException("PRD003", null, " " + finishingMethodCode);
		}
		// Unlike sizes, a known finishing method that the product lacks gets its own code, PRD004,
		// distinct from PRD003 for an unknown one.
		if (ofProduct && !pdProductFinishingMethod.existsFinMethodSize(productID, finishingMethod.getID())) {
			throw new ABSWebServiceException("PRD004", null, " " + finishingMethodCode);
		}
		finishingMethod.setCode(finishingMethodCode);
		return finishingMethod;
	}
}

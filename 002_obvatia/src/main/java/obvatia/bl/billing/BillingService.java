/*
 * Implements the billing side of the server. It loads invoice headers together with the customer,
 * debtor, tax authority and client data they need. It finds or creates stops, ages open A/R
 * transactions into buckets, and imports route data uploaded from handheld devices: stops,
 * invoices, lines, calls and safety checks. It also creates credit invoices, cancels invoices and
 * stops, applies cash to debit transactions, and reconciles soil counts. All methods share the
 * injected data-access helpers and the session from GenericService. Many methods first call
 * refreshDBInfoForManualIH on the InvoiceManualMaintenance bean, because later calls on that bean
 * read what the refresh loaded. Commits happen at fixed points: after a new stop is created, after
 * each imported route, and after each moved work order. Soil count processing rolls back when it
 * fails.
 */
package obvatia.bl.billing;
import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDContactWav;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDBankInstitution;
import obvatia.dal.billing.IPDCashApplication;
import obvatia.dal.billing.IPDCityCounty;
import obvatia.dal.billing.IPDClientInvoiceHeader;
import obvatia.dal.billing.IPDCreditCardTransaction;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineAdjust;
import obvatia.dal.billing.IPDInvoiceLineCurrency;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDInvoiceLineVariousCurrency;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSafetyCheckHistory;
import obvatia.dal.billing.IPDSafetyCheckPerTruck;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.dal.billing.IPDSoilCountLine;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.billing.IPDStatementLine;
import obvatia.dal.billing.IPDStates;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDPaymentTerms;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDStatus;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.delivery.IPDTruck;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.garment.IPDImage;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientBillingInfo;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientInvoiceCategory;
import obvatia.dal.scan.IPDBatchJob;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.garment.ReasonCode;
import java.util.Iterator;
import obvatia.bl.HelperService;
import obvatia.bl.contract.ContractService;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.ContactCategory;
import obvatia.bl.applicationaccess.ContactWav;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.Plant;
import obvatia.util.ProxyCallbackProgressListener;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.Route;
import obvatia.bl.product.Product;
import obvatia.exceptions.NoDataFoundException;
import java.util.Calendar;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.delivery.PackingNote;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerBillingInfo;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.sql.SQLException;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.scan.BatchJob;
import obvatia.bl.scan.BatchJobContent;
import obvatia.exceptions.RecordChangedException;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.util.ABSResourceBundle;
import java.util.Comparator;
import java.util.Locale;
import obvatia.bl.DescriptionObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.CGPCountButtonDTO;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.plant.Employee;
import obvatia.callback.CallbackObject;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.mail.MailSender;
import obvatia.util.ABSFolders;
import obvatia.util.ProcessCancelledException;
import java.io.File;
import java.io.IOException;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.session.Session;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.io.FileWriter;

/**
 * Spring service bean that extends GenericService. getSession() and getResourceBundle() come from
 * the superclass and supply the current business unit, user profile, locale and localized messages
 * used throughout. The data-access fields below are shared by every method, so their calls run on
 * whatever transaction the Transaction helper holds for the current request.
 */
@Service
public class BillingService extends GenericService {

	/**
	 * Used only by the addToLog overload that takes a ScheduledProcessLogFile, to echo each
	 * message at info level before it is written to the file.
	 */
	private static Logger logger = Logger.getLogger(BillingService.class);

	private HelperService helperService;
	private ContractService contractService;
	/**
	 * Reference of this same type. updateInvoiceHeaderRouteControl calls
	 * getStopForRouteControlAndCustomer through this field rather than directly on the instance.
	 */
	private BillingService billingService;

	private IPDStates pdStates;
	private IPDCityCounty pdCityCounty;
	private IPDTaxGroup pdTaxGroup;

	private IPDCustomerSpecialCharge pdCustomerSpecialCharge;
	private IPDCustomerBillingComment pdCustomerBillingComment;
    private IPDInvoiceLineType pdInvoiceLineType;
    private IPDProductFinishingMethod pdProductFinishingMethod;

    private IPDRouteControl pdRouteControl;
    private IPDRouteStop pdRouteStop;
	private IPDStatus pdStatus;

	private IPDInvoiceHeader pdInvoiceHeader;
	private IPDInvoiceLine pdInvoiceLine;
    private IPDInvoiceLineAdjust pdInvoiceLineAdjust;
    private IPDARTransaction pdARTransaction;
    private IPDCustomer pdCustomer;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDStatementLine pdStatementLine; 
	private IPDSoilTicket pdSoilTicket;
	private IPDSoilTicketLine pdSoilTicketLine;
	private IPDSoilCount pdSoilCount;
	private IPDSoilCountLine pdSoilCountLine;
	private IPDLanguage pdLanguage;
	private IPDAddress pdAddress;
	private IPDCountry pdCountry;
	private IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;
	private IPDClient pdClient;
	private IPDClientBillingInfo pdClientBillingInfo;
	private IPDClientInvoiceCategory pdClientInvoiceCategory;
	private IPDInvoiceAppendix pdInvoiceAppendix;
	private IPDBankInstitution pdBankInstitution;
	private IPDStop pdStop;
	private IPDUnrelatedLoan pdUnrelatedLoan;
    private IPDPaymentTerms pdPaymentTerms;
	private IPDPlant pdPlant;
	private IPDRoute pdRoute;
	private IPDStraightEvenReturn pdStraightEvenReturn;
	private IPDPackingNote pdPackingNote;
	private IPDDeliveryScan pdDeliveryScan;
	private IPDUniqueItemRoute pdUniqueItemRoute;
	private IPDSafetyCheckPerTruck pdSafetyCheckPerTruck;
	private IPDProduct pdProduct;
	private IPDContactWav pdContactWav;
	private IPDContact pdContact;
	private IPDSafetyCheckHistory pdSafetyCheckHistory;
	private IPDReasonCode pdReasonCode;
	private IPDContactPerson pdContactPerson;
	private IPDCustomerBillingInfo pdCustomerBillingInfo;
	private IPDBatchJobContent pdBatchJobContent;
	private IPDBatchJob pdBatchJob;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDWorkOrder pdWorkOrder;
	private IPDStockQuantity pdStockQuantity;
	private IPDTruck pdTruck;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDDeliveryScheme pdDeliveryScheme;
	private IPDCashApplication pdCashApplication;
	private IPDBagTag pdBagTag;
	private IPDWearerInventory pdWearerInventory;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDImage pdImage;
	private IPDClientDeliveryNote pdClientDeliveryNote;
	private IPDCreditCardTransaction pdCreditCardTransaction;
    private IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;
	private IPDInvoiceLineCurrency pdInvoiceLineCurrency;
	private IPDInvoiceLineVariousCurrency pdInvoiceLineVariousCurrency;
    private IPDCurrency pdCurrency;
    private IPDClientInvoiceHeader pdClientInvoiceHeader;

	/**
	 * Shared pattern that gives the year, month and day digits, an underscore, the hour, the
	 * letter h and the minutes. It names the log file written by logCustomerActivitiesNotInvoced.
	 */
	private static final SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");

	
	/**
	 * Builds an invoice header with every related object the invoice screens read: customer,
	 * payment terms, debtor, special charges, invoice comment, state and city/county tax
	 * authorities, and for client invoices a freshly loaded client with its billing info. Any
	 * exception is passed to ExceptionHandlerServer; if the handler returns, the method returns
	 * null instead of a partly loaded header.
	 */
	public PersistentObject getInvoiceHeader(long id) throws ServerArchipelException {
		
		try {
			InvoiceHeader invoiceHeader = new InvoiceHeader(id);
			InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
	    	// The maintenance bean's cached data is refreshed before anything is loaded, because
	    	// refreshTaxableCountry at the end of this method works on the same bean.
	    	invoiceManualMaintenance.refreshDBInfoForManualIH();
	    	
			pdInvoiceHeader.load(invoiceHeader);
			pdCustomer.loadCustomerInfoForInvoice(invoiceHeader.getCustomer());
			// Payment terms are loaded only when the customer has a debtor with billing info. A
			// customer without a debtor keeps unloaded payment terms rather than causing a
			// failure.
			if (invoiceHeader.getCustomer().getDebtor() != null && invoiceHeader.getCustomer().getDebtor().getCustomerBillingInfo() != null) {
				pdPaymentTerms.loadInfo(invoiceHeader.getCustomer().getDebtor().getCustomerBillingInfo().getPaymentTerms());
			}
			pdCustomer.loadDebtorInfoForInvoice(invoiceHeader.getDebtor());
			invoiceHeader.getCustomer().setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID(), false, false, false, true));
			invoiceHeader.getCustomer().setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(invoiceHeader.getCustomer().getID()));
			// Each tax authority is optional on the customer, so it is loaded only when the
			// reference is present.
			if(invoiceHeader.getCustomer().getStates() != null)
				pdStates.load(invoiceHeader.getCustomer().getStates());
			if(invoiceHeader.getCustomer().getCityTaxAuthority() != null) 
				pdCityCounty.load(invoiceHeader.getCustomer().getCityTaxAuthority());
			
			if(invoiceHeader.getCustomer().getCountyTaxAuthority() != null)
				pdCityCounty.load(invoiceHeader.getCustomer().getCountyTaxAuthority());
	
			// Only invoices that carry a client part need the customer's residential settings and
			// the client details.
			if(invoiceHeader.getInvoiceHeaderClient() != null) {
				pdCustomer.loadCustomerResidentialSettings(invoiceHeader.getCustomer());
				Client clientFromIH = invoiceHeader.getInvoiceHeaderClient().getClient();
				// The client is reloaded by ID to get its full stored record. The name and client
				// number are then copied back from the invoice's own client, so the values
				// recorded on the invoice win over the current master data.
				Client client = pdClient.getClientByID(clientFromIH.getID());
				client.setName(clientFromIH.getName());
				client.setClientNumber(clientFromIH.getClientNumber());
				// A new ClientBillingInfo keyed by the client's ID is attached and then filled.
				// The invoice category is loaded only when the billing info references one.
				client.setBillingInfo(new ClientBillingInfo(client.getID()));
				pdClientBillingInfo.loadInfo(client.getBillingInfo());
				if(client.getBillingInfo().getInvoiceCategory() != null)
					pdClientInvoiceCategory.loadInfo(client.getBillingInfo().getInvoiceCategory());
				// The client takes the invoice date, so screens working with the client see the
				// date of this invoice.
				client.setInvDate(invoiceHeader.getInvoiceDate());
				invoiceHeader.getInvoiceHeaderClient().setClient(client);
			}
			invoiceManualMaintenance.refreshTaxableCountry(invoiceHeader.getCustomer().getID());
			return invoiceHeader;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
 	}

	/**
	 * Thin pass-through. The data-access helper decides which export fields the object receives.
	 */
	public PersistentObject getInvoiceInfoForExport(PersistentObject obj) throws ServerArchipelException {
		return pdInvoiceHeader.getInvoiceInfoForExport(obj);
	}

    /**
     * Convenience overload with no route stop, no invoice date and no special-order flag. It ends
     * in the five-argument version.
     */
    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc) throws ServerArchipelException {
		return getStopForRouteControlAndCustomer(customer, rc, null);
    }

    /**
     * Passes no route stop and no invoice date, so the route-stop activity check is skipped and a
     * new stop takes its route stop from the customer's route.
     */
    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc, boolean isSpecialOrder) throws ServerArchipelException {
		return getStopForRouteControlAndCustomer(customer, rc, null, null, isSpecialOrder);
    }

    /**
     * Keeps the caller's route stop but adds no invoice date, so the activity-window check does
     * not run.
     */
    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc, RouteStop rs) throws ServerArchipelException {
		return getStopForRouteControlAndCustomer(customer, rc, rs, null);
    }

	/**
	 * Same as the five-argument version with special order off, so a newly created stop never gets
	 * the services flag from this overload.
	 */
	public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc, RouteStop rs, Date invoiceDate) throws ServerArchipelException {
		return getStopForRouteControlAndCustomer(customer, rc, rs, invoiceDate, false);
	}

    /**
     * Returns the customer's stop on the route control, creating one when none exists. It returns
     * null when the route control or customer is missing, or when the found stop's route stop is
     * not active on the invoice date. It throws a localized error when the stop has status 2 but
     * no move-to stop. A newly created stop is committed before it is returned.
     */
    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc, RouteStop rs, Date invoiceDate, boolean isSpecialOrder) throws ServerArchipelException {
		if (rc == null || customer == null) {
			return null;
		}
	   	Stop stop = null;
	   	SelectionCriteria sc = new SelectionCriteria();
	    // Both conditions are always applied. The route stop condition is added only when a route
	    // stop was passed, to narrow the match to that stop.
	    sc.addCondition("routeControl", SelectionCriteria.EQUAL, rc.getID(), SelectionCriteria.AND);
	    sc.addCondition("customer", SelectionCriteria.EQUAL, customer.getID(), SelectionCriteria.AND);
	    if (rs != null)
			sc.addCondition("routeStop", SelectionCriteria.EQUAL, rs.getID(), SelectionCriteria.AND);
	    ArrayList allStops = pdStop.getCollection(sc);
		// No stop for that route stop: fall back to any stop of the customer on this route control
		if (allStops == null || allStops.size() <= 0) {
	   		sc = new SelectionCriteria();
		    sc.addCondition("routeControl", SelectionCriteria.EQUAL, rc.getID(), SelectionCriteria.AND);
		    sc.addCondition("customer", SelectionCriteria.EQUAL, customer.getID(), SelectionCriteria.AND);
		    // With no route stop given, this retry repeats the same query. With one given, it
		    // widens the search to any stop of the customer on the route control.
		    allStops = pdStop.getCollection(sc);
		}
	    if (allStops != null && allStops.size() > 0) {
			// Stop.MyStopComparator decides which of several matching stops wins; the first one
			// after sorting is used.
			Collections.sort(allStops, new Stop.MyStopComparator());
			stop = (Stop)allStops.get(0);
			// Activity window check against the route stop. With an active date of day 10 and an
			// inactive date of day 20, an invoice on day 20 compares equal to the inactive date
			// and returns null, while an invoice on day 19 passes. An invoice on day 9 is before
			// the active date and also returns null.
			if (stop != null && stop.getRouteStop() != null && invoiceDate != null && (ABSUtil.compareSQLDates(stop.getRouteStop().getActiveDate(), invoiceDate) > 0 || ABSUtil.compareSQLDates(stop.getRouteStop().getInactiveDate(), invoiceDate) <= 0)) {
				return null;
			}
        	// For a stop with status 2 the move-to stop and its route control and route are
        	// loaded. The original stop, not the move-to stop, is returned, so callers read the
        	// move-to data through getMoveToStop().
        	if (stop != null && stop.getStatus() == 2) {
        		if (stop.getMoveToStop() == null) {
        			pdRouteControl.loadInfo(stop.getRouteControl());
        			pdRoute.loadInfo(stop.getRouteControl().getRoute());
        			// The error message is built from localized fragments plus the stop number,
        			// the route number with its driving date, and the customer number. The route
        			// control and route are loaded just before so those values are available.
        			throw new ServerArchipelException(getResourceBundle().getString("msgBilling4")+" "+stop.getStopNumber()+" "+getResourceBundle().getString("msgBilling5")+" "+stop.getRouteControl().getRoute().getRouteNumber()+"/"+stop.getRouteControl().getDrivingDate()+" "+getResourceBundle().getString("msgBilling6")+" "+stop.getCustomer().getNumber()+" "+getResourceBundle().getString("msgBilling7"));
        		}
				pdStop.loadInfo(stop.getMoveToStop());
        		pdRouteControl.loadInfo(stop.getMoveToStop().getRouteControl());
        		pdRoute.loadInfo(stop.getMoveToStop().getRouteControl().getRoute());
        	}
			return stop;
	    }

		// When no route stop was passed, the customer's route stop on this route is looked up for
		// the invoice date. It may still be null, and then the new stop gets stop type 4 instead
		// of the route stop's values.
		if (rs == null)
			rs = pdRouteStop.getRouteStopForCustomerForRoute(customer.getID(), rc.getRoute().getID(), null, invoiceDate);

		stop = new Stop();
        stop.setRouteControl(rc);
        stop.setRouteStop(rs);
		stop.setCustomer(customer);
        // A new stop copies its number, delivery point, contact person, stop type and delivery fee
        // from the route stop, so it matches the planned visit.
        if (rs != null) {
        	stop.setStopNumber(rs.getStopNumber());
			stop.setDeliveryPoint(rs.getDeliveryPoint());
			stop.setContactPerson(rs.getContactPerson());
			stop.setStopType(rs.getStopType());
			stop.setDeliveryFee(rs.getDeliveryFee());
        } else {
			stop.setStopType(4);
        }
		// The services flag is set only for special orders while settlement is active for the
		// session.
		if (isSpecialOrder && AppServer.getInstance().isSettlementActive(getSession())) {
			stop.setServices(1);
        } 
		// create returns the new ID, which is set on the stop before it is handed back. The stop
		// is marked as having contact.
		stop.setID(pdStop.create(stop, false));
		stop.setHasContact(true);
		// Commits through Transaction right after the insert, so the new stop is stored before the
		// caller continues.
		Transaction.commit();
      	return stop;
    }

    /**
     * Delegates the appendix garment-charge check for one invoice header.
     */
    public boolean checkAppendixGarmentCharges(long invHeaderID) throws ServerArchipelException {
        return pdInvoiceAppendix.checkAppendixGarmentCharges(invHeaderID);
    }

    /**
     * Language-specific variant that returns the data-access result list instead of a flag.
     */
    public ArrayList checkAppendixGarmentCharges(long invHeaderID, String languageCode) throws ServerArchipelException {
        return pdInvoiceAppendix.checkAppendixGarmentCharges(invHeaderID, languageCode);
    }

	/**
	 * Ages the A/R transactions that match the criteria. A condition on the pseudo-field
	 * from_date_report_delinquency_letter, if present, is taken out and used as the reference
	 * date. It is removed before the query runs, so the data-access layer never sees it. Empty
	 * data gives a DTO with all buckets at their defaults. A ServerArchipelException is handled
	 * and null is returned.
	 */
	public ARAgingControlDTO getFinancialAggingInformation(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList data = null;
		Date refferenceDate = null;
		try {
			SelectionCriteria.ConditionObject co = sc.getConditionForField("from_date_report_delinquency_letter");
			if (co != null) {
				// The condition value is a Long holding milliseconds, which fromLongToDate turns
				// into the SQL date used as "today" for aging.
				refferenceDate = ABSUtil.fromLongToDate((Long)co.value);
				sc.removeCondition(co);
			}
			data = getARTransForAragingControl(sc);
			if (data == null || data.size() == 0) {
				return new ARAgingControlDTO();
			}
			return populateAgeAmounts(data, refferenceDate);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
		return null;
	}

	/**
	 * Splits the open amount of each transaction into current, 30, 60, 90, 120 and unapplied
	 * buckets. Open amount is amount minus total applied amount. The ARAGINGMETHOD setting picks
	 * the rule: 1 ages by days since the transaction date, 2 by calendar months, any other value
	 * by days past the due date. Debits ("D") go into the age buckets. Credits ("C") are summed
	 * into unapplied. With no reference date the current system time is used.
	 */
	public ARAgingControlDTO populateAgeAmounts(ArrayList data, Date refferenceDate) throws obvatia.exceptions.ServerArchipelException{
		if(data == null || data.size() == 0) return new ARAgingControlDTO();
		
		Date currentDate = refferenceDate == null ? new Date(System.currentTimeMillis()) : refferenceDate;
		Date dueDateMin = null;

		// Checked once before the loop, because it reads the company short name from the
		// application server.
		boolean isAMM = isAMM(); 
		
		double am_current = 0 ,
			   am_30days = 0,
			   am_60days = 0,
			   am_90days = 0,
			   am_unapplied = 0,
			   am_120days = 0;
		
		Date startDate = null;
		Date startDate30 = null;
		Date startDate60 = null;
		Date startDate90 = null;
		
		int currentMonth = ABSUtil.getMonthNumber(currentDate);
		int currentYear = ABSUtil.getYearNumber(currentDate);
		int settingAragingMethod = 1;
		
		// The initial 1 is replaced by the setting. getARAggingMethod itself falls back to 1 when
		// the setting cannot be read.
		settingAragingMethod = getARAggingMethod();
		if(settingAragingMethod == 2){
			// Method 2 ages by calendar months: the first days of the previous four months
			startDate = getStartDate(1, currentMonth, currentYear);
			startDate30 = getStartDate(2, currentMonth, currentYear);
			startDate60 = getStartDate(3, currentMonth, currentYear);
			startDate90 = getStartDate(4, currentMonth, currentYear);
		}
		
		long age;
		

		Iterator it = data.iterator();
		while(it.hasNext()){
			ARTransaction at = (ARTransaction)it.next();
			
			// Open amount example: amount 100 with 40 applied leaves 60, which is what lands in a
			// bucket.
			double amount = at.getAmount() - at.getTotalAppliedAmount();
			if(settingAragingMethod == 1) {
				// Age in whole days from millisecond difference divided by 86,400,000, truncated.
				// A transaction 45 days old with open amount 60 adds 60 to the 30-day bucket. A
				// missing transaction date gives age 0, which counts as current.
				age = (currentDate != null && at.getArtransactionDate() != null)? (currentDate.getTime() - at.getArtransactionDate().getTime())/(1000*60*60*24) : 0;
				
				if(at.getDebitCredit().equals("D")){
					am_current += age < 30 ? amount : 0;
					am_30days += age >= 30 && age < 60 ? amount : 0;
					am_60days += age >= 60 && age < 90 ? amount : 0;
					am_90days += age >= 90 && age < 120 ? amount : 0;
					am_120days += age >= 120 ? amount : 0;
				}
			} else if(settingAragingMethod == 2) {
				if(at.getDebitCredit().equals("D")){
					// Boundaries are exclusive on the newer side. A transaction dated exactly on
					// the first day of the previous month is not after startDate, so it falls into
					// the 30-day bucket, not current.
					if(ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate) > 0){
						am_current += amount;
					} else if(ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate30) > 0 && ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate) <= 0){	
						am_30days += amount;
					} else if(ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate60) > 0 && ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate30) <= 0){
						am_60days += amount;						
					} else if(ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate90) > 0 && ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate60) <= 0){
						am_90days += amount;
					} else if(ABSUtil.compareSQLDates(at.getArtransactionDate(), startDate90) <= 0 ){
							am_120days += amount;
					}
				}
			} else {
				Date dueDate = null;
				
				// Transactions without an invoice header age from their own date. Invoice-linked
				// ones age from the payment-terms due date stored on the header.
				if(at.getInvoiceHeader() == null){
					dueDate = at.getArtransactionDate();
				}else{
					dueDate = at.getInvoiceHeader() != null ? at.getInvoiceHeader().getPaymentTermsDueDate() : null;
				}
				// A transaction with no due date is skipped entirely, credits included, so under
				// this method it adds nothing to any bucket, unapplied included.
				if(dueDate == null) continue;
				
				// Min due date is needed for the AMM client only
				if(isAMM){
					try{
						// The earliest due date is tracked as a fresh SQL date. Any failure while
						// comparing is ignored, so the minimum may just not be updated.
						Date dueDateSql = new Date(dueDate.getTime());
						dueDateMin = dueDateMin == null ? dueDateSql : ABSUtil.getMinDate(dueDateMin, dueDateSql);
					}catch(Exception ex){}
				}
					
				age = ABSUtil.getNoDaysInBetween(currentDate, dueDate);
					
				// When the reference date is on or before the due date, the whole open debit is
				// current. Otherwise the days between the two dates, as computed by ABSUtil, put
				// it into 30 (up to 30), 60 (31 to 60), 90 (61 to 90) or 120 (more than 90).
				boolean currentDayMinor = ABSUtil.compareSQLDates(currentDate, dueDate) <= 0;
				if(at.getDebitCredit().equals("D")){
					am_current += currentDayMinor ? amount : 0;
					am_30days += !currentDayMinor && age <= 30L ? amount : 0;
					am_60days += !currentDayMinor && (age > 30L && age <= 60L) ? amount : 0;
					am_90days += !currentDayMinor && (age > 60L && age <= 90L) ? amount : 0;
					am_120days += !currentDayMinor && age > 90L ? amount : 0;
				}
			}
			// Runs for every aging method, so credits are always reported as unapplied, except
			// credits skipped above for lacking a due date.
			if(at.getDebitCredit().equals("C")) {
				am_unapplied += amount;
			}				
		}
		
		ARAgingControlDTO arAgingControlDTO = new ARAgingControlDTO();
		arAgingControlDTO.setAmountCurrent( am_current );
		arAgingControlDTO.setAmount30( am_30days );
		arAgingControlDTO.setAmount60( am_60days );
		arAgingControlDTO.setAmount90( am_90days );
		arAgingControlDTO.setAmount120( am_120days );
		arAgingControlDTO.setAmountUnapplied( am_unapplied );
		// Only this company code receives the earliest due date. Other callers see the DTO's
		// default value.
		if(isAMM){
			arAgingControlDTO.setDueDateMin(dueDateMin);
		}
		
		return arAgingControlDTO;
	}
	
	
	/**
	 * Thin wrapper that hands a data-access failure to the exception handler and returns null.
	 * Callers treat null like an empty list.
	 */
	public ArrayList getARTransForAragingControl(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList data = null;
		try{
		    data = pdARTransaction.getARTransForAragingControl(sc);
		}catch(ServerArchipelException e){
		    data = null;
		    ExceptionHandlerServer.handle(e);
		}
		return data;
	}

	 /**
	  * Compares the application server's company short name with CustomerCode.AMM's code, ignoring
	  * case. Any error is handled and reported as false.
	  */
	 public boolean isAMM() throws ServerArchipelException{
	    	boolean isAMM = false;
	    	try{
	    		isAMM = CustomerCode.AMM.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName());
	    	}catch(Exception ex){
				isAMM = false;
				ExceptionHandlerServer.handle(ex);
			} 	
			return isAMM;
	    }

	 /**
	  * Reads the aging method setting. If reading fails and the handler returns, method 1 (days
	  * since transaction date) is used.
	  */
	 public int getARAggingMethod() throws ServerArchipelException{
		 		 
		 try{
			 return AppServer.getIntSettingValue("ARAGINGMETHOD");
		 } catch(Exception ex){
			 ExceptionHandlerServer.handle(ex, "Error getting ARAGINGMETHOD System setting", getSession()); 
		 }
		 return 1;
	 }	 

	 /**
	  * Returns the first day of the month that lies <code>minus</code> months before the given month.
	  */
	 public Date getStartDate(int minus, int currentMonth, int currentYear){
		// Month arithmetic wraps into the previous year. For minus 4 in month 3 the month becomes
		// -1, which turns into 11 of the previous year. The helper is then given the month minus
		// one and day 1.
		int month = currentMonth - minus;
		int year = currentYear;
		if(month <= 0){
			month = 12 + month;
			year = currentYear - 1;
		}
		return ABSUtil.getDateFromYearMonthDay(year, month - 1, 1);
	 }
	     
		
		/**
		 * Returns the adjustment reason of the first invoice in the list.
		 */
		public ReasonCode getAdjustmentReasonForStop( ArrayList invoiceList ) throws Exception {
			// Only the first invoice of the stop is consulted. An empty list, or a null first
			// element, gives no reason.
			if ( invoiceList == null || invoiceList.size() == 0 ) return null;
			InvoiceHeaderXML invoiceXML = (InvoiceHeaderXML) invoiceList.get(0);
			if ( invoiceXML == null ) return null;
			return getAdjustmentReason(invoiceXML.getAdjustmentReasonCode());

		}

		/**
		 * Looks up the reason code with the given code; throws if none is found.
		 */
		public ReasonCode getAdjustmentReason(String reasonCode) throws Exception {
			if ( reasonCode == null || reasonCode.trim().equals("") ) return null;
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("code", SelectionCriteria.EQUAL, reasonCode, SelectionCriteria.AND);
			ArrayList reasonCodes = pdReasonCode.getCollection(sc);
			if ( reasonCodes != null && reasonCodes.size() > 0 ) {
				// When several reason codes share the code, the first one returned by the query is
				// used.
				return (ReasonCode) reasonCodes.get(0);
			} else {
				throw new Exception("Reason code " + reasonCode + " not found !");						
			}
		}

    /**
     * Imports one uploaded route control. It copies times, mileage and safety remarks onto the
     * stored route control, optionally imports garment ordering data, then updates every stop,
     * invoice and invoice line, creates or updates calls, records truck safety checks and stores
     * the route control with refreshed totals. Early exits return the route control unchanged
     * after writing to the log. Missing invoice lines, unknown reason codes and aborted garment
     * imports throw, and then the caller commits nothing for this route.
     */
    public RouteControl importRouteControl(ProxyCallbackProgressListener proxyPL, RouteControlXML routeControlXML, ArrayList safety, String configVersion, ArrayList garmentFlagsPerCust, ArrayList garmToReplacePerCust, ArrayList invTransPerCust, ArrayList invTransContractPerCust, String directory, RALogFile log, String plantCode, String pdaCode) throws Exception {
        Timestamp today = new Timestamp(System.currentTimeMillis());
        double vers;
        // Formatter for the amount debug lines, rounding half up with two to three decimals.
        DecimalFormat floatFormat = new DecimalFormat("###0.00#");
        floatFormat.setRoundingMode(RoundingMode.HALF_UP);
        String msgError = "";
        RouteControl routeControl = new RouteControl(routeControlXML.getID());
        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        // The maintenance bean is refreshed before the loop because the minimum-invoice-amount
        // check below asks it whether the plant defines that line type.
        invoiceManualMaintenance.refreshDBInfoForManualIH();
        pdRouteControl.load(routeControl);
        //debug
        int debugLevel = 0;
        Plant plant = getSession().getCurrentBusinessUnit().getPlant();
        // A plant code from the upload replaces the session plant and provides the DEBUG_LEVEL
        // setting. If the plant cannot be found, the route is returned without being imported or
        // marked.
        if (plantCode != null && !plantCode.equals("")) {
            // get right plant
            SelectionCriteria sc = new SelectionCriteria();
            ArrayList plants = null;
            try {
                sc.resetConditions();
                sc.addCondition("code", SelectionCriteria.EQUAL, plantCode, SelectionCriteria.AND);
                plants = pdPlant.getCollection(sc);
                plant = (Plant) plants.get(0);
                pdPlant.load(plant);
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                return routeControl;
            }
            try {
                debugLevel = AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL");
            } catch (Exception e) {
                ExceptionHandlerServer.addToLogOnly("Could not get debug Level");
            }
        }
        AppServer appServer = AppServer.getInstance();
        SimpleDateFormat sdftLog = new SimpleDateFormat( "MM-dd-yyyy" );
        writeInLog(log,"Start Import Route  "+routeControl.getRoute().getRouteNumber()+" "+sdftLog.format(today),1);
        // Status with type IN and code 2. Invoices already in this status are skipped further
        // down.
        long statusSettledInvoiceID = appServer.getStatusID("IN","2", getSession().getLocale());
        Status statusSettledInvoice = new Status(statusSettledInvoiceID);
        // A settlement status above 1 stops the import: 2 is reported as in progress, any higher
        // value as completed. Nothing has been changed at this point.
        if (routeControl.getSettlementstatus() > 1) {
            if (routeControl.getSettlementstatus() == 2) {
                writeInLog(log, "Route " + routeControl.getRoute().getRouteNumber() + " not imported. Settlement is in progress!", 1);
                if (proxyPL != null)
                    proxyPL.setWarningMessage("Route " + routeControl.getRoute().getRouteNumber() + " not imported. Settlement is in progress!");
                return routeControl;
            } else {
                writeInLog(log, "Route " + routeControl.getRoute().getRouteNumber() + " not imported.Settlement in complete!", 1);
                if (proxyPL != null)
                    proxyPL.setWarningMessage("Route " + routeControl.getRoute().getRouteNumber() + " not imported. Settlement is completed!");
                return routeControl;
            }
        } else if (routeControl.getSettlementstatus() == 3) {
            if (proxyPL != null)
                proxyPL.setMessage("Route " + routeControl.getRoute().getRouteNumber() + " it is already completed!");
            writeInLog(log, "Route " + routeControl.getRoute().getRouteNumber() + " it is already completed!", 1);
            return routeControl;
        } else if (routeControl.getPocketPCStatus() == 2) {
            if (proxyPL != null)
                proxyPL.setMessage("Route " + routeControl.getRoute().getRouteNumber() + " it is already imported!");
            writeInLog(log, "Route " + routeControl.getRoute().getRouteNumber() + " it is already imported!", 1);
            return routeControl;
        }
        // The status is marked on the object now and written when the route control is stored at
        // the end. An exception before then leaves the stored status unchanged.
        routeControl.setPocketPCStatus(2);
        if (proxyPL != null)
            proxyPL.setMessage("Import Route " + routeControl.getRoute().getRouteNumber());
        routeControl.setVoucherAmount(routeControlXML.getVoucherAmount());
        routeControl.setStartTime(routeControlXML.getStartTime());
        routeControl.setReturnTime(routeControlXML.getEndTime());
        routeControl.setStartMileage(routeControlXML.getStartMileage());
        routeControl.setEndMileage(routeControlXML.getEndMileage());
        if (routeControlXML.getSafetyRemarks() != null) {
            routeControl.setSafetyRemarks(routeControlXML.getSafetyRemarks());
        }
        // BKL import garment stuff
        if (debugLevel >= 1) {
            writeInLog(log, "Import separate garment ordering part!", 5);
        }
        ImportPDAGarmentOrdering importPDAGarmentOrdering = null;
        boolean BKLModuleActive = false;
        try {
            BKLModuleActive = AppServer.getInstance().hasModule(plant.getCode(), "BKLBASIS");
        } catch (Exception ex) {
            BKLModuleActive = false;
        }
        // configVersion is parsed as a double. A non-numeric value throws and aborts the import.
        // Garment data is imported only from version 6 with the BKLBASIS module active for the
        // plant.
        vers = Double.parseDouble(configVersion);
        if (vers >= 6d && BKLModuleActive) //only if we have BKLBasisModule
        {
            // instantiate ImportPDAGarmentOrdering
            importPDAGarmentOrdering = Main.getBean(ImportPDAGarmentOrdering.class);
            // The garment importer is initialized with the driving date and the plant, device
            // code, log and debug level before any of its import calls.
            importPDAGarmentOrdering.initialize(routeControl.getDrivingDate());
            importPDAGarmentOrdering.setPlantLogFile(plant, pdaCode, log, debugLevel);
            if (garmentFlagsPerCust != null && garmentFlagsPerCust.size() > 0) {
                // Each garment sub-import that reports failure writes to the log and throws, so
                // the route is not imported further.
                if (!importPDAGarmentOrdering.importGarmFlags(proxyPL, garmentFlagsPerCust, directory)) {
                    writeInLog(log, "Import Garment Flags aborted !", 3);
                    throw new Exception("Import Garment Flags aborted!") ;
                }
            }
            if (garmToReplacePerCust != null && garmToReplacePerCust.size() > 0) {
                if (!importPDAGarmentOrdering.importGarmToReplace(proxyPL, garmToReplacePerCust, routeControl.getDrivingDate(), directory)) {
                    writeInLog(log, "Import Garments To Replace aborted!", 3);
                    throw new Exception("Import Garments To Replace aborted!");
                }
            }
            if (invTransPerCust != null && invTransPerCust.size() > 0) {
                if (!importPDAGarmentOrdering.importInvTrans(proxyPL, invTransPerCust, routeControl.getDrivingDate(), directory)) {
                    writeInLog(log, "Import Inventory Transaction aborted!", 3);
                    throw new Exception("Import Inventory Transaction aborted!");
                }
            }
            if (invTransContractPerCust != null && invTransContractPerCust.size() > 0) {
                if (!importPDAGarmentOrdering.importInvContractTrans(proxyPL, invTransContractPerCust, directory)) {
                    writeInLog(log, "Import Inventory Transaction aborted!", 3);
                    throw new Exception("Import Inventory Transaction aborted!");
                }
            }
        }

        // Set when at least one straight-even-return record was updated. The route control's
        // straight-even-return status then becomes 1 at the end.
        boolean updateSTRAIGHTEVENRETURNSTATUS = false;

        Iterator itStop = routeControlXML.getAllStops().iterator();

        if (proxyPL != null) {
            proxyPL.setNoOfSubunitsBar(routeControlXML.getAllStops().size());
        }
        Customer cust;
        while (itStop.hasNext()) {
            StopXML stopXML = (StopXML) itStop.next();
            Stop stop = new Stop(stopXML.getID());
            pdStop.loadInfo(stop);
            // Without a progress listener the session's business unit is switched to the
            // customer's default business unit, so later session-based lookups such as the contact
            // sequence use that unit. Failures are only logged.
            if (proxyPL == null && stop.getCustomer() != null) {
                try {
                    cust = pdCustomer.getCustomerMinimalInfo(stop.getCustomer().getID());
                    if (cust != null && cust.getDefaultBU() != null && !getSession().getCurrentBusinessUnit().equals(cust.getDefaultBU())) {
                        pdBusinessUnit.loadInfo(cust.getDefaultBU());
                        pdPlant.loadInfo(cust.getDefaultBU().getPlant());
                        getSession().setBusinessUnit(cust.getDefaultBU());
                    }
                } catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error BusinessUnit can not be set !");
                }
            }
            if (proxyPL != null) {
                proxyPL.setMessage("\tImport Stop " + stop.getStopNumber());
            }
            if (debugLevel >= 1) {
                writeInLog(log, "Start import stop " + stop.getStopNumber(), 5);
            }
            stop.setArrivalTime(stopXML.getArrivalTime());
            stop.setDepartureTime(stopXML.getDepartureTime());
            stop.setTravelMinutes(stopXML.getTravelMinutes());
            stop.setVisitMinutes(stopXML.getVisitMinutes());
            // The stop takes its reason from the first invoice's adjustment reason code. An
            // unknown code throws here.
            stop.setReasonCode(getAdjustmentReasonForStop(stopXML.getAllInvoices()));
            pdStop.storeInfo(stop);
            Iterator itInvoice = stopXML.getAllInvoices().iterator();
            while (itInvoice.hasNext()) {
                InvoiceHeaderXML invoiceXML = (InvoiceHeaderXML) itInvoice.next();
                InvoiceHeader invoice = new InvoiceHeader(invoiceXML.getID());
                try {
                    // Load errors are only logged. The status check below then runs on whatever
                    // was loaded.
                    pdInvoiceHeader.loadInfo(invoice);
                    pdInvoiceHeader.loadDetails(invoice);
                }catch (Exception ex){
                    ExceptionHandlerServer.handleWithLogOnly(ex,ex.getMessage());
                }
                // Settled invoices are skipped with all their lines, calls excepted, because calls
                // belong to the stop.
                if (invoice.getStatus().equals(statusSettledInvoice)) {
                    if (proxyPL != null) {
                        proxyPL.setMessage("Invoice header is already settled, import is not done for it !! " + invoice.getInvoiceNumber());
                    }
                    writeInLog(log, "Invoice header is already settled, import is not done for it !! " + invoice.getInvoiceNumber(), 1);
                    continue;
                }
                invoice.setTotalPlusAdjustment(invoiceXML.getTotalPlusAdjustment());
                invoice.setTotalMinusAdjustment(invoiceXML.getTotalMinusAdjustment());
                // An invoice with an adjustment reason gets pay and cash amounts of zero. Only
                // invoices without one take the uploaded amounts and feed the line sums below.
                boolean notadjreasoncode = (invoiceXML.getAdjustmentReasonCode() == null || "".equals(invoiceXML.getAdjustmentReasonCode())) ? true : false;
                if (notadjreasoncode) {
                    invoice.setPayThisAmount(invoiceXML.getPayThisAmount());
                    invoice.setCashCollected(invoiceXML.getCashCollected());
                } else {
                    // an invoice with an adjustment reason is not paid
                    invoice.setPayThisAmount(0);
                    invoice.setCashCollected(0);
                }
                invoice.setAdjustmentReason(getAdjustmentReason(invoiceXML.getAdjustmentReasonCode()));
                invoice.setCheckNumber(invoiceXML.getCheckNumber());
                Iterator itInvoiceLine = invoiceXML.getAllInvoiceLines().iterator();
                double sumPayThisAmount = 0;
                double sumTotalPlusAdjustments = 0;
                double sumTotalMinusAdjustments = 0;
                // last adjustment reason found on the lines, used for lines adjusted without a reason
                String invoicereasonCode = "B";
                while (itInvoiceLine.hasNext()) {
                    InvoiceLineXML invoiceLineXML = (InvoiceLineXML) itInvoiceLine.next();
                    if (invoiceLineXML.getAdjustmentReasonCode() != null && !"".equals(invoiceLineXML.getAdjustmentReasonCode().trim()))
                    {
                        invoicereasonCode = invoiceLineXML.getAdjustmentReasonCode();
                    }
                }
                itInvoiceLine = invoiceXML.getAllInvoiceLines().iterator();
                while (itInvoiceLine.hasNext()) {
                    long prodID = -1, finID = -1, sizeID = -1;
                    InvoiceLineXML invoiceLineXML = (InvoiceLineXML) itInvoiceLine.next();
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("invoiceLine_id", SelectionCriteria.EQUAL, invoiceLineXML.getID(), SelectionCriteria.AND);
                    // Lines are fetched by ID from the database rather than taken from the loaded
                    // invoice. A missing line throws and stops the route import.
                    ArrayList result = pdInvoiceLine.getCollection(sc, false);
                    if (result.size() == 0) {
                        writeInLog(log, "Invoice Line " + invoiceLineXML.getID() + " " + "not found. Import interrupted", 1);
                        if (proxyPL != null)
                        {
                            proxyPL.setMessage("Invoice Line " + invoiceLineXML.getID() + " " + "not found. Import interrupted");
                        }
                        throw new Exception("Invoice Line " + invoiceLineXML.getID() + " " + "not found.");
                    }
                    InvoiceLine invoiceLine = (InvoiceLine) result.get(0);
                    invoiceLine.setAdjustmentBilledQty(invoiceLineXML.getAdjustmentBilledQty());

                    // Only product lines carry a delivered quantity, so the uploaded adjusted
                    // delivered quantity is set only on them.
                    if (invoiceLine instanceof InvoiceLineProduct)
                    {
                        ((InvoiceLineProduct) invoiceLine).setAdjustmentDeliveredQty(invoiceLineXML.getAdjustmentDeliveredQty());
                    }

                    // A line with a nonzero adjustment but no reason borrows the invoice-level
                    // reason found in the first pass. It is also written back into the uploaded
                    // line, so the null check below treats the line as adjusted.
                    if (invoiceLineXML.getAdjustmentAmount() != 0 && (invoiceLineXML.getAdjustmentReasonCode() == null || "".equals(invoiceLineXML.getAdjustmentReasonCode().trim()))) {
                      invoiceLine.setAdjustmentReason(getAdjustmentReason(invoicereasonCode));
                      invoiceLineXML.setAdjustmentReasonCode(invoicereasonCode);
                    }
                    else
                    {
                        invoiceLine.setAdjustmentReason(getAdjustmentReason(invoiceLineXML.getAdjustmentReasonCode()));
                    }

                    // The uploaded adjustment is a delta. With line amount 50 and uploaded
                    // adjustment -12.5, the PDA amount stored is -12.5 and the adjustment amount
                    // 37.5. A reason code that is empty rather than null still takes this branch,
                    // so with a zero delta the adjustment amount equals the line amount.
                    if (invoiceLineXML.getAdjustmentReasonCode() != null)
                    {
                        invoiceLine.setAdjustmentPDAAmount(ABSUtil.round(invoiceLineXML.getAdjustmentAmount(), 2));
                        invoiceLine.setAdjustmentAmount(invoiceLine.getAmount() + invoiceLineXML.getAdjustmentAmount());
                        invoiceLine.setAdjustmentAmount(ABSUtil.round(invoiceLine.getAdjustmentAmount(), 2));
                    }
                    else
                    {
                        // A null reason clears both adjustment amounts.
                        invoiceLine.setAdjustmentAmount(0);
                        invoiceLine.setAdjustmentPDAAmount(0);
                    }

                    if (invoiceLine instanceof InvoiceLineVarious) {
                        ((InvoiceLineVarious)invoiceLine).setOverAmount(invoiceLineXML.getOverAmount());
                    }
                    // sum up the extended lines to check them against the invoice totals below
                    if (invoiceLine.isExtend() && notadjreasoncode) {
                        if (invoiceLineXML.getAdjustmentAmount() == 0) {
                            sumPayThisAmount += invoiceLine.getAmount();
                        } else {
                            sumPayThisAmount +=  invoiceLine.getAdjustmentAmount();
                            if (invoiceLineXML.getAdjustmentAmount() >= 0) {
                                sumTotalPlusAdjustments += invoiceLineXML.getAdjustmentAmount();
                            } else {
                                sumTotalMinusAdjustments -= invoiceLineXML.getAdjustmentAmount();
                            }
                        }
                    }
                    // The line is stored before the product lookups and order adjustments, which
                    // do not change it.
                    pdInvoiceLine.storeInfo(invoiceLine);
                    vers = Double.parseDouble(configVersion);
                    // From version 4, product lines resolve product, size definition and finishing
                    // method IDs from their codes. Any lookup that fails leaves -1 and only logs.
                    // The IDs are used only by the straight-even-return update below.
                    if (vers >= 4d && invoiceLine instanceof InvoiceLineProduct) {
                        // look up product, size definition and finishing method ids by their codes
                        prodID = -1;
                        if (invoiceLineXML.getCode() != null && !invoiceLineXML.getCode().equals("")) {
                            try {
                                prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", invoiceLineXML.getCode());
                            } catch (Exception e) {
                                if (debugLevel >= 6) {
                                    writeInLog(log, "Error when determine product " + invoiceLineXML.getCode() + " for invoice " + invoice.getInvoiceNumber(), 3);
                                }
                            }
                        }
                        sizeID = -1;
                        try {
                            if (invoiceLineXML.getSizeCode() != null && !invoiceLineXML.getSizeCode().equals("")) {
                                sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", invoiceLineXML.getSizeCode());
                            }
                        } catch (Exception e) {
                            writeInLog(log, "Error when determine sizedefinition " + invoiceLineXML.getSizeCode() + " for invoice " + invoice.getInvoiceNumber(), 3);
                        }
                        finID = -1;
                        try {
                            if (invoiceLineXML.getFinCode() != null && !invoiceLineXML.getFinCode().equals("")) {
                                finID = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", invoiceLineXML.getFinCode());
                            }
                        } catch (Exception e) {
                            writeInLog(log, "Error when determine finishing method " + invoiceLineXML.getFinCode() + " for invoice " + invoice.getInvoiceNumber(), 3);
                        }
                    }

                    // A line with an ordering reason and a nonzero order quantity creates an
                    // InvoiceLineAdjust that uses the invoice line's own ID.
                    if (invoiceLineXML.getOrderingReasonCode() != null && !"".equals(invoiceLineXML.getOrderingReasonCode().trim()) && invoiceLineXML.getOrderQty() != 0) {
                        if (debugLevel >= 1) {
                            if (proxyPL != null) {
                                proxyPL.setMessage("Create invoiceline adjustment for " + invoiceLine.getInvoiceHeader().getInvoiceNumber() + " " + invoiceLine.getLineNumber());
                            }
                            writeInLog(log, "Create invoiceline adjustment for " + invoiceLine.getInvoiceHeader().getInvoiceNumber() + " " + invoiceLine.getLineNumber(), 5);
                        }
                        InvoiceLineAdjust invoiceLineAdjust = new InvoiceLineAdjust(invoiceLineXML.getID());
                        invoiceLineAdjust.setID(invoiceLineXML.getID());
                        invoiceLineAdjust.setQuantity(invoiceLineXML.getOrderQty());
                        ReasonCode reasoncode = null;
                        try {
                            long id = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", invoiceLineXML.getOrderingReasonCode());
                            reasoncode = new ReasonCode(id);
                            pdReasonCode.loadInfo(reasoncode);
                            invoiceLineAdjust.setReasonCode(reasoncode);
                            try {
                                // The start date comes from the product list per customer's
                                // exchange rule. A reason code whose inventory trigger is 3 also
                                // gets an end date 7 days after the start.
                                invoiceLineAdjust.setStartDate(getDefaultStartDateForInvoiceLineAdjust(invoiceLineAdjust.getID()));
                                if (reasoncode.getInventoryTrigger() == 3) {
                                    invoiceLineAdjust.setEndDate(ABSUtil.getDatePlusDays(invoiceLineAdjust.getStartDate(), 7));
                                }
                            } catch (ServerArchipelException ex) {
                                if (log != null) {
                                    writeInLog(log, "Error customer has no visit days or " + "No delivery scheme found for customer!", 1);
                                } else {
                                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error customer has no visit days or " + "No delivery scheme found for customer!");
                                }
                            }
                            try {
                                if (invoiceLineAdjust.getStartDate() == null) {
                                    // default start date is one week after the invoice date
                                    Date nextSQLWeek = ABSUtil.getDatePlusDays(invoice.getInvoiceDate(), 7);
                                    invoiceLineAdjust.setStartDate(nextSQLWeek);
                                }
                                // Creating may fail when an adjust row with this ID already
                                // exists. Then the row is stored instead, and a second failure is
                                // only logged.
                                pdInvoiceLineAdjust.create(invoiceLineAdjust, false);
                            } catch (Exception e1) {
                                try {
                                    pdInvoiceLineAdjust.store(invoiceLineAdjust);
                                } catch (Exception e2) {
                                    writeInLog(log,e2.getMessage(),3);
                                    ExceptionHandlerServer.handleWithLogOnly(e2, e2.getMessage());
                                }
                            }
                        } catch (Exception e1) {
                            writeInLog(log,e1.getMessage(),3);
                            ExceptionHandlerServer.handleWithLogOnly(e1, e1.getMessage());
                        }

                    }

                    if (debugLevel >= 1) {
                        writeInLog(log, " import from PDA invoice line number " + invoiceLine.getLineNumber(), 5);
                    }

                    vers = Double.parseDouble(configVersion);
                    // From version 7, a pick-up quantity on a line with SER value 1 or 2 looks up
                    // matching deliveries and pick-ups for the customer, stop, product, size,
                    // finishing method and invoice date, and updates them against this route
                    // control.
                    if (vers >= 7d) {
                        // errors here must not stop the import of the invoice lines
                        try {
                            if (invoiceLineXML.getPickUpQty() != 0 && (invoiceLineXML.getSER() == 1L || invoiceLineXML.getSER() == 2L)) {
                                ArrayList asr = pdStraightEvenReturn.getAllDeliveriesAndPickUpsForRAImport(stop.getCustomer().getID(), stop.getID(), prodID, sizeID, finID, invoice.getInvoiceDate(), invoiceLineXML.getPickUpQty());
                                if (asr != null && asr.size() > 0) {
                                    // update the found deliveries and pick ups with the imported values
                                    pdStraightEvenReturn.updateAllDeliveriesAndPickUps(routeControl, asr);
                                    updateSTRAIGHTEVENRETURNSTATUS = true;
                                }
                            }
                        } catch (Exception e) {
                            writeInLog(log,e.getMessage(),3);
                            ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
                        }
                    }

                    // copy the imported values onto the matching line of the loaded invoice
                    Iterator it = invoice.getInvoiceLines().iterator();
                    while(it.hasNext())
                    {
                        InvoiceLine il = (InvoiceLine)it.next();
                        if(il.getID()== invoiceLine.getID())
                        {
                          il.setAdjustmentPDAAmount(invoiceLine.getAdjustmentPDAAmount());
                          il.setTaxType(invoiceLine.getTaxType());
                          il.setTaxGroup(invoiceLine.getTaxGroup());
                          il.setAmount(invoiceLine.getAmount());
                          il.setAdjustmentReason(invoiceLine.getAdjustmentReason());
                          il.setExtend(invoiceLine.isExtend());
                          il.setInvoiceLineType(invoiceLine.getInvoiceLineType());
                          il.setAdjustmentAmount(invoiceLine.getAdjustmentAmount());
                        }
                    }
                }//end while invoicelinexml

                // The customer is loaded so its minimum invoice amount for this invoice can be
                // computed.
                pdCustomer.loadInfo(invoice.getCustomer());
                double minInvoiceAmountPerCustomer = invoice.getCustomer().getMinimumInvoiceAmount(invoice);
                // a minimum invoice amount line is only created when the plant defines one
                // and the paid sum stays below the customer's minimum
                boolean createMinInvAmount = invoiceManualMaintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant();
                // Example: with a minimum of 40, a paid sum of 25 creates the minimum line, while
                // 45, 0 or a minimum of 0 do not. The plant must also define the line type.
                if(sumPayThisAmount <= 0 || minInvoiceAmountPerCustomer <= 0
                        || sumPayThisAmount >= minInvoiceAmountPerCustomer){
                    createMinInvAmount = false;
                }
                if (createMinInvAmount)
                {
                    // Data is refreshed for this customer, and state and tax authorities are
                    // loaded, before the minimum lines are updated and taxes recomputed through
                    // the RouteAssistantMergeWS bean.
                    invoiceManualMaintenance.refreshDBInfoForManualIH(invoice.getCustomer().getID());
                    if (invoice.getCustomer().getStates() != null)
                    {
                        pdStates.load(invoice.getCustomer().getStates());
                        invoiceManualMaintenance.loadStatesTaxGroup(invoice.getCustomer().getStates());
                    }

                    if (invoice.getCustomer().getCityTaxAuthority() != null) {
                        pdCityCounty.load(invoice.getCustomer().getCityTaxAuthority());
                    }
                    if (invoice.getCustomer().getCountyTaxAuthority() != null) {
                        pdCityCounty.load(invoice.getCustomer().getCountyTaxAuthority());
                    }
                    invoiceManualMaintenance.updateMinimumInvoiceAmountLines(invoice, createMinInvAmount,true,true);
                    RouteAssistantMergeWS ra = Main.getBean(RouteAssistantMergeWS.class);
                    ra.initPD();
                    ra.updateTaxes(invoice,invoiceManualMaintenance);
                    double invoicePayThisAmount = 0;
                    double amounts = 0;
                    double adjAmounts = 0;
                    Iterator it = invoice.getInvoiceLines().iterator();
                    // when lines carry an adjustment reason, the minimum invoice amount becomes an adjustment
                    ReasonCode lastReasonCodeFromList = null;
                    while(it.hasNext())
                    {
                        InvoiceLine il = (InvoiceLine)it.next();
                        if(il.getAdjustmentReason()!=null)
                        {
                          lastReasonCodeFromList = il.getAdjustmentReason();
                        }
                        // Type 17 is the line type that isInvoiceLineTypeDefinedForPlant checks
                        // for the minimum invoice amount. If a line earlier in the list carried a
                        // reason, the minimum line's amount moves to its adjustment amount with
                        // that reason.
                        if(il.getInvoiceLineType().getType()==17
                                && lastReasonCodeFromList!=null)
                        {
                            double minAmount = il.getAmount();
                            il.setAdjustmentAmount(minAmount);
                            il.setAdjustmentReason(lastReasonCodeFromList);
                            il.setAmount(0d);
                            pdInvoiceLine.storeInfo(il);
                        }
                        // Worked example: a line with reason R and adjustment 20, followed by a
                        // type 17 line of 15, becomes 20 + 15 = 35. The 15 now counts as an
                        // adjustment and that line's amount is 0.
                        if(il.getAdjustmentReason()!=null)
                        {
                            adjAmounts+= il.getAdjustmentAmount();
                        }
                        else
                        {
                            amounts+= il.getAmount();
                        }
                    }
                    invoicePayThisAmount = amounts + adjAmounts;
                    invoice.setPayThisAmount(invoicePayThisAmount);
                    // The recomputed total replaces the line sum, so the consistency checks below
                    // compare against it.
                    sumPayThisAmount = invoicePayThisAmount;
                    pdInvoiceHeader.storeInfo(invoice);
                }

                // Sums are rounded to two decimals before they are compared exactly with the
                // header values.
                sumPayThisAmount = ABSUtil.round(sumPayThisAmount,2);
                sumTotalPlusAdjustments = ABSUtil.round(sumTotalPlusAdjustments, 2);
                sumTotalMinusAdjustments = ABSUtil.round(sumTotalMinusAdjustments,2);

                if (debugLevel >= 6) {
                    writeInLog(log, "invoice  " + invoice.getInvoiceNumber() + " payThisAmount = " + " " + invoice.getPayThisAmount(), 5);
                    writeInLog(log, "sumPAyThisAmount=" + floatFormat.format(sumPayThisAmount), 5);
                }
                // The checks only write warnings. The import goes on, and the mismatch is left for
                // the settlement form.
                if (notadjreasoncode) {
                    if (invoice.getPayThisAmount() != sumPayThisAmount) {
                        writeInLog(log, "Sum of invoicelines (=" + sumPayThisAmount + ") does not match payThisAmount invoice " + invoice.getPayThisAmount() + " for invoice " + invoice.getInvoiceNumber() + ", please solve this problem in settlement form.", 3);
                    }
                    if (invoice.getTotalPlusAdjustment() != sumTotalPlusAdjustments) {
                        writeInLog(log, "Sum of invoiceline plus adjustments (=" + sumTotalPlusAdjustments + ") does not match total invoice plus adjustment " + invoice.getTotalPlusAdjustment() + "for invoice " + invoice.getInvoiceNumber(), 3);
                    }
                    if (invoice.getTotalMinusAdjustment() != sumTotalMinusAdjustments) {
                        writeInLog(log, "Sum of invoiceline minus adjustments (=" + sumTotalMinusAdjustments + ") does not match total invoice minus adjustment " + invoice.getTotalMinusAdjustment() + " for invoice " + invoice.getInvoiceNumber(), 3);
                    }
                    // Expected relation: pre-billed = pay this amount - plus adjustment + minus
                    // adjustment. With pay 55, plus 5 and minus 0, the pre-billed amount must be
                    // 50.
                    if (ABSUtil.round(invoice.getPreBilledAmount(), 2) != ABSUtil.round(invoice.getPayThisAmount() - invoice.getTotalPlusAdjustment() + invoice.getTotalMinusAdjustment(), 2)) {
                        writeInLog(log, "Invoice " + invoice.getInvoiceNumber() + " " + "pay this amount != prebilled + plus - minus invoice.getPayThisAmount()=" + invoice.getPayThisAmount() + " invoice.getTotalPlusAdjustment() =" + invoice.getTotalPlusAdjustment() + " invoice.getTotalMinusAdjustment() =" + invoice.getTotalMinusAdjustment() + " invoice.getPreBilledAmount() = " + invoice.getPreBilledAmount(), 3);
                        writeInLog(log, "Please solve this problem in settlement form!", 3);
                    }
                }
                // fill InvoiceHeader.totalAmountExclVat
                SelectionCriteria sc = new SelectionCriteria();
                sc.addCondition("invoiceHeader", SelectionCriteria.EQUAL, invoice.getID(), SelectionCriteria.AND);
                sc.addCondition("invoiceLineType_id", SelectionCriteria.NOT_EQUAL, 18L, SelectionCriteria.AND);
                sc.addCondition("extend", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
                sc.addCondition("invoiceLineType_id", SelectionCriteria.NOT_EQUAL, 14, SelectionCriteria.AND);
                double totalAmtExclVAT = pdInvoiceLine.getSumOfAmountsOrAdjustments(sc);
                totalAmtExclVAT = ABSUtil.round(totalAmtExclVAT, 2);
                invoice.setTotalAmountExclVAT(totalAmtExclVAT);
                pdInvoiceHeader.storeInfo(invoice);
                // update check number on invoice header
                pdInvoiceHeader.updateInvoiceCheckNumber(invoice.getID(), invoice.getCheckNumber());
                // The old values are captured first, because the update below may recalculate them
                // on the invoice object.
                String oldValues = "| old values plusAdj = " + invoice.getTotalPlusAdjustment() + ", minAdj = " + invoice.getTotalMinusAdjustment();
                if (pdInvoiceHeader.updateTotalPlusTotalMinusAdj(invoice)){
                    if (debugLevel >= 1 )
                        writeInLog(log, "invoiceHeader totalMinusAdjustment/ totalPlusAdjustment has been recalculated " + invoice.getInvoiceNumber() + oldValues + " | new values plusAdj = " + invoice.getTotalPlusAdjustment() + ", minAdj = " + invoice.getTotalMinusAdjustment(), 5);
                }

                if (debugLevel >= 1) {
                    writeInLog(log, "import invoice number " + invoice.getInvoiceNumber(), 5);
                }

                // A signature is stored only when one was uploaded. The person identification is
                // cut to its first six characters.
                if (invoiceXML.getSignature() != null) {
                    // person identification is stored with at most 6 characters
                    String personIdentification = invoiceXML.getPersonIdentification();
                    if (personIdentification != null && personIdentification.length() > 6) {
                        personIdentification = invoiceXML.getPersonIdentification().substring(0, 6);
                    }
                    pdInvoiceHeader.createInvoiceSignature(invoice.getID(), personIdentification, invoiceXML.getSignature());
                    if (debugLevel >= 1) {
                        writeInLog(log, "create signature for invoice " + invoice.getInvoiceNumber(), 5);
                    }
                }
            }

            // Calls are processed per stop even when all its invoices were skipped as settled.
            if (stopXML.getAllCalls() != null)
            {
                if (debugLevel >= 1)
                {
                    writeInLog(log,"start process cals",5);
                }
                Iterator itCall = stopXML.getAllCalls().iterator();
                while (itCall.hasNext()) {
                    CallXML callXML = (CallXML) itCall.next();
                    if (callXML == null)
                    {
                        // A null entry ends processing of this stop's remaining calls.
                        break;
                    }
                    int status = callXML.getStatus();
                    String contactCategory = callXML.getContactCategory();
                    int cp = callXML.getContactPerson();
                    ContactCategory ccateg = null;
                    try {
                        // An unknown contact category leaves the category null. The call is still
                        // created or updated without it.
                        long id = HelperService.getIDByCode("CONTACTCATEGORY", "CODE", "CONTACTCATEGORY_ID", contactCategory);
                        ccateg = new ContactCategory(id);
                    } catch (Exception e) {
                        writeInLog(log, "Contact Category with code " + contactCategory + " " + "not found !", 5);
                    }
                    ContactPerson cpers = null;
                    try {
                        // msgError records which step failed, lookup or load, so the log line
                        // names it.
                        msgError = "Fail to find contact person number = " + cp;
                        // The contact person is found by the stop's customer and the uploaded
                        // contact person number.
                        long contactPersonID = HelperService.getIDByCode("CONTACTPERSON", "CONTACTPERSON_ID", "CUSTOMER_ID", stop.getCustomer().getID(), "CONTACTPERSONNUMBER", cp);
                        msgError = "Fail to load contact personID = " + contactPersonID;
                        cpers = new ContactPerson(contactPersonID);
                        pdContactPerson.loadInfo(cpers);
                    } catch (Exception e) {
                        writeInLog(log, msgError, 5);
                    }
                    // call numbers of 20 or more characters are new calls from the device
                    if (callXML.getCallNumber().length() >= 20) {
                        Contact call = new Contact();
                        // New calls take a number from the sequence named after the current
                        // business unit's code.
                        long callNumber = pdContact.getSequenceNextVal("SEQ_CONTACTMGR_" + getSession().getCurrentBusinessUnit().getCode());
                        call.setCallNumber(callNumber);
                        call.setCustomerLink(new CustomerLink(stop.getCustomer().getID()));
                        call.setNewDate(routeControl.getDrivingDate());
                        call.setFollowUpdate(ABSUtil.getABSMaxTimestamp());
                        // Only status 3 sets the in-progress date, and only status 4 the close
                        // date, both to the driving date. Otherwise the maximum date is used.
                        call.setInprogressDate(status == 3 ? routeControl.getDrivingDate() : ABSUtil.getABSMaxDate());
                        call.setCloseDate(status == 4 ? routeControl.getDrivingDate() : ABSUtil.getABSMaxDate());
                        call.setStatus(status);
                        call.setContactCategory(ccateg);
                        if (cpers != null)
                        {
                            call.setContactPerson(cpers);
                            call.setContactPersonName(cpers.getName());
                        }
                        call.setCreatedByUser(getSession().getSysUserProfile());
                        // the created-by name is the route's driver
                        call.setCreatedByUserName(routeControl.getDriver().getName());
                        call.setBusinessUnit(getSession().getCurrentBusinessUnit());
                        String notes = callXML.getNotes();
                        // Notes and follow-up notes are cut to 500 characters.
                        if (notes != null && notes.length() > 500)
                            notes = notes.substring(0, 500);
                        String followupNotes = callXML.getFollowUpNotes();
                        if (followupNotes != null && followupNotes.length() > 500)
                            followupNotes = followupNotes.substring(0, 500);
                        call.setContactNotes(notes);
                        call.setFollowUpNotes(followupNotes);
                        call.setShowOnRouteList(true);
                        call.setStop(new Stop(stop.getID()));
                        // create returns the new contact ID, which also keys the voice message
                        // row.
                        long id = pdContact.create(call);
                        if (callXML.getVoiceMessage() != null) {
                            ContactWav wav = new ContactWav(id);
                            wav.setContactWav(callXML.getVoiceMessage());
                            pdContactWav.create(wav);
                            if (debugLevel >= 1) {
                                writeInLog(log, "create wav contact for  contact wav ID " + id, 5);
                            }
                        }
                        if (debugLevel >= 1) {
                            writeInLog(log, "create call " + callNumber, 5);
                        }
                    } else {
                        long id = 0;
                        try {
                            // Existing calls are found by their numeric call number. A non-numeric
                            // or unknown number is caught here, logged and shown as a warning, and
                            // the call is skipped.
                            id = HelperService.getIDByCode("CONTACT", "CALLNUMBER", "CONTACT_ID", Long.valueOf(callXML.getCallNumber()));
                        } catch (Exception e) {
                            writeInLog(log, "Contact with call number " + callXML.getCallNumber() + " " + "not found !", 5);
                            writeInLog(log, "Import Contact not finished!", 5);
                            if (proxyPL != null) {
                                // show a warning to the user to resolve this
                                proxyPL.setWarningMessage("Contact with call number " +
                                callXML.getCallNumber() + " " + "not found, please check it can not be imported!");
                            }
                        }
                        if (id > 0) {
                            Contact call = new Contact(id);
                            pdContact.load(call);
                            // Dates are set only when the status actually changes. Status 2
                            // records the follow-up timestamp at the start of the driving date and
                            // the current user.
                            if (status == 2 && call.getStatus() != 2) {
                                call.setFollowUpdate(ABSUtil.getSQLTimestamp(routeControl.getDrivingDate(), ABSUtil.fromLongToTime(0)));
                                call.setFollowUpByUser(getSession().getSysUserProfile());
                                call.setFollowUpByUserName(getSession().getSysUserProfile().getName());
                            }
                            if (status == 3 && call.getStatus() != 3) {
                                call.setInprogressDate(routeControl.getDrivingDate());
                            }
                            if (status == 4 && call.getStatus() != 4) {
                                call.setCloseDate(routeControl.getDrivingDate());
                            }
                            call.setStatus(status);
                            call.setContactCategory(ccateg);
                            if (cpers != null) {
                                call.setContactPerson(cpers);
                                call.setContactPersonName(cpers.getName());
                            }
                            String notes = callXML.getNotes();
                            if (notes != null && notes.length() > 500)
                                notes = notes.substring(0, 500);
                            String followupNotes = callXML.getFollowUpNotes();
                            if (followupNotes != null && followupNotes.length() > 500)
                                followupNotes = followupNotes.substring(0, 500);
                            call.setContactNotes(notes);
                            call.setFollowUpNotes(followupNotes);
                            // A call already linked to a stop keeps its stop.
                            if (call.getStop() == null)
                            {
                                call.setStop(new Stop(stop.getID()));
                            }
                            pdContact.store(call);
                            if (callXML.getVoiceMessage() != null) {

                                // The call's stored voice message is updated when there is one.
                                // Otherwise a new one keyed by the call ID is created.
                                ContactWav wav = call.getContactWav();
                                // no WAV stored yet, create a new one for the call
                                if (wav == null) {
                                    wav = new ContactWav(call.getID());
                                }
                                wav.setContactWav(callXML.getVoiceMessage());
                                if (call.getContactWav() == null)
                                    pdContactWav.create(wav);
                                else
                                    pdContactWav.store(wav);
                                if (debugLevel >= 1) {
                                    writeInLog(log, "create/store wav contact for  contact wav ID " + call.getID(), 5);
                                }
                            }
                        }
                        if (debugLevel >= 1) {
                            writeInLog(log, "store call " + callXML.getCallNumber(), 5);
                        }
                    }
                }
                if (debugLevel >= 1)
                {
                    writeInLog(log, "end start process cals", 5);
                }
            }
            if (proxyPL != null) {
                proxyPL.incrementSubUnitsBar();
            }
        }


        // Safety checks are recorded only when the route's truck has a code and safety data was
        // uploaded. Items neither OK nor needing maintenance are ignored.
        if (routeControl.getTruck().getCode() != null && !routeControl.getTruck().getCode().equals("") && safety != null) {
            if (debugLevel >= 1) {
                writeInLog(log, "  import safety ", 5);
            }
            Iterator it = safety.iterator();
            while (it.hasNext()) {
                SafetyXML safetyXML = (SafetyXML) it.next();
                if (safetyXML.isOk() || safetyXML.isNeedsMaintenance()) {
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("safetycheck_code", SelectionCriteria.EQUAL, safetyXML.getCode(), SelectionCriteria.AND);
                    sc.addCondition("plant", SelectionCriteria.EQUAL, routeControl.getPlant().getID(), SelectionCriteria.AND);
                    sc.addCondition("code", SelectionCriteria.EQUAL, routeControl.getTruck().getCode(), SelectionCriteria.AND);
                    // Matches per-truck checks by safety check code, the route control's plant and
                    // the truck code.
                    ArrayList safetyChecks = pdSafetyCheckPerTruck.getCollection(sc);
                    if (safetyChecks != null && safetyChecks.size() > 0) {
                        Iterator it2 = safetyChecks.iterator();
                        while (it2.hasNext()) {
                            SafetyCheckPerTruck sct = (SafetyCheckPerTruck) it2.next();
                            sct.setLastCheckDate(routeControl.getDrivingDate());
                            // Each matching per-truck check gets the driving date as its last
                            // check date and a history row that records whether maintenance is
                            // needed.
                            pdSafetyCheckPerTruck.storeSafetyCheckPerTruck(sct.getTruck().getID(), sct);
                            // write also safetycheck history
                            SafetyCheckHistory sch = new SafetyCheckHistory();
                            sch.setCheckDate(routeControl.getDrivingDate());
                            sch.setTruck(sct.getTruck());
                            sch.setSafetyCheck(sct.getSafetyCheck());
                            sch.setNeedsMaintenance(safetyXML.isNeedsMaintenance());
                            pdSafetyCheckHistory.create(sch);
                        }
                    }
                }
            }
        }

        if (updateSTRAIGHTEVENRETURNSTATUS)
            routeControl.setStraightEvenReturnStatus(1);
        // Route control totals are refilled from the invoice headers before the route control is
        // stored.
        pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(routeControl);

        pdRouteControl.storeInfo(routeControl);
        today = new Timestamp(System.currentTimeMillis());
        writeInLog(log,"Route "+routeControl.getRoute().getRouteNumber()+" for "+sdftLog.format(today)+" is successfully imported!",1);
        return routeControl;
    }

    /**
     * Null-safe: without a log file, messages are dropped.
     */
    public void writeInLog(RALogFile log, String msg, int priority) {
        if (log != null) {
            log.write(msg, priority);
        }
    }


    /**
     * Works out the start date for an order adjustment on a product invoice line. The rule is
     * chosen by the delayed-even-exchange value of the customer's product list entry. When no rule
     * gives a date, the route control's driving date is returned. It returns null when the line is
     * not found, or when rule 0 finds no delivery scheme for the customer. Any exception is
     * handled and null returned.
     */
    public Date getDefaultStartDateForInvoiceLineAdjust(long invoiceLineID) throws ServerArchipelException {
        try {
            Date date;
            Date nextDeliveryDate = null;
            InvoiceLineProduct ilp = pdInvoiceLine.getInvoiceLineProductForAdjustInSettlement(invoiceLineID);
            if (ilp == null)
                return null;
            long customerID = ilp.getInvoiceHeader().getCustomer().getID();
            long productID = ilp.getProduct().getID();
            long sideDefinitionID = ilp.getSizeDefinition().getID();
            long finishingMethodID = ilp.getFinishingMethod().getID();
            date = ilp.getInvoiceHeader().getRouteControl().getDrivingDate();
            Calendar cal = Calendar.getInstance();
            long delPointID = -1;
            long departmentID = -1;
            long dipID = -1;
            Date lastVisitDate = null;
            Route lastInRoute = null;
            // The product list entry is found by invoice date, customer, product, size and
            // finishing method. Without one the value is -1 and the driving date is returned.
            ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(ilp.getInvoiceHeader().getInvoiceDate(), customerID,
                    productID, sideDefinitionID, finishingMethodID);
            int delayedEvenExchange = (plpc != null) ? plpc.getDelayedEvenExchange() : -1;
            // The last distribution point of the customer's last department supplies the
            // department and delivery point used by rule 1 and by the last-visit lookup.
            dipID = pdCustomer.getLastDistibutionOfLastDepartment(customerID);
            DistributionPoint dp = new DistributionPoint(dipID);
            pdDistributionPoint.loadInfo(dp);
            departmentID = dp.getDepartment().getID();
            delPointID = dp.getDeliveryPoint().getID();
            ArrayList al = null;
            // The last route and visit date are read only when the entry has a product. The
            // returned list holds the route first and the visit date second.
            if (plpc != null && plpc.getProduct() != null) {
                al = pdRoute.getLastInRouteAndRouteStopAndDateOfCustomer(customerID, date, plpc.getProduct().getTypeOfMerchandise(), delPointID);
                lastInRoute = (Route) al.get(0);
                lastVisitDate = (Date) al.get(1);
            }

            int maxDayNumber = -1;
            int dayNumber;
            int actualDayNumber = -1;
            dayNumber = ABSUtil.getABSDayOfWeek(date);
            if (plpc != null) {
                DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
                switch (delayedEvenExchange) {
                    case -1:
                        break;
                    case 0:
                        plpc.setProduct(new Product(productID));
                        pdProductListPerCustomer.loadInfo(plpc);
                        pdProduct.loadInfo(plpc.getProduct());
                        // Rule 0: the scheme of the lowest-frequency standard delivery line is
                        // used. Without such a line the base date moves 7 days ahead and the
                        // customer's first scheme is used; without any scheme the result is null.
                        StandardDeliveryLine sdl = pdProductListPerCustomer.getMinFrequencyPerPLPC(plpc.getID(), date);
                        DeliveryScheme ds = (sdl != null) ? sdl.getDeliveryScheme() : null;
                        if (sdl == null)
                            date = ABSUtil.getDatePlusDays(date, 7);
                        if (ds == null) {
                            ArrayList deliverySchemesPerCust = pdCustomerDeliveryScheme.getAllDistinctCustomerDeliverySchemes(customerID);
                            if (deliverySchemesPerCust == null || deliverySchemesPerCust.size() == 0)
                                return null;
                            ds = (DeliveryScheme) deliverySchemesPerCust.get(0);
                        }
                        plpc.setDeliveryDays(pdProductListPerCustomer.loadDeliveryDaysPerDeliveryScheme(plpc.getID(), ds.getID(), customerID));
                        nextDeliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme(ds,
                                getSession().getCurrentBusinessUnit().getPlant(), customerID, plpc, plpc.getProduct().getTypeOfMerchandise(), date);
                        break;
                    case 1:
                        try {
                            plpc.setProduct(new Product(productID));
                            pdProductListPerCustomer.loadInfo(plpc);
                            pdProduct.loadInfo(plpc.getProduct());
                            // Rule 1: the next delivery date after the day following the last
                            // visit. Errors are handled, and the last visit date is then returned
                            // unchanged.
                            lastVisitDate = deliverySchemeProcedures.getNextDeliveryDate(ABSUtil.getDatePlusDays(lastVisitDate, 1), customerID, departmentID, 0, true);
                        } catch (Exception ex) {
                            ExceptionHandlerServer.handle(ex);
                        }
                        nextDeliveryDate = lastVisitDate;
                        break;
                    case 2:
                        // Rule 2: one week after the last visit.
                        nextDeliveryDate = ABSUtil.getDatePlusDays(lastVisitDate, 7);
                        break;
                    case 3:
                        plpc.setProduct(new Product(productID));
                        pdProductListPerCustomer.loadInfo(plpc);
                        pdProduct.loadInfo(plpc.getProduct());
                        ArrayList customerDeliveryDays = pdCustomer.getAllDeliveryDays(customerID, plpc.getProduct().getTypeOfMerchandise());
                        Day day;
                        // Rule 3 keeps the highest delivery day and the highest delivery day
                        // before the driving date's day number. Example: day 4 with delivery days
                        // 2 and 5 gives day 2 of the same week plus 10 days. With only days 5 and
                        // 6 the result is day 6 of that week plus 7 days.
                        for (Iterator it = customerDeliveryDays.iterator(); it.hasNext(); ) {
                            day = (Day) it.next();
                            if (day.getID() > maxDayNumber)
                                maxDayNumber = (int) day.getID();
                            if (day.getID() < dayNumber && actualDayNumber <= day.getID())
                                actualDayNumber = (int) day.getID();
                        }
                        if (actualDayNumber < dayNumber && actualDayNumber > -1) {
                            cal.setTime(date);
                            cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(actualDayNumber));
                            nextDeliveryDate = ABSUtil.getDatePlusDays(new Date(cal.getTime().getTime()), 10);
                        } else {
                            cal.setTime(date);
                            cal.set(Calendar.DAY_OF_WEEK, ABSUtil.fromABSToJavaDayOfWeek(maxDayNumber));
                            nextDeliveryDate = ABSUtil.getDatePlusDays(new Date(cal.getTime().getTime()), 7);
                        }
                        break;
                    case 4:
                        // Rule 4 needs a route control. ID -999 raises a localized error naming
                        // customer and date, which ends in the outer handler and a null result.
                        long routeID = ilp.getInvoiceHeader().getRouteControl().getID();
                        if (routeID == -999) {
                            Customer customer = new Customer(customerID);
                            pdCustomer.loadInfo(customer);
                            throw new ServerArchipelException(getResourceBundle().getString("msgCompleteSoilTicket_16") + " "
                                    + customer.getNumber() + "/" + date);
                        }
                        nextDeliveryDate = pdDeliveryScheme.getDeliveryDateExchangeMethod4(routeID, customerID, date, cal);
                        break;
                    case 5:
                        // Rules 5 and 6 add 14 and 28 days to the driving date.
                        nextDeliveryDate = ABSUtil.getDatePlusDays(date, 14);
                        break;
                    case 6:
                        nextDeliveryDate = ABSUtil.getDatePlusDays(date, 28);
                        break;
                    case 7:
                        // Rule 7 uses the entry's own delayed-even-exchange delivery scheme when
                        // it has one. Otherwise the driving date is returned.
                        if (plpc.getDeeDeliveryScheme() != null) {
                            plpc.setProduct(new Product(productID));
                            pdProductListPerCustomer.loadInfo(plpc);
                            pdProduct.loadInfo(plpc.getProduct());
                            nextDeliveryDate = deliverySchemeProcedures.getNextDeliveryDateAccordingToDeliveryScheme(plpc.getDeeDeliveryScheme(),
                                    getSession().getCurrentBusinessUnit().getPlant(), customerID, plpc, plpc.getProduct().getTypeOfMerchandise(), date);
                        }
                        break;
                    default:
                        break;
                }
            }
            if (nextDeliveryDate != null)
                return nextDeliveryDate;
            else
                return date;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        }
    }

    /**
     * Loads the route control for the route and date and, when it exists, fills its totals from
     * the invoice headers using the current connection.
     */
    public RouteControl getRouteControlForRouteAndDate(long routeID, Date deliveryDate) throws ServerArchipelException {
        RouteControl routecontrol = (RouteControl) pdRouteControl.getRouteControlForRouteAndDate(routeID, deliveryDate);
        if (routecontrol != null)
            routecontrol = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), routecontrol);
        return routecontrol;
    }

    /**
     * Builds the invoice line subclass that matches the line's type: 29 gives an excess-amount
     * line, non-product types a various line, product types a product line. An unknown line ID
     * raises NoDataFoundException.
     */
    public PersistentObject getInvoiceLine(long id) throws ServerArchipelException {
        InvoiceLineType invoiceLineType = pdInvoiceLine.getInvoiceLineTypeForInvoiceLine(id);

        if (invoiceLineType == null) {
            throw new NoDataFoundException("Invoice line does not exist!", "Invoice line does not exist!");
        }

        InvoiceLine obj;
        if (invoiceLineType.getType() == 29) {
            obj = new InvoiceLineExcessAmount(id);
        } else if (!InvoiceLine.isInvoiceLineProduct(invoiceLineType.getType())) {
            obj = new InvoiceLineVarious(id);
        } else {
            obj = new InvoiceLineProduct(id);
        }

        pdInvoiceLine.load(obj);
        // The subtype description is read separately only when the load did not fill it.
        if (obj.getInvoicelineSubTypeDescription() == null) {
            obj.setInvoicelineSubTypeDescription(pdInvoiceLine.getInvoiceLineSubTypeDescription(obj.getID()));
        }
        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        invoiceManualMaintenance.refreshDBInfoForManualIH();
        // Cost centers are attached only when settlement is not active.
        if (!invoiceManualMaintenance.isSettlementActive()) {
            obj.setCostCenter(pdInvoiceLine.getCostCenter(obj.getID()));
        }

        boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(getSession());
        // Outside the US tax definition, the line's tax group is replaced by the group with the
        // same code for the taxable country, when such a group exists.
        if (obj.getTaxGroup() != null && !isTaxDefinitionUS) {
            Country country = pdCountry.getTaxableCountry();
            if (country != null) {
                TaxGroup taxGroup = pdTaxGroup.getTaxGroupForCode(obj.getTaxGroup().getCode(), country.getID());
                if (taxGroup != null) {
                    obj.setTaxGroup(taxGroup);
                }
            }
        }
        return obj;
    }


    public boolean isInvoiceLineTypeDefinedForPlant(int type) throws ServerArchipelException {
        return isInvoiceLineTypeDefinedForPlant(type, true);
    }

    /**
     * Maps type 17 to the minimum invoice amount, 16 to the special charge and 18 to the tax line
     * type check on the maintenance bean. Any other type throws. Pass refresh false only when the
     * bean was refreshed earlier in the same request.
     */
    public boolean isInvoiceLineTypeDefinedForPlant(int type, boolean refresh) throws ServerArchipelException {
        InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
        if (refresh) {
            invoiceManualMaintenance.refreshDBInfoForManualIH();
        }
        if (type == 17) {
            return invoiceManualMaintenance.isMinInvAmountInvoiceLineTypeDefinedForPlant();
        } else if (type == 16) {
            return invoiceManualMaintenance.isSpecialChargeInvoiceLineTypeDefinedForPlant();
        } else if (type == 18) {
            return invoiceManualMaintenance.isTaxInvoiceLineTypeDefinedForPlant();
        }

        throw new ServerArchipelException("Wrong parameter: invoice line type " + type + "!", "Wrong parameter: invoice line type " + type + "!");
    }
    
    
    
    /**
     * Fills a new product line derived from an existing product line and its product list entry.
     * Both lines must be InvoiceLineProduct, because they are cast without a check. The new line
     * is not stored here.
     */
    public void fillPSFMInfoForInvoiceLine(InvoiceLine invLine,
											InvoiceLine newInvoiceLine) throws ServerArchipelException {

						//Products
						newInvoiceLine.setInvoiceHeader(invLine.getInvoiceHeader());
						// The new line gets line type 8 with subtype 0.
						newInvoiceLine.setInvoiceLineType(pdInvoiceLineType.getInvoiceLineTypeForType(8));
						newInvoiceLine.setInvoiceLineSubType(0);

						// The custom code and custom description of the product list entry take
						// precedence over the product's own. The product is loaded when it has no
						// description in the session language.
						newInvoiceLine.setCode( (((InvoiceLineProduct) invLine).getPLPC().getCustomCode() != null) ? ((InvoiceLineProduct) invLine).getPLPC().getCustomCode() :  ((InvoiceLineProduct) invLine).getPLPC().getProduct().getCode());
						if(((InvoiceLineProduct)invLine).getPLPC().getCustomDescription() != null) {
							newInvoiceLine.setDescription(((InvoiceLineProduct)invLine).getPLPC().getCustomDescription());
						}else {
							if(((InvoiceLineProduct)invLine).getPLPC().getProduct().getDescription(getSession().getCurrentLanguage()) == null) {
								pdProduct.load(((InvoiceLineProduct)invLine).getPLPC().getProduct());
							}
							newInvoiceLine.setDescription(((InvoiceLineProduct)invLine).getPLPC().getProduct().getDescription(getSession().getCurrentLanguage()).getDescription());
						}
						newInvoiceLine.setExtend(true);
						newInvoiceLine.setDiscountPercentage(0);

						PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
						// Price type 3 valid today. Without a price the new line keeps its default
						// price.
						GenericPrice genericPrice = pdPrices.findPrice(3, ((InvoiceLineProduct)invLine).getPLPC(), new java.sql.Date(System.currentTimeMillis()));
						if (genericPrice !=null) newInvoiceLine.setPrice(genericPrice.getPrice());


						pdCustomer.load(newInvoiceLine.getInvoiceHeader().getCustomer());
						// Tax authorities are loaded only when their code is empty, which the code
						// takes as not yet loaded.
						if (newInvoiceLine.getInvoiceHeader().getCustomer().getStates() != null) {
									if ("".equals(newInvoiceLine.getInvoiceHeader().getCustomer().getStates().getCode()))
											pdStates.load(newInvoiceLine.getInvoiceHeader().getCustomer().getStates());
						}
						if (newInvoiceLine.getInvoiceHeader().getCustomer().getCityTaxAuthority() != null) {
									if ("".equals(newInvoiceLine.getInvoiceHeader().getCustomer().getCityTaxAuthority().getTaxAuthorityCode()))
									pdCityCounty.load(newInvoiceLine.getInvoiceHeader().getCustomer().getCityTaxAuthority());
						}
						if (newInvoiceLine.getInvoiceHeader().getCustomer().getCountyTaxAuthority() != null) {
									if ("".equals(newInvoiceLine.getInvoiceHeader().getCustomer().getCountyTaxAuthority().getTaxAuthorityCode()))
										      pdCityCounty.load(newInvoiceLine.getInvoiceHeader().getCustomer().getCountyTaxAuthority());
						}

						((InvoiceLineProduct) invLine).getPLPC().setCustomer(newInvoiceLine.getInvoiceHeader().getCustomer());
						// Billed quantity is the source percentage of the original billed
						// quantity, passed through roundUpAutoReplQty. Example: billed 10 at 50
						// percent gives 5. The amount is quantity times price, rounded to the
						// currency's invoice decimals.
						double noItems = ABSUtil.roundUpAutoReplQty((invLine.getBilledQty()  * ((InvoiceLineProduct) invLine).getPLPC().getSrcPercentageBilledQty()) / 100.0);
						newInvoiceLine.setBilledQty( noItems );
						newInvoiceLine.setAmount(ABSUtil.round((newInvoiceLine.getBilledQty() * newInvoiceLine.getPrice()),
													  newInvoiceLine.getInvoiceHeader().getCustomer().getCurrency().getInvoiceAmountDecimals()));

						//adj
						newInvoiceLine.setAdjustmentReason(invLine.getAdjustmentReason());
						// For an adjusted original, the remaining quantity is billed plus
						// adjustment billed. Example: 10 and -4 leave 6, and 50 percent of that is
						// 3, so the adjustment billed quantity is 3 - 5 = -2 and the adjustment
						// amount covers 3 items.
						if(invLine.getAdjustmentReason() != null) {
							double noRemainingItems = ((InvoiceLineProduct)invLine).getBilledQty() + ((InvoiceLineProduct)invLine).getAdjustmentBilledQty();
							long noSrcItems = ABSUtil.roundUpAutoReplQty((noRemainingItems * ((InvoiceLineProduct)invLine).getPLPC().getSrcPercentageBilledQty()) / 100.0);
							noItems = noSrcItems - newInvoiceLine.getBilledQty();
							newInvoiceLine.setAdjustmentBilledQty(noItems);
							newInvoiceLine.setAdjustmentAmount(ABSUtil.round((newInvoiceLine.getBilledQty() + newInvoiceLine.getAdjustmentBilledQty()) * newInvoiceLine.getPrice(),
							        newInvoiceLine.getInvoiceHeader().getCustomer().getCurrency().getInvoiceAmountDecimals()));
						}else {
							newInvoiceLine.setAdjustmentBilledQty(0);
							newInvoiceLine.setAdjustmentAmount(0);
						}
						newInvoiceLine.setAdjustmentPermitted(true);
						newInvoiceLine.setTaxGroup(
							  pdTaxGroup.getRelatedTaxGroupForAutoReplacementInvoiceLineType(newInvoiceLine.getInvoiceHeader().getCustomer().getID(),((InvoiceLineProduct) invLine).getPLPC().getProduct().getID(),newInvoiceLine.getInvoiceHeader().getCustomer().getCountry().getID(),newInvoiceLine.getInvoiceLineType().getID()));

						// Tax type 0 for the EU tax definition, and for the US definition when the
						// customer is not taxable. Otherwise the line type's tax type applies.
						String taxDefinition ="";
						taxDefinition = AppServer.getStringSettingValue("TAXDEFINITION");
						if (taxDefinition.equals("EU") || (taxDefinition.equals("US") && !(newInvoiceLine.getInvoiceHeader().getCustomer().isTaxable()))){
						   newInvoiceLine.setTaxType(0);
						}else{
						   newInvoiceLine.setTaxType(newInvoiceLine.getInvoiceLineType().getTaxType());
						}
      					// Whether the new line counts toward the minimum follows the original
      					// line's type.
      					newInvoiceLine.setSubjectToMinimum( invLine.getInvoiceLineType().isIncludeInMinimumCalc() );
						newInvoiceLine.setRemark(null);

						newInvoiceLine.setProcessingBusinessUnit(invLine.getProcessingBusinessUnit());
						newInvoiceLine.setTurnoverGroup(((InvoiceLineProduct) invLine).getProduct().getReplacementTurnoverGroup());

						// SpecialCharges
						newInvoiceLine.setAllSpecialCharges(getSpecialChargeCollection(newInvoiceLine));

						// ProductSpecific
						((InvoiceLineProduct)newInvoiceLine).setPLPC(((InvoiceLineProduct) invLine).getPLPC());
						((InvoiceLineProduct)newInvoiceLine).setProduct(((InvoiceLineProduct) invLine).getPLPC().getProduct());
						((InvoiceLineProduct)newInvoiceLine).setFinishingMethod(((InvoiceLineProduct) invLine).getPLPC().getFinishingMethod());
						((InvoiceLineProduct)newInvoiceLine).setSizeDefinition(((InvoiceLineProduct) invLine).getPLPC().getSizeDefinition());

						((InvoiceLineProduct)newInvoiceLine).setProductListPerCustomer(new ProductListPerCustomer(((InvoiceLineProduct) invLine).getPLPC().getID()));
						((InvoiceLineProduct)newInvoiceLine).setWeighingCategory(null);

						((InvoiceLineProduct)newInvoiceLine).setWearerEmployment(null);
						((InvoiceLineProduct)newInvoiceLine).setInventoryQty(0);
						((InvoiceLineProduct)newInvoiceLine).setInvoiceQtyColumn(0);
						((InvoiceLineProduct)newInvoiceLine).setDeliveredQty(0);
						((InvoiceLineProduct)newInvoiceLine).setProductGroup(((InvoiceLineProduct)invLine).getProductGroup());
						((InvoiceLineProduct)newInvoiceLine).setAbusedQuantity(0);
						((InvoiceLineProduct)newInvoiceLine).setSoilQuantity(0);
						((InvoiceLineProduct)newInvoiceLine).setSoilCountMethod(0);
						((InvoiceLineProduct)newInvoiceLine).setDelayedEvenExchange(0);
						((InvoiceLineProduct)newInvoiceLine).setReplacementPrice(0);
						((InvoiceLineProduct)newInvoiceLine).setQtyOverUnderUse(0);
						((InvoiceLineProduct)newInvoiceLine).setPriceFactor(((InvoiceLineProduct) invLine).getPriceFactor());
						((InvoiceLineProduct)newInvoiceLine).setBillingMethod(((InvoiceLineProduct) invLine).getBillingMethod());

						newInvoiceLine.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
						newInvoiceLine.setSystemUserID(getSession().getSysUserProfile().getID());
		}
    
    /**
     * Convenience overload that always refreshes the maintenance bean first.
     */
    public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine) throws ServerArchipelException {
		  return getSpecialChargeCollection(invoiceLine, true);
  }
  
  /**
     * Collects the special charges for the invoice line.
     * @param invoiceLine invoice line
     * @param refresh true runs <code>refreshDBInfoForManualIH()</code> first
     * @throws ServerArchipelException in case of error
     * @return the special charges of the invoice line
     */
   
  
  public ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine, boolean refresh) throws ServerArchipelException {
			  // The maintenance bean works out the charges. Refreshing first makes sure it uses
			  // current data; pass false only when already refreshed.
			  InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
			  if(refresh) {
				  invoiceManualMaintenance.refreshDBInfoForManualIH();
			  }
			  return invoiceManualMaintenance.getSpecialChargeCollection(invoiceLine);
	  }


	  /**
	   * Cancels an invoice together with its split-up sibling invoices. It resets invoice status
	   * on their packing notes, deletes unrelated loans tied to their special-order packing notes,
	   * then cleans, cancels and unlinks the invoices and updates route control, soil ticket,
	   * finance charge and wearer inventory data. Steps keyed to the original header, such as soil
	   * ticket deletion, act only on the cancelled invoice itself.
	   */
	  public void cancelInvoiceHeader(InvoiceHeader invoiceHeaderToCancel) throws ServerArchipelException {

	      ArrayList routeControls = new ArrayList();
	      ArrayList addInvoices = null;
	      // Siblings are looked up only for a split-up invoice with a customer. The cancelled
	      // invoice is always appended last.
	      if (invoiceHeaderToCancel.getSplitUpCode() != null && invoiceHeaderToCancel.getCustomer() != null) {
	    	  addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(invoiceHeaderToCancel.getID(),invoiceHeaderToCancel.getCustomer().getID(),invoiceHeaderToCancel.getInvoiceDate(),invoiceHeaderToCancel.getInvoiceFrequency().getID(),invoiceHeaderToCancel.getInvoiceBusinessUnit().getID());
	      }
	      if(addInvoices==null) {addInvoices=new ArrayList();}
	      addInvoices.add(invoiceHeaderToCancel);
	      
	      ArrayList packingNotesIDs = pdPackingNote.getPackingNotesForDeletedTestInvoices(addInvoices);
	      pdPackingNote.updateInvoiceStatus(packingNotesIDs, true);	      
	      
	      Iterator it=addInvoices.iterator();
	      while (it.hasNext()) {
		      InvoiceHeader invoiceHeader=(InvoiceHeader) it.next(); 
		      if (invoiceHeader.getRouteControl() != null && !routeControls.contains(invoiceHeader.getRouteControl())) {
		          routeControls.add(invoiceHeader.getRouteControl());
		      }
	
		      long packingNoteID = -1;
		      try{
		          // Packing note origin 5 ties the invoice to a packing note.
		          // ExhaustedResultSetException means none exists, and the ID stays -1.
		          packingNoteID = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoiceHeader.getID(), 5);
		      }
		      catch (ExhaustedResultSetException e) {
		      }
		      
			  if (packingNoteID > 0) {
			      PackingNote packingNote = new PackingNote(packingNoteID);
			      pdPackingNote.loadInfo(packingNote);
			      String referenceNumber = packingNote.getReferenceNumber();
			      // Unrelated loans are matched by the packing note's reference number. Without
			      // one, the invoice number is used.
			      if (referenceNumber == null || referenceNumber.trim().equals("")) {
			        referenceNumber = String.valueOf(invoiceHeader.getInvoiceNumber());
			      }
			      if (invoiceHeader.getCustomer() != null) {
			          pdUnrelatedLoan.deleteUnrelatedLoans(packingNote.getDeliveryDate(), referenceNumber, invoiceHeader.getCustomer().getID());
			      }
			  }
		  }

	      // Status with type IN and code 3 is applied to every invoice in the list.
	      long cancelledStatusID = AppServer.getInstance().getStatusID("IN", "3", getSession().getLocale());
	      pdInvoiceHeader.cleanAdditionalInfo(addInvoices);
	      pdInvoiceHeader.cancelInvoiceHeader(addInvoices, cancelledStatusID);
	      
	      // Original lines lose their link to this invoice's credit lines.
	      pdInvoiceLine.removeCreditInvoiceLineIDFromOriginalLines(invoiceHeaderToCancel.getID());
	      pdInvoiceHeader.updateRCPrebillAndPayThisAmount(addInvoices);
	      pdSoilTicket.deleteSoilTickets(invoiceHeaderToCancel.getInvoiceNumber());
	      
	      if (pdInvoiceHeader.existsInvoiceLinesFinanceCharge(invoiceHeaderToCancel.getID())) {
	    	  pdInvoiceHeader.updateFinanceChargeForCancel(invoiceHeaderToCancel);
          }
	      pdInvoiceHeader.resetRCInvoiceStatus(addInvoices);
	      
		  pdWearerInventory.updateWearerInventoryForSwingSuitInvoicing(invoiceHeaderToCancel.getID());
		  
		  
	      
	  }

  
	  /**
	   * Credits an invoice and, for split-up invoices, its sibling invoices, one credit per
	   * header. The original is put at index 0 so its comment sets the pattern for the others. It
	   * returns the ID of the last credit created. Element 0 of invoiceComments is overwritten for
	   * each header.
	   */
	  protected long addManualCreditInvoiceHeaderAndAddInvoices(InvoiceHeader originalInvoiceHeader, boolean restoreCutOff, boolean createCreditInvoice, ArrayList invoiceComments) throws ServerArchipelException {
		  //invoiceComments[0] - credit comment

		  ArrayList addInvoices = new ArrayList();
		  boolean addSplitUp = true;
		  // When a credit invoice is made for a header that has a parent or that itself credits
		  // another header, siblings are not included.
		  if (createCreditInvoice && (originalInvoiceHeader.getParentInvoiceHeaderID() >= 0 || originalInvoiceHeader.getCreditedInvoiceHeader() != null)) {
			  addSplitUp = false;
		  }
 
		  if (originalInvoiceHeader.getSplitUpCode() != null && originalInvoiceHeader.getCustomer() != null && addSplitUp) {
			  addInvoices = pdInvoiceHeader.getAddSplitUpInvoices(originalInvoiceHeader.getID(),originalInvoiceHeader.getCustomer().getID(),originalInvoiceHeader.getInvoiceDate(),originalInvoiceHeader.getInvoiceFrequency().getID(),originalInvoiceHeader.getInvoiceBusinessUnit().getID(),0,"2");
		  }
		  if (addInvoices == null) addInvoices =  new ArrayList();
		  addInvoices.add(0, originalInvoiceHeader);
		   
		  long idIH=-1;
		  Iterator it = addInvoices.iterator();
		  String commentPattern = null;
		  String comment = null;
		  while(it.hasNext()) {
			  InvoiceHeader ih = (InvoiceHeader)(it.next());
			  pdInvoiceHeader.load(ih);
			  if (originalInvoiceHeader.getSplitUpCode() != null && addSplitUp && invoiceComments != null && invoiceComments.get(0) != null) {
				  if (originalInvoiceHeader.getInvoiceNumber() == ih.getInvoiceNumber()) {
					  // Example: comment "credit 1001" for original 1001 becomes the pattern
					  // "credit XXX". A sibling 1002 then gets "credit 1002".
					  commentPattern = ((String) invoiceComments.get(0)).replace(String.valueOf(originalInvoiceHeader.getInvoiceNumber()), "XXX");
					  comment = ((String) invoiceComments.get(0)).replace(String.valueOf(originalInvoiceHeader.getInvoiceNumber()), String.valueOf(ih.getInvoiceNumber()));
				  }
				  else{
					  if (commentPattern != null) {
						  comment = commentPattern.replace("XXX", String.valueOf(ih.getInvoiceNumber())); 
					  }
				  }
				  invoiceComments.set(0, comment);
			  }     
			  // Each header was loaded just before, so the credit copies are made from current
			  // data.
			  idIH = addManualCreditInvoiceHeader(ih,restoreCutOff,createCreditInvoice,invoiceComments);
		   }
			return idIH;
	  }

	  /**
	   * Defaults to a full credit, not a partial one.
	   */
	  protected long addManualCreditInvoiceHeader(InvoiceHeader originalInvoiceHeader, boolean restoreCutOff, boolean createCreditInvoice, ArrayList invoiceComments) throws ServerArchipelException {
		  return addManualCreditInvoiceHeader(originalInvoiceHeader, restoreCutOff, createCreditInvoice, invoiceComments, false);
	  }

    /**
     * Create a credit invoice header with associated invoice lines for the original invoice header
     *
     * @param originalInvoiceHeader  The original invoice header
     * @param restoreCutOff          Marks the original invoice header as credited with restore instead of plainly credited
     * @param createCreditInvoice    Determines if a credit invoice header and lines should be created
     * @param invoiceComments        Invoice comments (invoice comment and internal remark)
     * @param isPartlyCredited       Determines if the invoice header should be partly credited
     * @return the id of the created credit invoice header, or -1 if none was created
     */
    protected long addManualCreditInvoiceHeader(InvoiceHeader originalInvoiceHeader, boolean restoreCutOff,
                                                boolean createCreditInvoice, ArrayList invoiceComments, boolean isPartlyCredited) throws ServerArchipelException {
        // Stays -1 when no credit invoice is created. The original header's credited flag is
        // updated in every case.
        long creditInvoiceHeaderID = -1;

        // a credit invoice header is created only if the createCreditInvoice parameter is true
        if(createCreditInvoice) {

            // New credit invoices get the status with type IN and code 1, loaded by its unique
            // index.
            Status status = new Status();
            status.setStatusType("IN");
            status.setCode("1");
            pdStatus.loadByUniqueIndex(status);
            boolean hasInvoiceCurrency = AppServer.getInstance().hasModule("INVOICECURRENCY");

            if(originalInvoiceHeader.getInvoiceLines() != null) {
                Iterator itInvLines = originalInvoiceHeader.getInvoiceLines().iterator();
                // Cost center, report, extra info, addition and currency collections are loaded
                // onto the original lines before the copy. The credit lines write these
                // collections again under their new IDs.
                while(itInvLines.hasNext()) {
                    InvoiceLine invLine = (InvoiceLine)itInvLines.next();
                    invLine.setAllCostCenterInvoiceLines(pdInvoiceLine.getCostCenterInvoiceLines(invLine.getID()));
                    invLine.setAllCostCenterReportLines(pdInvoiceLine.getCostCenterReportLines(invLine.getID()));
                    invLine.setAllCostReportExtraInfoLines(pdInvoiceLine.getCostReportExtraInfoLines(invLine.getID()));
                    invLine.setAllInvoiceLineAdditions(pdInvoiceLine.getInvoiceLinesAddition(invLine.getID()));

                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("invoiceLine_id", SelectionCriteria.EQUAL, invLine.getID(), SelectionCriteria.AND);
                    invLine.setAllInvoiceLineCurrency(pdInvoiceLineCurrency.getCollection(sc));
                    invLine.setAllInvoiceLineVariousCurrency(pdInvoiceLineVariousCurrency.loadAll(invLine.getID()));
                }
            }

            // the settlement amounts are copied when the 'Invoice Currency' module is active
            if(hasInvoiceCurrency)
                originalInvoiceHeader.setAllInvoiceLineHeaderCurrencies(pdInvoiceHeaderCurrency.loadAll(originalInvoiceHeader.getID()));

            // make a credit copy of the original invoice header
            InvoiceHeader creditInvoiceHeader = originalInvoiceHeader.makeCreditCopy();
            creditInvoiceHeader.setStatus(status);
            // Credit invoices are type 2.
            creditInvoiceHeader.setInvoiceType(2);
            // credit invoices must not be shown on the web
            creditInvoiceHeader.setShowOnWeb(0);
            creditInvoiceHeader.setShowOnWebSystemUserId(0L);
            creditInvoiceHeader.setShowOnWebTimestamp(null);

            // update the invoice comments
            if(invoiceComments != null) {
                creditInvoiceHeader.setInvoiceComments((String)invoiceComments.get(0));
                creditInvoiceHeader.setInternalRemark((String)invoiceComments.get(1));
            }

            // with settlement active the visit address is used; otherwise the customer's invoice address,
            // falling back to the debtor's invoice address
            Customer customer = new Customer(originalInvoiceHeader.getCustomer().getID());
            pdCustomer.loadInfo(customer);
            pdAddress.loadInfo(customer.getVisitAddress());
            InvoiceManualMaintenance invoiceManualMaintenance = Main.getBean(InvoiceManualMaintenance.class);
            invoiceManualMaintenance.refreshDBInfoForManualIH(creditInvoiceHeader.getCustomer().getID());
            if(invoiceManualMaintenance.isSettlementActive())
                creditInvoiceHeader.setAddress(customer.getVisitAddress());
            else {
                Address invAddress = customer.getInvoiceAddress();
                if(invAddress == null) {
                    // The debtor's invoice address is used only when the customer has none. The
                    // address is loaded only when one was found.
                    Customer debtor = new Customer(originalInvoiceHeader.getDebtor().getID());
                    pdCustomer.loadInfo(debtor);
                    invAddress = debtor.getInvoiceAddress();
                }
                if(invAddress != null)
                    pdAddress.loadInfo(invAddress);
                creditInvoiceHeader.setAddress(invAddress);
            }

            creditInvoiceHeader.setDeliveryAddress(customer.getVisitAddress());

            creditInvoiceHeader.setCashCollected(0.0);

            creditInvoiceHeader.setExternalPrintDate(null);

            // The debtor always gets a billing info object, new if needed, so its minimal info can
            // be loaded.
            if(creditInvoiceHeader.getDebtor().getCustomerBillingInfo() == null) {
                creditInvoiceHeader.getDebtor().setCustomerBillingInfo(new CustomerBillingInfo(creditInvoiceHeader.getDebtor().getID()));
            }
            pdCustomerBillingInfo.loadMinimalInfo(creditInvoiceHeader.getDebtor().getCustomerBillingInfo());

            // Any parent other than -999 marks the credit invoice for adding to a consolidated
            // invoice.
            if(originalInvoiceHeader.getParentInvoiceHeaderID() != -999L) {
                creditInvoiceHeader.setAddtoConsolidatedInv(true);
            }

            // Without settlement the credit gets -999 as its invoice number.
            if(!invoiceManualMaintenance.isSettlementActive())
                creditInvoiceHeader.setInvoiceNumber(-999L);

            if(creditInvoiceHeader.getInvoiceLines() != null && creditInvoiceHeader.getInvoiceLines().size() != 0) {
                try {
                    // With invoice currency active, the fully loaded customer and its currency are
                    // set on the credit before it is saved.
                    if(hasInvoiceCurrency) {
                        pdCurrency.load(customer.getCurrency());
                        creditInvoiceHeader.setCustomer(customer);
                    }
                    // Saving through InvoiceGenerator runs only when the credit has lines. A
                    // failure is only logged, and the direct create below then applies.
                    creditInvoiceHeaderID = Main.getBean(InvoiceGenerator.class).saveInvoiceHeader(null, null, null, creditInvoiceHeader, "", false, false, false, true);
                }
                catch(Exception e) {
                    ExceptionHandlerServer.handleWithLogOnly(e, "Error when updating the invoice header info");
                }
            }
            // the header was not saved above, so create it directly
            if(creditInvoiceHeaderID == -1)
                creditInvoiceHeaderID = pdInvoiceHeader.create(creditInvoiceHeader);
            creditInvoiceHeader.setID(creditInvoiceHeaderID);

            // if the 'Invoice Currency' module is active, create the header currency rows for the credit invoice header
            ArrayList<Currency> currencies = null;
            if(hasInvoiceCurrency && creditInvoiceHeader.getAllInvoiceHeaderCurrencies() != null) {
                // for Invoice Currency, create the settlement Amounts on the credit header
                for(Iterator itInvC = creditInvoiceHeader.getAllInvoiceHeaderCurrencies().iterator(); itInvC.hasNext(); ) {
                    InvoiceHeaderCurrency ihc = (InvoiceHeaderCurrency) itInvC.next();
                    // Each copied header-currency row is re-keyed to the credit header's ID and
                    // created.
                    ihc.setID(creditInvoiceHeaderID);
                    pdInvoiceHeaderCurrency.create(ihc);
                }
                // we need the customer invoice currency and the plant currency for Invoice currency when communicating with the invoice manual maintenance
                Currency plantCountryCurrency = pdCurrency.getPlantCurrencyByBU(creditInvoiceHeader.getInvoiceBusinessUnit().getID());
                invoiceManualMaintenance.setCustomerInvoiceCurrency(creditInvoiceHeader.getCustomer().getInvoiceCurrency());
                invoiceManualMaintenance.setPlantCountryCurrency(plantCountryCurrency);
                // currencies holds, in order, the credit's currency, the customer's invoice
                // currency and the plant's currency. The tax recalculations below receive it.
                currencies = new ArrayList<>();
                currencies.add(creditInvoiceHeader.getCurrency());
                currencies.add(creditInvoiceHeader.getCustomer().getInvoiceCurrency());
                currencies.add(plantCountryCurrency);
            }

            // for HPL the tax code is made negative, provided a tax group with that negative code exists
            // for the customer's country
            boolean isCustomerHPL = (AppServer.getInstance().getDatabaseCode() != null && AppServer.getInstance().getDatabaseCode().equals("HPL"));
            HashMap taxCodesPerCustomer = new HashMap();
            HashMap taxDescrPerTaxGroupCode = new HashMap();

            HashMap<SpecialCharge, Double> overAmountPerSpecialCharge = new HashMap();

            // postpone the charge invoice lines because we need to calculate the correct percentage using the amount
            // from the lines if the percentage is used
            if(creditInvoiceHeader.getInvoiceLines() != null) {
                Iterator itInvLines = creditInvoiceHeader.getInvoiceLines().iterator();
                while(itInvLines.hasNext()) {
                    InvoiceLine invLine = (InvoiceLine)itInvLines.next();

                    if(isCustomerHPL) {
                        String newTaxGroupCode = null;
                        if(invLine.getInvoiceLineType().getType() == 18) {
                            newTaxGroupCode = "-" + invLine.getCode();
                        }
                        else {
                            if (invLine.getTaxGroup() != null && invLine.getTaxGroup().getCode() != null && !invLine.getTaxGroup().getCode().trim().equals("")) {
                                newTaxGroupCode = "-" + invLine.getTaxGroup().getCode();
                            }
                        }

                        if(newTaxGroupCode != null) {
                            boolean changeTaxCode = false;
                            // if we already have the information
                            Boolean isDefinedPerCustomer = (Boolean)taxCodesPerCustomer.get(newTaxGroupCode);
                            if(isDefinedPerCustomer != null) {
                                if(isDefinedPerCustomer) {
                                    changeTaxCode = true;
                                }
                            }
                            else {
                                TaxGroup newTaxGroup = pdTaxGroup.getTaxGroupForCode(newTaxGroupCode, originalInvoiceHeader.getCustomer().getCountry().getID());
                                taxCodesPerCustomer.put(newTaxGroupCode, (newTaxGroup != null) ? true : false);
                                if(newTaxGroup != null) {
                                    taxDescrPerTaxGroupCode.put(newTaxGroupCode, newTaxGroup.getDescription());
                                }
                                if(newTaxGroup != null) {
                                    changeTaxCode = true;
                                }
                            }

                            if(changeTaxCode) {
                                String newTaxGroupDescr = (String)taxDescrPerTaxGroupCode.get(newTaxGroupCode);
                                if(invLine.getInvoiceLineType().getType() == 18) {
                                    invLine.setCode(newTaxGroupCode);
                                    if(newTaxGroupDescr != null) {
                                        invLine.setDescription(newTaxGroupDescr);
                                    }
                                }
                                else {
                                    invLine.getTaxGroup().setCode(newTaxGroupCode);
                                }
                            }
                        }
                    }
                    // Charge invoice lines are postponed because we need the right percentage amount from the other lines.
                    if(invLine.getInvoiceLineType().getID() == 16L) continue;
                    invLine.setInvoiceHeader(creditInvoiceHeader);
                    if(invLine.getProcessingBusinessUnit() == null)
                        invLine.setProcessingBusinessUnit(getSession().getCurrentBusinessUnit());

                    // The credit line is created under a new ID, and the original line records
                    // that ID as its credit line. The related collections are then recreated under
                    // it.
                    long origInvoiceLineID = invLine.getID();
                    invLine.setID(pdInvoiceLine.create(invLine));
                    pdInvoiceLine.updateCreditInvoiceLine(origInvoiceLineID, invLine.getID());
                    pdInvoiceLine.createCostCenterInvoiceLines(invLine.getID(), invLine.getAllCostCenterInvoiceLines());
                    pdInvoiceLine.createCostCenterReport(invLine.getID(), invLine.getAllCostCenterReportLines());
                    pdInvoiceLine.createInvoiceLineAddition(invLine.getID(), invLine.getAllInvoiceLineAdditions());
                    pdInvoiceLine.createCostReportExtraInfo(invLine.getID(), invLine.getAllCostReportExtraInfoLines());
                    if(hasInvoiceCurrency) {
                        if(invLine.getAllInvoiceLineCurrency() != null)
                            pdInvoiceLine.createInvoiceLineCurrency(invLine.getID(), invLine.getAllInvoiceLineCurrency());
                        if(invLine.getAllInvoiceLineVariousCurrency() != null)
                            pdInvoiceLine.createInvoiceLineVariousCurrency(invLine.getID(), invLine.getAllInvoiceLineVariousCurrency());
                    }
                    // For partial credits outside HPL, tax lines are recomputed per credit line
                    // when the original has no parent (-999) or is its own parent.
                    if(isPartlyCredited && !isCustomerHPL) {
                        if(originalInvoiceHeader.getParentInvoiceHeaderID() == -999L || originalInvoiceHeader.getID() == originalInvoiceHeader.getParentInvoiceHeaderID()) {
                            invoiceManualMaintenance.updateTaxGroupLines(invLine, true, true, null, currencies);
                            pdInvoiceHeader.storeUS(creditInvoiceHeader);
                        }
                    }

                    if (invLine.getAllSpecialCharges() != null) {
                        for (Iterator itSpecialCharge = invLine.getAllSpecialCharges().iterator(); itSpecialCharge.hasNext(); ) {
                            SpecialCharge specialCharge = (SpecialCharge)itSpecialCharge.next();
                            if (specialCharge.isFixedAmount()) {
                                continue;
                            }
                            // Per percentage-based special charge, the credit line amounts are
                            // summed. Example: lines of 100 and 50 both carrying charge S give an
                            // over-amount of 150. Fixed-amount charges are skipped.
                            overAmountPerSpecialCharge.put(specialCharge, (overAmountPerSpecialCharge.get(specialCharge) != null ? overAmountPerSpecialCharge.get(specialCharge) : 0.0) + invLine.getAmount());
                        }
                    }
                }

                // create charge invoice lines
                PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
                Iterator itSCInvLines = creditInvoiceHeader.getInvoiceLines().iterator();
                while(itSCInvLines.hasNext()) {
                    InvoiceLine invLine = (InvoiceLine)itSCInvLines.next();
                    if(invLine.getInvoiceLineType().getID() != 16L) continue;
                    invLine.setInvoiceHeader(creditInvoiceHeader);
                    invLine.setProcessingBusinessUnit(getSession().getCurrentBusinessUnit());

                    double amount = 0.0;
                    double overAmount = 0.0;
                    SpecialCharge currentSpecialCharge = null;
                    Set<SpecialCharge> allSpecialCharges = overAmountPerSpecialCharge.keySet();
                    for (SpecialCharge sp : allSpecialCharges) {
                        // The charge line is matched to its special charge by code. Its amount is
                        // the over-amount times the line's percentage / 100, rounded to the
                        // currency's decimals. Example: 150 at 4 percent gives 6.
                        if (sp.getCode().equals(invLine.getCode())) {
                            currentSpecialCharge = sp;
                            overAmount = overAmountPerSpecialCharge.get(sp);
                            amount = ABSUtil.round((overAmountPerSpecialCharge.get(sp) * ((InvoiceLineVarious) invLine).getPercentage()) / 100, invLine.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals());
                            break;
                        }
                    }
                    // Without a matching charge, the line's own rounded amount is used and the
                    // over-amount becomes 0, so no minimum or maximum applies.
                    if (currentSpecialCharge == null) {
                        overAmount = amount;
                        amount = ABSUtil.round(invLine.getAmount(), invLine.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals());
                    }
                    // **** minimum
                    double spcMinAmount = 0.0;
                    double spcMaxAmount = 0.0;

                    // only load the minim amount if the special charge needs it
                    if (currentSpecialCharge != null && currentSpecialCharge.isHasMinim()) {
                        spcMinAmount = currentSpecialCharge.getMinimumAmount();
                        // Limits apply only when there is an over-amount. Example: 6 with minimum
                        // 10 becomes 10. A maximum of 8 is then ignored, because it is not above
                        // the minimum.
                        if (amount < spcMinAmount && overAmount != 0) {
                            amount = spcMinAmount;
                        }
                    }
                    // **** maximum
                    // only load the maximum amount if the special charge needs it
                    if (currentSpecialCharge != null && currentSpecialCharge.isHasMaxim()) {
                        spcMaxAmount = currentSpecialCharge.getMaximumAmount();
                        if (amount > spcMaxAmount && overAmount != 0) {
                            if (spcMaxAmount > spcMinAmount) {
                                amount = spcMaxAmount;
                            }
                        }
                    }

                    // The computed amount replaces the copied amount only for a partial credit. A
                    // full credit keeps the original charge amounts.
                    if (isPartlyCredited) {
                        invLine.setAmount(amount);
                    }

                    invLine.setID(pdInvoiceLine.create(invLine));

                    if (hasInvoiceCurrency) {
                        if (invLine.getAllInvoiceLineCurrency() != null) {
                            pdInvoiceLine.createInvoiceLineCurrency(invLine.getID(), invLine.getAllInvoiceLineCurrency());
                        }
                        if (invLine.getAllInvoiceLineVariousCurrency() != null) {
                            pdInvoiceLine.createInvoiceLineVariousCurrency(invLine.getID(), invLine.getAllInvoiceLineVariousCurrency());
                        }
                    }
                    if (isPartlyCredited && !isCustomerHPL) {
                        if (originalInvoiceHeader.getParentInvoiceHeaderID() == -999L || originalInvoiceHeader.getID() == originalInvoiceHeader.getParentInvoiceHeaderID()) {
                            // reload the special charges maintained for that customer
                            creditInvoiceHeader.getCustomer().setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(creditInvoiceHeader.getCustomer().getID()));
                            // now get all price list that are active for the customer
                            ArrayList specialChargePriceLists = pdPrices.getAllActivePriceLists(creditInvoiceHeader.getCustomer(), 10, invLine.getInvoiceHeader().getEndDate(), true);
                            // update special charge applied to the invoice header and the invoice line by looking at its related base lines
                            invoiceManualMaintenance.updateSpChargeAppliedToSpecialChargeInvLine(creditInvoiceHeader, true, true, specialChargePriceLists);
                        }
                    }
                    if (isPartlyCredited && !isCustomerHPL) {
                        if (originalInvoiceHeader.getParentInvoiceHeaderID() == -999L || originalInvoiceHeader.getID() == originalInvoiceHeader.getParentInvoiceHeaderID()) {
                            invoiceManualMaintenance.updateTaxGroupLines(invLine, true, true, null, currencies);
                            pdInvoiceHeader.storeUS(creditInvoiceHeader);
                        }
                    }
                }

                if (isPartlyCredited && !isCustomerHPL) {
                    // refresh total amounts
                    pdInvoiceHeader.updateInvoiceHeaderAmounts(creditInvoiceHeader, true, false, true, false);
                    // refresh settlement amounts
                    if(hasInvoiceCurrency) {
                        pdInvoiceHeader.load(creditInvoiceHeader);
                        invoiceManualMaintenance.createOrUpdateInvoiceHeaderCurrencyWithLines(creditInvoiceHeader, false);
                    }
                }
            }
        }

        // The credited flag is 2 with cutoff restore and 1 without. A partial credit always gets
        // 3.
        if(restoreCutOff)
            originalInvoiceHeader.setCredited(2);
        else
            originalInvoiceHeader.setCredited(1);

        if(isPartlyCredited)
            originalInvoiceHeader.setCredited(3);

        pdInvoiceHeader.updateCredited(originalInvoiceHeader.getID(), originalInvoiceHeader.getCredited());
        return creditInvoiceHeaderID;
    }

    /**
     * Applies cash to the given A/R debit transactions without an explicit apply date.
     *
     * @param debits               the A/R debit transactions
     * @param parentTransactionID  the parent cash transaction
     * @param difference           the difference between the cash amount and the applied amount
     * @param discount             whether the difference is handled as a discount
     * @exception ServerArchipelException if applying the cash fails
     */
    public void applyCash(List<ARTransaction> debits, long parentTransactionID, double difference, boolean discount) throws ServerArchipelException {
    	applyCash(debits, parentTransactionID, difference, discount, null);
    }

    /**
     * Applies the credit (cash) transaction parentTransactionID to each debit. For every debit it
     * creates or increases a cash application and sets the remit batch. Any open remainder beyond
     * the tolerance is written off when the debit has a write-off type. Debits with a discount get
     * a credit type 4 transaction. When discount is true, a debit type 4 over-payment for the
     * difference is booked against the credit. The apply date defaults to now.
     */
    public void applyCash(List<ARTransaction> debits, long parentTransactionID, double difference, boolean discount, java.sql.Date applyDate) throws ServerArchipelException {
        Iterator<ARTransaction> it = debits.iterator();

        // Transaction type IDs are looked up by debit/credit indicator and type number.
        long typeDebit2_id = HelperService.getIDByCode("ARTRANSACTIONTYPE", "ARTRANSACTIONTYPE_ID", "DEBITCREDIT", "D", "TYPENUMBER", 2);
        long typeDebit4_id = HelperService.getIDByCode("ARTRANSACTIONTYPE", "ARTRANSACTIONTYPE_ID", "DEBITCREDIT", "D", "TYPENUMBER", 4);
        long typeCredit4_id = HelperService.getIDByCode("ARTRANSACTIONTYPE", "ARTRANSACTIONTYPE_ID", "DEBITCREDIT", "C", "TYPENUMBER", 4);

        Timestamp applyTimestampToday = applyDate != null ? new Timestamp(applyDate.getTime()) :  new Timestamp(System.currentTimeMillis());

        long currentSystemUserID = (getSession().getSysUserProfile() != null ? getSession().getSysUserProfile().getID() : -1);
        java.sql.Date applyDateToday = applyDate != null ? applyDate :  new java.sql.Date(System.currentTimeMillis());

        ArrayList<Long> debitIDs = new ArrayList();
        ARTransaction at = new ARTransaction(parentTransactionID); // credit transaction
        pdARTransaction.load(at);
        // accept mismatches within the tolerance limit (currency decimals + 1)
        int decimals = at.getCurrency().getInvoiceAmountDecimals();
        // Tolerance is a tenth of the currency's smallest unit. With 2 decimals it is 0.001. A
        // negative credit flips the sign, but only its absolute value is compared.
        double limit = Math.pow(10, -(decimals + 1));
        if (at.getAmount()<0) { // reverse
            limit = -limit;
        }

        while (it.hasNext()) {
            ARTransaction at1 = it.next(); // debit
            pdARTransaction.load(at1);  // just to be safe
            debitIDs.add(at1.getID());
            CashApplication ca = null;
            // For debits of type D/2 the application is recorded against the original transaction,
            // not the debit itself. An existing application for the same pair is increased rather
            // than duplicated.
            ca = pdCashApplication.getExistingCashApplication(at1.getARTransactionType().getID() == typeDebit2_id ? at1.getOriginalArtransaction() : at1.getID(), at.getID());

            if (ca == null) {
                ca = new CashApplication();
                ca.setCreditARTransaction(at);
                ca.setDebitARTransaction(at1.getARTransactionType().getID() == typeDebit2_id ? new ARTransaction(at1.getOriginalArtransaction()) : at1);
                ca.setApplyDate(applyDateToday);
                ca.setApplyTimestamp(applyTimestampToday);
                ca.setApplySystemUserID(currentSystemUserID);
                ca.setAmount(at1.getAppliedAmount());
                ca.setUnapplyDate(null);
                ca.setUnapplyTimestamp(null);
                ca.setUnapplySystemUserID(-1);
                ca.setUnapplied_YN(false);
                ca.setOrigin((byte) 1);
                pdCashApplication.create(ca);
            } else {
                ca.setAmount(ca.getAmount() + at1.getAppliedAmount());
                pdCashApplication.store(ca);
            }

            // update remit batch ID in ALL debit transactions (even with 0 applied)
            pdARTransaction.load(at1);  // just to be safe
            at1.setRemitBatch(at.getRemitBatch());
            pdARTransaction.store(at1);

            pdARTransaction.loadInfo(at); // reload the credit transaction
            // accept mismatches up to the tolerance value
            double appliedAmount = at1.getTotalAppliedAmount();
            // Example: debit 100.004 with 95 applied and no discount misses by 5.004, more than
            // 0.001. The rounded open amount 100.00 - 95 = 5 is then written off with a credit
            // transaction and a matching application. This happens only when the debit has a
            // write-off type and the difference is positive, or negative on a negative debit.
            if (at1.getAmount() - (appliedAmount + at1.getDiscount()) > Math.abs(limit) || at1.getAmount() - (appliedAmount + at1.getDiscount()) < (-Math.abs(limit))) { // adjust applied + discount to be exactly equal to the transaction
                // round the open amount
                double openDiff = ABSUtil.round(at1.getAmount(), decimals) - (appliedAmount + at1.getDiscount());
                if ((openDiff > 0 || openDiff < 0 && at1.getAmount() < 0) && at1.getWriteOff() != null) {
                    ARTransaction arWriteOff = (ARTransaction) at1.makeCopy();
                    arWriteOff.setDebitCredit("C");
                    arWriteOff.setRemitIdentification(at.getRemitIdentification());
                    arWriteOff.setARTransactionType(at1.getWriteOff());
                    arWriteOff.setAmount(openDiff);
                    arWriteOff.setOrigin(6);
                    arWriteOff.setOriginalArtransaction(at1.getOriginalArtransaction());
                    arWriteOff.setARBalance(null);
                    arWriteOff.setParentARTransaction(null);
                    arWriteOff.setTotalAppliedAmount(0);
                    arWriteOff.setRemitBatch(at.getRemitBatch());
                    arWriteOff.setArtransactionDate(at.getArtransactionDate());
                    pdARTransaction.create(arWriteOff);

                    CashApplication caWriteOff = new CashApplication();
                    caWriteOff.setCreditARTransaction(arWriteOff);
                    caWriteOff.setDebitARTransaction((at1.getARTransactionType().getID() == typeDebit2_id ? new ARTransaction(at1.getOriginalArtransaction()) : at1));
                    caWriteOff.setApplyDate(applyDateToday);
                    caWriteOff.setApplyTimestamp(applyTimestampToday);
                    caWriteOff.setApplySystemUserID(currentSystemUserID);
                    caWriteOff.setAmount(openDiff);
                    caWriteOff.setUnapplyDate(null);
                    caWriteOff.setUnapplyTimestamp(null);
                    caWriteOff.setUnapplySystemUserID(-1);
                    caWriteOff.setUnapplied_YN(false);
                    caWriteOff.setOrigin((byte) 1);
                    pdCashApplication.create(caWriteOff);

                    pdARTransaction.loadInfo(at1);
                    pdARTransaction.loadInfo(arWriteOff);
                }
            }

            // A discount is booked only when its sign matches the credit: positive with a
            // non-negative credit, negative with a negative one.
            if (at.getAmount() >= 0 && at1.getDiscount() > 0 || at.getAmount() < 0 && at1.getDiscount() < 0) {

                ARTransaction arDiscount = (ARTransaction) at1.makeCopy();
                arDiscount.setDebitCredit("C");
                arDiscount.setARTransactionType(new ARTransactionType(typeCredit4_id));
                arDiscount.setAmount(ABSUtil.round(at1.getDiscount(), decimals));
                arDiscount.setRemitBatch(at.getRemitBatch());
                arDiscount.setARBalance(null);
                arDiscount.setParentARTransaction(null);
                arDiscount.setTotalAppliedAmount(0);
                arDiscount.setRemitIdentification(at.getRemitIdentification());
                pdARTransaction.create(arDiscount);

                CashApplication caDiscount = new CashApplication();
                caDiscount.setCreditARTransaction(arDiscount);
                caDiscount.setDebitARTransaction(at1.getARTransactionType().getID() == typeDebit2_id ? new ARTransaction(at1.getOriginalArtransaction()) : at1);
                caDiscount.setApplyDate(applyDateToday);
                caDiscount.setApplyTimestamp(applyTimestampToday);
                caDiscount.setApplySystemUserID(currentSystemUserID);
                caDiscount.setAmount(ABSUtil.round(at1.getDiscount(), decimals));
                caDiscount.setUnapplyDate(null);
                caDiscount.setUnapplyTimestamp(null);
                caDiscount.setUnapplySystemUserID(-1);
                caDiscount.setUnapplied_YN(false);
                caDiscount.setOrigin((byte) 1);
                pdCashApplication.create(caDiscount);

                pdARTransaction.loadInfo(at1);
                pdARTransaction.loadInfo(arDiscount);
            }

        }

        // over-payment
        if (discount) {
            ARTransaction arOverpayment = (ARTransaction) at.makeCopy();
            arOverpayment.setDebitCredit("D");
            arOverpayment.setAmount(ABSUtil.round(difference, decimals));
            arOverpayment.setARTransactionType(new ARTransactionType(typeDebit4_id));
            arOverpayment.setARBalance(null);
            arOverpayment.setTotalAppliedAmount(0);
            arOverpayment.setParentARTransaction(null);

            // invoice number taken from the applied debits
            if (debitIDs != null && debitIDs.size() > 0) {
                long maxInvoiceNumber = pdARTransaction.getMaxInvNumberForDebitsInApplyCash(debitIDs);
                arOverpayment.setInvoiceNumber(maxInvoiceNumber);
            }

            try {
                pdARTransaction.create(arOverpayment);
            } catch (Exception ex) {
                // On a duplicate index the remit identification gets a "__n" suffix and the insert
                // is tried once more. Example: R becomes R__1, R__1 becomes R__2, and no
                // identification becomes __1. Other failures roll back and are handled.
                if (ex instanceof SQLException && ((SQLException) ex).getErrorCode() == ExceptionHandlerServer.DUP_VAL_ON_INDEX) {
                    // make the remit identification unique with a numbered "__" suffix
                    int itemNo = 1;
                    String remitIdentif = null;
                    if (arOverpayment.getRemitIdentification() != null) {
                        String ri = arOverpayment.getRemitIdentification();
                        if (ri.lastIndexOf("__") != -1) {
                            String i = ri.substring(ri.lastIndexOf("__") + 2, ri.length());
                            itemNo = Integer.parseInt(i) + 1;
                            remitIdentif = ri.substring(0, ri.lastIndexOf("__") + 2) + itemNo;
                            arOverpayment.setRemitIdentification(remitIdentif);
                        } else {
                            ri = ri + "__" + itemNo;
                            remitIdentif = "" + ri;
                            arOverpayment.setRemitIdentification(remitIdentif);
                        }
                    } else {
                        remitIdentif = "__" + itemNo;
                        arOverpayment.setRemitIdentification(remitIdentif);
                    }
                    pdARTransaction.create(arOverpayment);

                } else {
                    Transaction.rollback();
                    ExceptionHandlerServer.handle(ex);
                }
            }

            // The over-payment is applied from the credit transaction for the same rounded
            // difference.
            CashApplication caOverpayment = new CashApplication();
            caOverpayment.setCreditARTransaction(at);
            caOverpayment.setDebitARTransaction(arOverpayment);
            caOverpayment.setApplyDate(applyDateToday);
            caOverpayment.setApplyTimestamp(applyTimestampToday);
            caOverpayment.setApplySystemUserID(currentSystemUserID);
            caOverpayment.setAmount(ABSUtil.round(difference, decimals));
            caOverpayment.setUnapplyDate(null);
            caOverpayment.setUnapplyTimestamp(null);
            caOverpayment.setUnapplySystemUserID(-1);
            caOverpayment.setUnapplied_YN(false);
            caOverpayment.setOrigin((byte) 1);
            pdCashApplication.create(caOverpayment);

            pdARTransaction.loadInfo(at);
            pdARTransaction.loadInfo(arOverpayment);
        }

    }





    /**
     * Turns the invoice numbers that the statement lines report into invoice headers, skipping
     * null numbers and headers that cannot be read. It returns null, not an empty list, when no
     * numbers come back.
     */
    public ArrayList getInvoicesToPrintForStatement(ArrayList statements, ArrayList<java.sql.Date> printStatementCutOffDateList) throws ServerArchipelException {
        ArrayList result = null;
        result = pdStatementLine.getInvoicesToPrintForStatement(statements, printStatementCutOffDateList);
        ArrayList invoices = null;
        if (result != null && result.size() > 0) {
            invoices = new ArrayList();
            Iterator it = result.iterator();
            while (it.hasNext()) {
                Long l = (Long) it.next();
                if (l != null) {
                    long invNr = l.longValue();
                    InvoiceHeader h = null;
                    try {
                        h = pdInvoiceHeader.getDocumentHeaderByNumber(invNr, 1);
                    } catch (Exception ex) {
                        h = null;
                    }
                    if (h != null) {
                        invoices.add(h);
                    }
                }
            }
        }

        return invoices;
    }

    /**
     * Defaults to ordinary soil processing, not bag tags.
     */
    public void reloadSoilQuantities(SoilHeader soilHeader, int countMode) throws ServerArchipelException {
        reloadSoilQuantities(soilHeader, countMode, false);
    }



    /**
     * Used after a concurrent change was detected. It reloads the stored soil count or soil ticket
     * and its lines, merges the user's updated lines into the stored counts, and copies the stored
     * timestamp and user ID back onto the caller's header, so a retried store carries current
     * values.
     */
    public void reloadSoilQuantities(SoilHeader soilHeader, int countMode, boolean forBagTags) throws ServerArchipelException {
        // get soil header
        SoilHeader newSoilHeader = null;

        if (soilHeader instanceof SoilCount) {
            newSoilHeader = new SoilCount(soilHeader.getID());
            pdSoilCount.loadInfo((SoilCount) newSoilHeader);
        } else {
            newSoilHeader = new SoilTicket(soilHeader.getID());
            pdSoilTicket.loadInfo((SoilTicket) newSoilHeader);
        }

        // if there are any lines, reload
        if (soilHeader.getAllSoilLines()!=null && soilHeader.getAllSoilLines().size() > 0) {

            if (newSoilHeader instanceof SoilCount) {
                newSoilHeader.setAllSoilLines(pdSoilCountLine.loadAll(newSoilHeader.getID()));
            } else {
                newSoilHeader.setAllSoilLines(pdSoilTicketLine.loadAll(newSoilHeader.getID()));
            }

            // go through lines of the 2 headers to update the counts
            reloadSoilLines(newSoilHeader.getAllSoilLines(), soilHeader.getAllSoilLines(), newSoilHeader, countMode, forBagTags);
        }// lines are being reloaded

        // put back the new timestamp and system user id
        soilHeader.setTimestamp(newSoilHeader.getTimestamp());
        soilHeader.setSystemUserID(newSoilHeader.getSystemUserID());

    }

    /**
     * Merges each old line marked 'U' with the stored line of the same ID. A matched stored line
     * is removed from its list, so it is used once. Old lines without a match are left as they
     * are. Quantities of -999 count as 0 when added.
     */
    public static void reloadSoilLines(ArrayList newSoilLines, ArrayList oldSoilLines, SoilHeader newSoilHeader, int countMode, boolean forBagTags) {

        if (newSoilLines !=null && newSoilLines.size() > 0) {

            SoilLine scl = null;
            SoilLine newScl = null;

            Iterator it = oldSoilLines.iterator();
            while (it.hasNext()) {
                scl = (SoilLine) it.next();

                // only continuing with lines which have been updated
                if (scl.getDbFlag()!='U') {
                    continue;
                }

                // looking for the same line in the new lines
                boolean found = false;

                Iterator it2 = newSoilLines.iterator();
                while (it2.hasNext() && !found) {
                    newScl = (SoilLine) it2.next();

                    found = (newScl.getID() == scl.getID());

                    if (found) {
                        // remove the element from the new list as it will no longer be used
                        it2.remove();
                    }
                }

                if (!found) {
                    continue;
                }

                // update system user id and timestamp
                scl.setSystemUserID(newScl.getSystemUserID());
                scl.setTimestamp(newScl.getTimestamp());

                if (newSoilHeader instanceof SoilCount) {

                    // Count mode 1 keeps the stored abused and keypad counts unchanged and skips
                    // all other merging.
                    if (countMode==1) {
                        scl.setCountAbused(newScl.getCountAbused());
                        scl.setCountKeyPad(newScl.getCountKeyPad());
                        continue;
                    }// forcing invoicing values

                    if (scl.getAbused() != -999 && scl.getAbused() != 0) {
                        scl.setCountAbused((newScl.getCountAbused()!=-999 ? newScl.getCountAbused() : 0) + (scl.getAbused()!=-999 ? scl.getAbused() : 0));
                    }

                    // The entered quantity is added to the stored count. Stored 8 plus counted 3
                    // gives 11, and stored -999 plus 3 gives 3. With nothing entered, only bag-tag
                    // processing copies the stored keypad count.
                    if (scl.getCounted() != -999 && scl.getCounted() != 0) {
                        scl.setCountKeyPad((newScl.getCountKeyPad()!=-999 ? newScl.getCountKeyPad() : 0) + (scl.getCounted()!=-999 ? scl.getCounted() : 0));
                    } else {
                        if (forBagTags) {
                            scl.setCountKeyPad(newScl.getCountKeyPad());
                        }
                    }

                    // Light frame and converted counts always take the stored value.
                    if (scl.getCountLightFrame() != newScl.getCountLightFrame()) {
                        scl.setCountLightFrame(newScl.getCountLightFrame());
                    }
                    if (scl.getCountConverted() != newScl.getCountConverted()) {
                        scl.setCountConverted(newScl.getCountConverted());
                    }

                    // incorporate heavy soil and clean return counts
                    if (scl.getHeavySoil() != 0) {
                        scl.setCountHeavySoil(newScl.getCountHeavySoil() + scl.getHeavySoil());
                    }
                    if (scl.getCleanReturn() != 0) {
                        scl.setCountCleanReturn(newScl.getCountCleanReturn() + scl.getCleanReturn());
                    }
                    continue;
                } // soil count

                // Soil tickets follow the same adding rule but take the stored count whenever
                // nothing was entered.
                if (scl.getAbused() != -999 && scl.getAbused() != 0) {
                    scl.setCountAbused((newScl.getCountAbused() != -999 ? newScl.getCountAbused() : 0) + (scl.getAbused() != -999 ? scl.getAbused() : 0));
                } else {
                    scl.setCountAbused(newScl.getCountAbused());
                }
                if (scl.getCounted() != -999 && scl.getCounted() != 0) {
                    scl.setCountKeyPad((newScl.getCountKeyPad() != -999 ? newScl.getCountKeyPad() : 0) + (scl.getCounted() != -999 ? scl.getCounted() : 0));
                } else {
                    scl.setCountKeyPad(newScl.getCountKeyPad());
                }

                if (scl.getCountLightFrame() != newScl.getCountLightFrame()) {
                    scl.setCountLightFrame(newScl.getCountLightFrame());
                }
                if (scl.getCountConverted() != newScl.getCountConverted()) {
                    scl.setCountConverted(newScl.getCountConverted());
                }

            }
        }
    }


    /**
     * Process and store a Complete Soil Count, with or without the internal calc module,
     * and register it in the current batch job when requested.
     * @param soilCount
     * @param useBatchJob
     * @param fromClient
     * @throws ServerArchipelException
     */
    public void processCompleteSoilCount(SoilCount soilCount, boolean useBatchJob, boolean fromClient, long cleanroomBatchID, String customerContainer, long sterilizationDate) throws ServerArchipelException {
        Date today = new Date(System.currentTimeMillis());
        try {
            int countMode = 0;
            if (fromClient) {
                countMode = AppServer.getIntSettingValue("COUNTMODE");
            }    
            // Without the internal calc module the count is stored once. A concurrent-change error
            // triggers a reload and merge, then a second store.
            if (!hasInternalCalcModule()) {   
                if (countMode != 1) {        
                    try {
                        pdSoilCount.store(soilCount);
                    } catch (RecordChangedException rce) {
                        reloadSoilQuantities(soilCount, countMode);
                        pdSoilCount.store(soilCount);                                            
                    }                    
                } else {
                    reloadSoilQuantities(soilCount, countMode);            
                }
            } else {               
                // lines are grouped per soil count; each group is stored as its own soil count
                ArrayList allLines = soilCount.getAllSoilLines();
                if (allLines != null && allLines.size() > 0) {                    
                    long soilCountID = -1;
                    ArrayList soilLinesTemp = new ArrayList();
                    SoilCount soilCountTemp = null;
                    for (int j = 0; j < allLines.size(); j++) {
                        SoilCountLine sclTemp = (SoilCountLine)allLines.get(j);
                        if (sclTemp.getSoilCount().getID() != soilCountID) {
                            soilCountID = sclTemp.getSoilCount().getID();
                            if (soilCountTemp != null) {
                                if (countMode != 1) {        
                                    try {
                                        pdSoilCount.store(soilCountTemp);
                                    } catch (RecordChangedException rce) {
                                        reloadSoilQuantities(soilCountTemp, countMode);
                                        pdSoilCount.store(soilCountTemp);                                            
                                    }
                                } else {
                                    reloadSoilQuantities(soilCountTemp, countMode);
                                }
                            }
                            soilCountTemp = new SoilCount(sclTemp.getSoilCount().getID());
                            pdSoilCount.loadInfo(soilCountTemp);                        
                            soilLinesTemp = new ArrayList();
                            soilCountTemp.setAllSoilLines(soilLinesTemp);
                            soilLinesTemp.add(sclTemp);                        
                        } else {
                            soilLinesTemp.add(sclTemp);
                        }
                    }
                    if (countMode != 1) {        
                        pdSoilCount.store(soilCountTemp);
                    } else {
                        reloadSoilQuantities(soilCountTemp, countMode);            
                    }
                }
            }
            SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
            // The batch-job flag passed on is set only for client calls. The sterilization date
            // arrives as milliseconds.
            Date date = settlementAndSoilCountProcessing.processCompleteSoilCount(soilCount, (useBatchJob && fromClient), cleanroomBatchID, customerContainer, false, ABSUtil.fromLongToDate(sterilizationDate));
            boolean useWsp = false;
            try {
                useWsp = AppServer.getInstance().hasModule("WSP");
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
            if ((useBatchJob) && (useWsp)) {
                // A free batch job for the plant department on any workstation (-1) becomes
                // current. Only when none exists and the session has none is one for this
                // workstation looked up. Without any batch job a localized error is thrown.
                BatchJob bj = pdBatchJob.getFirstFreeBatchJob(getSession().getCurrentPlantDepartmentID(), -1);
                if (bj != null) {
                    getSession().setCurrentBatchJob(bj);
                }
                if (bj == null) {
                    if (getSession().getCurrentBatchJob() == null) {
                        bj = pdBatchJob.getFirstFreeBatchJob(getSession().getCurrentPlantDepartmentID(), getSession().getWorkstation().getID());
                        getSession().setCurrentBatchJob(bj);
                    }
                }
                if (getSession().getCurrentBatchJob() == null){
                    throw new ServerArchipelException(getResourceBundle().getString("msgNoBatchFound"));
                }
                // A batch job without a workstation is bound to the session's workstation and
                // stored.
                if (getSession().getCurrentBatchJob().getWorkstation() == null){
                    getSession().getCurrentBatchJob().setWorkstation(getSession().getWorkstation());
                    pdBatchJob.store(getSession().getCurrentBatchJob());
                }
            }

            if (useBatchJob) {
                if (getSession().getCurrentBatchJob() != null) {
                    pdBatchJob.loadInfo(getSession().getCurrentBatchJob());
                    // A batch job with status 3 gets no content. The case is only logged.
                    if (getSession().getCurrentBatchJob().getStatus() != 3)  {
                        long id = 0;
                        try {
                            // The content row is found by batch job and the soil count's
                            // department. An existing row is marked bulk; otherwise a new bulk row
                            // with status 1 is created.
                            id = HelperService.getIDByCode("BATCHJOBCONTENT", "BATCHJOBCONTENT_ID", "BATCHJOB_ID", Long.valueOf(getSession().getCurrentBatchJob().getID()), "DEPARTMENT_LINK_ID", Long.valueOf(soilCount.getDistributionPoint().getDepartment().getID()));
                        } catch (Exception e) {
                            ExceptionHandlerServer.handleWithLogOnly(e, "Error");
                        }
                        BatchJobContent bjc = new BatchJobContent(id);
                        if (id > 0) {
                            pdBatchJobContent.load(bjc);
                            bjc.setBulk(true);
                            pdBatchJobContent.store(bjc);
                        } else {
                            bjc.setBatchJob(getSession().getCurrentBatchJob());
                            bjc.setDepartment(soilCount.getDistributionPoint().getDepartment());
                            bjc.setBulk(true);
                            // For client calls, a returned date on or before today is discarded.
                            // The planned date then becomes the next delivery date with a route
                            // stop, searched from tomorrow for the department and delivery point.
                            if (date != null && fromClient && ABSUtil.compareSQLDates(date, today) <= 0) {
                                date = null;
                            }
                            bjc.setPlannedDeliveryDate((date != null) ? date : contractService.getNextDeliveryDateWithRouteStop(ABSUtil.getDatePlusDays(today, 1), soilCount.getDistributionPoint().getDepartment().getCustomer().getID(), soilCount.getDistributionPoint().getDepartment().getID(), 0, true, soilCount.getDistributionPoint().getDeliveryPoint().getID()));
                            bjc.setStatus(1);
                            pdBatchJobContent.create(bjc);
                        }
                    } else {
                        ExceptionHandlerServer.addToLog("current batch job " + getSession().getCurrentBatchJob().getBatchnumber() + " has status closed, please check it ! ");
                    }
                }
            }

        } catch (ServerArchipelException ex) {
            Transaction.rollback();
            ExceptionHandlerServer.handle(ex);
        }
    }

    
    /**
     * Process and store a Complete Soil Count Bag Tag used between PWA and Client and the internal calc module     
     * @param soilCount
     * @param customerID
     * @throws ServerArchipelException
     */
    public void processCompleteSoilCountBagTag(SoilCount soilCount, long customerID) throws ServerArchipelException {        
        try {
            try {
                pdSoilCount.store(soilCount);
            } catch (RecordChangedException rce) {
                reloadSoilQuantities(soilCount, 0, true);            
                pdSoilCount.store(soilCount);                                            
            }               
            pdBagTag.updateSortedBagTag(soilCount.getBagTag().getID());
            pdStop.processScanBagTag(soilCount.getBagTag().getID());               
            RouteControl rc = pdBagTag.getBagTagRouteControl(soilCount.getBagTag().getID());
            if (rc != null) {
                pdRouteControl.updateColumn("ROUTECONTROL","SOILCOUNTSTATUS",rc.getID(), Integer.valueOf(2));
            }                
            boolean recordOnSiteInventory = false;
            try {                    
                recordOnSiteInventory = AppServer.getBooleanSettingValue("RECORDONSITEINVENTORY");
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }                        
            SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
            settlementAndSoilCountProcessing.processCompleteSoilHeaderBagTag(-999, soilCount, recordOnSiteInventory, customerID);
        } catch (Exception ex) {
            Transaction.rollback();
            ExceptionHandlerServer.handle(ex);
        }
    }


    /**
     * Check if a soilcount should be processed using internal calculation.
     * @return true if the plant of the current business unit has the internal calc module
     */
    public boolean hasInternalCalcModule() throws ServerArchipelException {
        boolean hasInternalCalcModule = false;
        try {
            String plantCode = getSession().getCurrentBusinessUnit().getPlant().getCode();
            if (plantCode == null){
                plantCode = pdPlant.getPlantCodeForBusinessUnit(getSession().getCurrentBusinessUnit().getID());
            }
            hasInternalCalcModule = AppServer.getInstance().hasModule(plantCode, "INTERNALCALC");
        } catch (Exception ex) {
            hasInternalCalcModule = false;
            ExceptionHandlerServer.handle(ex);
        }
        return hasInternalCalcModule;
    }

    /** 
     * Delete one invoice after cleaning its additional info according to the action type
     * @param actionType 	
     * @param invoiceID
    */
    public void deleteOneInvoice(int actionType, long invoiceID, boolean restore) throws ServerArchipelException {
        switch (actionType) {
            case 1:
                pdInvoiceHeader.cleanAdditionalInfo(invoiceID);
                break;
            case 2:
                pdInvoiceHeader.cleanAdditionalInfoFinal(invoiceID, restore);
                break;
            case 3:
                pdInvoiceHeader.cleanAdditionalInfoOldFinal(invoiceID);
                break;
            default:
                break;
        }
        pdInvoiceHeader.remove(invoiceID);
    }
    
    

    /**
     * Cancel a stop and put back related data like packing notes, scans.
     * because can be Stop or moved stop there are different paths while cancelling
     * @param stopID
     * @param reactivateStop
     */
    public void cancelStop(long stopID, boolean reactivateStop) throws ServerArchipelException {        
        Stop stop = new Stop(stopID);
        pdStop.loadInfo(stop);
        int sysSettingDeliveryDateDetermination = AppServer.getIntSettingValue("DELIVERYDETERMINATION");
        boolean hasPWBBasis = AppServer.getInstance().hasModule("PWBBASIS");
        boolean ssPWBScanByRoute = AppServer.getBooleanSettingValue("PWBSCANBYROUTE");
        if (stop.getStatus() == 0 || stop.getStatus() == 4) {
            stop.setStatus(1);
            pdStop.store(stop);
            pdStraightEvenReturn.updateRecordsForCancelStop(stopID);
            pdPackingNote.updatePackingNotesForCancelStop(stopID);
            pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopID, -1);
            // Client delivery notes are reverted only with the PWBBASIS module and the
            // PWBSCANBYROUTE setting. Unique items are reverted only when DELIVERYDETERMINATION is
            // 1.
            if (hasPWBBasis && ssPWBScanByRoute) {
                pdClientDeliveryNote.updateClientDeliveryNotesForCancelStop(stopID);
            }
            if (sysSettingDeliveryDateDetermination == 1) {
                pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopID, false, -1,-1,null, false);
            }
            pdWorkOrder.updateWorkOrdersForCancelStop(stopID);
            // Packing status is reset to 0 and recomputed for the stop's route control.
            stop.getRouteControl().setPackingstatus(0);
            pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(stop.getRouteControl(),false);
        } else {
            stop.setMoveOutStop(pdStop.getMoveOutStop(stopID));
            Stop originalStop = stop.getMoveOutStop();
            // With no original stop found, neither branch runs and only the bag-tag step below
            // applies.
            if (originalStop != null) {
                if (!reactivateStop) {
                    originalStop.setMoveToStop(null);
                    originalStop.setStatus(1);
                    pdStop.store(originalStop);
                    pdStraightEvenReturn.updateRecordsForCancelStop(stopID);
                    pdPackingNote.updatePackingNotesForCancelStop(stopID);
                    pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopID, -1);
                    if (hasPWBBasis && ssPWBScanByRoute) {
                        pdClientDeliveryNote.updateClientDeliveryNotesForCancelStop(stopID);
                    }
                    if (sysSettingDeliveryDateDetermination == 1) {
                        pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopID, false, -1,-1,null, false);
                    }
                    pdWorkOrder.updateWorkOrdersForCancelStop(stopID);
                    pdStop.remove(stopID);
                } else {
                    // On reactivation the original returns to status 3 when it was itself moved
                    // out of another stop, otherwise to status 0. It also loses its move-to link.
                    Stop movedOutOriginal = pdStop.getMoveOutStop(originalStop.getID());
                    if (movedOutOriginal != null) {
                        originalStop.setStatus(3);
                        originalStop.setMoveOutStop(movedOutOriginal);
                    } else {
                        originalStop.setStatus(0);
                    }
                    originalStop.setMoveToStop(null);
                    pdStop.store(originalStop);

                    pdRouteControl.loadInfo(originalStop.getRouteControl());

                    // Records, scans, unique items, processed delivery variations, packing notes
                    // and client delivery notes are moved back to the original stop and its route
                    // control.
                    pdStraightEvenReturn.updateRecordsForMoveStop(stopID, originalStop.getID());
                    pdDeliveryScan.updateDeliveryScansForCancelOrMoveStop(stopID, originalStop.getRouteControl().getID());
                    if (sysSettingDeliveryDateDetermination == 1) {
                        pdUniqueItemRoute.updateUniqueItemsForCancelOrMoveStop(stopID, true, originalStop.getRouteControl().getRoute().getID(), originalStop.getID(), originalStop.getRouteControl().getDrivingDate(), true);
                        pdUniqueItemRoute.updateUniqueItemsForMoveStop(stopID, -1, originalStop.getRouteControl().getRoute().getID(), originalStop.getID(), originalStop.getRouteControl().getDrivingDate());
                    }
                    pdDeliveryVariations.updateProcessedDeliveryVariationsForMoveStop(stopID, originalStop.getRouteControl().getDrivingDate());
                    pdPackingNote.updatePackingNotesForMoveStop(stopID, originalStop.getID(), originalStop.getRouteControl(), originalStop.getStopNumber(), originalStop.getRouteControl().getDrivingDate());
                    if (hasPWBBasis && ssPWBScanByRoute) {
                        pdClientDeliveryNote.updateClientDeliveryNotesForMoveStop(stopID, originalStop.getID(), originalStop.getRouteControl(), originalStop.getStopNumber(), originalStop.getRouteControl().getDrivingDate());
                    }
                    boolean hasWashRoom = false;
                    try {
                        hasWashRoom = AppServer.getInstance().hasModule("WASHROOM");
                    } catch (Exception e) {
                        ExceptionHandlerServer.handle(e);
                    }
                    // With the WASHROOM module, each work order and packing note to move goes
                    // through a stock move between the two trucks' stockroom locations. Each move
                    // is committed on its own, so a later failure keeps the earlier moves. Packing
                    // notes use origin 90.
                    if (hasWashRoom) {
                        pdRouteControl.loadDetails(originalStop.getRouteControl());
                        pdRouteControl.load(stop.getRouteControl());

                        ArrayList pnIDs = pdPackingNote.getPackingNotesToMove(originalStop.getID());
                        ArrayList woIDs = pdWorkOrder.updateMountingAndSalesOrdersToMove(stop.getRouteControl().getID(), stop.getID(), originalStop.getRouteControl(), originalStop.getID());
                        pdTruck.loadInfo(stop.getRouteControl().getTruck());
                        pdTruck.loadInfo(originalStop.getRouteControl().getTruck());

                        if ((woIDs.size() > 0 || pnIDs.size() > 0)) {
                            Iterator itWo = woIDs.iterator();
                            while (itWo.hasNext()) {
                                ArrayList woData = (ArrayList) itWo.next();
                                long woID = (Long) woData.get(0);
                                int origin = (Integer) woData.get(1);
                                processWorkOrderToMove(woID, origin, stop.getRouteControl().getTruck().getStockRoomLocation().getID(), originalStop.getRouteControl().getTruck().getStockRoomLocation().getID(), false, originalStop.getRouteControl().getDrivingDate());
                                Transaction.commit();
                            }
                            Iterator itPn = pnIDs.iterator();
                            while (itPn.hasNext()) {
                                long woID = (Long) itPn.next();
                                processWorkOrderToMove(woID, 90, stop.getRouteControl().getTruck().getStockRoomLocation().getID(), originalStop.getRouteControl().getTruck().getStockRoomLocation().getID(), true, originalStop.getRouteControl().getDrivingDate());
                                Transaction.commit();
                            }
                        }
                    } else {
                        pdWorkOrder.updateWorkOrdersForMoveStop(stopID, originalStop.getID(), originalStop.getRouteControl(), originalStop.getStopNumber(), originalStop.getRouteStop() == null ? -1 : originalStop.getRouteStop().getID());
                    }
                    // The driving date is read again from the database. The value may come back as
                    // a Timestamp or a Date, and both are converted to a date.
                    Object drivingDateObject = pdRouteControl.selectOneColumnGeneric("select drivingDate from routeControl where routeControl_id = " + stop.getRouteControl().getID());
                    stop.getRouteControl().setDrivingDate((drivingDateObject instanceof Timestamp) ? ABSUtil.fromTimestampToDate((Timestamp) drivingDateObject) : (Date) drivingDateObject);
                    // Unprocessed delivery variations move only when the two driving dates differ.
                    if (ABSUtil.compareSQLDates(originalStop.getRouteControl().getDrivingDate(), stop.getRouteControl().getDrivingDate()) != 0) {
                        pdDeliveryVariations.updateNotProcessedDeliveryVariationsForMoveStop(stop.getID(), originalStop.getRouteControl().getDrivingDate(), stop.getRouteControl().getDrivingDate());
                    }
                    pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(originalStop.getRouteControl(),true);
                    pdStop.remove(stopID);
                }
                stop.getRouteControl().setPackingstatus(0);
                pdRouteControl.updatePackingStatusForRouteControlAfterMovedIN_OUT_CANCEL_Stop(stop.getRouteControl(),false);
            }
        }
        if (AppServer.getInstance().hasModule("BAGTAGS")) {
            // move the bag tags of this stop to the next available stop of the customer
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("STOP", SelectionCriteria.EQUAL, Long.valueOf(stop.getID()), SelectionCriteria.AND);
            ArrayList bagTags = pdBagTag.getCollection(sc);
            Iterator it = bagTags.iterator();
            while (it.hasNext()) {
                BagTag bt = (BagTag)it.next();
                pdDistributionPoint.loadRelatedInfo(bt.getDistributionPoint());
                pdRouteControl.loadInfo(stop.getRouteControl());
                Stop nextStop = pdStop.getNextAvailableStopForCustomerForDate(stop.getCustomer().getID(), stop.getRouteControl().getDrivingDate(), bt.getDistributionPoint().getDeliveryPoint().getID());
                if (nextStop.getID() == 0) {
                    bt.setRoute(null);
                    bt.setStop(null);
                    bt.setPlannedDeliveryDate(null);
                    pdBagTag.store(bt);
                } else {
                    bt.setRoute(nextStop.getRouteControl().getRoute());
                    bt.setStop(nextStop);
                    bt.setPlannedDeliveryDate(nextStop.getRouteControl().getDrivingDate());
                    pdBagTag.store(bt);
                }
            }
        }                
    }

	/**
	 * processWorkOrderToMove
	 * @param woId
	 * @param origin
	 * @param sourceStockroomLocation
	 * @param targetStockroomLocation
	 * @param packingNote
	 * @param destinationDate
	 * @throws ServerArchipelException
	 */
	public void processWorkOrderToMove(long woId, int origin, long sourceStockroomLocation, long targetStockroomLocation,
			boolean packingNote, java.sql.Date destinationDate) throws ServerArchipelException {
		// Any failure of the stock move is handed to the exception handler, not returned to the
		// caller.
		try {
			pdStockQuantity.processWorkOrderToMove(woId, origin, sourceStockroomLocation, targetStockroomLocation,
					packingNote, destinationDate);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * checkAppendixToBeReturnedGarments
	 * @param customerNumber
	 * @param languageCode
	 * @param invHeaderId
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invHeaderId)
			throws ServerArchipelException {
		// Delegates the check for garments still to be returned that belong on the invoice
		// appendix.
		return pdInvoiceAppendix.checkAppendixToBeReturnedGarments(customerNumber, languageCode, invHeaderId);
	}

	/**
	 * checkAppendixInvoiceAdditions
	 * @param invHeaderID
	 * @param languageCode
	 * @return
	 * @throws ServerArchipelException
	 */
	public boolean checkAppendixInvoiceAdditions(long invHeaderID, String languageCode) throws ServerArchipelException {
		// The company whose short name matches CustomerCode.BNL uses the language-aware variant.
		// All others use the plain check by invoice header.
		String companyShortName = AppServer.getInstance().getCompanyShortName();
		if (CustomerCode.BNL.getCode().equalsIgnoreCase(companyShortName)) {
			return pdInvoiceAppendix.checkAppendixInvoiceAdditionsBNL(invHeaderID, languageCode);
		}
		return pdInvoiceAppendix.checkAppendixInvoiceAdditions(invHeaderID);
	}

	/**
	 * getLastCollectedARTransaction
	 * @param customerID
	 * @param isWMU
	 * @return
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	public ARTransaction getLastCollectedARTransaction(long customerID, boolean isWMU) throws ServerArchipelException {
		// Delegates the lookup of the customer's last collected A/R transaction.
		return pdARTransaction.getLastCollectedARTransaction(customerID, isWMU);
	}

	/**
	 * getAdditionalPwbDataForInvoiceAppendix
	 * @param invoiceID
	 * @return
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	public ArrayList getAdditionalPwbDataForInvoiceAppendix(long invoiceID) throws ServerArchipelException {
		// Delegates reading the extra data shown on the invoice appendix.
		return pdInvoiceHeader.getAdditionalPwbDataForInvoiceAppendix(invoiceID);
	}

	/**
	 * createContactForSoilCount
	 * @param bu
	 * @param obj
	 * @param date
	 * @param productCode
	 * @param sizeCode
	 * @param finishingMethodCode
	 * @param quantity
	 * @param isInscan 0=sc   1=inscan
	 * @return
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	public Contact createContactForSoilCount(BusinessUnit bu, PersistentObject obj, Date date, String productCode, String sizeCode,
			String finishingMethodCode, int quantity, int isInscan) throws ServerArchipelException {
		// Creates and stores a status 2 contact about a soil count or inscan quantity. The object
		// must be a DistributionPoint when isInscan is 0 and a Customer when it is 1. Any other
		// value leaves the customer link unset and the notes without customer lines. The call
		// number comes from the sequence named after the business unit's code.
		Contact call = new Contact();
		long callNumber = pdContact.getSequenceNextVal("SEQ_CONTACTMGR_" + bu.getCode());
		call.setCallNumber(callNumber);
		if (isInscan == 0) {
			DistributionPoint dip = (DistributionPoint) obj;
			call.setCustomerLink(new CustomerLink(dip.getDepartment().getCustomer().getID()));
			call.setDepartmentLink(new DepartmentLink(dip.getDepartment().getID()));
		} else if (isInscan == 1) {
			Customer customer = (Customer) obj;
			call.setCustomerLink(new CustomerLink(customer.getID()));
			call.setDepartmentLink(null);
		}
		call.setBusinessUnit(bu);
		call.setContactCategory(bu.getContactCategory());
		call.setCreatedByUser(getSession().getSysUserProfile());
		call.setFollowUpByUser(bu.getFollowUpUser());
		call.setNewDate(new java.sql.Date(System.currentTimeMillis()));
		call.setFollowUpdate(ABSUtil.getABSMaxTimestamp());
		call.setInprogressDate(ABSUtil.getABSMaxDate());
		call.setCloseDate(ABSUtil.getABSMaxDate());
		call.setStatus(2);
		call.setContactPersonName(null);
		call.setContactPerson(null);
		call.setFollowUpByUserName(null);
		call.setCreatedByUserName(getSession().getSysUserProfile().getName());
		call.setFollowUpNotes(null);
		call.setAttachment(null);
		call.setShowOnRouteList(false);
		call.setInProgressByUser(null);
		call.setClosedByUser(null);
		call.setPriority(2);

		// set contact notes
		pdPlant.loadInfo(bu.getPlant());
		pdLanguage.loadInfo(bu.getPlant().getLanguage());
		// The plant language code is split into language and country. A code of the form ab_CD
		// gives language ab and country CD, so it must be at least five characters long.
		String langCode = bu.getPlant().getLanguage().getCode().substring(0, 2).toLowerCase();
		String country = bu.getPlant().getLanguage().getCode().substring(3, 5).toUpperCase();
		ABSResourceBundle myResources = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(langCode, country));
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

		String notes = myResources.getString("contactNotesDate") + " " + df.format(date) + "\n";
		if (isInscan == 0) {
			DistributionPoint dip = (DistributionPoint) obj;
			notes += myResources.getString("contactNotesCustomer") + " "
					+ dip.getDepartment().getCustomer().getNumber() + "\n" + myResources.getString("contactNotesDepartment") + " "
					+ dip.getDepartment().getNumber() + "\n" + myResources.getString("contactNotesConsumptionPoint") + " "
					+ dip.getDistributionPointNumber() + "\n";
		} else if (isInscan == 1) {
			Customer customer = (Customer) obj;
			notes += myResources.getString("contactNotesCustomer") + " " + customer.getNumber() + "\n";
		}

		notes += myResources.getString("contactNotesProduct") + " " + productCode + "\n"
				+ myResources.getString("contactNotesSize") + " " + sizeCode + "\n"
				+ myResources.getString("contactNotesFinishingMethod") + " " + finishingMethodCode + "\n";

		// For soil counts a quantity of -999 leaves out the quantity line. The closing message
		// text depends on the source.
		if (isInscan == 0) {
			notes += (quantity == -999 ? "" : (myResources.getString("contactNotesQuantity") + " " + quantity + "\n"))

					+ (myResources.getString("contactNotesMessageForSoilCount"));
		} else if (isInscan == 1) {
			notes += (myResources.getString("contactNotesMessageForInscan"));
		}

		call.setContactNotes(notes);
		call.setID(pdContact.create(call));

		return call;
	}

	/**
	 * getAllBankInstitutionsForCombo
	 * @param sc
	 * @return
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	public ArrayList getAllBankInstitutionsForCombo(SelectionCriteria sc) throws ServerArchipelException {
		// Delegates the bank institution list for combo boxes.
		return pdBankInstitution.getCollectionForCombo(sc);
	}

	/**
	 * getARAgingDueDate
	 * @param invoiceHeaderID
	 * @return
	 */
	public Date getARAgingDueDate(long invoiceHeaderID) throws ServerArchipelException {
		// A read failure is handled and gives a null due date.
		Date dueDate = null;

		try {
			dueDate = pdInvoiceHeader.getPaymentTermsDueDate(invoiceHeaderID);
		} catch (ServerArchipelException e) {
			dueDate = null;
			ExceptionHandlerServer.handle(e);
		}

		return dueDate;
	}

	/**
	 * get the financial amounts (current, 30, 60, 90 and more) of a debtor
	 * @param debtorID
	 * @return
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	public ArrayList getFinancialAmounts(long debtorID) throws ServerArchipelException {
		// A debtor without billing info gets null billing info, which makes getFinancialAmounts
		// select by customer rather than by pay-by customer.
		Customer cust = new Customer(debtorID);
		CustomerBillingInfo cbi = null;
		try {
			cbi = new CustomerBillingInfo();
			cbi.setID(debtorID);
			this.pdCustomerBillingInfo.loadInfo(cbi, false);
		} catch (NoDataFoundException e) {
			cbi = null;
		}
		cust.setCustomerBillingInfo(cbi);

		return getFinancialAmounts(cust);
	}

	/**
	 * get the financial amounts (current, 30, 60, 90 and more) of a customer
	 * @param cust
	 * @return
	 */
	public ArrayList getFinancialAmounts(Customer cust) {
		// Returns four amounts: current, 30, 60, and the 90 and 120 buckets combined. It selects
		// open transactions that are not consolidation children. A customer with a nonzero
		// pay-by-customer type is matched as debtor or pay-by customer. A null customer uses ID
		// -1. Errors are only logged, and the list may then be empty or partly filled.
		ArrayList arr = new ArrayList(4);
		ARAgingControlDTO arAgingControlDTO = null;
		ArrayList data = new ArrayList();
		try {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("open", SelectionCriteria.EQUAL, "null", SelectionCriteria.AND);
			sc.addCondition("not_child_consolid", SelectionCriteria.EQUAL, "null", SelectionCriteria.AND);
			long customerId = cust == null ? -1 : cust.getID();
			CustomerBillingInfo cbi = (cust == null ? null : cust.getCustomerBillingInfo());
			if (cbi != null && cbi.getPayByCustomerType() != 0) {
				sc.addCondition("debtorOrPayByCust", SelectionCriteria.EQUAL, Long.valueOf(customerId), SelectionCriteria.AND);
			} else {
				sc.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customerId), SelectionCriteria.AND);
			}
			Date refferenceDate = null;
			SelectionCriteria.ConditionObject co = sc.getConditionForField("from_date_report_delinquency_letter");
			if ((sc != null) && (co != null)) {
				refferenceDate = ABSUtil.fromLongToDate((Long) co.value);
				sc.removeCondition(co);
			}

			data = getARTransForAragingControl(sc);

			if (data == null || data.size() == 0) {
				arAgingControlDTO = new ARAgingControlDTO();
			} else {
				// take in consideration the reference date if any was given
				arAgingControlDTO = populateAgeAmounts(data, refferenceDate);
			}

			arr.add(0, Double.valueOf(arAgingControlDTO.getAmountCurrent()));
			arr.add(1, Double.valueOf(arAgingControlDTO.getAmount30()));
			arr.add(2, Double.valueOf(arAgingControlDTO.getAmount60()));
			arr.add(3, Double.valueOf(arAgingControlDTO.getAmount90() + arAgingControlDTO.getAmount120()));
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error Printing Direct Invoice");
		} finally {
			data = null;
		}

		return arr;
	}

	/**
	 * calculateSoilCountLines
	 * @param soilCount
	 * @param customerID
	 * @throws obvatia.exceptions.ServerArchipelException
	 */
	public void calculateSoilCountLines(SoilCount soilCount, long customerID) throws ServerArchipelException {
		try {
			// Sorting first brings the lines of each product and finishing method together, so
			// each group's first line triggers one size expansion.
			Collections.sort(soilCount.getAllSoilLines(), new MySoilCountLinesComparator());
			ArrayList allSoilCountLines = soilCount.getAllSoilLines();
			ArrayList allLinesSizeBreakDown = new ArrayList();
			Iterator itLines = allSoilCountLines.iterator();
			while (itLines.hasNext()) {
				SoilCountLine scl = (SoilCountLine) itLines.next();
				// Lines of products with size breakdown are moved out of the main list. The rest
				// are appended again at the end.
				if (scl.getProduct().isSizeBreakDown()) {
					allLinesSizeBreakDown.add(scl);
					itLines.remove();
				}
			}
			if (allLinesSizeBreakDown.size() > 0) {
				ArrayList newLines = new ArrayList();
				Iterator itLinesSZ = allLinesSizeBreakDown.iterator();
				long productID = -1;
				long fmID = -1;
				while (itLinesSZ.hasNext()) {
					SoilCountLine scl = (SoilCountLine) itLinesSZ.next();
					if (productID != scl.getProduct().getID() || fmID != scl.getFinishingMethod().getID()) {
						productID = scl.getProduct().getID();
						fmID = scl.getFinishingMethod().getID();
						// For each size in the product's size ratio without a line of the same
						// product, finishing method and size, a copy of the group's first line is
						// added with that size. The copy has ID -1, flag 'I' and exchange value
						// -1, so it is created below.
						ArrayList allSizes = pdSoilCount.getSizeRatioLines(soilCount, scl.getProduct().getID());
						Iterator itSize = allSizes.iterator();
						while (itSize.hasNext()) {
							ProductSize ps = (ProductSize) itSize.next();
							Iterator itLinesSZ1 = allLinesSizeBreakDown.iterator();
							boolean sizeFound = false;
							while (itLinesSZ1.hasNext() && !sizeFound) {
								SoilCountLine lineSize = (SoilCountLine) itLinesSZ1.next();
								if (lineSize.getProduct().getID() == scl.getProduct().getID()
										&& lineSize.getFinishingMethod().getID() == scl.getFinishingMethod().getID()
										&& lineSize.getSizeDefinition() != null
										&& ps.getID() == lineSize.getSizeDefinition().getID()) {
									sizeFound = true;
									break;
								}
							}
							if (!sizeFound) {
								SoilCountLine newLine = (SoilCountLine) scl.makeCopy();
								scl.setCountKeyPad(0);
								scl.setProcessedSoilCount(0);
								scl.setCountCleanReturn(0);
								scl.setCleanReturn(0);
								scl.setProcessedCleanReturn(0);
								scl.setCountHeavySoil(0);
								scl.setHeavySoil(0);
								scl.setProcessedHeavySoil(0);
								newLine.setSizeDefinition(new SizeDefinition(ps.getID()));
								newLine.getSizeDefinition().setCode(ps.getCode());
								newLine.setDelayedEvenExchange(-1);
								newLine.setDbFlag('I');
								newLine.setID(-1);
								newLines.add(newLine);
							}
						}
						// A template line without a size definition is removed from the breakdown
						// list once it has produced its size lines.
						if (scl.getSizeDefinition() == null) {
							itLinesSZ.remove();
						}
					}
				}
				allLinesSizeBreakDown.addAll(newLines);
				Collections.sort(allLinesSizeBreakDown, new MySoilCountLinesComparator());

				soilCount.setAllSoilLines(allLinesSizeBreakDown);
				if (allLinesSizeBreakDown.size() > 0) {
					// The data-access helper sets the size ratios and returns the soil count used
					// from here on. The non-breakdown lines are added to it next.
					soilCount = pdSoilCount.getSoilLinesSizeRatio(soilCount, customerID);
				}

				soilCount.getAllSoilLines().addAll(allSoilCountLines);
			}

			// store the newly created lines
			int sumcountKeyPad = 0;
			SoilCountLine prevSCL = null;
			Iterator it = soilCount.getAllSoilLines().iterator();
			while (it.hasNext()) {
				SoilCountLine scl = (SoilCountLine) it.next();
				// New lines with exchange value -1 take the value from the product list per
				// customer, or 0 when there is none. If the insert fails, the existing unique row
				// is looked up and stored. Each such line is then flagged 'X'.
				if (scl.getDbFlag() == 'I') {
					if (scl.getDelayedEvenExchange() == -1) {
						int delayedEvenExchange = pdProductListPerCustomer.getDelayedEvenExchangeFromPLCP(customerID, scl.getProduct()
								.getID(), scl.getSizeDefinition().getID(), scl.getFinishingMethod().getID(), false);
						scl.setDelayedEvenExchange(delayedEvenExchange == -1 ? 0 : delayedEvenExchange);
					}
					try {
						scl.setID(pdSoilCountLine.create(scl));
					} catch (Exception e) {
						int countKeyPad = scl.getCountKeyPad();
						int countHeavySoil = scl.getCountHeavySoil();
						int countCleanReturn = scl.getCountCleanReturn();
						long id = pdSoilCountLine.getUnique(scl);
						scl.setID(id);
						pdSoilCountLine.store(scl);
					}
					scl.setDbFlag('X');
				}
			}

		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
	}

	// orders by product, finishing method, lines with a counted quantity first, then size
	private static class MySoilCountLinesComparator implements Comparator<SoilCountLine> {
		@Override
		public int compare(SoilCountLine o1, SoilCountLine o2) {
			int qty1;
			int val;
			Product prod1 = o1.getProduct();
			Product prod2 = o2.getProduct();
			val = prod1.getCode().compareTo(prod2.getCode());
			if (val != 0) {
				return val;
			}

			FinishingMethod fm1 = o1.getFinishingMethod();
			FinishingMethod fm2 = o2.getFinishingMethod();
			val = fm1.getCode().compareTo(fm2.getCode());
			if (val != 0) {
				return val;
			}

			qty1 = o1.getCounted();
			int qty2 = o2.getCounted();
			// -999 is treated like 0 here: a line counts as having a quantity only when the value
			// is neither 0 nor -999. Such a line sorts first; if both lines have one, they
			// compare as equal.
			if (qty1 != 0 && qty1 != -999) {
				return (qty2 != 0 && qty2 != -999) ? 0 : -1;
			}
			if (qty2 != 0 && qty2 != -999) {
				return 1;
			}

			qty1 = o1.getCountKeyPad();
			qty2 = o2.getCountKeyPad();
			if (qty1 != 0 && qty1 != -999) {
				return (qty2 != 0 && qty2 != -999) ? 0 : -1;
			}
			if (qty2 != 0 && qty2 != -999) {
				return 1;
			}

			qty1 = o1.getCountHeavySoil();
			qty2 = o2.getCountHeavySoil();
			if (qty1 != 0 && qty1 != -999) {
				return (qty2 != 0 && qty2 != -999) ? 0 : -1;
			}
			if (qty2 != 0 && qty2 != -999) {
				return 1;
			}

			qty1 = o1.getCountCleanReturn();
			qty2 = o2.getCountCleanReturn();
			if (qty1 != 0 && qty1 != -999) {
				return (qty2 != 0 && qty2 != -999) ? 0 : -1;
			}
			if (qty2 != 0 && qty2 != -999) {
				return 1;
			}

			// The final tie-break orders lines by size code.
			SizeDefinition sz1 = o1.getSizeDefinition();
			SizeDefinition sz2 = o2.getSizeDefinition();
			return sz1.getCode().compareTo(sz2.getCode());
		}

		/**
		 * Three-way comparison of two long values: 0 when equal, -1 when the first is smaller, 1
		 * otherwise.
		 */
		private int compareNumbers(long number, long otherNumber) {
			if (number == otherNumber) {
				return 0;
			} else if (number < otherNumber) {
				return -1;
			} else {
				return 1;
			}
		}
	}

    /**
     * Builds the count buttons for a distribution point. It uses every product list entry valid
     * today for soil counting in the current business unit, with the session-language description
     * and image details loaded. When requested, it adds unrelated loans of the customer, each with
     * its product's first finishing method. Loans whose product has no finishing method are
     * skipped.
     */
    public List<CGPCountButtonDTO> loadCGPCountButtonsBase(long customerId, long distributionPointId, boolean includeUnrelatedLoans) throws ServerArchipelException {

        List<CGPCountButtonDTO> list = new ArrayList<>();

        final Date NOW = new Date(System.currentTimeMillis());

        ArrayList result = pdProductListPerCustomer.getCollectionForSoilCount(
                distributionPointId, customerId, NOW, -1L, false, getSession().getCurrentBusinessUnit().getID(),false, -1L);

        if (result == null) {
            //no results
        } else {

            Iterator it = result.iterator();
            while (it.hasNext()) {

                ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                final Product product = plpc.getProduct();

                String desc = DescriptionObjectPDHelper.getDescription("PRODUCT", product.getID(),
                        getSession().getCurrentLanguage().getID(), getSession().getLocale());

                if (desc != null) {
                    // The description found for the session language is added to the product
                    // before its info is loaded.
                    product.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), desc));
                }
                pdProduct.loadInfo(product);

                if (product.getImage() != null) {
                    pdImage.loadDetails(product.getImage());
                }

                CGPCountButtonDTO cb = new CGPCountButtonDTO(product, plpc.getSizeDefinition(), plpc.getFinishingMethod());
                cb.setUnrelatedLoan(false);
                cb.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

                list.add(cb);

            }   //end: loop over results
        }   //end: else there are results


        if (!includeUnrelatedLoans) {
            return list;
        }
        //loop over unrelated loans
        ArrayList unrelatedLoans = pdUnrelatedLoan.getCollectionForSoilTicket(
                customerId, NOW, false);

        if (unrelatedLoans == null) {
            //no results
        } else {
            Iterator it = unrelatedLoans.iterator();

            while (it.hasNext()) {
                UnrelatedLoan unrelatedLoan = (UnrelatedLoan) it.next();

                ArrayList prodFinMeths = pdProductFinishingMethod.loadAll(
                        unrelatedLoan.getProduct().getID(), true,false);
                if (prodFinMeths == null || prodFinMeths.size() == 0) {
                    continue;
                }
                final Product product = unrelatedLoan.getProduct();

                String desc = DescriptionObjectPDHelper.getDescription("PRODUCT", product.getID(),
                        getSession().getCurrentLanguage().getID(), getSession().getLocale());

                if (desc != null) {
                    product.addDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), desc));
                }

                CGPCountButtonDTO cb = new CGPCountButtonDTO(product, unrelatedLoan.getSizeDefinition(),
                        (FinishingMethod) prodFinMeths.get(0));
                cb.setUnrelatedLoan(true);

                list.add(cb);
            }
        }

        return list;
    }

    /**
     * Builds a mail sender from the plant's SMTPSERVERNAME, MAILUSERNAME, MAILUSERPASSWORD and
     * MAILPORT settings. Each missing setting throws a localized message naming it and the plant
     * code. A port of 0 counts as missing.
     */
    public MailSender getMailSender(long plantID) throws Exception {

        Plant plant = new Plant(plantID);
        pdPlant.load(plant);

        MailSender mailSender = new MailSender();

        String SMTPServerName = null;

        int port = 0;
        String username =null;
        String pwrd =null;

        String msg;
        ABSResourceBundle res = getResourceBundle("SendInvoice_Res");

        msg = res.getString("System_Setting") + " " + "SMTPSERVERNAME" + " " + res.getString("for_plant") + " " + plant.getCode() +" " + res.getString("not_defined_process");
        SMTPServerName = AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
        if (SMTPServerName == null) {
            throw new Exception(msg);
        }
        msg = res.getString("System_Setting") +  " " + "MAILUSERNAME" + " " + res.getString("for_plant") + " " + plant.getCode() +" " + res.getString("not_defined_process");
        username = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
        if (username == null) {
            throw new Exception(msg);
        }
        msg = res.getString("System_Setting") + " " + "MAILUSERPASSWORD" + " " + res.getString("for_plant") + " " + plant.getCode() +" " + res.getString("not_defined_process");
        pwrd = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
        if (pwrd == null) {
            throw new Exception(msg);
        }
        msg = res.getString("System_Setting") + " " + "MAILPORT" + " " + res.getString("for_plant") + " " + plant.getCode() +" " + res.getString("not_defined_process");
        port = AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
        if (port == 0) {
            throw new Exception(msg);
        }

        mailSender.setSmtpServer(SMTPServerName);
        mailSender.setMailPort(port);
        mailSender.setUserName(username);
        mailSender.setPassword(pwrd);

        return mailSender;
    }

    /**
     * Appendix type 30 prepares the invoice export and 36 the client export. Type 37 prepares the
     * costs-per-wearer export only with the WEARERINVOICECATEGORY module. Any other value prepares
     * nothing.
     */
    public void prepareCSVExport(InvoiceHeader invoiceHeader, long csvExportSessionNo, int decimals, int appendixCsvType) throws ServerArchipelException {
        ExportInvoiceAppendixToCSV exportInvoiceAppendixToCSV = Main.getBean(ExportInvoiceAppendixToCSV.class);

        if (appendixCsvType == 30) {
            exportInvoiceAppendixToCSV.prepareInvoiceExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
        } else if ((appendixCsvType == 36)) {
            exportInvoiceAppendixToCSV.prepareClientCSVExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
        } else if (AppServer.getInstance().hasModule("WEARERINVOICECATEGORY")) {
            if ((appendixCsvType == 37)) {
                exportInvoiceAppendixToCSV.prepareCostsPerWearerCSVExportWithinTrans(invoiceHeader, csvExportSessionNo, decimals);
            }
        }
    }

    public CreditCardTransaction findCreditCardTransaction(long arTransactionID) throws ServerArchipelException {
        // Finds the credit card transaction linked to the A/R transaction and returns it with its
        // info loaded.
        long id = this.helperService.getIDByCode("CREDITCARDTRANSACTION", "ARTRANSACTION_ID", "CREDITCARDTRANSACTION_ID", Long.valueOf(arTransactionID));
        CreditCardTransaction obj = new CreditCardTransaction(id);
        pdCreditCardTransaction.loadInfo(obj);
        return obj;
    }


    /**
     * Imports each uploaded route control in turn and commits after each one that imports without
     * an exception, so earlier routes stay committed if a later one fails. It returns the imported
     * route controls, or null on cancellation or on any other error, which is reported to the
     * listener and logged. The finally block writes the end line, ends the progress process and
     * closes the log.
     */
    public ArrayList uploadRouteControlsFromPocketPC(CallbackObject pl, Employee employee, ArrayList routeControls, ArrayList safety, String directory, String configVersion,
                                                     ArrayList garmentFlagsPerCust, ArrayList garmToReplacePerCust, ArrayList invTransPerCust, ArrayList invTransContractPerCust,RALogFile log, String plantCode, String pdaCode) throws ServerArchipelException {
        ProxyCallbackProgressListener proxyPL = null;

        if (pl != null) {
            proxyPL = new ProxyCallbackProgressListener(pl);
        }

        try {

            if (proxyPL != null) {
                proxyPL.startProcess();
            }

            if (proxyPL != null) {
                proxyPL.setNoOfUnitsBar(routeControls.size());
                //from version 12.0 on, create a log file when none was given
                double vers = Double.parseDouble(configVersion);
                // From version 12, a listener call without a log creates a log file for the
                // session plant and device number. It also sets plantCode, so importRouteControl
                // loads that plant and its debug level.
                if (vers >= 12.0) {
                    if(log == null) {
                            RouteAssistantWebServices ra = Main.getBean(RouteAssistantWebServices.class);
                            ra.initPD();
                            log = ra.createLogFile(getSession().getCurrentBusinessUnit().getPlant(), String.valueOf(employee.getPDANumber()),"Create log files for active Aync", getSession(), "RouteAssistant", "Upload from PDA");
                            plantCode = getSession().getCurrentBusinessUnit().getPlant().getCode();
                    }
                }

            }

            Iterator it = routeControls.iterator();
            ArrayList result = new ArrayList();
            while (it.hasNext()) {
                RouteControlXML routeControl = (RouteControlXML) it.next();
                RouteControl rcimported = this.importRouteControl(proxyPL, routeControl, safety, configVersion, garmentFlagsPerCust, garmToReplacePerCust, invTransPerCust, invTransContractPerCust, directory, log,plantCode,pdaCode);

                if (rcimported != null) {
                    result.add(rcimported);
                }

                Transaction.commit();

                if (proxyPL != null) {
                    proxyPL.incrementBar();
                }
            }

            return result;

        } catch (ProcessCancelledException pce) {
            return null;
        } catch (Exception ex) {

            if (proxyPL != null) {
                proxyPL.setErrorMessage(ex.getMessage());
            }

            writeInLog(log, ex.getMessage(),3);
            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            return null;

        } finally {
            Timestamp today = new Timestamp(System.currentTimeMillis());
            SimpleDateFormat sdftLog = new SimpleDateFormat("MM-dd-yyyy");
            writeInLog(log, "END import " + sdftLog.format(today),1);

            if (proxyPL != null) {
                proxyPL.endProcess(getSession());
            }

            if (log != null) {
                log.close();
            }
        }

    }

    /**
     * Writes one line per activity, with customer number and name, activity code and cutoff date,
     * to a scheduled-process log file named NotInvoicedCustomerActivities. The file lies in the
     * INVOICE subfolder of the log folder, or in a relative INVOICE folder when no log folder is
     * set. A write error on one line is logged and the other lines are still written.
     */
    public void logCustomerActivitiesNotInvoced(ArrayList<CustomerActivities> custActiv){

        long absLogProcessJobID = -1;
        ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener();

        int settingLogDestination = 1;
        String folder = null;
        if(ABSFolders.getInstance().getLogFolder().length() > 0){
            folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "INVOICE";
        } else{
            folder = "INVOICE";
        }

        if(settingLogDestination > -1 && settingLogDestination != 1){
            LogProcessJob logProcessJob = Main.getBean(LogProcessJob.class);
            ContextAbsLogProcessJobCreation contextAbsLogprocess = new ContextAbsLogProcessJobCreation("MaintainInvoices");
            AbsLogProcessJob absLogProcessJob = logProcessJob.createAbsLogProcessJobObject(contextAbsLogprocess);
            if(absLogProcessJob != null){
                absLogProcessJobID = absLogProcessJob.getID();
            }
        }

        ScheduledProcessLogFile logProcessing;

        try {
            // The file name part comes from the shared timestamp pattern, and the log destination
            // is 1.
            logProcessing = new ScheduledProcessLogFile("NotInvoicedCustomerActivities", sdf.format(Calendar.getInstance().getTime()), absLogProcessJobID, settingLogDestination, folder);

            if (!custActiv.isEmpty()){
                custActiv.forEach( x -> {
                    try {
                        String msg = "Customer: " + x.getCustomer().getNumber()
                                + " | " + x.getCustomer().getName()
                                + "; Activity code: " + x.getActivity().getCode()
                                + "; CutOffDate: " +x.getCutOffDate().toString();

                        addToLog(proxyPL, logProcessing, msg, 1);
                    } catch (IOException e) {
                        ExceptionHandlerServer.addToLog(e.getMessage());
                    }
                });


            };

        } catch (ServerArchipelException e) {
            e.printStackTrace();
            ExceptionHandlerServer.addToLog(e.getMessage());
        }



    }


    /**
     * Shows the message on the listener, when given, and appends it to the scheduled log with the
     * given priority. Log failures are only logged.
     */
    private void addToLog(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, int priority) throws IOException {
        try {
            if(proxyPL != null) {
                proxyPL.setMessage(message);
            }
            fw.addMessageLine(message, priority, true);
        } catch (ServerArchipelException ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
    }
	
    /**
     * Assigns the given invoices to the route control.
     * @return the messages to show and the end-of-process flag
     * @throws ServerArchipelException 
     */
    protected ArrayList updateInvoiceHeaderRouteControl(ArrayList vInvoiceHeaders, RouteControl rc,
    	boolean bCheckInvoiceDate, boolean assignRoute) throws ServerArchipelException {
        ArrayList returnInfo = new ArrayList();

        boolean END_PROCESS = false;
        String EMPTY = "";
        if (vInvoiceHeaders == null) {
        	returnInfo.add(EMPTY);
        	returnInfo.add(END_PROCESS);
            return returnInfo;      
        }
        long statusIdSettled = AppServer.getInstance().getStatusID("IN", "2", 
                getSession().getLocale()); /* invoice status settled */


        Iterator it = vInvoiceHeaders.iterator();
        String errorMsgToShow = null;
        boolean isFirstIH = true;
        while (it.hasNext()) {
            InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
            pdInvoiceHeader.load(invoiceHeader);
            
            if(isFirstIH){
    			SelectionCriteria sc = new SelectionCriteria();				
    			sc.addCondition("drivingDate", SelectionCriteria.EQUAL, rc.getDrivingDate(), SelectionCriteria.AND);  				
    			ArrayList ar = pdRouteControl.getAllRouteControlsForSpecialOrders(sc, invoiceHeader.getCustomer().getID(), rc.getRoute().getID(), 
    				assignRoute, assignRoute ? invoiceHeader.getInvoiceType() == 2 : false);				
    			if(ar == null || ar.size() == 0){
    		       	String errorMsg = null;
    				errorMsg = getResourceBundle().getString("msgErrorRoute2");

    				returnInfo.add(errorMsg);
    	        	returnInfo.add(END_PROCESS);
    	            return returnInfo;
    			}
    			isFirstIH = false;
    		}
            
            Stop stop = null;
            long packingNoteID = 0;
            boolean isSpecialOrder = false;
            try{
            	// An invoice with a packing note of origin 5 counts as a special order. Lookup
            	// errors are ignored, and the ID then stays 0.
            	packingNoteID = pdPackingNote.getPackingNoteIDForinvoiceAndOrigin(invoiceHeader.getID(), 5);
            	if(packingNoteID != 0) isSpecialOrder = true;
            } catch (Exception e) {
            }   
            
            // With bCheckInvoiceDate the stop must be active on the invoice date. Otherwise any
            // stop of the customer on the route control is used or created.
            if (bCheckInvoiceDate) {
            	stop = billingService.getStopForRouteControlAndCustomer(
            			invoiceHeader.getCustomer(), rc, null, invoiceHeader.getInvoiceDate(), isSpecialOrder);
            } else {
            	stop = billingService.getStopForRouteControlAndCustomer(
            			invoiceHeader.getCustomer(), rc, isSpecialOrder);
            }
            String errorMsg = null;
            // A settled invoice gets an error. A stop with status 1 or 2 replaces that text with
            // its own error, naming for status 2 the route, description and driving date of the
            // move-to stop.
            if (invoiceHeader.getStatus().getID() == statusIdSettled) {
            	errorMsg = getResourceBundle().getString("msgInvoice") + " "
            			+ invoiceHeader.getInvoiceNumber() + " "
            			+ "is already settled. " +  getResourceBundle().getString("msgBilling10") + ". "; //invoice is already settled
            }
            if (stop != null) {
                if (stop.getStatus() == 1) {
                	errorMsg = getResourceBundle().getString("msgInvoice") + " "
                			+ invoiceHeader.getInvoiceNumber() + " "
                			+ getResourceBundle().getString("msgNotAssigned") + " " 
                			+ getResourceBundle().getString("msgBilling10") + ". " +
                			getResourceBundle().getString("msgBilling1");
                } else if (stop.getStatus() == 2) {
                	errorMsg = getResourceBundle().getString("msgInvoice") + " "
                			+ invoiceHeader.getInvoiceNumber() + " "    
                			+ getResourceBundle().getString("msgNotAssigned") + " "
                			+ getResourceBundle().getString("msgBilling2") + " " 
                			+ stop.getMoveToStop().getRouteControl().getRoute().getRouteNumber() + " " 
                			+ stop.getMoveToStop().getRouteControl().getRoute().getDescription() 
                			+ " " +  getResourceBundle().getString("msgBilling3") + " "
                			+ stop.getMoveToStop().getRouteControl().getDrivingDate() + " "
                			+ ". " + getResourceBundle().getString("msgBilling8");
                }
            }
            // Errors are joined with newlines and the invoice is left unassigned. Otherwise the
            // header and its soil tickets get the route control and stop.
            if (errorMsg != null) {
                if (errorMsgToShow == null) {
                    errorMsgToShow = "";
                } else {
                    errorMsgToShow += "\n";
                }
                errorMsgToShow += errorMsg;
            } else {
                pdInvoiceHeader.updateInvoiceHeaderRouteControl(invoiceHeader, rc, stop);
                pdSoilTicket.updateRouteControl(invoiceHeader.getInvoiceNumber(), rc, stop);
                
                boolean soilTicketCompleted = false;
                // When the route control's soil count status is 3, the invoice's unprocessed soil
                // tickets are completed and a message says so.
                if ( (rc != null) && (rc.getSoilcountstatus() == 3) ) {
                    // complete the unprocessed soil tickets of the invoice
                        SelectionCriteria sc = new SelectionCriteria();
                        sc.addCondition("invoiceNumber", SelectionCriteria.EQUAL, new Long(invoiceHeader.getInvoiceNumber()), SelectionCriteria.AND);
                        sc.addCondition("processed", SelectionCriteria.EQUAL, "N", SelectionCriteria.AND);
                        
                        ArrayList soilTickets = pdSoilTicket.getCollection(sc);
                    if ( (soilTickets != null) && (soilTickets.size() > 0) ) {
                        soilTicketCompleted = true;
                    }
             			                       
                    SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = 
            	            		Main.getBean(SettlementAndSoilCountProcessing.class);
                    
                    settlementAndSoilCountProcessing.completeSoilTickets(null, soilTickets, rc, false);
                }
                
                if (soilTicketCompleted) {                	
                    if (errorMsgToShow == null) {
                        errorMsgToShow = "";
                    } else {
                        errorMsgToShow += "\n";
                    }
                    errorMsgToShow += getResourceBundle().getString("msgSoil") + " " 
                        + invoiceHeader.getInvoiceNumber() + " " + getResourceBundle().getString("msgIsCompleted");               
                }

                // update the packing note
        		try{
        			// A special-order packing note takes the stop, with the stop's route control
        			// set to the target route first. Failures are only logged.
        			if(packingNoteID > 0){
        				stop.getRouteControl().setRoute(rc.getRoute());
        				pdPackingNote.updatePackingNoteWithStop(packingNoteID, stop);
        			}
            	}
            	catch(Exception erse){
            		ExceptionHandlerServer.handleWithLogOnly(erse, erse.getMessage());
            	}    
            }
        }
        
    	returnInfo.add(errorMsgToShow);
    	returnInfo.add(END_PROCESS);
        return returnInfo;
    }

	public ArrayList getAllClientInvoiceHeaders(SelectionCriteria sc, String orderByColumn, 
			boolean filterForRouteControlNotNull) throws ServerArchipelException {
		// Delegates the filtered, ordered client invoice header list.
		return pdClientInvoiceHeader.getCollection(sc, orderByColumn, filterForRouteControlNotNull);
	}

    /**
    *
    * Determines whether two different invoices of the same customer are
    * split up parts covering the same period.
    *
    * @param	invoiceHeader1		  The first invoice.
    * @param	invoiceHeader2		  The second invoice.
    *
    */
    protected boolean isSplitUpInvoice(InvoiceHeader invoiceHeader1, InvoiceHeader invoiceHeader2) {
		// True for two different invoices of the same customer where the first has no parent (ID 0
		// or less), both have a non-empty split-up code, and both cover the same start and end
		// dates. Example: two invoices of one customer with codes A and B for the same period
		// match.
		return (invoiceHeader1.getID() != invoiceHeader2.getID()) && 
			(invoiceHeader1.getCustomer().getID() == invoiceHeader2.getCustomer().getID()) &&
            (invoiceHeader1.getParentInvoiceHeaderID() <= 0) && 
            (invoiceHeader1.getSplitUpCode() != null) && (!invoiceHeader1.getSplitUpCode().isEmpty()) &&
            (invoiceHeader2.getSplitUpCode() != null) && (!invoiceHeader2.getSplitUpCode().isEmpty()) && 
            (ABSUtil.compareSQLDates(invoiceHeader1.getStartDate(), invoiceHeader2.getStartDate()) == 0) && 
            (ABSUtil.compareSQLDates(invoiceHeader1.getEndDate(), invoiceHeader2.getEndDate()) == 0);
    	
    }

	/**
	 * Resets the exported flag of A/R transactions. With BOOKKEEPINGSYSTEM 1, a parent (whose
	 * parent ID is its own) that has children found with argument 0 is not reset; its ID goes into
	 * the result. Other parents are reset together with all their children. Selected children
	 * whose parent is already covered are dropped, and a 0 is added when others remain. With any
	 * other system, all are reset directly. The result is null when empty, and also for a null
	 * input.
	 */
	protected ArrayList resetExportedFlag(ArrayList vTransactions) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		if(vTransactions == null) return null;

		int bookKeepingSystem = AppServer.getIntSettingValue("BOOKKEEPINGSYSTEM");
			
		if(bookKeepingSystem == 1){
			ArrayList all = new ArrayList();
			
			ArrayList childs = new ArrayList();
			ArrayList selectedChilds = new ArrayList();
			ArrayList allChilds = new ArrayList();
			  
			Iterator it = vTransactions.iterator();
			while(it.hasNext()){
				ARTransaction a = (ARTransaction)it.next();
				pdARTransaction.loadInfo(a);
				if (a.getParentARTransaction() != null) {
					if(a.getParentARTransaction().getID() == a.getID()){
						childs = pdARTransaction.getAllChildTransactions(a.getID(), 0);
						if(childs != null && childs.size() > 0){
							result.add(a.getID());
							childs = pdARTransaction.getAllChildTransactions(a.getID(), -1);
							if(childs == null)childs = new ArrayList();
							Iterator itC = childs.iterator();
							while(itC.hasNext()){
								ARTransaction c = (ARTransaction)itC.next();
								allChilds.add(new ARTransaction(c.getID()));
							}
					    }else{
							all.add(a);
							childs = pdARTransaction.getAllChildTransactions(a.getID(), -1);
							if(childs == null)childs = new ArrayList();
							Iterator itC = childs.iterator();
							while(itC.hasNext()){
								ARTransaction c = (ARTransaction)itC.next();
						    	all.add(new ARTransaction(c.getID()));
								allChilds.add(new ARTransaction(c.getID()));
							}
					    }	
					}else{
						selectedChilds.add(a.getID());
					}
				}else{
					all.add(a);
				}
			}
			it = selectedChilds.iterator();
			while(it.hasNext()){
				long id = (Long)it.next();				
				ARTransaction a = new ARTransaction(id);
				if(allChilds.contains(a)){
					it.remove();
				}
			}
			
			// The entry 0 tells the caller that separately selected child transactions were left
			// unreset.
			if(selectedChilds != null && selectedChilds.size() > 0)result.add(0l);
			
			pdARTransaction.resetExportedFlag(all, false);
		}else{
			pdARTransaction.resetExportedFlag(vTransactions, true);
			result = null;
		}
		if(result != null && result.size() == 0)result = null;
		return result; 
    }
	
	 /**
	  * Appends the message with a CRLF line end.
	  */
	 public static void addToLog(FileWriter fw, String message) throws IOException {
			fw.write(message+"\r\n");
	    }
	    
	    /**
	     * Does nothing, not even writing to the file, when there is no listener. Error messages go
	     * to the listener's error channel. File write errors are only logged.
	     */
	    public static void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message, boolean error)
		{
			try
			{
				if (proxyPL == null)
				{
					return;
				}
			    if (error){
			    	proxyPL.setErrorMessage(message);
			    }else{
			        proxyPL.setMessage(message);					
			    }	
				addToLog(fw, message );
			}
			catch (IOException ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "Cannot write to invoice log");
			}
		}
	    
	    
		/**
		 * Closes the writer if present. Errors are only logged.
		 */
		public static void closeLog( FileWriter logProcessing)
		{
			
			try
			{
				if (logProcessing != null)
					logProcessing.close();
				
			} catch (Exception ex)
			{
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error closing log files");
			}
		}
		
	    /**
	     * Returns the file fileName + "_" + a timestamp in the pattern year-month-day, underscore,
	     * hour, h, minutes + ".log" in the INVOICE subfolder of the log folder, creating the
	     * folder. The file itself is not created here.
	     */
	    public static File createLogFile(String fileName)
		{
        	Calendar cal = Calendar.getInstance();    	
    		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");	

    		fileName = fileName +  "_" + sdf.format(cal.getTime()) + ".log";
    		String folder = null;
    		if(ABSFolders.getInstance().getLogFolder().length() > 0){
    			folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "INVOICE";
    		}else{
    			folder = "INVOICE";
    		}	
    		HelperTools.makeFolder(folder);
	        return new File(folder, fileName);
	        
	    }
	    
		/**
		 * Reads the statement settings: ASCII export, e-mail and print mode, PDF export path,
		 * aging method and report path. It passes them to the statement process together with the
		 * objects carried by the callback, the print invoice date and the sort order, reporting
		 * progress through the given listener.
		 */
		public void printAndExportStatement(CallbackObject pl, int sortOn, long minCustNo, long maxCustNo, long frequencyID, boolean includeZeroAmount, 
				String minChainCode,String maxChainCode, long layoutID,  long defaultBUId, java.sql.Date cutOffDate, java.sql.Date statementDate,
				java.sql.Date printInvoiceDate, StatementGenerator sg,ProxyCallbackProgressListenerWithLogger proxyPL	
				) throws ServerArchipelException{
			
			
			boolean exportToASCII = AppServer.getBooleanSettingValue("ASCIIPRINTSTATEMENT");
			int statementEmailAndPrint = AppServer.getIntSettingValue("STATEMENTEMAILANDPRINT");
	        String pdfExportPath = AppServer.getStringSettingValue("PDFEXPORTPATH");
	        int arAggingMethod = AppServer.getIntSettingValue("ARAGINGMETHOD");
	        String reportPath = AppServer.getStringSettingValue("REPORT_PATH");

			StatementGeneratorProcess sgp = 	Main
				            		            								.getBean(StatementGeneratorProcess.class);			
			
			sgp.printAndExportStatements(proxyPL, statementEmailAndPrint, pdfExportPath, arAggingMethod, reportPath, pl.getProcessedObjects() , exportToASCII, printInvoiceDate, sortOn, true);
		
		}

		/**
		 * Checks whether all packing note lines belong to the same invoice.
		 * @param pnlLines
		 * @return true if the lines share one invoice header
		 */
		public boolean checkInvoiceHeader(ArrayList pnlLines) {
			// check invoices from packing notes
			if (pnlLines == null || pnlLines.size() == 0){
				return false;
			}
			Iterator it = pnlLines.iterator();
			InvoiceHeader ih = null;
			ih = ((PackingNoteLine)it.next()).getInvoiceHeader();
			if (ih == null) {
				return false;
			} else {
				long prevLineInvoiceID = ih.getID();
				long lineInvoiceID = -1;
				while (it.hasNext()) {
					lineInvoiceID = ((PackingNoteLine)it.next()).getInvoiceHeader().getID();
					if(prevLineInvoiceID != lineInvoiceID) {
						return false;
					}
				}
			}
			return true;
		}
		
		/**
		 * Splits on the literal two characters backslash and n, not on real line breaks, and ends
		 * every part, the last included, with CRLF. Example: a\nb typed literally becomes a, CRLF,
		 * b, CRLF.
		 */
		public String formatStringWithNewLine(String s) {
			StringBuilder result = new StringBuilder("");
			for (String line : s.split("\\\\n")) {
				ABSUtil.concatenateStringsToStringBuilder(result, new String[]{line, "\r\n"});
			}
			return result.toString();
		}

	    /**
	     * True only with the UNDERUSE module and UNDERUSEMETHOD setting 2.
	     */
	    public boolean isUNDERUSEPerWeek() throws ServerArchipelException{
	    	int underuseMethod = AppServer.getIntSettingValue("UNDERUSEMETHOD");
	    	boolean hasUnderUseModule = AppServer.getInstance().hasModule("UNDERUSE");
	    	return hasUnderUseModule && underuseMethod == 2;
	    }
	    
	    /**
	     * The dummy session is created for the unit's plant and then bound to the given business
	     * unit.
	     */
	    public Session makeDummySession(BusinessUnit businessUnit) throws ServerArchipelException{
	    	Session ds = AppServer.getInstance().createDummySession(businessUnit.getPlant());
	    	ds.setBusinessUnit(businessUnit);
	    	return ds;
	    }		
	    
		/**
		 * Logged with priority 3, warnings below with 2 and plain messages with 1. A listener or
		 * log that is null is skipped.
		 */
		public void showErrorMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message) {
			if (proxyPL != null) {
				proxyPL.setErrorMessage(message);
			}
			if(fw != null){
				try {
					addToLog(fw, message, 3);
				} catch (IOException ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Cannot_write_to"));
				}
			}
		}

		public void showWarningMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message) {			
			if (proxyPL != null) {
				proxyPL.setWarningMessage(message);
			}
			if(fw != null){
				try {
					addToLog(fw, message, 2);
				} catch (IOException ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Cannot_write_to"));
				}
			}
		}
	    
	    /**
	     * Writes with priority -1.
	     */
	    public void addToLog(ScheduledProcessLogFile fw, String message) throws IOException {
	    	addToLog(fw, message, -1);
	    }
	    
	    /**
	     * Echoes to the class logger at info level before writing the line to the scheduled log.
	     * Write failures are only logged.
	     */
	    public void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws IOException {
	    	
	    	if(logger.isInfoEnabled()){
	    		logger.info(message);
	    	}
	    	try{
				fw.addMessageLinePlusNewLine(message, priority);
	    	}catch(ServerArchipelException ex){
	    		ExceptionHandlerServer.handleWithLogOnly(ex, "");
	    	}
	    }

	    
		public void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message) {
			if (proxyPL != null) {
				proxyPL.setMessage(message);
			}				
			if(fw != null){
				try {
					addToLog(fw, message, 1);
				} catch (IOException ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Cannot_write_to"));
				}
			}
		}

		/**
		 * The date arrives as milliseconds. The route control is found by route ID and driving
		 * date, then loaded with its plant and the country's default currency. Its totals are
		 * filled from the invoice headers, and the cash-on-delivery and charge sums are copied
		 * into the total fields.
		 */
		public RouteControl getRouteControlForRouteAndDateC(long routeID, long ldeliveryDate) throws ServerArchipelException {
	        java.sql.Date deliveryDate = ABSUtil.fromLongToDate(ldeliveryDate);
		    long rcID = HelperService.getIDByCode("ROUTECONTROL","ROUTECONTROL_ID","ROUTE_ID",
	                	new Long(routeID),"DRIVINGDATE",deliveryDate);
		    RouteControl routecontrol = new RouteControl(rcID);
		    pdRouteControl.load(routecontrol);
		    pdPlant.load(routecontrol.getPlant());	    
		    pdCurrency.load(routecontrol.getPlant().getCountry().getDefaultCurrency());
		    
		    /* fill amount fields from invoice headers */
		    routecontrol = pdInvoiceHeader.fillRouteControlTotalAmountsFromInvoiceHeader(Transaction.getConnection(), 
			    routecontrol);

		    routecontrol.setTotalCodPlusAdj(routecontrol.getSumInvoicesTotalCODPlusAdj());
		    routecontrol.setTotalCodMinusAdj(routecontrol.getSumInvoicesTotalCODMinusAdj());
		    routecontrol.setTotalChargePlusAdj(routecontrol.getSumInvoicesTotalChargePlusAdj());
		    routecontrol.setTotalChargeMinusAdj(routecontrol.getSumInvoicesTotalChargeMinusAdj());
		    routecontrol.setTotalCodPayThisAmnt(routecontrol.getSumInvoicesCODPayThisAmnt());
		    routecontrol.setTotalChargePayThisAmnt(routecontrol.getSumInvoicesChargePayThisAmnt());
		    routecontrol.setTotalChargeCollections(routecontrol.getSumInvoicesTotalChargeCollections());
		    routecontrol.setTotalCodUndelivered(routecontrol.getSumInvoicesTotalCODUndelivered());
		    routecontrol.setTotalChargeUndelivered(routecontrol.getSumInvoicesTotalChargeUndelivered());
		    routecontrol.setTotalCodDelayed(routecontrol.getSumInvoicesTotalCODDelayed());

		    return routecontrol;
		  }
}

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

import org.springframework.stereotype.Service;

/**
 * Spring-managed service for loading invoice headers with their customer, debtor, tax and client
 * data, and for resolving or creating the stop an invoice is billed against. All persistence goes
 * through the pd* data-access fields.
 */
@Service
public class BillingService extends GenericService {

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
	 * The pattern yields stamps such as "20240105_14h30". SimpleDateFormat is not thread-safe, so
	 * sharing this static instance across concurrent calls needs outside synchronization.
	 */
	private static final SimpleDateFormat sdf  = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");

	
	/**
	 * Builds a fully loaded invoice header for the given id. Any failure is passed to
	 * ExceptionHandlerServer and null is returned, so callers must handle a null result.
	 */
	public PersistentObject getInvoiceHeader(long id) throws ServerArchipelException {
		
		try {
			InvoiceHeader invoiceHeader = new InvoiceHeader(id);
			InvoiceManualMaintenance invoiceManualMaintenance = (InvoiceManualMaintenance) Main.getBean(InvoiceManualMaintenance.class);
	    	// The manual-maintenance bean's database info is refreshed before the header loads, so
	    	// the header is read against current settings.
	    	invoiceManualMaintenance.refreshDBInfoForManualIH();
	    	
			pdInvoiceHeader.load(invoiceHeader);
			pdCustomer.loadCustomerInfoForInvoice(invoiceHeader.getCustomer());
			// Payment terms are loaded only when the customer has a debtor with billing info,
			// because the chain would throw on either null.
			if (invoiceHeader.getCustomer().getDebtor() != null && invoiceHeader.getCustomer().getDebtor().getCustomerBillingInfo() != null) {
				pdPaymentTerms.loadInfo(invoiceHeader.getCustomer().getDebtor().getCustomerBillingInfo().getPaymentTerms());
			}
			// The debtor recorded on the invoice is loaded separately from the customer's own
			// debtor link used above.
			pdCustomer.loadDebtorInfoForInvoice(invoiceHeader.getDebtor());
			invoiceHeader.getCustomer().setAllSpecialCharges(pdCustomerSpecialCharge.loadAll(invoiceHeader.getCustomer().getID(), false, false, false, true));
			invoiceHeader.getCustomer().setInvoiceComment(pdCustomerBillingComment.loadInvoiceComment(invoiceHeader.getCustomer().getID()));
			if(invoiceHeader.getCustomer().getStates() != null)
				pdStates.load(invoiceHeader.getCustomer().getStates());
			if(invoiceHeader.getCustomer().getCityTaxAuthority() != null) 
				pdCityCounty.load(invoiceHeader.getCustomer().getCityTaxAuthority());
			
			if(invoiceHeader.getCustomer().getCountyTaxAuthority() != null)
				pdCityCounty.load(invoiceHeader.getCustomer().getCountyTaxAuthority());
	
			// Client-level data is loaded only for invoices that carry a client record.
			if(invoiceHeader.getInvoiceHeaderClient() != null) {
				pdCustomer.loadCustomerResidentialSettings(invoiceHeader.getCustomer());
				Client clientFromIH = invoiceHeader.getInvoiceHeaderClient().getClient();
				// A fresh client is fetched by ID. Name and number are then copied from the
				// invoice's client, so values stored on the invoice take precedence over the
				// current client record.
				Client client = pdClient.getClientByID(clientFromIH.getID());
				client.setName(clientFromIH.getName());
				client.setClientNumber(clientFromIH.getClientNumber());
				// The billing info is replaced with a new object keyed by the client ID and then
				// loaded, so it never carries over state from the previous object.
				client.setBillingInfo(new ClientBillingInfo(client.getID()));
				pdClientBillingInfo.loadInfo(client.getBillingInfo());
				if(client.getBillingInfo().getInvoiceCategory() != null)
					pdClientInvoiceCategory.loadInfo(client.getBillingInfo().getInvoiceCategory());
				client.setInvDate(invoiceHeader.getInvoiceDate());
				invoiceHeader.getInvoiceHeaderClient().setClient(client);
			}
			// The taxable country is refreshed for this customer after everything else has loaded,
			// just before the header is returned.
			invoiceManualMaintenance.refreshTaxableCountry(invoiceHeader.getCustomer().getID());
			return invoiceHeader;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		}
 	}

	public PersistentObject getInvoiceInfoForExport(PersistentObject obj) throws ServerArchipelException {
		return pdInvoiceHeader.getInvoiceInfoForExport(obj);
	}

    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc) throws ServerArchipelException {
		return getStopForRouteControlAndCustomer(customer, rc, null);
    }

    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc, boolean isSpecialOrder) throws ServerArchipelException {
		return getStopForRouteControlAndCustomer(customer, rc, null, null, isSpecialOrder);
    }

    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc, RouteStop rs) throws ServerArchipelException {
		return getStopForRouteControlAndCustomer(customer, rc, rs, null);
    }

	public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc, RouteStop rs, Date invoiceDate) throws ServerArchipelException {
		return getStopForRouteControlAndCustomer(customer, rc, rs, invoiceDate, false);
	}

    /**
     * Finds the stop for a customer on a route control, narrowed to the route stop when one is
     * given. If none exists, it creates and commits a new stop. It returns null when rc or
     * customer is null, or when the matched stop's route stop is not active on invoiceDate.
     */
    public Stop getStopForRouteControlAndCustomer(Customer customer, RouteControl rc, RouteStop rs, Date invoiceDate, boolean isSpecialOrder) throws ServerArchipelException {
		if (rc == null || customer == null) {
			return null;
		}
	   	Stop stop = null;
	   	SelectionCriteria sc = new SelectionCriteria();
	    // Each condition follows the same pattern: field name, 1, the ID value, then 9.
	    sc.addCondition("routeControl", 1, rc.getID(), 9);
	    sc.addCondition("customer", 1, customer.getID(), 9);
	    if (rs != null)
			sc.addCondition("routeStop", 1, rs.getID(), 9);
	    ArrayList allStops = pdStop.getCollection(sc);
		// No stop for that route stop: fall back to any stop of the customer on this route control
		if (allStops == null || allStops.size() <= 0) {
	   		sc = new SelectionCriteria();
		    sc.addCondition("routeControl", 1, rc.getID(), 9);
		    sc.addCondition("customer", 1, customer.getID(), 9);
		    allStops = pdStop.getCollection(sc);
		}
	    if (allStops != null && allStops.size() > 0) {
			// The stops are sorted with Stop.MyStopComparator and the first is taken, so the
			// comparator's order decides which stop wins when several match.
			Collections.sort(allStops, new Stop.MyStopComparator());
			stop = (Stop)allStops.get(0);
			// The stop is rejected when its route stop becomes active after invoiceDate, or
			// becomes inactive on or before it. Active is a half-open range: activeDate <=
			// invoiceDate < inactiveDate.
			if (stop != null && stop.getRouteStop() != null && invoiceDate != null && (ABSUtil.compareSQLDates(stop.getRouteStop().getActiveDate(), invoiceDate) > 0 || ABSUtil.compareSQLDates(stop.getRouteStop().getInactiveDate(), invoiceDate) <= 0)) {
				return null;
			}
        	// A stop with status 2 must have a move-to stop. Without one, an error naming the
        	// stop, route/driving date and customer is thrown. With one, the move-to stop and its
        	// route are loaded, but the original stop is still returned.
        	if (stop != null && stop.getStatus() == 2) {
        		if (stop.getMoveToStop() == null) {
        			pdRouteControl.loadInfo(stop.getRouteControl());
        			pdRoute.loadInfo(stop.getRouteControl().getRoute());
        			throw new ServerArchipelException(getResourceBundle().getString("msgBilling4")+" "+stop.getStopNumber()+" "+getResourceBundle().getString("msgBilling5")+" "+stop.getRouteControl().getRoute().getRouteNumber()+"/"+stop.getRouteControl().getDrivingDate()+" "+getResourceBundle().getString("msgBilling6")+" "+stop.getCustomer().getNumber()+" "+getResourceBundle().getString("msgBilling7"));
        		}
				pdStop.loadInfo(stop.getMoveToStop());
        		pdRouteControl.loadInfo(stop.getMoveToStop().getRouteControl());
        		pdRoute.loadInfo(stop.getMoveToStop().getRouteControl().getRoute());
        	}
			return stop;
	    }

		// When no route stop was passed, the customer's route stop on this route is looked up for
		// invoiceDate. It may still be null.
		if (rs == null)
			rs = pdRouteStop.getRouteStopForCustomerForRoute(customer.getID(), rc.getRoute().getID(), null, invoiceDate);

		stop = new Stop();
        stop.setRouteControl(rc);
        stop.setRouteStop(rs);
		stop.setCustomer(customer);
        if (rs != null) {
        	stop.setStopNumber(rs.getStopNumber());
			stop.setDeliveryPoint(rs.getDeliveryPoint());
			stop.setContactPerson(rs.getContactPerson());
			stop.setStopType(rs.getStopType());
			stop.setDeliveryFee(rs.getDeliveryFee());
        } else {
			// A stop with no route stop gets stop type 4, and its stop number, delivery point,
			// contact and fee stay unset.
			stop.setStopType(4);
        }
		// The services flag is set to 1 only for special orders, and only while settlement is
		// active for the current session.
		if (isSpecialOrder && AppServer.getInstance().isSettlementActive(getSession())) {
			stop.setServices(1);
        } 
		// The stop is created and the transaction committed here, so the new stop persists even if
		// the caller later fails.
		stop.setID(pdStop.create(stop, false));
		stop.setHasContact(true);
		Transaction.commit();
      	return stop;
    }

    public boolean checkAppendixGarmentCharges(long invHeaderID) throws ServerArchipelException {
        return pdInvoiceAppendix.checkAppendixGarmentCharges(invHeaderID);
    }

    public ArrayList checkAppendixGarmentCharges(long invHeaderID, String languageCode) throws ServerArchipelException {
        return pdInvoiceAppendix.checkAppendixGarmentCharges(invHeaderID, languageCode);
    }

	/**
	 * Returns aging amounts for AR transactions matching sc. An empty DTO is returned when there
	 * is no data, and null after a handled error.
	 */
	public ARAgingControlDTO getFinancialAggingInformation(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList data = null;
		Date refferenceDate = null;
		try {
			// The report's reference date arrives as a condition holding a Long. It is removed
			// from sc before querying, so it is never applied as a database filter. If it is
			// absent, the reference date passed on is null.
			SelectionCriteria.ConditionObject co = sc.getConditionForField("from_date_report_delinquency_letter");
			if (co != null) {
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

}

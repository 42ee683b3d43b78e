/*
 * Every date method reduces to two steps. First, a shipping date is found by adding days to the
 * earliest date. Second, an optional delivery day is taken from DeliverySchemeProcedures starting
 * at that shipping date. The PSFM, WI and work order variants only fill in arguments and delegate
 * to the main expected-date method, while the internal shipping variants stop after the addition.
 * Dates arrive as longs, ABSUtil turns them into java.sql.Date, and results come back in a
 * DTOWorkOrderDelivery with only the default delivery date set.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.product.Product;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;

import org.springframework.stereotype.Service;

/**
 * The dates of the extended customer service: a garment leaves the processing stock room (its internal shipping
 * date) when its prewash days have passed from the earliest date asked, and is delivered on the customer's first
 * delivery day from then on (its expected delivery date).
 */
@Service
public class ExpectedDeliveryDateHelper {

	/**
	 * Both collaborators must be set before use. pdWearerInventory is needed only by the WI
	 * variant.
	 */
	private DeliverySchemeProcedures deliverySchemeProcedures;
	private IPDWearerInventory pdWearerInventory;

	/** The customer's first delivery day from the earliest date plus the prewash and extra days; that date when it has none. */
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService(long stockRoomID, long customerID, long wearerID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, long processingBusinessUnitID, int preWash, long departmentID, int typeOfMerchandise, int extraDays) throws ServerArchipelException {
		// Adds prewash and extra days together: 3 prewash days and 2 extra days turn earliest day
		// D into shipping day D+5.
		Date shippingDate = ABSUtil.getDatePlusDays(ABSUtil.fromLongToDate(lminimumFutureDate), preWash + extraDays);
		// Asks the scheme for the next delivery day from the shipping date for this customer,
		// department and type of merchandise, passing true as the last flag.
		Date deliveryDate = deliverySchemeProcedures.getNextDeliveryDate(shippingDate, customerID, departmentID, typeOfMerchandise, true);
		return delivery(deliveryDate != null ? deliveryDate : shippingDate);
	}

	/** As above for a product, without extra days. */
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(long stockRoomID, long customerID, long wearerID, long productID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, int prewash, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		// Passes -1 for the processing business unit and 0 extra days.
		return calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID, wearerID, businessUnitID, lminimumFutureDate, includePODeliveryTerms, -1L, prewash, departmentID, typeOfMerchandise, 0);
	}

	/** As above for the garment of a wearer's inventory line (its product's type of merchandise). */
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForWI(long processingStockRoomID, long customerID, long wearerID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, long wearerInventoryID, long departmentID) throws ServerArchipelException {
		// The inventory line is loaded for its product, and the product is then loaded so its type
		// of merchandise is filled in.
		WearerInventory wearerInventory = new WearerInventory(wearerInventoryID);
		pdWearerInventory.loadInfo(wearerInventory);
		Product product = wearerInventory.getProduct();
		PersistenceDelegate.getDelegate(Product.class).loadInfo(product);
		// Prewash and extra days are both 0 here, so the shipping date equals the earliest date
		// before the scheme is asked.
		return calculateExpectedDeliveryDateForExtendedCustomerService(processingStockRoomID, customerID, wearerID, businessUnitID, lminimumFutureDate, includePODeliveryTerms, -1L, 0, departmentID, product.getTypeOfMerchandise(), 0);
	}

	/** The earliest date plus the prewash days of the garments. */
	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(long processingStockRoomID, long customerID, long businessUnitID, long lminimumFutureDate, int wolPreWashForGarments, long processingBusinessUnitID) throws ServerArchipelException {
		// Adds only prewash days, and no delivery scheme is asked: 4 prewash days turn day D into
		// D+4.
		return delivery(ABSUtil.getDatePlusDays(ABSUtil.fromLongToDate(lminimumFutureDate), wolPreWashForGarments));
	}

	/** As above for a product. */
	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerServiceForProduct(long stockRoomID, long customerID, long productID, long businessUnitID, long lminimumFutureDate, int prewash) throws ServerArchipelException {
		// Delegates with -1 for the processing business unit.
		return calculateInternalShippingDateForExtendedCustomerService(stockRoomID, customerID, businessUnitID, lminimumFutureDate, prewash, -1L);
	}

	/** The latest expected date of the work order's lines; without lines, the customer's delivery from its entry date. */
	public Date computeWorkOrderExpectedDeliveryDate(WorkOrder workOrder) throws ServerArchipelException {
		Date expected = null;
		// Without a line list, the loop is skipped. Otherwise each line's expected date is folded
		// into a running value through getMaxDateAcceptNull, starting from null.
		if (workOrder.getAllWorkOrderLines() != null)
			for (WorkOrderLine line : workOrder.getAllWorkOrderLines())
				expected = ABSUtil.getMaxDateAcceptNull(expected, line.getExpectedDate());
		// Also reached when lines exist but yield no date. The scheme is then applied from the
		// entry date with 0 prewash and extra days, -1 department and 0 type of merchandise.
		// workOrder.getCustomer() must not be null here.
		if (expected == null)
			expected = calculateExpectedDeliveryDateForExtendedCustomerService(-1L, workOrder.getCustomer().getID(), -1L, -1L, ABSUtil.fromDateToLong(workOrder.getEntryDate()), false, -1L, 0, -1L, 0, 0).getDefaultDeliveryDate();
		return expected;
	}

	/**
	 * Wraps the date in a fresh DTO with only its default delivery date set.
	 */
	private static DTOWorkOrderDelivery delivery(Date date) {
		DTOWorkOrderDelivery delivery = new DTOWorkOrderDelivery();
		delivery.setDefaultDeliveryDate(date);
		return delivery;
	}
}

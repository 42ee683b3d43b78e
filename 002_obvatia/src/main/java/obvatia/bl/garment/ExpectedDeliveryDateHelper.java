package obvatia.bl.garment;

import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Service;

@Service
public class ExpectedDeliveryDateHelper {

	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService(long stockRoomID, long customerID, long wearerID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, long processingBusinessUnitID, int preWash, long departmentID, int typeOfMerchandise, int extraDays) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExpectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerService");
	}

	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(long stockRoomID, long customerID, long wearerID, long productID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, int prewash, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExpectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM");
	}

	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForWI(long processingStockRoomID, long customerID, long wearerID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, long wearerInventoryID, long departmentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExpectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerServiceForWI");
	}

	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(long processingStockRoomID, long customerID, long businessUnitID, long lminimumFutureDate, int wolPreWashForGarments, long processingBusinessUnitID) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExpectedDeliveryDateHelper.calculateInternalShippingDateForExtendedCustomerService");
	}

	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerServiceForProduct(long stockRoomID, long customerID, long productID, long businessUnitID, long lminimumFutureDate, int prewash) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExpectedDeliveryDateHelper.calculateInternalShippingDateForExtendedCustomerServiceForProduct");
	}

	public Date computeWorkOrderExpectedDeliveryDate(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExpectedDeliveryDateHelper.computeWorkOrderExpectedDeliveryDate");
	}
}

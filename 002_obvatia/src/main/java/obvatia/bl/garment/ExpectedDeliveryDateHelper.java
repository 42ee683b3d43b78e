package obvatia.bl.garment;

import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

import org.springframework.stereotype.Service;

@Service
public class ExpectedDeliveryDateHelper {

	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService(long id, long id1, long id2, long id3, long id4, boolean flag, long id6, int value, long id8, int value9, int value10) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExpectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerService is not written yet");
	}

	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(long id, long id1, long id2, long id3, long id4, long id5, boolean flag, int value, long id8, int value9) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExpectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM is not written yet");
	}

	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForWI(long id, long id1, long id2, long id3, long id4, boolean flag, long id6, long id7) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExpectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerServiceForWI is not written yet");
	}

	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(long id, long id1, long id2, long id3, int value, long id5) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExpectedDeliveryDateHelper.calculateInternalShippingDateForExtendedCustomerService is not written yet");
	}

	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerServiceForProduct(long id, long id1, long id2, long id3, long id4, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExpectedDeliveryDateHelper.calculateInternalShippingDateForExtendedCustomerServiceForProduct is not written yet");
	}

	public Date computeWorkOrderExpectedDeliveryDate(WorkOrder workOrder) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExpectedDeliveryDateHelper.computeWorkOrderExpectedDeliveryDate is not written yet");
	}
}

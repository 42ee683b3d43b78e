package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The interface with the Axapta ERP system: payment conditions, work orders and products in, invoices out (scheduled processes 44 to 46, 49).
 */
@Service
@Scope("prototype")
public class AxaptaInterface {

	public void importPaymentConditionsFromFromAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("AxaptaInterface.importPaymentConditionsFromFromAxapta is not written yet");
	}

	public void importWorkOrdersFromAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("AxaptaInterface.importWorkOrdersFromAxapta is not written yet");
	}

	public void exportInvoicesToAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("AxaptaInterface.exportInvoicesToAxapta is not written yet");
	}

	public void importProductsFromAxapta(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("AxaptaInterface.importProductsFromAxapta is not written yet");
	}
}

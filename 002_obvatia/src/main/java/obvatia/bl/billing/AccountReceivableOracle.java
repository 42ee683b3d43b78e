package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The interface of the scheduled processes 40 to 42 with the Oracle accounts receivable: late charges in, customers and invoices out.
 */
@Service
@Scope("prototype")
public class AccountReceivableOracle {

	private PlantProcess plantProcess;

	public void initialize(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void importOracleAccountReceivableLateCharge() throws ServerArchipelException {
		throw new UnsupportedOperationException("AccountReceivableOracle.importOracleAccountReceivableLateCharge is not written yet");
	}

	public void exportOracleAccountReceivableCustomerInfo() throws ServerArchipelException {
		throw new UnsupportedOperationException("AccountReceivableOracle.exportOracleAccountReceivableCustomerInfo is not written yet");
	}

	public void exportOracleAccountReceivableInvoiceInfo() throws ServerArchipelException {
		throw new UnsupportedOperationException("AccountReceivableOracle.exportOracleAccountReceivableInvoiceInfo is not written yet");
	}
}

package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled processes that export (98) and import (99) the credit card transactions.
 */
@Service
@Scope("prototype")
public class ProcessCreditCardTransaction {

	public void exportTransactions(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessCreditCardTransaction.exportTransactions is not written yet");
	}

	public void importTransactions(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProcessCreditCardTransaction.importTransactions is not written yet");
	}
}

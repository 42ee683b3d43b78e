package obvatia.bl.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled processes that e-mail (21, 22, 25, 138) or fax (26 to 28) the invoices to the customers.
 */
@Service
@Scope("prototype")
public class EmailInvoicesProcess {

	public void sendInvoicesByEmail(PlantProcess plantProcess, int processID) throws ServerArchipelException {
		throw new UnsupportedOperationException("EmailInvoicesProcess.sendInvoicesByEmail is not written yet");
	}

	public void sendInvoicesByFax(PlantProcess plantProcess, int processID) throws ServerArchipelException {
		throw new UnsupportedOperationException("EmailInvoicesProcess.sendInvoicesByFax is not written yet");
	}

	/** The addresses of a list separated by ';' or ',' (none for an empty or missing list). */
	public static String[] getEmailAddresses(String addresses) {
		if (addresses == null || addresses.trim().length() == 0) {
			return new String[0];
		}
		return java.util.Arrays.stream(addresses.split("[;,]")).map(String::trim).filter(a -> a.length() > 0)
				.toArray(String[]::new);
	}
}

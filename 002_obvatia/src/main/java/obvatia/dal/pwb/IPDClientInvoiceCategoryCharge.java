package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.dal.IPersistenceDelegate;
import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientInvoiceCategoryCharge}.
 */
public interface IPDClientInvoiceCategoryCharge extends IPersistenceDelegate<ClientInvoiceCategoryCharge> {

	/** The charges of the client invoice category. */
	ArrayList getLinesToInvoice(long clientInvoiceCategoryID) throws ServerArchipelException;
}

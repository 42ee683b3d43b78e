package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.dal.IPersistenceDelegate;
import java.util.ArrayList;
import obvatia.bl.plant.BusinessUnit;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientDeliveryNoteSpecCharge}.
 */
public interface IPDClientDeliveryNoteSpecCharge extends IPersistenceDelegate<ClientDeliveryNoteSpecCharge> {

	/** The special charges of the given client delivery notes that no invoice holds yet, in the invoice business unit (any when null). */
	ArrayList getLinesToInvoice(BusinessUnit invoiceBU, ArrayList clientDeliveryNotes, boolean tgForecastGen) throws ServerArchipelException;

	/** Stores the invoice line that now holds each of the special charges. */
	void setLinesToInvoiced(ArrayList clientDeliveryNoteSpecCharges) throws ServerArchipelException;
}

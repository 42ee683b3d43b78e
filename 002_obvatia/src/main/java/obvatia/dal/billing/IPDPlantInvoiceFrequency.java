/*
 * Persistence for plant invoice frequencies, adding the plant's smallest frequency, returned as an
 * InvoiceFrequency rather than the link row.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.billing.InvoiceFrequency;

public interface IPDPlantInvoiceFrequency extends IPersistenceDelegate<PlantInvoiceFrequency> {

	InvoiceFrequency getSmallestInvoiceFrequencyForPlant(long plantID) throws ServerArchipelException;

}

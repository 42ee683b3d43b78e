package obvatia.dal.billing;

import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPlantInvoiceFrequency extends IPersistenceDelegate<PlantInvoiceFrequency> {



}

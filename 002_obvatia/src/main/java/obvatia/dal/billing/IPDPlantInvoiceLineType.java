/*
 * Generic persistence for PlantInvoiceLineType, adding nothing beyond IPersistenceDelegate.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.PlantInvoiceLineType;
import obvatia.dal.IPersistenceDelegate;

public interface IPDPlantInvoiceLineType extends IPersistenceDelegate<PlantInvoiceLineType> {



}

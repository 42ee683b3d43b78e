package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientDeliveryNoteSpecCharge;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientDeliveryNoteSpecCharge}.
 */
public interface IPDClientDeliveryNoteSpecCharge extends IPersistenceDelegate<ClientDeliveryNoteSpecCharge> {
}

package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientDeliveryNote}.
 */
public interface IPDClientDeliveryNote extends IPersistenceDelegate<ClientDeliveryNote> {
}

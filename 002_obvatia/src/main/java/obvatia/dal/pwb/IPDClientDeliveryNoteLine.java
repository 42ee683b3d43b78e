package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientDeliveryNoteLine}.
 */
public interface IPDClientDeliveryNoteLine extends IPersistenceDelegate<ClientDeliveryNoteLine> {
}

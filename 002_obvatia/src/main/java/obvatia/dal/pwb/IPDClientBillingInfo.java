package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientBillingInfo}.
 */
public interface IPDClientBillingInfo extends IPersistenceDelegate<ClientBillingInfo> {
}

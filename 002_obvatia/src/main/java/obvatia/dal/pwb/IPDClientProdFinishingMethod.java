package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientProdFinishingMethod;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ClientProdFinishingMethod}.
 */
public interface IPDClientProdFinishingMethod extends IPersistenceDelegate<ClientProdFinishingMethod> {
}

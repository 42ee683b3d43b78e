package obvatia.dal.billing;

import obvatia.bl.billing.SoilBagTag;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link SoilBagTag}: the numbered tags of
 * the soil bags of a soil ticket.
 */
public interface IPDSoilBagTag extends IPersistenceDelegate<SoilBagTag> {
}

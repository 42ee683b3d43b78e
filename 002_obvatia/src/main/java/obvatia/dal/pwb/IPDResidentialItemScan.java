package obvatia.dal.pwb;

import obvatia.bl.pwb.ResidentialItemScan;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ResidentialItemScan}.
 */
public interface IPDResidentialItemScan extends IPersistenceDelegate<ResidentialItemScan> {
}

package obvatia.dal.pwb;

import obvatia.bl.pwb.Batch;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link Batch}.
 */
public interface IPDBatch extends IPersistenceDelegate<Batch> {
}

package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobLine;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link AbsLogProcessJobLine}.
 */
public interface IPDAbsLogProcessJobLine extends IPersistenceDelegate<AbsLogProcessJobLine> {
}

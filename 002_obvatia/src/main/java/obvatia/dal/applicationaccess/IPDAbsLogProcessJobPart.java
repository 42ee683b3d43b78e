package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link AbsLogProcessJobPart}.
 */
public interface IPDAbsLogProcessJobPart extends IPersistenceDelegate<AbsLogProcessJobPart> {
}

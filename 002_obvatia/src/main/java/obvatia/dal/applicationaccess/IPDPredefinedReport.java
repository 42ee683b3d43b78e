package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.PredefinedReport;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link PredefinedReport}.
 */
public interface IPDPredefinedReport extends IPersistenceDelegate<PredefinedReport> {
}

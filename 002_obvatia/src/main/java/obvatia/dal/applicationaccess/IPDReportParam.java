package obvatia.dal.applicationaccess;

import java.util.ArrayList;

import obvatia.bl.applicationaccess.ReportParam;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ReportParam}.
 */
public interface IPDReportParam extends IPersistenceDelegate<ReportParam> {

	/**
	 * Stores the parameters under one new report run id, which it returns.
	 */
	long createReportParams(ArrayList<ReportParam> reportParams) throws ServerArchipelException;
}

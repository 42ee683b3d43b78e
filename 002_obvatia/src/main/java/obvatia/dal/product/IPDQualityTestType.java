/*
 * Declares a per-BU count for one quality test type and a list of the active quality test types
 * that are available.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDQualityTestType {

	int countQualityTestTypesPerBU(long qualityTestTypeID) throws ServerArchipelException;
	ArrayList loadAllActiveQualityTestTypesAvailable() throws ServerArchipelException;
}

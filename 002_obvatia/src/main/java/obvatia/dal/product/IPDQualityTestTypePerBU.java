/*
 * Declares a lookup of the default QualityTestType and a raw list of quality test types for one BU
 * id.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.QualityTestType;
import obvatia.exceptions.ServerArchipelException;

public interface IPDQualityTestTypePerBU {

	QualityTestType getDefaultQualityTestType() throws ServerArchipelException;
	ArrayList loadAllQualityTestTypesPerBU(long buID) throws ServerArchipelException;
}

package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class RecalculateEndDateForRentProcedures {

	public Object doRecalculate(Object callbackObject, long fromCustomerNumber, long toCustomerNumber, String fromProductCode, String toProductCode, String fromSizeDef, String toSizeDef, Object fromDate, Object toDate, boolean testRun, long residualValueSchemeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("RecalculateEndDateForRentProcedures.doRecalculate");
	}
}

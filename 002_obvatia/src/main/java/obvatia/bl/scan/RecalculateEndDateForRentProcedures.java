package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class RecalculateEndDateForRentProcedures {

	public Object doRecalculate(Object value, long fromCustomerNumber, long toCustomerNumber, String fromProductCode, String toProductCode, String fromSizeDef, String toSizeDef, Object value7, Object value8, boolean flag, long residualValueSchemeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("RecalculateEndDateForRentProcedures.doRecalculate");
	}
}

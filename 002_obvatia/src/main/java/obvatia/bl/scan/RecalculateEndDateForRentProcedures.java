package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class RecalculateEndDateForRentProcedures {

	public Object doRecalculate(Object value, long number, long id2, String code, String text4, String sizeDef, String text6, Object value7, Object value8, boolean flag, long residualValueSchemeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("RecalculateEndDateForRentProcedures.doRecalculate");
	}
}

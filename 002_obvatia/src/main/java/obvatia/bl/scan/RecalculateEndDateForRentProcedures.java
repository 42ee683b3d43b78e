package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class RecalculateEndDateForRentProcedures {

	public Object doRecalculate(Object value, long id, long id2, String text, String text4, String text5, String text6, Object value7, Object value8, boolean flag, long id10) throws ServerArchipelException {
		throw new UnsupportedOperationException("RecalculateEndDateForRentProcedures.doRecalculate is not written yet");
	}
}

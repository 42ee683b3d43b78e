package obvatia.dal.garment;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class SQProcessHelper {

	public void closeStatementsForInvInAdvance() throws ServerArchipelException {
		throw new UnsupportedOperationException("SQProcessHelper.closeStatementsForInvInAdvance");
	}

	public Object prepareStatementsForInvInAdvance(long id, int value, ArrayList<Integer> subTypesRegular, boolean flag, boolean flag4) throws ServerArchipelException {
		throw new UnsupportedOperationException("SQProcessHelper.prepareStatementsForInvInAdvance");
	}
}

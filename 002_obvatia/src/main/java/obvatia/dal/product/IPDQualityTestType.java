package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDQualityTestType {

	int countQualityTestTypesPerBU(long qtt_ID) throws ServerArchipelException;
	ArrayList loadAllActiveQualityTestTypesAvailable() throws ServerArchipelException;
}

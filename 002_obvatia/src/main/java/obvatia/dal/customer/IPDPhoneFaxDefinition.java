package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPhoneFaxDefinition {

	ArrayList getDefaultPhoneFaxDefinition(long p0) throws ServerArchipelException;
	long getPhoneFaxDefID(long countryID) throws ServerArchipelException;
}

package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPostalCode {

	ArrayList getPostalCode(String p0, long p1) throws ServerArchipelException;
}

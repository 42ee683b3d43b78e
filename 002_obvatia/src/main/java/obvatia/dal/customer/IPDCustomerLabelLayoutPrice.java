package obvatia.dal.customer;

import java.sql.Date;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerLabelLayoutPrice {

	Object getActualPrice(long p0, Date p1, int p2) throws ServerArchipelException;
}

package obvatia.dal.customer;

import java.sql.Date;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerLabelLayoutPrice {

	Object getActualPrice(long customerID, Date endDate, int priceType) throws ServerArchipelException;
}

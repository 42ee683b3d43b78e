package obvatia.dal.customer;

import java.sql.Date;
import obvatia.bl.customer.CustomerBgProtectionPrice;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerBgProtectionPrice {

	long create(CustomerBgProtectionPrice p0) throws ServerArchipelException;
	Object findCustomerBgProtectionPrice(long p0, long p1, long p2, Date p3, boolean p4, boolean p5, int p6) throws ServerArchipelException;
}

package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.TransportArticle;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerTransportArticle {

	boolean existsTransportArticleForConsumptionPoint(long p0, ArrayList p1) throws ServerArchipelException;
	TransportArticle getDefaultCustomerTransportArticle(long p0, long p1) throws ServerArchipelException;
	ArrayList loadAll(long p0) throws ServerArchipelException;
}

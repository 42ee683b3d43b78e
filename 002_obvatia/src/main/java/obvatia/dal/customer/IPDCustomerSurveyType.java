package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerSurveyType extends IPersistenceDelegate<CustomerSurveyType> {

	PersistentObject getContactPerson(long p0, long p1) throws ServerArchipelException;
	CustomerSurveyType getCustomerSurveyTypeForSurveyType(long p0, Object p1, Object p2, boolean p3, boolean p4) throws ServerArchipelException;
	ArrayList loadAll(long p0) throws ServerArchipelException;
	void storeAll(long p0, ArrayList p1) throws ServerArchipelException;
	void updateCustomerSurveyTypeDate(long p0, long p1, Date p2) throws ServerArchipelException;
}

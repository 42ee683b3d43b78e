/*
 * Customer survey type persistence delegate. It loads and stores all of a customer's survey types
 * and gives a survey type's contact person. It finds the customer survey type for a type and date,
 * optionally only active ones or for a stock count. It also updates a survey type's date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCustomerSurveyType extends IPersistenceDelegate<CustomerSurveyType> {

	PersistentObject getContactPerson(long custID, long surveyTypeID) throws ServerArchipelException;
	CustomerSurveyType getCustomerSurveyTypeForSurveyType(long customerId, Object surveyType, Object validDate, boolean onlyActive, boolean forStockCount) throws ServerArchipelException;
	ArrayList loadAll(long customerID) throws ServerArchipelException;
	void storeAll(long customerID, ArrayList customerSurveyTypes) throws ServerArchipelException;
	void updateCustomerSurveyTypeDate(long custID, long surveyTypeID, Date date) throws ServerArchipelException;
}

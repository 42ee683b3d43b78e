/*
 * Lists communication methods by selection criteria and gives a customer's method code for
 * printing order forms.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDCommunicationMethod {

	ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;
	String getCommunicationMethodCodeForPrintingOrderForms(long custID) throws ServerArchipelException;
}

package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDCommunicationMethod {

	ArrayList getCollection(SelectionCriteria p0) throws ServerArchipelException;
	String getCommunicationMethodCodeForPrintingOrderForms(long p0) throws ServerArchipelException;
}

/*
 * Persistence delegate for ConsignmentNote, with a list query for the web that takes
 * SelectionCriteria and a customer id.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.ConsignmentNote;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;

public interface IPDConsignmentNote extends IPersistenceDelegate<ConsignmentNote> {

	ArrayList<ConsignmentNote> getConsignmentNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException;
}

/*
 * Persistence contract for contract amendments that stands apart from the generic delegate: create
 * returns the new id, remove takes only an id, and selection by criteria returns an untyped list.
 */
package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractAmendment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDContractAmendment {

	long create(ContractAmendment obj) throws ServerArchipelException;
	ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;
	void load(ContractAmendment obj) throws ServerArchipelException;
	void remove(long poID) throws ServerArchipelException;
	void store(ContractAmendment obj) throws ServerArchipelException;
}

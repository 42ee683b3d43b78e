package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.ContractAmendment;
import obvatia.bl.customer.Address;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDContractAmendment {

	long create(ContractAmendment p0) throws ServerArchipelException;
	ArrayList getCollection(SelectionCriteria p0) throws ServerArchipelException;
	Address load(ContractAmendment p0) throws ServerArchipelException;
	void remove(long p0) throws ServerArchipelException;
	void store(ContractAmendment p0) throws ServerArchipelException;
}

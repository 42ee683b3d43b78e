/*
 * Persistence contract for contract attributes: beyond the generic delegate, it reads attributes
 * by compliancy template id and attribute strings by contract id.
 */
package obvatia.dal.contract;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.contract.ContractAttribute;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractAttribute extends IPersistenceDelegate<ContractAttribute> {

	ArrayList getContractAttrCollection(long compliancyTemplateID) throws ServerArchipelException;
	List<String> getContractAttributesForPricing(long contractID) throws ServerArchipelException;
}

/*
 * Persistence contract for a contract's compliancy group attributes: reading those of one group
 * number of a contract, and storing a whole list for a contract.
 */
package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.CompliancyGroupAttributes;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCompliancyGroupAttributes {

	ArrayList<CompliancyGroupAttributes> loadAllForAttributeGroup(long contractID, int groupNumber) throws ServerArchipelException;
	void storeAll(long contractID, ArrayList<CompliancyGroupAttributes> attributes) throws ServerArchipelException;
}

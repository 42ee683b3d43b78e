package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.CompliancyGroupAttributes;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCompliancyGroupAttributes {

	ArrayList<CompliancyGroupAttributes> loadAllForAttributeGroup(long parentID, int groupNumber) throws ServerArchipelException;
	void storeAll(long contractID, ArrayList<CompliancyGroupAttributes> contracts) throws ServerArchipelException;
}

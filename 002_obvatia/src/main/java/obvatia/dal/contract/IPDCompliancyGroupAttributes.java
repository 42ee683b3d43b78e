package obvatia.dal.contract;

import java.util.ArrayList;
import obvatia.bl.contract.CompliancyGroupAttributes;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCompliancyGroupAttributes {

	ArrayList<CompliancyGroupAttributes> loadAllForAttributeGroup(long p0, int p1) throws ServerArchipelException;
	void storeAll(long p0, ArrayList<CompliancyGroupAttributes> p1) throws ServerArchipelException;
}

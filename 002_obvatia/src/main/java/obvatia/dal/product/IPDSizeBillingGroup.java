package obvatia.dal.product;

import java.util.List;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSizeBillingGroup extends IPersistenceDelegate<SizeBillingGroup> {

	List<SizeBillingGroup> getAllSizeBillingGroupAvailable(long p0) throws ServerArchipelException;
	List<SizeBillingGroup> getSizeBillingGroupForProductGroup(long p0) throws ServerArchipelException;
	SizeBillingGroup getStandardSizeBillingGroup() throws ServerArchipelException;
	boolean isSizeBillingGroupAlreadyInUse(long p0) throws ServerArchipelException;
	boolean isSizeBillingGroupAlreadyInUseWithinProductGroup(long p0, long p1) throws ServerArchipelException;
}

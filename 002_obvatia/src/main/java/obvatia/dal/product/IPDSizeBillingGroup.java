/*
 * Extends the generic persistence delegate for SizeBillingGroup with lists per product group, a
 * lookup of the standard group, and two in-use checks for a size billing group id: one across
 * everything and one within a single product group.
 */
package obvatia.dal.product;

import java.util.List;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSizeBillingGroup extends IPersistenceDelegate<SizeBillingGroup> {

	List<SizeBillingGroup> getAllSizeBillingGroupAvailable(long productGroupID) throws ServerArchipelException;
	List<SizeBillingGroup> getSizeBillingGroupForProductGroup(long productGroupID) throws ServerArchipelException;
	SizeBillingGroup getStandardSizeBillingGroup() throws ServerArchipelException;
	boolean isSizeBillingGroupAlreadyInUse(long sizeBillingGroupID) throws ServerArchipelException;
	boolean isSizeBillingGroupAlreadyInUseWithinProductGroup(long sizeBillingGroupID, long productGroupID) throws ServerArchipelException;
}

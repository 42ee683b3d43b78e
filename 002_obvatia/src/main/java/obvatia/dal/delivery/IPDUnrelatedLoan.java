/*
 * Declares the persistence calls for UnrelatedLoan beyond the generic delegate: a delete keyed by
 * date, reference number and customer, and the lists that the soil ticket, rent and loss charge
 * work read.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDUnrelatedLoan extends IPersistenceDelegate<UnrelatedLoan> {

	/**
	 * The date, reference number and customer ID together select what is deleted, and any failure
	 * reaches the caller as ServerArchipelException.
	 */
	void deleteUnrelatedLoans(Date date, String referenceNumber, long customerID) throws ServerArchipelException;

	/**
	 * The list is a raw ArrayList, so the element type is set by the implementation and callers
	 * cast what they take from it.
	 */
	ArrayList getCollectionForSoilTicket(long customerId, Date date, boolean includeReturnedLoans) throws ServerArchipelException;

	/** The customer's loans of the product and size still outstanding (not returned) at the date, for their rent. */
	ArrayList getOutstandingLoansForRent(long customerID, long productID, long sizeDefinitionID, Date date) throws ServerArchipelException;

	/** The customer's unrelated loans up to the date whose loss is not charged yet. */
	ArrayList getCollectionForLossCharges(long customerID, Date date) throws ServerArchipelException;
}

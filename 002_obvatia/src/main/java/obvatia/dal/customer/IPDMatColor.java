/*
 * Pairs a bulk load and a bulk store, keyed by the same line ID, with a single-colour lookup.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import obvatia.bl.customer.MatColor;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/** The colours of the mats of a customer's product list line. */
public interface IPDMatColor extends IPersistenceDelegate<MatColor> {

	ArrayList loadAll(long productListPerCustomerID) throws ServerArchipelException;

	/**
	 * A colour is found by ordering info ID, colour type and sequence number together, not by the
	 * line ID.
	 */
	MatColor getUnique(long matOrderingInfoID, int colorType, int sequenceNumber) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList, so element types are not checked at compile time.
	 */
	void storeAll(long productListPerCustomerID, ArrayList matColors) throws ServerArchipelException;
}

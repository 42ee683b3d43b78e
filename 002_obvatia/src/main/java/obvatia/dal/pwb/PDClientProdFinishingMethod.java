/*
 * Queries and removes the rows that tie a product and finishing method to particular clients, and
 * moves a client's residential items from one finishing method to another. Every statement goes
 * through the base class helpers update and selectColumn with positional values. A customer's rows
 * are found through the clients whose CUSTOMER_ID matches.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.ClientProdFinishingMethod;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The client filter of a customer's product and finishing method (CLIENTPRODFINISHINGMETHOD): the clients of the
 * customer that the product's line with that finishing method is offered to. Nothing creates or reads a filter row
 * by itself: those calls throw.
 */
@Repository
public class PDClientProdFinishingMethod extends PersistenceDelegate<ClientProdFinishingMethod> implements IPDClientProdFinishingMethod {

	/**
	 * This is the shared tail of the delete and the select. It starts with " from", so "delete"
	 * plus it reads "delete from". Its three placeholders take customer, product and finishing
	 * method, in that order.
	 */
	private static final String OF_CUSTOMER = " from CLIENTPRODFINISHINGMETHOD where CLIENT_ID in (select CLIENT_ID from CLIENT where CUSTOMER_ID = ?)"
			+ " and PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?";

	public void removeAllForPLPC(long customerID, long productID, long finishingMethodID) throws ServerArchipelException {
		// One statement removes the rows of all the customer's clients for this product and
		// finishing method. Rows of other customers' clients are untouched.
		update("delete" + OF_CUSTOMER, customerID, productID, finishingMethodID);
	}

	public ArrayList<Long> getALLClientProductFinishingMethodFilter(long customerID, long productID, long finishingMethodID) throws ServerArchipelException {
		ArrayList<Long> clientIDs = new ArrayList<Long>();
		// distinct and the ordering mean a client with several rows for the pair appears once,
		// with IDs ascending. Each value is converted through Number, so whatever numeric type the
		// driver returns becomes a long.
		for (Object clientID : selectColumn("select distinct CLIENT_ID" + OF_CUSTOMER + " order by CLIENT_ID", customerID, productID, finishingMethodID)) {
			clientIDs.add(((Number) clientID).longValue());
		}
		return clientIDs;
	}

	/** The finishing methods that the client's filter allows for the product. */
	public ArrayList<Long> getFinishingMethodIDs(long clientID, long productID) throws ServerArchipelException {
		ArrayList<Long> finishingMethodIDs = new ArrayList<Long>();
		// Unlike the customer query, this one has no distinct and no ordering. Repeated rows give
		// repeated IDs, in the order the database returns them.
		for (Object finishingMethodID : selectColumn("select FINISHINGMETHOD_ID from CLIENTPRODFINISHINGMETHOD where CLIENT_ID = ? and PRODUCT_ID = ?", clientID, productID)) {
			finishingMethodIDs.add(((Number) finishingMethodID).longValue());
		}
		return finishingMethodIDs;
	}

	/** The client's residential items of the product with the old finishing method get the new one. */
	public void updateURIBeforeRemove(long clientID, long productID, long oldFinishingMethodID, long newFinishingMethodID) throws ServerArchipelException {
		// The values follow the placeholders, not the method's parameters: new method first, then
		// client, product and old method. Only items that still carry the old method change.
		update("update UNIQUERESIDENTIALITEM set FINISHINGMETHOD_ID = ? where CLIENT_ID = ? and PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?",
				newFinishingMethodID, clientID, productID, oldFinishingMethodID);
	}

	@Override
	public long create(PreparedStatement stmt, ClientProdFinishingMethod filter, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientProdFinishingMethod.create");
	}

	@Override
	public void store(PreparedStatement stmt, ClientProdFinishingMethod filter, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDClientProdFinishingMethod.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientProdFinishingMethod filter) throws Exception {
		throw new UnsupportedOperationException("PDClientProdFinishingMethod.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDClientProdFinishingMethod.getCollection");
	}
}

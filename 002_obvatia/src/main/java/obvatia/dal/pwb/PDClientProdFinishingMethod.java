package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.pwb.ClientProdFinishingMethod;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/**
 * The finishing methods of a customer's product that a client (a resident) gets instead of the standard one
 * (CLIENTPRODFINISHINGMETHOD: CUSTOMER_ID, CLIENT_ID, PRODUCT_ID, FINISHINGMETHOD_ID).
 */
@Repository
public class PDClientProdFinishingMethod extends PDTable<ClientProdFinishingMethod> implements IPDClientProdFinishingMethod {

	private static final String OF_PLPC = " where CUSTOMER_ID = ? and PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?";

	public PDClientProdFinishingMethod() {
		super("CLIENTPRODFINISHINGMETHOD", "CLIENTPRODFINISHINGMETHOD_ID");
	}

	@Override
	protected ClientProdFinishingMethod newRow(long id) {
		return new ClientProdFinishingMethod(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ClientProdFinishingMethod filter) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ClientProdFinishingMethod filter) throws SQLException {
		return index;
	}

	/** Removes the filters of the customer's product with the finishing method, of all its clients. */
	public void removeAllForPLPC(long customerID, long productID, long finishingMethodID) throws ServerArchipelException {
		update("delete from CLIENTPRODFINISHINGMETHOD" + OF_PLPC, customerID, productID, finishingMethodID);
	}

	/** The clients that have the customer's product with the finishing method. */
	public ArrayList<Long> getALLClientProductFinishingMethodFilter(long customerID, long productID, long finishingMethodID) throws ServerArchipelException {
		ArrayList<Long> clientIDs = new ArrayList<Long>();
		for (Object clientID : selectColumn("select distinct CLIENT_ID from CLIENTPRODFINISHINGMETHOD" + OF_PLPC + " and CLIENT_ID is not null", customerID,
				productID, finishingMethodID)) {
			clientIDs.add(Long.valueOf(((Number) clientID).longValue()));
		}
		return clientIDs;
	}

	/** The client's residential items of the product with the old finishing method get the new one. */
	public void updateURIBeforeRemove(long clientID, long productID, long oldFinishingMethodID, long newFinishingMethodID) throws ServerArchipelException {
		update("update UNIQUERESIDENTIALITEM set FINISHINGMETHOD_ID = ? where CLIENT_ID = ? and PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?",
				newFinishingMethodID, clientID, productID, oldFinishingMethodID);
	}
}

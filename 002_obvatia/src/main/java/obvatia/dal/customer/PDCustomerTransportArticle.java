package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.TransportArticle;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The CUSTOMERTRANSPORTARTICLE rows: the transport articles that a customer uses, one of them (ISDEFAULT = 1)
 * the one that its new distribution points are delivered in.
 */
@Repository
public class PDCustomerTransportArticle implements IPDCustomerTransportArticle {

	@Override
	public boolean existsTransportArticleForConsumptionPoint(long customerID, ArrayList articles) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerTransportArticle.existsTransportArticleForConsumptionPoint");
	}

	/** The customer's default transport article; the given one (the plant's default) when the customer has none. */
	@Override
	public TransportArticle getDefaultCustomerTransportArticle(long customerID, long defaultTransportArticleID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select TRANSPORTARTICLE_ID from CUSTOMERTRANSPORTARTICLE"
					+ " where CUSTOMER_ID = ? and ISDEFAULT = 1");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return new TransportArticle(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return new TransportArticle(defaultTransportArticleID);
	}

	@Override
	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCustomerTransportArticle.loadAll");
	}
}

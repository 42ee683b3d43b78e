/*
 * Answers transport article questions for a customer: whether any standard delivery of its
 * distribution points uses one of the given articles, which article is its default, and which
 * articles it uses. Each method runs plain SQL on the current transaction's connection and closes
 * its statement and result set in a finally block.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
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
	/** Whether a standard delivery of one of the customer's distribution points (consumption points) is delivered in one of the transport articles. */
	public boolean existsTransportArticleForConsumptionPoint(long customerID, ArrayList articles) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Goes from customer to department, department to distribution point and distribution
			// point to standard delivery. One prepared statement serves every article.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from STANDARDDELIVERY SD, DISTRIBUTIONPOINT DP, DEPARTMENT D"
					+ " where DP.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ? and SD.TRANSPORTARTICLE_ID = ?");
			// An empty list runs no query and returns false.
			for (Object article : articles) {
				stmt.setLong(1, customerID);
				stmt.setLong(2, ((PersistentObject) article).getID());
				rs = stmt.executeQuery();
				// Returns on the first article with a count above zero. The open result set is
				// then closed by the finally block.
				if (rs.next() && rs.getInt(1) > 0) {
					return true;
				}
				// Closing each result set before the next executeQuery keeps only one open at a
				// time.
				DbUtils.close(rs);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return false;
	}

	/** The customer's default transport article; the given one (the plant's default) when the customer has none. */
	@Override
	public TransportArticle getDefaultCustomerTransportArticle(long customerID, long defaultTransportArticleID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The query has no order, so if several rows carry ISDEFAULT = 1, which one is
			// returned is not fixed.
			stmt = Transaction.getConnection().prepareStatement("select TRANSPORTARTICLE_ID from CUSTOMERTRANSPORTARTICLE"
					+ " where CUSTOMER_ID = ? and ISDEFAULT = ?");
			stmt.setLong(1, customerID);
			stmt.setInt(2, 1);
			rs = stmt.executeQuery();
			if (rs.next()) {
				return new TransportArticle(rs.getLong(1));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Reached when no row is marked default, or after a SQL error that the handler does not
		// rethrow.
		return new TransportArticle(defaultTransportArticleID);
	}

	@Override
	/** The transport articles that the customer uses, with their code and description, by code. */
	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		ArrayList<TransportArticle> articles = new ArrayList<TransportArticle>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only articles linked through CUSTOMERTRANSPORTARTICLE are returned, with their code
			// and description. A customer without links gets an empty list.
			stmt = Transaction.getConnection().prepareStatement("select T.TRANSPORTARTICLE_ID, T.CODE, T.DESCRIPTION from CUSTOMERTRANSPORTARTICLE CTA, TRANSPORTARTICLE T"
					+ " where T.TRANSPORTARTICLE_ID = CTA.TRANSPORTARTICLE_ID and CTA.CUSTOMER_ID = ? order by T.CODE");
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				TransportArticle article = new TransportArticle(rs.getLong(1));
				article.setCode(rs.getString(2));
				article.setDescription(rs.getString(3));
				articles.add(article);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return articles;
	}
}

/*
 * Maps clients to and from the CLIENT table and answers the client lookups used by invoicing. The
 * read helper turns a SELECT row into a Client and is shared by single loads, collection queries
 * and the private select helper. createOrStore binds both the insert and the update. Each client
 * carries a billing info keyed by its own id, which the after-create, after-store and load-details
 * hooks create, store and load, so the billing row follows the client's. The distribution point,
 * cost center and last rent date come from their own direct queries.
 */
package obvatia.dal.pwb;

import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientBillingInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The residents (clients) of a customer (table CLIENT): number, name, e-mail, the distribution point they live at and
 * the date up to which their rent is invoiced. A client's billing info has the client's id.
 */
@Repository
public class PDClient extends PersistenceDelegate<Client> implements IPDClient {

	/**
	 * This column order fixes the binding order in createOrStore and the read indexes. With
	 * CLIENT_ID first in SELECT, CUSTOMER_ID is read at 2 and TIMESTAMP at 8.
	 */
	private static final String COLUMNS = "CUSTOMER_ID, CLIENTNUMBER, NAME, EMAIL, INVDATE, SYSTEMUSER_ID, TIMESTAMP";
	private static final String SELECT = "select CLIENT_ID, " + COLUMNS + " from CLIENT";

	public PDClient() {
		setStatements("CLIENT", COLUMNS);
	}

	/**
	 * Expects the SELECT column order. The billing info is only a shell holding the client's id,
	 * and loadDetails fills it later.
	 */
	private static void read(ResultSet rs, Client client) throws SQLException {
		client.setID(rs.getLong(1));
		client.setCustomer(new Customer(rs.getLong(2)));
		client.setClientNumber(rs.getLong(3));
		client.setName(rs.getString(4));
		client.setEmail(rs.getString(5));
		client.setInvDate(rs.getDate(6));
		client.setBillingInfo(new ClientBillingInfo(client.getID()));
		client.setSystemUserID(rs.getLong(7));
		client.setTimestamp(rs.getTimestamp(8));
	}

	/**
	 * On create the id is bound first: an existing positive id is kept, otherwise the next one for
	 * CLIENT is taken and written back to the client. On update the id is bound last, for the
	 * where clause. An update that touches no row raises NO_DATA_FOUND. Store gets 0 back, since
	 * id stays 0.
	 */
	private long createOrStore(PreparedStatement stmt, Client client, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = client.getID() > 0 ? client.getID() : getTableNextID(Transaction.getConnection(), "CLIENT");
			client.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setLong(index++, client.getCustomer().getID());
		stmt.setLong(index++, client.getClientNumber());
		stmt.setString(index++, client.getName());
		stmt.setString(index++, client.getEmail());
		stmt.setDate(index++, client.getInvDate());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, client.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Client client, long sysUserID) throws Exception {
		return createOrStore(stmt, client, sysUserID, true);
	}

	/** A new client's billing info, when it has one, is stored under the client's id. */
	@Override
	protected void actionsAfterCreatePO(Client client) throws ServerArchipelException {
		// This runs after the client row exists, so the id copied to the billing info is final and
		// the billing row shares the client's key.
		if (client.getBillingInfo() != null) {
			client.getBillingInfo().setID(client.getID());
			getDelegate(ClientBillingInfo.class).create(client.getBillingInfo());
		}
	}

	@Override
	public void store(PreparedStatement stmt, Client client, long sysUserID) throws Exception {
		createOrStore(stmt, client, sysUserID, false);
	}

	/** The client's billing info (its free labels...) is stored with the client. */
	@Override
	protected void actionsAfterStorePO(Client client) throws ServerArchipelException {
		if (client.getBillingInfo() != null) {
			getDelegate(ClientBillingInfo.class).store(client.getBillingInfo());
		}
	}

	/** The client's billing info. */
	@Override
	public void loadDetails(Client client) throws ServerArchipelException {
		if (client.getBillingInfo() != null) {
			genericLoadInfo(client.getBillingInfo());
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Client client) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, client.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, client);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The clients that meet the criteria (the columns named), by customer and number. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "CUSTOMER_ID, CLIENTNUMBER", this::readClient);
	}

	private Client readClient(ResultSet rs) throws SQLException {
		Client client = new Client();
		read(rs, client);
		return client;
	}

	private ArrayList<Client> select(String condition, Object... values) throws ServerArchipelException {
		return queryObjects(SELECT + condition, this::readClient, values);
	}

	/** The client with the id; null when there is none. */
	public Client getClientByID(long clientID) throws ServerArchipelException {
		ArrayList<Client> clients = select(" where CLIENT_ID = ?", clientID);
		return clients.isEmpty() ? null : clients.get(0);
	}

	/**
	 * Runs one query per id, in list order. Ids with no client add nothing, and a repeated id adds
	 * its client again.
	 */
	public ArrayList getClientsByID(ArrayList clientIDs) throws ServerArchipelException {
		ArrayList<Client> clients = new ArrayList<Client>();
		for (Object clientID : clientIDs) {
			clients.addAll(select(" where CLIENT_ID = ?", clientID));
		}
		return clients;
	}

	/** A capped-client customer's clients are all invoiced; the others' only the active ones. */
	public ArrayList getClientsToInvoice(long customerID, long minClientNo, long maxClientNo, boolean cappedClientInvoice) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		values.add(customerID);
		// Each optional filter appends its placeholder and its value together, left to right, so
		// values stays in placeholder order. Example: customer 12, minimum 100, maximum -1 and not
		// capped give where CUSTOMER_ID = ? and CLIENTNUMBER >= ? and ACTIVE = ?, with values 12,
		// 100, Y.
		String clients = " where CUSTOMER_ID = ?" + onlyIf(minClientNo != -1, " and CLIENTNUMBER >= ?", values, minClientNo)
				+ onlyIf(maxClientNo != -1, " and CLIENTNUMBER <= ?", values, maxClientNo) + onlyIf(!cappedClientInvoice, " and ACTIVE = ?", values, "Y");
		return select(clients + " order by CLIENTNUMBER", values.toArray());
	}

	/** The distribution point the client lives at, with its cost center; null when it has none. */
	public DistributionPoint getDipAndCC(long clientID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inner join yields no row for a client without a distribution point, so the
			// method then returns null.
			stmt = Transaction.getConnection().prepareStatement("select DP.DISTRIBUTIONPOINT_ID, DP.COSTCENTER_ID from CLIENT C, DISTRIBUTIONPOINT DP"
					+ " where C.CLIENT_ID = ? and DP.DISTRIBUTIONPOINT_ID = C.DISTRIBUTIONPOINT_ID");
			stmt.setLong(1, clientID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				DistributionPoint distributionPoint = new DistributionPoint(rs.getLong(1));
				long costCenterID = rs.getLong(2);
				// wasNull tells a null COSTCENTER_ID apart from a real id that would read back as
				// 0.
				distributionPoint.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
				return distributionPoint;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	/**
	 * Gives the cost center of the client's distribution point, or null when the client has no
	 * point or the point has no cost center.
	 */
	public CostCenter getDefaultCostCenter(long customerID, long clientID) throws ServerArchipelException {
		DistributionPoint distributionPoint = getDipAndCC(clientID);
		return distributionPoint != null ? distributionPoint.getCostCenter() : null;
	}

	public Date getLastClientRentdate(long clientID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select LASTRENTDATE from CLIENT where CLIENT_ID = ?");
			stmt.setLong(1, clientID);
			rs = stmt.executeQuery();
			// Gives null both when the client is missing and when LASTRENTDATE is null.
			return rs.next() ? rs.getDate(1) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
}

/*
 * Reads and writes the link between a contract and the contract attributes it checks, one
 * COMPLIANCYGROUPATTRIBUTES row per pair. Loading marks every entry with db flag 'X', and storing
 * acts only on entries flagged 'I' or 'D', so a list that is loaded and passed back unchanged
 * writes nothing. Both methods use the current Transaction's connection, and neither commits.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.CompliancyGroupAttributes;
import obvatia.bl.contract.Contract;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The COMPLIANCYGROUPATTRIBUTES rows: the contract attributes of the compliancy groups that a contract
 * checks. An entry's id is its contract attribute's id.
 */
@Repository
public class PDCompliancyGroupAttributes implements IPDCompliancyGroupAttributes {

	/** The contract's attributes of the compliancy group, by sequence number. */
	@Override
	public ArrayList<CompliancyGroupAttributes> loadAllForAttributeGroup(long contractID, int groupNumber) throws ServerArchipelException {
		ArrayList<CompliancyGroupAttributes> attributes = new ArrayList<CompliancyGroupAttributes>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The join only filters by the attribute's group and orders by its sequence number;
			// the attribute id is the one column read.
			stmt = Transaction.getConnection().prepareStatement("SELECT CGA.CONTRACTATTRIBUTE_ID FROM COMPLIANCYGROUPATTRIBUTES CGA"
					+ " JOIN CONTRACTATTRIBUTE CA ON CA.CONTRACTATTRIBUTE_ID = CGA.CONTRACTATTRIBUTE_ID"
					+ " WHERE CGA.CONTRACT_ID = ? AND CA.GROUPNUMBER = ? ORDER BY CA.SEQUENCENUMBER");
			stmt.setLong(1, contractID);
			stmt.setInt(2, groupNumber);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The entry's id is the contract attribute id, and its contract is a bare object
				// holding only the given id.
				CompliancyGroupAttributes attribute = new CompliancyGroupAttributes(rs.getLong(1));
				attribute.setContract(new Contract(contractID));
				// 'X' marks a loaded, unchanged entry, which storeAll passes over.
				attribute.setDbFlag('X');
				attributes.add(attribute);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return attributes;
	}

	/** Saves the contract's attributes by their db flag: 'I' added to the contract, 'D' taken from it. */
	@Override
	public void storeAll(long contractID, ArrayList<CompliancyGroupAttributes> attributes) throws ServerArchipelException {
		PreparedStatement insert = null;
		PreparedStatement delete = null;
		try {
			insert = Transaction.getConnection().prepareStatement("INSERT INTO COMPLIANCYGROUPATTRIBUTES (CONTRACT_ID, CONTRACTATTRIBUTE_ID,"
					+ " SYSTEMUSER_ID, TIMESTAMP) VALUES (?, ?, ?, ?)");
			delete = Transaction.getConnection().prepareStatement("DELETE FROM COMPLIANCYGROUPATTRIBUTES WHERE CONTRACT_ID = ? AND CONTRACTATTRIBUTE_ID = ?");
			// Entries flagged anything other than 'I' or 'D', such as the 'X' from loading, are
			// skipped; an empty list writes nothing.
			for (CompliancyGroupAttributes attribute : attributes) {
				if (attribute.getDbFlag() == 'I') {
					insert.setLong(1, contractID);
					insert.setLong(2, attribute.getID());
					// Every inserted row is stamped with the current system user and the current
					// time.
					insert.setLong(3, AppServer.getCurrentSysUserID());
					insert.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
					insert.executeUpdate();
				} else if (attribute.getDbFlag() == 'D') {
					delete.setLong(1, contractID);
					delete.setLong(2, attribute.getID());
					delete.executeUpdate();
				}
			}
		} catch (SQLException e) {
			// On an SQL error the handler takes over; rows already written in the loop are not
			// undone here.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Both statements are closed even when preparing or executing one of them fails.
			DbUtils.close(insert, delete);
		}
	}
}

/*
 * Maps GAINLOSTREASON rows to GainLostReason objects through PDCodeTable. After the code come the
 * GAINREASON and LOSTREASON columns named in the constructor; both hold Y/N text that becomes a
 * boolean on read and text again on write.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.GainLostReason;
import obvatia.dal.PDCodeTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The reasons why a customer's business was gained or lost (GAINLOSTREASON); the contract screens
 * offer the gain reasons and the lost reasons in their combo boxes.
 */
@Repository
public final class PDGainLostReason extends PDCodeTable<GainLostReason> implements IPDGainLostReason {

	public PDGainLostReason() {
		super("GAINLOSTREASON", "GAINREASON", "LOSTREASON");
	}

	@Override
	protected GainLostReason newRow(long id) {
		return new GainLostReason(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, GainLostReason reason) throws SQLException {
		reason.setCode(rs.getString(index++));
		// Only the exact text "Y" counts as true, so "N", any other value and NULL all read as
		// false.
		reason.setGainReason("Y".equals(rs.getString(index++)));
		reason.setLostReason("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, GainLostReason reason) throws SQLException {
		stmt.setString(index++, reason.getCode());
		// The flags are always written as "Y" or "N", never as NULL.
		stmt.setString(index++, reason.isGainReason() ? "Y" : "N");
		stmt.setString(index++, reason.isLostReason() ? "Y" : "N");
		return index;
	}
}

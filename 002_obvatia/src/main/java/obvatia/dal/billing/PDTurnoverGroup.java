/*
 * Maps turnover groups to their table through the generic table base and keeps their texts per
 * language in TURNOVERGROUPDESC alongside each row. Creating and storing write the row first and
 * then its texts; loading details and reading collections fetch the texts for every group. It also
 * looks up the group named by an invoice line sub type, given the type and sub type numbers.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The turnover groups that invoice lines are booked to; an invoice line sub type names its own
 * (INVOICELINESUBTYPE.TURNOVERGROUP_ID). Their texts per language are in TURNOVERGROUPDESC.
 */
@Repository
public class PDTurnoverGroup extends PDTable<TurnoverGroup> implements IPDTurnoverGroup {

	public PDTurnoverGroup() {
		super("TURNOVERGROUP", "CODE", "CODE", "LEGACYCODE", "TAXGROUP_ID", "SALESJOURNALGROUP_ID", "ACTIVE");
	}

	/** The turnover group of the sub type of the invoice line type with these numbers; null when it has none. */
	@Override
	public TurnoverGroup getTurnoverGroupForInvoiceLineSubType(int invoiceLineType, int invoiceLineSubType) throws ServerArchipelException {
		// -1 is the value when no row matches, whether the sub type does not exist or its group is
		// null.
		long id = selectLong("select ST.TURNOVERGROUP_ID from INVOICELINESUBTYPE ST join INVOICELINETYPE T on T.INVOICELINETYPE_ID = ST.INVOICELINETYPE_ID"
				+ " where T.TYPE = ? and ST.SUBTYPE = ? and ST.TURNOVERGROUP_ID is not null", -1L, invoiceLineType, invoiceLineSubType);
		// For example type 3 with sub type 7 and no group set gives -1 and so null.
		return id < 0 ? null : new TurnoverGroup(id);
	}

	@Override
	protected TurnoverGroup newRow(long id) {
		return new TurnoverGroup(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, TurnoverGroup turnoverGroup) throws SQLException {
		turnoverGroup.setCode(rs.getString(index++));
		turnoverGroup.setLegacyCode(rs.getString(index++));
		// getLong gives 0 for a NULL column, so wasNull decides whether there is a tax group at
		// all.
		long id = rs.getLong(index++);
		turnoverGroup.setTaxGroup(rs.wasNull() ? null : new TaxGroup(id));
		id = rs.getLong(index++);
		turnoverGroup.setSalesJournalGroup(rs.wasNull() ? null : new SalesJournalGroup(id));
		// Only the value 1 counts as active; 0 or any other number reads as inactive.
		turnoverGroup.setActive(rs.getInt(index++) == 1);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, TurnoverGroup turnoverGroup) throws SQLException {
		stmt.setString(index++, turnoverGroup.getCode());
		stmt.setString(index++, turnoverGroup.getLegacyCode());
		setID(stmt, index++, turnoverGroup.getTaxGroup());
		setID(stmt, index++, turnoverGroup.getSalesJournalGroup());
		// Active is written as 1 and inactive as 0, matching the test in readColumns.
		stmt.setInt(index++, turnoverGroup.isActive() ? 1 : 0);
		return index;
	}

	/** The group with its texts per language. */
	@Override
	public long create(PreparedStatement stmt, TurnoverGroup turnoverGroup, long sysUserID) throws Exception {
		// The row is inserted first so that its id exists for the description rows that refer to
		// it.
		long id = super.create(stmt, turnoverGroup, sysUserID);
		storeDescriptions("TURNOVERGROUPDESC", "TURNOVERGROUP_ID", id, turnoverGroup.getAllDescriptions(), false);
		return id;
	}

	/** The group with its new and changed texts. */
	@Override
	public void store(PreparedStatement stmt, TurnoverGroup turnoverGroup, long sysUserID) throws Exception {
		super.store(stmt, turnoverGroup, sysUserID);
		storeDescriptions("TURNOVERGROUPDESC", "TURNOVERGROUP_ID", turnoverGroup.getID(), turnoverGroup.getAllDescriptions(), false);
	}

	/** The group's texts per language. */
	@Override
	public void loadDetails(TurnoverGroup turnoverGroup) throws ServerArchipelException {
		turnoverGroup.setAllDescriptions(loadDescriptions("TURNOVERGROUPDESC", "TURNOVERGROUP_ID", turnoverGroup.getID()));
	}

	/** The turnover groups that meet the criteria (the columns named), by code, each with its texts per language. */
	@Override
	public ArrayList<TurnoverGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<TurnoverGroup> turnoverGroups = super.getCollection(sc);
		for (TurnoverGroup turnoverGroup : turnoverGroups) {
			// Each group costs one more query for its texts.
			loadDetails(turnoverGroup);
		}
		return turnoverGroups;
	}
}

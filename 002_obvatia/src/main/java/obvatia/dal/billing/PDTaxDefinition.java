/*
 * Reads from TAXDEFINITION which tax groups a state does not charge tax on. The class has no
 * persistence base class and offers only this one query, which uses nothing of the state but its
 * id.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.billing.States;
import obvatia.bl.billing.TaxGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * How a state taxes the tax groups (TAXDEFINITION): the groups whose tax the state does not
 * charge are marked SUPPRESSTAX_YN = 'Y'.
 */
@Repository
public class PDTaxDefinition implements IPDTaxDefinition {

	/** The tax groups whose tax the state does not charge, by code. */
	@Override
	public ArrayList<TaxGroup> getTaxGroupsToSuppress(States states) throws ServerArchipelException {
		ArrayList<TaxGroup> taxGroups = new ArrayList<>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select TG.TAXGROUP_ID, TG.CODE from TAXDEFINITION TD "
					+ "join TAXGROUP TG on TG.TAXGROUP_ID = TD.TAXGROUP_ID where TD.STATES_ID = ? and TD.SUPPRESSTAX_YN = ? order by TG.CODE");
			stmt.setLong(1, states.getID());
			// Only rows flagged exactly 'Y' count, so 'N' and NULL rows are left out, and a state
			// with none gives an empty list.
			stmt.setString(2, "Y");
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The groups carry only their id and code, not their description or audit fields.
				TaxGroup taxGroup = new TaxGroup(rs.getLong(1));
				taxGroup.setCode(rs.getString(2));
				taxGroups.add(taxGroup);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return taxGroups;
	}
}

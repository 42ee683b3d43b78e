/*
 * Maps USERGROUP rows onto UserGroup objects with a code, description, optional plant and two
 * authorization flags, and lists the groups of one plant. The code is read and bound first, ahead
 * of the columns named in the constructor.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.plant.Plant;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDUserGroup extends PDCodeTable<UserGroup> implements IPDUserGroup {

	public PDUserGroup() {
		super("USERGROUP", "DESCRIPTION", "PLANT_ID", "AUTHRIGHTSCONTRACT", "AUTHRIGHTSPRICELIST");
	}

	@Override
	protected UserGroup newRow(long id) {
		return new UserGroup(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, UserGroup po) throws SQLException {
		po.setCode(rs.getString(index++));
		po.setDescription(rs.getString(index++));
		long plantID = rs.getLong(index++);
		// A NULL PLANT_ID gives no plant object rather than one with id 0.
		po.setPlant(rs.wasNull() ? null : new Plant(plantID));
		// The two flags are stored differently. AUTHRIGHTSCONTRACT is text where only "Y" means
		// true, so "N", "y" and NULL are all false; AUTHRIGHTSPRICELIST is 1 or 0.
		po.setAuthRightsContract("Y".equals(rs.getString(index++)));
		po.setAuthRightsPricelist(rs.getInt(index++) == 1);
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, UserGroup po) throws SQLException {
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.getDescription());
		setID(stmt, index++, po.getPlant());
		stmt.setString(index++, po.isAuthRightsContract() ? "Y" : "N");
		stmt.setInt(index++, po.isAuthRightsPricelist() ? 1 : 0);
		return index;
	}

	public ArrayList<UserGroup> getUserGroupsForPlant(long plantID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The filter is handed to getCollection as a single equality condition on PLANT_ID.
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plantID), SelectionCriteria.AND);
		return getCollection(sc);
	}
}

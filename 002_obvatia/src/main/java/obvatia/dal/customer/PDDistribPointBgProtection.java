/*
 * Stores one row of five protection flags per distribution point through the PDOwnerTable base,
 * each flag written as 'Y' or 'N'. PDDistributionPoint calls create or store here after it saves a
 * point, and gives the protection that point's id.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.DistribPointBgProtection;
import obvatia.dal.PDOwnerTable;

/**
 * The budget protection of a distribution point (DISTRIBPOINTBGPROTECTION, one row a point, its id the point's):
 * whether garment setup, maintenance, loss and repair and material maintenance are protected ('Y').
 */
@Repository
public class PDDistribPointBgProtection extends PDOwnerTable<DistribPointBgProtection> {

	public PDDistribPointBgProtection() {
		super("DISTRIBPOINTBGPROTECTION", "GARMENTSETUP", "GARMENTMAINTENANCE", "GARMENTLOSS", "GARMENTREPAIR", "MATERIALMAINTENANCE");
	}

	@Override
	protected DistribPointBgProtection newRow(long id) {
		return new DistribPointBgProtection(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, DistribPointBgProtection protection) throws SQLException {
		// Only exactly "Y" reads as true; "N", any other text and NULL all read as false.
		protection.setGarmentSetup("Y".equals(rs.getString(index++)));
		protection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
		protection.setGarmentLoss("Y".equals(rs.getString(index++)));
		protection.setGarmentRepair("Y".equals(rs.getString(index++)));
		protection.setMaterialMaintenance("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, DistribPointBgProtection protection) throws SQLException {
		// Always writes 'Y' or 'N' and never NULL, so a row written here reads back with the same
		// flags.
		stmt.setString(index++, protection.isGarmentSetup() ? "Y" : "N");
		stmt.setString(index++, protection.isGarmentMaintenance() ? "Y" : "N");
		stmt.setString(index++, protection.isGarmentLoss() ? "Y" : "N");
		stmt.setString(index++, protection.isGarmentRepair() ? "Y" : "N");
		stmt.setString(index++, protection.isMaterialMaintenance() ? "Y" : "N");
		return index;
	}
}

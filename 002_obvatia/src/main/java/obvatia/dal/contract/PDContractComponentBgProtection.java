/*
 * Maps the one CONTRACTCOMPONENTBGPROTECTION row of a contract to four boolean flags through
 * PDOwnerTable, turning "Y" into true on read and writing "Y" or "N" back.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.dal.PDOwnerTable;

/**
 * The budget protection component of a contract (CONTRACTCOMPONENTBGPROTECTION, one row a contract, its id the
 * contract's): whether garment setup, maintenance, loss and repair are protected ('Y').
 */
@Repository
public class PDContractComponentBgProtection extends PDOwnerTable<ContractComponentBgProtection> {

	public PDContractComponentBgProtection() {
		super("CONTRACTCOMPONENTBGPROTECTION", "GARMENTSETUP", "GARMENTMAINTENANCE", "GARMENTLOSS", "GARMENTREPAIR");
	}

	@Override
	protected ContractComponentBgProtection newRow(long id) {
		return new ContractComponentBgProtection(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ContractComponentBgProtection protection) throws SQLException {
		// Anything other than "Y", NULL included, reads as false, so a NULL column is written back
		// as "N" after a load and save.
		protection.setGarmentSetup("Y".equals(rs.getString(index++)));
		protection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
		protection.setGarmentLoss("Y".equals(rs.getString(index++)));
		protection.setGarmentRepair("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ContractComponentBgProtection protection) throws SQLException {
		// Always writes "Y" or "N", in the order of the constructor's column list.
		stmt.setString(index++, protection.isGarmentSetup() ? "Y" : "N");
		stmt.setString(index++, protection.isGarmentMaintenance() ? "Y" : "N");
		stmt.setString(index++, protection.isGarmentLoss() ? "Y" : "N");
		stmt.setString(index++, protection.isGarmentRepair() ? "Y" : "N");
		return index;
	}
}

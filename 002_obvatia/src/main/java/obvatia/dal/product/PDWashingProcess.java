/*
 * Maps WASHINGPROCESS rows to WashingProcess objects through the PDCodeTable base, with
 * readColumns mapping only the code. The queries pick processes through subqueries on the link
 * tables PRODUCTWASHINGPROCESS and MACHINEWASHINGPROCESS (joined to MACHINE) and hand them to
 * selectInOrder. linkToProduct and unlinkFromProduct write and delete the product links directly
 * with SQL.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;

/**
 * The washing processes (WASHINGPROCESS): code and type. The products washed in one are PRODUCTWASHINGPROCESS's
 * (PDProductWashingProcess), the machines that run one MACHINEWASHINGPROCESS's.
 */
@Repository
public class PDWashingProcess extends PDCodeTable<WashingProcess> implements IPDWashingProcess {

	public PDWashingProcess() {
		super("WASHINGPROCESS");
	}

	@Override
	protected WashingProcess newRow(long id) {
		return new WashingProcess(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WashingProcess process) throws SQLException {
		// The code is the only column mapped here, so nothing else from the row reaches the
		// object.
		process.setCode(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WashingProcess process) throws SQLException {
		stmt.setString(index++, process.getCode());
		return index;
	}

	/** The washing processes of the product (PRODUCTWASHINGPROCESS), by code; a process has one code, whatever the language. */
	@Override
	public ArrayList<WashingProcess> getAllWashingProcesForWeb(long languageID, long productID) throws ServerArchipelException {
		// languageID takes no part in the query; only productID is bound.
		return selectInOrder("WASHINGPROCESS_ID in (select WASHINGPROCESS_ID from PRODUCTWASHINGPROCESS where PRODUCT_ID = ?)", productID);
	}

	/** The washing processes that the active machines of the plant run (MACHINE, MACHINEWASHINGPROCESS), by code. */
	@Override
	public ArrayList<WashingProcess> getCollectionForActiveMachinesOfPlant(long plantID) throws ServerArchipelException {
		// The two values bind in order: plantID to M.PLANT_ID, then 1 to M.ACTIVE, so only
		// machines marked 1 count. A process run by several such machines still comes back once,
		// since the subquery only filters WASHINGPROCESS.
		return selectInOrder("WASHINGPROCESS_ID in (select MWP.WASHINGPROCESS_ID from MACHINEWASHINGPROCESS MWP join MACHINE M on M.MACHINE_ID = MWP.MACHINE_ID"
				+ " where M.PLANT_ID = ? and M.ACTIVE = ?)", plantID, 1);
	}

	/** The washing processes that the machine runs (MACHINEWASHINGPROCESS), by code. */
	@Override
	public ArrayList<WashingProcess> getCollectionForMachine(long machineID) throws ServerArchipelException {
		return selectInOrder("WASHINGPROCESS_ID in (select WASHINGPROCESS_ID from MACHINEWASHINGPROCESS where MACHINE_ID = ?)", machineID);
	}

	/** Links the washing process to the product (PRODUCTWASHINGPROCESS). */
	void linkToProduct(long productID, long washingProcessID) throws ServerArchipelException {
		// Each link is stamped with the current system user from getSysUserID and the current
		// time.
		update("insert into PRODUCTWASHINGPROCESS (PRODUCT_ID, WASHINGPROCESS_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)", productID, washingProcessID,
				getSysUserID(), new Timestamp(System.currentTimeMillis()));
	}

	/** Unlinks the washing process from the product. */
	void unlinkFromProduct(long productID, long washingProcessID) throws ServerArchipelException {
		// Deletes every PRODUCTWASHINGPROCESS row of the pair, so a duplicated link goes as well.
		update("delete from PRODUCTWASHINGPROCESS where PRODUCT_ID = ? and WASHINGPROCESS_ID = ?", productID, washingProcessID);
	}
}

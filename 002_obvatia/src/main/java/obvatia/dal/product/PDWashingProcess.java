package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.WashingProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The washing processes (WASHINGPROCESS), those of a product (PRODUCTWASHINGPROCESS) and those that the washing
 * machines of a plant run (MACHINE, MACHINEWASHINGPROCESS).
 */
@Repository
public class PDWashingProcess extends PDTable<WashingProcess> implements IPDWashingProcess {

	public PDWashingProcess() {
		super("WASHINGPROCESS", "CODE", "CODE", "TYPE");
	}

	@Override
	protected WashingProcess newRow(long id) {
		return new WashingProcess(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WashingProcess process) throws SQLException {
		process.setCode(rs.getString(index++));
		process.setType(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WashingProcess process) throws SQLException {
		stmt.setString(index++, process.getCode());
		stmt.setInt(index++, process.getType());
		return index;
	}

	/** The washing processes whose ids the query (with its values) gives, by code. */
	private ArrayList<WashingProcess> rows(String ids, Object... values) throws ServerArchipelException {
		ArrayList<WashingProcess> processes = new ArrayList<WashingProcess>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(select + " where WASHINGPROCESS_ID in (" + ids + ") order by CODE", values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				processes.add(readRow(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return processes;
	}

	/** The washing processes of the product. */
	ArrayList<WashingProcess> getCollectionForProduct(long productID) throws ServerArchipelException {
		return rows("select WASHINGPROCESS_ID from PRODUCTWASHINGPROCESS where PRODUCT_ID = ?", productID);
	}

	/** The washing processes of the product that the web offers; the process has no text per language to choose. */
	public ArrayList<WashingProcess> getAllWashingProcesForWeb(long languageID, long productID) throws ServerArchipelException {
		return getCollectionForProduct(productID);
	}

	public ArrayList<WashingProcess> getCollectionForActiveMachinesOfPlant(long plantID) throws ServerArchipelException {
		return rows("select MW.WASHINGPROCESS_ID from MACHINEWASHINGPROCESS MW join MACHINE M on M.MACHINE_ID = MW.MACHINE_ID"
				+ " where M.PLANT_ID = ? and M.ACTIVE = 1", plantID);
	}

	public ArrayList<WashingProcess> getCollectionForMachine(long machineID) throws ServerArchipelException {
		return rows("select WASHINGPROCESS_ID from MACHINEWASHINGPROCESS where MACHINE_ID = ?", machineID);
	}
}

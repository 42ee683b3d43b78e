package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import org.springframework.stereotype.Repository;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The washing processes (WASHINGPROCESS): code and type. The products washed in one are PRODUCTWASHINGPROCESS's
 * (PDProductWashingProcess), the machines that run one MACHINEWASHINGPROCESS's.
 */
@Repository
public class PDWashingProcess extends PersistenceDelegate<WashingProcess> implements IPDWashingProcess {

	private static final String SELECT = "select WASHINGPROCESS_ID, CODE, SYSTEMUSER_ID, TIMESTAMP from WASHINGPROCESS";

	public PDWashingProcess() {
		CREATE = "insert into WASHINGPROCESS (CODE, SYSTEMUSER_ID, TIMESTAMP, WASHINGPROCESS_ID) values (" + getParams(4) + ")";
		STORE = "update WASHINGPROCESS set CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WASHINGPROCESS_ID = ?";
		REMOVE = "delete from WASHINGPROCESS where WASHINGPROCESS_ID = ?";
		LOAD = SELECT + " where WASHINGPROCESS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from WASHINGPROCESS where WASHINGPROCESS_ID = ? for update";
	}

	static WashingProcess row(ResultSet rs) throws SQLException {
		WashingProcess po = new WashingProcess(rs.getLong(1));
		po.setCode(rs.getString(2));
		po.setSystemUserID(rs.getLong(3));
		po.setTimestamp(rs.getTimestamp(4));
		po.setDbFlag('X');
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, WashingProcess po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			WashingProcess read = row(rs);
			po.setCode(read.getCode());
			po.setSystemUserID(read.getSystemUserID());
			po.setTimestamp(read.getTimestamp());
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, WashingProcess po, long sysUserID, boolean createOperation) throws Exception {
		long id = createOperation ? getTableNextID(Transaction.getConnection(), "WASHINGPROCESS") : po.getID();
		stmt.setString(1, po.getCode());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, id);
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		po.setID(id);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, WashingProcess po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, WashingProcess po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The washing processes that the criteria select (on WASHINGPROCESS's columns: CODE, TYPE), by code. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return selectObjects(SELECT, sc, "CODE", PDWashingProcess::row);
	}

	/** The washing processes of the product (PRODUCTWASHINGPROCESS), by code; a process has one code, whatever the language. */
	@Override
	public ArrayList<WashingProcess> getAllWashingProcesForWeb(long languageID, long productID) throws ServerArchipelException {
		return select("WASHINGPROCESS_ID in (select WASHINGPROCESS_ID from PRODUCTWASHINGPROCESS where PRODUCT_ID = ?)", productID);
	}

	/** The washing processes that the active machines of the plant run (MACHINE, MACHINEWASHINGPROCESS), by code. */
	@Override
	public ArrayList<WashingProcess> getCollectionForActiveMachinesOfPlant(long plantID) throws ServerArchipelException {
		return select("WASHINGPROCESS_ID in (select MWP.WASHINGPROCESS_ID from MACHINEWASHINGPROCESS MWP join MACHINE M on M.MACHINE_ID = MWP.MACHINE_ID"
				+ " where M.PLANT_ID = ? and M.ACTIVE = 1)", plantID);
	}

	/** The washing processes that the machine runs (MACHINEWASHINGPROCESS), by code. */
	@Override
	public ArrayList<WashingProcess> getCollectionForMachine(long machineID) throws ServerArchipelException {
		return select("WASHINGPROCESS_ID in (select WASHINGPROCESS_ID from MACHINEWASHINGPROCESS where MACHINE_ID = ?)", machineID);
	}

	/** Links the washing process to the product (PRODUCTWASHINGPROCESS). */
	void linkToProduct(long productID, long washingProcessID) throws ServerArchipelException {
		update("insert into PRODUCTWASHINGPROCESS (PRODUCT_ID, WASHINGPROCESS_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)", productID, washingProcessID,
				getSysUserID(), new Timestamp(System.currentTimeMillis()));
	}

	/** Unlinks the washing process from the product. */
	void unlinkFromProduct(long productID, long washingProcessID) throws ServerArchipelException {
		update("delete from PRODUCTWASHINGPROCESS where PRODUCT_ID = ? and WASHINGPROCESS_ID = ?", productID, washingProcessID);
	}

	/** The washing processes that meet the condition, by code, its values bound in their order. */
	ArrayList<WashingProcess> select(String condition, Object... values) throws ServerArchipelException {
		ArrayList<WashingProcess> processes = new ArrayList<WashingProcess>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = prepare(SELECT + " where " + condition + " order by CODE", values);
			rs = stmt.executeQuery();
			while (rs.next()) {
				processes.add(row(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return processes;
	}
}

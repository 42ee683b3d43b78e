package obvatia.bl.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;

import org.springframework.stereotype.Service;

import obvatia.bl.GenericManager;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;

/** The box positions of the workstations' PaterNoster cabinets (table WORKSTATIONBOXPOSITION). */
@Service
@AbsTransactional
public class PWBMgr extends GenericManager implements IPWBMgr {

	@Override
	public HashMap<Integer, WorkstationBoxPosition> getWorkstationBoxPosition(long workstationID, int boxNumber) throws Exception {
		String sql = "select WORKSTATIONBOXPOSITION_ID, BOX_NUMBER, ROW_NUMBER, POSITION from WORKSTATIONBOXPOSITION"
				+ " where WORKSTATION_ID = ?" + (boxNumber == -1 ? "" : " and BOX_NUMBER = ?");
		HashMap<Integer, WorkstationBoxPosition> positions = new HashMap<Integer, WorkstationBoxPosition>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, workstationID);
			if (boxNumber != -1) {
				stmt.setInt(2, boxNumber);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				WorkstationBoxPosition wbp = new WorkstationBoxPosition(rs.getLong(1));
				wbp.setBoxNumber(rs.getInt(2));
				wbp.setRowNumber(rs.getInt(3));
				wbp.setPosition(rs.getInt(4));
				positions.put(wbp.getBoxNumber(), wbp);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return positions;
	}
}

package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The quality grades of stock (QUALITYGRADE): code, whether it holds new garments, and how its stock is valued (1 FIFO, 2 average purchase price). */
@Repository
public class PDQualityGrade extends PersistenceDelegate<QualityGrade> implements IPDQualityGrade {

	private static final String COLUMNS = "CODE, NEWGARMENT, STOCKVALUATIONMETHOD, SYSTEMUSER_ID, TIMESTAMP";
	private static final String SELECT = "select QUALITYGRADE_ID, " + COLUMNS + " from QUALITYGRADE";

	public PDQualityGrade() {
		setStatements("QUALITYGRADE", COLUMNS);
	}

	static QualityGrade read(ResultSet rs, QualityGrade po) throws SQLException {
		po.setID(rs.getLong(1));
		po.setCode(rs.getString(2));
		po.setNewGarment("Y".equals(rs.getString(3)));
		po.setStockValuationMethod(rs.getInt(4));
		po.setSystemUserID(rs.getLong(5));
		po.setTimestamp(rs.getTimestamp(6));
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, QualityGrade po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, QualityGrade po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "QUALITYGRADE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, po.getCode());
		stmt.setString(index++, po.isNewGarment() ? "Y" : "N");
		stmt.setInt(index++, po.getStockValuationMethod());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, QualityGrade po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, QualityGrade po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList grades = new ArrayList();
		try {
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where != null ? " where " + where : "") + " order by CODE");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				grades.add(read(rs, new QualityGrade()));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return grades;
	}

	@Override
	public Object selectOneColumnGeneric(String sql) throws ServerArchipelException {
		return selectValue(sql);
	}

	/**
	 * The grade of the highest priority (the lowest PRIORITY, 1 before 2): among the grades of new garments only, or of
	 * used garments only, or among all when neither is asked; null when there is none.
	 */
	@Override
	public QualityGrade getQualityGradeForHighPriority(boolean newGarmentsOnly, boolean usedGarmentsOnly) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where (? = 'N' or NEWGARMENT = 'Y') and (? = 'N' or NEWGARMENT = 'N')"
					+ " order by PRIORITY, QUALITYGRADE_ID");
			stmt.setString(1, newGarmentsOnly ? "Y" : "N");
			stmt.setString(2, usedGarmentsOnly ? "Y" : "N");
			rs = stmt.executeQuery();
			return rs.next() ? read(rs, new QualityGrade()) : null;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}

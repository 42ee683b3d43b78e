package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.SoilLine;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The soil counts (SOILCOUNT) of a distribution point or bag tag, with their lines (SOILCOUNTLINE):
 * the product, size and finishing method counted and the counts, which the line's own columns hold
 * under the names of its fields.
 */
@Repository
public class PDSoilCount extends PersistenceDelegate<SoilCount> implements IPDSoilCount {

	public PDSoilCount() {
		CREATE = "insert into SOILCOUNT (SOILCOUNT_ID, COUNTDATE, DISTRIBUTIONPOINT_ID, BAGTAG_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update SOILCOUNT set COUNTDATE = ?, DISTRIBUTIONPOINT_ID = ?, BAGTAG_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILCOUNT_ID = ?";
		LOAD = "select COUNTDATE, DISTRIBUTIONPOINT_ID, BAGTAG_ID, SYSTEMUSER_ID, TIMESTAMP from SOILCOUNT where SOILCOUNT_ID = ?";
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po == null) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, po.getID());
		}
	}

	@Override
	public long create(PreparedStatement stmt, SoilCount soilCount, long sysUserID) throws Exception {
		long id = getTableNextID("SOILCOUNT");
		stmt.setLong(1, id);
		stmt.setDate(2, soilCount.getCountDate());
		setID(stmt, 3, soilCount.getDistributionPoint());
		setID(stmt, 4, soilCount.getBagTag());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		soilCount.setID(id);
		storeLines(soilCount, sysUserID);
		return id;
	}

	/** Saves the count and puts its lines in place of those it had. */
	@Override
	public void store(PreparedStatement stmt, SoilCount soilCount, long sysUserID) throws Exception {
		stmt.setDate(1, soilCount.getCountDate());
		setID(stmt, 2, soilCount.getDistributionPoint());
		setID(stmt, 3, soilCount.getBagTag());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, soilCount.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		storeLines(soilCount, sysUserID);
	}

	private void storeLines(SoilCount soilCount, long sysUserID) throws Exception {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement("delete from SOILCOUNTLINE where SOILCOUNT_ID = ?");
		try {
			stmt.setLong(1, soilCount.getID());
			stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
		if (soilCount.getAllSoilLines() == null) {
			return;
		}
		// an insert names its columns without the table
		String columns = getGenericTableFields(SoilCountLine.class).replace("SOILCOUNTLINE.", "");
		int fieldCount = columns.split(",").length - 1;
		stmt = Transaction.getConnection().prepareStatement("insert into SOILCOUNTLINE (" + columns
				+ ", SOILCOUNT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values ("
				+ getParams(fieldCount + 5) + ")");
		try {
			for (Object line : soilCount.getAllSoilLines()) {
				SoilLine soilLine = (SoilLine) line;
				long id = getTableNextID("SOILCOUNTLINE");
				soilLine.setID(id);
				stmt.setLong(1, id);
				int index = genericWriteDataFromObject(stmt, soilLine, 2, SoilCountLine.class);
				stmt.setLong(index++, soilCount.getID());
				setID(stmt, index++, soilLine.getProduct());
				setID(stmt, index++, soilLine.getSizeDefinition());
				setID(stmt, index++, soilLine instanceof SoilCountLine ? ((SoilCountLine) soilLine).getFinishingMethod() : null);
				stmt.executeUpdate();
			}
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SoilCount soilCount) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, soilCount.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			soilCount.setCountDate(rs.getDate(1));
			long id = rs.getLong(2);
			soilCount.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
			id = rs.getLong(3);
			soilCount.setBagTag(rs.wasNull() ? null : new BagTag(id));
			soilCount.setSystemUserID(rs.getLong(4));
			soilCount.setTimestamp(rs.getTimestamp(5));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The count with its lines, in the order they were counted. */
	@Override
	public void loadDetails(SoilCount soilCount) throws ServerArchipelException {
		ArrayList<SoilLine> lines = new ArrayList<SoilLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String columns = getGenericTableFields(SoilCountLine.class);
			int fieldCount = columns.split(",").length - 1;
			stmt = Transaction.getConnection().prepareStatement("select " + columns
					+ ", SOILCOUNTLINE.PRODUCT_ID, SOILCOUNTLINE.SIZEDEFINITION_ID, SOILCOUNTLINE.FINISHINGMETHOD_ID from SOILCOUNTLINE "
					+ "where SOILCOUNTLINE.SOILCOUNT_ID = ? order by SOILCOUNTLINE.SOILCOUNTLINE_ID");
			stmt.setLong(1, soilCount.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoilCountLine line = new SoilCountLine(rs.getLong(1));
				int index = genericReadDataIntoObject(rs, line, 2, SoilCountLine.class);
				long id = rs.getLong(index++);
				line.setProduct(rs.wasNull() ? null : new Product(id));
				id = rs.getLong(index++);
				line.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
				id = rs.getLong(index++);
				line.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
				line.setSoilCount(soilCount);
				lines.add(line);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		soilCount.setAllSoilLines(lines);
	}


	@Override
	public ArrayList getSizeRatioLines(SoilCount soilCount, long productID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSoilCount.getSizeRatioLines");
	}

	@Override
	public SoilCount getSoilLinesSizeRatio(SoilCount soilCount, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSoilCount.getSoilLinesSizeRatio");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSoilCount.getCollection");
	}

}

package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The MATORDERINGINFO rows: how the mat of a customer's product-list line is to be made (size, shape, border, logo and its colours). */
@Repository
public class PDMatOrderingInfo extends PersistenceDelegate<MatOrderingInfo> implements IPDMatOrderingInfo {

	private static final String COLUMNS = "PRODUCTLISTPERCUSTOMER_ID, MATORDERINGINFOTYPE, ACTUALLENGTH, ACTUALWIDTH, BACKING, BORDERMATERIAL, BORDERWIDTH,"
			+ " COLORPALETTEBACKGROUND, COLORPALETTELOGO, CUSTOMIZATIONREASON, DIRECTION, LOGOFILEPATHORIGINAL, LOGOFILEPATHPRODUCTION, QUALITYGRADE_ID, SHAPE,"
			+ " SUPPLIER_ID, THICKNESS";

	public PDMatOrderingInfo() {
		super("INSERT INTO MATORDERINGINFO (" + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP, MATORDERINGINFO_ID) VALUES (" + getParams(20) + ")",
				"UPDATE MATORDERINGINFO SET " + COLUMNS.replace(",", " = ?,") + " = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE MATORDERINGINFO_ID = ?",
				"SELECT " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM MATORDERINGINFO WHERE MATORDERINGINFO_ID = ?",
				"DELETE FROM MATORDERINGINFO WHERE MATORDERINGINFO_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, MatOrderingInfo info, long sysUserID) throws Exception {
		info.setID(getTableNextID(Transaction.getConnection(), "MATORDERINGINFO"));
		bind(stmt, info, sysUserID);
		stmt.executeUpdate();
		return info.getID();
	}

	@Override
	public void store(PreparedStatement stmt, MatOrderingInfo info, long sysUserID) throws Exception {
		bind(stmt, info, sysUserID);
		stmt.executeUpdate();
	}

	private static void bind(PreparedStatement stmt, MatOrderingInfo info, long sysUserID) throws SQLException {
		int index = 1;
		setID(stmt, index++, info.getProductListPerCustomer());
		stmt.setInt(index++, info.getMatOrderingInfoType());
		stmt.setDouble(index++, info.getActualLength());
		stmt.setDouble(index++, info.getActualWidth());
		stmt.setInt(index++, info.getBacking());
		stmt.setString(index++, info.getBorderMaterial());
		stmt.setInt(index++, info.getBorderWidth());
		stmt.setString(index++, info.getColorPaletteBackground());
		stmt.setString(index++, info.getColorPaletteLogo());
		stmt.setInt(index++, info.getCustomizationReason());
		stmt.setInt(index++, info.getDirection());
		stmt.setString(index++, info.getLogoFilePathOriginal());
		stmt.setString(index++, info.getLogoFilePathProduction());
		setID(stmt, index++, info.getQualityGrade());
		stmt.setInt(index++, info.getShape());
		setID(stmt, index++, info.getSupplier());
		stmt.setInt(index++, info.getThickness());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(index, info.getID());
	}

	private static void setID(PreparedStatement stmt, int index, PersistentObject po) throws SQLException {
		if (po == null || po.getID() <= 0) {
			stmt.setNull(index, Types.NUMERIC);
		} else {
			stmt.setLong(index, po.getID());
		}
	}

	private static void read(ResultSet rs, int index, MatOrderingInfo info) throws SQLException {
		long id = rs.getLong(index++);
		info.setProductListPerCustomer(id > 0 ? new ProductListPerCustomer(id) : null);
		info.setMatOrderingInfoType(rs.getInt(index++));
		info.setActualLength(rs.getDouble(index++));
		info.setActualWidth(rs.getDouble(index++));
		info.setBacking(rs.getInt(index++));
		info.setBorderMaterial(rs.getString(index++));
		info.setBorderWidth(rs.getInt(index++));
		info.setColorPaletteBackground(rs.getString(index++));
		info.setColorPaletteLogo(rs.getString(index++));
		info.setCustomizationReason(rs.getInt(index++));
		info.setDirection(rs.getInt(index++));
		info.setLogoFilePathOriginal(rs.getString(index++));
		info.setLogoFilePathProduction(rs.getString(index++));
		id = rs.getLong(index++);
		info.setQualityGrade(id > 0 ? new QualityGrade(id) : null);
		info.setShape(rs.getInt(index++));
		id = rs.getLong(index++);
		info.setSupplier(id > 0 ? new Supplier(id) : null);
		info.setThickness(rs.getInt(index++));
		info.setSystemUserID(rs.getLong(index++));
		info.setTimestamp(rs.getTimestamp(index));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MatOrderingInfo info) throws Exception {
		stmt.setLong(1, info.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, 1, info);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The rows that the criteria select. */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<MatOrderingInfo> al = new ArrayList<MatOrderingInfo>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String where = sc != null ? getSQLWhere(sc) : null;
			stmt = Transaction.getConnection().prepareStatement("SELECT MATORDERINGINFO_ID, " + COLUMNS + ", SYSTEMUSER_ID, TIMESTAMP FROM MATORDERINGINFO"
					+ (where != null ? " WHERE " + where : "") + " ORDER BY MATORDERINGINFO_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				MatOrderingInfo info = new MatOrderingInfo(rs.getLong(1));
				read(rs, 2, info);
				al.add(info);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** The mat information of the product-list line; null when it has none. The colour palettes are columns of the row, read either way. */
	@Override
	public MatOrderingInfo getMatOrderingInfo(long plpcID, boolean loadColors) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(plpcID), SelectionCriteria.AND);
		ArrayList infos = getCollection(sc);
		return infos.isEmpty() ? null : (MatOrderingInfo) infos.get(0);
	}
}

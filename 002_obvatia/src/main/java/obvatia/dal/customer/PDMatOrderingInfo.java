/*
 * Maps MATORDERINGINFO rows, the mat details of a customer's product-list line, for PDTable, with
 * lists ordered by their id. getMatOrderingInfo fetches the row of one product-list line. Optional
 * references are read as null when their id is 0 or NULL, and they are bound through setStoredID.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Supplier;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The MATORDERINGINFO rows: how the mat of a customer's product-list line is to be made (size, shape, border, logo and its colours). */
@Repository
public class PDMatOrderingInfo extends PDTable<MatOrderingInfo> implements IPDMatOrderingInfo {

	public PDMatOrderingInfo() {
		// MATORDERINGINFO_ID is the list order, not a column; the columns that follow are read and
		// bound in exactly this order.
		super("MATORDERINGINFO", "MATORDERINGINFO_ID", "PRODUCTLISTPERCUSTOMER_ID", "MATORDERINGINFOTYPE", "ACTUALLENGTH", "ACTUALWIDTH", "BACKING", "BORDERMATERIAL",
				"BORDERWIDTH", "COLORPALETTEBACKGROUND", "COLORPALETTELOGO", "CUSTOMIZATIONREASON", "DIRECTION", "LOGOFILEPATHORIGINAL", "LOGOFILEPATHPRODUCTION",
				"QUALITYGRADE_ID", "SHAPE", "SUPPLIER_ID", "THICKNESS");
	}

	@Override
	protected MatOrderingInfo newRow(long id) {
		return new MatOrderingInfo(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, MatOrderingInfo info) throws SQLException {
		// getLong gives 0 for NULL, so an id of 0 or less, or no value, leaves the product-list
		// line unset. Quality grade and supplier follow the same rule.
		long id = rs.getLong(index++);
		info.setProductListPerCustomer(id > 0 ? new ProductListPerCustomer(id) : null);
		// Integer and double columns read NULL as 0, so a missing type, size, backing or shape
		// cannot be told apart from 0.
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
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, MatOrderingInfo info) throws SQLException {
		// References are bound with setStoredID and the other values directly; the returned index
		// is the position after THICKNESS.
		setStoredID(stmt, index++, info.getProductListPerCustomer());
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
		setStoredID(stmt, index++, info.getQualityGrade());
		stmt.setInt(index++, info.getShape());
		setStoredID(stmt, index++, info.getSupplier());
		stmt.setInt(index++, info.getThickness());
		return index;
	}

	/** The mat information of the product-list line; null when it has none. The colour palettes are columns of the row, read either way. */
	@Override
	public MatOrderingInfo getMatOrderingInfo(long plpcID, boolean loadColors) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The lists are ordered by MATORDERINGINFO_ID, so when a line has several rows, the one
		// with the lowest id is returned.
		sc.addCondition("PRODUCTLISTPERCUSTOMER_ID", SelectionCriteria.EQUAL, Long.valueOf(plpcID), SelectionCriteria.AND);
		ArrayList infos = getCollection(sc);
		return infos.isEmpty() ? null : (MatOrderingInfo) infos.get(0);
	}
}

/*
 * Maps WEARERINVOICECATEGORY rows, whose one data column is CODE, to WearerInvoiceCategory
 * objects. newRow makes the object for an id, readColumns fills its code and bindColumns writes it
 * back.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerInvoiceCategory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The invoice categories of a customer's wearers per product (WEARERINVOICECATEGORY), each known by its code. */
@Repository
public class PDWearerInvoiceCategory extends PDGarmentTable<WearerInvoiceCategory> {

	public PDWearerInvoiceCategory() {
		super("WEARERINVOICECATEGORY", "CODE", "CODE");
	}

	@Override
	protected WearerInvoiceCategory newRow(long id) {
		return new WearerInvoiceCategory(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WearerInvoiceCategory po) throws SQLException {
		// Returns the position after CODE so that the caller can go on reading any later columns.
		po.setCode(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WearerInvoiceCategory po) throws SQLException {
		stmt.setString(index++, po.getCode());
		return index;
	}
}

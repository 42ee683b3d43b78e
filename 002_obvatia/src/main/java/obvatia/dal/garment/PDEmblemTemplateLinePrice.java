/*
 * Delegate for EMBLEMTEMPLATELINEPRICE that maps a price to its template line and start date; read
 * and bind follow the constructor's column order.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The prices of the lines of emblem templates (EMBLEMTEMPLATELINEPRICE), each from its start date. */
@Repository
public class PDEmblemTemplateLinePrice extends PDGarmentTable<EmblemTemplateLinePrice> implements IPDEmblemTemplateLinePrice {

	public PDEmblemTemplateLinePrice() {
		// readColumns and bindColumns must keep this order: line, price, start date.
		super("EMBLEMTEMPLATELINEPRICE", "EMBLEMTEMPLATELINEPRICE_ID", "EMBLEMTEMPLATELINE_ID", "PRICE", "STARTDATE");
	}

	@Override
	protected EmblemTemplateLinePrice newRow(long id) {
		return new EmblemTemplateLinePrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, EmblemTemplateLinePrice po) throws SQLException {
		long id;
		id = rs.getLong(index++);
		// wasNull is checked after getLong, so a price without a line gets null instead of a line
		// with ID 0.
		po.setEmblemTemplateLine(rs.wasNull() ? null : new EmblemTemplateLine(id));
		po.setPrice(rs.getDouble(index++));
		// getDate returns null for NULL, so a missing start date stays null.
		po.setStartDate(rs.getDate(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, EmblemTemplateLinePrice po) throws SQLException {
		setID(stmt, index++, po.getEmblemTemplateLine());
		stmt.setDouble(index++, po.getPrice());
		stmt.setDate(index++, po.getStartDate());
		return index;
	}
}

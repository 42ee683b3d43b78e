package obvatia.dal.garment;

import obvatia.bl.garment.EmblemTemplateLinePrice;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The prices of the lines of emblem templates (EMBLEMTEMPLATELINEPRICE). */
@Repository
public class PDEmblemTemplateLinePrice extends PDGarmentTable<EmblemTemplateLinePrice> implements IPDEmblemTemplateLinePrice {

	public PDEmblemTemplateLinePrice() {
		super("EMBLEMTEMPLATELINEPRICE", "EMBLEMTEMPLATELINEPRICE_ID", "PRICE", "STARTDATE");
	}

	@Override
	protected EmblemTemplateLinePrice newRow(long id) {
		return new EmblemTemplateLinePrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, EmblemTemplateLinePrice po) throws SQLException {
		po.setPrice(rs.getDouble(index++));
		po.setStartDate(rs.getDate(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, EmblemTemplateLinePrice po) throws SQLException {
		stmt.setDouble(index++, po.getPrice());
		stmt.setDate(index++, po.getStartDate());
		return index;
	}
}

package obvatia.dal.garment;

import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayoutPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The prices of the label layouts (LABELLAYOUTPRICE). */
@Repository
public class PDLabelLayoutPrice extends PDGarmentTable<LabelLayoutPrice> implements IPDLabelLayoutPrice {

	public PDLabelLayoutPrice() {
		super("LABELLAYOUTPRICE", "LABELLAYOUTPRICE_ID");
	}

	@Override
	protected LabelLayoutPrice newRow(long id) {
		return new LabelLayoutPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, LabelLayoutPrice po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, LabelLayoutPrice po) throws SQLException {
		return index;
	}

	@Override
	public IPOPrice getActualPrice(long iD, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("getActualPrice");
	}
}

package obvatia.dal.garment;

import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The rows of DEFAULTWEARERPRICE. */
@Repository
public class PDDefaultWearerPrice extends PDGarmentTable<DefaultWearerPrice> implements IPDDefaultWearerPrice {

	public PDDefaultWearerPrice() {
		super("DEFAULTWEARERPRICE", "DEFAULTWEARERPRICE_ID", "PRICE", "STARTDATE");
	}

	@Override
	protected DefaultWearerPrice newRow(long id) {
		return new DefaultWearerPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, DefaultWearerPrice po) throws SQLException {
		po.setPrice(rs.getDouble(index++));
		po.setStartDate(rs.getDate(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, DefaultWearerPrice po) throws SQLException {
		stmt.setDouble(index++, po.getPrice());
		stmt.setDate(index++, po.getStartDate());
		return index;
	}

	@Override
	public IPOPrice getActualPrice(long iD) throws ServerArchipelException {
		throw new UnsupportedOperationException("getActualPrice");
	}

	@Override
	public IPOPrice getActualPrice(long iD, Date date) throws ServerArchipelException {
		throw new UnsupportedOperationException("getActualPrice");
	}
}

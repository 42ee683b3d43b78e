/*
 * Delegate for DEFAULTWEARERPRICE. It maps price, start date and wearer function, and finds the
 * price that applies by sorting a function's rows on start date, newest first, and taking the
 * first row.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.WearerFunction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The default rent prices of the wearer functions (DEFAULTWEARERPRICE), each from its start date. */
@Repository
public class PDDefaultWearerPrice extends PDGarmentTable<DefaultWearerPrice> implements IPDDefaultWearerPrice {

	public PDDefaultWearerPrice() {
		// readColumns and bindColumns must handle these columns in exactly this order.
		super("DEFAULTWEARERPRICE", "DEFAULTWEARERPRICE_ID", "PRICE", "STARTDATE", "WEARERFUNCTION_ID");
	}

	@Override
	protected DefaultWearerPrice newRow(long id) {
		return new DefaultWearerPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, DefaultWearerPrice po) throws SQLException {
		po.setPrice(rs.getDouble(index++));
		po.setStartDate(rs.getDate(index++));
		long wearerFunctionID = rs.getLong(index++);
		// wasNull is checked right after getLong, because getLong returns 0 for NULL. A row
		// without a function then gets a null parent price object instead of function 0.
		po.setParentPriceObject(rs.wasNull() ? null : new WearerFunction(wearerFunctionID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, DefaultWearerPrice po) throws SQLException {
		stmt.setDouble(index++, po.getPrice());
		stmt.setDate(index++, po.getStartDate());
		setID(stmt, index++, po.getWearerFunction());
		return index;
	}

	/** The latest default price of the wearer function; null when it has none. */
	@Override
	public IPOPrice getActualPrice(long iD) throws ServerArchipelException {
		// For prices starting at A < B < C, C is returned, even if C lies in the future.
		return selectRow("WEARERFUNCTION_ID = ? order by STARTDATE desc", iD);
	}

	/** The default price of the wearer function in force on the date; null when it has none. */
	@Override
	public IPOPrice getActualPrice(long iD, Date date) throws ServerArchipelException {
		// For a date between B and C, B is returned. For a date before A, no row matches.
		return selectRow("WEARERFUNCTION_ID = ? and STARTDATE <= ? order by STARTDATE desc", iD, date);
	}
}

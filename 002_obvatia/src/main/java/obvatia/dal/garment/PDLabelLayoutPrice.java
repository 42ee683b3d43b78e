/*
 * Maps LABELLAYOUTPRICE rows, each a price of a label layout from a start date, and answers the
 * price in force on a date. The rows form a timeline per layout: the row with the latest start
 * date not after the asked date wins.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.LabelLayout;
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
		super("LABELLAYOUTPRICE", "LABELLAYOUTPRICE_ID", "LABELLAYOUT_ID", "STARTDATE", "PRICE");
	}

	@Override
	protected LabelLayoutPrice newRow(long id) {
		return new LabelLayoutPrice(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, LabelLayoutPrice po) throws SQLException {
		// Only the layout id is set on the parent object; its other fields stay unloaded.
		po.setParentPriceObject(new LabelLayout(rs.getLong(index++)));
		po.setStartDate(rs.getDate(index++));
		po.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, LabelLayoutPrice po) throws SQLException {
		stmt.setLong(index++, po.getLabelLayout().getID());
		stmt.setDate(index++, po.getStartDate());
		stmt.setDouble(index++, po.getPrice());
		return index;
	}

	/** The price of the label layout that holds on the date (the last one started by then); null when none does. */
	@Override
	public IPOPrice getActualPrice(long labelLayoutID, Date date) throws ServerArchipelException {
		// With start dates D1 before D2, a date between them keeps only D1; a date on or after D2
		// keeps both, and the descending order puts D2 first, which selectRow returns.
		return selectRow("LABELLAYOUT_ID = ? and STARTDATE <= ? order by STARTDATE desc", labelLayoutID, date);
	}
}

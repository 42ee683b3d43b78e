/*
 * Maps COSTCENTERHISTINVDATA rows through the PDTable base. The constructor names the table, the
 * id column and the data columns, and readColumns and bindColumns walk those columns in the same
 * order. The six per-day series are stored as ';'-joined text. toText flattens a list on write,
 * and toList rebuilds it on read as Integers for counts or Doubles for amounts.
 * getDBColumnByProperty turns criteria property names into columns. getCollection rewrites a
 * "correction" condition into origin = 0 before the base query runs.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * What a rent invoice billed per distribution point of a product, size and finishing method (COSTCENTERHISTINVDATA),
 * day by day from its start date: the price, discount, quantity, sample quantity, rent stop and calculated price of
 * each day, kept as their values separated by ';'. The origin tells which run wrote it.
 */
@Repository
public class PDCostCenterHistInvData extends PDTable<CostCenterHistInvData> implements IPDCostCenterHistInvData {

	public PDCostCenterHistInvData() {
		// After the table and id column, the fifteen data columns appear in the exact order
		// readColumns reads and bindColumns binds them.
		super("COSTCENTERHISTINVDATA", "COSTCENTERHISTINVDATA_ID", "INVOICEHEADER_ID", "DISTRIBUTIONPOINT_ID", "PRODUCT_ID", "SIZEDEFINITION_ID",
				"FINISHINGMETHOD_ID", "COSTCENTER_ID", "STARTDATE", "DAYSINPERIOD", "ORIGIN", "CC_ACTUALPRICE", "CC_ACTUALDISCOUNT", "CC_ACTUALQUANTITY",
				"CC_ACTUALSAMPLEQTY", "CC_RENTSTOP", "CC_CALCPRICE");
	}

	/** The criteria's properties are the bean's fields; a referenced object's is its id column. */
	@Override
	public String getDBColumnByProperty(String property) {
		// Only these exact spellings get "_ID", for example "costCenter" becomes COSTCENTER_ID.
		// Any other property is just upper-cased, so "startdate" becomes STARTDATE. The spelling
		// must match: "sizeDefinition" would become SIZEDEFINITION, with no suffix.
		switch (property) {
		case "invoiceHeader":
		case "distributionPoint":
		case "product":
		case "sizedefinition":
		case "finishingMethod":
		case "costCenter":
			return property.toUpperCase() + "_ID";
		default:
			return property.toUpperCase();
		}
	}

	/** The old run asks for the rows that are no correction as "correction" null: those of origin 0. */
	@Override
	public ArrayList<CostCenterHistInvData> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// With no criteria, or no correction condition, the base query runs unchanged.
		SelectionCriteria.ConditionObject correction = sc != null ? sc.getConditionForField("correction") : null;
		if (correction == null) {
			return super.getCollection(sc);
		}
		// A copy keeps the caller's criteria intact. Whatever value the correction condition
		// carries, it is replaced by origin = 0, ANDed with the rest.
		SelectionCriteria origins = (SelectionCriteria) sc.makeCopy();
		origins.removeCondition(origins.getConditionForField("correction"));
		origins.addCondition("origin", SelectionCriteria.EQUAL, Integer.valueOf(0), SelectionCriteria.AND);
		return super.getCollection(origins);
	}

	@Override
	protected CostCenterHistInvData newRow(long id) {
		return new CostCenterHistInvData(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CostCenterHistInvData data) throws SQLException {
		data.setInvoiceHeader(new InvoiceHeader(rs.getLong(index++)));
		data.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
		data.setProduct(new Product(rs.getLong(index++)));
		data.setSizedefinition(new SizeDefinition(rs.getLong(index++)));
		data.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
		long costCenterID = rs.getLong(index++);
		// The cost center is optional: a null column gives a null reference, not a CostCenter with
		// id 0.
		data.setCostCenter(rs.wasNull() ? null : new CostCenter(costCenterID));
		data.setStartdate(rs.getDate(index++));
		data.setDaysInPeriod(rs.getInt(index++));
		data.setOrigin(rs.getInt(index++));
		// The second argument picks the element type. Quantity, sample quantity and rent stop are
		// counts (Integer), while price, discount and calculated price are amounts (Double).
		data.setCc_actualprice(toList(rs.getString(index++), false));
		data.setCc_actualdiscount(toList(rs.getString(index++), false));
		data.setCc_actualquantity(toList(rs.getString(index++), true));
		data.setCc_actualsampleqty(toList(rs.getString(index++), true));
		data.setCc_rentstop(toList(rs.getString(index++), true));
		data.setCc_calcprice(toList(rs.getString(index++), false));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CostCenterHistInvData data) throws SQLException {
		setID(stmt, index++, data.getInvoiceHeader());
		setID(stmt, index++, data.getDistributionPoint());
		setID(stmt, index++, data.getProduct());
		setID(stmt, index++, data.getSizedefinition());
		setID(stmt, index++, data.getFinishingMethod());
		setID(stmt, index++, data.getCostCenter());
		stmt.setDate(index++, data.getStartdate());
		stmt.setInt(index++, data.getDaysInPeriod());
		stmt.setInt(index++, data.getOrigin());
		stmt.setString(index++, toText(data.getCc_actualprice()));
		stmt.setString(index++, toText(data.getCc_actualdiscount()));
		stmt.setString(index++, toText(data.getCc_actualquantity()));
		stmt.setString(index++, toText(data.getCc_actualsampleqty()));
		stmt.setString(index++, toText(data.getCc_rentstop()));
		stmt.setString(index++, toText(data.getCc_calcprice()));
		return index;
	}

	/** The day values separated by ';' (null when there is no list). */
	private static String toText(ArrayList values) {
		if (values == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (Object value : values) {
			text.append(text.length() == 0 ? "" : ";").append(value);
		}
		return text.toString();
	}

	/** The day values of the text, each an Integer (counts) or a Double (amounts). */
	private static ArrayList toList(String text, boolean counts) {
		ArrayList values = new ArrayList();
		if (text != null && !text.isEmpty()) {
			for (String value : text.split(";")) {
				values.add(counts ? (Object) Integer.valueOf(value) : (Object) Double.valueOf(value));
			}
		}
		return values;
	}
}

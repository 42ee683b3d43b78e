/*
 * Records which distribution points are kept out of the budget of a customer's product-list line,
 * one row per line and point, and lets the budget screen read and rewrite that setting.
 * readColumns and bindColumns map the two id columns in the order the constructor names them, and
 * the inherited table operations use them to load and create rows. getPLPCBudgetProducts derives
 * each line's budget flag from whether such a row exists. updatePLPCBudgetProducts turns those
 * flags back into rows, so a list read by the one can be handed to the other.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.PLPCDistribPointNoBudget;
import obvatia.dal.PDTable;
import obvatia.dto.customer.DTOBudgetProductsPerConsPoint;
import obvatia.exceptions.ServerArchipelException;

/**
 * The distribution points that are kept out of the budget of a customer's product-list line (PLPCDISTRIBPOINTNOBUDGET):
 * what they take of the line is charged without the line's budget code.
 */
@Repository
public class PDPLPCDistribPointNoBudget extends PDTable<PLPCDistribPointNoBudget> implements IPDPLPCDistribPointNoBudget {

	public PDPLPCDistribPointNoBudget() {
		super("PLPCDISTRIBPOINTNOBUDGET", "PRODUCTLISTPERCUSTOMER_ID, DISTRIBUTIONPOINT_ID", "PRODUCTLISTPERCUSTOMER_ID", "DISTRIBUTIONPOINT_ID");
	}

	@Override
	protected PLPCDistribPointNoBudget newRow(long id) {
		return new PLPCDistribPointNoBudget(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PLPCDistribPointNoBudget noBudget) throws SQLException {
		// Reads from index onward in the constructor's column order and returns the index after
		// the last column read, so the caller can continue past these two columns; bindColumns
		// must write in the same order.
		noBudget.setProductListPerCustomerID(rs.getLong(index++));
		noBudget.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PLPCDistribPointNoBudget noBudget) throws SQLException {
		stmt.setLong(index++, noBudget.getProductListPerCustomerID());
		setID(stmt, index++, noBudget.getDistributionPoint());
		return index;
	}

	/**
	 * The customer's product-list lines at the distribution point of the department, by product, each with whether it
	 * counts for the budget there; countOnly: only the lines that the point carries (its own product list).
	 */
	public ArrayList getPLPCBudgetProducts(long customerID, long distributionPointID, long departmentID, boolean countOnly)
			throws ServerArchipelException {
		ArrayList<DTOBudgetProductsPerConsPoint> products = new ArrayList<DTOBudgetProductsPerConsPoint>();
		// The correlated count is 0 or 1 per line and point, and it becomes the budget flag below.
		// A point that is not in the given department yields no rows at all. With countOnly, only
		// lines that also have a PRODUCTLISTPERDISTRIBPOINT row for the point remain; that clause
		// adds no placeholder, so the three bound values keep their order.
		String sql = "select DP.DISTRIBUTIONPOINT_ID, L.PRODUCTLISTPERCUSTOMER_ID, L.PRODUCT_ID, P.CODE, L.SIZEDEFINITION_ID, L.FINISHINGMETHOD_ID,"
				+ " (select count(*) from PLPCDISTRIBPOINTNOBUDGET N where N.PRODUCTLISTPERCUSTOMER_ID = L.PRODUCTLISTPERCUSTOMER_ID"
				+ " and N.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID)"
				+ " from PRODUCTLISTPERCUSTOMER L, PRODUCT P, DISTRIBUTIONPOINT DP"
				+ " where P.PRODUCT_ID = L.PRODUCT_ID and L.CUSTOMER_ID = ? and DP.DISTRIBUTIONPOINT_ID = ? and DP.DEPARTMENT_ID = ?"
				+ (countOnly ? " and exists (select 1 from PRODUCTLISTPERDISTRIBPOINT D where D.PRODUCTLISTPERCUSTOMER_ID = L.PRODUCTLISTPERCUSTOMER_ID"
						+ " and D.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID)" : "")
				+ " order by P.CODE, L.SIZEDEFINITION_ID, L.FINISHINGMETHOD_ID";
		for (Object[] row : queryRows(sql, customerID, distributionPointID, departmentID)) {
			DTOBudgetProductsPerConsPoint product = new DTOBudgetProductsPerConsPoint();
			product.setDistributionPointID(((Number) row[0]).longValue());
			product.setProductListPerCustomerID(((Number) row[1]).longValue());
			product.setProductID(((Number) row[2]).longValue());
			product.setProductCode((String) row[3]);
			// A null size or finishing method is reported as 0.
			product.setSizeID(row[4] == null ? 0 : ((Number) row[4]).longValue());
			product.setFinishingMethodID(row[5] == null ? 0 : ((Number) row[5]).longValue());
			// A count of 0 means there is no exemption row, so the line counts for the budget; a
			// count of 1 gives false.
			product.setBudget(((Number) row[6]).intValue() == 0);
			products.add(product);
		}
		return products;
	}

	/** Keeps the distribution point out of the budget of each line marked budget false, and in that of the others. */
	public void updatePLPCBudgetProducts(long distributionPointID, ArrayList<DTOBudgetProductsPerConsPoint> budgetProducts)
			throws ServerArchipelException {
		for (DTOBudgetProductsPerConsPoint product : budgetProducts) {
			// Deleting first makes the call repeatable: a line that is passed twice, or is already
			// exempt, still ends with at most one row, and a line switched back to budget loses
			// its row. Lines not in the list keep their setting, and an empty list changes
			// nothing.
			update("delete from PLPCDISTRIBPOINTNOBUDGET where PRODUCTLISTPERCUSTOMER_ID = ? and DISTRIBUTIONPOINT_ID = ?",
					product.getProductListPerCustomerID(), distributionPointID);
			if (!product.isBudget()) {
				PLPCDistribPointNoBudget noBudget = new PLPCDistribPointNoBudget();
				noBudget.setProductListPerCustomerID(product.getProductListPerCustomerID());
				noBudget.setDistributionPoint(new DistributionPoint(distributionPointID));
				create(noBudget);
			}
		}
	}
}

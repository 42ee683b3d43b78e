/*
 * Maps conversion lines to ProductConversionLine objects through PDTable and answers lookups by
 * source or destination product-list line. The column names given to the constructor set the order
 * that readColumns and bindColumns follow. The finders build either on the four-argument
 * getProductLineToConvertTo or on a direct join to the product list and product tables.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The lines of the product conversions (PRODUCTCONVERSIONLINE): each joins the customer's product list line that is
 * phased out (SOURCEPLPC_ID) to the one that is phased in for it (DESTINATIONPLPC_ID).
 */
@Repository
public class PDProductConversionLine extends PDTable<ProductConversionLine> implements IPDProductConversionLine {

	public PDProductConversionLine() {
		// The data columns after the id must stay in the order used by readColumns and
		// bindColumns.
		super("PRODUCTCONVERSIONLINE", "PRODUCTCONVERSIONLINE_ID", "PRODUCTCONVERSION_ID", "SOURCEPLPC_ID", "DESTINATIONPLPC_ID");
	}

	@Override
	protected ProductConversionLine newRow(long id) {
		return new ProductConversionLine(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ProductConversionLine po) throws SQLException {
		// wasNull after getLong tells a SQL null from 0, so a missing reference becomes null
		// rather than an object with id 0.
		long id = rs.getLong(index++);
		po.setProductConversion(rs.wasNull() ? null : new ProductConversion(id));
		id = rs.getLong(index++);
		po.setSourcePLPC(rs.wasNull() ? null : new ProductListPerCustomer(id));
		id = rs.getLong(index++);
		po.setDestinationPLPC(rs.wasNull() ? null : new ProductListPerCustomer(id));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ProductConversionLine po) throws SQLException {
		// Each reference's id is bound in the constructor's column order.
		setID(stmt, index++, po.getProductConversion());
		setID(stmt, index++, po.getSourcePLPC());
		setID(stmt, index++, po.getDestinationPLPC());
		return index;
	}

	/** Whether a conversion phases the product list line out. */
	public boolean existsProductConversionForSourcePlpc(long sourcePlpcID) throws ServerArchipelException {
		// The other three filters are -1, so any line from the source counts, whatever its
		// conversion.
		return !getProductLineToConvertTo(sourcePlpcID, -1, -1, -1).isEmpty();
	}

	/**
	 * With phaseIn the product that a conversion of the product list line phases in (that of the line it converts to),
	 * else the product that it phases out (that of the line converted to this one), with its code; null when there is
	 * none.
	 */
	public Product getPhaseProductsForPLPC(long plpcID, boolean phaseIn) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// phaseIn looks forward: this line is the source, and the destination's product is
			// reported. Otherwise it looks backward. Ordering by line id descending makes the
			// newest line win when several match. The LEFT JOIN leaves the code null when the
			// product row is missing.
			stmt = prepare("select P.PRODUCT_ID, PR.CODE from PRODUCTCONVERSIONLINE L join PRODUCTLISTPERCUSTOMER P on P.PRODUCTLISTPERCUSTOMER_ID = "
					+ (phaseIn ? "L.DESTINATIONPLPC_ID" : "L.SOURCEPLPC_ID") + " left join PRODUCT PR on PR.PRODUCT_ID = P.PRODUCT_ID where "
					+ (phaseIn ? "L.SOURCEPLPC_ID" : "L.DESTINATIONPLPC_ID") + " = ? order by L.PRODUCTCONVERSIONLINE_ID desc", Long.valueOf(plpcID));
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			Product product = new Product(rs.getLong(1));
			product.setCode(rs.getString(2));
			return product;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The conversion's line from the source product list line; null when it has none. */
	public ProductConversionLine getProductLineToConvertTo(long sourcePlpcID, long productConversionID) throws ServerArchipelException {
		// All lines from the source are loaded and filtered here. A line with no conversion
		// reference is skipped, and the first match in id order wins.
		for (ProductConversionLine line : getProductLineToConvertTo(sourcePlpcID, -1, -1, -1)) {
			if (line.getProductConversion() != null && line.getProductConversion().getID() == productConversionID) {
				return line;
			}
		}
		return null;
	}

	/**
	 * The lines from the source product list line to the destination one, of the product and size of the source line;
	 * -1 leaves any of them open.
	 */
	public List<ProductConversionLine> getProductLineToConvertTo(long plpcOldID, long convertToID, int productID, int sizeDefinitionID) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>();
		// Every fragment starts with "and", and values gain one entry per fragment used, in the
		// same order. productID and sizeDefinitionID both filter the source line, not the
		// destination. Example: (12, -1, 40, -1) gives SOURCEPLPC_ID = 12 and a source line of
		// product 40.
		String conditions = onlyIf(plpcOldID != -1, " and SOURCEPLPC_ID = ?", values, Long.valueOf(plpcOldID))
				+ onlyIf(convertToID != -1, " and DESTINATIONPLPC_ID = ?", values, Long.valueOf(convertToID))
				+ onlyIf(productID != -1, " and SOURCEPLPC_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where PRODUCT_ID = ?)", values,
						Long.valueOf(productID))
				+ onlyIf(sizeDefinitionID != -1, " and SOURCEPLPC_ID in (select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where SIZEDEFINITION_ID = ?)",
						values, Long.valueOf(sizeDefinitionID));
		// With all four at -1 the condition string is empty, and whereOf receives it as it is.
		return queryObjects(select + whereOf(conditions) + " order by PRODUCTCONVERSIONLINE_ID", rs -> readRow(rs), values.toArray());
	}
}

/*
 * Maps WEBORDERLINE rows to WebOrderLine objects for the PDTable base, reading and binding the
 * columns in the order the constructor lists them. The distribution point and product are required
 * links, while the size definition and finishing method are optional ones. All four are read as
 * stubs carrying only their id, and the order is kept as a bare id.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WebOrderLine;
import obvatia.dal.PDTable;

/** The lines of the web orders (WEBORDERLINE): a quantity of a product for a distribution point; STATUS -1 a line left out. */
@Repository
public class PDWebOrderLine extends PDTable<WebOrderLine> implements IPDWebOrderLine {

	public PDWebOrderLine() {
		super("WEBORDERLINE", "WEBORDERLINE_ID", "WEBORDER_ID", "DISTRIBUTIONPOINT_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID",
				"QUANTITYORDERED", "STATUS");
	}

	@Override
	protected WebOrderLine newRow(long id) {
		return new WebOrderLine(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WebOrderLine line) throws SQLException {
		line.setWebOrderID(rs.getLong(index++));
		line.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
		line.setProduct(new Product(rs.getLong(index++)));
		// wasNull must follow each getLong directly, so that a NULL size or finishing method
		// becomes null rather than an object with id 0.
		long sizeID = rs.getLong(index++);
		line.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeID));
		long finishingMethodID = rs.getLong(index++);
		line.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		line.setQuantityOrdered(rs.getInt(index++));
		line.setStatus(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WebOrderLine line) throws SQLException {
		stmt.setLong(index++, line.getWebOrderID());
		// Distribution point and product must be set, since their ids are read without a null
		// check; the optional links go through setID.
		stmt.setLong(index++, line.getDistributionPoint().getID());
		stmt.setLong(index++, line.getProduct().getID());
		setID(stmt, index++, line.getSizeDefinition());
		setID(stmt, index++, line.getFinishingMethod());
		stmt.setInt(index++, line.getQuantityOrdered());
		stmt.setInt(index++, line.getStatus());
		return index;
	}
}

/*
 * Maps the conversions' size lines to ProductConversionSize objects through PDTable. It also
 * finds, for one source size of a conversion, the destination size together with that size's code.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The sizes of the product conversions (PRODUCTCONVERSIONSIZE): the size of the product that is phased out
 * (SOURCESIZEDEFINITION_ID) and the size of the product phased in for it (DESTINATIONSIZEDEFINITION_ID).
 */
@Repository
public class PDProductConversionSize extends PDTable<ProductConversionSize> implements IPDProductConversionSize {

	public PDProductConversionSize() {
		// The data columns after the id must stay in the order readColumns and bindColumns use.
		super("PRODUCTCONVERSIONSIZE", "PRODUCTCONVERSIONSIZE_ID", "PRODUCTCONVERSION_ID", "SOURCESIZEDEFINITION_ID", "DESTINATIONSIZEDEFINITION_ID");
	}

	@Override
	protected ProductConversionSize newRow(long id) {
		return new ProductConversionSize(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ProductConversionSize po) throws SQLException {
		// As in the line table, wasNull turns a SQL null reference into null instead of an object
		// with id 0.
		long id = rs.getLong(index++);
		po.setProductConversion(rs.wasNull() ? null : new ProductConversion(id));
		id = rs.getLong(index++);
		po.setSourceSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(index++);
		po.setDestinationSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ProductConversionSize po) throws SQLException {
		setID(stmt, index++, po.getProductConversion());
		setID(stmt, index++, po.getSourceSizeDefinition());
		setID(stmt, index++, po.getDestinationSizeDefinition());
		return index;
	}

	/** The size that the conversion phases in for the source size, with its code; null when the conversion has none for it. */
	public ProductConversionSize getProductConversionSize(long productConversionID, long sourceSizeID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Columns 1 to 6 are listed for readRow, and the code in column 7 is read separately
			// afterwards. Ordering by id returns the lowest-id line when a source size has
			// several.
			stmt = Transaction.getConnection().prepareStatement("select PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID, SOURCESIZEDEFINITION_ID,"
					+ " DESTINATIONSIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP, (select CODE from SIZEDEFINITION where SIZEDEFINITION_ID = DESTINATIONSIZEDEFINITION_ID)"
					+ " from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSION_ID = ? and SOURCESIZEDEFINITION_ID = ? order by PRODUCTCONVERSIONSIZE_ID");
			stmt.setLong(1, productConversionID);
			stmt.setLong(2, sourceSizeID);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			ProductConversionSize size = readRow(rs);
			// The code is set only when the line has a destination size, since readColumns leaves
			// it null for a SQL null.
			if (size.getDestinationSizeDefinition() != null) {
				size.getDestinationSizeDefinition().setCode(rs.getString(7));
			}
			return size;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}

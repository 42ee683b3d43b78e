package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * The customers' product conversions (PRODUCTCONVERSION): the customer's product (PRODUCT_ID) is phased out for the
 * product it converts to (CONVERTTOPRODUCT_ID); its lines and finishing methods are PDProductConversionLine's and
 * PDProductConversionFM's.
 */
@Repository
public class PDProductConversion extends PDTable<ProductConversion> implements IPDProductConversion {

	public PDProductConversion() {
		super("PRODUCTCONVERSION", "PRODUCTCONVERSION_ID");
	}

	@Override
	protected ProductConversion newRow(long id) {
		return new ProductConversion(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ProductConversion po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ProductConversion po) throws SQLException {
		return index;
	}

	public boolean checkProductConversionForMoveWearerEmployment(long customerID, long wearerEmploymentID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductConversion.checkProductConversionForMoveWearerEmployment");
	}

	public boolean existsProductConversion(long customerId, long sourceProductId, long destinationProductId, long sourceSizeDefId, long destinationSizeDefId, long wearerInvId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductConversion.existsProductConversion");
	}

	public HashMap<ProductSizeDTO, ArrayList<Long>> getAllProductConversionForScannedUI(long custID, long destProdID, long destSizeID, long wiID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductConversion.getAllProductConversionForScannedUI");
	}

	/** The number of product conversion lines that phase the customer's product list line out or in. */
	public int getNumberOfDependentRecords(ProductListPerCustomer productListPerCustomer) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from PRODUCTCONVERSIONLINE where SOURCEPLPC_ID = ? or DESTINATIONPLPC_ID = ?");
			stmt.setLong(1, productListPerCustomer.getID());
			stmt.setLong(2, productListPerCustomer.getID());
			rs = stmt.executeQuery();
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** The customer's conversions of the product to the product it converts to; -1 leaves either product open. */
	public Collection<ProductConversion> getProductConversion(long customerID, long productID, long convertToProductID) throws ServerArchipelException {
		ArrayList<ProductConversion> conversions = new ArrayList<ProductConversion>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(select + " where CUSTOMER_ID = ? and (? = -1 or PRODUCT_ID = ?)"
					+ " and (? = -1 or CONVERTTOPRODUCT_ID = ?) order by PRODUCTCONVERSION_ID");
			stmt.setLong(1, customerID);
			stmt.setLong(2, productID);
			stmt.setLong(3, productID);
			stmt.setLong(4, convertToProductID);
			stmt.setLong(5, convertToProductID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				conversions.add(readRow(rs));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return conversions;
	}

	public DTOProductConversion getProductConversionDTO(long customerID, long productID, boolean addMode, int conversionType, long distributionPointID, boolean forMoveWearerEmployment) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductConversion.getProductConversionDTO");
	}

	public DTOProductConversion getProductConversionDTO(long custID, long prodID, boolean addMode, long distributionPointId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductConversion.getProductConversionDTO");
	}

	public ProductConversionSize getProductConversionForIssue(long customerID, long sourceProductID, long wearerInventoryID, long sourceSizeDefinitionID, int checkDate, boolean checkSource) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductConversion.getProductConversionForIssue");
	}
}

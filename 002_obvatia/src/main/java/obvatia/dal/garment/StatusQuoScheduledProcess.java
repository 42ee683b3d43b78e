package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class StatusQuoScheduledProcess {

	public Object runExportInvoicesToEtra(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("StatusQuoScheduledProcess.runExportInvoicesToEtra");
	}

	public Object runSQ(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("StatusQuoScheduledProcess.runSQ");
	}

	private IPricesPDHelper pricesPDHelper;

	/**
	 * The status quo of the customer's leased garments, run before its direct invoice: for each of its product list
	 * lines active today that lease (billing method 5), the garments of the line's product and size that each wearer
	 * employment of the customer has in circulation and that no lease charge not invoiced yet holds, booked in SQLEASE
	 * today at the line's rent price of today (-999, a missing price, without one).
	 */
	public void runSQLeaseFromInvoicing(long customerID) throws ServerArchipelException {
		Date today = ABSUtil.getTruncSysdate();
		ArrayList<ProductListPerCustomer> leaseLines = new ArrayList<ProductListPerCustomer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PRODUCTLISTPERCUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID from PRODUCTLISTPERCUSTOMER"
					+ " where CUSTOMER_ID = ? and BILLINGMETHOD = 5 and DATEACTIVE <= ? and (DATEINACTIVE is null or DATEINACTIVE > ?) order by PRODUCTLISTPERCUSTOMER_ID");
			stmt.setLong(1, customerID);
			stmt.setDate(2, today);
			stmt.setDate(3, today);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductListPerCustomer plpc = new ProductListPerCustomer(rs.getLong(1));
				plpc.setCustomerID(customerID);
				plpc.setProduct(new Product(rs.getLong(2)));
				long sizeDefinitionID = rs.getLong(3);
				plpc.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
				leaseLines.add(plpc);
			}
			DbUtils.close(rs, stmt);
			rs = null;
			stmt = Transaction.getConnection().prepareStatement("insert into SQLEASE (SQLEASE_ID, CUSTOMER_ID, WEAREREMPLOYMENT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID,"
					+ " SIZEDEFINITION_ID, LEASEDATE, QUANTITY, PRICE, TIMESTAMP) select SQLEASE_SEQ.nextval, W.CUSTOMER_ID, WI.WEAREREMPLOYMENT_ID,"
					+ " WE.DISTRIBUTIONPOINT_ID, WI.PRODUCT_ID, WI.SIZEDEFINITION_ID, ?, WI.CIRCINVENTORY, ?, CURRENT_TIMESTAMP from WEARERINVENTORY WI"
					+ " join WEAREREMPLOYMENT WE on WE.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID join WEARER W on W.WEARER_ID = WE.WEARER_ID"
					+ " where W.CUSTOMER_ID = ? and WI.PRODUCT_ID = ? and (? = -1 or WI.SIZEDEFINITION_ID = ?) and WI.ISACTIVE = 'Y' and WI.CIRCINVENTORY > 0"
					+ " and not exists (select 1 from SQLEASE SL where SL.CUSTOMER_ID = W.CUSTOMER_ID and SL.WEAREREMPLOYMENT_ID = WI.WEAREREMPLOYMENT_ID"
					+ " and SL.PRODUCT_ID = WI.PRODUCT_ID and SL.SIZEDEFINITION_ID = WI.SIZEDEFINITION_ID and SL.INVOICEHEADER_ID is null)");
			for (ProductListPerCustomer plpc : leaseLines) {
				GenericPrice rentPrice = pricesPDHelper.findPrice(2, plpc, today);
				long sizeDefinitionID = plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getID() : -1L;
				stmt.setDate(1, today);
				stmt.setDouble(2, rentPrice != null ? rentPrice.getPrice() : -999.0);
				stmt.setLong(3, customerID);
				stmt.setLong(4, plpc.getProduct().getID());
				stmt.setLong(5, sizeDefinitionID);
				stmt.setLong(6, sizeDefinitionID);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}

package obvatia.dal.garment;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.product.Supplier;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The rows of WORKORDERLINE. */
@Repository
public class PDWorkOrderLine extends PDTable<WorkOrderLine> implements IPDWorkOrderLine {

	public PDWorkOrderLine() {
		super("WORKORDERLINE", "WORKORDERLINE_ID", "CODEUNIQUELY", "COMPLETIONDATE", "DEFAULTSUPPLIER_ID", "DISCOUNT", "EMBLEMTEMPLATE_ID", "EXPECTEDDATE", "FINISHINGMETHOD_ID", "INSTRUCTIONS", "INTERNALSHIPPINGDATE", "PREWASH", "PRODUCT_ID", "QUANTITYCANCELLED", "QUANTITYFILLED", "QUANTITYORDERED", "QUANTITYRETURNED", "REASONCODE_ID", "REQUESTEDGRADE_ID", "SALESPRICE", "SIZEDEFINITION_ID", "STARTRENTDATE", "WEARERGARMENTBUDGETVALUE", "WORKORDER_ID");
	}

	@Override
	protected WorkOrderLine newRow(long id) {
		return new WorkOrderLine(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WorkOrderLine po) throws SQLException {
		long id;
		po.setCodeUniquely("Y".equals(rs.getString(index++)));
		po.setCompletionDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setDefaultSupplier(rs.wasNull() ? null : new Supplier(id));
		po.setDiscount(rs.getDouble(index++));
		id = rs.getLong(index++);
		po.setEmblemTemplate(rs.wasNull() ? null : new EmblemTemplate(id));
		po.setExpectedDate(rs.getDate(index++));
		id = rs.getLong(index++);
		po.setFinishingMethod(rs.wasNull() ? null : new PersistentObjectDesc(id));
		po.setInstructions(rs.getString(index++));
		po.setInternalShippingDate(rs.getDate(index++));
		po.setPrewash(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(id));
		po.setQuantityCancelled(rs.getInt(index++));
		po.setQuantityFilled(rs.getInt(index++));
		po.setQuantityOrdered(rs.getDouble(index++));
		po.setQuantityReturned(rs.getString(index++));
		id = rs.getLong(index++);
		po.setReasonCode(rs.wasNull() ? null : new ReasonCode(id));
		id = rs.getLong(index++);
		po.setRequestedGrade(rs.wasNull() ? null : new QualityGrade(id));
		po.setSalesPrice(rs.getDouble(index++));
		id = rs.getLong(index++);
		po.setSizeDefinition(rs.wasNull() ? null : new PersistentObjectDesc(id));
		po.setStartRentDate(rs.getDate(index++));
		po.setWearerGarmentBudgetValue(rs.getDouble(index++));
		id = rs.getLong(index++);
		po.setWorkOrder(rs.wasNull() ? null : new WorkOrder(id));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WorkOrderLine po) throws SQLException {
		stmt.setString(index++, po.isCodeUniquely() ? "Y" : "N");
		stmt.setDate(index++, po.getCompletionDate());
		setID(stmt, index++, po.getDefaultSupplier());
		stmt.setDouble(index++, po.getDiscount());
		setID(stmt, index++, po.getEmblemTemplate());
		stmt.setDate(index++, po.getExpectedDate());
		setID(stmt, index++, po.getFinishingMethod());
		stmt.setString(index++, po.getInstructions());
		stmt.setDate(index++, po.getInternalShippingDate());
		stmt.setInt(index++, po.getPrewash());
		setID(stmt, index++, po.getProduct());
		stmt.setInt(index++, po.getQuantityCancelled());
		stmt.setInt(index++, po.getQuantityFilled());
		stmt.setDouble(index++, po.getQuantityOrdered());
		stmt.setString(index++, po.getQuantityReturned());
		setID(stmt, index++, po.getReasonCode());
		setID(stmt, index++, po.getRequestedGrade());
		stmt.setDouble(index++, po.getSalesPrice());
		setID(stmt, index++, po.getSizeDefinition());
		stmt.setDate(index++, po.getStartRentDate());
		stmt.setDouble(index++, po.getWearerGarmentBudgetValue());
		setID(stmt, index++, po.getWorkOrder());
		return index;
	}

	@Override
	public int calculateWOLPrewash(long woOrigin, Date date, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		throw new UnsupportedOperationException("calculateWOLPrewash");
	}

	@Override
	public ArrayList changeFinishingMethod(long iD, long id1, long id2, long id3, long id4, long id5, long sizeStarID) throws ServerArchipelException {
		throw new UnsupportedOperationException("changeFinishingMethod");
	}

	@Override
	public boolean existsWOsForPurchaseOrderHeaders(ArrayList purchaseOrderHeaders) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsWOsForPurchaseOrderHeaders");
	}

	@Override
	public int getHighestPriorityReserved(long workOrderLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getHighestPriorityReserved");
	}

	@Override
	public ArrayList getPurchaseWorkOrderLinesWebSrv(long iD) throws ServerArchipelException {
		throw new UnsupportedOperationException("getPurchaseWorkOrderLinesWebSrv");
	}

	@Override
	public ArrayList getReservationsPerWorkOrderLine(long workOrderLineID, boolean billToRelatedCustomerNo, long customerID, boolean flag3, long prodIDfilter, long sizeIDfilter) throws ServerArchipelException {
		throw new UnsupportedOperationException("getReservationsPerWorkOrderLine");
	}

	@Override
	public WorkOrderLine getStockDeliveryLine(int woID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getStockDeliveryLine");
	}

	@Override
	public ArrayList getWorkOrderIDsForReport(long stockRoomID, String languageCode, ArrayList worders) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderIDsForReport");
	}

	@Override
	public ArrayList getWorkOrderIDsPerPurchaseOrderIDs(long poID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getWorkOrderIDsPerPurchaseOrderIDs");
	}

	@Override
	public boolean isPriorityFound(long workOrderLineID, int priority) throws ServerArchipelException {
		throw new UnsupportedOperationException("isPriorityFound");
	}

	@Override
	public ArrayList getLinesToInvoiceForSalesCreditNotes(BusinessUnit invoiceBU, Customer customer, ArrayList<WorkOrder> workOrders, boolean withEmblems) throws ServerArchipelException {
		throw new UnsupportedOperationException("getLinesToInvoiceForSalesCreditNotes");
	}
}

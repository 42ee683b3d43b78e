package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.DTOStockReservationPerGradeForReplenishment;
import obvatia.bl.garment.OOSRestriction;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.SrpgApparelCenter;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The reservations per quality grade of a stock definition (STOCKRESERVATIONPERGRADE): the non-unique quantity in stock and the quantities ordered. */
@Repository
public class PDStockReservationPerGrade extends PersistenceDelegate<StockReservationPerGrade> implements IPDStockReservationPerGrade {

	private static final String COLUMNS = "STOCKDEFINITIONPERITEM_ID, QUALITYGRADE_ID, QTYNONUNIQUE, QTYNONUNIQUEORDERED, QTYNONUNIQUEORDEREDDIRECTISSUE, QTYUNIQUEORDERED, QTYUNIQUEORDEREDDIRECTISSUE, SYSTEMUSER_ID, TIMESTAMP";
	private static final String SELECT = "select STOCKRESERVATIONPERGRADE_ID, " + COLUMNS + " from STOCKRESERVATIONPERGRADE";

	public PDStockReservationPerGrade() {
		CREATE = "insert into STOCKRESERVATIONPERGRADE (STOCKRESERVATIONPERGRADE_ID, " + COLUMNS + ") values (" + getParams(10) + ")";
		STORE = "update STOCKRESERVATIONPERGRADE set STOCKDEFINITIONPERITEM_ID = ?, QUALITYGRADE_ID = ?, QTYNONUNIQUE = ?, QTYNONUNIQUEORDERED = ?, QTYNONUNIQUEORDEREDDIRECTISSUE = ?, QTYUNIQUEORDERED = ?, QTYUNIQUEORDEREDDIRECTISSUE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where STOCKRESERVATIONPERGRADE_ID = ?";
		REMOVE = "delete from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ?";
		LOAD = SELECT + " where STOCKRESERVATIONPERGRADE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from STOCKRESERVATIONPERGRADE where STOCKRESERVATIONPERGRADE_ID = ? for update";
	}

	static StockReservationPerGrade read(ResultSet rs, StockReservationPerGrade po) throws SQLException {
		po.setID(rs.getLong(1));
		long refID2 = rs.getLong(2);
		po.setStockDefinitionPerItem(rs.wasNull() ? null : new StockDefinitionPerItem(refID2));
		long refID3 = rs.getLong(3);
		po.setQualityGrade(rs.wasNull() ? null : new QualityGrade(refID3));
		po.setQtyNonUnique(rs.getInt(4));
		po.setQtyNonUniqueOrdered(rs.getInt(5));
		po.setQtyNonUniqueOrderedDirectIssue(rs.getInt(6));
		po.setQtyUniqueOrdered(rs.getInt(7));
		po.setQtyUniqueOrderedDirectIssue(rs.getInt(8));
		po.setSystemUserID(rs.getLong(9));
		po.setTimestamp(rs.getTimestamp(10));
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, StockReservationPerGrade po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	private long createOrStore(PreparedStatement stmt, StockReservationPerGrade po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "STOCKRESERVATIONPERGRADE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getStockDefinitionPerItem() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getStockDefinitionPerItem().getID());
		}
		if (po.getQualityGrade() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getQualityGrade().getID());
		}
		stmt.setInt(index++, po.getQtyNonUnique());
		stmt.setInt(index++, po.getQtyNonUniqueOrdered());
		stmt.setInt(index++, po.getQtyNonUniqueOrderedDirectIssue());
		stmt.setInt(index++, po.getQtyUniqueOrdered());
		stmt.setInt(index++, po.getQtyUniqueOrderedDirectIssue());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, StockReservationPerGrade po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, StockReservationPerGrade po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getCollection");
	}

	@Override
	public void checkTimestampNoLocking(PersistentObject persistentObject) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.checkTimestampNoLocking");
	}

	@Override
	public PersistentObject getStockReservationPerGrade(long firstId, long secondId, long thirdId, boolean customerID, long fourthId, long fifthId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getStockReservationPerGrade");
	}

	@Override
	public ArrayList getMixedStockReservationsPerGrade(long firstId, long secondId, long thirdId, boolean firstFlag, boolean secondFlag, long fourthId, int value, long fifthId, boolean thirdFlag, long sixthId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getMixedStockReservationsPerGrade");
	}

	@Override
	public long getNUQuantityOnStock(long firstId, long secondId, long thirdId, int stockQuantityPriorityLimit, long fourthId, boolean includeAlternativeSize, long fifthId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getNUQuantityOnStock");
	}

	@Override
	public void updateQtyNONUnique(long id, int quantity) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.updateQtyNONUnique");
	}

	@Override
	public void updateQtyNONUniqueReserved(long id, long firstQuantity, long secondQuantity) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.updateQtyNONUniqueReserved");
	}

	@Override
	public int getAvailableNUQuantityForWO(long workOrderLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getAvailableNUQuantityForWO");
	}

	@Override
	public ArrayList getSizesReserved(long firstId, long secondId, boolean firstFlag, long thirdId, boolean secondFlag, boolean thirdFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSizesReserved");
	}

	@Override
	public ArrayList getSizesReserved(SelectionCriteria criteria, long firstId, long secondId, boolean firstFlag, long thirdId, boolean secondFlag, boolean thirdFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSizesReserved");
	}

	@Override
	public ArrayList getSizesReserved(long firstId, long secondId, boolean firstFlag, long thirdId, boolean secondFlag, long fourthId, long fifthId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSizesReserved");
	}

	@Override
	public ArrayList getSizesReserved(long firstId, long secondId, boolean firstFlag, long thirdId, boolean secondFlag, long fourthId, long fifthId, boolean thirdFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSizesReserved");
	}

	@Override
	public ArrayList getSizesReserved(SelectionCriteria criteria, long firstId, long secondId, boolean firstFlag, long thirdId, boolean secondFlag, long fourthId, long fifthId, boolean thirdFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSizesReserved");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria criteria, boolean onlyActive) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getCollection");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria criteria, boolean firstFlag, boolean secondFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getCollection");
	}

	@Override
	public void updateQtyOrderedDirectIssue(long id, int quantity, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.updateQtyOrderedDirectIssue");
	}

	@Override
	public ArrayList getAllProductsForMoveStockWithinStockroom(long firstId, String firstFilter, String secondFilter, String thirdFilter, String fourthFilter, int stockGradeType, boolean firstFlag, boolean secondFlag, long secondId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getAllProductsForMoveStockWithinStockroom");
	}

	@Override
	public ArrayList getCollectionForMoveStockWithinStockroomProcess(long firstId, long secondId, String firstFilter, String secondFilter, String thirdFilter, String fourthFilter, int value, boolean firstFlag, boolean secondFlag, long thirdId, boolean thirdFlag, ArrayList items) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getCollectionForMoveStockWithinStockroomProcess");
	}

	@Override
	public PersistentObject getStockReservationPerGrade(long firstId, long secondId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getStockReservationPerGrade");
	}

	@Override
	public ArrayList getProductsInStockForGrid(SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getProductsInStockForGrid");
	}

	@Override
	public ArrayList getStockReservationPerGradeForApparelCenter(ArrayList items, int value) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getStockReservationPerGradeForApparelCenter");
	}

	@Override
	public void updateQtyOrderedDirectIssue(long id, int firstQuantity, int secondQuantity, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.updateQtyOrderedDirectIssue");
	}

	@Override
	public int getProductPercentageForSRPG(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getProductPercentageForSRPG");
	}

	@Override
	public StockReservationPerGrade getStockReservationPerGradeFirstLocation(long firstId, long secondId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getStockReservationPerGradeFirstLocation");
	}

	@Override
	public void updateQtyOrdered(long id, int quantity, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.updateQtyOrdered");
	}

	@Override
	public ArrayList<SrpgApparelCenter> getStockReservationPerGradeForPickedOrdersAC(ArrayList<Long> ids) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getStockReservationPerGradeForPickedOrdersAC");
	}

	@Override
	public QualityGrade getSRGQuality(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSRGQuality");
	}

	@Override
	public ArrayList getMixedStockReservationsPerGradePerLocation(long firstId, long secondId, long thirdId, boolean firstFlag, boolean secondFlag, long fourthId, int stockQuantityPriorityLimit, long fifthId, boolean thirdFlag, long sixthId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getMixedStockReservationsPerGradePerLocation");
	}

	@Override
	public SizeDefinition getSRGSize(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSRGSize");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria criteria, boolean firstFlag, boolean secondFlag, boolean thirdFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getCollection");
	}

	@Override
	public ArrayList getSDIListForPurchasingExternal(int firstValue, long id, int secondValue, int thirdValue, boolean firstFlag, SelectionCriteria criteria, boolean secondFlag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSDIListForPurchasingExternal");
	}

	@Override
	public ArrayList getSDIListForPurchasingInternal(int firstValue, long id, int secondValue, int thirdValue, SelectionCriteria criteria) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSDIListForPurchasingInternal");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria criteria, boolean firstFlag, boolean secondFlag, boolean thirdFlag, ArrayList items) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getCollection");
	}

	@Override
	public StockReservationPerGrade getStockInfoForPickingAssistant(long id) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getStockInfoForPickingAssistant");
	}

	@Override
	public boolean checkOutOfService(long firstId, long secondId, long thirdId, long fourthId, Boolean isRelatedCustomer, long fifthId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.checkOutOfService");
	}

	@Override
	public OOSRestriction getRestrictionForOOSAction(long firstId, long secondId, long thirdId, long fourthId, Boolean flag, long fifthId, long sixthId) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getRestrictionForOOSAction");
	}

	@Override
	public long getQtyReserved(StockReservationPerGrade stockReservation, int firstValue, boolean flag, int secondValue) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getQtyReserved");
	}

	@Override
	public long getQtyReservedAlreadyOrdered(StockReservationPerGrade stockReservation, int firstValue, boolean flag, int secondValue) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getQtyReservedAlreadyOrdered");
	}

	@Override
	public long getPhysicalOnStock(StockReservationPerGrade stockReservation, int firstValue, boolean flag, int secondValue) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getPhysicalOnStock");
	}

	@Override
	public long getQuantityOrdered(StockDefinitionPerItem stockDefinition, StockReservationPerGrade stockReservation, long firstId, long secondId, long thirdId, long fourthId, long fifthId) throws SQLException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getQuantityOrdered");
	}

	@Override
	public long getQuantityToOrder(StockDefinitionPerItem stockDefinition, StockReservationPerGrade stockReservation) throws SQLException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getQuantityToOrder");
	}

	@Override
	public void reduceGlobalReservation(int firstValue, int secondValue, long id) throws SQLException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.reduceGlobalReservation");
	}

	@Override
	public ArrayList<DTOStockReservationPerGradeForReplenishment> getSRGListForWorkOrderReplenishment(long id, int value, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.getSRGListForWorkOrderReplenishment");
	}

	@Override
	public StockReservationPerGrade createSRGForPurchaseRequisition(StockDefinitionPerItem stockDefinition, PurchaseRequisition purchaseRequisition) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDStockReservationPerGrade.createSRGForPurchaseRequisition");
	}

	@Override
	public long getSumQtyNonUnique(long stockReservationPerGradeID) throws ServerArchipelException {
		Object quantity = selectValue("select srg.QTYNONUNIQUE + coalesce((select sum(sq.QTYNONUNIQUE) from STOCKQUANTITY sq where sq.STOCKRESERVATIONPERGRADE_ID = srg.STOCKRESERVATIONPERGRADE_ID), 0)"
				+ " from STOCKRESERVATIONPERGRADE srg where srg.STOCKRESERVATIONPERGRADE_ID = ?", stockReservationPerGradeID);
		return quantity == null ? 0 : ((Number) quantity).longValue();
	}

	@Override
	public ArrayList<StockReservationPerGrade> getCollectionForMoveStock(long minStockRoomID, long maxStockRoomID, String minProduct, String maxProduct,
			String minSize, String maxSize, long qualityGradeID, boolean customerOwned, boolean customerRelated, long customerID) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder(SELECT + " where STOCKDEFINITIONPERITEM_ID in (select sdi.STOCKDEFINITIONPERITEM_ID"
				+ " from STOCKDEFINITIONPERITEM sdi, PRODUCT p, SIZEDEFINITION sd where p.PRODUCT_ID = sdi.PRODUCT_ID and sd.SIZEDEFINITION_ID = sdi.SIZEDEFINITION_ID"
				+ " and sdi.STOCKROOM_ID >= ?");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(Long.valueOf(minStockRoomID));
		if (maxStockRoomID > 0) {
			sql.append(" and sdi.STOCKROOM_ID <= ?");
			params.add(Long.valueOf(maxStockRoomID));
		}
		String[] columns = {"p.CODE >= ?", "p.CODE <= ?", "sd.CODE >= ?", "sd.CODE <= ?"};
		String[] bounds = {minProduct, maxProduct, minSize, maxSize};
		for (int i = 0; i < bounds.length; i++) {
			if (bounds[i] != null && bounds[i].length() > 0) {
				sql.append(" and ").append(columns[i]);
				params.add(bounds[i]);
			}
		}
		if (customerOwned || customerRelated) {
			sql.append(" and sdi.CUSTOMEROWNED = ? and sdi.CUSTOMER_ID = ?");
			params.add(customerOwned ? "Y" : "N");
			params.add(Long.valueOf(customerID));
		} else {
			sql.append(" and sdi.CUSTOMEROWNED = 'N' and sdi.CUSTOMER_ID is null");
		}
		sql.append(")");
		if (qualityGradeID > 0) {
			sql.append(" and QUALITYGRADE_ID = ?");
			params.add(Long.valueOf(qualityGradeID));
		}
		ArrayList<StockReservationPerGrade> result = new ArrayList<StockReservationPerGrade>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.append(" order by STOCKRESERVATIONPERGRADE_ID").toString());
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(i + 1, params.get(i));
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(read(rs, new StockReservationPerGrade()));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void reserveQtyNonUnique(long stockReservationPerGradeID, int quantity) throws ServerArchipelException {
		update("update STOCKRESERVATIONPERGRADE set QTYNONUNIQUERESERVED = QTYNONUNIQUERESERVED + ? where STOCKRESERVATIONPERGRADE_ID = ?", quantity,
				stockReservationPerGradeID);
	}
}

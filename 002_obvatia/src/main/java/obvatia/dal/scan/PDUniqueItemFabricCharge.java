/*
 * Maps rows of UNIQUEITEMFABRICCHARGE to UniqueItemFabricCharge objects through PDTable, which is
 * given the table, its key column and three data columns. readColumns and bindColumns must handle
 * those columns in that same order. Two queries list one item's charges for a rag flag and tell
 * whether a fabric charge is used on any item.
 */
package obvatia.dal.scan;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.scan.UniqueItemFabricCharge;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The fabric charges of a unique item (UNIQUEITEMFABRICCHARGE), those of the item as a rag apart (RAG 'Y'). */
@Repository
public class PDUniqueItemFabricCharge extends PDTable<UniqueItemFabricCharge> implements IPDUniqueItemFabricCharge {

	public PDUniqueItemFabricCharge() {
		// This column order is the order in which readColumns reads and bindColumns binds;
		// reordering one without the others mixes up the values.
		super("UNIQUEITEMFABRICCHARGE", "UNIQUEITEMFABRICCHARGE_ID", "UNIQUEITEM_ID", "FABRICCHARGE_ID", "RAG");
	}

	@Override
	protected UniqueItemFabricCharge newRow(long id) {
		return new UniqueItemFabricCharge(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, UniqueItemFabricCharge charge) throws SQLException {
		charge.setUniqueItemID(rs.getLong(index++));
		charge.setFabricChargeID(rs.getLong(index++));
		// Only "Y" reads as true; "N", null or any other value reads as false.
		charge.setRag("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, UniqueItemFabricCharge charge) throws SQLException {
		stmt.setLong(index++, charge.getUniqueItemID());
		stmt.setLong(index++, charge.getFabricChargeID());
		stmt.setString(index++, charge.isRag() ? "Y" : "N");
		return index;
	}

	public List<UniqueItemFabricCharge> getUniqueItemFabricCharge(long itemID, boolean rag) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Both conditions are joined with AND, so only rows of that item with that rag flag come
		// back.
		sc.addCondition("UNIQUEITEM_ID", SelectionCriteria.EQUAL, Long.valueOf(itemID), SelectionCriteria.AND);
		sc.addCondition("RAG", SelectionCriteria.EQUAL, rag ? "Y" : "N", SelectionCriteria.AND);
		return getCollection(sc);
	}

	public boolean isFabricChargeUsedOnUniqueItem(long fabricChargeID) throws ServerArchipelException {
		// True as soon as one row refers to the fabric charge, whatever its item or rag flag.
		return selectLong("select count(*) from UNIQUEITEMFABRICCHARGE where FABRICCHARGE_ID = ?", 0, fabricChargeID) > 0;
	}
}

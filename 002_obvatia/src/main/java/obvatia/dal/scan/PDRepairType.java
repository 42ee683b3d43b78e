/*
 * Maps repair types to their code and category columns for PDCodeTable, and adds a lookup of the
 * types of one category.
 */
package obvatia.dal.scan;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.scan.RepairType;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The types of repair (REPAIRTYPE, REPAIRHISTORY.REPAIRTYPE_ID), each of a category, by code. */
@Repository
public class PDRepairType extends PDCodeTable<RepairType> implements IPDRepairType {

	public PDRepairType() {
		super("REPAIRTYPE", "CATEGORY");
	}

	@Override
	protected RepairType newRow(long id) {
		return new RepairType(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, RepairType repairType) throws SQLException {
		// Reads the code and then the category from the given index and returns the next free
		// index. Starting at 2, the code comes from 2, the category from 3, and 4 is returned;
		// bindColumns must keep this same order.
		repairType.setCode(rs.getString(index++));
		repairType.setCategory(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, RepairType repairType) throws SQLException {
		stmt.setString(index++, repairType.getCode());
		stmt.setInt(index++, repairType.getCategory());
		return index;
	}

	/** The repair types of the category that a garment's repair pointer shows (value), or all of them for -1. */
	public ArrayList getCollectionForRepairPointer(int value) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// -1 adds no condition, so the empty criteria select every repair type.
		if (value != -1) {
			sc.addCondition("CATEGORY", SelectionCriteria.EQUAL, Integer.valueOf(value), SelectionCriteria.AND);
		}
		return getCollection(sc);
	}
}

/*
 * Maps WORKORDERLINEEMBLEM rows to WorkOrderLineEmblem objects for the PDGarmentTable base class.
 * The constructor names the table, its id column and three data columns; newRow, readColumns and
 * bindColumns supply the object and those column values in the same order. loadAll reads the
 * emblems of one work order line through the base class's selectRows.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The emblems of the work order lines (WORKORDERLINEEMBLEM): the emblem product and size, the quantity issued. */
@Repository
public class PDWorkOrderLineEmblem extends PDGarmentTable<WorkOrderLineEmblem> implements IPDWorkOrderLineEmblem {

	public PDWorkOrderLineEmblem() {
		super("WORKORDERLINEEMBLEM", "WORKORDERLINEEMBLEM_ID", "PRODUCT_ID", "QTYISSUED", "SIZEDEFINITION_ID");
	}

	@Override
	protected WorkOrderLineEmblem newRow(long id) {
		return new WorkOrderLineEmblem(id);
	}

	/**
	 * Reads PRODUCT_ID, QTYISSUED and SIZEDEFINITION_ID from index on and returns the next free
	 * index, so 2 in gives 5 back. getLong reports a SQL NULL as 0, so wasNull after it turns a
	 * NULL into a null reference rather than an object with id 0.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, WorkOrderLineEmblem po) throws SQLException {
		long id;
		id = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(id));
		po.setQtyIssued(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		return index;
	}

	/**
	 * Binds the same three columns in the order the constructor names them and returns the next
	 * index; setID takes the referenced product and size objects.
	 */
	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WorkOrderLineEmblem po) throws SQLException {
		setID(stmt, index++, po.getProduct());
		stmt.setInt(index++, po.getQtyIssued());
		setID(stmt, index++, po.getSizeDefinition());
		return index;
	}

	/** The emblems of the work order line. */
	@Override
	public ArrayList<WorkOrderLineEmblem> loadAll(long iD) throws ServerArchipelException {
		// Ordering by the emblem id keeps the list in a fixed order from call to call.
		return selectRows("WORKORDERLINE_ID = ? order by WORKORDERLINEEMBLEM_ID", iD);
	}
}

/*
 * Maps the MISTURNOVERSEGMENT table's code and description columns onto MISTurnoverSegment objects
 * through PDTable, which calls newRow, readColumns and bindColumns for each row. The two column
 * methods walk the same two columns in the order the constructor lists them after its second
 * argument.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.MISTurnoverSegment;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The turnover segments of the management information system interface (MISTURNOVERSEGMENT). */
@Repository
public class PDMISTurnoverSegment extends PDTable<MISTurnoverSegment> implements IPDMISTurnoverSegment {

	public PDMISTurnoverSegment() {
		super("MISTURNOVERSEGMENT", "CODE", "CODE", "DESCRIPTION");
	}

	@Override
	protected MISTurnoverSegment newRow(long id) {
		return new MISTurnoverSegment(id);
	}

	/**
	 * Reads from the given index on and returns the index after the last column read, so the
	 * columns must stay in the constructor's order.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, MISTurnoverSegment segment) throws SQLException {
		segment.setCode(rs.getString(index++));
		segment.setStrDescription(rs.getString(index++));
		return index;
	}

	/**
	 * Binds from the given index on in the same order readColumns reads, and returns the next free
	 * index.
	 */
	@Override
	protected int bindColumns(PreparedStatement stmt, int index, MISTurnoverSegment segment) throws SQLException {
		stmt.setString(index++, segment.getCode());
		stmt.setString(index++, segment.getStrDescription());
		return index;
	}

	/** The segments that meet the criteria (a SelectionCriteria; null: all), by code. */
	public ArrayList getCollection(Object sc) throws ServerArchipelException {
		// A criteria of another type fails the cast with a ClassCastException, while null passes
		// the cast.
		return getCollection((SelectionCriteria) sc);
	}
}

/*
 * Delegate for CUSTOMERGARMENTDISPENSER, whose only mapped column besides the key is INTERFACEI;
 * read and bind move that integer in the position the constructor lists it.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.CustomerGarmentDispenser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The garment dispensers that serve a customer (CUSTOMERGARMENTDISPENSER). */
@Repository
public class PDCustomerGarmentDispenser extends PDGarmentTable<CustomerGarmentDispenser> implements IPDCustomerGarmentDispenser {

	public PDCustomerGarmentDispenser() {
		super("CUSTOMERGARMENTDISPENSER", "CUSTOMERGARMENTDISPENSER_ID", "INTERFACEI");
	}

	@Override
	protected CustomerGarmentDispenser newRow(long id) {
		return new CustomerGarmentDispenser(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerGarmentDispenser po) throws SQLException {
		// getInt gives 0 for SQL NULL, so a missing INTERFACEI reads as 0 and is written back as
		// 0.
		po.setInterfaceI(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerGarmentDispenser po) throws SQLException {
		stmt.setInt(index++, po.getInterfaceI());
		return index;
	}
}

/*
 * Maps the single text column of CONTACTWAV to ContactWav objects for the generic table base,
 * which reads and writes rows through newRow, readColumns and bindColumns.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.ContactWav;
import obvatia.dal.PDTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

@Repository
public class PDContactWav extends PDTable<ContactWav> implements IPDContactWav {

	public PDContactWav() {
		super("CONTACTWAV", "CONTACTWAV_ID", "CONTACTWAV");
	}

	@Override
	protected ContactWav newRow(long id) {
		return new ContactWav(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ContactWav po) throws SQLException {
		po.setContactWav(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ContactWav po) throws SQLException {
		stmt.setString(index++, po.getContactWav());
		return index;
	}

	@Override
	protected long newID(ContactWav po) throws SQLException {
		// An object that already has a positive ID keeps it as its key, e.g. ID 42 is inserted as
		// 42; an ID of 0 or below gets a new one from the base class.
		return po.getID() > 0 ? po.getID() : super.newID(po);
	}
}

package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.delivery.ConsignmentNote;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The consignment notes that the web portal lists for a customer. Nothing names what a note holds (the bean has no
 * field, no SQL reads a table of them; a packing note keeps only its note's id), so the list throws, as do the calls
 * on one row.
 */
@Repository
public class PDConsignmentNote extends PersistenceDelegate<ConsignmentNote> implements IPDConsignmentNote {

	public ArrayList<ConsignmentNote> getConsignmentNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDConsignmentNote.getConsignmentNotesForWeb");
	}

	@Override
	public long create(PreparedStatement stmt, ConsignmentNote note, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDConsignmentNote.create");
	}

	@Override
	public void store(PreparedStatement stmt, ConsignmentNote note, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDConsignmentNote.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ConsignmentNote note) throws Exception {
		throw new UnsupportedOperationException("PDConsignmentNote.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDConsignmentNote.getCollection");
	}
}

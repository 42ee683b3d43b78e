package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.bl.customer.Language;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The ordered and used OR packs of the web portal's OR scan dialog. Nothing names what such a row holds (the bean has
 * no field, no SQL reads a table of it), so its list throws, as do the calls on one row.
 */
@Repository
public class PDOrderedUsedORPack extends PersistenceDelegate<OrderedUsedORPack> implements IPDOrderedUsedORPack {

	public ArrayList<OrderedUsedORPack> getCollectionForWeb(SelectionCriteria sc, Language language) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDOrderedUsedORPack.getCollectionForWeb");
	}

	@Override
	public long create(PreparedStatement stmt, OrderedUsedORPack pack, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDOrderedUsedORPack.create");
	}

	@Override
	public void store(PreparedStatement stmt, OrderedUsedORPack pack, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDOrderedUsedORPack.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OrderedUsedORPack pack) throws Exception {
		throw new UnsupportedOperationException("PDOrderedUsedORPack.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDOrderedUsedORPack.getCollection");
	}
}

/*
 * Treats a product as a pack when PACKCONTENTS rows have its id as PACK_ID, which it checks by
 * counting them. On request it fills the pack's contents through the pack-contents delegate, using
 * a PACK_ID criterion. The count runs on every call, so it is the existence test whether or not
 * the contents are loaded.
 */
package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.ors.ProductORPack;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.product.IPDPackContents;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * A product as an OR pack: a product that holds pack contents (PACKCONTENTS.PACK_ID). The product's own columns are
 * PDProduct's; the calls on one row here throw.
 */
@Repository
public class PDProductORPack extends PersistenceDelegate<ProductORPack> implements IPDProductORPack {

	/**
	 * The delegate that loadInfo asks for the contents list; it is used only when withContents is
	 * true.
	 */
	private IPDPackContents pdPackContents;

	/** NO_DATA_FOUND when the product holds no pack contents; withContents: the pack's contents, in their order. */
	public void loadInfo(ProductORPack pack, boolean withContents) throws ServerArchipelException {
		if (selectLong("select count(*) from PACKCONTENTS where PACK_ID = ?", 0, pack.getID()) == 0) {
			ExceptionHandlerServer.handle(new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND));
		}
		if (withContents) {
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("PACK_ID", SelectionCriteria.EQUAL, Long.valueOf(pack.getID()), SelectionCriteria.AND);
			// Replaces the pack's whole contents list with what the selection returns.
			pack.setAllPackContents(pdPackContents.getCollection(sc));
		}
	}

	@Override
	public long create(PreparedStatement stmt, ProductORPack pack, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductORPack.create");
	}

	@Override
	public void store(PreparedStatement stmt, ProductORPack pack, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDProductORPack.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProductORPack pack) throws Exception {
		throw new UnsupportedOperationException("PDProductORPack.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductORPack.getCollection");
	}
}

/*
 * Lists a catalogue's products as Product objects that carry only their ids, read from
 * CATALOGUEPRODUCT. The inherited create, store, loadInfo and getCollection entry points all throw
 * UnsupportedOperationException, so only getAllProductsByCatalogue reads anything here.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.Product;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The products of each catalogue (CATALOGUEPRODUCT: CATALOGUE_ID, PRODUCT_ID); the products themselves are PDProduct's. */
@Repository
public class PDCatalogue extends PersistenceDelegate<Product> implements IPDCatalogue {

	@Override
	protected boolean isGenericDelegate() {
		return false;
	}

	/** The products (by their ids only) of the catalogue, by product code. */
	public ArrayList getAllProductsByCatalogue(long catalogueID) throws ServerArchipelException {
		ArrayList<Product> products = new ArrayList<Product>();
		// The join to PRODUCT serves only to order by product code; each value is read as a Number
		// so that any numeric type the column comes back as converts to a long.
		for (Object productID : selectColumn("select C.PRODUCT_ID from CATALOGUEPRODUCT C join PRODUCT P on P.PRODUCT_ID = C.PRODUCT_ID"
				+ " where C.CATALOGUE_ID = ? order by P.CODE", catalogueID)) {
			products.add(new Product(((Number) productID).longValue()));
		}
		return products;
	}

	/**
	 * Catalogue rows are never written, loaded or listed through the generic entry points; each of
	 * them throws.
	 */
	@Override
	public long create(PreparedStatement stmt, Product po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCatalogue.create");
	}

	@Override
	public void store(PreparedStatement stmt, Product po, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDCatalogue.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Product po) throws Exception {
		throw new UnsupportedOperationException("PDCatalogue.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDCatalogue.getCollection");
	}
}

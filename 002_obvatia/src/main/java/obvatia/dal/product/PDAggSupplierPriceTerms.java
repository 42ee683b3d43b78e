/*
 * Maps AGGSUPPLIERPRICETERMS onto AggSupplierPriceTerms through PDTable and adds two queries. Each
 * terms row carries a level and the id of the object at that level. The product-size lookup goes
 * from PRODSIZEAGGSUPPLPRODSIZE to the supplier product size and its supplier product, chooses
 * which id must equal PARENT_ID from PRICETERMSLEVEL, and then loads the matching terms by id.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** The suppliers' price terms (AGGSUPPLIERPRICETERMS), each set at a level for the object of that level (PARENT_ID). */
@Repository
public class PDAggSupplierPriceTerms extends PDTable<AggSupplierPriceTerms> implements IPDAggSupplierPriceTerms {

	public PDAggSupplierPriceTerms() {
		super("AGGSUPPLIERPRICETERMS", "TERMSLEVEL, PARENT_ID", "TERMSLEVEL", "PARENT_ID", "ACTIVE", "PRICE");
	}

	@Override
	protected AggSupplierPriceTerms newRow(long id) {
		return new AggSupplierPriceTerms(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, AggSupplierPriceTerms terms) throws SQLException {
		terms.setLevel(rs.getInt(index++));
		terms.setParentID(rs.getLong(index++));
		terms.setActive(rs.getInt(index++) == 1);
		terms.setPrice(rs.getDouble(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, AggSupplierPriceTerms terms) throws SQLException {
		stmt.setInt(index++, terms.getLevel());
		stmt.setLong(index++, terms.getParentID());
		stmt.setInt(index++, terms.isActive() ? 1 : 0);
		stmt.setDouble(index++, terms.getPrice());
		return index;
	}

	public boolean existActivePriceTermsForLevelParent(int level, long parentID) throws ServerArchipelException {
		// Binds 1 for ACTIVE. Any row makes selectValue return a value other than null, so one
		// match gives true.
		return selectValue("select 1 from AGGSUPPLIERPRICETERMS where TERMSLEVEL = ? and PARENT_ID = ? and ACTIVE = ?", level, parentID, 1) != null;
	}

	/**
	 * The active price terms of the first supplier product size (of the supplier, when one is given: not below 0) that
	 * supplies the product's size (PRODSIZEAGGSUPPLPRODSIZE), at the level that it names: of itself, its supplier
	 * product, that product's model or its supplier; null when it has none.
	 */
	public AggSupplierPriceTerms getActivePriceTermsForProductSize(long productID, long sizeID, long supplierID) throws ServerArchipelException {
		// The values follow placeholder order: 1 for ACTIVE, levels 4, 3 and 2 for the case, and
		// then the product and size ids. The supplier id, when used, must come after them because
		// its placeholder is last in the SQL.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(1, 4, 3, 2, productID, sizeID));
		// The P.SUPPLIER_ID condition is requested only for supplierID 0 or above. For -1 it is
		// not, and the linked sizes of every supplier are considered.
		String ofSupplier = onlyIf(supplierID >= 0, " and P.SUPPLIER_ID = ?", values, supplierID);
		// The join keeps only linked sizes whose level has active terms, and the order by makes
		// the choice stable. With sizes 12 and 30 linked, the terms of 12 are returned, but if 12
		// has no active terms its row drops out and 30 is used. values.toArray() spreads the list
		// into the varargs, so each entry binds to one placeholder.
		long id = selectLong("select T.AGGSUPPLIERPRICETERMS_ID from PRODSIZEAGGSUPPLPRODSIZE L join AGGSUPPLIERPRODUCTSIZE S on S.AGGSUPPLIERPRODUCTSIZE_ID"
				+ " = L.AGGSUPPLIERPRODUCTSIZE_ID join AGGSUPPLIERPRODUCT P on P.AGGSUPPLIERPRODUCT_ID = S.AGGSUPPLIERPRODUCT_ID join AGGSUPPLIERPRICETERMS T"
				+ " on T.TERMSLEVEL = S.PRICETERMSLEVEL and T.ACTIVE = ? and T.PARENT_ID = case S.PRICETERMSLEVEL when ? then S.AGGSUPPLIERPRODUCTSIZE_ID"
				+ " when ? then P.AGGSUPPLIERPRODUCT_ID when ? then P.SUPPLIERMODEL_ID else P.SUPPLIER_ID end where L.PRODUCT_ID = ?"
				+ " and L.SIZEDEFINITION_ID = ?" + ofSupplier + " order by L.AGGSUPPLIERPRODUCTSIZE_ID", -1L, values.toArray());
		// A negative id means that no linked supplier product size has active terms at its level.
		if (id < 0) {
			return null;
		}
		// Only the id is set at this point, and loadInfo runs on the object before it is returned.
		AggSupplierPriceTerms terms = new AggSupplierPriceTerms(id);
		loadInfo(terms);
		return terms;
	}
}

/*
 * Maps AGGSUPPLIERORDERINGTERMS onto AggSupplierOrderingTerms through PDTable and adds two
 * queries. Each terms row carries a level and the id of the object at that level. The lookup for a
 * supplier product size joins through its supplier product, chooses which id must equal PARENT_ID
 * from the size's ORDERTERMSLEVEL, and then loads the matching terms by id.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

/** The suppliers' ordering terms (AGGSUPPLIERORDERINGTERMS), each set at a level for the object of that level (PARENT_ID). */
@Repository
public class PDAggSupplierOrderingTerms extends PDTable<AggSupplierOrderingTerms> implements IPDAggSupplierOrderingTerms {

	public PDAggSupplierOrderingTerms() {
		super("AGGSUPPLIERORDERINGTERMS", "TERMSLEVEL, PARENT_ID", "TERMSLEVEL", "PARENT_ID", "ACTIVE", "MINIMUMQUANTITY");
	}

	@Override
	protected AggSupplierOrderingTerms newRow(long id) {
		return new AggSupplierOrderingTerms(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, AggSupplierOrderingTerms terms) throws SQLException {
		terms.setLevel(rs.getInt(index++));
		terms.setParentID(rs.getLong(index++));
		terms.setActive(rs.getInt(index++) == 1);
		terms.setMinimumQuantity(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, AggSupplierOrderingTerms terms) throws SQLException {
		stmt.setInt(index++, terms.getLevel());
		stmt.setLong(index++, terms.getParentID());
		stmt.setInt(index++, terms.isActive() ? 1 : 0);
		stmt.setInt(index++, terms.getMinimumQuantity());
		return index;
	}

	public boolean existActiveOrderingTermsForLevelParent(int level, long parentID) throws ServerArchipelException {
		// Binds 1 for ACTIVE. The result is true whenever selectValue returns anything but null,
		// so one matching row is enough and duplicates change nothing.
		return selectValue("select 1 from AGGSUPPLIERORDERINGTERMS where TERMSLEVEL = ? and PARENT_ID = ? and ACTIVE = ?", level, parentID, 1) != null;
	}

	/**
	 * The active ordering terms that a supplier product size takes: those of the level that it names, of itself, its
	 * supplier product, that product's model or its supplier; null when it has none.
	 */
	public AggSupplierOrderingTerms getActiveOrderingTermsForSupplierProductSize(long aggSupplierProductSizeID) throws ServerArchipelException {
		// After the -1L come the values in placeholder order: 1 for ACTIVE, then levels 4, 3 and 2
		// for the case, then the size id. With ORDERTERMSLEVEL 3 the terms need PARENT_ID equal to
		// the size's AGGSUPPLIERPRODUCT_ID, while a level other than 4, 3 or 2, such as 1, falls
		// to SUPPLIER_ID.
		long id = selectLong("select T.AGGSUPPLIERORDERINGTERMS_ID from AGGSUPPLIERPRODUCTSIZE S join AGGSUPPLIERPRODUCT P on P.AGGSUPPLIERPRODUCT_ID"
				+ " = S.AGGSUPPLIERPRODUCT_ID join AGGSUPPLIERORDERINGTERMS T on T.TERMSLEVEL = S.ORDERTERMSLEVEL and T.ACTIVE = ? and T.PARENT_ID ="
				+ " case S.ORDERTERMSLEVEL when ? then S.AGGSUPPLIERPRODUCTSIZE_ID when ? then P.AGGSUPPLIERPRODUCT_ID when ? then P.SUPPLIERMODEL_ID"
				+ " else P.SUPPLIER_ID end where S.AGGSUPPLIERPRODUCTSIZE_ID = ?", -1L, 1, 4, 3, 2, aggSupplierProductSizeID);
		// A negative id means that no active terms matched, for example when the size row is
		// absent or no active row exists at its level.
		if (id < 0) {
			return null;
		}
		// Only the id is set at this point, and loadInfo runs on the object before it is returned.
		AggSupplierOrderingTerms terms = new AggSupplierOrderingTerms(id);
		loadInfo(terms);
		return terms;
	}
}

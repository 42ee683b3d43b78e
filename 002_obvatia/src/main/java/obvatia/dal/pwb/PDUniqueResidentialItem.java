/*
 * Maps residents' own items to UNIQUERESIDENTIALITEM rows through the base table class and lists
 * them for the web. readColumns and bindColumns handle the resident, code, product and active flag
 * in the order the constructor names them. getUniqueGarmentsForWeb assembles a WHERE clause from
 * the selection criteria and the text filters, then binds the criteria's variables before the
 * filter texts. It returns either item DTOs or a one-element count list.
 */
package obvatia.dal.pwb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.Product;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The residents' own items (UNIQUERESIDENTIALITEM), each known by its code, of a product and of a resident (CLIENT).
 */
@Repository
public class PDUniqueResidentialItem extends PDTable<UniqueResidentialItem> implements IPDUniqueResidentialItem {

	public PDUniqueResidentialItem() {
		// The last four column names are in the order that readColumns reads and bindColumns binds
		// them; changing one of the three means changing all of them.
		super("UNIQUERESIDENTIALITEM", "IDCODE", "CLIENT_ID", "IDCODE", "PRODUCT_ID", "ACTIVE");
	}

	@Override
	protected UniqueResidentialItem newRow(long id) {
		return new UniqueResidentialItem(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, UniqueResidentialItem item) throws SQLException {
		item.setClient(new Client(rs.getLong(index++)));
		item.setIdCode(rs.getString(index++));
		item.setProduct(new Product(rs.getLong(index++)));
		// ACTIVE is stored as Y or N; any other value, null included, reads as inactive.
		item.setActive("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, UniqueResidentialItem item) throws SQLException {
		setID(stmt, index++, item.getClient());
		stmt.setString(index++, item.getIdCode());
		setID(stmt, index++, item.getProduct());
		stmt.setString(index++, item.isActive() ? "Y" : "N");
		return index;
	}

	/**
	 * The items that the criteria select (on URI, the item, C, its resident: C.CUSTOMER_ID ..., P, its product) and
	 * whose code, resident's name or product code holds each text of the filters, by resident and code; with countOnly
	 * a list of their number (an Integer) alone.
	 */
	public List getUniqueGarmentsForWeb(SelectionCriteria sc, List filters, boolean countOnly) throws ServerArchipelException {
		StringBuilder where = new StringBuilder(" where URI.CLIENT_ID is not null");
		String criteria = sc != null ? getSQLWhere(sc) : null;
		if (criteria != null) {
			where.append(" and ").append(criteria);
		}
		ArrayList<Object> texts = new ArrayList<Object>();
		if (filters != null) {
			for (Object filter : filters) {
				where.append(" and (upper(URI.IDCODE) like ? or upper(C.NAME) like ? or upper(P.CODE) like ?)");
				// A filter "ab" becomes "%AB%" and is compared against upper-cased columns, so
				// matching ignores case.
				String text = "%" + String.valueOf(filter).toUpperCase() + "%";
				texts.add(text);
				texts.add(text);
				texts.add(text);
			}
		}
		List found = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The product is left joined, so items without a product are still listed, with a null
			// product code.
			String from = " from UNIQUERESIDENTIALITEM URI join CLIENT C on C.CLIENT_ID = URI.CLIENT_ID left join PRODUCT P on P.PRODUCT_ID = URI.PRODUCT_ID" + where;
			stmt = Transaction.getConnection().prepareStatement(countOnly ? "select count(*)" + from
					: "select URI.UNIQUERESIDENTIALITEM_ID, URI.IDCODE, URI.PRODUCT_ID, P.CODE, C.CLIENT_ID, C.CLIENTNUMBER, C.NAME, URI.ACTIVE" + from
							+ " order by C.CLIENTNUMBER, URI.IDCODE");
			int index = 1;
			if (criteria != null) {
				// The criteria's variables come first in the SQL, so they are bound from 1 and
				// index then skips past them. With two such variables, the filter texts start at
				// 3.
				doBindVariables(stmt, sc);
				index += sc.getNoOfConditionsUsedToBindVariables();
			}
			for (Object text : texts) {
				stmt.setString(index++, (String) text);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (countOnly) {
					// count(*) yields exactly one row, so with countOnly the list holds a single
					// Integer.
					found.add(Integer.valueOf(rs.getInt(1)));
					continue;
				}
				DTOUniqueResidentialItemWeb item = new DTOUniqueResidentialItemWeb();
				item.setUniqueResidentialItemID(rs.getLong(1));
				item.setIdCode(rs.getString(2));
				item.setProductID(rs.getLong(3));
				item.setProductCode(rs.getString(4));
				item.setClientID(rs.getLong(5));
				item.setClientNumber(rs.getLong(6));
				item.setClientName(rs.getString(7));
				item.setActive("Y".equals(rs.getString(8)));
				found.add(item);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return found;
	}
}

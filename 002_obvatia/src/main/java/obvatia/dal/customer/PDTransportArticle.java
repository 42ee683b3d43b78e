/*
 * Maps TRANSPORTARTICLE rows onto TransportArticle objects through the code-table base class,
 * which gets the table and the DESCRIPTION column, a factory for new rows, and readers and binders
 * that keep the same column order. The class adds a lookup of the one article marked as the
 * default.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.TransportArticle;
import obvatia.dal.PDCodeTable;
import obvatia.exceptions.ServerArchipelException;

/** The transport articles that goods are delivered in (TRANSPORTARTICLE); ISDEFAULT = 1 marks the plant's default. */
@Repository
public class PDTransportArticle extends PDCodeTable<TransportArticle> implements IPDTransportArticle {

	public PDTransportArticle() {
		super("TRANSPORTARTICLE", "DESCRIPTION");
	}

	@Override
	protected TransportArticle newRow(long id) {
		return new TransportArticle(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, TransportArticle article) throws SQLException {
		// Reads the code and then the description, the order that bindColumns writes them in, and
		// returns the next free index so the base class can go on from there.
		article.setCode(rs.getString(index++));
		article.setDescription(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, TransportArticle article) throws SQLException {
		stmt.setString(index++, article.getCode());
		stmt.setString(index++, article.getDescription());
		return index;
	}

	/** The default transport article, read; null when none is marked so. */
	public PersistentObject getDefaultTransportArticle() throws ServerArchipelException {
		// The 1 is bound to ISDEFAULT, and min keeps a single id when several rows are marked as
		// default.
		long id = selectLong("select min(TRANSPORTARTICLE_ID) from TRANSPORTARTICLE where ISDEFAULT = ?", 0, 1);
		// An id of 0 is the result this method treats as no default row.
		if (id == 0) {
			return null;
		}
		TransportArticle article = new TransportArticle(id);
		loadInfo(article);
		return article;
	}
}

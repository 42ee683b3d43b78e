/*
 * Maps product-ranking rows to ProductRanking objects for the shared table base class, reading and
 * binding the RANKING text.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.ProductRanking;
import obvatia.dal.PDTable;

/** The rankings that products take (PRODUCTRANKING), each named by its RANKING text as the product web service finds it. */
@Repository
public class PDProductRanking extends PDTable<ProductRanking> implements IPDProductRanking {

	public PDProductRanking() {
		super("PRODUCTRANKING", "RANKING", "RANKING");
	}

	@Override
	protected ProductRanking newRow(long id) {
		return new ProductRanking(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ProductRanking ranking) throws SQLException {
		ranking.setRanking(rs.getString(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ProductRanking ranking) throws SQLException {
		// A null ranking is written as SQL NULL; any other value is written as its toString text.
		stmt.setString(index++, ranking.getRanking() != null ? ranking.getRanking().toString() : null);
		return index;
	}
}

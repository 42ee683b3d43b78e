/*
 * Delegate for EMBLEMTEMPLATE. It maps code, customer, description and two Y/N flags. Template
 * lines come through pdEmblemTemplateLine, and the customer and code pair finds an existing
 * template.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The emblem templates of the customers (EMBLEMTEMPLATE): the code and description, embroidery or rented emblem. */
@Repository
public class PDEmblemTemplate extends PDGarmentTable<EmblemTemplate> implements IPDEmblemTemplate {

	public PDEmblemTemplate() {
		// readColumns and bindColumns follow this column order.
		super("EMBLEMTEMPLATE", "EMBLEMTEMPLATE_ID", "CODE", "CUSTOMER_ID", "DESCRIPTION", "ISEMBROIDERY", "ISRENTEMBLEM");
	}

	@Override
	protected EmblemTemplate newRow(long id) {
		return new EmblemTemplate(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, EmblemTemplate po) throws SQLException {
		long id;
		po.setCode(rs.getString(index++));
		id = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(id));
		po.setDescription(rs.getString(index++));
		// Only "Y" reads as true; "N", any other text or NULL reads as false. Writing always
		// stores "Y" or "N".
		po.setEmbroidery("Y".equals(rs.getString(index++)));
		po.setRentEmblem("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, EmblemTemplate po) throws SQLException {
		stmt.setString(index++, po.getCode());
		setID(stmt, index++, po.getCustomer());
		stmt.setString(index++, po.getDescription());
		stmt.setString(index++, po.isEmbroidery() ? "Y" : "N");
		stmt.setString(index++, po.isRentEmblem() ? "Y" : "N");
		return index;
	}

	/** The lines of the template (allEmblems). */
	@Override
	public void loadDetails(EmblemTemplate emblemTemplate) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// The condition selects the lines whose EMBLEMTEMPLATE_ID equals this template's ID.
		sc.addCondition("EMBLEMTEMPLATE_ID", SelectionCriteria.EQUAL, Long.valueOf(emblemTemplate.getID()), SelectionCriteria.AND);
		emblemTemplate.setAllEmblems(pdEmblemTemplateLine.getCollection(sc));
	}

	/** The id of the customer's template with the code; -1 when it has none. */
	@Override
	public long getUnique(EmblemTemplate emblemTemplate) throws ServerArchipelException {
		// The template must have a customer, because getCustomer().getID() is called without a
		// null check.
		return selectLong("select EMBLEMTEMPLATE_ID from EMBLEMTEMPLATE where CUSTOMER_ID = ? and CODE = ?", -1,
				Long.valueOf(emblemTemplate.getCustomer().getID()), emblemTemplate.getCode());
	}

	/**
	 * Line delegate used by loadDetails to fetch the template's lines.
	 */
	private IPDEmblemTemplateLine pdEmblemTemplateLine;
}

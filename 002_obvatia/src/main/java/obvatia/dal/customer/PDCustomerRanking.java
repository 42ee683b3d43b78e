/*
 * Serves the customer ranking codes of CUSTOMERRANKING through PDCodeList; getCollection ignores
 * its criteria and always returns every row.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/** The rankings of customers, by code. */
@Repository
public class PDCustomerRanking extends PDCodeList implements IPDCustomerRanking {

	public PDCustomerRanking() {
		super("CUSTOMERRANKING");
	}

	public ArrayList getCollection(Object sc) throws ServerArchipelException {
		return rows();
	}
}

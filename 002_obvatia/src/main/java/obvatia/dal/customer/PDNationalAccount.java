/*
 * Serves the NATIONALACCOUNT code list through PDCodeList; getCollection ignores its argument and
 * returns every row.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/** The national accounts that customers belong to, by code. */
@Repository
public class PDNationalAccount extends PDCodeList implements IPDNationalAccount {

	public PDNationalAccount() {
		super("NATIONALACCOUNT");
	}

	public ArrayList getCollection(Object sc) throws ServerArchipelException {
		return rows();
	}
}

/*
 * Serves the MUNICIPALITY code list through PDCodeList; getCollection ignores its argument and
 * returns every row.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/** The municipalities of the environmental services, by code. */
@Repository
public class PDMunicipality extends PDCodeList implements IPDMunicipality {

	public PDMunicipality() {
		super("MUNICIPALITY");
	}

	public ArrayList getCollection(Object sc) throws ServerArchipelException {
		return rows();
	}
}

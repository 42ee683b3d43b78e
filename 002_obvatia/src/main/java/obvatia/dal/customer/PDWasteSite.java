/*
 * Lists the WASTESITE codes through PDCodeList, and getCollection ignores its argument and always
 * returns every row.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/** The waste sites of the environmental services, by code. */
@Repository
public class PDWasteSite extends PDCodeList implements IPDWasteSite {

	public PDWasteSite() {
		super("WASTESITE");
	}

	public ArrayList getCollection(Object sc) throws ServerArchipelException {
		return rows();
	}
}

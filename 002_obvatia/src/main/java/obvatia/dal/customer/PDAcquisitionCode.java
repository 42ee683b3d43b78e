/*
 * A code-list delegate bound to the ACQUISITIONCODE table.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;

/** The acquisition codes of customers, by code. */
@Repository
public class PDAcquisitionCode extends PDCodeList implements IPDAcquisitionCode {

	public PDAcquisitionCode() {
		super("ACQUISITIONCODE");
	}

	/**
	 * The criteria are ignored: every call returns rows() of the code list, whatever sc holds.
	 */
	public ArrayList getCollection(Object sc) throws ServerArchipelException {
		return rows();
	}
}

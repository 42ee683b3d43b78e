/*
 * Serves the MARKETSEGMENT code list through PDCodeList; both reads ignore their criteria and
 * return every row.
 */
package obvatia.dal.customer;

import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/** The market segments of customers, by code. */
@Repository
public class PDMarketSegment extends PDCodeList implements IPDMarketSegment {

	public PDMarketSegment() {
		super("MARKETSEGMENT");
	}

	/** All market segments; the criteria only ask for the current descriptions, which are the only ones. */
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return rows();
	}

	/**
	 * The combo list is the same full list that getCollection returns.
	 */
	public ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return rows();
	}
}

/*
 * Persistence for invoice line types. It adds lookups by type number, for the line type itself,
 * its turnover group and its language texts, and generic loading and updating of related children.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import java.util.Hashtable;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceLineType extends IPersistenceDelegate<InvoiceLineType> {

	Hashtable getDescriptionForInvoiceLineSubtypeBasedOnTypes(int type, int subType, int parentType, String languageCode) throws ServerArchipelException;
	InvoiceLineType getInvoiceLineTypeForType(int type) throws ServerArchipelException;
	TurnoverGroup getTurnoverGroupOfInvoiceLineType(int type) throws ServerArchipelException;
	/**
	 * Callers supply the SQL. The parent ID is a primitive long here but a Long object in
	 * updateRelatedChildren.
	 */
	ArrayList loadRelatedChildren(String sql, long parentID, String orderBy) throws ServerArchipelException;
	void updateRelatedChildren(String addSql, String removeSql, Long parentID, ArrayList children) throws ServerArchipelException;

	/** The text of the invoice line type with this number in the language; empty when it has none. */
	String getDescriptionByType(int type, long languageID) throws ServerArchipelException;
}

/*
 * Extends the generic persistence delegate for PackContents with pack queries keyed by pack,
 * product, size and finishing-method ids. Several of them take a java.sql.Date reference date and
 * an int pack type.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.product.PackContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDPackContents extends IPersistenceDelegate<PackContents> {

	ArrayList getCollectionForAssembleOrPack(SelectionCriteria sc) throws ServerArchipelException;
	double getMTheoreticalWeightForPack(long packID, long prodID, long sizeID, Date referenceDate) throws ServerArchipelException;
	int getMaxSequenceNumber(long packID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;
	ArrayList getPackContentsWithNoPLPC(long packID, long customerID) throws ServerArchipelException;
	boolean isParentPack(long productID, long packID) throws ServerArchipelException;
	boolean isProductaPackContent(long pID) throws ServerArchipelException;
	/**
	 * Takes the same parameters as loadAllPackContents, so the two differ only in what the
	 * implementation selects.
	 */
	ArrayList loadAllActive(long productID, Date referenceDate, int packType) throws ServerArchipelException;
	ArrayList loadAllPackContents(long productID, Date referenceDate, int packType) throws ServerArchipelException;
}

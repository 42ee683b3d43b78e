package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.product.PackContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDPackContents extends IPersistenceDelegate<PackContents> {

	ArrayList getCollectionForAssembleOrPack(SelectionCriteria p0) throws ServerArchipelException;
	double getMTheoreticalWeightForPack(long p0, long p1, long p2, Date p3) throws ServerArchipelException;
	int getMaxSequenceNumber(long packID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;
	ArrayList getPackContentsWithNoPLPC(long p0, long p1) throws ServerArchipelException;
	boolean isParentPack(long p0, long p1) throws ServerArchipelException;
	boolean isProductaPackContent(long p0) throws ServerArchipelException;
	ArrayList loadAllActive(long p0, Date p1, int p2) throws ServerArchipelException;
	ArrayList loadAllPackContents(long p0, Date p1, int p2) throws ServerArchipelException;
}

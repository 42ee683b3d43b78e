/*
 * Binds IPersistenceDelegate to WearerEmploymentLink and adds two loads of related info.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;

public interface IPDWearerEmploymentLink extends IPersistenceDelegate<WearerEmploymentLink> {

	/**
	 * Unlike loadRelatedInfoForInvoice, takes a java.sql.Connection from the caller along with the
	 * link.
	 */
	void loadRelatedInfo(Connection con, WearerEmploymentLink wempLink) throws ServerArchipelException;

	void loadRelatedInfoForInvoice(WearerEmployment wearerEmployment) throws ServerArchipelException;
}

package obvatia.dal.pwb;

import java.sql.SQLException;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.pwb.ResidentialItemScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link ResidentialItemScan}.
 */
public interface IPDResidentialItemScan extends IPersistenceDelegate<ResidentialItemScan> {

	/** Process 140: the residential items scanned in since the last run become inscans. */
	void processCreateResidentialInscan(PlantProcess plantProcess) throws SQLException, ServerArchipelException;
}

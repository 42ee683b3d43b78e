package obvatia.dal.delivery;

import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDOnSiteInventoryAdjustment extends IPersistenceDelegate<OnSiteInventoryAdjustment> {

	OnSiteInventoryAdjustment getOnSiteInventoryLinePerPLPDP(long id, Date date) throws ServerArchipelException;

	Object storeAllForProductListPerDistribPoint(ArrayList arrayList, long iD) throws ServerArchipelException;
}

package obvatia.dal.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.StockCountScheduleDist;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDStockCountScheduleDist extends IPersistenceDelegate<StockCountScheduleDist> {

	Date getDeliveryDateVarManualDetermination(DistributionPoint distributionPoint, Date date) throws ServerArchipelException;

	int getDeliveryDayDetermination(long customerID, int value, long id2) throws ServerArchipelException;

	Date getDeliveryVarAutomaticalDetermination(long customerID, int value, Date date, long iD, long id4) throws ServerArchipelException;
}

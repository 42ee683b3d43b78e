package obvatia.dal.delivery;

import obvatia.bl.delivery.WeighingTicket;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDWeighingTicket extends IPersistenceDelegate<WeighingTicket> {

	ArrayList<WeighingTicket> getCollectionForCleanUp(boolean flag, boolean flag1, boolean flag2, boolean flag3, boolean flag4, Date date) throws ServerArchipelException;
}

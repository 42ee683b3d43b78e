package obvatia.dal.garment;

import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDStockRoomServicingBU extends IPersistenceDelegate<StockRoomServicingBU> {

	boolean existsStockRoomServicingBU(long id, long id1) throws ServerArchipelException;

	ArrayList loadAllBU(long id) throws ServerArchipelException;

	StockRoomServicingBU loadSRBU(long id, long id1) throws ServerArchipelException;
}

/*
 * Binds IPersistenceDelegate to StockRoomServicingBU and adds an existence check, a single load
 * and a list load, keyed on a stock room id and a processBU id.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.StockRoomServicingBU;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDStockRoomServicingBU extends IPersistenceDelegate<StockRoomServicingBU> {

	boolean existsStockRoomServicingBU(long stockRoomID, long processBU) throws ServerArchipelException;

	ArrayList loadAllBU(long stockroomid) throws ServerArchipelException;

	/**
	 * Takes the same key pair, in the same order, as existsStockRoomServicingBU.
	 */
	StockRoomServicingBU loadSRBU(long stockRoomID, long processBU) throws ServerArchipelException;
}

package obvatia.dal.garment;

import obvatia.bl.garment.ReceiveInStockHistory;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.garment.DTOCheckinMonitorCorrections;
import obvatia.dto.garment.DTOCheckinMonitorLinkedWOLines;
import obvatia.dto.garment.DTOCheckinMonitorReplenishment;
import obvatia.dto.garment.DTOPurchaseOrderInformation;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDReceiveInStockHistory extends IPersistenceDelegate<ReceiveInStockHistory> {

	boolean existTransForExportKardexShuttle(long id) throws ServerArchipelException;

	ArrayList<DTOCheckinMonitorCorrections> getCheckinHistoryLines(long id, long id1, long id2, boolean flag, boolean flag4, int value) throws ServerArchipelException;

	ArrayList<DTOCheckinMonitorReplenishment> getCheckinPutAwayLines(long id, long id1) throws ServerArchipelException;

	ArrayList<DTOCheckinMonitorLinkedWOLines> getCheckinWOLines(long id, long id1, long id2, int value) throws ServerArchipelException;

	Date getMaxReceiveDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException;

	ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations(long id, long id1, long id2, long id3) throws ServerArchipelException;

	boolean isLotReceived(long id, long id1, long id2, String text) throws ServerArchipelException;
}

/*
 * Data access for receive-in-stock history, which feeds the check-in monitor's DTO reads. These
 * cover history and correction lines, put-away lines and linked work order lines per stock room
 * location, purchase order line and stock reservation per grade. It also gives purchase order
 * information per product, size and grade, the latest receive date of a reservation, a
 * lot-received check and an export-transaction check.
 */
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

	boolean existTransForExportKardexShuttle(long purchaseOrderID) throws ServerArchipelException;

	/**
	 * The two include flags decide whether processed lines and corrections join the read, and
	 * typeOfMerchandise is the same int code that getCheckinWOLines takes.
	 */
	ArrayList<DTOCheckinMonitorCorrections> getCheckinHistoryLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, boolean includeProcessed, boolean includeCorrections, int typeOfMerchandise) throws ServerArchipelException;

	ArrayList<DTOCheckinMonitorReplenishment> getCheckinPutAwayLines(long stockroomLocationID, long stockReservationPerGradeID) throws ServerArchipelException;

	ArrayList<DTOCheckinMonitorLinkedWOLines> getCheckinWOLines(long stockroomLocationID, long purchaseOrderLineID, long stockReservationPerGradeID, int typeOfMerchandise) throws ServerArchipelException;

	Date getMaxReceiveDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException;

	ArrayList<DTOPurchaseOrderInformation> getPurchaseOrderInformations(long stockroomLocationID, long productID, long sizeDefinitionID, long qualityGradeID) throws ServerArchipelException;

	boolean isLotReceived(long busUnit, long product, long size, String lotNumber) throws ServerArchipelException;
}

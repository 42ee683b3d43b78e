package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.bl.ors.DTOOrLabelsPerWorkstation;
import obvatia.bl.pwb.WorkstationBoxPosition;
import obvatia.bl.scan.SignalLightsPosition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.uhf.ReaderViewWorkstationGraphValueDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The persistence delegate interface for class Workstation.
 */
public interface IPDWorkstation extends IPersistenceDelegate<Workstation>{

    /**
     * searchSettingsByComputerName chooses between matching the code against the computer name and against the workstation code.
     */
    PersistentObject getWorkstation(String workstationCode, boolean searchSettingsByComputerName) throws ServerArchipelException;

    /**
     * get the record with given code, matched against the computer name when searchSettingsByComputerName is set
     *
     * @param workstationCode
     * @param searchSettingsByComputerName
     * @param onlyActiveWorkstations
     * @return workstation object with current values on database.
     * @throws ServerArchipelException
     */
    PersistentObject getWorkstation(String workstationCode, boolean searchSettingsByComputerName, boolean onlyActiveWorkstations) throws ServerArchipelException;

    /**
     * get the record with given code
     *
     * @param workstationCode
     * @return workstation object with current values on database.
     * @throws ServerArchipelException
     */

    abstract public PersistentObject getWorkstation(String workstationCode) throws ServerArchipelException;

    /**
     * return count info for workstation
     *
     * @param workstationId
     * @return
     * @throws ServerArchipelException
     */
    CountInfo getCountInfo(long workstationId) throws ServerArchipelException;

    /**
     * update count info
     *
     * @param countInfo
     * @throws ServerArchipelException
     */
    void updateCountInfo(CountInfo countInfo) throws ServerArchipelException;

    /**
     * Returns the plant department id for the workstation.
     */
    long getPlantDepartmentIdForWorkstation(long workstationId) throws ServerArchipelException;

    /**
     * update date last used for workstation with given id
     *
     * @param id
     * @throws ServerArchipelException
     */
    void updateDateLastUsed(long id) throws ServerArchipelException;

    /**
     * returns true if workstation is assigned to a sorting system
     *
     * @param workstationId
     * @return
     * @throws ServerArchipelException
     */
    boolean isSortingSystemAtached(long workstationId) throws ServerArchipelException;

    /**
     * returns the code of a workstation assigned to the same pc
     *
     * @param plantID
     * @return
     * @throws ServerArchipelException
     */
    String getFirstWorkstationCode(long plantID) throws ServerArchipelException;

    /**
     * return the number of labels to be printed for each order at given workstation
     *
     * @param workstationId
     * @return
     * @throws ServerArchipelException
     */
    int getNoOfPrintingLabelsPerWorkstation(long workstationId) throws ServerArchipelException;

    /**
     * delete or labels per workstation for given workstation
     *
     * @param workstationId
     * @throws ServerArchipelException
     */
    void deleteOrLabelsPerWorkstation(long workstationId) throws ServerArchipelException;

    /**
     * Replaces the stored label counts for the given workstation with those in the list.
     */
    void updateORLabelsPerWorkstation(List<DTOOrLabelsPerWorkstation> dtoOrLabelsPerWorkstationList, long deliveryPointID) throws ServerArchipelException;

    public ArrayList<SignalLightsPosition> getSignalsComponentsPerWS(long workstationId) throws ServerArchipelException;

    /**
     * @param selCrit selection criteria objects
     * @return ArrayList<Workstation>
     * @throws ServerArchipelException
     */
    public ArrayList<Workstation> getAllWorkstationsForComboBox(SelectionCriteria selCrit) throws ServerArchipelException;

    /**
     * Loads the workstation data used by special scans.
     */
    Workstation getWorkstationForSpecialScan(long workstationId) throws ServerArchipelException;

    /**
     * specialScanID is stored as the workstation's last special scan.
     */
    void updateLastSpecialScan(long workstationId, long specialScanID) throws ServerArchipelException;

    /**
     * Unblocks all work orders in process at the workstation.
     */
    void unblockAllWOinProcessAtWorkstation(long workstationId) throws ServerArchipelException;

    /**
     * True if the workstation is assigned to a PDA.
     */
    boolean isWorkstationAssignedToPDA(long workstationId) throws ServerArchipelException;

    /**
     * Returns the workstation code and description as a list of strings.
     */
    ArrayList<String> getWorkstationCodeAndDescription(long workstationId) throws ServerArchipelException;

    /**
     * Counts the workstations with PaterNoster for the basis workstation; the overload below also
     * filters by plant.
     */
    int getNoOfWorkstationsWithPaterNoster(long plantID) throws ServerArchipelException;

    public ArrayList<Workstation> getWorkstationsForTCPListen() throws ServerArchipelException;

    public ArrayList<Workstation> getWorkstationsForTCPListenForSterilizers() throws ServerArchipelException;

    /**
     * Box positions of the machine for the given box number (all boxes when it is negative), keyed by box number.
     */
    HashMap<Integer, WorkstationBoxPosition> getWorkstationBoxPosition(long workstationID, int boxNumber) throws ServerArchipelException;

    /**
     * @param plantID
     * @param workstationID
     * @return
     * @throws ServerArchipelException
     */
    int getNoOfWorkstationsWithPaterNoster(long plantID, long workstationID) throws ServerArchipelException;

    /**
     * Stores the four menu flags for the workstation together.
     */
    public void updateWorkstationMenuSettings(long workstationId, boolean startAbssoluteMaximized, boolean autoOpenLastUsedDialogUponStart, boolean confirmClosingAbssolute, boolean autoCloseReportSelection)
        throws ServerArchipelException;

    public List<Workstation> getWorkstationsByMultiReadTransactionType(long transactionTypeID, long plantId)
        throws ServerArchipelException;

    /**
     * Graph values per unattended workstation, limited by the given plant and transaction
     * type.
     */
    abstract public Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValues(
            List<Workstation> workstationsToBeMonitored, long plantId, long transactionTypeID)
            throws ServerArchipelException;

    abstract public Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValuesForProductionProcessScan(
            List<Workstation> filteredWorkstations, long plantId) throws ServerArchipelException;

    /**
     * Maps each workstation to the integer time of its last production process scan.
     */
    abstract public Map<Workstation, Integer> getTimeLastScanUhfMonitorProductionProcessScan(List<Workstation> workstats, long plantId)
            throws ServerArchipelException;

    /**
     * Standard scan variant, which also takes a transaction type.
     */
    abstract public Map<Workstation, Integer> getTimeLastScanUhfMonitorStandardScan(List<Workstation> attendedWorkstations, long plantId,
            long transactionTypeID) throws ServerArchipelException;

    /**
     * Returns the last candidate workstation identifier for the locale; declared to throw any
     * exception.
     */
    public long getLastCandidateWorkstationIdentifier(Locale locale) throws Exception;

    /**
     * Stores the client operating system, maximum memory and OS architecture for the workstation.
     */
    public void storeClientInfoWorkstation(long workstationId, String osSystem, long maxMemory, int osArchitecture) throws ServerArchipelException;

	/** The rail of the workstation's PLC for the business unit of the work order with the number; null when it has none. */
	WorkstationPLCConfig getWorkstationPLCConfigForWorkOrder(long workstationID, long workOrderNumber) throws ServerArchipelException;
}

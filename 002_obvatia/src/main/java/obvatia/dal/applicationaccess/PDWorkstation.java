/*
 * Persists Workstation records in the WORKSTATION table and answers many workstation-centred
 * queries. The constructor fills the CREATE, STORE, LOAD and REMOVE statement fields inherited
 * from PersistenceDelegate. create and store bind every column by position, loadInfo reads the
 * columns back the same way, and the before and after hooks fill defaults and save child
 * collections and the HF reader configuration. Methods that prepare their own statements take the
 * connection from Transaction.getConnection() and close only their statements and result sets, so
 * they share the caller's transaction. The other methods serve batch counters, label queues,
 * signal lights, special scans, TCP listeners, box positions, PLC settings and UHF-monitor
 * statistics.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.bl.applicationaccess.CountInfo;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.bl.applicationaccess.ReportServerCluster;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPLCConfig;
import obvatia.bl.applicationaccess.WorkstationPrinter;
import obvatia.bl.delivery.District;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Sound;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.ors.DTOOrLabelsPerWorkstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.WorkstationBoxPosition;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.bl.scan.SignalLightsPosition;
import obvatia.bl.scan.SignalLightsSet;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.WorkstationSpecialScans;
import obvatia.bl.session.AppServer;
import obvatia.bl.uhf.UHFConcentrator;
import obvatia.bl.uhf.WorkstationUHFReader;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.scan.IPDWorkstationSpecialScans;
import obvatia.dal.uhf.IPDHFReaderConfiguration;
import obvatia.dto.uhf.ReaderViewWorkstationGraphValueDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Repository;

@Repository
public class PDWorkstation extends PersistenceDelegate<Workstation> implements IPDWorkstation {

    /**
     * Plant-department delegate, used only in actionsBeforeCreatePO to pick a default department
     * from the plant's ID when a new workstation has none.
     */
    private IPDPlantDepartment pdPlantDepartment;
    /**
     * Special-scan delegate, used by getWorkstationForSpecialScan to turn the stored
     * last-special-scan ID into a loaded SpecialScan object.
     */
    private IPDWorkstationSpecialScans pdWorkstationSpecialScans;
    /**
     * HF reader configuration delegate. loadDetails fetches a workstation's configuration through
     * it, and actionsAfterStorePO uses it to update a configuration that already has a positive
     * ID.
     */
    private IPDHFReaderConfiguration pdHFReaderConfiguration;
    /**
     * Reads the five batch-counter columns for one workstation. getCountInfo maps them by position
     * 1 to 5 into a CountInfo, so the column order here and the reads there must stay in step.
     */
    private final String LOAD_COUNT_INFO = "select COUNTDATE, BATCHTOTAL, DAYTOTAL, CURRENTBATCHNO, CURRENTBATCHWEIGHT "
            + "from WORKSTATION where WORKSTATION_ID = ? ";
    /**
     * Writes the batch counters plus the audit user and timestamp. updateCountInfo binds the eight
     * placeholders in this exact order, with the workstation ID last for the WHERE clause. CREATE
     * starts DAYTOTAL and BATCHTOTAL at 0 and STORE leaves them out, so within this class they
     * change only through this statement.
     */
    private final String STORE_COUNT_INFO = "update WORKSTATION set COUNTDATE=?,BATCHTOTAL=?,DAYTOTAL=?,SYSTEMUSER_ID=?,TIMESTAMP=?,CURRENTBATCHNO=?,CURRENTBATCHWEIGHT=? "
            + "where WORKSTATION_ID=? ";

    /**
     * Class constructor
     */
    public PDWorkstation() {
        // The VALUES list binds 25 parameters, then writes literal 0 into DAYTOTAL and BATCHTOTAL,
        // then binds 79 more, so create() must set exactly 104 parameters. The first 25 match the
        // first 25 columns. Parameter 25 corresponds to addoutscans, which precedes the two
        // literals. Adding a column here means changing the second getParams count and the setter
        // sequence in create() together.
        CREATE = "insert into WORKSTATION (workstation_id, plant_id, code,  description, delnoterecemployeeno \t"
                + ", businessunit_id, delnotehistoryconsult, delnoteallowallproducts, delnoteaddforcounting, delnoteaddfromdelstd, datelastused \t"
                + ", delnoterecordweight, weighchangepast, weighchangedate, weighcreateinpastweek, weighrecemployeeno, weighsoil \t"
                + ", weighonlyprocessing, plantdepartment_id, automaticaddprefix, touchscreenconnected, startclientmaximized, systemuser_id \t"
                + ", timestamp, addoutscans, DAYTOTAL,BATCHTOTAL, outscanpoolitems, confirmclosingclient, printorderform, allowscancontainers \t"
                + ", allowfreeofchargedelivery, keyboardscannerattached, PRINTCONTAINERSTICKER, multireadscannerattached, createdelscanatinscan "
                + " , currentbatchno, currentbatchweight, timezone, delnoteprintandprocess, defaultdeptno, defaultweighingcategcode, printCrSticker, "
                + "FinalizeDeliveryNote , stockroom_id, delnoteallowdelvariations, putUpDocuments,ipaddress, portnumber, outscanorpacks, copydelnote, "
                + "delnoteallplantdepartments, signallightsset_id, specificreportservercluster_id, confirmmultireadscans , tagvalidationinterval, "
                + "tagvalidationmaxbatchsize, minimumtimestabletagcount, multireadoperationmode, lastspecialscans_id, specialscanstartup, "
                + "digitaloutputportnumber, digitaloutputcardnumber, digitaloutputchannelnumber , socketprotocol, garmentBatchScan, "
                + "cgptablenumber, cgpdistrict_id, cgphicare, cgpboxvolume, cgphicarenrofboxes, cgpweightlevelmin, cgpweightlevelmax, cgpsoilreceiving, "
                + "cgpcleansortscandlg, cgproutecollection, cgpsealscandlg, cgpsealoutscandlg , closeBatch, printSortList, printClientDeliveryNote, "
                + "printCompiledDelList, printCustomerSticker, deleteproductfromcpl, deletecirculatinginv, UHFCLEARSCREENDELAYTIME  , imageSize, webCamDriverName, "
                + "webCamDeviceName, preferenceOpenLastUsed, UNATTENDEDUHFSCANSTATION, SHOWATUHFMONITOR, UHFCONCENTRATOR_ID, UNATTENDEDSCANTRANSACTTYPE_ID, "
                + "ProductionProcessBuffer_ID \n , rsSortingIPAddress, rsSortingPortNumber, rsSortingRackNumber, rsSortingErrorBoxNumber, autoCloseReportScr, "
                + "delnoteallowaddproducts, plcIPAddress, plcPortNumber  , hideMPDNCancelButton, hideMPDNEmailButton, hideMPDNAssignButton) values (" + getParams(25) + ",0,0," + getParams(79) + ") ";

        // Sets 103 columns by position and binds the workstation ID as parameter 104; store()
        // walks the same order with a running index. It omits workstation_id, DAYTOTAL, BATCHTOTAL
        // and the three client-info columns, so a full store never resets the totals and never
        // overwrites what storeClientInfoWorkstation recorded. It does write currentbatchno and
        // currentbatchweight, which updateCountInfo also writes, so whichever runs last wins.
        STORE = "update WORKSTATION set plant_id = ?, code = ?, description = ?,  \tdelnoterecemployeeno = ?, "
                + "businessunit_id = ?, delnotehistoryconsult = ?, delnoteallowallproducts = ?, delnoteaddforcounting = ?, delnoteaddfromdelstd = ?,  "
                + "\tdatelastused = ?, delnoterecordweight = ?, weighchangepast = ?, weighchangedate = ?, weighcreateinpastweek = ?, weighrecemployeeno = ?,  "
                + "\tweighsoil = ?, weighonlyprocessing = ?, plantdepartment_id = ?, automaticaddprefix = ?, touchscreenconnected = ?, startclientmaximized = ?,  "
                + "\tsystemuser_id = ?, timestamp = ?, addoutscans = ?, outscanpoolitems = ?, confirmclosingclient = ?, printorderform = ?,  "
                + "\tallowscancontainers = ?, allowfreeofchargedelivery = ?, keyboardscannerattached = ?, PRINTCONTAINERSTICKER = ? , "
                + " multireadscannerattached = ?, createdelscanatinscan = ?, currentbatchno = ?, currentbatchweight = ?, timezone = ? ,"
                + " delnoteprintandprocess = ?,  defaultdeptno = ? , defaultweighingcategcode = ?, printCrSticker = ? , "
                + "FinalizeDeliveryNote = ?, stockroom_id = ?, delnoteallowdelvariations = ?, putUpDocuments = ? , ipaddress = ?, "
                + "portnumber = ?, outscanorpacks = ?, copydelnote = ?, delnoteallplantdepartments = ?,  "
                + "signallightsset_id = ?, specificreportservercluster_id = ?, confirmmultireadscans = ?  , "
                + "tagvalidationinterval = ?, tagvalidationmaxbatchsize = ?, minimumtimestabletagcount = ?, multireadoperationmode = ?, "
                + "lastspecialscans_id = ?, specialscanstartup = ?, digitaloutputportnumber = ?,  digitaloutputcardnumber = ?, digitaloutputchannelnumber = ?,"
                + " socketprotocol = ?, garmentBatchScan = ?, cgptablenumber = ?, cgpdistrict_id = ?, cgphicare = ?, cgpboxvolume = ?, cgphicarenrofboxes = ?, "
                + " cgpweightlevelmin = ?, cgpweightlevelmax = ?, cgpsoilreceiving = ?, cgpcleansortscandlg = ?, cgproutecollection = ?, "
                + "cgpsealscandlg = ?, cgpsealoutscandlg = ?,  closeBatch = ?, printSortList = ?, printClientDeliveryNote = ?, "
                + "printCompiledDelList = ?, printCustomerSticker = ?, deleteproductfromcpl = ?, deletecirculatinginv = ?, "
                + "UHFCLEARSCREENDELAYTIME = ? , imageSize = ?, webCamDriverName = ?, webCamDeviceName = ?, "
                + "preferenceOpenLastUsed = ?, UNATTENDEDUHFSCANSTATION = ?, SHOWATUHFMONITOR = ?, UHFCONCENTRATOR_ID = ?, UNATTENDEDSCANTRANSACTTYPE_ID = ?, "
                + "ProductionProcessBuffer_ID = ? , rsSortingIPAddress = ?, rsSortingPortNumber = ?, rsSortingRackNumber = ?, rsSortingErrorBoxNumber = ?, "
                + "autoclosereportscr = ?, delnoteallowaddproducts = ?, plcIPAddress = ?, plcPortNumber = ? , hideMPDNCancelButton = ?, hideMPDNEmailButton = ?, "
                + "hideMPDNAssignButton = ?  "
                + "where workstation_id = ? ";

        // Selects 107 columns: the 104 that create() binds, without the DAYTOTAL and BATCHTOTAL
        // literals, followed by operatingsystem, osarchitecture and maxmemory. Unlike CREATE and
        // STORE, ipaddress and portnumber come before putUpDocuments here, so loadInfo reads
        // positions 45 to 47 in that order. Moving a column means renumbering every later read in
        // loadInfo.
        LOAD = "select workstation_id, plant_id, code, description, delnoterecemployeeno \t"
                + ", businessunit_id, delnotehistoryconsult, delnoteallowallproducts, delnoteaddforcounting, delnoteaddfromdelstd, datelastused \t"
                + ", delnoterecordweight, weighchangepast, weighchangedate, weighcreateinpastweek, weighrecemployeeno, weighsoil \t"
                + ", weighonlyprocessing, plantdepartment_id, automaticaddprefix, touchscreenconnected, startclientmaximized, systemuser_id \t"
                + ", timestamp, addoutscans, outscanpoolitems, confirmclosingclient, printorderform, allowscancontainers \t"
                + ", allowfreeofchargedelivery, keyboardscannerattached, PRINTCONTAINERSTICKER, multireadscannerattached, createdelscanatinscan "
                + " , currentbatchno, currentbatchweight, timezone , delnoteprintandprocess, defaultdeptno, defaultweighingcategcode, printCrSticker, "
                + "FinalizeDeliveryNote , stockroom_id, delnoteallowdelvariations, ipaddress, portnumber, putUpDocuments, outscanorpacks, copydelnote, "
                + "delnoteallplantdepartments, signallightsset_id, specificreportservercluster_id, confirmmultireadscans "
                + " , tagvalidationinterval, tagvalidationmaxbatchsize, minimumtimestabletagcount, multireadoperationmode, "
                + "lastspecialscans_id, specialscanstartup, digitaloutputportnumber, digitaloutputcardnumber, digitaloutputchannelnumber "
                + " , socketprotocol, garmentBatchScan, cgptablenumber, cgpdistrict_id, cgphicare, cgpboxvolume, cgphicarenrofboxes, cgpweightlevelmin, "
                + "cgpweightlevelmax, cgpsoilreceiving, cgpcleansortscandlg, cgproutecollection, cgpsealscandlg, cgpsealoutscandlg "
                + " , closeBatch, printSortList, printClientDeliveryNote, printCompiledDelList, printCustomerSticker, deleteproductfromcpl, deletecirculatinginv, UHFCLEARSCREENDELAYTIME "
                + ", imageSize, webCamDriverName, webCamDeviceName, preferenceOpenLastUsed, UNATTENDEDUHFSCANSTATION, SHOWATUHFMONITOR, UHFCONCENTRATOR_ID, UNATTENDEDSCANTRANSACTTYPE_ID, ProductionProcessBuffer_ID "
                + " , rsSortingIPAddress, rsSortingPortNumber, rsSortingRackNumber, rsSortingErrorBoxNumber, autoclosereportscr, delnoteallowaddproducts, plcIPAddress, plcPortNumber "
                + " , hideMPDNCancelButton, hideMPDNEmailButton, hideMPDNAssignButton, operatingsystem, osarchitecture, maxmemory from WORKSTATION where workstation_id = ? ";

        // Deletes only the WORKSTATION row itself; the statement touches no child table such as
        // the comport or form print configurations.
        REMOVE = "delete from WORKSTATION where workstation_id = ? ";
    }

    /**
     * Runs after the WORKSTATION row is written, on both store and create. Each child collection
     * is saved through genericStoreAll under the workstation's ID, so on create it depends on
     * create() having already put the new ID on the object. The HF reader configuration is
     * optional. Null skips it, a positive ID is updated through pdHFReaderConfiguration, and an ID
     * of zero or less is inserted with genericCreate.
     */
    @Override
    protected void actionsAfterStorePO(Workstation obj) throws ServerArchipelException {
        Workstation ws = obj;
        genericStoreAll(ws.getID(), ws.getComportConfigurations());
        genericStoreAll(ws.getID(), ws.getFormPrintConfigurations());
        genericStoreAll(ws.getID(), ws.getWorkstationUHFReaders());
        genericStoreAll(ws.getID(), ws.getWorkstationLabelPrinters());
        genericStoreAll(ws.getID(), ws.getPrinterPerWorkstation());
        genericStoreAll(ws.getID(), ws.getWorkstationSpecialScans());
        if (ws.getHfReaderConfiguration() != null) {
            if (ws.getHfReaderConfiguration().getID() > 0L) {
                pdHFReaderConfiguration.updateHFConfigurationForWorkstation(ws);
            } else {
                genericCreate(ws.getHfReaderConfiguration());
            }
        }
    }

    /**
     * Create reuses the store hook, so a new workstation's children and HF configuration are
     * written the same way as on an update.
     */
    @Override
    protected void actionsAfterCreatePO(Workstation obj) throws ServerArchipelException {
        actionsAfterStorePO(obj);
    }

    /**
     * Fills defaults before the INSERT runs, and requires getPlant() to be set. genericLoadInfo
     * runs on the plant before a missing timezone is copied from it, so the plant's timezone is
     * filled in first. A missing plant department is looked up by plant ID. Any result above -1,
     * zero included, is wrapped in a PlantDepartment, while -1 leaves it null and create() then
     * binds NULL.
     */
    @Override
    protected void actionsBeforeCreatePO(Workstation obj) throws ServerArchipelException {
        Workstation ws = obj;
        if (ws.getTimezone() == null) {
            //load plant details 
            genericLoadInfo(ws.getPlant());
            ws.setTimezone(ws.getPlant().getTimezone());
        }
        //if workstation default plant department is not set yet
        if (ws.getPlantDepartment() == null) {
            long plantDepID = pdPlantDepartment.getPlantDepartmentForWorstation(ws.getPlant().getID());
            if (plantDepID > -1L) {
                ws.setPlantDepartment(new PlantDepartment(plantDepID));
            }
        }
    }

    /**
     * Lists workstations matching the criteria, with related objects expanded. The base query
     * aliases WORKSTATION as a, BUSINESSUNIT as b and PLANT as c, the prefixes
     * getDBColumnByProperty hands out. It left-joins the signal lights set so that workstations
     * without one still appear. Each row then triggers an inherited loadInfo call and several
     * lookups, so the cost grows per workstation.
     */
    @Override
    public ArrayList<Workstation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Workstation> al = null;
        try {
            String sqlStatement = " SELECT A.WORKSTATION_ID, C.NAME, SS.SIGNALLIGHTSSET_ID, SS.CODE, SS.DESCRIPTION, \r\n"
                    + "    a.osarchitecture, a.operatingsystem, a.maxmemory\r\n"
                    + "   FROM WORKSTATION A\r\n"
                    + "\t\tLEFT OUTER JOIN SIGNALLIGHTSSET SS\r\n"
                    + "\t\t\tON SS.SIGNALLIGHTSSET_ID = A.SIGNALLIGHTSSET_ID, BUSINESSUNIT B, PLANT C\r\n"
                    + "  WHERE A.BUSINESSUNIT_ID = B.BUSINESSUNIT_ID\r\n "
                    + "\t AND B.PLANT_ID = C.PLANT_ID ";
            // getSQLWhere returns null when there are no criteria. Otherwise its text is appended
            // after AND and doBindVariables fills its placeholders, since the base query has none
            // of its own.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat("AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // getFetchSize is only a driver hint, used here as the list's starting capacity; the
            // list still grows as rows are added.
            al = new ArrayList<>(rs.getFetchSize());
            int idx = 1;
            while (rs.next()) {
                idx = 1;
                long id = rs.getLong(idx++);
                Workstation ws = new Workstation(id);
                // The workstation's own columns are loaded first so that the related IDs checked
                // below, such as the report server cluster and the plant department, are set
                // before they are expanded.
                loadInfo(ws);
                if (ws.getReportServerCluster() != null) {
                    genericLoadInfo(ws.getReportServerCluster());
                }
                // The business unit is expanded without a null check. loadInfo(stmt, ...) always
                // builds a BusinessUnit from column 6, so each loaded workstation has one.
                genericLoadInfo(ws.getBusinessUnit());
                if (ws.getPlantDepartment() != null) {
                    genericLoad(ws.getPlantDepartment());
                }
                if (ws.getUhfConcentrator() != null) {
                    genericLoadInfo(ws.getUhfConcentrator());
                }
                if (ws.getUnattendedScanTransactType() != null) {
                    genericLoadInfo(ws.getUnattendedScanTransactType());
                }
                if (ws.getProductionProcessBuffer() != null) {
                    genericLoadInfo(ws.getProductionProcessBuffer());
                }
                // From here the query's own columns are read in select order: plant name at 2,
                // signal set at 3 to 5, then architecture, operating system and memory at 6 to 8.
                // These overwrite whatever loadInfo set for the same fields.
                ws.getPlant().setName(rs.getString(idx++));
                id = rs.getLong(idx++);
                // A NULL signal lights set from the outer join skips its code and description by
                // moving idx from 4 to 6, so the OS columns still line up at 6, 7 and 8.
                if (rs.wasNull()) {
                    idx += 2;
                } else {
                    ws.setSignalLightsSet(new SignalLightsSet(id));
                    ws.getSignalLightsSet().setCode(rs.getString(idx++));
                    ws.getSignalLightsSet().setDescription(rs.getString(idx++));
                }
                ws.setOsArchitecture(rs.getInt(idx++));
                ws.setOperatingSystem(rs.getString(idx++));
                ws.setMaxMemory(rs.getLong(idx++));
                al.add(ws);
            }
        } catch (SQLException e) {
            // SQL errors go to the handler. If it returns, the method returns the list built so
            // far, or null if the failure came before the list was created.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Binds all 104 INSERT parameters on the statement the caller prepared from CREATE, then
     * executes it. The new ID comes from getTableNextID on the current connection and is put on
     * the object before any binding, so actionsAfterCreatePO can store children under it. Booleans
     * are written as Y/N strings, except allowCopyDeliveryNote and confirmMultiReadScans, which
     * are written as 1/0 integers. Optional references become SQL NULL. The method returns the ID
     * it assigned.
     */
    @Override
    public long create(PreparedStatement stmt, Workstation obj, long sysUserID) throws Exception {
        Workstation ws = obj;
        long id = 0;

        id = getTableNextID(Transaction.getConnection(), "WORKSTATION");
        stmt.setLong(1, id);
        obj.setID(id);

        // Plant and business unit are dereferenced without checks, so both must be set before
        // create is called; the optional references further down fall back to NULL instead.
        stmt.setLong(2, ws.getPlant().getID());
        stmt.setString(3, ws.getCode());
        stmt.setString(4, ws.getDescription());
        stmt.setString(5, ws.isDelNoteReqEmployeeNumber() ? "Y" : "N");
        stmt.setLong(6, ws.getBusinessUnit().getID());
        stmt.setInt(7, ws.getDelNoteHistoryConsult());
        stmt.setString(8, ws.isDelNoteAllowAllProducts() ? "Y" : "N");
        stmt.setString(9, ws.isDelNoteAddForCounting() ? "Y" : "N");
        stmt.setString(10, ws.isDelNoteAddFromDelStd() ? "Y" : "N");
        stmt.setDate(11, ws.getDateLastUsed());
        stmt.setString(12, ws.isDelNoteRecordWeight() ? "Y" : "N");
        stmt.setString(13, ws.isWeightChangePast() ? "Y" : "N");
        stmt.setString(14, ws.isWeightChangeDate() ? "Y" : "N");
        stmt.setString(15, ws.isWeightCreateInPastWeek() ? "Y" : "N");
        stmt.setString(16, ws.isWeightRecEmployeeNo() ? "Y" : "N");
        stmt.setString(17, ws.isWeightSoil() ? "Y" : "N");
        stmt.setString(18, ws.isWeightOnlyProcessing() ? "Y" : "N");
        if (ws.getPlantDepartment() != null) {
            stmt.setLong(19, ws.getPlantDepartment().getID());
        } else {
            stmt.setNull(19, java.sql.Types.NUMERIC);
        }
        stmt.setString(20, ws.isAutomaticAddPrefix() ? "Y" : "N");
        stmt.setString(21, ws.isTouchScreenConnected() ? "Y" : "N");
        stmt.setString(22, ws.isStartClientMaximized() ? "Y" : "N");
        stmt.setLong(23, sysUserID);
        // The audit timestamp is always the server's current time, not a value taken from the
        // object.
        stmt.setTimestamp(24, new Timestamp(System.currentTimeMillis()));
        stmt.setLong(25, ws.getAddOutscans());
        // The pool-items setting is an int stored as one character: 0 writes N, 1 writes Y and 2
        // writes B, matching the decoding in loadInfo. Only these three values bind parameter 26,
        // so callers must keep the value in the range 0 to 2.
        int wsOutscanPoolItems = ws.getOutscanPoolItems();
        switch (wsOutscanPoolItems) {
            case 0:
                stmt.setString(26, "N");
                break;
            case 1:
                stmt.setString(26, "Y");
                break;
            case 2:
                stmt.setString(26, "B");
                break;
        }
        stmt.setString(27, ws.isConfirmClosingClient() ? "Y" : "N");
        stmt.setInt(28, ws.getPrintOrderForm());
        stmt.setString(29, ws.isAllowScanContainers() ? "Y" : "N");
        stmt.setString(30, ws.isAllowFreeOfChargeDeliv() ? "Y" : "N");
        stmt.setString(31, ws.isKeyboardScannerAttached() ? "Y" : "N");
        stmt.setString(32, ws.isPrintContainerSticker() ? "Y" : "N");
        stmt.setString(33, ws.isMultiReadScannerAttached() ? "Y" : "N");
        stmt.setString(34, ws.isCreateDelScanAtInscan() ? "Y" : "N");
        stmt.setString(35, ws.getCurrentBatchNo());
        stmt.setDouble(36, ws.getCurrentBatchWeight());
        stmt.setString(37, ws.getTimezone());
        stmt.setInt(38, ws.getDelNotePrintAndProcessing());
        stmt.setLong(39, ws.getDefaultDeptNo());
        stmt.setString(40, ws.getDefaultWeighingCategCode());
        stmt.setString(41, ws.isPrintCrSticker() ? "Y" : "N");
        stmt.setString(42, ws.getFinalizingPackingNotes() ? "Y" : "N");
        // As with every optional reference here, an absent stock room becomes a typed NUMERIC
        // NULL, and loadInfo uses wasNull to turn that NULL back into a null reference.
        if (ws.getStockRoom() == null) {
            stmt.setNull(43, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(43, ws.getStockRoom().getID());
        }
        stmt.setString(44, ws.isDelNoteAllowDeliveryVariations() ? "Y" : "N");
        stmt.setInt(45, ws.getPutUpDocuments());
        stmt.setString(46, ws.getIPAddress());
        stmt.setInt(47, ws.getPortNumber());
        stmt.setLong(48, ws.getOutscanORPacks());
        stmt.setInt(49, ws.isAllowCopyDeliveryNote() ? 1 : 0);
        stmt.setInt(50, ws.getDelNoteAllPlantDepartments());
        // From parameter 51 a running index takes over. Each optional reference below uses exactly
        // one position whether it binds a value or NULL, which keeps the total at 104.
        int idx = 51;
        if (ws.getSignalLightsSet() == null) {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(idx++, ws.getSignalLightsSet().getID());
        }
        if (ws.getReportServerCluster() == null) {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(idx++, ws.getReportServerCluster().getID());
        }
        stmt.setInt(idx++, ws.isConfirmMultiReadScans() ? 1 : 0);
        stmt.setLong(idx++, ws.getTagValidationInterval());
        stmt.setLong(idx++, ws.getTagValidationMaxBatchSize());
        stmt.setLong(idx++, ws.getMinimumTimeStableTagCount());
        stmt.setInt(idx++, ws.getMultiReadOperationMode());
        if (ws.getLastUsedSpecialScan() != null) {
            stmt.setLong(idx++, ws.getLastUsedSpecialScan().getID());
        } else {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        }
        stmt.setInt(idx++, ws.getSpecialScanStartup());

        stmt.setInt(idx++, ws.getDigitalOutputPortNumber());
        stmt.setInt(idx++, ws.getDigitalOutputCardNumber());
        stmt.setInt(idx++, ws.getDigitalOutputChannelNumber());
        stmt.setInt(idx++, ws.getSocketProtocol());
        stmt.setInt(idx++, ws.getGarmentBatchScan());

        stmt.setInt(idx++, ws.getCgpTableNumber());
        if (ws.getCgpDistrict() != null) {
            stmt.setLong(idx++, ws.getCgpDistrict().getID());
        } else {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        }
        stmt.setByte(idx++, ws.getCgpHiCare());
        stmt.setFloat(idx++, ws.getCgpBoxVolume());
        stmt.setInt(idx++, ws.getCgpHiCareNrOfBoxes());
        stmt.setDouble(idx++, ws.getCgpWeightLevelMin());
        stmt.setDouble(idx++, ws.getCgpWeightLevelMax());
        stmt.setString(idx++, ws.isCgpSoilReceiving() ? "Y" : "N");
        stmt.setString(idx++, ws.isCgpCleanSortScan() ? "Y" : "N");
        stmt.setString(idx++, ws.isCgpRouteCollection() ? "Y" : "N");
        stmt.setString(idx++, ws.isCgpSealScan() ? "Y" : "N");
        stmt.setString(idx++, ws.isCgpSealOutscan() ? "Y" : "N");
        stmt.setByte(idx++, ws.getCloseBatch());
        stmt.setInt(idx++, ws.getPrintSortList());
        stmt.setInt(idx++, ws.getPrintClientDeliveryNote());
        stmt.setInt(idx++, ws.getPrintCompiledDelList());
        stmt.setInt(idx++, ws.getPrintCustomerSticker());
        stmt.setString(idx++, ws.isDelProductFromCPL() ? "Y" : "N");
        stmt.setString(idx++, ws.isDelCirculatingInventories() ? "Y" : "N");
        stmt.setInt(idx++, ws.getUhfClearScreenDelayTime());
        stmt.setInt(idx++, ws.getImageSize());
        stmt.setString(idx++, ws.getWebCamDriverName());
        stmt.setString(idx++, ws.getWebCamDeviceName());
        stmt.setString(idx++, ws.isPreferenceOpenLastUsed() ? "Y" : "N");
        stmt.setString(idx++, ws.isUnattendedUHFScanStation() ? "Y" : "N");
        stmt.setString(idx++, ws.isShowAtUHFMonitor() ? "Y" : "N");
        if (ws.getUhfConcentrator() == null) {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(idx++, ws.getUhfConcentrator().getID());
        }
        if (ws.getUnattendedScanTransactType() == null) {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(idx++, ws.getUnattendedScanTransactType().getID());
        }
        if(ws.getProductionProcessBuffer() == null) {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(idx++, ws.getProductionProcessBuffer().getID());
        }
        stmt.setString(idx++, ws.getRsSortingIPAddress());
        // The three sorting numbers are boxed Integers, so null is possible and becomes SQL NULL;
        // loadInfo mirrors this with wasNull checks.
        if(ws.getRsSortingPortNumber() == null) {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        } else {
            stmt.setInt(idx++, ws.getRsSortingPortNumber());
        }
        if(ws.getRsSortingRackNumber() == null) {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        } else {
            stmt.setInt(idx++, ws.getRsSortingRackNumber());
        }
        if(ws.getRsSortingErrorBoxNumber() == null) {
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
        } else {
            stmt.setInt(idx++, ws.getRsSortingErrorBoxNumber());
        }
        stmt.setString(idx++, ws.isAutoCloseReportScr() ? "Y" : "N");
        stmt.setInt(idx++, ws.getDelNoteAllowAddProducts());
        stmt.setString(idx++, ws.getPlcIPAddress());
        // The PLC port is bound as a plain int with no NULL path, while loadInfo overwrites it
        // only when the column is non-null.
        stmt.setInt(idx++, ws.getPlcPortNumber());
        stmt.setString(idx++, ws.isHideMPDNCancelButton() ? "Y" : "N");
        stmt.setString(idx++, ws.isHideMPDNEmailButton() ? "Y" : "N");
        stmt.setString(idx++, ws.isHideMPDNAssignlButton() ? "Y" : "N");

        // execute() only reports whether a result set came back. Unlike store(), this method does
        // not check how many rows were affected.
        stmt.execute();
        return ws.getID();
    }

    /**
     * Binds the 103 SET values in STORE's order with a running index, then binds the ID as the
     * last parameter. The values mirror create() except that there is no ID column up front and no
     * DAYTOTAL/BATCHTOTAL literals. If no row matches the ID, a SQLException carrying
     * ExceptionHandlerServer.NO_DATA_FOUND is thrown, so storing a workstation that does not exist
     * fails instead of silently doing nothing.
     */
    @Override
    public void store(PreparedStatement stmt, Workstation obj, long sysUserID) throws Exception {
        Workstation ws = obj;
        int index = 1;
        stmt.setLong(index++, ws.getPlant().getID());
        stmt.setString(index++, ws.getCode());
        stmt.setString(index++, ws.getDescription());
        stmt.setString(index++, ws.isDelNoteReqEmployeeNumber() ? "Y" : "N");
        stmt.setLong(index++, ws.getBusinessUnit().getID());
        stmt.setInt(index++, ws.getDelNoteHistoryConsult());
        stmt.setString(index++, ws.isDelNoteAllowAllProducts() ? "Y" : "N");
        stmt.setString(index++, ws.isDelNoteAddForCounting() ? "Y" : "N");
        stmt.setString(index++, ws.isDelNoteAddFromDelStd() ? "Y" : "N");
        stmt.setDate(index++, ws.getDateLastUsed());
        stmt.setString(index++, ws.isDelNoteRecordWeight() ? "Y" : "N");
        stmt.setString(index++, ws.isWeightChangePast() ? "Y" : "N");
        stmt.setString(index++, ws.isWeightChangeDate() ? "Y" : "N");
        stmt.setString(index++, ws.isWeightCreateInPastWeek() ? "Y" : "N");
        stmt.setString(index++, ws.isWeightRecEmployeeNo() ? "Y" : "N");
        stmt.setString(index++, ws.isWeightSoil() ? "Y" : "N");
        stmt.setString(index++, ws.isWeightOnlyProcessing() ? "Y" : "N");
        if (ws.getPlantDepartment() != null) {
            stmt.setLong(index++, ws.getPlantDepartment().getID());
        } else {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        }
        stmt.setString(index++, ws.isAutomaticAddPrefix() ? "Y" : "N");
        stmt.setString(index++, ws.isTouchScreenConnected() ? "Y" : "N");
        stmt.setString(index++, ws.isStartClientMaximized() ? "Y" : "N");
        // sysUserID comes from the caller and the timestamp from the clock, so every store
        // refreshes both audit columns.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        stmt.setInt(index++, ws.getAddOutscans());
        // Uses the same 0/1/2 to N/Y/B mapping as create(). Inside the switch the index is used
        // without being incremented, and it is advanced once afterwards, so later parameters keep
        // their positions whichever case runs.
        int wsOutscanPoolItems = ws.getOutscanPoolItems();
        switch (wsOutscanPoolItems) {
            case 0:
                stmt.setString(index, "N");
                break;
            case 1:
                stmt.setString(index, "Y");
                break;
            case 2:
                stmt.setString(index, "B");
                break;
        }
        index++;
        stmt.setString(index++, ws.isConfirmClosingClient() ? "Y" : "N");
        stmt.setInt(index++, ws.getPrintOrderForm());
        stmt.setString(index++, ws.isAllowScanContainers() ? "Y" : "N");
        stmt.setString(index++, ws.isAllowFreeOfChargeDeliv() ? "Y" : "N");
        stmt.setString(index++, ws.isKeyboardScannerAttached() ? "Y" : "N");
        stmt.setString(index++, ws.isPrintContainerSticker() ? "Y" : "N");
        stmt.setString(index++, ws.isMultiReadScannerAttached() ? "Y" : "N");
        stmt.setString(index++, ws.isCreateDelScanAtInscan() ? "Y" : "N");
        stmt.setString(index++, ws.getCurrentBatchNo());
        stmt.setDouble(index++, ws.getCurrentBatchWeight());
        stmt.setString(index++, ws.getTimezone());
        stmt.setInt(index++, ws.getDelNotePrintAndProcessing());
        stmt.setLong(index++, ws.getDefaultDeptNo());
        stmt.setString(index++, ws.getDefaultWeighingCategCode());
        stmt.setString(index++, ws.isPrintCrSticker() ? "Y" : "N");
        stmt.setString(index++, ws.getFinalizingPackingNotes() ? "Y" : "N");
        if (ws.getStockRoom() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, ws.getStockRoom().getID());
        }
        stmt.setString(index++, ws.isDelNoteAllowDeliveryVariations() ? "Y" : "N");
        stmt.setInt(index++, ws.getPutUpDocuments());
        stmt.setString(index++, ws.getIPAddress());
        stmt.setInt(index++, ws.getPortNumber());
        stmt.setInt(index++, ws.getOutscanORPacks());
        stmt.setInt(index++, ws.isAllowCopyDeliveryNote() ? 1 : 0);
        stmt.setInt(index++, ws.getDelNoteAllPlantDepartments());
        if (ws.getSignalLightsSet() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, ws.getSignalLightsSet().getID());
        }
        if (ws.getReportServerCluster() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, ws.getReportServerCluster().getID());
        }
        stmt.setInt(index++, ws.isConfirmMultiReadScans() ? 1 : 0);
        stmt.setLong(index++, ws.getTagValidationInterval());
        stmt.setLong(index++, ws.getTagValidationMaxBatchSize());
        stmt.setLong(index++, ws.getMinimumTimeStableTagCount());
        stmt.setInt(index++, ws.getMultiReadOperationMode());
        if (ws.getLastUsedSpecialScan() != null) {
            stmt.setLong(index++, ws.getLastUsedSpecialScan().getID());
        } else {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        }
        stmt.setInt(index++, ws.getSpecialScanStartup());

        stmt.setInt(index++, ws.getDigitalOutputPortNumber());
        stmt.setInt(index++, ws.getDigitalOutputCardNumber());
        stmt.setInt(index++, ws.getDigitalOutputChannelNumber());
        stmt.setInt(index++, ws.getSocketProtocol());
        stmt.setInt(index++, ws.getGarmentBatchScan());

        stmt.setInt(index++, ws.getCgpTableNumber());
        if (ws.getCgpDistrict() != null) {
            stmt.setLong(index++, ws.getCgpDistrict().getID());
        } else {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        }
        stmt.setByte(index++, ws.getCgpHiCare());
        stmt.setFloat(index++, ws.getCgpBoxVolume());
        stmt.setInt(index++, ws.getCgpHiCareNrOfBoxes());
        stmt.setDouble(index++, ws.getCgpWeightLevelMin());
        stmt.setDouble(index++, ws.getCgpWeightLevelMax());
        stmt.setString(index++, ws.isCgpSoilReceiving() ? "Y" : "N");
        stmt.setString(index++, ws.isCgpCleanSortScan() ? "Y" : "N");
        stmt.setString(index++, ws.isCgpRouteCollection() ? "Y" : "N");
        stmt.setString(index++, ws.isCgpSealScan() ? "Y" : "N");
        stmt.setString(index++, ws.isCgpSealOutscan() ? "Y" : "N");
        stmt.setByte(index++, ws.getCloseBatch());
        stmt.setInt(index++, ws.getPrintSortList());
        stmt.setInt(index++, ws.getPrintClientDeliveryNote());
        stmt.setInt(index++, ws.getPrintCompiledDelList());
        stmt.setInt(index++, ws.getPrintCustomerSticker());
        stmt.setString(index++, ws.isDelProductFromCPL() ? "Y" : "N");
        stmt.setString(index++, ws.isDelCirculatingInventories() ? "Y" : "N");
        stmt.setInt(index++, ws.getUhfClearScreenDelayTime());
        stmt.setInt(index++, ws.getImageSize());
        stmt.setString(index++, ws.getWebCamDriverName());
        stmt.setString(index++, ws.getWebCamDeviceName());
        stmt.setString(index++, ws.isPreferenceOpenLastUsed() ? "Y" : "N");
        stmt.setString(index++, ws.isUnattendedUHFScanStation() ? "Y" : "N");
        stmt.setString(index++, ws.isShowAtUHFMonitor() ? "Y" : "N");
        if (ws.getUhfConcentrator() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, ws.getUhfConcentrator().getID());
        }
        if (ws.getUnattendedScanTransactType() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, ws.getUnattendedScanTransactType().getID());
        }
        if(ws.getProductionProcessBuffer() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, ws.getProductionProcessBuffer().getID());
        }
        stmt.setString(index++, ws.getRsSortingIPAddress());
        if(ws.getRsSortingPortNumber() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setInt(index++, ws.getRsSortingPortNumber());
        }
        if(ws.getRsSortingRackNumber() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setInt(index++, ws.getRsSortingRackNumber());
        }
        if(ws.getRsSortingErrorBoxNumber() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setInt(index++, ws.getRsSortingErrorBoxNumber());
        }
        stmt.setString(index++, ws.isAutoCloseReportScr() ? "Y" : "N");
        stmt.setInt(index++, ws.getDelNoteAllowAddProducts());
        stmt.setString(index++, ws.getPlcIPAddress());
        stmt.setInt(index++, ws.getPlcPortNumber());
        stmt.setString(index++, ws.isHideMPDNCancelButton() ? "Y" : "N");
        stmt.setString(index++, ws.isHideMPDNEmailButton() ? "Y" : "N");
        stmt.setString(index++, ws.isHideMPDNAssignlButton() ? "Y" : "N");

        // The WHERE clause's ID is parameter 104. It must be bound last because placeholder
        // positions follow the SQL text.
        stmt.setLong(index++, obj.getID());

        int rows = stmt.executeUpdate();
        if (rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

    }

    /**
     * Fills an existing Workstation from one LOAD row; only its ID needs to be set beforehand.
     * Related objects are created holding just their IDs, and loadDetails or the calling methods
     * expand them later. A missing row raises SQLException with NO_DATA_FOUND. The result set is
     * closed in every case, while the statement is left to the caller.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, Workstation obj) throws Exception {
        Workstation ws = obj;
        stmt.setLong(1, ws.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Plant and business unit are always built from columns 2 and 6. They hold only their
            // IDs until genericLoadInfo fills them.
            ws.setPlant(new Plant(rs.getLong(2)));
            ws.setCode(rs.getString(3));
            ws.setDescription(rs.getString(4));
            // Flags read with "Y".equals(...) treat NULL as false. Flags read as
            // rs.getString(n).equals("Y") throw NullPointerException on NULL, so those columns
            // must always hold a value.
            ws.setDelNoteReqEmployeeNumber("Y".equals(rs.getString(5)));
            ws.setBusinessUnit(new BusinessUnit(rs.getLong(6)));
            ws.setDelNoteHistoryConsult(rs.getInt(7));
            ws.setDelNoteAllowAllProducts("Y".equals(rs.getString(8)));
            ws.setDelNoteAddForCounting("Y".equals(rs.getString(9)));
            ws.setDelNoteAddFromDelStd("Y".equals(rs.getString(10)));
            ws.setDateLastUsed(rs.getDate(11));
            ws.setDelNoteRecordWeight("Y".equals(rs.getString(12)));
            ws.setWeightChangePast("Y".equals(rs.getString(13)));
            ws.setWeightChangeDate("Y".equals(rs.getString(14)));
            ws.setWeightCreateInPastWeek("Y".equals(rs.getString(15)));
            ws.setWeightRecEmployeeNo("Y".equals(rs.getString(16)));
            ws.setWeightSoil(rs.getString(17).equals("Y"));
            ws.setWeightOnlyProcessing(rs.getString(18).equals("Y"));
            // getLong returns 0 for SQL NULL, so wasNull is what separates a missing department
            // from ID 0. The same pattern repeats for every optional reference below.
            long id = rs.getLong(19);
            if (rs.wasNull()) {
                ws.setPlantDepartment(null);
            } else {
                ws.setPlantDepartment(new PlantDepartment(id));
            }
            ws.setAutomaticAddPrefix(rs.getString(20).equals("Y"));
            ws.setTouchScreenConnected(rs.getString(21).equals("Y"));
            ws.setStartClientMaximized(rs.getString(22).equals("Y"));
            ws.setSystemUserID(rs.getLong(23));
            ws.setTimestamp(rs.getTimestamp(24));
            ws.setAddOutscans(rs.getInt(25));
            // Upper-casing lets lower-case codes map too: n gives 0, y gives 1 and b gives 2. Any
            // other code leaves the field unchanged, and a NULL column throws on toUpperCase.
            String wsOutscanPoolItems = rs.getString(26).toUpperCase();
            switch (wsOutscanPoolItems) {
                case "N":
                    ws.setOutscanPoolItems(0);
                    break;
                case "Y":
                    ws.setOutscanPoolItems(1);
                    break;
                case "B":
                    ws.setOutscanPoolItems(2);
                    break;
            }

            ws.setConfirmClosingClient(rs.getString(27).equals("Y"));
            ws.setPrintOrderForm(rs.getInt(28));
            ws.setAllowScanContainers(rs.getString(29).equals("Y"));
            ws.setAllowFreeOfChargeDeliv(rs.getString(30).equals("Y"));
            ws.setKeyboardScannerAttached(rs.getString(31).equals("Y"));
            ws.setPrintContainerSticker(rs.getString(32).equals("Y"));
            ws.setMultiReadScannerAttached(rs.getString(33).equals("Y"));
            ws.setCreateDelScanAtInscan(rs.getString(34).equals("Y"));
            ws.setCurrentBatchNo(rs.getString(35));
            ws.setCurrentBatchWeight(rs.getDouble(36));
            ws.setTimezone(rs.getString(37));
            ws.setDelNotePrintAndProcessing(rs.getInt(38));
            ws.setDefaultDeptNo(rs.getLong(39));
            ws.setDefaultWeighingCategCode(rs.getString(40));
            ws.setPrintCrSticker(rs.getString(41).equals("Y"));
            ws.setFinalizingPackingNotes(rs.getString(42).equals("Y"));
            long idStockroom = rs.getLong(43);
            if (rs.wasNull()) {
                ws.setStockRoom(null);
            } else {
                ws.setStockRoom(new StockRoom(idStockroom));
            }
            ws.setDelNoteAllowDeliveryVariations(rs.getString(44).equals("Y"));
            // Positions 45 to 47 follow LOAD's order (IP address, port, put-up documents), which
            // differs from the order in which create() and store() bind them.
            ws.setIPAddress(rs.getString(45));
            ws.setPortNumber(rs.getInt(46));
            ws.setPutUpDocuments(rs.getInt(47));
            ws.setOutscanORPacks(rs.getInt(48));
            // This flag and confirmMultiReadScans are stored as integers, and only the value 1
            // counts as true; 0 or any other number reads as false.
            ws.setAllowCopyDeliveryNote(rs.getInt(49) == 1);
            ws.setDelNoteAllPlantDepartments(rs.getInt(50));
            // From column 51 a running index reads the rest, advancing by one per read. Adding a
            // column to LOAD needs a matching read at the same point in this sequence.
            int idx = 51;
            long idSignal = rs.getLong(idx++);
            if (rs.wasNull()) {
                ws.setSignalLightsSet(null);
            } else {
                ws.setSignalLightsSet(new SignalLightsSet(idSignal));
            }
            long idReportServ = rs.getLong(idx++);
            if (rs.wasNull()) {
                ws.setReportServerCluster(null);
            } else {
                ws.setReportServerCluster(new ReportServerCluster(idReportServ));
            }
            ws.setConfirmMultiReadScans(rs.getInt(idx++) == 1);
            ws.setTagValidationInterval(rs.getLong(idx++));
            ws.setTagValidationMaxBatchSize(rs.getLong(idx++));
            ws.setMinimumTimeStableTagCount(rs.getLong(idx++));
            ws.setMultiReadOperationMode(rs.getInt(idx++));
            long idSpecialScan = rs.getLong(idx++);
            if (rs.wasNull()) {
                ws.setLastUsedSpecialScan(null);
            } else {
                ws.setLastUsedSpecialScan(new SpecialScan(idSpecialScan));
            }
            ws.setSpecialScanStartup(rs.getInt(idx++));

            ws.setDigitalOutputPortNumber(rs.getInt(idx++));
            ws.setDigitalOutputCardNumber(rs.getInt(idx++));
            ws.setDigitalOutputChannelNumber(rs.getInt(idx++));
            ws.setSocketProtocol(rs.getInt(idx++));
            ws.setGarmentBatchScan(rs.getInt(idx++));

            ws.setCgpTableNumber(rs.getInt(idx++));
            long idCgpDistrict = rs.getLong(idx++);
            if (rs.wasNull()) {
                ws.setCgpDistrict(null);
            } else {
                ws.setCgpDistrict(new District(idCgpDistrict));
            }
            ws.setCgpHiCare(rs.getByte(idx++));
            ws.setCgpBoxVolume(rs.getFloat(idx++));
            ws.setCgpHiCareNrOfBoxes(rs.getInt(idx++));
            ws.setCgpWeightLevelMin(rs.getDouble(idx++));
            ws.setCgpWeightLevelMax(rs.getDouble(idx++));
            ws.setCgpSoilReceiving(rs.getString(idx++).equals("Y"));
            ws.setCgpCleanSortScan(rs.getString(idx++).equals("Y"));
            ws.setCgpRouteCollection(rs.getString(idx++).equals("Y"));
            ws.setCgpSealScan(rs.getString(idx++).equals("Y"));
            ws.setCgpSealOutscan(rs.getString(idx++).equals("Y"));
            ws.setCloseBatch(rs.getByte(idx++));
            ws.setPrintSortList(rs.getInt(idx++));
            ws.setPrintClientDeliveryNote(rs.getInt(idx++));
            ws.setPrintCompiledDelList(rs.getInt(idx++));
            ws.setPrintCustomerSticker(rs.getInt(idx++));
            ws.setDelProductFromCPL("Y".equals(rs.getString(idx++)));
            ws.setDelCirculatingInventories("Y".equals(rs.getString(idx++)));
            ws.setUhfClearScreenDelayTime(rs.getInt(idx++));
            ws.setImageSize(rs.getInt(idx++));
            ws.setWebCamDriverName(rs.getString(idx++));
            ws.setWebCamDeviceName(rs.getString(idx++));
            ws.setPreferenceOpenLastUsed("Y".equals(rs.getString(idx++)));
            ws.setUnattendedUHFScanStation("Y".equals(rs.getString(idx++)));
            ws.setShowAtUHFMonitor("Y".equals(rs.getString(idx++)));
            long idUhfConcentrator = rs.getLong(idx++);
            if (rs.wasNull()) {
                ws.setUhfConcentrator(null);
            } else {
                ws.setUhfConcentrator(new UHFConcentrator(idUhfConcentrator));
            }
            long idUnattendedTransactType = rs.getLong(idx++);
            if (rs.wasNull()) {
                ws.setUnattendedScanTransactType(null);
            } else {
                ws.setUnattendedScanTransactType(new TransactionType(idUnattendedTransactType));
            }
            long idProductionProcessBuffer = rs.getLong(idx++);
            if(rs.wasNull()) {
                ws.setProductionProcessBuffer(null);
            } else {
                ws.setProductionProcessBuffer(new ProductionProcessBuffer(idProductionProcessBuffer));
            }
            ws.setRsSortingIPAddress(rs.getString(idx++));
            // Sorting port, rack and error box are nullable Integers. getInt yields 0 for NULL, so
            // wasNull decides between null and the number.
            int number = rs.getInt(idx++);
            if(rs.wasNull()) {
                ws.setRsSortingPortNumber(null);
            } else {
                ws.setRsSortingPortNumber(number);
            }
            number = rs.getInt(idx++);
            if(rs.wasNull()) {
                ws.setRsSortingRackNumber(null);
            } else {
                ws.setRsSortingRackNumber(number);
            }
            number = rs.getInt(idx++);
            if(rs.wasNull()) {
                ws.setRsSortingErrorBoxNumber(null);
            } else {
                ws.setRsSortingErrorBoxNumber(number);
            }
            ws.setAutoCloseReportScr("Y".equals(rs.getString(idx++)));
            ws.setDelNoteAllowAddProducts(rs.getInt(idx++));
            String plcIPAddres = rs.getString(idx++);
            if (rs.wasNull()) {
                ws.setPlcIPAddress(null);
            } else {
                ws.setPlcIPAddress(plcIPAddres);
            }
            // A NULL PLC port leaves the object's current port value untouched instead of storing
            // 0 or null.
            int plcPortNumber = rs.getInt(idx++);
            if (!rs.wasNull()) {
                ws.setPlcPortNumber(plcPortNumber);
            }
            ws.setHideMPDNCancelButton("Y".equals(rs.getString(idx++)));
            ws.setHideMPDNEmailButton("Y".equals(rs.getString(idx++)));
            ws.setHideMPDNAssignlButton("Y".equals(rs.getString(idx++)));

            // The last three columns hold the client-reported data written by
            // storeClientInfoWorkstation. LOAD lists operatingsystem before osarchitecture,
            // matching these reads.
            ws.setOperatingSystem(rs.getString(idx++));
            ws.setOsArchitecture(rs.getInt(idx++));
            ws.setMaxMemory(rs.getLong(idx++));
        } finally {
            // Only the result set is closed; the PreparedStatement belongs to the caller.
            DbUtils.close(rs);
        }
    }

    /**
     * Expands a workstation whose own columns are already loaded. Child lists are loaded by the
     * workstation's ID, and the HF reader configuration comes from pdHFReaderConfiguration. Each
     * related object that loadInfo created with only an ID is filled in when it is non-null. The
     * stock room uses genericLoad instead of genericLoadInfo. The business unit is loaded without
     * a null check, so it must be set.
     */
    @Override
    public void loadDetails(Workstation obj) throws ServerArchipelException {
        Workstation ws = obj;
        ws.setComportConfigurations(genericLoadAll(ws.getID(), ComportConfiguration.class));
        ws.setFormPrintConfigurations(genericLoadAll(ws.getID(), FormPrintConfiguration.class));
        ws.setWorkstationUHFReaders(genericLoadAll(ws.getID(), WorkstationUHFReader.class));
        ws.setWorkstationLabelPrinters(genericLoadAll(ws.getID(), WorkstationPrinter.class));
        ws.setPrinterPerWorkstation(genericLoadAll(ws.getID(), PrinterPerWorkstation.class));
        ws.setHfReaderConfiguration(pdHFReaderConfiguration.findHFConfigurationForWorkstation(ws));
        if (ws.getStockRoom() != null) {
            genericLoad(ws.getStockRoom());
        }
        if (ws.getSignalLightsSet() != null) {
            genericLoadInfo(ws.getSignalLightsSet());
        }
        genericLoadInfo(ws.getBusinessUnit());
        if (ws.getReportServerCluster() != null) {
            genericLoadInfo(ws.getReportServerCluster());
        }
        ws.setWorkstationSpecialScans(genericLoadAll(ws.getID(), WorkstationSpecialScans.class));
        if (ws.getCgpDistrict() != null) {
            genericLoadInfo(ws.getCgpDistrict());
        }
        if (ws.getPlantDepartment() != null) {
            genericLoadInfo(ws.getPlantDepartment());
        }
        if(ws.getPlant() != null) {
            genericLoadInfo(ws.getPlant());
        }
        if (ws.getUhfConcentrator() != null) {
            genericLoadInfo(ws.getUhfConcentrator());
        }
        if (ws.getUnattendedScanTransactType() != null) {
            genericLoadInfo(ws.getUnattendedScanTransactType());
        }
        if (ws.getProductionProcessBuffer() != null) {
            genericLoadInfo(ws.getProductionProcessBuffer());
        }
    }

    /**
     * Maps SelectionCriteria property names to qualified columns. Prefix a is WORKSTATION, b is
     * BUSINESSUNIT and c is PLANT, as aliased in getCollection. getAllWorkstationsForComboBox
     * defines only alias a, so the b and c entries resolve only in getCollection's query. Matching
     * is exact and case-sensitive, and any other name throws IllegalArgumentException naming the
     * property.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("plant")) {
            return "a.PLANT_ID";
        }
        if (property.equals("businessunit")) {
            return "a.businessunit_id";
        }
        if (property.equals("code")) {
            return "a.code";
        }
        if (property.equals("description")) {
            return "a.description";
        }
        if (property.equals("bu_description")) {
            return "b.description";
        }
        if (property.equals("bu_code")) {
            return "b.code";
        }
        if (property.equals("plant_name")) {
            return "c.name";
        }
        if (property.equals("cgptablenumber")) {
            return "a.cgptablenumber";
        }
        if (property.equals("cgpboxvolume")) {
            return "a.cgpboxvolume";
        }
        if (property.equals("cgpdistrict_id")) {
            return "a.cgpdistrict_id";
        }
        throw new IllegalArgumentException("Wrong property : " + property);
    }

    /**
     * Returns the workstation's plantdepartment_id. It returns -1 when the ID is zero or negative,
     * when no row exists, or when ExceptionHandlerServer.handle returns after an error. A
     * workstation whose department column is NULL yields 0, because getLong maps NULL to 0 and no
     * wasNull check is made.
     */
    @Override
    public long getPlantDepartmentIdForWorkstation(long workstationId) throws ServerArchipelException {
        // Validate
        if (workstationId <= 0) {
            return -1;
        }
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        long plantDepartmentId = -1;
        try {
            conn = Transaction.getConnection();
            String sqlStatement = "SELECT w.plantdepartment_id "
                    + "FROM workstation w "
                    + "WHERE w.workstation_id = ?";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationId);
            rs = stmt.executeQuery();
            if (rs.next()) {
                plantDepartmentId = rs.getLong(1);
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return plantDepartmentId;
    }

    /**
     * Proposes the next numeric workstation code: the highest code that parses as a number, plus
     * one, with non-numeric codes counted as 0. For the codes 7, 12 and AB the result is 13. On an
     * empty table MAX gives NULL, NULL plus one stays NULL, and getLong returns 0. The two SQL
     * texts differ only in the conversion function, chosen by ServerMgr's server type.
     */
    @Override
    public long getLastCandidateWorkstationIdentifier(Locale locale) throws Exception {
        final ABSResourceBundle res = ABSResourceBundle.getBundle("PersistenceDelegateMessages_Res", locale);
        String sqlSelect = null;
        if (ServerMgr.getInstance().getServerType() == 0) {
            sqlSelect = "select MAX(case ISNUMERIC(code) WHEN 1 THEN to_number(code) ELSE 0 END)+1 from workstation";
        } else {
            sqlSelect = "select MAX(case ISNUMERIC(code) WHEN 1 THEN CONVERT(numeric, code) ELSE 0 END)+1 from workstation ";
        }
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        long lastWorkstationNumber = 0L;
        try {
            conn = Transaction.getConnection();
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sqlSelect);
            // An aggregate query without GROUP BY returns one row, so the
            // ExhaustedResultSetException branch, with its localized No_data_found text, fires
            // only on an unexpected empty result.
            if (rs.next()) {
                lastWorkstationNumber = rs.getLong(1);
            } else {
                throw new ExhaustedResultSetException(res.getString("No_data_found"));
            }
        } catch (Exception ex) {
            // Errors are rethrown unchanged, and the finally block still closes the result set and
            // statement.
            throw ex;
        } finally {
            DbUtils.close(rs, stmt);
        }
        return lastWorkstationNumber;
    }

    @Override
    public PersistentObject getWorkstation(String code) throws ServerArchipelException {
        // Looks up by code, not by computer name.
        return getWorkstation(code, false);
    }

    @Override
    public PersistentObject getWorkstation(String code, boolean searchSettingsByComputerName) throws ServerArchipelException {
        // Passes fromLogin as false.
        return getWorkstation(code, searchSettingsByComputerName, false);
    }

    /**
     * Resolves a workstation by code, or by description when searchSettingsByComputerName is set.
     * Both the column and the input are upper-cased, so matching ignores case. When the
     * transaction caches, the cache numbered 5 is checked first and filled after a load, and cache
     * errors are only logged. The result is loaded through load plus its business unit info.
     */
    @Override
    public PersistentObject getWorkstation(String code, boolean searchSettingsByComputerName, boolean fromLogin) throws ServerArchipelException {
        // Example key: code WS01 without computer-name search gives "#class
        // obvatia.dal.applicationaccess.PDWorkstation#WS01#false#", because concatenating a Class
        // inserts the word class before its name.
        Object cacheKey = "#" + PDWorkstation.class + "#" + code + "#" + searchSettingsByComputerName + "#";
        try {
            if (Transaction.isCaching()) {
                if (AppServer.getCurrentTransaction().getCacheManager().getCache(5).isCached(cacheKey)) {
                    return (Workstation) AppServer.getCurrentTransaction().getCacheManager().getCache(5).get(cacheKey);
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.addToLogOnly(ex.toString());
        }
        try {
            long idWorkstation = 0;
            if (searchSettingsByComputerName) {
                idWorkstation = HelperService.getIDByCode("WORKSTATION", "upper(DESCRIPTION)", "WORKSTATION_ID", code.toUpperCase());
            } else {
                idWorkstation = HelperService.getIDByCode("WORKSTATION", "upper(CODE)", "WORKSTATION_ID", code.toUpperCase());
            }
            Workstation ws = new Workstation(idWorkstation);
            load(ws);
            genericLoadInfo(ws.getBusinessUnit());
            try {
                if (Transaction.isCaching()) {
                    AppServer.getCurrentTransaction().getCacheManager().getCache(5).addToCache(cacheKey, ws);
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.addToLogOnly(ex.toString());
            }
            return ws;
        } catch (NullPointerException nex) {
        } catch (ServerArchipelException sae) {
            throw sae;
        } catch (Exception ex) {
            // Application exceptions pass through unchanged. Any other exception goes to the
            // handler together with the Fail_to_retrieve_the message and the current session.
            ExceptionHandlerServer.handle(ex, (this.getResourceBundle()).getString("Fail_to_retrieve_the"), this.getSession());
        }
        // Reached after a swallowed NullPointerException, for example a null code failing at
        // toUpperCase, or when the handler returns without throwing.
        return null;
    }

    /**
     * Reads the counters for one workstation into a new CountInfo, taking the workstation ID from
     * the argument rather than from the row. A missing row raises NO_DATA_FOUND inside the try, so
     * it reaches the same handler as SQL errors. The method returns null if that handler returns.
     */
    @Override
    public CountInfo getCountInfo(long workStationID) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(LOAD_COUNT_INFO);
            stmt.setLong(1, workStationID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            CountInfo ci = new CountInfo();
            ci.setWorkStationID(workStationID);
            ci.setCountDate(rs.getDate(1));
            ci.setBatchTotal(rs.getInt(2));
            ci.setDayTotal(rs.getLong(3));
            ci.setCurrentBatchNo(rs.getString(4));
            ci.setCurrentBatchWeight(rs.getDouble(5));
            return ci;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            // The result set and statement are closed separately here, and a failure while closing
            // is also passed to the handler.
            try {
                if (rs != null) {
                    rs.close();
                }
                DbUtils.close(stmt);
            } catch (Exception ex) {
                ExceptionHandlerServer.handle(ex);
            }
        }
        return null;
    }

    /**
     * Writes the counters from CountInfo back to the row chosen by its workstation ID, stamping
     * the session user from getSysUserID and the current time. The affected-row count is not
     * checked, so an unknown ID changes nothing and raises no error.
     */
    @Override
    public void updateCountInfo(CountInfo ci) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement(STORE_COUNT_INFO);
            stmt.setDate(1, ci.getCountDate());
            stmt.setInt(2, ci.getBatchTotal());
            stmt.setLong(3, ci.getDayTotal());
            stmt.setLong(4, getSysUserID());
            stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
            stmt.setString(6, ci.getCurrentBatchNo());
            stmt.setDouble(7, ci.getCurrentBatchWeight());
            stmt.setLong(8, ci.getWorkStationID());
            stmt.execute();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Marks the workstation as used now: DATELASTUSED gets a full timestamp and the audit columns
     * are stamped as well. Two separate Timestamp objects are created, so the two time columns can
     * differ by a few milliseconds.
     */
    @Override
    public void updateDateLastUsed(long workstationID) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement("update WORKSTATION set DATELASTUSED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATION_ID = ?");
            stmt.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(2, getSysUserID());
            stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(4, workstationID);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Answers whether any comport configuration of the workstation points to a serial device whose
     * type is SRT. The loop exits on the first row, so it works as an existence test. No row, or
     * an error handled without throwing, leaves the result false.
     */
    @Override
    public boolean isSortingSystemAtached(long workstationID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean result = false;
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = null;
            sqlStatement = "select a.comportconfiguration_id from comportconfiguration a,serialdevice b where a.workstation_id = ? "
                    + "and a.serialdevice_id = b.serialdevice_id and b.devicetype = ?";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            stmt.setString(2, "SRT");
            rs = stmt.executeQuery();
            while (rs.next()) {
                result = true;
                break;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return result;
    }

    /**
     * Finds a workstation code to default to: first a code from the given plant, otherwise the
     * smallest code among all workstations. The plant query has no ORDER BY, so with several
     * workstations the database decides which code comes first. On an empty table MIN still
     * returns one row holding NULL, so the result is null rather than the initial empty string.
     */
    @Override
    public String getFirstWorkstationCode(long plantID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String code = "";
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = "select w.code "
                    + "from workstation w "
                    + "where w.plant_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, plantID);
            rs = stmt.executeQuery();
            // The short-circuit avoids reading a column when there is no row. A first row whose
            // code is NULL also falls through to the fallback query.
            if (rs.next() && rs.getString(1) != null) {
                code = rs.getString(1);
            } else {
                // The first result set and statement are closed before the variables are reused;
                // otherwise the finally block could no longer reach them.
                DbUtils.close(rs, stmt);
                sqlStatement = "select min(w.code) from workstation w";
                stmt = con.prepareStatement(sqlStatement);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    code = rs.getString(1);
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return code;
    }

    /**
     * Totals the quantities of queued labels for the workstation. With no rows SUM gives NULL and
     * getInt returns 0, so 0 means nothing to print.
     */
    @Override
    public int getNoOfPrintingLabelsPerWorkstation(long workstationID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        int noOfLabelsNeededToBePrinted = 0;
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = "select sum(orlw.quantity) from orlabelsperworkstation orlw "
                    + "where orlw.workstation_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                noOfLabelsNeededToBePrinted = rs.getInt(1);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return noOfLabelsNeededToBePrinted;
    }

    /**
     * Removes every queued label row for the workstation, whatever its product, size definition,
     * finishing method or delivery point.
     */
    @Override
    public void deleteOrLabelsPerWorkstation(long workstationID) throws ServerArchipelException {
        PreparedStatement stmt = null;
        try {
            Connection con = Transaction.getConnection();
            String sqlStatement = "delete from orlabelsperworkstation orlw where orlw.workstation_id = ? ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    public void updateORLabelsPerWorkstation(List<DTOOrLabelsPerWorkstation> rows) throws ServerArchipelException {
        // Delegates with -1, which every delivery-point test in the overload treats as no delivery
        // point.
        updateORLabelsPerWorkstation(rows, -1L);
    }

    /**
     * Adds label quantities to the per-workstation queue, keyed by workstation, product, size
     * definition, finishing method and delivery point. For each DTO a select looks for the
     * existing row; if found, its quantity is increased, otherwise a new row is inserted. The
     * delivery point comes from the argument, not the DTO, and a value of 0 or less matches and
     * writes NULL. Example: a stored 3 plus a DTO quantity of 2 becomes 5.
     */
    @Override
    public void updateORLabelsPerWorkstation(List<DTOOrLabelsPerWorkstation> rows, long deliveryPointID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt1 = null;
        PreparedStatement stmt2 = null;
        PreparedStatement stmt3 = null;
        String sqlStatement = null;
        ResultSet rs = null;
        try {

            sqlStatement = "select orlw.quantity from orlabelsperworkstation orlw\n"
                    + " where orlw.workstation_id = ?"
                    + "    and orlw.product_id = ?"
                    + "    and orlw.sizedefinition_id = ?"
                    + "    and orlw.finishingmethod_id = ? ";
            // The delivery-point condition is fixed into the SQL text once. A positive ID adds a
            // fifth placeholder, otherwise IS NULL is used, and the binding in the loop repeats
            // the same test so the positions match.
            if (deliveryPointID > 0L) {
                sqlStatement += " and orlw.deliverypoint_id = ?";
            } else {
                sqlStatement += " and orlw.deliverypoint_id is NULL";
            }
            stmt1 = con.prepareStatement(sqlStatement);

            String sqlStatement2 = "update orlabelsperworkstation orlw set "
                    + "orlw.quantity = ? , systemuser_id =?,  timestamp =? "
                    + " where orlw.workstation_id = ?"
                    + "    and orlw.product_id = ?"
                    + "    and orlw.sizedefinition_id = ?"
                    + "    and orlw.finishingmethod_id = ? ";

            if (deliveryPointID > 0L) {
                sqlStatement2 += " and orlw.deliverypoint_id = ?";
            } else {
                sqlStatement2 += " and orlw.deliverypoint_id is NULL";
            }
            stmt2 = con.prepareStatement(sqlStatement2);

            String sqlStatement3 = "insert into orlabelsperworkstation orlw"
                + "(workstation_id,product_id,sizedefinition_id,quantity,finishingmethod_id, systemuser_id, timestamp, deliverypoint_id) values (?,?,?,?,?,?,?,?)";
            // The insert always has eight placeholders and binds a NUMERIC NULL for the delivery
            // point when none is given.
            stmt3 = con.prepareStatement(sqlStatement3);

            int j, index;
            for (DTOOrLabelsPerWorkstation label : rows) {
                j = 1;
                // All three statements are prepared once and reused for every DTO. clearParameters
                // stops values from the previous DTO from carrying over.
                stmt1.clearParameters();
                stmt1.setLong(j++, label.getWorkstationID());
                stmt1.setLong(j++, label.getProductID());
                stmt1.setLong(j++, label.getSizeDefinitionID());
                stmt1.setLong(j++, label.getFinishingMethodID());
                if (deliveryPointID > 0L) {
                    stmt1.setLong(j++, deliveryPointID);
                }
                // Re-executing stmt1 closes the previous iteration's result set, as JDBC requires,
                // so only the last one is closed in finally. Two DTOs with the same key in one
                // call accumulate, because the second select sees the row the first one inserted
                // on this connection.
                rs = stmt1.executeQuery();
                if (rs.next()) {
                    // existing row: add the new quantity to the stored one
                    double quant = rs.getDouble(1);
                    index = 1;
                    stmt2.clearParameters();
                    stmt2.setDouble(index++, quant + label.getQuantity());
                    // The audit user here comes from the session's system user profile, not from
                    // getSysUserID as in the other update methods.
                    stmt2.setLong(index++, getSession().getSysUserProfile().getID());
                    stmt2.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
                    stmt2.setLong(index++, label.getWorkstationID());
                    stmt2.setLong(index++, label.getProductID());
                    stmt2.setLong(index++, label.getSizeDefinitionID());
                    stmt2.setLong(index++, label.getFinishingMethodID());
                    if (deliveryPointID > 0L) {
                        stmt2.setLong(index++, deliveryPointID);
                    }
                    stmt2.executeUpdate();
                } else {
                    index = 1;
                    stmt3.clearParameters();
                    stmt3.setLong(index++, label.getWorkstationID());
                    stmt3.setLong(index++, label.getProductID());
                    stmt3.setLong(index++, label.getSizeDefinitionID());
                    stmt3.setDouble(index++, label.getQuantity());
                    stmt3.setLong(index++, label.getFinishingMethodID());
                    stmt3.setLong(index++, getSession().getSysUserProfile().getID());
                    stmt3.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
                    if (deliveryPointID > 0L) {
                        stmt3.setLong(index++, deliveryPointID);
                    } else {
                        stmt3.setNull(index++, java.sql.Types.NUMERIC);
                    }
                    stmt3.executeUpdate();
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            // Each resource is closed on its own, and a close failure goes to the handler. The
            // connection stays open for the caller's transaction.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (stmt2 != null) {
                    stmt2.close();
                }
                if (stmt3 != null) {
                    stmt3.close();
                }
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Builds the layout of the workstation's signal lights set: one SignalLightsPosition per
     * position, each holding its events and any flags. Rows arrive ordered by position and event,
     * so a new position object starts whenever the position changes. Example: rows (1, 10, flag
     * A), (1, 11, none) and (2, 10, flag B) give two positions; the first has events 10 and 11 and
     * flag A. A workstation without a set returns an empty list.
     */
    @Override
    public ArrayList<SignalLightsPosition> getSignalsComponentsPerWS(long workstationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;
        ArrayList<SignalLightsPosition> signalsComponents = new ArrayList<>();
        try {
            sqlStatement = "select distinct sc.position, sc.event, f.flag_id, f.code \n"
                    + "  from workstation    ws,\n" + "       signallightsset  ss,\n"
                    + "       signallightssetcomponent sc   \n"
                    + "\t\t\t left outer join ( signallightssetcomponentflag scf \n"
                    + "       left outer join   flag   f on  f.flag_id = scf.flag_id)\n"
                    + "       on sc.signallightssetcomponent_id = scf.signallightssetcomponent_id\n"
                    + " where ws.signallightsset_id = ss.signallightsset_id\n" + "   and ss.signallightsset_id = sc.signallightsset_id "
                    + "and ws.workstation_id = ?  order by sc.position, sc.event";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);

            rs = stmt.executeQuery();
            short positionPrev = 0;
            SignalLightsPosition slp = null;
            while (rs.next()) {
                // The null check starts the first group even when its position equals
                // positionPrev's initial 0.
                if (slp == null || positionPrev != rs.getShort(1)) {
                    positionPrev = rs.getShort(1);
                    slp = new SignalLightsPosition();
                    slp.setPosition(positionPrev);
                    signalsComponents.add(slp);
                }
                // Every row adds its event, so an event linked to two flags arrives on two rows
                // and is added twice; whether duplicates are kept depends on addEvents.
                slp.addEvents(rs.getInt(2));
                long flagID = rs.getLong(3);
                // The outer joins give a NULL flag for components without flags, and wasNull skips
                // those rows.
                if (!rs.wasNull()) {
                    slp.addFlags(new Flag(flagID, rs.getString(4)));
                }
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return signalsComponents;
    }

    /**
     * Returns lightweight workstations (ID, code and description) for selection lists. Two
     * criteria are taken out of sc and turned into SQL by hand: excludedItems, a list of IDs to
     * leave out, and plantID. The remaining criteria go through getSQLWhere. Removing the two
     * conditions changes the caller's SelectionCriteria object.
     */
    @Override
    public ArrayList<Workstation> getAllWorkstationsForComboBox(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;
        ArrayList<Workstation> collection = new ArrayList<>();
        try {
            ArrayList<?> IDs = null;
            long plantID = -1;
            // WHERE 0=0 is always true and lets every optional condition be appended with AND.
            sqlStatement = "SELECT a.workstation_id, a.code, a.description FROM workstation a "
                    + "WHERE 0=0 ";
            if (sc != null) {
                SelectionCriteria.ConditionObject co = sc.getConditionForField("excludedItems");
                if (co != null) {
                    IDs = (ArrayList<?>) co.value;
                    sc.removeCondition(co);
                }
                if (IDs != null && IDs.size() > 0) {
                    // The NOT IN condition gets one placeholder per excluded ID, split into lists
                    // of at most 999 by ABSUtil. An empty list adds no condition and no bindings.
                    sqlStatement += " AND " + ABSUtil.prepareConditionsForSqlNotInSplitted("a.workstation_id", IDs.size(), 999);
                }
                co = sc.getConditionForField("plantID");
                if (co != null) {
                    // The condition value must be a Long; any other type fails the cast and
                    // reaches the generic catch.
                    plantID = (Long) co.value;
                    sc.removeCondition(co);
                }
                if (plantID > 0) {
                    sqlStatement += " AND a.plant_id = ? ";
                }
            }
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Placeholders are bound in SQL-text order: the excluded IDs first, then the plant,
            // then the remaining criteria starting at the current index.
            int index = 1;
            if (IDs != null) {
                for (Object id: IDs) {
                    stmt.setLong(index++, (Long) id);
                }
            }
            if (plantID > 0) {
                stmt.setLong(index++, plantID);
            }
            if (sqlWhere != null) {
                doBindVariables(index, stmt, sc);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                int idx = 1;
                long id = rs.getLong(idx++);
                Workstation ws = new Workstation(id);
                ws.setCode(rs.getString(idx++));
                ws.setDescription(rs.getString(idx++));
                collection.add(ws);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return collection;
    }

    /**
     * Reads only the special-scan settings. It returns a Workstation holding its ID, the last used
     * special scan and the startup setting. The special scan is loaded through
     * pdWorkstationSpecialScans only when its column is not NULL. Returns null when the
     * workstation does not exist.
     */
    @Override
    public Workstation getWorkstationForSpecialScan(long workstationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;
        Workstation workStation = null;
        try {
            sqlStatement = "select ws.lastspecialscans_id, ws.specialscanstartup\n"
                    + "from workstation ws\n"
                    + "where ws.workstation_id = ?";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);

            rs = stmt.executeQuery();
            int idx = 1;
            long id = -1;
            if (rs.next()) {
                workStation = new Workstation(workstationID);
                id = rs.getLong(idx++);
                if (!rs.wasNull()) {
                    workStation.setLastUsedSpecialScan(pdWorkstationSpecialScans.getSpecialScan(id));
                }
                workStation.setSpecialScanStartup(rs.getInt(idx++));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return workStation;
    }

    /**
     * Records the last special scan used at the workstation; an ID of zero or less clears the
     * column to NULL. The same statement stamps the audit user and time.
     */
    @Override
    public void updateLastSpecialScan(long workstationID, long specialScanID) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        int idx = 1;
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement("update WORKSTATION set LASTSPECIALSCANS_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where WORKSTATION_ID = ?");

            if (specialScanID <= 0) {
                stmt.setNull(idx++, java.sql.Types.NUMERIC);
            } else {
                stmt.setLong(idx++, specialScanID);
            }
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, workstationID);
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Releases every work order marked as in process at this workstation by clearing both
     * INPROCESSATWORKSTATION_ID and INPROCESSSTARTED, however many orders match.
     */
    @Override
    public void unblockAllWOinProcessAtWorkstation(long workstationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "update WORKORDER "
                    + " set INPROCESSATWORKSTATION_ID = ?, INPROCESSSTARTED = ?  "
                    + " where INPROCESSATWORKSTATION_ID = ?";

            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;

            // The setNull types match the columns: NUMERIC for the workstation reference and
            // TIMESTAMP for the start time.
            stmt.setNull(idx++, java.sql.Types.NUMERIC);
            stmt.setNull(idx++, java.sql.Types.TIMESTAMP);
            stmt.setLong(idx++, workstationID);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * True when any mobile device names this workstation as its packing assistant workstation.
     * Only SQLException is caught here, and the statement is closed before the result set.
     */
    @Override
    public boolean isWorkstationAssignedToPDA(long workstationID) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = Transaction.getConnection();
            String sqlStatement = ""
                    + "select md.mobiledevice_id "
                    + " from mobiledevice md "
                    + " where md.packingassistantworkstation_id = ? ";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return true;
            }
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
            DbUtils.close(rs);
        }
        return false;
    }

    /**
     * Returns a two-element list, code then description, or an empty list when no row exists.
     * Either element is null if its column is NULL.
     */
    @Override
    public ArrayList<String> getWorkstationCodeAndDescription(long workstationID) throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<String> al = new ArrayList<>();
        try {
            conn = Transaction.getConnection();
            String sqlStatement = ""
                    + "select ws.code, ws.description\n"
                    + "  from workstation ws\n"
                    + " where ws.workstation_id = ?\n";
            stmt = conn.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            rs = stmt.executeQuery();
            if (rs.next()) {
                String code = rs.getString(1);
                String description = rs.getString(2);
                al.add(code);
                al.add(description);
            }
            return al;
        } catch (SQLException ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
            DbUtils.close(rs);
        }
        return al;
    }

    @Override
    public int getNoOfWorkstationsWithPaterNoster(long plantID) throws ServerArchipelException {
        // -1 leaves out the workstation filter in the overload below.
        return getNoOfWorkstationsWithPaterNoster(plantID, -1);
    }

    /**
     * Counts comport configurations at the plant whose serial device has brand type PNTechnico,
     * optionally for one workstation. count counts join rows, not distinct workstations, so a
     * workstation with two such configurations adds 2. A workstationID of 0 or more adds the
     * filter and a third placeholder. The count query always returns a row, so -1 appears only
     * from the else branch or after a handled error.
     */
    @Override
    public int getNoOfWorkstationsWithPaterNoster(long plantID, long workstationID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sqlStatement = "select count(ws.workstation_id) " + "  from workstation ws, comportconfiguration cc, serialdevice sd "
                + " where ws.workstation_id = cc.workstation_id " + "   and cc.serialdevice_id = sd.serialdevice_id "
                + "   and sd.brandtype = ? " + "   and ws.plant_id = ? " + (workstationID >= 0 ? "   and ws.workstation_id = ? " : "");
        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setString(1, "PNTechnico");
            stmt.setLong(2, plantID);
            if (workstationID >= 0) {
                stmt.setLong(3, workstationID);
            }
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getInt(1);
            } else {
                return -1;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return -1;
    }

    /**
     * Saves four client menu preferences as Y/N flags with audit stamps. create() and store()
     * write the same four columns from the Workstation object, so a later full store replaces
     * these values with the object's own.
     */
    @Override
    public void updateWorkstationMenuSettings(long workstationId, boolean startAbssoluteMaximized, boolean autoOpenLastUsedDialogUponStart,
            boolean confirmClosingAbssolute, boolean autoCloseReportSelection) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "UPDATE workstation w \n"
                    + "SET w.startclientmaximized = ?, w.preferenceopenlastused = ?, w.confirmclosingclient = ?, w.autoclosereportscr = ? \n"
                    + "    , w.systemuser_id = ?, w.timestamp = ? \n"
                    + "WHERE w.workstation_id = ? \n";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            stmt.setString(idx++, startAbssoluteMaximized ? "Y" : "N");
            stmt.setString(idx++, autoOpenLastUsedDialogUponStart ? "Y" : "N");
            stmt.setString(idx++, confirmClosingAbssolute ? "Y" : "N");
            stmt.setString(idx++, autoCloseReportSelection ? "Y" : "N");
            stmt.setLong(idx++, getSysUserID());
            stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(idx++, workstationId);
            stmt.executeUpdate();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(stmt);
        }
    }

    /**
     * Finds workstations of the session's current business unit whose socket protocol is 6 and
     * that have no STERILIZER row at all, returning only ID, IP address and port. The method below
     * keeps those with an active sterilizer, so a workstation whose sterilizers are all inactive
     * appears in neither list.
     */
    @Override
    public ArrayList<Workstation> getWorkstationsForTCPListen() throws ServerArchipelException {

        ArrayList<Workstation> workstations = new ArrayList<>();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = "SELECT W.workstation_id, W.Ipaddress, W.Portnumber\n"
                + "  FROM WORKSTATION W\n"
                + " WHERE W.Socketprotocol = ?\n"
                + " AND W.Businessunit_Id = ?"
                + "    AND NOT EXISTS\n (SELECT 1 FROM STERILIZER S WHERE S.Workstation_Id = W.Workstation_Id)";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, 6L);
            // The session must have a current business unit; its ID is the second placeholder.
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            rs = stmt.executeQuery();
            while (rs.next()) {
                Workstation w = new Workstation(rs.getLong(1));
                w.setIPAddress(rs.getString(2));
                w.setPortNumber(rs.getInt(3));
                workstations.add(w);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return workstations;
    }

    /**
     * Returns list of workstations of the current business unit that have an active sterilizer attached
     *
     * @return - list of workstations
     * @throws ServerArchipelException
     */
    @Override
    public ArrayList<Workstation> getWorkstationsForTCPListenForSterilizers() throws ServerArchipelException {

        // Uses the same query shape and bindings as getWorkstationsForTCPListen except for the
        // EXISTS test. EXISTS does not multiply rows, so a workstation with several active
        // sterilizers still appears once.
        ArrayList<Workstation> workstations = new ArrayList<>();
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = "SELECT W.workstation_id, W.Ipaddress, W.Portnumber\n"
                + "  FROM WORKSTATION W\n"
                + " WHERE W.Socketprotocol = ?\n"
                + " AND W.Businessunit_Id = ?"
                + "    AND EXISTS\n (SELECT 1 FROM STERILIZER S WHERE S.Workstation_Id = W.Workstation_Id AND S.ACTIVE = 'Y')";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, 6L);
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            rs = stmt.executeQuery();
            while (rs.next()) {
                Workstation w = new Workstation(rs.getLong(1));
                w.setIPAddress(rs.getString(2));
                w.setPortNumber(rs.getInt(3));
                workstations.add(w);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return workstations;
    }

    /**
     * Loads the workstation's box positions keyed by box number. A negative boxNumber returns
     * every box; 0 or more filters to that box and adds the second placeholder. If several rows
     * share a box number, the row read last replaces the earlier ones in the map.
     */
    @Override
    public HashMap<Integer, WorkstationBoxPosition> getWorkstationBoxPosition(long workstationID, int boxNumber) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        String sqlStatement = null;
        ResultSet rs = null;
        HashMap<Integer, WorkstationBoxPosition> res = new HashMap<>();
        WorkstationBoxPosition wbp = null;
        try {
            sqlStatement = "select wbp.boxnumber, wbp.rownumber, wbp.position, wbp.systemuser_id, wbp.timestamp \n"
                    + " from WORKSTATIONBOXPOSITION wbp where wbp.workstation_id = ?" + (boxNumber >= 0 ? " and wbp.boxnumber = ?" : "");
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, workstationID);
            if (boxNumber >= 0) {
                stmt.setInt(2, boxNumber);
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                wbp = new WorkstationBoxPosition(workstationID);
                int idx = 1;
                wbp.setBoxNumber(rs.getInt(idx++));
                wbp.setRowNumber(rs.getInt(idx++));
                wbp.setPosition(rs.getInt(idx++));
                wbp.setSystemUserID(rs.getLong(idx++));
                wbp.setTimestamp(rs.getTimestamp(idx++));
                res.put(wbp.getBoxNumber(), wbp);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return res;
    }

    /**
     * Collects UHF-monitor workstations for one transaction type and plant from three sources in
     * turn: unattended stations with a concentrator, attended stations with matching scans, and
     * stations with production-process scans. All three append to the same list.
     * addWorkstationByTransactionTypeForUHFMonitor skips duplicates, so a workstation keeps the
     * entry from the first source that found it.
     */
    @Override
    public List<Workstation> getWorkstationsByMultiReadTransactionType(long transactionTypeID, long plantID) throws ServerArchipelException {
        List<Workstation> workstations = new ArrayList<>();
        addUnatendedWorkstationsByMultiReadTransactionType(transactionTypeID, plantID, workstations);
        addAtendedWorkstationsByMultiReadTransactionType(transactionTypeID, plantID, workstations);
        addAtendedWorkstationsByProductionProcess(transactionTypeID, plantID, workstations);
        return workstations;
    }

    /**
     * Unattended stations qualify by configuration alone: a concentrator is set, SHOWATUHFMONITOR
     * is Y, the plant matches, and the unattended transaction type equals the argument. The join
     * also brings the concentrator's host, HTTP port and central-access flag.
     */
    private void addUnatendedWorkstationsByMultiReadTransactionType(long transactionTypeID, long plantID, List<Workstation> workstations)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = "SELECT W.WORKSTATION_ID,\r\n"
            + "       W.CODE,\r\n"
            + "       W.DESCRIPTION,\r\n"
            + "       UC.UHFCONCENTRATOR_ID,\r\n"
            + "       UC.HOSTNAME,\r\n"
            + "       UC.HTTPPORTNUMBER,\r\n"
            + "       UC.ACCESSIBLEFROMCENTRAL\r\n"
            + "  FROM WORKSTATION W, UHFCONCENTRATOR UC\r\n"
            + " WHERE W.UHFCONCENTRATOR_ID IS NOT NULL\r\n"
            + "   AND UC.UHFCONCENTRATOR_ID = W.UHFCONCENTRATOR_ID\r\n"
            + "   AND W.PLANT_ID = ?\r\n"
            + "   AND W.SHOWATUHFMONITOR = 'Y'\r\n"
            + "   AND W.UNATTENDEDSCANTRANSACTTYPE_ID = ?\r\n";

        try {
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, plantID);
            stmt.setLong(2, transactionTypeID);
            rs = stmt.executeQuery();
            addWorkstationByTransactionTypeForUHFMonitor(workstations, rs);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Attended stations qualify by activity: at least one scan of the transaction type since
     * SYSDATE - 1, which is 24 hours back because date arithmetic counts in days. Scans are
     * matched to workstations by code equal to SCANSTATION, and stations with a concentrator are
     * excluded. The concentrator columns are filled with constants so the rows fit the shared
     * reader.
     */
    private void addAtendedWorkstationsByMultiReadTransactionType(long transactionTypeID, long plantID,
        List<Workstation> workstations)
        throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = "SELECT DISTINCT W.WORKSTATION_ID,\r\n"
            + "                W.CODE,\r\n"
            + "                W.DESCRIPTION,\r\n"
            + "                null UHFCONCENTRATOR_ID,\r\n"
            + "                null HOSTNAME,\r\n"
            + "                null HTTPPORTNUMBER,\r\n"
            + "                'N' ACCESSIBLEFROMCENTRAL\r\n"
            + "  FROM SCAN S\r\n"
            + "  JOIN WORKSTATION W\r\n"
            + "    ON W.CODE = S.SCANSTATION\r\n"
            + " WHERE S.SCANTIMESTAMP > SYSDATE - 1\r\n"
            + "   AND W.SHOWATUHFMONITOR = 'Y'\r\n"
            + "   AND W.UHFCONCENTRATOR_ID IS NULL\r\n"
            + "   AND W.PLANT_ID = ?\r\n"
            + "   AND S.TRANSACTIONTYPE_ID = ?\r\n";

        try {
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, plantID);
            stmt.setLong(2, transactionTypeID);
            rs = stmt.executeQuery();
            addWorkstationByTransactionTypeForUHFMonitor(workstations, rs);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Returns the same seven-column shape with constant concentrator columns as the attended
     * query, so the shared reader can map its rows the same way.
     */
    private void addAtendedWorkstationsByProductionProcess(long transactionTypeID, long plantID, List<Workstation> workstations)
        throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Production-process stations qualify by scans since the start of the previous day
        // (trunc(SYSDATE) - 1). This query filters by plant but has no transaction-type filter.
        String sql = "SELECT DISTINCT W.WORKSTATION_ID,\r\n"
            + "                W.CODE,\r\n"
            + "                W.DESCRIPTION,\r\n"
            + "                null UHFCONCENTRATOR_ID,\r\n"
            + "                null HOSTNAME,\r\n"
            + "                null HTTPPORTNUMBER,\r\n"
            + "                'N' ACCESSIBLEFROMCENTRAL\r\n"
            + "  FROM PRODUCTIONPROCESSSCAN S\r\n"
            + "  JOIN WORKSTATION W\r\n"
            + "    ON W.CODE = S.SCANSTATION\r\n"
            + " WHERE S.SCANDATE >= trunc(SYSDATE) - 1\r\n"
            + "   AND W.SHOWATUHFMONITOR = 'Y'\r\n"
            + "   AND W.UHFCONCENTRATOR_ID IS NULL\r\n"
            + "   AND W.PLANT_ID = ?\r\n";
        try {
            stmt = con.prepareStatement(sql);
            stmt.setLong(1, plantID);
            rs = stmt.executeQuery();
            addWorkstationByTransactionTypeForUHFMonitor(workstations, rs);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Maps each row of the seven-column shape (ID, code, description, concentrator ID, host, HTTP
     * port, central-access flag) to a Workstation with a UHFConcentrator attached. For attended
     * rows getLong turns the NULL concentrator ID into 0, so those workstations carry a
     * concentrator object with ID 0 rather than null. contains relies on Workstation.equals to
     * skip a workstation already in the list.
     */
    private void addWorkstationByTransactionTypeForUHFMonitor(List<Workstation> workstations, ResultSet rs)  throws SQLException {
        while (rs.next()) {
            int index = 1;
            Workstation w = new Workstation(rs.getLong(index ++));
            w.setCode(rs.getString(index ++));
            w.setDescription(rs.getString(index ++));
            UHFConcentrator uc = new UHFConcentrator(rs.getLong(index ++));
            uc.setHostName(rs.getString(index ++));
            uc.setHttpPortNumber(rs.getInt(index ++));
            // equalsIgnoreCase accepts y as well as Y; NULL or any other value reads as false.
            uc.setAccessibleFromCentral("Y".equalsIgnoreCase(rs.getString(index ++)));
            w.setUhfConcentrator(uc);
            if (!workstations.contains(w)) {
                workstations.add(w);
            }
        }
    }

    /**
     * Returns, per workstation, the whole minutes since its last scan of the transaction type
     * within the plant's UHFMONITORGRAPHTIMEWINDOW setting, taken as N hours. Date subtraction
     * yields days, so multiplying by 24 and 60 gives minutes: a last scan 90.5 minutes ago yields
     * 90. The window appears as N / 24 days, so with N = 8 only the last 8 hours count.
     * Workstations without such scans are absent from the map.
     */
    @Override
    public Map<Workstation, Integer> getTimeLastScanUhfMonitorStandardScan(List<Workstation> workstations, long plantID, long transactionTypeID)
        throws ServerArchipelException {

        // The setting is read for the plant on every call. Its value is concatenated into the SQL
        // text rather than bound, so the statement text changes with it.
        int systemSettingUhfMonitorGraphTimeWindow = AppServer.getInstance()
            .getIntSettingValue(new Plant(plantID), "UHFMONITORGRAPHTIMEWINDOW");

        Connection con = Transaction.getConnection();
        Map<Workstation, Integer> minutesScannedPerWorkstation = new HashMap<>();
        String sql =
            "select w.workstation_id, trunc((sysdate - max(s.scantimestamp)) * 24 * 60) minutes_ago \n"
                + "  from scan s  \n"
                + "  join workstation w \n"
                + "    on w.code = s.scanstation \n"
                + " where s.scantimestamp > sysdate - " + systemSettingUhfMonitorGraphTimeWindow + " / 24 \n"
                + "   and s.transactiontype_ID = ?\n"
                + "   and " + ABSUtil.prepareConditionsForSqlInSplitted("w.workstation_id", workstations.size()) + "\n"
                + "   group by w.workstation_id";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(sql);
            int index = 1;
            // The transaction type is the first placeholder, followed by the workstation IDs in
            // list order for the IN condition sized by workstations.size().
            stmt.setLong(index++, transactionTypeID);
            for (Workstation workstation : workstations) {
                stmt.setLong(index++, workstation.getID());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Keys are new Workstation objects built from the returned ID, not the caller's
                // instances.
                minutesScannedPerWorkstation.put(new Workstation(rs.getInt(1)), rs.getInt(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return minutesScannedPerWorkstation;
    }

    /**
     * Production-process counterpart of the method above: it reads PRODUCTIONPROCESSSCAN without a
     * transaction-type filter, so the workstation IDs start at placeholder 1.
     */
    @Override
    public Map<Workstation, Integer> getTimeLastScanUhfMonitorProductionProcessScan(List<Workstation> workstations, long plantID)
        throws ServerArchipelException {

        int systemSettingUhfMonitorGraphTimeWindow = AppServer.getInstance()
            .getIntSettingValue(new Plant(plantID), "UHFMONITORGRAPHTIMEWINDOW");

        Map<Workstation, Integer> minutesScannedPerWorkstation = new HashMap<>();

        String sql =
            "select w.workstation_id, trunc((sysdate - max(s.scantimestamp)) * 24 * 60) minutes_ago \n"
                + "  from productionprocessscan s \n"
                + "  join workstation w \n"
                + "    on w.code = s.scanstation \n"
                + " where s.scantimestamp > sysdate - " + systemSettingUhfMonitorGraphTimeWindow + " / 24 \n"
                + "   and " + ABSUtil.prepareConditionsForSqlInSplitted("w.workstation_id", workstations.size()) + "\n"
                + " group by w.workstation_id";

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(sql);
            int index = 1;
            for (Workstation workstation : workstations) {
                stmt.setLong(index++, workstation.getID());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                minutesScannedPerWorkstation.put(new Workstation(rs.getInt(1)), rs.getInt(2));
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return minutesScannedPerWorkstation;
    }

    /**
     * Builds a 24-bar histogram of scans per workstation over the N-hour
     * UHFMONITORGRAPHTIMEWINDOW. Each bar covers N/24 hours. A scan's bar index is its whole
     * minutes ago divided by 60 and by N/24, truncated, so index 0 is the newest. The union adds a
     * zero row for indexes 0 to 23 for every workstation, so empty bars still appear, and sum(qty)
     * merges them with the real counts.
     */
    @Override
    public Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValues(List<Workstation> workstations,
        long plantID, long transactionTypeID)
        throws ServerArchipelException {

        int systemSettingUhfMonitorGraphTimeWindow = AppServer.getInstance()
            .getIntSettingValue(new Plant(plantID), "UHFMONITORGRAPHTIMEWINDOW");
        List<ReaderViewWorkstationGraphValueDTO> graphValues = new ArrayList<>();
        Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> graphPerWorkstation = new HashMap<>();

        // Worked example with N = 24: each bar is 1 hour wide. A scan 150 minutes ago gives 150 /
        // 60 / 1 = 2.5, truncated to bar 2 and reported as x = 24 - 2 = 22. Its interval runs from
        // sysdate - 3/24 to sysdate - 2/24, with both ends shifted back by the plant's
        // timezonehrsdiff hours.
        String sql =
            "select z.workstation_id, \n"
                + "       24 - z.x_axis_value as x_axis_value, \n"
                + "       sysdate - (z.x_axis_value + 1) * " + "(" + systemSettingUhfMonitorGraphTimeWindow + " / 24) / 24 - \n"
                + "       z.timezonehrsdiff / 24 x_axis_interval_start_time, \n"
                + "       sysdate - z.x_axis_value * " + "(" + systemSettingUhfMonitorGraphTimeWindow + " / 24) / 24 - z.timezonehrsdiff / 24 x_axis_interval_end_time, \n"
                + "       sum(z.qty) qty \n"
                + "  from (select w.workstation_id, \n"
                + "               p.timezonehrsdiff, \n"
                + "               trunc(trunc((sysdate - s.scantimestamp) * 24 * 60) / 60 /  \n"
                + "                     (" + systemSettingUhfMonitorGraphTimeWindow + " / 24)) as x_axis_value, \n"
                + "               count(*) qty \n"
                + "          from scan s \n"
                + "          join workstation w \n"
                + "            on w.code = s.scanstation \n"
                + "          join plant p \n"
                + "            on p.plant_id = w.plant_id \n"
                + "         where s.scantimestamp between sysdate - " + systemSettingUhfMonitorGraphTimeWindow + " / 24 and sysdate \n"
                + "           and s.transactiontype_id = ? \n"
                + "         group by w.workstation_id, \n"
                + "                  p.timezonehrsdiff, \n"
                + "                  trunc(trunc((sysdate - s.scantimestamp) * 24 * 60) / 60 / \n"
                + "                        (" + systemSettingUhfMonitorGraphTimeWindow + " / 24)) \n"
                + "        union\r\n"
                + "        select w.workstation_id, p.timezonehrsdiff, y.x_axis_value, 0 qty \n"
                + "          from workstation w \n"
                + "          join plant p \n"
                + "            on p.plant_id = w.plant_id, (select rownum - 1 as x_axis_value \n"
                + "                  from dual \n"
                + "                connect by rownum <= 24) y) z \n"
                + "  where " + ABSUtil.prepareConditionsForSqlInSplitted("z.workstation_id", workstations.size()) + "\n"
                + "  group by z.workstation_id, z.timezonehrsdiff, z.x_axis_value \n"
                + "  order by 1, 2 \n";

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(sql);
            int index = 1;
            // The transaction-type placeholder sits in the inner scan query, which comes before
            // the IN list in the SQL text, so it is bound first.
            stmt.setLong(index++, transactionTypeID);
            for (Workstation workstation : workstations) {
                stmt.setLong(index++, workstation.getID());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                // Column 2, the x value, only drives the ordering and is not copied. Start and end
                // times are read as strings, in whatever format the driver renders.
                ReaderViewWorkstationGraphValueDTO value = new ReaderViewWorkstationGraphValueDTO();
                value.setWorkStationID(rs.getInt(1));
                value.setxAxisIntervalStartTime(rs.getString(3));
                value.setxAxisIntervalEndTime(rs.getString(4));
                value.setQuantity(rs.getInt(5));
                graphValues.add(value);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        // Grouping happens in Java: one key per distinct workstation ID, each mapped to the rows
        // filtered for that ID. filter keeps encounter order, so each list stays in the
        // order-by-1,-2 sequence, oldest bar first.
        Set<Workstation> uniqueWS = graphValues.stream()
            .map(ReaderViewWorkstationGraphValueDTO::getWorkStationID)
            .map(Workstation::new)
            .collect(Collectors.toSet());
        for (Workstation w : uniqueWS) {
            graphPerWorkstation.put(w,
                graphValues.stream().filter(g -> g.getWorkStationID() == w.getID()).collect(Collectors.toList()));
        }
        return graphPerWorkstation;
    }

    /**
     * Same histogram as getUnattendedWorkstationScannedGraphValues, but over PRODUCTIONPROCESSSCAN
     * and without a transaction-type filter, so the only placeholders are the workstation IDs.
     */
    @Override
    public Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> getUnattendedWorkstationScannedGraphValuesForProductionProcessScan(List<Workstation> workstations,
        long plantID)
        throws ServerArchipelException {

        int systemSettingUhfMonitorGraphTimeWindow = AppServer.getInstance()
            .getIntSettingValue(new Plant(plantID), "UHFMONITORGRAPHTIMEWINDOW");

        List<ReaderViewWorkstationGraphValueDTO> graphValues = new ArrayList<>();
        Map<Workstation, List<ReaderViewWorkstationGraphValueDTO>> graphPerWorkstation = new HashMap<>();

        String sql =
            "select z.workstation_id, \n"
                + "       24 - z.x_axis_value as x_axis_value, \n"
                + "       sysdate - (z.x_axis_value + 1) * " + "(" + systemSettingUhfMonitorGraphTimeWindow + " / 24) / 24 - \n"
                + "       z.timezonehrsdiff / 24 x_axis_interval_start_time, \n"
                + "       sysdate - z.x_axis_value * " + "(" + systemSettingUhfMonitorGraphTimeWindow + " / 24) / 24 - z.timezonehrsdiff / 24 x_axis_interval_end_time, \n"
                + "       sum(z.qty) qty \n"
                + "  from (select w.workstation_id, \n"
                + "               p.timezonehrsdiff, \n"
                + "               trunc(trunc((sysdate - s.scantimestamp) * 24 * 60) / 60 / \n"
                + "                     ( " + systemSettingUhfMonitorGraphTimeWindow + " / 24)) as x_axis_value, \n"
                + "               count(*) qty \n"
                + "          from productionprocessscan s \n"
                + "          join workstation w \n"
                + "            on w.code = s.scanstation \n"
                + "          join plant p \n"
                + "            on p.plant_id = w.plant_id \n"
                + "         where s.scantimestamp between sysdate - " + systemSettingUhfMonitorGraphTimeWindow + " / 24 and sysdate \n"
                + "         group by w.workstation_id, \n"
                + "                  p.timezonehrsdiff, \n"
                + "                  trunc(trunc((sysdate - s.scantimestamp) * 24 * 60) / 60 / \n"
                + "                        (" + systemSettingUhfMonitorGraphTimeWindow + " / 24)) \n"
                + "        union \n"
                + "        select w.workstation_id, p.timezonehrsdiff, y.x_axis_value, 0 qty \n"
                + "          from workstation w \n"
                + "          join plant p \n"
                + "            on p.plant_id = w.plant_id, (select rownum - 1 as x_axis_value \n"
                + "                  from dual \n"
                + "                connect by rownum <= 24) y) z \n"
                + " where " + ABSUtil.prepareConditionsForSqlInSplitted("z.workstation_id", workstations.size()) + "\n"
                + " group by z.workstation_id, z.timezonehrsdiff, z.x_axis_value \n"
                + " order by 1, 2";

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(sql);
            int index = 1;
            for (Workstation workstation : workstations) {
                stmt.setLong(index++, workstation.getID());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                ReaderViewWorkstationGraphValueDTO value = new ReaderViewWorkstationGraphValueDTO();
                value.setWorkStationID(rs.getInt(1));
                value.setxAxisIntervalStartTime(rs.getString(3));
                value.setxAxisIntervalEndTime(rs.getString(4));
                value.setQuantity(rs.getInt(5));
                graphValues.add(value);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        Set<Workstation> uniqueWS = graphValues.stream()
            .map(ReaderViewWorkstationGraphValueDTO::getWorkStationID)
            .map(Workstation::new)
            .collect(Collectors.toSet());
        for (Workstation w : uniqueWS) {
            graphPerWorkstation.put(w,
                graphValues.stream().filter(g -> g.getWorkStationID() == w.getID()).collect(Collectors.toList()));
        }
        return graphPerWorkstation;
    }

    /**
     * Records the operating system, maximum memory and OS architecture that a client reports for
     * its workstation, with audit stamps. CREATE and STORE do not include these columns, so within
     * this class only this method changes them, while LOAD and getCollection read them back.
     */
    @Override
    public void storeClientInfoWorkstation(long workstationID, String osSystem, long maxMemory, int osArchitecture) 
            throws ServerArchipelException {
        Connection conn = null;
        PreparedStatement stmt = null;
        
        try {
            conn = Transaction.getConnection();
            stmt = conn.prepareStatement("update WORKSTATION w\r\n"
                    + "   set w.operatingsystem = ?,\r\n"
                    + "       w.maxmemory       = ?,\r\n"
                    + "       w.osarchitecture  = ?,\r\n"
                    + "       w.timestamp       = ?,\r\n"
                    + "       w.systemuser_id   = ?\r\n"
                    + " where w.workstation_id = ?");
            
            int indx = 1;
            
            stmt.setString(indx++, osSystem);
            stmt.setLong(indx++, maxMemory);
            stmt.setInt(indx++, osArchitecture);
            stmt.setTimestamp(indx++, new Timestamp(System.currentTimeMillis()));
            stmt.setLong(indx++, getSysUserID());
            stmt.setLong(indx++, workstationID);
            
            stmt.executeUpdate();
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(stmt);
        }
    }

	/**
	 * Finds a workstation's PLC settings (relay number, optional sound and business unit) for the
	 * business unit that owns the given work order number. The join matches the configuration's
	 * business unit to the work order's unit. Only the first row is used, with no ORDER BY to
	 * choose among several. Null comes back when nothing matches or after a handled SQLException.
	 */
	@Override
	public WorkstationPLCConfig getWorkstationPLCConfigForWorkOrder(long workstationID, long workOrderNumber) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select c.WORKSTATIONPLCCONFIG_ID, c.RELAISNUMBER, c.SOUND_ID, b.BUSINESSUNIT_ID, b.DESCRIPTION "
					+ "from WORKSTATIONPLCCONFIG c join BUSINESSUNIT b on b.BUSINESSUNIT_ID = c.BUSINESSUNIT_ID join WORKORDER w on w.BUSINESSUNIT_ID = b.BUSINESSUNIT_ID "
					+ "where c.WORKSTATION_ID = ? and w.WORKORDERNUMBER = ?");
			stmt.setLong(1, workstationID);
			stmt.setLong(2, workOrderNumber);
			rs = stmt.executeQuery();
			if (!rs.next()) {
				return null;
			}
			WorkstationPLCConfig workstationPLCConfig = new WorkstationPLCConfig(rs.getLong(1));
			workstationPLCConfig.setRelaisNumber(rs.getInt(2));
			long soundID = rs.getLong(3);
			// getLong gives 0 for NULL, so wasNull decides whether a Sound is attached.
			workstationPLCConfig.setSound(rs.wasNull() ? null : new Sound(soundID));
			BusinessUnit businessUnit = new BusinessUnit(rs.getLong(4));
			businessUnit.setDescription(rs.getString(5));
			workstationPLCConfig.setBusinessUnit(businessUnit);
			return workstationPLCConfig;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}

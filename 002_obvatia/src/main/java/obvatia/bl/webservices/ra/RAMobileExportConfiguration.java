/*
 * Builds the ordered list of named settings that a route assistant mobile client downloads, as
 * ConfigurationDTO entries that each hold a name, a string value and a type number.
 * exportConfigurationInfoForMobileUser adds the entries one by one to a LinkedList, so the client
 * gets them in the order they are added here. Most values come from getters and delegates
 * inherited from RouteAssistantMobileBasicWS, and the plant's country supplies the decimal
 * settings. Unique-ID length lookups fill a nested detail list. Two private helpers add
 * reason-code ids and absorb their own failures, while any other exception aborts the whole export
 * with code 999.
 */
package obvatia.bl.webservices.ra;

import obvatia.bl.HelperService;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCurrency;
import obvatia.dto.ra.ConfigurationDTO;
import obvatia.dto.ra.ConfigurationDetailDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for each lookup or injection, so the
 * inherited fields the export reads are not shared between those instances.
 */
@Service
@Scope("prototype")
public class RAMobileExportConfiguration extends RouteAssistantMobileBasicWS {

    /**
     * Loaded with the plant's country at the decimal step of the export, and pdCurrency is loaded
     * with that country's default currency right after it.
     */
    private IPDCountry pdCountry;
    private IPDCurrency pdCurrency;

    /**
     * raVersion is read only to decide whether the IDCodeLengths entry is sent, and mobileDeviceID
     * is used only for the LOADOFFCYCLECUSTOMERS lookup. On any failure inside the body the method
     * throws instead of returning a partial list.
     */
    public List<ConfigurationDTO> exportConfigurationInfoForMobileUser(double raVersion, long mobileDeviceID)
            throws WebServicesException {

        List<ConfigurationDTO> configurationList = new LinkedList<>();

        ConfigurationDTO configDTO;
        ConfigurationDetailDTO configDetailDTO;
        ArrayList<Integer> lengthsID;
        ArrayList<Integer> lengthsContainerID;


        writeMessage("Export Configuration information!", 2);

        try {

            // INSERT the configurationInfo Objects

            configDTO = new ConfigurationDTO("SETTLEMENTADJDELIVERQTY", Boolean.toString(getSettlementAdjDelQty()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("PDAGARMENTORDER", Boolean.toString(getGarmentOrdering()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("WEARERINVENTPRICE", Boolean.toString(getWearerinvprice()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("LAUNDRYCODE", getLaundryCode(), 3);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("PDAINVOICEADJUST",Boolean.toString(getAllowInvoiceAdjust()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("DEFAULTWEARERNR", Integer.toString(getDefaultWearerNr()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("PDAVOICERECORDING", Boolean.toString(getVoiceRecording()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("ROUTEASSISTANTCONTRACT", Boolean.toString(hasModuleContract()), 1);
            configurationList.add(configDTO);

            // The four billing entries read indices 0 to 3 of the inherited billingMethod array in
            // order. A shorter array raises ArrayIndexOutOfBoundsException, which the catch below
            // turns into code 999.
            configDTO = new ConfigurationDTO("BILL1FLATRATEDRENT", Boolean.toString(billingMethod[0]), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("BILL2RENTBASEDONMIN", Boolean.toString(billingMethod[1]), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("BILL3CIRCULATINGINV", Boolean.toString(billingMethod[2]), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("BILL4PIECERENTONLY", Boolean.toString(billingMethod[3]), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("SETTLEMENTACTIVE", Boolean.toString(getSettlementActive()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("STOPORDERCHANGE", Integer.toString(getStopOrderChange()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("PDAAUTOSYNCSTOP", Boolean.toString(getAutoSyncStop()), 0);
            configurationList.add(configDTO);

            //auto sync route
            configDTO = new ConfigurationDTO("PDAAUTOSYNCROUTE", Boolean.toString(getAutoSyncRoute()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("PDAEDITDELIVERQTY",Boolean.toString(getEditDelQty()), 0);
            configurationList.add(configDTO);

            //CONTACTMANAGER
            configDTO = new ConfigurationDTO("CONTACTMANAGER", Boolean.toString(getContactManager()), 1);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("WISBASIS", Boolean.toString(getWISBasisModule()), 1);
            configurationList.add(configDTO);

            //RAS module
            configDTO = new ConfigurationDTO("RAS", Boolean.toString(getRASModule()), 1);
            configurationList.add(configDTO);

            //NAVIGATION module
            configDTO = new ConfigurationDTO("ROUTEASSISTANTNAVIGATION", Boolean.toString(getModuleNav()), 1);
            configurationList.add(configDTO);

            // Same name and value as the ROUTEASSISTANTCONTRACT entry added earlier, so the client
            // receives two entries under this name.
            configDTO = new ConfigurationDTO("ROUTEASSISTANTCONTRACT", Boolean.toString(hasModuleContract()), 1);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("PDADELIVERPICKUP", Boolean.toString(getPDADelPickUp()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("PDAALLOWQUITCONTRACT", Boolean.toString(getQuitContract()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("PDAALLOWTEMPSTOP", Boolean.toString(getTempStop()), 0);
            configurationList.add(configDTO);

             configDTO = new ConfigurationDTO("PDAPRODUCTSELECT", Integer.toString(getProductSelect()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("SOILCOUNTLOSS", Boolean.toString(getSoilCountLoss()), 0);
            configurationList.add(configDTO);
            
            configDTO = new ConfigurationDTO("SOILDEVIATIONPERCENTAGE", Float.toString(getSoilDeviationPercentage()), 0);
            configurationList.add(configDTO);
            
            // Both decimal settings come from the default currency of the plant's country, not
            // from any customer currency; the plant's delegate gives that country by its id only.
            pdCountry.load(plant.getCountry());
            pdCurrency.load(plant.getCountry().getDefaultCurrency());
            // The decimals are read through the plant's country and its default currency. If
            // either of them is null, the NullPointerException ends the export with code 999.
            configDTO = new ConfigurationDTO("PRICEDECIMALS", Integer.toString(plant.getCountry().getDefaultCurrency().getDecimals()), 3);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("AMOUNTDECIMALS", Integer.toString(plant.getCountry().getDefaultCurrency().getInvoiceAmountDecimals()), 3);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("SHOWREMEMBERMECREDENTIALS", String.valueOf(getShowRememberMeCredentials()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("PDASETTINGSPASSWORD", getPdaSettingsPassword(), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("UNLOAD_ACTIVE", Integer.toString(getUnloadActive()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("SCAN_CONTAINER_ACTIVE", Boolean.toString(getScanContanerActive()), 0);
            configurationList.add(configDTO);

            long sizeStarId = pdSizeDefinition.getSpecialSizeID();
            // -1 from getSpecialSizeID is sent as 0 and any other id is sent unchanged. For
            // example, -1 gives "0" and 42 gives "42".
            configDTO = new ConfigurationDTO("SizeStar_ID", String.valueOf(sizeStarId != -1 ? sizeStarId : 0), 3);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("ROUTEASSISTANTSOILSCAN", String.valueOf(hasSoilScanModule()), 1);
            configurationList.add(configDTO);
            
            
            //lockernumbernumeric
            configDTO = new ConfigurationDTO("LOCKERNUMBERNUMERIC", Integer.toString(getLockerNumberNumeric()), 0);
            configurationList.add(configDTO);

            //Capture GPS location
            configDTO = new ConfigurationDTO("CAPTUREGPSLOCATION", Integer.toString(getCaptureGPS()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("GOOGLEMAPSNAVIGATION", Integer.toString(getGoogleMapsNagivation()), 0);
            configDTO.setType(0);
            configurationList.add(configDTO);

            // Built with the no-arg constructor and setters instead of the three-argument
            // constructor, and the result of hasReliefDriver() is passed to setPropertyValue
            // without any conversion here.
            configDTO = new ConfigurationDTO();
            configDTO.setPropertyName("RELIEFDRIVER");
            configDTO.setPropertyValue(hasReliefDriver());

            configDTO.setType(1);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("PDASELECTDRIVINGDATE", Boolean.toString(isSelectDrivingDate()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("UHFREADER", Boolean.toString(hasUhfReaderModule()), 1);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("CHANGESWEEKRELATEDTOMAX", Integer.toString(getChangesWeekRelatedToMax()), 0);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("ISCHANGESWEEKRELATEDTOMAXDEFAULT", Boolean.toString(isChangesWeekRelatedToMaxDefault()), 3);
            configurationList.add(configDTO);

            // Only this entry depends on the device, and the value is passed through from
            // pdMobileDevice as it is returned.
            configDTO = new ConfigurationDTO("LOADOFFCYCLECUSTOMERS", pdMobileDevice.getLoadOffCycleCustomer(mobileDeviceID), 3);
            configurationList.add(configDTO);

            // Same name and value as the SOILDEVIATIONPERCENTAGE entry added earlier, so the list
            // holds that setting twice.
            configDTO = new ConfigurationDTO("SOILDEVIATIONPERCENTAGE", Float.toString(getSoilDeviationPercentage()), 0);
            configurationList.add(configDTO);
            
            configDTO = new ConfigurationDTO("PDAALLOWCASHPAYMENT", Boolean.toString(isPdaAllowCashPayment()), 0);
            configurationList.add(configDTO);
            
            configDTO = new ConfigurationDTO("RASHOWDEPARTMENT", Boolean.toString(isRaShowDepartment()), 0);
            configurationList.add(configDTO);
            
            configDTO = new ConfigurationDTO("ContractMaintenance", Boolean.toString(hasRouteAssitantContractModule()), 1);
            configurationList.add(configDTO);

            configDTO = new ConfigurationDTO("INSURANCEMMPREADONLY", Boolean.toString(isInsuranceMMPReadOnly()), 0);
            configurationList.add(configDTO);
            
            // UNIQUE ID LENGTH
            ConfigurationDTO idConfigDTO = new ConfigurationDTO("IDCodeLengths", "IDCodeLengths", 0);
            List<ConfigurationDetailDTO> idCodeDetailList = new LinkedList<>();
            lengthsID = null;

            // Distinct lengths are fetched for the plant with kind 1 here and kind 3 in the
            // container lookup below. They become IDCode and ContainerIDCode details respectively.
            lengthsID = pdUniqueIdConfiguration.getAllDistinctIDLengths(plant.getID(), 1);
            // When the lookup returns null or nothing, no detail list is set here and
            // idCodeDetailList stays the empty list made above.
            if(lengthsID != null && lengthsID.size() > 0){
                List<ConfigurationDetailDTO> configDetailList = new LinkedList<>();
                // Keeping a second reference lets the container branch copy the IDCode details it
                // needs to prepend. When no IDCode lengths exist, that copy starts empty.
                idCodeDetailList = configDetailList;
                //we create the detail list only if exists a size list.
                configDetailDTO = null;
                    // One detail is added per length, in the order the lookup returns them, with
                    // the number turned into its decimal string.
                    for (Integer lengthID : lengthsID) {
                        configDetailDTO = new ConfigurationDetailDTO();
                        configDetailDTO.setPropertyName("IDCode");
                        configDetailDTO.setPropertyValue(String.valueOf(lengthID));
                        configDetailList.add(configDetailDTO);
                    }            
                idConfigDTO.setConfigurationDetailList(configDetailList);
            }
            
            // the ID code lengths are only sent to clients older than version 601
            if(raVersion < 601) {
                lengthsContainerID = pdUniqueIdConfiguration.getAllDistinctIDLengths(plant.getID(), 3);
                if (lengthsContainerID != null && !lengthsContainerID.isEmpty()) {
                    // The copy starts with the IDCode details and then gets the container lengths
                    // appended. For example, IDCode lengths [8, 10] and container lengths [12]
                    // give IDCode 8, IDCode 10, ContainerIDCode 12.
                    List<ConfigurationDetailDTO> configDetailList = new LinkedList<>(idCodeDetailList);
                    //we create the detail list only if exists a size list.
                    configDetailDTO = null;
                    for (Integer lengthID : lengthsContainerID) {
                        configDetailDTO = new ConfigurationDetailDTO();
                        configDetailDTO.setPropertyName("ContainerIDCode");
                        configDetailDTO.setPropertyValue(String.valueOf(lengthID));
                        configDetailList.add(configDetailDTO);
                    }
                    // Replaces the IDCode-only list set earlier with the combined copy. When there
                    // are no container lengths, the earlier list, or none at all, stays in place.
                    idConfigDTO.setConfigurationDetailList(configDetailList);
                }

                // Added for clients below 601 even when both lookups found nothing. In that case
                // it carries no details from this method.
                configurationList.add(idConfigDTO);
            }
            
            configDTO = new ConfigurationDTO("PDANOSIGNATUREBUTTON", Boolean.toString(getPDANoSignatureButton()), 0);
            configurationList.add(configDTO);
            
            //Loss charge
            //1 - Loss Charge Line Type Description
            configDTO = new ConfigurationDTO("LossChargeLineTypeDesc", pdInvoiceLineType.getDescriptionByType(9, plant.getLanguage().getID()), 3);
            configurationList.add(configDTO);
            
            //2 - Adjust Loss charge reason code
            exportAdjustLossReason(configurationList);

            //Adjust Returned reason code
            exportAdjustReturnedReason(configurationList);
           
            //3 - Weeks warn loss charge 
            configDTO = new ConfigurationDTO("WEEKSWARNLOSSCHARGE", Integer.toString(getWeeksWarnLossCharge()), 0);
            configurationList.add(configDTO);
            
            configDTO = new ConfigurationDTO("SHOWWO", Boolean.toString(isShowWorkOrders()), 0);
            configurationList.add(configDTO);
            
            configDTO = new ConfigurationDTO("RASHOWWOFORLASTXDAYS", Integer.toString(getShowWoForLastXDays()), 0);
            configurationList.add(configDTO);
            
            configDTO = new ConfigurationDTO("SHOWACCOUNTABILITY", Boolean.toString(isShowAccountability()), 3);
            configurationList.add(configDTO);
            
            configDTO = new ConfigurationDTO("MAXWEARERSPDA", Integer.toString(getMaxWearersPDA()), 0);
            configurationList.add(configDTO);
            
            configDTO = new ConfigurationDTO("EmailInvoicesYN", Boolean.toString(isEmailInvoices()), 3);
            configurationList.add(configDTO);
            
            configDTO = new ConfigurationDTO("EmailStatementYN", Boolean.toString(isEmailStatement()), 3);
            configurationList.add(configDTO);

        } catch (Exception ex) {
            writeError(ex.getMessage(), ex);
            throw new WebServicesException("999");
        }

        return configurationList;
    }

    /**
     * Looks up the id for ADJUSTRETURNED through HelperService.getIDByCode and adds it as
     * AdjustReturnedItemsReasonCode_ID. Nothing is added when the lookup fails.
     */
    private void exportAdjustReturnedReason(List<ConfigurationDTO> configurationList) {
        try {
            long id = HelperService.getIDByCode("REASONCODE", "ADJUSTRETURNED", "REASONCODE_ID", String.valueOf("Y"));
            ConfigurationDTO configDTO =  new ConfigurationDTO("AdjustReturnedItemsReasonCode_ID", Long.toString(id), 3);
            configurationList.add(configDTO);
        } catch (ServerArchipelException ex) {
            // A ServerArchipelException from the lookup is reported as a missing reason code, and
            // the export carries on without this entry.
            writeMessage("There is no reason code defined for adjust returned!");
        } catch (Exception e) {
            // Any other failure is logged with an empty message and absorbed as well, so it never
            // reaches the caller's catch and never triggers code 999.
            writeError("", e);
        }
    }

    /**
     * Same pattern as the returned-items helper, but for ADJUSTLOSS. It adds
     * AdjustLossChargeReasonCode_ID only when the lookup succeeds.
     */
    private void exportAdjustLossReason(List<ConfigurationDTO> configurationList) {
        ConfigurationDTO configDTO = null;
        try {
            long id = HelperService.getIDByCode("REASONCODE", "ADJUSTLOSS", "REASONCODE_ID", String.valueOf("Y"));
            configDTO =  new ConfigurationDTO("AdjustLossChargeReasonCode_ID", Long.toString(id), 3);
            configurationList.add(configDTO);
        } catch (ServerArchipelException ex) {
            // Logs only a message and not the exception itself. The list is left unchanged, so the
            // loss-charge reason id is absent for this client.
            writeMessage("There is no reason code defined for adjust loss charge!");
        } catch (Exception e) {
            writeError("",e);
        }        
    }
}

package obvatia.bl.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Activity;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.webservice.process.ProcessProductGroup;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDCountry;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@SuppressWarnings({"cast", "unchecked", "rawtypes"})
@Service
@Scope(value = "prototype")
public class InterfaceBOSWebSrv extends InterfaceBOSGenericWebSrv {

    protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    
    // Validates one turnover group of a product group and returns the resulting error code. An
    // incoming non-empty codeError is returned unchanged, so the chained calls below keep the
    // first error and do no further lookups once one has been set.
    private String processTurnOverGroup(boolean useTurnoverGroup,boolean useTaxGroup,
            TurnoverGroup turnOverGroup,ProductGroup productGroup,
            ABSServiceHeader header,long pgID,String codeError) {
            if (!codeError.equals("")) return codeError;
            // With turnover groups disabled by the USETURNOVERGROUP setting, nothing is checked,
            // even in add mode.
            if (!useTurnoverGroup) return codeError;
            // In add mode every turnover group passed in must be present; a missing one fails with
            // PRD021 before any lookup.
            if (isAddMode(header, pgID) && turnOverGroup == null) {
                 return "PRD021";
            }
            if (turnOverGroup != null) {
               
                String code = turnOverGroup.getCode();
                try {
                       // Resolves the ID from the code, then loads the group and its tax group, so
                       // the active flag and tax group code are read from stored data, not from
                       // the request.
                       long tgID = HelperService.getIDByCode(
                                                  "TURNOVERGROUP","CODE", "TURNOVERGROUP_ID", code);
                       turnOverGroup.setID(tgID);
                       pdTurnoverGroup.loadInfo(turnOverGroup);
                       pdTaxGroup.loadInfo(turnOverGroup.getTaxGroup());
                       if (!turnOverGroup.isActive()) {
                                codeError = "PRD022";
                                return codeError;
                       }  
                       // When useTaxGroup is set, the turnover group's tax group must match the
                       // product group's tax group code, otherwise PRD020. When it is not set,
                       // only the active check applies.
                       if (useTaxGroup) {
                                if (!turnOverGroup.getTaxGroup().getCode().equals(productGroup.getTaxGroup().getCode()))
                                    codeError = "PRD020";
                                else
                                    return codeError;
                       }
                       else
                           return codeError;
                                             
                }
                catch (Exception ex) {
                     ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                     codeError = "PRD008";
                }
            }
            return codeError;
    } 
    // Adds, updates or retrieves each product group in the list, then commits or rolls back the
    // whole batch as one transaction and returns the XML response. Processing stops at the first
    // item whose codeError is rejected by isValidRequest.
    @AbsTransactional(doCommit=true)
    public String processProductGroup(Session session,ArrayList productGroupList, ABSServiceHeader header) throws ServerArchipelException {
       
        String returnCode = "";
        String codeError = "";
        String response = "";
        ArrayList pgResult = null;
        String lastCode = "";
        String codeAdditional="";
        try {
            returnCode = "OK";
            try {
                // Initialised before any request data is read, so a failure here ends up in the
                // ABSWebServiceException handler below.
                initializeWebServiceForUsage(hasWS_ABSSOLUTESTRUCTURES, "WS_ABSSOLUTESTRUCTURES");
                boolean isTaxDefinitionUS = AppServer.getInstance().isTaxDefinitionUS(session);
                // Under US tax definition exactly one taxable country is allowed, because every
                // tax group is later tied to the single value of pdCountry.getTaxableCountry().
                if (isTaxDefinitionUS && PDCountry.getNumberOfTaxableCountries() > 1) {
                    throw new ServerArchipelException("WebService process can not be started because tax is defined for multiple countries !");
                }
                
                String taxDefinition = "";
                boolean useTurnoverGroup = false;
                boolean taxDefinitionEU = false;
                try {
                    // Settings come from the first plant used for tax, falling back to the plant
                    // of the session's business unit.
                    Plant plant = pdPlant.getFirstPlantForTax();
                    if (plant==null) plant = session.getCurrentBusinessUnit().getPlant(); 
                    taxDefinition = AppServer.getInstance().getStringSettingValue(plant, "TAXDEFINITION");
                    taxDefinitionEU = taxDefinition.equals("EU");
                    useTurnoverGroup = AppServer.getInstance().getBooleanSettingValue(plant, "USETURNOVERGROUP");
                }
                catch (Exception ex) {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error system setting ");
                }
                // Remove is rejected before the duplicate check and the loop, so nothing is loaded
                // or changed for it.
                if (header.getTransactionType().equals("Remove")) {
                    codeError = "ABS006";
                    msgResponse.setMessageID(header.getMessageID());
                    msgResponse.setResponseCode("ERROR");
                    msgResponse.setCode(codeError);
                    msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));
                    return ProcessProductGroup.convertNULLToXML();
                }


                // a message already processed successfully within the last day returns its stored response
                WebServiceLog wsLog = null;
                wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
                Date today = new Date(System.currentTimeMillis());
                // A repeat is only recognised when the same message ID and application were logged
                // as OK for the same function, at most one day earlier (getDaysBetween of 0 or 1).
                // In that case the stored data is returned without processing the list again.
                if (wsLog != null && 
                        wsLog.getReturnCode().equals("OK") && 
                        wsLog.getFunction().equalsIgnoreCase(header.getFunction()) &&
                        ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1) {
                    returnCode = "OK";
                    msgResponse.setMessageID(header.getMessageID());
                    msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
                    msgResponse.setCode(wsLog.getCode());
                    msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: " +
                           dateTimeFormat.format(wsLog.getRequestTimestamp()));
                    response = wsLog.getData() != null ? wsLog.getData().toString() : "";
                    return response;
                }
            
                Iterator itPG = productGroupList.iterator();
                pgResult = new ArrayList();
                // The isValidRequest check stops the loop once an item has set an error, so later
                // items are skipped and the batch is rolled back.
                while (itPG.hasNext() && isValidRequest(codeError, "PRDW002")) {
                    ProductGroup productGroup = (ProductGroup) itPG.next();
                    ProductGroup pg = new ProductGroup();
                    long pgID = -1;
                   
                    try {
                        // If the code is unknown, this lookup throws and pgID stays -1. The catch
                        // below relies on that value to tell a missing group apart.
                        pgID = HelperService.getIDByCode("PRODUCTGROUP", "CODE", "PRODUCTGROUP_ID", productGroup.getCode());
                        lastCode = productGroup.getCode();
                        // New requires that the code does not exist yet; a successful lookup means
                        // a duplicate, PRD016.
                        if (header.getTransactionType().equals("New")) {
                                codeError = "PRD016";
                        } else {
                                productGroup.setID(pgID);
                                // For update, pg holds the stored state. Request values are copied
                                // onto it below and pg is what gets stored, so fields the request
                                // leaves out keep their stored values.
                                if (isUpdateMode(header, pgID)) {
                                    pg.setID(pgID);     
                                    pdProductGroup.load(pg);
                                }
                                if (isRetrieveMode(header, pgID)) {
                                    pdProductGroup.load(productGroup);
                                    pgResult.add(productGroup);
                                    // Retrieve skips every validation and write below. The loaded
                                    // group goes straight into the result.
                                    continue;  
                                }      
                        }   
                    }
                    catch (Exception ex){
                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                        // A missing code is an error only for Update and Retrieve. For add, the
                        // failed lookup is the expected case.
                        if (pgID<0 && (header.getTransactionType().equals("Update") || header.getTransactionType().equals("Retrieve")) )
                            codeError = "PRD015";
                        // For a new group, an active flag not given in the request defaults to
                        // active.
                        if (!productGroup.isDefActive() && isAddMode(header, pgID))
                            productGroup.setActive(true);
                    }  
                    if (isValidRequest(codeError, "PRDW002")) {
                        if (isAddMode(header, pgID)) {
                            // A missing or empty description in the session language is replaced
                            // by one holding the product group code, so a new group always has a
                            // description.
                            if (productGroup.getDescription(session.getCurrentLanguage()) == null || 
                                    (productGroup.getDescription(session.getCurrentLanguage()) != null && 
                                     productGroup.getDescription(session.getCurrentLanguage()).getDescription().equals("")))
                            {
                                DescriptionObject dob = new DescriptionObject('I', session.getCurrentLanguage(), productGroup.getCode());
                                ArrayList descr = new ArrayList();
                                descr.add(dob);
                                productGroup.setAllDescriptions(descr);
                            }
                        }
                        if (isAddMode(header, pgID) && productGroup.getActivity()==null)
                        {
                            codeError = "PRD017";
                        }
                    }    
                    // The activity given must exist and be active. A lookup failure gives PRD018
                    // and an inactive activity gives PRD019.
                    if (isRetrieveMode(header, pgID)==false && productGroup.getActivity()!=null && isValidRequest(codeError, "PRDW002")) {
                                try {
                                        final long activityID = HelperService.getIDByCode("ACTIVITY", "CODE","ACTIVITY_ID", productGroup.getActivity().getCode());
                                        Activity activ = new Activity(activityID);
                                        pdActivity.loadInfo(activ);
                                        if (!activ.isActive()) codeError = "PRD019";
                                        // Reads pg.getActivity(), the stored activity, so this
                                        // branch relies on update mode having loaded pg above.
                                        if (isUpdateMode(header, pgID) &&
                                               !pg.getActivity().getCode().equals(productGroup.getActivity().getCode())) {
                                               try {
                                                          // When addNotDefinedCustActiv returns true, PRDW002
                                                          // is set. The activity is still changed on pg, so
                                                          // whether the store below runs depends on how
                                                          // isValidRequest treats that code.
                                                          if (pdCustomerActivity.addNotDefinedCustActiv(productGroup.getID(), 
                                                                                                  activityID, pg.getActivity().getID()))
                                                              codeError = "PRDW002";
                                                          pg.setActivity(new Activity(activityID));

                                               }
                                                catch (Exception ex){
                                                       ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                                               }
                                        }
                                        // The request's activity keeps its code and gets the
                                        // resolved ID, which is what create uses in add mode.
                                        productGroup.getActivity().setID(activityID);
                                }
                                catch (Exception ex){
                                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                                        codeError = "PRD018";
                                }
                    }
                    if (isValidRequest(codeError, "PRDW002")) {
                                   if (isAddMode(header, pgID)) {
                                        // A new group needs a first tax group in the request,
                                        // otherwise PRD012. Only element 0 of the list is ever
                                        // used.
                                        if (productGroup.getTaxGroups()==null ||
                                                (productGroup.getTaxGroups()!=null && productGroup.getTaxGroups().get(0)==null))
                                                codeError = "PRD012";
                                   }      
                    }
                    boolean useTaxGroup = false;
                    if (isValidRequest(codeError, "PRDW002") &&  
                          productGroup.getTaxGroups()!=null && productGroup.getTaxGroups().get(0)!=null) 
                               try {
                                   TaxGroup taxGroup = (TaxGroup) productGroup.getTaxGroups().get(0);
                                   long taxGroupID = HelperService.getIDByCode("TAXGROUP", "CODE", "TAXGROUP_ID",  taxGroup.getCode());
                                   TaxGroup prevTaxGroup = null;
                                   // The previously stored tax group is taken before the new one
                                   // is loaded, so the change check below compares old and new
                                   // codes.
                                   if (pg.getTaxGroups()!=null && pg.getTaxGroups().size()>0)
                                        prevTaxGroup = (TaxGroup) pg.getTaxGroups().get(0);
                                   taxGroup.setID(taxGroupID);
                                   pdTaxGroup.loadInfo(taxGroup);
                                   if (!taxGroup.isActive()) codeError = "PRD014";
                                   else
                                   
                                        useTaxGroup = isUpdateMode(header, pgID) && 
                                                (prevTaxGroup==null || !taxGroup.getCode().equals(prevTaxGroup.getCode())) &&
                                                useTurnoverGroup && taxDefinitionEU;
                                   // The tax group is always bound to the single taxable country.
                                   // The multi-country guard above depends on this.
                                   taxGroup.setCountry(pdCountry.getTaxableCountry());
                                   if (isUpdateMode(header, pgID)) pg.setTaxGroup(taxGroup);
                               }
                               catch (Exception ex) {
                                   codeError = "PRD013";
                                   ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                               }
                     // Order matters only for which error is reported: the first failing group's
                     // code is kept and the rest pass it through.
                     codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getRentTurnoverGroup(),productGroup,header,pgID,codeError);
                     codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getWashTurnoverGroup(),productGroup,header,pgID,codeError);
                     codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getReplacementTurnoverGroup(),productGroup,header,pgID,codeError);
                     codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getSalesTurnoverGroup(),productGroup,header,pgID,codeError);
                     codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getLossTurnoverGroup(),productGroup,header,pgID,codeError);
                     // In add mode, a missing advance turnover group defaults to the rent one
                     // without being validated again. Otherwise the given one, if any, is
                     // validated.
                     if (isValidRequest(codeError, "PRDW002") && isAddMode(header, pgID) && productGroup.getAdvanceTurnoverGroup()==null) {
                               productGroup.setAdvanceTurnoverGroup(productGroup.getRentTurnoverGroup());
                     }
                     else
                               codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getAdvanceTurnoverGroup(),productGroup,header,pgID,codeError);
                     // Same defaulting for corrections, taken from the rent turnover group.
                     if (isValidRequest(codeError, "PRDW002") && isAddMode(header, pgID) && productGroup.getCorrectionsTurnoverGroup()==null) {
                               productGroup.setCorrectionsTurnoverGroup(productGroup.getRentTurnoverGroup());
                     }
                     else
                               codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getCorrectionsTurnoverGroup(),productGroup,header,pgID,codeError);
                     // The wash COG group defaults to the wash turnover group, not the rent one.
                     if (isValidRequest(codeError, "PRDW002") && isAddMode(header, pgID) && productGroup.getWashCOGTurnoverGroup()==null) {
                               productGroup.setWashCOGTurnoverGroup(productGroup.getWashTurnoverGroup());
                     }
                     else
                               codeError = processTurnOverGroup(useTurnoverGroup,useTaxGroup,productGroup.getWashCOGTurnoverGroup(),productGroup,header,pgID,codeError);
                     // Only fields that are present in the request are copied onto the stored
                     // group, so absent values leave the stored ones unchanged.
                     if (isValidRequest(codeError, "PRDW002") && isUpdateMode(header, pgID)) {
                            if (useTurnoverGroup && productGroup.getWashTurnoverGroup()!=null) pg.setWashTurnoverGroup(productGroup.getWashTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getRentTurnoverGroup()!=null) pg.setRentTurnoverGroup(productGroup.getRentTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getReplacementTurnoverGroup()!=null) pg.setReplacementTurnoverGroup(productGroup.getReplacementTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getSalesTurnoverGroup()!=null) pg.setSalesTurnoverGroup(productGroup.getSalesTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getLossTurnoverGroup()!=null) pg.setLossTurnoverGroup(productGroup.getLossTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getAdvanceTurnoverGroup()!=null) pg.setAdvanceTurnoverGroup(productGroup.getAdvanceTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getWashCOGTurnoverGroup()!=null) pg.setWashCOGTurnoverGroup(productGroup.getWashCOGTurnoverGroup());
                            if (useTurnoverGroup && productGroup.getCorrectionsTurnoverGroup()!=null) pg.setCorrectionsTurnoverGroup(productGroup.getCorrectionsTurnoverGroup());         
                            // Correction flags and the legacy code are copied only when the
                            // request defined them, as reported by the isDef... flags.
                            if (pg.isDefExcludeCorrOverDeliveries()) pg.setCorrectionOverDeliveries(productGroup.isCorrectionOverDeliveries());
                            if (pg.isDefExcludeCorrShortages()) pg.setCorrectionShortages(productGroup.isCorrectionShortages());
                            if (pg.isDefLegacyCode()) pg.setLegacyProductGroupCode(productGroup.getLegacyProductGroupCode());
                            if (productGroup.getDescription(session.getCurrentLanguage())!=null) {
                                    // The 'U' marker updates the description for the session
                                    // language only. Other languages are left as stored.
                                    DescriptionObject dob = new DescriptionObject('U',session.getCurrentLanguage(),productGroup.getDescription(session.getCurrentLanguage()).getDescription());
                                    pg.addDescription(dob);
                            }

                     }
                     // For a new group with turnover groups disabled, every turnover group is
                     // cleared, including the defaults copied above.
                     if (isValidRequest(codeError, "PRDW002") && isAddMode(header, pgID) && !useTurnoverGroup ) {
                            productGroup.setWashTurnoverGroup(null);
                            productGroup.setRentTurnoverGroup(null);
                            productGroup.setReplacementTurnoverGroup(null);
                            productGroup.setSalesTurnoverGroup(null);
                            productGroup.setLossTurnoverGroup(null);
                            productGroup.setAdvanceTurnoverGroup(null);
                            productGroup.setWashCOGTurnoverGroup(null);
                            productGroup.setCorrectionsTurnoverGroup(null);
                     }
   	             if (isValidRequest(codeError, "PRDW002")) {
        		        // A missing plant department is taken from the session workstation, when
        		        // there is one.
        		        if (productGroup.getPlantDepartment()==null && session.getWorkstation()!=null) 
        			   productGroup.setPlantDepartment(session.getWorkstation().getPlantDepartment());
                                if (isAddMode(header, pgID)) {
                                    try {
                                            productGroup.setInsertAllPD(true);
                                            pdProductGroup.create(productGroup);
                                            // The code is blanked only after create, on the object
                                            // that goes into the response.
                                            productGroup.setCode("");
                                            pgResult.add(productGroup);
                                    }
                                    catch (Exception ex) {
                                        // Create and store failures share PRD0116 and only log the
                                        // exception. The resulting error rolls back the whole
                                        // batch.
                                        codeError =  "PRD0116";
                                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                                    }
                                }
                                if (isUpdateMode(header, pgID)) {
                                       try {
                                             pdProductGroup.store(pg);
                                             pg.setCode("");
                                             pgResult.add(pg); 
                                       }
                                       catch (Exception ex) {
                                        codeError =  "PRD0116";
                                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                                       }
                                }
                   } 
                }
            }
            catch ( ABSWebServiceException webEx)
            {
                        // Errors raised as ABSWebServiceException carry their code as the message,
                        // plus additional text that is appended to the response message.
                        codeError = webEx.getMessage();
                        codeAdditional = webEx.getAditionalErrorMessage();
                        returnCode = "ERROR";
                        msgResponse.setMessageID(header.getMessageID());
                        msgResponse.setResponseCode("ERROR");
                        msgResponse.setCode(codeError);         
            }
            
            if (!isValidRequest(codeError, "PRDW002"))
                returnCode = "ERROR";
            msgResponse.setMessageID(header.getMessageID());
            msgResponse.setResponseCode(returnCode);
            msgResponse.setCode(codeError);
            if (returnCode.equals("ERROR")){
                    // The message carries the failing product group code only when isValidRequest
                    // rejects codeError with PRDW002 passed.
                    msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError)+codeAdditional
                            + (isValidRequest(codeError, "PRDW002") ?  " " :  " Error when process product group " + lastCode));
            }
            // Commit is decided with PRDW001 as the second argument, while every other check
            // passes PRDW002.
            if (isValidRequest(codeError, "PRDW001"))
                Transaction.commit();
            else
                Transaction.rollback();
            try {
                 // An empty XML response is returned on error, and also when no group was added,
                 // updated or retrieved.
                 if (!isValidRequest(codeError, "PRDW002") || pgResult==null || pgResult.size()<=0)
                        response = ProcessProductGroup.convertNULLToXML();
                 else
                        response = ProcessProductGroup.convertProductGroupToXML(session,pgResult);
                 // The log entry records this message ID and function, which is what the duplicate
                 // check above matches later requests against.
                 isProcessedWebServiceLog(header.getMessageID(), "Update", header.getFunction(), header.getApplication(),
                        header.getCustomer(), header.getWebuser(),
                        returnCode, codeError, ErrorMessages.getInstance().getMessage(codeError),
                        response, null,codeAdditional);
            }
            catch (Exception ex1){
                // Reached after the commit or rollback above has already run; the failure is only
                // logged and the response built so far is still returned.
                Transaction.rollback();
                ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");                
            }
        } 
        catch (IOException | JAXBException ex) {
            // XML conversion failures are only logged. The method then returns the response built
            // so far, which may be empty.
            Transaction.rollback();
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error on process product group function!" + "error : " + ex.getMessage());
            
        }       
        return response;
    }
}

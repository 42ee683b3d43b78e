package obvatia.bl.delivery;

import obvatia.bl.DescriptionObject;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.webservice.process.ProcessCancelPackingNote;
import obvatia.bl.webservice.process.ProcessTurnoverGroup;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.cancelpackingnoterequest.CancelPackingNoteRequest;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.JAXBException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each caller a new instance, so per-request fields such as msgResponse are
 * not shared between beans.
 */
@Service
@Scope("prototype")
public class InterfaceBOSWebSrv extends InterfaceBOSGenericWebSrv
{
    /**
     * SimpleDateFormat is not thread-safe. The prototype scope gives each bean instance its own
     * formatter, but one instance must not be used by concurrent requests.
     */
    protected SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    /**
     * Process cancel packing note
     * @return String
     * @throws ServerArchipelException General exception
     */
    @AbsTransactional(doCommit = true)
    public String cancelPackingNote(CancelPackingNoteRequest packingNote, ABSServiceHeader header) throws ServerArchipelException
    {
        String returnCode = "";
        String codeError = "";
        String codeAdditional = "";
        String statusCode = "";
        String response = "";

        try
        {
            returnCode = "OK";

            try
            {
                // check for the required web-service
                initializeWebServiceForUsage(this.hasWS_DELIVERYVARIATION_PACKINGNOTE, "WS_DELIVERYVARIATION_PACKINGNOTE");

                Status status = null;
                WebServiceLog wsLog = null;

                DeliveryNoteProcessing deliveryNoteProcessing = (DeliveryNoteProcessing) Main.getBean(DeliveryNoteProcessing.class);
                deliveryNoteProcessing.initialize(false, null);

                PackingNote pn = new PackingNote(packingNote.getCancelPackingNote().getPackingnoteID());

                try
                {
                    this.pdPackingNote.load(pn);
                    statusCode = pn.getStatus().getCode();
                }
                catch (Exception ex)
                {
                    // A load failure is not rethrown. The idempotency check below still runs, and
                    // the cancel steps are skipped.
                    returnCode = "ERROR";
                    codeError = "PNT005";
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error : " + ex.getMessage());
                }
                // check process  cancel of packing note
                wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
                Date today = new Date(System.currentTimeMillis());
                // Idempotency check: a repeat of the same message ID and application that
                // succeeded for the same function within about a day returns the stored response
                // instead of cancelling again. A logged failure, a different function or an older
                // log entry lets the request run again.
                if (wsLog != null && wsLog.getReturnCode().equals("OK") && wsLog.getFunction().equalsIgnoreCase(header.getFunction()) &&
                        (ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1))
                {
                    returnCode = "OK";
                    this.msgResponse.setMessageID(header.getMessageID());
                    this.msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
                    this.msgResponse.setCode(wsLog.getCode());
                    this.msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: " + this.dateTimeFormat.format(wsLog.getRequestTimestamp()));
                    response = wsLog.getData() != null ? wsLog.getData().toString() : "";
                    return response;
                }
                // Runs only if the packing note loaded. If loading failed, returnCode is already
                // ERROR with PNT005, and pn.getStatus() must not be used.
                if (returnCode.equals("OK"))
                {
                    // only packing notes with status 10 or 20 can be cancelled
                    status = new Status(AppServer.getInstance().getStatusID("PN", "10", this.session.getLocale()));
                    if (!pn.getStatus().equals(status))
                    {
                        status = new Status(AppServer.getInstance().getStatusID("PN", "20", this.session.getLocale()));
                        if (!pn.getStatus().equals(status))
                        {
                            returnCode = "ERROR";
                            codeError = "PNT006";
                        }
                    }
                }

                if (returnCode.equals("OK"))
                {
                    try
                    {
                        long status_id = 0;
                        status_id = HelperService.getIDByCode("STATUS", "STATUS_ID", "STATUSTYPE", "PN", "CODE", "40");
                        // The first argument is passed as null. The last argument comes from the
                        // request and controls whether the delivery variations are restored.
                        deliveryNoteProcessing.cancelPackingNote(null, pn, status_id, packingNote.getCancelPackingNote().isRestoreDeliveryVariations());
                        // The route control only needs its packing status recalculated when the
                        // packing note belongs to a route.
                        if (pn.getRouteControl() != null)
                        {
                            RouteControl rc = pn.getRouteControl();
                            this.pdRouteControl.updateRouteControlPackingStatus(rc);
                        }
                        // The response reports the cancelled status code 40, the same code used to
                        // look up status_id, instead of the status read at load time.
                        statusCode = "40";
                    }
                    catch (Exception ex)
                    {
                        ExceptionHandlerServer.handleWithLogOnly(ex, "Error on cancel packing note! error: " + ex.getMessage());
                        returnCode = "ERROR";
                        codeError = ex.getMessage();
                    }
                }

                this.msgResponse.setMessageID(header.getMessageID());
                this.msgResponse.setResponseCode(returnCode);
                this.msgResponse.setCode(codeError);
                // On success codeError is still empty, so the message is whatever ErrorMessages
                // returns for an empty code.
                this.msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));

                // The commit or rollback happens here, before the log is written, so the log entry
                // for a failed cancel is not rolled back together with the cancel.
                if (returnCode.equals("OK"))
                {
                    Transaction.commit();
                }
                else
                {
                    Transaction.rollback();
                }

            }
            catch (ABSWebServiceException webEx)
            {
                // For web service exceptions the exception message is used as the error code, and
                // the additional text is appended to the translated message.
                codeError = webEx.getMessage();
                codeAdditional = webEx.getAditionalErrorMessage();
                returnCode = "ERROR";
                this.msgResponse.setMessageID(header.getMessageID());
                this.msgResponse.setResponseCode("ERROR");
                this.msgResponse.setCode(codeError);

                this.msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + codeAdditional);
            }

            // Runs whether processing succeeded, failed or threw ABSWebServiceException, so every
            // request gets an XML response and a web service log entry. The early duplicate return
            // above skips this step.
            try // always call !
            {
                response = ProcessCancelPackingNote.convertStatusCodeToXML(statusCode);
                // dealing with the db web service log record
                isProcessedWebServiceLog(header.getMessageID(), "Update", header.getFunction(), header.getApplication(), header.getCustomer(), header.getWebuser(), returnCode, codeError,
                        ErrorMessages.getInstance().getMessage(codeError), response, null, codeAdditional);
                return response;
            }
            catch (Exception ex1)
            {
                // Transaction.commit or rollback has already run above, so this rollback only
                // covers work done while converting the response or writing the log.
                Transaction.rollback();
                ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");
                return response;
            }

        }
        catch (Exception ex)
        {
            Transaction.rollback();
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error on delivery variation function!error : " + ex.getMessage());
            return response;
        }
        finally
        {
            // The finally block cannot change the returned value; by then the return expression
            // has already been evaluated.
            if (!returnCode.equals("OK"))
            {
                if (statusCode == null || statusCode.equals(""))
                    statusCode = codeError;
            }

        }
    }

    /**
     * Process turnover groups
     * @return String
     * @throws ServerArchipelException General exception
     */
    @AbsTransactional(doCommit = true)
    public String processTurnoverGroup(Session session, ArrayList turnOverGroupList, ABSServiceHeader header) throws ServerArchipelException
    {
        String returnCode = "";
        String codeError = "";
        String response = "";
        String lastCode = "";
        String codeAdditional = "";
        TurnoverGroup turnOverGroup = null;
        ArrayList tgResult = null;
        try
        {
            Iterator itList;
            String taxDefinition = "";
            try
            {
                returnCode = "OK";
                // check requested tx method
                initializeWebServiceForUsage(this.hasWS_ABSSOLUTESTRUCTURES, "WS_ABSSOLUTESTRUCTURES");

                try
                {
                    // get tax definition from plant
                    Plant plant = this.pdPlant.getFirstPlantForTax();
                    taxDefinition = AppServer.getInstance().getStringSettingValue(plant, "TAXDEFINITION"); //$NON-NLS-1$
                    ExceptionHandlerServer.addToLog(" taxDefinition " + taxDefinition + " for plant  " + plant); //$NON-NLS-1$ //$NON-NLS-2$
                }
                catch (Exception ex)
                {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "Error system setting TAXDEFINITION"); //$NON-NLS-1$
                    // ignore error - tax definition unavailable
                }

                // test request type
                if (header.getTransactionType().equals("Remove"))
                {
                    codeError = "ABS006";
                    this.msgResponse.setMessageID(header.getMessageID());
                    this.msgResponse.setResponseCode("ERROR");
                    this.msgResponse.setCode(codeError);
                    this.msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError));
                    return ProcessTurnoverGroup.convertNULLToXML();
                }
                // check if request was already processed
                WebServiceLog wsLog = null;
                wsLog = this.pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
                Date today = new Date(System.currentTimeMillis());
                if (wsLog != null && wsLog.getReturnCode().equals("OK") && wsLog.getFunction().equalsIgnoreCase(header.getFunction()) &&
                        (ABSUtil.getDaysBetween(today, new Date(wsLog.getRequestTimestamp().getTime())) <= 1))
                {
                    returnCode = "OK";
                    this.msgResponse.setMessageID(header.getMessageID());
                    this.msgResponse.setResponseCode(wsLog.getReturnCode() + " - Record already processed");
                    this.msgResponse.setCode(wsLog.getCode());
                    this.msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: " + this.dateTimeFormat.format(wsLog.getRequestTimestamp()));
                    response = wsLog.getData() != null ? wsLog.getData().toString() : "";
                    return response;
                }
                tgResult = new ArrayList();

                itList = turnOverGroupList.iterator();
                // Processing stops at the first entry that sets a real error code. PRDW001 counts
                // as valid here, so a warning lets the loop continue. lastCode keeps the code of
                // the last group read, which the error message uses.
                while (itList.hasNext() && isValidRequest(codeError, "PRDW001"))
                {
                    turnOverGroup = (TurnoverGroup) itList.next();
                    lastCode = turnOverGroup.getCode();

                    TurnoverGroup tg = new TurnoverGroup();

                    long tgID = -1;

                    try
                    {
                        // If the lookup throws, tgID stays -1. The catch block below then treats
                        // this entry as an add, or as PRD008 for Update or Retrieve.
                        tgID = HelperService.getIDByCode("TURNOVERGROUP", "CODE", "TURNOVERGROUP_ID", turnOverGroup.getCode());
                        if (header.getTransactionType().equals("New"))
                        {
                            // A "New" request for a code that already exists is rejected with
                            // PRD007.
                            codeError = "PRD007";
                        }
                        else
                        {
                            turnOverGroup.setID(tgID);
                            // Update loads only the info fields. Retrieve loads the full record
                            // plus its tax group info, which the XML output needs.
                            if (isUpdateMode(header, tgID) || isRetrieveMode(header, tgID))
                            {
                                tg.setID(tgID);
                                // get info if the mode is update, for retrieve we need all data
                                if (isUpdateMode(header, tgID))
                                {
                                    this.pdTurnoverGroup.loadInfo(tg);
                                }
                                else
                                {
                                    this.pdTurnoverGroup.load(tg);
                                    if (tg.getTaxGroup() != null)
                                        this.pdTaxGroup.loadInfo(tg.getTaxGroup());
                                }
                                // update only the fields included in the request; for retrieve we use the information loaded from data base
                                if (!isRetrieveMode(header, tgID))
                                {
                                    // Active is copied only when the request defines it, because a
                                    // missing boolean would otherwise reset the stored flag to
                                    // false.
                                    if (turnOverGroup.isDefActive())
                                    {
                                        tg.setActive(turnOverGroup.isActive());
                                    }
                                    if (turnOverGroup.getSalesJournalGroup() != null)
                                    {
                                        tg.setSalesJournalGroup(turnOverGroup.getSalesJournalGroup());
                                    }
                                    if (turnOverGroup.getLegacyCode() != null)
                                    {
                                        tg.setLegacyCode(turnOverGroup.getLegacyCode());
                                    }
                                }
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                        if (header.getTransactionType().equals("Update") ||
                                header.getTransactionType().equals("Retrieve"))
                        {
                            codeError = "PRD008";
                        }
                        if (isAddMode(header, tgID))
                        {
                            // new turnover groups are active unless specified otherwise
                            if (turnOverGroup.isDefActive() == false)
                            {
                                turnOverGroup.setActive(true);
                            }
                        }
                    }
                    if (isValidRequest(codeError, "PRDW001") && isAddMode(header, tgID))
                    {
                        // With no description, or an empty one, in the session language, the code
                        // is used as an inserted description so the new group always has one.
                        if (turnOverGroup.getDescription(session.getCurrentLanguage()) == null || (turnOverGroup.getDescription(session.getCurrentLanguage()) != null &&
                                turnOverGroup.getDescription(session.getCurrentLanguage()).getDescription().equals("")))
                        {
                            DescriptionObject dob = new DescriptionObject('I', session.getCurrentLanguage(), turnOverGroup.getCode());
                            ArrayList descr = new ArrayList();
                            descr.add(dob);
                            turnOverGroup.setAllDescriptions(descr);
                        }
                    }

                    // An add must name a sales journal group. Update and retrieve keep the stored
                    // one when it is left out.
                    if (isValidRequest(codeError, "PRDW001") && isAddMode(header, tgID) && turnOverGroup.getSalesJournalGroup() == null)
                    {
                        codeError = "PRD009";
                    }
                    else if (!isRetrieveMode(header, tgID) && isValidRequest(codeError, "PRDW001"))
                    {
                        // check sales journal group
                        if (turnOverGroup.getSalesJournalGroup() != null)
                        {
                            try
                            {
                                long salesJournalGroupID = HelperService.getIDByCode("SALESJOURNALGROUP", "CODE", "SALESJOURNALGROUP_ID", turnOverGroup.getSalesJournalGroup().getCode());
                                SalesJournalGroup sjg = new SalesJournalGroup(salesJournalGroupID);
                                this.pdSalesJournalGroup.loadInfo(sjg);
                                if (!sjg.isActive())
                                {
                                    codeError = "PRD011";
                                }
                                // The code is resolved to its ID on both the request object and,
                                // for updates, on the loaded group, so the object that is later
                                // stored carries the right ID.
                                turnOverGroup.getSalesJournalGroup().setID(salesJournalGroupID);
                                if (isUpdateMode(header, tgID))
                                {
                                    tg.getSalesJournalGroup().setID(salesJournalGroupID);
                                    tg.getSalesJournalGroup().setCode(turnOverGroup.getSalesJournalGroup().getCode());
                                }
                            }
                            catch (Exception ex)
                            {
                                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                                codeError = "PRD010";
                            }
                        }
                    }

                    // Under the EU tax definition an add must name a tax group. If the
                    // TAXDEFINITION setting failed to load, taxDefinition stays empty and this
                    // check is skipped.
                    if (isValidRequest(codeError, "PRDW001") && isAddMode(header, tgID) && taxDefinition.equals("EU") && turnOverGroup.getTaxGroup() == null)
                    {
                        codeError = "PRD012";
                    }

                    if (isValidRequest(codeError, "PRDW001") && !isRetrieveMode(header, tgID) && turnOverGroup.getTaxGroup() != null)
                    {
                        try
                        {
                            long taxGroupID = HelperService.getIDByCode("TAXGROUP", "CODE", "TAXGROUP_ID", turnOverGroup.getTaxGroup().getCode());
                            TaxGroup taxGroup = new TaxGroup(taxGroupID);
                            this.pdTaxGroup.loadInfo(taxGroup);
                            if (!taxGroup.isActive())
                            {
                                codeError = "PRD014";
                            }
                            // This sets PRDW001, which isValidRequest accepts, so the loop goes on
                            // without storing the new tax group on tg. The PRD014 set just above
                            // is then overwritten.
                            if (isUpdateMode(header, tgID) && !taxGroup.getCode().equals(tg.getTaxGroup().getCode()))
                            {
                                codeError = "PRDW001"; // the tax group bound to a turnover group may not be changed
                            }
                            else
                            {
                                turnOverGroup.getTaxGroup().setID(taxGroupID);
                                if (isUpdateMode(header, tgID))
                                {
                                    tg.setTaxGroup(turnOverGroup.getTaxGroup());
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            codeError = "PRD013";
                            ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                        }
                    }

                    if (isValidRequest(codeError, "PRDW001"))
                    {

                        if (isRetrieveMode(header, tgID))
                        {
                            tgResult.add(tg);
                        }
                        if (isAddMode(header, tgID))
                        {
                            try
                            {
                                // create and register new turnover group
                                this.pdTurnoverGroup.create(turnOverGroup);
                                // reset the code before adding to the result
                                turnOverGroup.setCode(""); //$NON-NLS-1$
                                tgResult.add(turnOverGroup);
                            }
                            catch (Exception ex)
                            {
                                codeError = "PRD0115";
                                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
                            }
                        }
                        if (isUpdateMode(header, tgID))
                        {
                            try
                            {
                                // also update description
                                if (turnOverGroup.getDescription(session.getCurrentLanguage()) != null)
                                {
                                    // This DescriptionObject is created but never used. The
                                    // description is actually applied by the setAllDescriptions
                                    // call that follows.
                                    new DescriptionObject('U', session.getCurrentLanguage(), turnOverGroup.getDescription(session.getCurrentLanguage()).getDescription());
                                    tg.setAllDescriptions(session.getCurrentLanguage(), turnOverGroup.getDescription(session.getCurrentLanguage()).getDescription());
                                }
                                this.pdTurnoverGroup.store(tg);
                                // reset the code before adding to the result
                                tg.setCode(""); //$NON-NLS-1$
                                tgResult.add(tg);
                            }
                            catch (Exception ex)
                            {
                                codeError = "PRD0115";
                                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                            }
                        }
                    }
                }
                // Only codes other than PRDW001 mark the request as failed, so a batch that ends
                // with only warnings is still committed.
                if (!isValidRequest(codeError, "PRDW001"))
                {
                    returnCode = "ERROR";
                }
                this.msgResponse.setMessageID(header.getMessageID());
                this.msgResponse.setResponseCode(returnCode);
                this.msgResponse.setCode(codeError);
                // On success no message is set, so msgResponse keeps whatever message it already
                // held.
                if (returnCode.equals("ERROR"))
                {
                    this.msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + (returnCode.equals("ERROR") ? " Error from turnovergroup code " + lastCode : "")); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            catch (ABSWebServiceException webEx)
            {
                // Every web service exception is reported as ABS008, and the exception's own code
                // is dropped.
                codeError = "ABS008";
                codeAdditional = webEx.getAditionalErrorMessage();
                returnCode = "ERROR";
                this.msgResponse.setMessageID(header.getMessageID());
                this.msgResponse.setResponseCode("ERROR");
                this.msgResponse.setCode(codeError);

                this.msgResponse.setMessage(ErrorMessages.getInstance().getMessage(codeError) + codeAdditional);
            }
            // Commit and build the XML together: results are sent only when the whole batch is
            // committed, otherwise the changes are rolled back and a null response is returned.
            if (isValidRequest(codeError, "PRDW001"))
            {
                Transaction.commit();
                response = ProcessTurnoverGroup.convertTurnOverGroupToXML(session, tgResult);
            }
            else
            {
                Transaction.rollback();
                response = ProcessTurnoverGroup.convertNULLToXML();
            }
            try
            {
                // dealing with the db web service log record
                isProcessedWebServiceLog(header.getMessageID(), "Update", header.getFunction(), header.getApplication(), header.getCustomer(), header.getWebuser(), returnCode, codeError,
                        ErrorMessages.getInstance().getMessage(codeError), response, null, codeAdditional);
                return response;
            }
            catch (Exception ex1)
            {
                // Unlike the cancel method, no rollback happens here because the commit or
                // rollback has already run.
                ExceptionHandlerServer.handleWithLogOnly(ex1, "Error when store/create web service log record!");
                return response;
            }
        }
        catch (IOException | JAXBException ex)
        {
            Transaction.rollback();
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error on delivery variation function!error : " + ex.getMessage());
            return response;
        }
    }

}

/*
 * Records the runs of server processes in the database as a job, the job's parts and the parts'
 * message lines. A caller first creates a job with createAbsLogProcessJobObject from a creation
 * context, then adds parts with createAbsLogProcessJobPart, writes text against a part ID with
 * writeAbsProcessLogLineToDB, and can move the end time with
 * updateAbsLogProcessJobForEndTimestamp. The context setters fill the job's links from the
 * context, and for plant and workstation fall back to the current session. Each writing method is
 * marked to run in a new transaction that commits on its own.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobLine;
import obvatia.dal.applicationaccess.IPDAbsLogProcessJobPart;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.sql.Timestamp;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@AbsTransactional
@Service
@Scope("prototype")
public class LogProcessJob implements MethodObject {
    
    private final transient ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    /**
     * Read once when the instance is built; every later call reuses this session for the user ID
     * and for the plant and workstation fallbacks.
     */
    protected Session session = AppServer.getCurrentSession();

    private IPDAbsLogProcessJob pdAbsLogProcessJob;
    private IPDAbsLogProcessJobLine pdAbsLogProcessJobLine;
    private IPDAbsLogProcessJobPart pdAbsLogProcessJobPart;

    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public AbsLogProcessJob createAbsLogProcessJobObject(ContextAbsLogProcessJobCreation contextAbsLogProcessJob) {
        long absLogProcessJob_id;
        AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob();
        try {
            setDialogForContextAbsLogProcessJob(contextAbsLogProcessJob,
                    absLogProcessJob);
            setMobileDeviceForContextAbsLogProcessJob(
                    contextAbsLogProcessJob, absLogProcessJob);
            setPlantForContextAbsLogProcessJob(contextAbsLogProcessJob,
                    absLogProcessJob);
            setPlantProcessForContextAbsLogProcessJob(contextAbsLogProcessJob,
                    absLogProcessJob);
            setWorkstationForContextAbsLogProcessJob(contextAbsLogProcessJob,
                    absLogProcessJob);
            // Start and end both get the current time at creation;
            // updateAbsLogProcessJobForEndTimestamp can move the end later.
            absLogProcessJob.setStartTimestamp(new Timestamp(System.currentTimeMillis()));
            absLogProcessJob.setEndTimestamp(new Timestamp(System.currentTimeMillis()));
            absLogProcessJob.setSystemUserID(session.getSysUserProfile().getSystemUserID());
            
            absLogProcessJob_id = pdAbsLogProcessJob.create(absLogProcessJob);
            absLogProcessJob.setID(absLogProcessJob_id);
        } catch (Exception ex) {
            absLogProcessJob = null;
        }
        return absLogProcessJob;
    }

    /**
     * Only a positive context ID links a plant process; zero or a negative value leaves the job's
     * field as it was.
     */
    public void setPlantProcessForContextAbsLogProcessJob(ContextAbsLogProcessJobCreation contextAbsLogProcessJob, AbsLogProcessJob absLogProcessJob) {
        // check if there is a plant process associated with this log process
        if (contextAbsLogProcessJob.getPlantProcessID() > 0) {
            // create plant process associated with this log process
            absLogProcessJob.setPlantProcess(new PlantProcess(contextAbsLogProcessJob.getPlantProcessID()));
        }
    }

    /**
     * A positive context ID wins. Otherwise the session's workstation is used if it has a positive
     * ID, and if not the link is cleared to null. For example, context ID 0 with session
     * workstation 7 gives Workstation(7).
     */
    public void setWorkstationForContextAbsLogProcessJob(ContextAbsLogProcessJobCreation contextAbsLogProcessJob, AbsLogProcessJob absLogProcessJob) {
        // check if there is a workstation associated with this log process
        if (contextAbsLogProcessJob.getWorkstationID() > 0) {
            // create workstation associated with this log process
            absLogProcessJob.setWorkstation(new Workstation(contextAbsLogProcessJob.getWorkstationID()));
        } else {
            if (session.getWorkstation() != null && session.getWorkstation().getID() > 0) {
                absLogProcessJob.setWorkstation(new Workstation(session.getWorkstation().getID()));
            } else {
                absLogProcessJob.setWorkstation(null);
            }
        }
    }

    public void setPlantForContextAbsLogProcessJob(ContextAbsLogProcessJobCreation contextAbsLogProcessJob, AbsLogProcessJob absLogProcessJob) {
        // check if there is a plant associated with this log process
        if (contextAbsLogProcessJob.getPlantID() > 0) {
            // create plant associated with this log process
            absLogProcessJob.setPlant(new Plant(contextAbsLogProcessJob.getPlantID()));
        } else {
            // With no positive plant ID in the context, the plant of the session's current
            // business unit is used. A missing business unit throws here, and
            // createAbsLogProcessJobObject then returns null.
            absLogProcessJob.setPlant(new Plant(session.getCurrentBusinessUnit().getPlant().getID()));
        }
    }

    public void setMobileDeviceForContextAbsLogProcessJob(ContextAbsLogProcessJobCreation contextAbsLogProcessJob, AbsLogProcessJob absLogProcessJob) {
        // check if there is a mobileDevice associated with this log process
        if (contextAbsLogProcessJob.getMobileDeviceCode() != null) {
            try {
                // The device ID is looked up by code. An unknown code is only logged, so the job
                // is stored without a device and creation goes on.
                long mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "CODE", "MOBILEDEVICE_ID", contextAbsLogProcessJob.getMobileDeviceCode());
                // create mobileDevice associated with this log process
                absLogProcessJob.setMobileDevice(new MobileDevice(mobileDeviceID));
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "MOBILE DEVICE CODE not found " + contextAbsLogProcessJob.getMobileDeviceCode());
            }
        }
    }

    public void setDialogForContextAbsLogProcessJob(ContextAbsLogProcessJobCreation contextAbsLogProcessJob, AbsLogProcessJob absLogProcessJob) {
        // check if there is a dialog associated with this log process
        if (contextAbsLogProcessJob.getDialogCode() != null) {
            try {
                // create dialog associated with this log process
                long dialog_id = HelperService.getIDByCode("DIALOGS", "CODE", "DIALOG_ID", contextAbsLogProcessJob.getDialogCode());
                absLogProcessJob.setDialog(new Dialogs(dialog_id));
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "DIALOG CODE not found " + contextAbsLogProcessJob.getDialogCode());
            }
        }
    }

    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public AbsLogProcessJobPart createAbsLogProcessJobPart(AbsLogProcessJobPart absLogProcessJobPart) {
        long absLogProcessJobPart_id = -1L;
        try {
            try {
                pdAbsLogProcessJob.loadInfo(absLogProcessJobPart.getAbsLogProcessJob());
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrorDialogID"));
            }
            absLogProcessJobPart.setSystemUserID(session.getSysUserProfile().getID());
            absLogProcessJobPart_id = pdAbsLogProcessJobPart.create(absLogProcessJobPart);
            absLogProcessJobPart.setID(absLogProcessJobPart_id);
        } catch (Exception ex) {
            absLogProcessJobPart_id = -1L;
        }
        return absLogProcessJobPart;
    }

    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void updateAbsLogProcessJobForEndTimestamp(long absLogProcessJobID) {
        try {
            pdAbsLogProcessJob.updateAbsLogProcessJobForEndTimestamp(absLogProcessJobID);
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error");
        }
    }

    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void writeAbsProcessLogLineToDB(long absLogProcessJobPartID, String msg, int priority) throws ServerArchipelException {
        if (absLogProcessJobPartID > 0 && msg != null && !msg.equals("")) {
            if (priority == -1) {
                priority = 1;
            }   
            AbsLogProcessJobLine absLogProcessJobLine = new AbsLogProcessJobLine();
            absLogProcessJobLine.setPriority(priority);
            absLogProcessJobLine.setAbsLogProcessJobPart(
                            new AbsLogProcessJobPart(absLogProcessJobPartID));
            absLogProcessJobLine.setSystemUserID(session.getSysUserProfile().getID());  
            
            // long messages are stored as several lines of at most maxLength characters
            String remaining = msg;
            int remainingLength = remaining.length();
            int maxLength = 1000;
            boolean prevSplit = true;
            // Each pass cuts the first 1000 characters off and stores them as one row. A
            // 2500-character message gives two rows of 1000 here and leaves 500 characters for
            // after the loop. A message of exactly 2000 characters leaves nothing over.
            while (remainingLength > maxLength) {
                if (remainingLength > maxLength) {
                    String chunk = remaining.substring(0, maxLength);
                    remaining = remaining.substring(maxLength, remaining.length());
                    absLogProcessJobLine.setMessage(chunk);
                    prevSplit = true;
                } else if (prevSplit && ((remainingLength <= maxLength))) {
                    prevSplit = false;
                } else {
                    // set message to empty string if we want to show in separate line
                    absLogProcessJobLine.setMessage("");
                    prevSplit = false;
                }
                pdAbsLogProcessJobLine.create(absLogProcessJobLine);
                remainingLength = remaining.length();
            }
            
            // The tail is stored only if it has non-whitespace content. For example, a
            // 1003-character message ending in three spaces produces only the first 1000-character
            // row.
            if (remaining != null && remaining.trim().length() > 0) {
                absLogProcessJobLine.setMessage(remaining);
                pdAbsLogProcessJobLine.create(absLogProcessJobLine);
            }
        }
    }

    /**
     * Builds a job that holds only the ID and lets the data layer fill in the rest. Unlike the
     * writing methods, this one does not catch errors.
     */
    public AbsLogProcessJob getAbsLogProcessJob(long absLogProcessJobID) throws ServerArchipelException {
        AbsLogProcessJob absLogProcessJob = new AbsLogProcessJob(absLogProcessJobID);
        pdAbsLogProcessJob.loadInfo(absLogProcessJob);
        return absLogProcessJob;
    }
}

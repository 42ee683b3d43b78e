/*
 * Edits one scheduled process attached to a plant: which process runs, its frequency, the server
 * or server cluster, start time, active flag and optional main, pre- and post-processing database
 * scripts, and shows read-only last-run, status and log-file details. mapObjectToScreen fills the
 * widgets from a PlantProcess and its parent Plant, mapScreenToObject copies them back, and load,
 * store, create and remove delegate to the application-access manager through ProxyAppServer. The
 * result of newScheduling(), fetched once per form, decides whether the single-server or the
 * cluster controls are built, laid out, mapped and validated. Listener classes reach the private
 * handlers through the static forwarders near the end. Start Now runs the process on the server
 * and closes the parent dialog, while View Log streams a stored log into a progress dialog on a
 * background thread.
 */
package obvatia.forms.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AppServerCluster;
import obvatia.bl.applicationaccess.ApplicationServer;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.plant.Plant;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.forms.database.DatabaseScriptComboBox;
import obvatia.models.applicationaccess.FrequencyComboModel;
import obvatia.models.applicationaccess.PlantProcessTableModel;
import obvatia.proxy.ProxyAppServer;
import obvatia.swing.ABSGridBagPanel;
import obvatia.swing.ABSRBBtnGroupModel;
import obvatia.swing.ABSSettings;
import obvatia.swing.JABSCheckBox;
import obvatia.swing.JABSDateField;
import obvatia.swing.JABSFaddingLabel;
import obvatia.swing.JABSOptionsComboBox;
import obvatia.swing.JABSPresentationObject;
import obvatia.swing.JABSRedisplayField;
import obvatia.swing.JABSStringTextField;
import obvatia.swing.JABSTimeField;
import obvatia.swing.JDataEntryDialog;
import obvatia.swing.button.JABSButton;
import obvatia.swing.button.JABSMoveOneButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStyleProperties;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.io.File;
import java.rmi.RemoteException;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Class JPlantProcess.java
 */

public class JPlantProcess extends JABSPresentationObject
{
    /**
     * Bundle loaded in initialize(); every label, tooltip and message on this form is read from
     * it, so it must be set before any widget is built.
     */
    transient ABSResourceBundle res;
    private JLabel lblPlant;
    private JABSRedisplayField txtPlant;
    private JLabel lblProcess;
    private ProcessComboBox cmbProcess;
    private JLabel lblFrequency;
    private JABSOptionsComboBox cmbFrequency;
    private JLabel lblServerName;
    private ApplicationServerComboBox cmbServerName;
    private JLabel lblAppServerCluster;
    private AppServerClusterComboBox cmbAppServerCluster;
    private JLabel lblStartTime;
    private JABSTimeField dfStartTime;
    private JLabel lblScheduledDateTime;
    private JABSDateField dfScheduledDateTime;
    private JABSTimeField tfScheduledDateTime;
    private JABSButton btnStartNow;
    private JABSCheckBox cbActive;
    private JABSButton btnViewHistory;
    private PlantProcessHistoryDialog historyDlg;
    private JABSFaddingLabel titleScriptExecution;
    private JLabel lblScript;
    private JLabel lblPreProcessingScript;
    private JLabel lblPostProcessingScript;
    private DatabaseScriptComboBox cmbScript;
    private DatabaseScriptComboBox cmbPreProcessingScript;
    private DatabaseScriptComboBox cmbPostProcessingScript;
    private JABSFaddingLabel titleLastRun;
    private JLabel lblLastRun;
    private JABSDateField dfLastRun;
    private JABSTimeField tfLastRun;
    private JLabel lblStatus;
    private JABSStringTextField txtStatus;
    private JLabel lblLogFile;
    private JABSStringTextField txtLogFile;
    /**
     * Built in initialize(); mapObjectToScreen uses it to turn the numeric status of the process
     * into display text.
     */
    private transient ABSRBBtnGroupModel statusModel;
    /**
     * While true, mapScreenToObject recomputes the scheduled date-time from the screen;
     * startProcess clears it for the length of its server call and restores it in its finally
     * block.
     */
    private boolean rescheduleProcess = true;
    /**
     * Option values of a frequency model built once per form; refreshFrequencyComboBox walks this
     * array to show or hide each option by value.
     */
    private int[] frequencyOptions = ((FrequencyComboModel)PlantProcessTableModel.createFrequencyComboModel()).getOptionValues();
    protected JABSButton btnViewLog;
    private JGenerationProgress progressDlg;
    /**
     * Reset to false on every mapObjectToScreen and set to true at the end of startProcess, just
     * before the parent dialog is closed; read through isProcessStarted().
     */
    private boolean processStarted;
    /**
     * Log record ID for the loaded process, or -1 when none exists or the lookup failed; it gates
     * both the View Log button and actionViewLog.
     */
    long absLogProcessJob_id; 

    /**
     * When true, startProcess first opens a dialog that collects a reference and a comment passed
     * along to the server.
     */
    boolean hasIntegrationToolkit;
    /**
     * The object last shown by mapObjectToScreen; the handlers read its plant, process, status and
     * schedule. mapScreenToObject writes to its own parameter instead.
     */
    private PlantProcess plantprocess; 
    /**
     * Server ID (or, below, cluster ID) captured when the record is mapped, -1 until a record with
     * one is loaded; validateObject compares it with the current selection.
     */
    long applicationServerID = -1;
    long appServerClusterID = -1;
  /**
   * Value of the LOGDESTINATION system setting, -1 when it could not be read; a value of 1 keeps
   * View Log disabled.
   */
  private int settingLogDestination;
  /**
   * Profile of the logged-in user loaded in initialize(); its isMayRunDBScripts() flag decides
   * whether Start Now may be enabled.
   */
  private SysUserProfile currentUser;
  
  /**
   * Reference and comment dialog kept so that the next Start Now or actionDestroy can dispose it.
   */
  private RunDBScriptForm frame; 

    /**
     * eval marks that val already holds the server's answer, so newScheduling() contacts the
     * server at most once per form.
     */
    private boolean eval = false; 
    private boolean val = false;
    
    /**
     * Starts with an empty PlantProcess so the form has a current object before any record is
     * loaded.
     */
    public JPlantProcess()
    {
        setCurrentObject(new PlantProcess());
    }

    /**
     * Returns the cached flag after the first call. If the server call throws, the trace is
     * printed, val stays false and eval is still set, so the form then keeps to the single-server
     * controls for its whole life.
     */
    private boolean newScheduling()
    {
       if(!eval)
       {
         try
         {
              val = ProxyAppServer.getInstance().getAppServerMgr().isNewSchedulingMechanism();
          }
          catch( Exception e)
          {
              e.printStackTrace();
          }
          eval = true;
       }
       
       return val;
    }
    
    /**
     * A null object returns at once and leaves the widgets untouched. Otherwise the server or
     * cluster ID, plant, process, frequency, times, status and scripts are copied in; the change
     * handlers are then run and the enable rules applied last, so they reflect the loaded values.
     */
    protected void mapObjectToScreen(PersistentObject po)
    {
        if (po == null)
        {
            return;
        }
        setProcessStarted(false);
        plantprocess = (PlantProcess) po;

        // Only the ID that matches the active scheduling mode is captured; the other stays at its
        // previous value.
        if(!newScheduling())
        {
          if (plantprocess.getApplicationServer() != null)
         {
             applicationServerID = plantprocess.getApplicationServer().getID();
         }
        }
        else
        {
          if (plantprocess.getAppServerCluster() != null)
          {
              appServerClusterID = plantprocess.getAppServerCluster().getID();
          }
        }

        // The parent object is cast to Plant and attached to the process, because processChanged
        // (process 135) and startProcess (process 126) later read plantprocess.getPlant().
        Plant plant = (Plant) getParentObject();
        plantprocess.setPlant(plant);

        if (plant != null)
        {
            txtPlant.setText(plant.getCode(), plant.getName());
        }
        else
        {
            txtPlant.setText(null);
        }

        if (getParentObject() != null)
        {
            cmbProcess.setPlant((Plant) getParentObject());
        }
        cmbProcess.setSelectedItem(plantprocess.getProcess());

        //Refresh it before mapping the frequency
        refreshFrequencyComboBox(plantprocess.getProcess());

        // In add mode the frequency starts empty; because the combo is marked not-null, the user
        // has to pick one before saving.
        if (getMode() == MODE_ADD)
        {
            cmbFrequency.setSelectedItem(null);
        }
        else
        {
            // Set only after refreshFrequencyComboBox has run for this process, so the stored
            // value is applied after any selection the refresh cleared or forced.
            cmbFrequency.setSelectedOption(plantprocess.getFrequency());
        }
        if(!newScheduling())
        {

        cmbServerName.setSelectedItem(plantprocess.getApplicationServer());
   }
   else
   {
       cmbAppServerCluster.setSelectedItem(plantprocess.getAppServerCluster());
   }
        dfStartTime.setTime(plantprocess.getStartTime());
        // The status text comes from statusModel; the switch below only colours the field, for
        // example status 1 gives yellow, 3 to 5 red, 6 orange and any unlisted code white.
        txtStatus.setText(statusModel.getOptionText(plantprocess.getStatus()));

        switch(plantprocess.getStatus())
        {
        case 0:
          txtStatus.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
        break;
        case 1:
          txtStatus.setBackground(ABSStyleProperties.NEW_YELLOW_COLOR);
        break;
        case 2:
          txtStatus.setBackground(ABSStyleProperties.NEW_GREEN_COLOR);
        break;
        case 3:
          txtStatus.setBackground(ABSStyleProperties.NEW_RED_COLOR);
        break;
        case 4:
          txtStatus.setBackground( ABSStyleProperties.NEW_RED_COLOR);
        break;
        case 5:
          txtStatus.setBackground(ABSStyleProperties.NEW_RED_COLOR);
        break;
        case 6:
          txtStatus.setBackground(Color.ORANGE);
        break;
        default:
          txtStatus.setBackground(Color.WHITE);
        }

        if (plantprocess.getScheduledDateTime() != null)
        {
            // Both parts are built from the same millisecond value; the date field and the time
            // field each show only their own part of it.
            Date scheduledDate = new Date(plantprocess.getScheduledDateTime().getTime());
            Time scheduledTime = new Time(plantprocess.getScheduledDateTime().getTime());

            dfScheduledDateTime.setDate(scheduledDate);
            tfScheduledDateTime.setTime(scheduledTime);
        }
        else
        {
            dfScheduledDateTime.setDate(null);
            tfScheduledDateTime.setTime(null);
        }

        if (plantprocess.getLastRun() != null)
        {
            Date lastRunDate = new Date(plantprocess.getLastRun().getTime());
            Time lastRunTime = new Time(plantprocess.getLastRun().getTime());

            dfLastRun.setDate(lastRunDate);
            tfLastRun.setTime(lastRunTime);
        }
        else
        {
            dfLastRun.setDate(null);
            tfLastRun.setTime(null);
        }

        cbActive.setSelected(plantprocess.isActive());

        // Without a process or a last run the log-file field is emptied. Otherwise the name is the
        // process log name, "_", the last-run timestamp string and ".log".
        if (plantprocess.getProcess() != null && plantprocess.getLastRun() != null)
        {
            // For process ID 14 only the first eight characters of the timestamp string go into
            // the name, so runs whose strings share those characters get the same file name.
            if(plantprocess.getProcess().getID() == 14)
            {
                txtLogFile.setText(plantprocess.getProcess().getLogFileName() + "_" + 
                    ABSUtil.getTimestampToString(plantprocess.getLastRun()).substring(0,8) + ".log");
            }
            else
            {
                txtLogFile.setText(plantprocess.getProcess().getLogFileName() + "_" + 
                    ABSUtil.getTimestampToString(plantprocess.getLastRun()) + ".log");
            }
        }
        else
        {
            txtLogFile.setText("");
        }
        // Runs the three handlers on the loaded values: activeChanged sets Start Now,
        // frequencyChanged enables or clears the start time, and processChanged refreshes the
        // frequency list and script visibility.
        activeChanged();
        frequencyChanged();
        // For process 135 this overwrites the start time and scheduled time just loaded with
        // values derived from the plant's time limit.
        processChanged();

        txtPlant.setEnabled(false);
        dfScheduledDateTime.setEnabled(false);
        tfScheduledDateTime.setEnabled(false);
        // The script lists are reloaded before the stored scripts are selected; the main list is
        // refreshed with argument 1 and both pre- and post-processing lists with 2.
        cmbScript.refresh(1, true);
        cmbPreProcessingScript.refresh(2, true);
        cmbPostProcessingScript.refresh(2, true);
        cmbScript.setSelectedItem(plantprocess.getScheduledScript());
        cmbPreProcessingScript.setSelectedItem(plantprocess.getPreScript());
        cmbPostProcessingScript.setSelectedItem(plantprocess.getPostScript());
        dfLastRun.setEnabled(false);
        tfLastRun.setEnabled(false);
        txtStatus.setEditable(false);
        txtLogFile.setEnabled(false);
        // Overrides what activeChanged just set. Start Now is enabled only when status is not 1,
        // the form is not in add mode, access is full, a process is selected whose ID is not 135,
        // and the user may run DB scripts. The active check box is not part of this test; toggling
        // it later reruns activeChanged.
        btnStartNow.setEnabled(plantprocess.getStatus() != 1 &&
          getMode() != MODE_ADD && getAccessLevel() == ACCESS_FULL && cmbProcess.getSelectedItem() != null
          && ((obvatia.bl.applicationaccess.Process)cmbProcess.getSelectedItem()).getID() != 135 &&
          currentUser.isMayRunDBScripts());
        // The process can be chosen only when adding; for an existing record it is fixed.
        cmbProcess.setEnabled(getMode() == MODE_ADD);
        
        // Looked up on every mapping; a failed lookup shows an error dialog and yields -1, which
        // leaves View Log disabled.
        absLogProcessJob_id = getAbsProcessLogForPlantProcess(plantprocess.getID());
        btnViewLog.setEnabled(getAccessLevel() == ACCESS_FULL && (absLogProcessJob_id != -1) 
                              && (settingLogDestination != 1));
     
        
    }

    /**
     * Asks the application-access manager for the log record of the given plant process and
     * returns -1 after showing any failure in a dialog.
     */
    private long getAbsProcessLogForPlantProcess(long plantProcess_id)
    {
        long id = -1;

        try 
        {
            id = ProxyAppServer.getInstance().getApplicationAccessMgr().getAbsProcessLogForPlantProcess(plantProcess_id);
        } catch (Exception ex) 
        {
            ExceptionHandler.handleWithDialog(ex, "", this.getParentFrame());
            id = -1;
        }

        return(id);
    }   

    
    
    /**
     * Copies the screen into the given object, not into the plantprocess field. The scheduled
     * date-time is recomputed by the object only after its frequency and start time have been
     * updated from the screen.
     */
    protected void mapScreenToObject(PersistentObject po)
    {
        PlantProcess plantprocess = (PlantProcess) po; 
        plantprocess.setProcess((obvatia.bl.applicationaccess.Process)cmbProcess.getSelectedItem());
        if(!newScheduling())
        {
          plantprocess.setApplicationServer ((ApplicationServer)cmbServerName.getSelectedItem());
        }
        else
        {
          plantprocess.setAppServerCluster((AppServerCluster)cmbAppServerCluster.getSelectedItem());
        }
        // An empty frequency selection is stored as 0.
        plantprocess.setFrequency(((ABSRBBtnGroupModel.MyOption)cmbFrequency.getSelectedItem()) != null
                                   ?((ABSRBBtnGroupModel.MyOption)cmbFrequency.getSelectedItem()).getValue(): 0);
        plantprocess.setStartTime(dfStartTime.getTime());

        // Skipped while startProcess has cleared rescheduleProcess, so the scheduled date-time
        // that startProcess sets is not replaced during its server call.
        if (rescheduleProcess)
        {
            plantprocess.setScheduledDateTime(plantprocess.computeScheduledDateTime());
        }

        plantprocess.setActive(cbActive.isSelected());
        
        plantprocess.setScheduledScript((DatabaseScript)cmbScript.getSelectedItem());
        plantprocess.setPreScript((DatabaseScript)cmbPreProcessingScript.getSelectedItem());
        plantprocess.setPostScript((DatabaseScript)cmbPostProcessingScript.getSelectedItem());
    }

    /**
     * Closes any open history dialog and re-enables its button before loading, then fetches the
     * record by ID through genericLoad.
     */
    public PersistentObject load(long oID) throws Exception
    {
        if (historyDlg != null)
        {
            historyDlg.dispose();
            historyDlg.closeShowColumns();
            if (btnViewHistory != null)
            {
                btnViewHistory.setEnabled(true);
            }
        }

        return(ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(oID, PlantProcess.class));
    }

    public void store() throws Exception
    {
        // Sends the whole current object to the server as an update.
        ProxyAppServer.getInstance().getApplicationAccessMgr().updatePlantProcess(getCurrentObject());
    }

    /**
     * The server returns the ID of the new record, which is stored on the object so later store
     * and remove calls refer to it.
     */
    public void create() throws Exception
    {
        PlantProcess po = (PlantProcess) getCurrentObject();
        po.setID(ProxyAppServer.getInstance().getApplicationAccessMgr().addPlantProcess(po));
    }

    /**
     * Deletes by ID only; the rest of the current object is not sent.
     */
    public void remove() throws Exception
    {
        ProxyAppServer.getInstance().getApplicationAccessMgr().deletePlantProcess(getCurrentObject().getID());
    }

    /**
     * First reads the integration module flag, the log-destination setting and the current user
     * from the server; each failure is logged or shown and leaves false, -1 or null. It then
     * builds every widget. Only the server combo or the cluster combo is created, according to
     * newScheduling(), and the other stays null.
     */
    protected void initialize()
    {
        res = ABSResourceBundle.getBundle("PlantProcess_Res");
        hasIntegrationToolkit = false;
        try
        {
            // The module is checked for the plant of the current business unit, not for the plant
            // shown on the form.
            hasIntegrationToolkit = ProxyAppServer.getInstance().hasModule(
                  ABSSettings.getCurrentBusinessUnit().getPlant().getCode(), "INTEGRATIONTOOLKIT");
        }
        catch (Exception e)
        {
            ExceptionHandler.handleWithLogOnly(e,e.getMessage());
        }

        //Get La System Setting LOGDESTINATION
        settingLogDestination = -1;

        try
        {
           // The setting value is cast to Integer; any failure, including a value of another type,
           // lands in the catch block and keeps -1.
           settingLogDestination = ((Integer)ProxyAppServer.getInstance().
                getSettingValue(ABSSettings.getCurrentBusinessUnit().getPlant(), "LOGDESTINATION")).intValue();
        }
        catch (Exception ex)
        {
           ExceptionHandler.handleWithLogOnly(ex, "Error getting system setting LOGDESTINATION");
           settingLogDestination = -1;
        }
       
        try
        {
            currentUser = (obvatia.bl.applicationaccess.SysUserProfile)ProxyAppServer.getInstance().getApplicationAccessMgr().genericLoad(ProxyAppServer.getInstance().getCurrentSysUserID(), SysUserProfile.class);
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleWithDialog(ex, res.getString(""));
        }
        
        lblPlant = new JLabel();
        lblPlant.setText(res.getString("lblPlant_Text"));

        txtPlant = new JABSRedisplayField();
        txtPlant.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPlant.setLabelFor(txtPlant);

        lblProcess = new JLabel();
        lblProcess.setText(res.getString("lblProcess_Text"));

        cmbProcess = ProcessComboBox.createComboBox();
        cmbProcess.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbProcess.setNotNull(true);
        lblProcess.setLabelFor(cmbProcess);
        
        // Each change of the selected process reaches processChanged through
        // JPlantProcessProcessListener and the static forwarder.
        cmbProcess.addItemListener(new JPlantProcessProcessListener(this));

        if(!newScheduling())
        {
        lblServerName = new JLabel();
        lblServerName.setText(res.getString("lblServerName_Text"));

        cmbServerName = ApplicationServerComboBox.createComboBox();
        cmbServerName.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbServerName.setNotNull(true);
        lblServerName.setLabelFor(cmbServerName);
         }
        else
        {
                        lblAppServerCluster = new JLabel();
            lblAppServerCluster.setText(res.getString("lblAppServerCluster_Text"));

            cmbAppServerCluster = AppServerClusterComboBox.createComboBox();
            cmbAppServerCluster.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
            cmbAppServerCluster.setNotNull(true);
            lblAppServerCluster.setLabelFor(cmbAppServerCluster);
        }
        
        lblFrequency = new JLabel();
        lblFrequency.setText(res.getString("lblFrequency_Text"));

        // Built from a fresh frequency model; its option values are the ones listed in
        // frequencyOptions.
        cmbFrequency = PlantProcessTableModel.createFrequencyComboModel().createComboBox();
        cmbFrequency.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbFrequency.setNotNull(true);
        lblFrequency.setLabelFor(cmbFrequency);

        // Every frequency selection, including the ones made in code by refreshFrequencyComboBox,
        // triggers frequencyChanged through this listener.
        cmbFrequency.addActionListener(new JPlantProcessFrequencyListener(this));

        lblStartTime = new JLabel();
        lblStartTime.setText(res.getString("lblStartTime_Text"));

        dfStartTime = new JABSTimeField();
        dfStartTime.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        // The start time is entered as hours and minutes and the spinner steps by one minute.
        dfStartTime.setFormat("HH:mm");
        lblStartTime.setLabelFor(dfStartTime);
        dfStartTime.setStepMinute(1);
        
        lblScheduledDateTime = new JLabel();
        lblScheduledDateTime.setText(res.getString("lblScheduledDateTime_Text"));

        dfScheduledDateTime = new JABSDateField();
        dfScheduledDateTime.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblScheduledDateTime.setLabelFor(dfScheduledDateTime);

        tfScheduledDateTime = new JABSTimeField();
        tfScheduledDateTime.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        tfScheduledDateTime.setFormat("HH:mm");
        String locale = Locale.getDefault().getISO3Country();
        
        btnStartNow = new JABSMoveOneButton();
        btnStartNow.setText(res.getString("btnStartNow_Text"));
        btnStartNow.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/next.gif"));
        btnStartNow.setToolTipText(res.getString("btnStartNow_ToolTipText"));
        btnStartNow.setPreferredSize(new Dimension(100, 30));

        // Start Now reaches startProcess through JPlantProcessStartNowListener.
        btnStartNow.addActionListener(new JPlantProcessStartNowListener(this));

        // The history button exists only in new-scheduling mode; jbInit lays it out only when it
        // is not null, and the history handlers use it directly.
        if(newScheduling())
        {
          btnViewHistory = new JABSButton();
          btnViewHistory.setText(res.getString("btnViewHistory_Text"));
          btnViewHistory.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
          btnViewHistory.setToolTipText(res.getString("btnViewHistory_ToolTipText"));
          btnViewHistory.setPreferredSize(new Dimension(100, 30));
  
          btnViewHistory.addActionListener(new JPlantProcessViewHistoryListener(this));
      }
        
        cbActive = new JABSCheckBox();
        cbActive.setText(res.getString("cbActive_Text"));
        cbActive.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        cbActive.setNotNull(true);

        // Each click on the active box reruns activeChanged to enable or disable Start Now.
        cbActive.addActionListener(new JPlantProcessActiveListener(this));

        titleScriptExecution = new JABSFaddingLabel();
        titleScriptExecution.setText(res.getString("titleScriptExecution_Text"));
        
        lblScript = new JLabel();
        lblScript.setText(res.getString("lblScript_Text"));
        
        lblPreProcessingScript = new JLabel();
        lblPreProcessingScript.setText(res.getString("lblPreProcessingScript"));
        
        lblPostProcessingScript = new JLabel();
        lblPostProcessingScript.setText(res.getString("lblPostProcessingScript_Text"));
        
        // The three script combos are created with the same argument; mapObjectToScreen later
        // fills them with refresh(...) before selecting the stored scripts.
        cmbScript = DatabaseScriptComboBox.createComboBox(false);
        cmbScript.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        cmbScript.getAccessibleContext().setAccessibleName(res.getString("lblScript_Text"));
        lblScript.setLabelFor(cmbScript);
        
        cmbPreProcessingScript = DatabaseScriptComboBox.createComboBox(false);
        cmbPreProcessingScript.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPreProcessingScript.setLabelFor(cmbPreProcessingScript);
        
        cmbPostProcessingScript = DatabaseScriptComboBox.createComboBox(false);
        cmbPostProcessingScript.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblPostProcessingScript.setLabelFor(cmbPostProcessingScript);
        
        titleLastRun = new JABSFaddingLabel();
        titleLastRun.setText(res.getString("titleLastRun_Text"));

        lblLastRun = new JLabel();
        lblLastRun.setText(res.getString("titleLastRun_Text"));

        dfLastRun = new JABSDateField();
        dfLastRun.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        lblLastRun.setLabelFor(dfLastRun);

        tfLastRun = new JABSTimeField();
        tfLastRun.setPreferredSize(ABSGridBagPanel.SHORT_FIELD);
        tfLastRun.setFormat("HH:mm");
        
        lblStatus = new JLabel();
        lblStatus.setText(res.getString("lblStatus_Text"));

        txtStatus = new JABSStringTextField();
        txtStatus.setPreferredSize(ABSGridBagPanel.MEDIUM_2_FIELD);
        lblStatus.setLabelFor(txtStatus);

        lblLogFile = new JLabel();
        lblLogFile.setText(res.getString("lblLogFile_Text"));

        txtLogFile = new JABSStringTextField();
        txtLogFile.setPreferredSize(ABSGridBagPanel.LONG_FIELD);
        lblLogFile.setLabelFor(txtLogFile);

        // Must be built before mapObjectToScreen runs, which reads status text from it.
        statusModel = PlantProcessTableModel.createStatusRBGroup();
        
        btnViewLog = new JABSMoveOneButton();
        btnViewLog.setText(res.getString("btnViewLog_Text"));
        btnViewLog.setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/details.gif"));
        btnViewLog.setToolTipText(res.getString("btnViewLog_Text"));  
        btnViewLog.setPreferredSize(new Dimension(100, 30));
        
        // View Log reaches actionViewLog through JPlantProcessViewLogListener.
        btnViewLog.addActionListener(new JPlantProcessViewLogListener(this));  
        
    }

    /**
     * Calls initialize() first because the layout adds the widgets it creates. Rows are numbered
     * by i from 1; labels sit in column 1, fields span columns 2 to 5, and the buttons take column
     * 5.
     */
    protected void jbInit()
    {
        initialize();

        int i;
        // An empty label sized as a short field fills column 4 of the scheduled-time row, which
        // pushes Start Now into column 5.
        JLabel dummyField = new JLabel("  ");
        dummyField.setPreferredSize(ABSGridBagPanel.SHORT_2_FIELD);
        ABSGridBagPanel gridBagPanel = new ABSGridBagPanel();

        //---------------------------------------------------------
        // add components / constraints
        //---------------------------------------------------------

        i = 1;
        gridBagPanel.addComponent(lblPlant, i, 1);
        gridBagPanel.addFilledComponent(txtPlant, i, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        i++;
        gridBagPanel.addComponent(lblProcess, i, 1);
        gridBagPanel.addFilledComponent(cmbProcess, i, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        i++;
        gridBagPanel.addComponent(lblFrequency, i, 1);
        gridBagPanel.addFilledComponent(cmbFrequency, i, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        i++;
        // Row 4 holds whichever of the server or cluster combos initialize() created.
        if(!newScheduling())
        {
        gridBagPanel.addComponent(lblServerName, i, 1);
        gridBagPanel.addFilledComponent(cmbServerName, i, 2, 4, 1, GridBagConstraints.HORIZONTAL);
      }
        else
        {
          gridBagPanel.addComponent(lblAppServerCluster, i, 1);
          gridBagPanel.addFilledComponent(cmbAppServerCluster, i, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        }
        
        i++;
        gridBagPanel.addComponent(lblStartTime, i, 1);
        gridBagPanel.addComponent(dfStartTime, i, 2, 1, 1);

        i++;
        gridBagPanel.addComponent(lblScheduledDateTime, i, 1);
        gridBagPanel.addComponent(dfScheduledDateTime, i, 2, 1, 1);
        gridBagPanel.addComponent(tfScheduledDateTime, i, 3, 1, 1);
        gridBagPanel.addComponent(dummyField, i, 4, 1, 1);
        gridBagPanel.addFilledComponent(btnStartNow, i, 5, 1, 1, GridBagConstraints.HORIZONTAL);

        i++;
        gridBagPanel.addComponent(cbActive, i, 2, 1, 1);

        // The active box and the history button share one row; in single-server mode the row has
        // only the box.
        if(btnViewHistory != null)
        {
           gridBagPanel.addFilledComponent(btnViewHistory, i, 5, 1, 1, GridBagConstraints.HORIZONTAL);
        }
        
        i++;
        gridBagPanel.addFilledComponent(titleScriptExecution, i, 1, 5, 1, GridBagConstraints.HORIZONTAL); 
         
        i++;
        gridBagPanel.addComponent(lblScript, i, 1);
        gridBagPanel.addFilledComponent(cmbScript, i, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        
        i++;
        gridBagPanel.addComponent(lblPreProcessingScript, i, 1);
        gridBagPanel.addFilledComponent(cmbPreProcessingScript, i, 2, 4, 1, GridBagConstraints.HORIZONTAL);
        
        i++;
        gridBagPanel.addComponent(lblPostProcessingScript, i, 1);
        gridBagPanel.addFilledComponent(cmbPostProcessingScript, i, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        i++;
        gridBagPanel.addFilledComponent(titleLastRun, i, 1, 5, 1, GridBagConstraints.HORIZONTAL);

        i++;
        gridBagPanel.addComponent(lblLastRun, i, 1);
        gridBagPanel.addComponent(dfLastRun, i, 2, 1, 1);
        gridBagPanel.addComponent(tfLastRun, i, 3, 1, 1);
        gridBagPanel.addFilledComponent(btnViewLog, i, 5, 1, 1, GridBagConstraints.HORIZONTAL);

        i++;
        gridBagPanel.addComponent(lblStatus, i, 1);
        gridBagPanel.addComponent(txtStatus, i, 2, 2, 1);

        i++;
        gridBagPanel.addComponent(lblLogFile, i, 1);
        gridBagPanel.addFilledComponent(txtLogFile, i, 2, 4, 1, GridBagConstraints.HORIZONTAL);

        i++;

        setLayout(new BorderLayout());
        add(gridBagPanel, BorderLayout.CENTER);
    }

  /****************************************************************************
   *  actionViewLog - shows the log of the last process run
   ***************************************************************************/
  private void actionViewLog()
  { 
       // Only a positive log ID starts a viewer. The MyThread constructor builds and shows the
       // progress dialog on the calling thread; any exception it throws is handled here and the
       // thread is not started.
       if (absLogProcessJob_id > 0)
       {
           try
           {  
               new MyThread(absLogProcessJob_id).start();  
           }
           catch (Exception e)
           {
               ExceptionHandler.handle(e);
           }
       }
  }
   

    /**
     * Handles the process combo box changes.
     */
    private void processChanged()
    {
        refreshFrequencyComboBox((obvatia.bl.applicationaccess.Process)cmbProcess.getSelectedItem());
        
        
        if (cmbProcess.getSelectedItem() != null && ((obvatia.bl.applicationaccess.Process)cmbProcess.getSelectedItem()).getID() == 90)
        {
            cmbScript.setVisible(true);
            lblScript.setText(res.getString("lblScript_Text"));
        }else
        {
            cmbScript.setVisible(false);
            lblScript.setText(" \n");
        }
        
        // Ties the not-null rule to visibility, so a hidden script combo never blocks validation.
        cmbScript.setNotNull(cmbScript.isVisible());
        
        //automatically compute scheduled date and time and disable them from user changes
        if (cmbProcess.getSelectedItem() != null && ((obvatia.bl.applicationaccess.Process)cmbProcess.getSelectedItem()).getID() == 135)
        {
            try
            {
                // Uses the plant attached to the loaded process, so mapObjectToScreen must have
                // run first. For example, a limit of 17:45 gives 18:15 for both the start time and
                // the scheduled time; the scheduled date is left unchanged.
                Timestamp plantTimeLimit = ProxyAppServer.getInstance().getPlantMgr().getRemitBatchTimeLimitForPlantID(plantprocess.getPlant().getID());
            // schedule 30 minutes after the plant's time limit
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(plantTimeLimit.getTime());
                cal.add(Calendar.MINUTE, 30);
                dfStartTime.setTime(new Time(cal.getTimeInMillis()));
                // Both time fields are locked for process 135; frequencyChanged is what enables
                // the start time again, for any frequency of 20 or more.
                dfStartTime.setEnabled(false);
                tfScheduledDateTime.setTime(new Time(cal.getTimeInMillis()));
                tfScheduledDateTime.setEnabled(false);
            
            }catch(Exception ex)
            {
                // If the time limit cannot be read, an error dialog is shown and the time fields
                // keep their previous values and enabled state.
                ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
            }
            
        }
    }

    /**
     * Handles the frequency action combo box changes.
     */
    private void frequencyChanged()
    {
        if (cmbFrequency.getSelectedItem() == null)
        {
            return;
        }

        if (((ABSRBBtnGroupModel.MyOption)cmbFrequency.getSelectedItem()).getValue() < 20)
        {
            dfStartTime.setEnabled(false);

            if (dfStartTime.getTime() != null)
            {
                dfStartTime.setTime(null);
            }
        }
        else
        {
            dfStartTime.setEnabled(true);
        }
    }

    /**
     * Handles the active check box changes.
     */
    private void activeChanged()
    {
        if (cbActive.isSelected())
        {
            btnStartNow.setEnabled(currentUser.isMayRunDBScripts());
        }
        else
        {
            btnStartNow.setEnabled(false);
        }
    }

    /**
     * Provides validation of the entered object.
     * 
     * @return boolean
     */
    protected boolean validateObject()
    {
        if (!super.validateObject())
        {
            return(false);
        }
        if(!newScheduling())
        {
        if (applicationServerID != ((ApplicationServer)cmbServerName.getSelectedItem()).getID())
        {
            try
            {
                plantprocess.setStatus(0);
                plantprocess.setLastRun(null);
            }
            catch (Exception e)
            {
                ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
            }
        }
    }
    else
    {
      if (appServerClusterID!= ((AppServerCluster)cmbAppServerCluster.getSelectedItem()).getID())
      {
          try
          {
              plantprocess.setStatus(0);
              plantprocess.setLastRun(null);
          }
          catch (Exception e)
          {
              ExceptionHandler.handleWithDialog(e, res.getString("msgError"));
          }
      }
    }
        
        return(true);
        

    }

    /**
     * Starts the process immediately.
     */
    private void startProcess()
    {
        if (isSomethingChanged())
        {
            JOptionPane.showMessageDialog(this, res.getString("msgSave_changes_before"), res.getString(
                    "msgError"), JOptionPane.ERROR_MESSAGE);

            return;
        }

        obvatia.bl.applicationaccess.Process process = (obvatia.bl.applicationaccess.Process) cmbProcess.getSelectedItem();
       // Process 126 may only be started from the plant of the current business unit.
       if (process.getID() == 126 && plantprocess.getPlant().getID() != 
            ABSSettings.getCurrentBusinessUnit().getPlant().getID())
       {
           JOptionPane.showMessageDialog(this, res.getString("lblProcess_Text") + process.getDescription() + 
              res.getString("msgCannotRunDiffPlant"), 
              res.getString("msgError"), JOptionPane.ERROR_MESSAGE);

            return;
       }
        
        if (JOptionPane.YES_OPTION != JOptionPane.showConfirmDialog(
                    this, res.getString("msgDo_you_want_to_start_") + process.getDescription() + res.getString(
                        "msg_process_now_"), res.getString("msgQuestion"), JOptionPane.YES_NO_OPTION))
        {
            return;
        }

        String reference = null;
        String comment   = null;
        // A dialog left from an earlier start is disposed first. The new one is modal, so
        // setVisible(true) blocks until the user confirms or cancels, and the reference and
        // comment are read after it closes.
        if (hasIntegrationToolkit)
       {
           if (frame != null)
           {
               frame.dispose();
               frame = null;
           }
           frame = new RunDBScriptForm(
                    this.getParentFrame(),
                    false,
                    true, 
                    res.getString("titleExecuteProcess"));
            frame.setTxtProcess(plantprocess.getProcess().getDescription());
            frame.setBtnOkText(res.getString("txtExecute"));
           frame.setSize(new Dimension(400, 300));
           frame.setResizable(true);
           frame.setModal(true);
           frame.pack();
            frame.setFocus();
           frame.setVisible(true);
           if (frame.wasCanceled())
           {
               return;
           }
           reference = frame.getReference();
           comment = frame.getComment();
           
       }
        try
        {
            // Cleared so that any mapScreenToObject during the server call keeps the scheduled
            // date-time set here; the finally block restores it even when the call throws.
            rescheduleProcess = false;
            boolean updateProcess = false;
            
            PlantProcess p = (PlantProcess)getCurrentObject();
            // When compareTimestamps reports the stored scheduled time as before now, the next
            // scheduled time is recomputed, copied to the current object, and updateProcess tells
            // the server to save it along with the start.
            if(ABSUtil.compareTimestamps(p.getScheduledDateTime(), 
                  new Timestamp(System.currentTimeMillis()), 
              false) < 0)
            {
                plantprocess.setScheduledDateTime(plantprocess.computeScheduledDateTime());
                p.setScheduledDateTime(plantprocess.getScheduledDateTime());
                updateProcess = true;
            }
            
            ProxyAppServer.getInstance().getApplicationAccessMgr().startNowProcess(
                p, reference, comment, currentUser.getID(), updateProcess);
        }
        catch (Exception ex)
        {
            // A failed start is shown in a dialog, and execution still continues to close the form
            // below.
            ExceptionHandler.handleWithDialog(ex, "", this.getParentFrame());
        }
        finally
        {
            rescheduleProcess = true;
        }

        // Marks the process as started and closes the enclosing dialog; the parent form is cast to
        // JDataEntryDialog, which it must be.
        JDataEntryDialog parent = (JDataEntryDialog)getParentDataEntryForm();
        setProcessStarted(true);
        parent.actionClose();
    }

    /**
     * Refreshes the frequency combo box taking into account process
     * frequencies. FIrst, we make invisible the frequencies not allowed and
     * resets the frequency if it is not allowed.
     */
    private void refreshFrequencyComboBox(obvatia.bl.applicationaccess.Process process)
    {
        // For a null process the list and selection are left unchanged. Each branch below hides
        // every option whose value falls outside the range allowed for that group of process IDs,
        // then clears the selection if it falls outside. For example, process 18 with 25 selected
        // shows only values below 20 and ends with nothing selected.
        if (process == null)
        {
            return;
        }

        if (process.getID() == 18)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i],frequencyOptions[i] < 20);
            }
            if (cmbFrequency.getSelectedOption() >= 20)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 1 || process.getID() == 2 || process.getID() == 6 ||
            process.getID() == 3 || process.getID() == 4 || process.getID() == 23 ||
            process.getID() == 24 || process.getID() == 38 || process.getID() == 39 ||
            process.getID() == 74)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] >= 31);
            }
            if (cmbFrequency.getSelectedOption() < 31)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 71 || process.getID() == 72 || process.getID() == 105 ||
            process.getID() == 106 || process.getID() == 147 || process.getID() == 114)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                // Unlike most branches, this one and those for processes 135 and 117 force the
                // single allowed value instead of clearing, so the user never has to choose.
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] == 43);
            }
            if (cmbFrequency.getSelectedOption() != 43)
            {
                cmbFrequency.setSelectedOption(43);
            }
        }
        else if (process.getID() == 15 || process.getID() == 17 || process.getID() == 5 ||
            process.getID() == 21 || process.getID() == 22 || process.getID() == 25 ||
            process.getID() == 26 || process.getID() == 27 || process.getID() == 28 ||
            process.getID() == 33 || process.getID() == 34 || process.getID() == 35 ||
            process.getID() == 40 || process.getID() == 41 || process.getID() == 42 ||
            process.getID() == 44 || process.getID() == 48 || process.getID() == 50 ||
            process.getID() == 51 || process.getID() == 52 || process.getID() == 54 ||
            process.getID() == 56 || process.getID() == 70 || process.getID() == 82 ||
            process.getID() == 91 || process.getID() == 86 || process.getID() == 94 ||
            process.getID() == 95 || process.getID() == 97 || process.getID() == 118 ||
            process.getID() == 119 || process.getID() == 124 || process.getID() == 21)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] >= 20);
            }
            if (cmbFrequency.getSelectedOption() < 20)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 30 || process.getID() == 29 || process.getID() == 36 ||
            process.getID() == 37 || process.getID() == 32 || process.getID() == 53 ||
            process.getID() == 7 || process.getID() == 88 || process.getID() == 116 ||
            process.getID() == 133 || process.getID() == 141 || process.getID() == 142)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] >= 31 && frequencyOptions[i] <= 37);
            }
            if (cmbFrequency.getSelectedOption() < 31 || cmbFrequency.getSelectedOption() > 37)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 31 || process.getID() == 43 || process.getID() == 55 ||
            process.getID() == 58 || process.getID() == 59 || process.getID() == 61 ||
            process.getID() == 62 || process.getID() == 63 || process.getID() == 57 ||
            process.getID() == 64 || process.getID() == 65 || process.getID() == 87 ||
            process.getID() == 80 || process.getID() == 127 || process.getID() == 128 ||
            process.getID() == 129)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] >= 20 && frequencyOptions[i] <= 37);
            }
            if (cmbFrequency.getSelectedOption() < 20 || cmbFrequency.getSelectedOption() > 37)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 60)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] >= 14 && frequencyOptions[i] <= 37);
            }
            if (cmbFrequency.getSelectedOption() < 14 || cmbFrequency.getSelectedOption() > 37)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 45 || process.getID() == 78 || process.getID() == 81 ||
            process.getID() == 79 || process.getID() == 96 || process.getID() == 98 ||
            process.getID() == 99 || process.getID() == 115 || process.getID() == 122)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible( frequencyOptions[i], frequencyOptions[i] <= 25);
            }

            if (cmbFrequency.getSelectedOption() > 25)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 46 || process.getID() == 47 || process.getID() == 77 ||
            process.getID() == 92 || process.getID() == 93 || process.getID() == 104 ||
            process.getID() == 85 || process.getID() == 137 || process.getID() == 107 ||
            process.getID() == 110 || process.getID() == 108 || process.getID() == 113 ||
            process.getID() == 112 || process.getID() == 134 || process.getID() == 139)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] >= 20 && frequencyOptions[i] <= 25);
            }
            if (cmbFrequency.getSelectedOption() > 25 || cmbFrequency.getSelectedOption() < 20)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 49)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                // Values from 15 to 58 are shown, but only a selection below 15 is cleared.
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] >= 15 && frequencyOptions[i] <= 58);
            }
            if (cmbFrequency.getSelectedOption() < 15)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 136)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] >= 12 && frequencyOptions[i] <= 25);
            }
            if (cmbFrequency.getSelectedOption() < 12 || cmbFrequency.getSelectedOption() > 25)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 75)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] == 20);
            }
            if (cmbFrequency.getSelectedOption() != 20)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 135)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] == 20);
            }
            if (cmbFrequency.getSelectedOption() != 20)
            {
                // A forced selection also fires frequencyChanged; with 20 the start time is
                // enabled.
                cmbFrequency.setSelectedOption(20);
            }
        }
        else if (process.getID() == 73 || process.getID() == 76 || process.getID() == 100 ||
            process.getID() == 101 || process.getID() == 130)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] >= 10 && frequencyOptions[i] <= 37);
            }
            if (cmbFrequency.getSelectedOption() < 10 || cmbFrequency.getSelectedOption() > 37)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 83 || process.getID() == 84 || process.getID() == 103 ||
            process.getID() == 109 || process.getID() == 111 || process.getID() == 123 ||
            process.getID() == 125 || process.getID() == 140)
        {
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] >= 10 && frequencyOptions[i] <= 25);
            }
            if (cmbFrequency.getSelectedOption() < 10 || cmbFrequency.getSelectedOption() > 25)
            {
                cmbFrequency.setSelectedItem(null);
            }
        }
        else if (process.getID() == 117)
        {
           for(int i = 0; i < frequencyOptions.length; i++) {
               cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] == 20);
           }
           if(cmbFrequency.getSelectedOption() != 20) {
               cmbFrequency.setSelectedOption(20);
           }

        } else if (process.getID() == 126)
        {
           for(int i = 0; i < frequencyOptions.length; i++) {
               // Only the values 60 and 61 are offered; any other selection is cleared.
               cmbFrequency.setOptionVisible(frequencyOptions[i], frequencyOptions[i] == 60 || frequencyOptions[i] == 61);
           }
           if(cmbFrequency.getSelectedOption() != 60 && cmbFrequency.getSelectedOption() != 61) {
               cmbFrequency.setSelectedItem(null);
           }
        }
        else
        {
            // Processes not listed in any branch see every frequency, and their current selection
            // is kept.
            for (int i = 0; i < frequencyOptions.length; i++)
            {
                cmbFrequency.setOptionVisible(frequencyOptions[i], true);
            }
        }
    }
    
    public boolean isProcessStarted()
    {
        // True once startProcess has reached the point of closing the parent dialog for the loaded
        // record.
        return processStarted;
    }

    public void setProcessStarted(boolean processStarted)
    {
        this.processStarted = processStarted;
    }    

    /**
     * Disposes any earlier history dialog and opens a new one. Its button is disabled while the
     * dialog is open; the overridden actionClose re-enables it only when the base close succeeds.
     * This is reached only in new-scheduling mode, where btnViewHistory exists.
     */
    private void viewExecutionHistory()
    {
        if (historyDlg != null)
        {
            historyDlg.dispose();
        }

        Frame frame = this.getParentFrame();
        historyDlg = new PlantProcessHistoryDialog(frame, this)
        {
            public boolean actionClose()
            {
            if (!super.actionClose())
                {
                    return false;
                }

                btnViewHistory.setEnabled(true);

                return true;
            }
        };
     btnViewHistory.setEnabled(false);
 }

    /**
     * Besides the base teardown, disposes and destroys the history dialog and disposes the
     * reference and comment dialog.
     */
    public void actionDestroy()
    {
        super.actionDestroy();
        if (historyDlg != null)
        {
            historyDlg.dispose();
            historyDlg.actionDestroy();
            
        }
        if (frame != null)
        {
            frame.dispose();
            frame = null;
        }
        



}

    /**
     * These package-level forwarders let the listener classes call the form's private handlers
     * without widening their access.
     */
    static void processChanged(JPlantProcess form)
    {
        form.processChanged();
    }

    static void frequencyChanged(JPlantProcess form)
    {
        form.frequencyChanged();
    }

    static void startProcess(JPlantProcess form)
    {
        form.startProcess();
    }

    static void viewExecutionHistory(JPlantProcess form)
    {
        form.viewExecutionHistory();
    }

    static void activeChanged(JPlantProcess form)
    {
        form.activeChanged();
    }

    static void actionViewLog(JPlantProcess form)
    {
        form.actionViewLog();
    }


  //------------------------------------------------------------------
  // MyThread Class
  //------------------------------------------------------------------
  private class MyThread extends Thread
  {
	     /**
	      * Copy of the log job ID taken when the viewer is created, so later mappings of the form
	      * do not change what this thread fetches.
	      */
	     long abslogprocessjob_id;



	   /**
	    * Runs on the caller's thread. It marks the thread as a daemon, which must happen before
	    * start(), and opens the progress dialog in the outer progressDlg field. It then links the
	    * dialog to a CallbackObject named after this thread's hash code and starts a
	    * CallbackThread that relays the server's progress to the dialog.
	    */
	   MyThread(long abslogprocessjob_id) throws RemoteException
       { 
           setDaemon(true); 
           this.abslogprocessjob_id = abslogprocessjob_id;
        
           progressDlg = new JGenerationProgress(
             res.getString("titleViewProcessLog"), false, false, false, true, false, 50000, true);
           progressDlg.setSize(800, 400);
           progressDlg.setVisible(true);

           CallbackObject callbackObj = new CallbackObject(this.hashCode() + "");
           progressDlg.setCallbackObject(callbackObj);
           CallbackThread callbackThread = new CallbackThread(progressDlg, callbackObj);
           callbackThread.start();
       }

	   	   /**
	   	    * No-op hooks; nothing in this form calls them.
	   	    */
	   	   public void processStarted()
	       {
	       }


	    public void processFinished()
	    {
	    } 


    //----------------------------------------------------------------
    //  Thread - Implementation Methods
    //----------------------------------------------------------------

    public void run()
    {
        // The server writes the log through the dialog's callback object and returns a file that
        // the dialog can then offer to save.
        try
        {
            File fileToSave = ProxyAppServer.getInstance().getApplicationAccessMgr().writeAbsLogProcessJob(progressDlg.getCallbackObject(), abslogprocessjob_id, -1);
            progressDlg.setFileToSave(fileToSave);
        }
        catch (ProcessCancelledException pce)
        {
            // On cancellation the dialog is ended normally, and if that itself fails it is simply
            // disposed.
            try
            {
                progressDlg.endProcess();
            }
            catch (Exception e)
            {
                progressDlg.dispose();
            }
        }
        catch (Exception ex)
        {
            // Any other failure closes the dialog and reports the error in a dialog.
            progressDlg.dispose();
            ExceptionHandler.handleWithDialog(ex, res.getString("msgError"));
        }
    }
  }
    

}

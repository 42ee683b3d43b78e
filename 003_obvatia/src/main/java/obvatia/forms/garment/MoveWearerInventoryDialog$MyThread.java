package obvatia.forms.garment;

import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.callback.CallbackObject;
import obvatia.callback.CallbackThread;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSProcessListener;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;
import obvatia.util.JGenerationProgress;
import obvatia.util.ProcessCancelledException;

import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * Moves one wearer inventory line to another wearer on the server while a progress window reports
 * callbacks.
 */
class MyThread extends Thread implements ABSProcessListener
{
  ABSResourceBundle res = ABSResourceBundle.getBundle("MoveInventory_Res");
  WearerInventoryTable wiTable;
  WearerEmployment wempFrom;
  WearerInventory wiFrom;
  long toWearerID;
  long finishingMethodID;
  boolean changeToCOGSelected;
  long reasonCodeID;
  long flagID;

  MyThread(WearerInventoryTable wiTable, 
           WearerEmployment wempFrom, 
           WearerInventory wiFrom, 
           long toWearerID,
           long uFinishMethodID, 
           boolean changeToCOGSelected, 
           long reasonCodeID, 
           long flagID) throws RemoteException
  {
    this.wiTable = wiTable;
    this.wempFrom = wempFrom;
    this.wiFrom = wiFrom;
    this.toWearerID = toWearerID;
    this.finishingMethodID = uFinishMethodID;
    this.changeToCOGSelected = changeToCOGSelected;
    this.reasonCodeID = reasonCodeID;
    this.flagID = flagID;

    // The progress window and callback thread are started in the constructor, before run, so
    // callbacks have a receiver as soon as the move begins.
    progress = new JGenerationProgress(res.getString("Move_Wearer_Inventory"), false, true, true);//NOI18N
    progress.setSize(600,300);
    progress.setVisible(true);
    progress.addABSProcessListener(this);
    // The hash code of this thread identifies the callback channel.
    CallbackObject callbackObj = new CallbackObject("" + this.hashCode());
    progress.setCallbackObject(callbackObj);
    CallbackThread callbackThread = new CallbackThread(progress, callbackObj);
    callbackThread.start();
  }
  
  @Override
  public void processFinished()
  {
    try
    {
      if(wiTable != null)
      {
        // The source employment is reloaded so the table shows the state after the move.
        WearerEmployment we = ProxyAppServer.getInstance().getGarmentMgr().getDetailWearerEmployment(wempFrom.getID());
        ArrayList<WearerInventory> lines = we.getWearerInventories();
        if(lines != null && wiFrom != null)
        {
          // Every reloaded line is given the wearer of the moved line before the table is
          // repopulated.
          Wearer wearer = wiFrom.getWearerEmployment().getWearer();
          for (WearerInventory wi : lines)
          {
            wi.getWearerEmployment().setWearer(wearer);
          }
        }
        wiTable.getTableModel().populate(we.getWearerInventories());
        wiTable.refreshButtonGenerateWorkOrders();
      }
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleWithLogOnly(ex,res.getString("Error"));
    }
  }

  public void processStarted()
  {
  }

  @Override
  public void run()
  {
    try
    {
      // Cancelling from the progress window ends silently; other errors close the progress window
      // and show a dialog.
      ProxyAppServer.getInstance().getGarmentMgr().moveWearerInventory(progress.getCallbackObject(), wiFrom.getID(), toWearerID, finishingMethodID, changeToCOGSelected, reasonCodeID, flagID, true);
    }
    catch(ProcessCancelledException pce)
    {
    }
    catch(Exception ex)
    {
      progress.dispose();
      ExceptionHandler.handleWithDialog(ex, res.getString("Canot_move_wearer"));//NOI18N
    }
    
    
  }
}

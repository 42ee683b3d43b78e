package Serialio.modem;

import Serialio.ExTimeout;
import Serialio.SerInputStream;
import Serialio.SerOutputStream;

import java.io.IOException;

/**
 *
 * A Modem control is based on serial i/o. This class is available
 * for precise control of Modem
 *
 */

public class SerModem extends Modem {
  private static String  banner1="Serialio.SerModem: version 1.0";
  private static String  banner2="Copyright (c) 1999-2003 Example Vendor, All Rights Reserved.";
  protected SerOutputStream mos;

  public SerModem(ModemInterfaceProvider mip, SerOutputStream os, SerInputStream is) {
    this.mip=mip;
    mos =os;
    // Both this subclass field and the inherited one must hold the stream, since writes here use
    // this field and inherited code sees the other.
    super.mos =os;
    mis =is;
    mTask=new ModemTask();
    mTask.start();
  }

  /**
   * send command and waitfor valid response
   *
   * @param    snd_data            data to send to modem
   * @param    resp_data           data pattern we waitfor
   * @param    tmo                 Timeout period in millis
   */

  public boolean cmdReply(byte[] snd_data,byte[] resp_data,
                          int tmo)
                          throws IOException,InterruptedException,ExTimeout {
    int snoopTime;
    eMsg=sMsgs.getString("sendingCmd")+": "+new String(snd_data);
    statusMsgExpert(eMsg);
    // The timeout bounds only this command write and is reset to 0 afterwards, so plain write
    // calls keep their own setting.
    mos.setWriteTimeout(tmo);
    mos.write(snd_data);
    mos.setWriteTimeout(0);
    eMsg=sMsgs.getString("waiting")+" "+tmo+" ms "+sMsgs.getString("forReplyOf")+": "+new String(resp_data);
    statusMsgExpert(eMsg);
    snoopTime=spy.waitFor(resp_data,tmo);
    // A result of -1 or lower means the pattern did not arrive within tmo, and false is returned
    // rather than an exception.
    if (snoopTime>-1)
      return true;
    else
      return false;
  }

  public void write(String s) throws IOException, ExTimeout {
    mos.write(s.getBytes());
  }

  public void write(byte[] b) throws IOException, ExTimeout {
    mos.write(b);
  }
}

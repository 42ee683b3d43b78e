package obvatia.comm;

import obvatia.bl.applicationaccess.ComportConfiguration;
import obvatia.bl.applicationaccess.SerialDevice;
import obvatia.bl.applicationaccess.Workstation;

/** This is an abstract Class on top of HardwarePort
 *  designed to read until defined character(s) occurs
 */

abstract public class ABSDeviceInterface extends HardwarePort {


  /** define this for positive validation of string in buffer */
  protected abstract boolean verifyBuffer(String s);

  /**
   * Counts the configured end characters, with 0 meaning unset, so the result is 0, 1 or 2.
   */
  public int terminatorLength() {
    // second byte is end character, but it may be empty
    return ((endChar2==(char)0) ? 0 : 1) + ((endChar1==(char)0) ? 0 : 1);
  }

/**
 * checks if buffer consits terminator
 *
 * @return true if buffer ends in terminator
 */
  protected boolean isTerminatorReceived() {
    boolean hit=false;         //regulates if we found end - sign

    // second byte is end character, but it may be empty
    int size = readBuffer.getSize();
    // it's reasonable to check if there's at least 2 chars for 2 terminator chars or 1 char for 1 terminator
    if ((endChar2 != (char)0) && (size > 1)) {
      // With two end characters the last two bytes must be endChar1 then endChar2; a buffer
      // shorter than 2 never matches.
      hit = (readBuffer.getBuffer()[size - 1] == endChar2);
      hit &= (readBuffer.getBuffer()[size - 2] == endChar1);
    }
    else if (size > 1) {
      // A single end character is also only checked when at least 2 bytes are buffered, so a
      // one-byte buffer never reports a terminator.
      hit = (readBuffer.getBuffer()[size - 1] == endChar1);
    }
    return hit;
  }

  protected int getTerminatorPos() {
    int sizeBuffer = readBuffer.getSize();
    byte[] buffer = readBuffer.getBuffer();

    // pos is the exclusive end of the candidate terminator, so the loop scans up to the whole
    // buffer and the first match wins.
    for (int pos = 2; ((pos <= sizeBuffer)); pos++) {
      if (isTerminator(buffer,pos)) {
        // Returns the length of the data before the terminator; for "AB\r\n" with both end
        // characters set, the match at pos 4 gives 2.
        return pos - terminatorLength();
      }
    }
    return -1;
  }




  /** checks if this position is terminator or not  */
  private boolean isTerminator(byte[] buffer,int pos) {
    boolean hit = false;

    // second byte is end character, but it may be empty
    if ((endChar2!=(char)0) && (pos > 1)) {
      hit = (buffer[pos -1] == endChar2);
      hit &= (buffer[pos -2] == endChar1);
    }
    else if (pos > 1) {
      hit = (buffer[pos -1] == endChar1);
    }
    return hit;
  }


  protected int getTerminatorPosETX() {
    int sizeBuffer = readBuffer.getSize();
    byte[] buffer = readBuffer.getBuffer();

    // Same scan as getTerminatorPos, but only endChar1 in the byte before pos is tested, and the
    // terminator width is always taken as 2.
    for (int pos = 2; ((pos <= sizeBuffer)); pos++) {
      if (isTerminatorETX(buffer,pos)) {
        return pos - 2;
      }
    }
    return -1;
  }
  /** checks if this position is terminator or not  */
  protected boolean isTerminatorETX(byte[] buffer,int pos) {
    boolean hit = false;

    if (pos > 1) {
      hit = (buffer[pos -2] == endChar1);
    }
    return hit;
  }

  public synchronized void close() {
    super.close();
  }

  public void run() {
    super.run();
  }

  protected Workstation workstationSettings = null;
  public Workstation getWorkstationSettings() {
    return workstationSettings;
  }
  public void setWorkstationSettings(Workstation ws) {
    workstationSettings = ws;
  }


  protected ComportConfiguration port = null;
  public ComportConfiguration getComportConfiguration() {
    return port;
  }
  public void setComportConfiguration(ComportConfiguration portConfig) {
    port = portConfig;
  }


  protected SerialDevice portSettings = null;
  public SerialDevice getSerialDevice() {
    return portSettings;
  }
  public void setSerialDevice(SerialDevice sd) {
    portSettings = sd;
  }

}

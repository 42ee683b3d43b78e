/*
 * Keeps one shared count of tag reports per antenna ID and notifies registered listeners after
 * every increment. Callers obtain it through getInstance, record reports with addAntennaCount and
 * read counts back with getTagsCountOnAntenna.
 */
package obvatia.comm;

import java.util.ArrayList;
import java.util.HashMap;

import org.llrp.ltk.types.UnsignedShort;

public class TagReportDataPool
{
  private HashMap<UnsignedShort, Integer> tagsCountOnAntenna;
  private ArrayList<TagReportDataPoolListener> tagReportPoolListeners;
  
  public static abstract interface TagReportDataPoolListener
  {
    public abstract void dataUpdated();
  }
  
  /**
   * The single instance is created when this holder class is first loaded, on the first
   * getInstance call; the JVM runs that initialization once.
   */
  private static class InstanceHolder
  {
    private static final TagReportDataPool instance = new TagReportDataPool();
  }
  
  private TagReportDataPool()
  {
    this.tagsCountOnAntenna = new HashMap();
    this.tagReportPoolListeners = new ArrayList();
  }
  
  public static TagReportDataPool getInstance()
  {
    return InstanceHolder.instance;
  }
  
  public void addAntennaCount(UnsignedShort antennaID)
  {
    if (this.tagsCountOnAntenna.containsKey(antennaID)) {
      this.tagsCountOnAntenna.put(antennaID, Integer.valueOf(this.tagsCountOnAntenna.get(antennaID).intValue() + 1));
    } else {
      this.tagsCountOnAntenna.put(antennaID, Integer.valueOf(1));
    }
    notifyTagReportDataPoolListeners();
  }
  
  /**
   * Antennas never counted, or not counted since the last clearTagPool, return 0.
   */
  public Integer getTagsCountOnAntenna(UnsignedShort antennaID)
  {
    if (this.tagsCountOnAntenna.containsKey(antennaID)) {
      return this.tagsCountOnAntenna.get(antennaID);
    }
    return Integer.valueOf(0);
  }
  
  private void notifyTagReportDataPoolListeners()
  {
    for (TagReportDataPoolListener trdpl : this.tagReportPoolListeners) {
      trdpl.dataUpdated();
    }
  }
  
  public void addTagReportDataPoolListener(TagReportDataPoolListener trdpl)
  {
    this.tagReportPoolListeners.add(trdpl);
  }
  
  /**
   * Listeners stay registered and are not notified of the reset.
   */
  public void clearTagPool()
  {
    this.tagsCountOnAntenna.clear();
  }
}

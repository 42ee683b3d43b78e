/*
 * Table model that shows any persistent object as an optional code column and a description
 * column, finding the getters by reflection so unrelated classes share one grid. When
 * getDescription is missing or yields null, a PersistentObjectDesc falls back to its description
 * in the current language, then to its plain string description.
 */
package obvatia.models;

import java.lang.reflect.Method;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.swing.ABSSettings;
import obvatia.swing.table.ABSPOTableModel;
import obvatia.util.ABSResourceBundle;

/**
 * Rows of persistent objects that have a code (getCode) and a description in the user's language
 * (getDescription, or the descriptions of a PersistentObjectDesc): the code column, when it shows, and then the description.
 */
public class POCodeMLDescriptionTableModel extends ABSPOTableModel {

  private static final long serialVersionUID = 1L;

  private final boolean showCode;

  public POCodeMLDescriptionTableModel(boolean showCode) {
    this.showCode = showCode;
  }

  @Override
  public int getColumnCount() {
    // With showCode, column 0 is the code and column 1 the description; without it, the only
    // column, 0, is the description.
    return showCode ? 2 : 1;
  }

  @Override
  public String getColumnName(int col) {
    return ABSResourceBundle.getBundle("JABSTablePanel_Res").getString(showCode && col == 0 ? "colCode" : "colDescription");
  }

  @Override
  public Object getValueAt(int row, int col) {
    Object po = getObjectAt(row);
    if (po == null)
      return null;
    if (showCode && col == 0)
      return property(po, "getCode");
    Object description = property(po, "getDescription");
    if (description == null && po instanceof PersistentObjectDesc) {
      DescriptionObject inLanguage = ((PersistentObjectDesc) po).getDescription(ABSSettings.getCurrentLanguage());
      return inLanguage != null ? inLanguage.getDescription() : ((PersistentObjectDesc) po).getStrDescription();
    }
    return description;
  }

  /** The value of the object's getter; null when its class has none. */
  private static Object property(Object po, String getter) {
    try {
      // getMethod finds only public getters. A missing getter gives null, while any other
      // reflective failure, including an exception thrown by the getter, is rethrown unchecked and
      // names the class and the getter.
      Method m = po.getClass().getMethod(getter);
      return m.invoke(po);
    } catch (NoSuchMethodException e) {
      return null;
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(po.getClass().getName() + "." + getter, e);
    }
  }
}

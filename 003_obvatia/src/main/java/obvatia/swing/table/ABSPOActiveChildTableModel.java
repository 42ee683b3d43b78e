package obvatia.swing.table;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.ArrayList;


/**
 * Child table model that can hide the inactive children (the "only active" check box of the grids).
 */
public abstract class ABSPOActiveChildTableModel extends ABSPOChildTableModel {

    protected boolean showOnlyActive;

    public boolean isShowOnlyActive() {
        return showOnlyActive;
    }

    public void setShowOnlyActive(boolean showOnlyActive) {
        this.showOnlyActive = showOnlyActive;
        updateVisibleRows();
    }

    /** True when the child is active: its isActive() answers true (a child without one counts as active). */
    protected boolean checkAllActive(Object po) {
        try {
            Method m = po.getClass().getMethod("isActive");
            return Boolean.TRUE.equals(m.invoke(po));
        } catch (NoSuchMethodException e) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void updateVisibleRows() {
        visibleIndexes = new ArrayList();
        Iterator it = objectList.iterator();
        int index = 0;
        while (it.hasNext()) {
            Object obj = it.next();
            boolean deleted = dbFlag(obj) == 'D';
            if (!deleted && (!showOnlyActive || checkAllActive(obj))) {
                visibleIndexes.add(Integer.valueOf(index));
            }
            index++;
        }
        fireTableDataChanged();
    }

    public void addObject(Object obj) throws TableModelConstraintException {
        setDbFlag(obj, 'I');
        objectList.add(obj);
        int index = objectList.size() - 1;
        if (!showOnlyActive || checkAllActive(obj)) {
            visibleIndexes.add(Integer.valueOf(index));
            fireTableRowsInserted(visibleIndexes.size() - 1, visibleIndexes.size() - 1);
        }
    }
}

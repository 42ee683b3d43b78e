/*
 * A two-column table backed by three parallel lists, with one entry per configured language: the
 * language, the text, and whether a stored description existed. setAllDescriptions rebuilds these
 * lists from the given descriptions, matching them by language ID. The table edits the text list
 * in place, cut to the description length, and getAllDescriptions turns the lists back into
 * description objects.
 */
package obvatia.swing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;
import obvatia.util.ABSResourceBundle;

/**
 * The descriptions of a record in every configured language: one row per language, the
 * description editable.
 */
public class JABSDescriptionsGrid extends JPanel {

    private final ABSResourceBundle res = ABSResourceBundle.getBundle("JABSDescriptionsGrid_Res");
    private final ArrayList<Language> languages = new ArrayList<Language>();
    private final ArrayList<String> texts = new ArrayList<String>();
    /**
     * Same index as languages and texts; all three lists must be cleared and filled together.
     */
    private final ArrayList<Boolean> stored = new ArrayList<Boolean>();
    private int descriptionLength = 60;
    private final DescriptionModel model = new DescriptionModel();

    public JABSDescriptionsGrid() {
        super(new BorderLayout());
        JTable table = new JTable(model);
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        add(new JScrollPane(table), BorderLayout.CENTER);
        setPreferredSize(new Dimension(400, 120));
    }

    public void setDescriptionLength(int length) {
        this.descriptionLength = length;
    }

    /** Shows these descriptions, one row for every configured language. */
    public void setAllDescriptions(ArrayList descriptions) {
        languages.clear();
        texts.clear();
        stored.clear();
        // Rows follow the configured languages, so a description in a language that is not
        // configured is dropped.
        for (Object o : ABSSettings.getAllConfiguredLanguages()) {
            Language lang = (Language) o;
            DescriptionObject found = null;
            if (descriptions != null) {
                for (Object d : descriptions) {
                    DescriptionObject dob = (DescriptionObject) d;
                    // The first description found for a language wins; later ones for it are
                    // ignored.
                    if (sameLanguage(dob.getLanguage(), lang)) {
                        found = dob;
                        break;
                    }
                }
            }
            languages.add(lang);
            // A stored description with a null text shows as empty but is still marked as stored.
            texts.add(found == null || found.getDescription() == null ? "" : found.getDescription());
            stored.add(Boolean.valueOf(found != null));
        }
        model.fireTableDataChanged();
    }

    private static boolean sameLanguage(Language a, Language b) {
        // The same instance, including two nulls, matches; otherwise both must be non-null with
        // the same persistent ID.
        return a == b || (a != null && b != null && ((PersistentObject) a).getID() == ((PersistentObject) b).getID());
    }

    /** The descriptions as typed: a changed one ('U') for a language that had one, a new one ('I') otherwise. */
    public ArrayList getAllDescriptions() {
        ArrayList result = new ArrayList();
        for (int i = 0; i < languages.size(); i++) {
            // A language with no stored description that is still empty is skipped; a stored one
            // the user emptied is returned as 'U' with empty text.
            if (texts.get(i).length() == 0 && !stored.get(i).booleanValue()) {
                continue;
            }
            result.add(new DescriptionObject(stored.get(i).booleanValue() ? 'U' : 'I', languages.get(i), texts.get(i)));
        }
        return result;
    }

    private class DescriptionModel extends AbstractTableModel {
        public int getRowCount() {
            return languages.size();
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int col) {
            return res.getString(col == 0 ? "colLanguage" : "colDescription");
        }

        public Object getValueAt(int row, int col) {
            return col == 0 ? languages.get(row).toString() : texts.get(row);
        }

        public boolean isCellEditable(int row, int col) {
            // Only the description column is editable, and only while the panel is enabled.
            return col == 1 && isEnabled();
        }

        public void setValueAt(Object value, int row, int col) {
            String s = value == null ? "" : value.toString();
            // With the default length of 60, a 75-character entry keeps its first 60 characters.
            texts.set(row, s.length() > descriptionLength ? s.substring(0, descriptionLength) : s);
        }
    }
}

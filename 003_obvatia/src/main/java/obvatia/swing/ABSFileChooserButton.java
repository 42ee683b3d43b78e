/*
 * Opens a file chooser from a button and writes the chosen file into a linked text field. Before a
 * click, setters configure the text field, a fallback start folder, a title, the filters, and
 * whether the full path or only the name is written back. The click runs actionChooseFile, which
 * picks the start folder from the field's current file and builds a new chooser each time with
 * those settings. It returns the file, so a caller that invokes it directly can use the result as
 * well.
 */
package obvatia.swing;

import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import obvatia.swing.button.JABSButton;
import obvatia.util.ABSIconProvider;
import obvatia.util.ABSResourceBundle;

/**
 * A button that lets the user choose a file and puts it into a text field: its full path with
 * setRetrievePath(true), else its name. The chooser starts in the given location and offers the
 * filters added (every file when none is).
 */
public class ABSFileChooserButton extends JABSButton {

    private JABSStringTextField syncronizeTextField;
    private String startedLocation;
    private boolean retrievePath;
    private final ArrayList<FileFilter> filters = new ArrayList<FileFilter>();
    private String title;
    private String fieldName;

    public ABSFileChooserButton() {
        this(false);
    }

    public ABSFileChooserButton(boolean toolbarButton) {
        super(toolbarButton);
        setIcon(ABSIconProvider.getInstance().getImageIcon("/obvatia/icons/open.gif"));
        setToolTipText(ABSResourceBundle.getBundle("JABSButton_Res").getString("btnChooseFile"));
        // The click ignores the returned file; only the text field is updated.
        addActionListener(e -> actionChooseFile());
    }

    public void setSyncronizeTextField(JABSStringTextField textField) {
        this.syncronizeTextField = textField;
    }

    /** The file chosen before (e.g. the stored document): the chooser opens at it. */
    public void setFieldName(String fileName) {
        this.fieldName = fileName;
    }

    public void setStartedLocation(String location) {
        this.startedLocation = location;
    }

    public void setRetrievePath(boolean retrievePath) {
        this.retrievePath = retrievePath;
    }

    /** Shows every file. */
    public void setNoFilter() {
        filters.clear();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Offers the files with this extension under this description. */
    public void addFilter(String extension, String description) {
        filters.add(new FileNameExtensionFilter(description, extension));
    }

    /** Offers the files with these extensions under one description. */
    public void addFilters(String[] extensions, String description) {
        filters.add(new FileNameExtensionFilter(description, extensions));
    }

    /** Offers only the files with these extensions, under one description. */
    public void setFilters(ArrayList extensions, String description) {
        filters.clear();
        // Every element must be a String, or toArray throws ArrayStoreException.
        addFilters((String[]) extensions.toArray(new String[0]), description);
    }

    /** Lets the user choose a file; the text field gets it. Returns the file, or null when cancelled. */
    public File actionChooseFile() {
        // A blank or missing text field falls back to the file set through setFieldName.
        String current = syncronizeTextField == null || syncronizeTextField.getText().trim().length() == 0
                ? fieldName : syncronizeTextField.getText();
        // The chooser opens in the folder of that file, so "/data/in/a.csv" opens "/data/in".
        // startedLocation is used only when there is no current file. A bare name such as "a.csv"
        // has no parent, so the chooser gets null and opens the user's default folder.
        JFileChooser chooser = new JFileChooser(current != null && current.trim().length() > 0
                ? new File(current.trim()).getParent() : startedLocation);
        if (title != null) {
            chooser.setDialogTitle(title);
        }
        for (FileFilter f : filters) {
            chooser.addChoosableFileFilter(f);
        }
        // The first filter added is the one shown at first, and the chooser's own all-files filter
        // stays in the list.
        if (!filters.isEmpty()) {
            chooser.setFileFilter(filters.get(0));
        }
        // Cancel, close or an error returns null and leaves the text field as it was.
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        File file = chooser.getSelectedFile();
        if (syncronizeTextField != null) {
            syncronizeTextField.setText(retrievePath ? file.getAbsolutePath() : file.getName());
        }
        return file;
    }
}

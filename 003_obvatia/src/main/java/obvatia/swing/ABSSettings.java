/*
 * Holds the client's session state in static fields with plain getters and setters that any part
 * of the client can read. Apart from a few defaults, the fields start empty and are filled after
 * login, so the getters return null until then. Two lookups derive values: the plant department
 * falls back to the workstation's, and getUhfReaderConfiguration picks a reader from the
 * workstation's list by a number counted from 1.
 */
package obvatia.swing;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.UIManager;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.uhf.WorkstationUHFReader;

/**
 * The client's session as the screens read it: the business unit and language the user works in,
 * the settings of this workstation, and a few display settings. The client's start fills it after
 * the login.
 */
public final class ABSSettings {

    /** Background of the records that are no longer active. */
    public static final Color COLOR_INACTIVE = new Color(225, 225, 225);

    private static BusinessUnit currentBusinessUnit;
    private static Language currentLanguage;
    private static Workstation workstationSettings;
    private static PlantDepartment currentPlantDepartment;
    /**
     * Never null after setAllConfiguredLanguages, which turns null into an empty list. The list
     * passed in is kept, not copied, and the getter returns it as is, so changes made through
     * either side reach all readers.
     */
    private static ArrayList allConfiguredLanguages = new ArrayList();
    /**
     * Starts at 100 rows until it is set.
     */
    private static int chunkSizeRowLoad = 100;
    private static boolean showToolbarText = true;

    private ABSSettings() {
    }

    public static BusinessUnit getCurrentBusinessUnit() {
        return currentBusinessUnit;
    }

    public static void setCurrentBusinessUnit(BusinessUnit businessUnit) {
        currentBusinessUnit = businessUnit;
    }

    public static Language getCurrentLanguage() {
        return currentLanguage;
    }

    public static void setCurrentLanguage(Language language) {
        currentLanguage = language;
    }

    public static Workstation getWorkstationSettings() {
        return workstationSettings;
    }

    public static void setWorkstationSettings(Workstation workstation) {
        workstationSettings = workstation;
    }

    /** The plant department the user works in; the workstation's one unless the start set another. */
    public static PlantDepartment getCurrentPlantDepartment() {
        // An explicitly set department wins; otherwise the workstation's is used. The result is
        // null only when neither is known.
        if (currentPlantDepartment == null && workstationSettings != null) {
            return workstationSettings.getPlantDepartment();
        }
        return currentPlantDepartment;
    }

    public static void setCurrentPlantDepartment(PlantDepartment plantDepartment) {
        currentPlantDepartment = plantDepartment;
    }

    /** The languages that descriptions are kept in. */
    public static ArrayList getAllConfiguredLanguages() {
        return allConfiguredLanguages;
    }

    public static void setAllConfiguredLanguages(ArrayList languages) {
        allConfiguredLanguages = (languages == null) ? new ArrayList() : languages;
    }

    /** How many rows a grid fetches at once from a server-side data container. */
    public static int getChunkSizeRowLoad() {
        return chunkSizeRowLoad;
    }

    public static void setChunkSizeRowLoad(int chunkSize) {
        chunkSizeRowLoad = chunkSize;
    }

    /** Whether the toolbar buttons show their text under the icon. */
    public static boolean isShowToolbarText() {
        return showToolbarText;
    }

    public static void setShowToolbarText(boolean show) {
        showToolbarText = show;
    }

    /** With true, Enter in a message box presses the button that has the focus. */
    public static void enableEnterOnOptionPane(boolean enable) {
        // With this Swing UIManager key on, a dialog's default button follows the focused button.
        UIManager.put("Button.defaultButtonFollowsFocus", Boolean.valueOf(enable));
    }

    /** The UHF reader of this workstation with the given number (1 = the first), or null. */
    public static WorkstationUHFReader getUhfReaderConfiguration(int readerNo) {
        if (workstationSettings == null || workstationSettings.getWorkstationUHFReaders() == null) {
            return null;
        }
        // Copied to a list so it can be indexed; the order is the iteration order of the
        // workstation's collection.
        ArrayList readers = new ArrayList(workstationSettings.getWorkstationUHFReaders());
        // An out-of-range number returns null instead of throwing. With three readers, 2 gives the
        // second (index 1), while 0 or 4 give null.
        if (readerNo < 1 || readerNo > readers.size()) {
            return null;
        }
        return (WorkstationUHFReader) readers.get(readerNo - 1);
    }
}

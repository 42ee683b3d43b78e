package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.dal.IPersistenceDelegate;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link EmailSetting}.
 */
public interface IPDEmailSetting extends IPersistenceDelegate<EmailSetting> {
}

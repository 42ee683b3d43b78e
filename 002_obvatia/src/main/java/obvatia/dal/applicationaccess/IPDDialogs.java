package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * The persistence delegate interface ({@link IPersistenceDelegate}) for class {@link Dialogs}.  
 */
public interface IPDDialogs extends IPersistenceDelegate<Dialogs> {

	/**
	 * set the dialog to inactive 
	 * @param dialogs
	 * @throws ServerArchipelException
	 */
	public void setDialogsToInactive(ArrayList dialogs) throws ServerArchipelException;
	
	/**
	 * returns licensed dialogs
	 * @param selCrit
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getCollectionLicensed(SelectionCriteria selCrit) throws ServerArchipelException ;
	
	/**
	 * returns licensed dialogs for plant
	 * @param selCrit
	 * @param plantId
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList getCollectionLicensedForPlant(SelectionCriteria selCrit, long  plantId) throws ServerArchipelException ;
	
	/**
	 * Returns the dialogs that have predefined reports.
	 */
	public ArrayList<Dialogs> getAllDialogsPredefinedReport() throws ServerArchipelException ;

	public ArrayList getAllPredefinedReportForDialog(long idDialog) throws ServerArchipelException ;
	
	public ArrayList<Dialogs> getDialogsForComboBox(SelectionCriteria selectionCriteria) throws ServerArchipelException;

	/**
	 * Filters web dialogs by the given level; getAllWebDialogsForComboBox returns them without a
	 * level filter.
	 */
	public ArrayList getWebDialogsForComboBox(int webDialogsLevel) throws ServerArchipelException ;
	
	public ArrayList getAllWebDialogsForComboBox() throws ServerArchipelException;

	/**
	 * Uses the caller's connection rather than one of its own.
	 */
	public abstract String getDialogDescription(Connection connection, String dialogCode, long languageId) throws ServerArchipelException ;

	public Dialogs getDialogForCode(String code) throws ServerArchipelException;

	public String getDialogCode(long dialogId) throws ServerArchipelException;
	
	/**
	 * Fills the dialog from license data.
	 */
	public void loadInfoFromLicense(Dialogs dialog);
}

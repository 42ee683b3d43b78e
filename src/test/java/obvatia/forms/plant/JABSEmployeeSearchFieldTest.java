/*
 * Checks the employee lookup of the contract screen against the screen tests' server. The test
 * inserts a dialog, a user group's access to it, and two active employees on plants 1 and 2, each
 * with a user profile in that group. On the Swing event thread it builds the field for "Contract",
 * turns its filter on, and looks up both numbers. It then checks the not-found message and that a
 * search run with the field's own filter criteria fills its remote data container.
 */
package obvatia.forms.plant;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obvatia.bl.PersistentObject;
import obvatia.callback.CallbackObject;
import obvatia.forms.ScreenServer;

/**
 * The employee field of the contract screen (sales employee) finds, by number, an active employee of
 * the user's plant whose user group may open the contract dialog; another plant's employee is not found. Its search
 * dialog searches with the field's active-only filter.
 */
class JABSEmployeeSearchFieldTest {

	@Test
	void findsAnActiveEmployeeOfThePlantWithAccessToTheDialog() throws Exception {
		ScreenServer.start();
		// The two employees differ only in PLANT_ID; their profiles share group 9501, which has
		// access to dialog 9501 (code 'Contract'), so the plant is what keeps 9502 out.
		ScreenServer.execute("insert into DIALOGS (DIALOG_ID, CODE) values (9501, 'Contract')",
				"insert into USERGROUPDIALOGACCESS (USERGROUP_ID, DIALOG_ID) values (9501, 9501)",
				"insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, ACTIVE) values (9501, 9501, 'Sam Sales', 1, 1)",
				"insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, ACTIVE) values (9502, 9502, 'Oscar Other', 2, 1)",
				"insert into SYSUSERPROFILE (SYSUSERPROFILE_ID, NAME, USERGROUP_ID, EMPLOYEE_ID) values (9501, 'SAM', 9501, 9501)",
				"insert into SYSUSERPROFILE (SYSUSERPROFILE_ID, NAME, USERGROUP_ID, EMPLOYEE_ID) values (9502, 'OSCAR', 9501, 9502)");
		// The lambda cannot assign locals of the enclosing method, so results leave invokeAndWait
		// through these arrays.
		PersistentObject[] found = new PersistentObject[2];
		JABSEmployeeSearchField[] fields = new JABSEmployeeSearchField[1];
		SwingUtilities.invokeAndWait(() -> {
			JABSEmployeeSearchField field = new JABSEmployeeSearchField("Contract");
			// Set before both lookups, so each number is looked up with the filter on.
			field.setFilterForActivePlantAndDialog(true);
			found[0] = field.getPersistentObjectForCode("9501");
			found[1] = field.getPersistentObjectForCode("9502");
			fields[0] = field;
		});
		assertEquals(9501, found[0].getID());
		// A number the filtered lookup does not find comes back as null, not as an exception.
		assertNull(found[1]);
		// the message an unknown number shows, before the number
		assertEquals("No employee has the number", fields[0].getErrorMessageNotFound());

		// The search runs on the test thread after invokeAndWait has returned, and only the
		// presence of a data container is checked, not its rows.
		fields[0].addRowsInTableModelForCondition(new CallbackObject("search"), fields[0].createSelectionCriteriaFromFilters());
		assertNotNull(fields[0].getRemoteDataContainer());
	}
}

/*
 * Works on the accessrights database within one server session held for the whole class. It
 * creates a workstation, a user group with its dialog rights, and a web-portal event through the
 * managers. It then reads them back through the generic loads or, for the rights, as the logged-in
 * user sees them.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import obvatia.TestServer;
import obvatia.bl.Main;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;

/**
 * A workstation and the dialog rights of a user group are stored through the application-access manager
 * and read back as the client reads them, the logged-in user's for the dialog it opens; an event of the web portal is stored through its manager.
 */
class AccessRightsTest {

	@BeforeAll
	static void startServerContextAndLogIn() throws Exception {
		TestServer.openSession("accessrights");
	}

	@AfterAll
	static void endSession() {
		TestServer.endSession();
	}

	@Test
	void aWorkstationIsFoundByItsCode() throws Exception {
		ApplicationAccessMgr mgr = Main.getBean(ApplicationAccessMgr.class);
		Workstation workstation = new Workstation();
		workstation.setCode("PACK-07");
		workstation.setDescription("Packing line 7");
		workstation.setPlant(new Plant(1L));
		workstation.setBusinessUnit(new BusinessUnit(1L));
		// genericCreate returns the new row's ID, which the lookup by code must return.
		long id = mgr.genericCreate(workstation);

		Workstation found = mgr.getWorkstation("PACK-07");
		assertEquals(id, found.getID());
		assertEquals("Packing line 7", found.getDescription());
	}

	@Test
	void theDialogRightsOfAUserGroupAreStoredAndRead() throws Exception {
		ApplicationAccessMgr mgr = Main.getBean(ApplicationAccessMgr.class);
		UserGroup group = new UserGroup();
		group.setCode("DRIVERS");
		group.setDescription("Drivers");
		group.setPlant(new Plant(1L));
		long groupID = mgr.genericCreate(group);
		Dialogs dialog = new Dialogs();
		dialog.setCode("DeliveryNote");
		long dialogID = mgr.genericCreate(dialog);
		UserGroupDialogAccess access = new UserGroupDialogAccess();
		access.setUserGroup(new UserGroup(groupID));
		access.setDialog(new Dialogs(dialogID));
		access.setProfile(1);
		access.setButtonAdd(1);
		access.setButtonModify(0);
		access.setButtonDelete(0);
		access.setDbFlag('I');
		ArrayList<UserGroupDialogAccess> accesses = new ArrayList<UserGroupDialogAccess>();
		accesses.add(access);
		// The access row is stored under the group's ID, and genericLoadAll reads it back under
		// that ID.
		mgr.genericStoreAll(groupID, accesses);

		ArrayList<UserGroupDialogAccess> read = mgr.genericLoadAll(groupID, UserGroupDialogAccess.class);
		assertEquals(1, read.size());
		assertEquals(dialogID, read.get(0).getDialog().getID());
		assertEquals(1, read.get(0).getButtonAdd());
		assertEquals(0, read.get(0).getButtonDelete());

		// Moving SYSUSERPROFILE 1 into the new group and logging in again makes the group's rights
		// the ones the session returns.
		TestServer.execute("update SYSUSERPROFILE set USERGROUP_ID = " + groupID + " where SYSUSERPROFILE_ID = 1");
		try {
			mgr.login("admin", "admin");
			UserGroupDialogAccess mine = mgr.getUserGroupDialogAccess("DeliveryNote");
			assertEquals(1, mine.getProfile());
			assertEquals(1, mine.getButtonAdd());
			// A dialog with no access row for the user's group gives null.
			assertEquals(null, mgr.getUserGroupDialogAccess("Customer"));
		} finally {
			// The finally block removes the group again even when an assertion fails, so later
			// tests on this database see the user without a group.
			TestServer.execute("update SYSUSERPROFILE set USERGROUP_ID = null where SYSUSERPROFILE_ID = 1");
		}
	}

	@Test
	void aWebPortalEventIsStored() throws Exception {
		WebPortalEvent event = new WebPortalEvent();
		event.setWebEventType(WebEventType.OPEN_DIALOG);
		event.setEventDate(Date.valueOf("2026-12-01"));
		event.setPlant(new Plant(1L));
		event.setSessionNumber(42L);
		event.setDetails("Delivery notes opened");
		long id = Main.getBean(WebPortalMgr.class).createWebPortalEvent(event);

		// The event is read back through ApplicationAccessMgr's generic load, not through
		// WebPortalMgr, so the check covers the stored row itself.
		WebPortalEvent stored = (WebPortalEvent) Main.getBean(ApplicationAccessMgr.class).genericLoad(id, WebPortalEvent.class);
		assertEquals(WebEventType.OPEN_DIALOG, stored.getWebEventType());
		assertEquals(42L, stored.getSessionNumber());
		assertEquals("Delivery notes opened", stored.getDetails());
	}
}

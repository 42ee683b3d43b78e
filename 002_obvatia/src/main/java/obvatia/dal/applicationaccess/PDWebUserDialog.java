/*
 * Lists the web dialogs a web user may open, or all web dialogs, grouped by menu group. It also
 * removes a user's dialog rights that the user's plant holds no licence for. Both lists go through
 * query, which builds a new WebMenuGroup whenever the group name differs from the row before. This
 * works only because each statement orders by WEBMENUGROUP first.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.WebMenuGroup;
import obvatia.bl.ServerMgr;
import obvatia.bl.customer.WEBUser;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The web dialogs of the web users (table WEBUSERDIALOG: WEBUSER_ID, DIALOG_ID) and the menu group of each
 * web dialog (DIALOGS.WEBMENUGROUP).
 */
@Repository
public class PDWebUserDialog implements IPDWebUserDialog {

	private static final String SELECT = "select d.DIALOG_ID, d.CODE, d.DESCRIPTION, d.WEBMENUGROUP from DIALOGS d ";

	public ArrayList<WebMenuGroup> getWebMenuDialogs(long webUserID) throws ServerArchipelException {
		// Ordering by WEBMENUGROUP keeps each group's rows together, so query makes one group per
		// name; CODE orders the dialogs within a group.
		return query(SELECT + "where d.DIALOG_ID in (select DIALOG_ID from WEBUSERDIALOG where WEBUSER_ID = ?) "
				+ "order by d.WEBMENUGROUP, d.CODE", webUserID);
	}

	public List<WebMenuGroup> getAllWebDialogsForDevelopemnt() throws ServerArchipelException {
		// Passing null makes query bind no parameter, which matches this statement having no
		// placeholder.
		return query(SELECT + "where d.WEBMENUGROUP is not null order by d.WEBMENUGROUP, d.CODE", null);
	}

	public void deleteNotLicensedDialogsForPlant(WEBUser webUser) throws ServerArchipelException {
		StringBuilder sql = new StringBuilder("delete from WEBUSERDIALOG where WEBUSER_ID = ?");
		// A user without a plant counts as having no licensed dialogs.
		List<Dialogs> licensedDialogs = webUser.getPlant() == null ? new ArrayList<Dialogs>()
				: ServerMgr.getInstance().getDialogsPerPlant(webUser.getPlant().getID());
		// With no licensed dialogs the NOT IN clause is left out, so every dialog of the user is
		// deleted. With three codes the clause reads "CODE in (?, ?, ?)".
		if (!licensedDialogs.isEmpty()) {
			sql.append(" and DIALOG_ID not in (select DIALOG_ID from DIALOGS where CODE in (");
			for (int i = 0; i < licensedDialogs.size(); i++) {
				sql.append(i == 0 ? "?" : ", ?");
			}
			sql.append("))");
		}
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql.toString());
			stmt.setLong(1, webUser.getID());
			for (int i = 0; i < licensedDialogs.size(); i++) {
				// Placeholder 1 holds the user id, so the codes start at 2; for example, the third
				// code goes to placeholder 4.
				stmt.setString(i + 2, licensedDialogs.get(i).getCode());
			}
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ArrayList<WebMenuGroup> query(String sql, Long webUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<WebMenuGroup> groups = new ArrayList<WebMenuGroup>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			if (webUserID != null) {
				stmt.setLong(1, webUserID);
			}
			rs = stmt.executeQuery();
			WebMenuGroup group = null;
			while (rs.next()) {
				Dialogs dialog = new Dialogs(rs.getLong(1));
				dialog.setCode(rs.getString(2));
				dialog.setDescription(rs.getString(3));
				String groupName = rs.getString(4);
				// String.valueOf turns a null group name into "null", so consecutive rows without
				// a group land in one group instead of failing on equals.
				if (group == null || !String.valueOf(groupName).equals(String.valueOf(group.getDescription()))) {
					group = new WebMenuGroup();
					group.setDescription(groupName);
					group.setDialogs(new ArrayList<Dialogs>());
					groups.add(group);
				}
				group.getDialogs().add(dialog);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return groups;
	}
}

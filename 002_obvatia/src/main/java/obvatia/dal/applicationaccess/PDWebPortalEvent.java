/*
 * Records web portal events in WEBPORTALEVENT, each optionally tied to a web user, plant, customer
 * and dialog. Every reference column may be NULL. readColumns checks wasNull after each getLong or
 * getInt and keeps null instead of an object with id 0, and bindColumns writes the references
 * through setID.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.WebEventType;
import obvatia.bl.applicationaccess.WebPortalEvent;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.plant.Plant;
import obvatia.dal.PDTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.springframework.stereotype.Repository;

@Repository
public class PDWebPortalEvent extends PDTable<WebPortalEvent> implements IPDWebPortalEvent {

	public PDWebPortalEvent() {
		super("WEBPORTALEVENT", "WEBPORTALEVENT_ID", "WEBEVENTTYPE", "EVENTDATE", "WEBUSER_ID", "PLANT_ID", "SESSIONNUMBER", "CUSTOMER_ID", "DETAILS",
				"DIALOG_ID");
	}

	@Override
	protected WebPortalEvent newRow(long id) {
		return new WebPortalEvent(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WebPortalEvent po) throws SQLException {
		int webEventType = rs.getInt(index++);
		// The event type is stored as its numeric code and turned back with WebEventType.fromCode;
		// NULL stays null.
		po.setWebEventType(rs.wasNull() ? null : WebEventType.fromCode(webEventType));
		po.setEventDate(rs.getDate(index++));
		long webUserID = rs.getLong(index++);
		po.setWebUser(rs.wasNull() ? null : new WEBUser(webUserID));
		long plantID = rs.getLong(index++);
		po.setPlant(rs.wasNull() ? null : new Plant(plantID));
		// SESSIONNUMBER has no NULL check, so a NULL reads as 0.
		po.setSessionNumber(rs.getLong(index++));
		long customerID = rs.getLong(index++);
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setDetails(rs.getString(index++));
		long webMenuDialogID = rs.getLong(index++);
		// DIALOG_ID becomes the object's web menu dialog.
		po.setWebMenuDialog(rs.wasNull() ? null : new Dialogs(webMenuDialogID));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WebPortalEvent po) throws SQLException {
		// A null type is written as an SQL NULL of type NUMERIC, mirroring the NULL check on
		// reading, since setInt takes only a primitive int.
		if (po.getWebEventType() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setInt(index++, po.getWebEventType().getCode());
		}
		stmt.setDate(index++, po.getEventDate());
		setID(stmt, index++, po.getWebUser());
		setID(stmt, index++, po.getPlant());
		stmt.setLong(index++, po.getSessionNumber());
		setID(stmt, index++, po.getCustomer());
		stmt.setString(index++, po.getDetails());
		setID(stmt, index++, po.getWebMenuDialog());
		return index;
	}
}

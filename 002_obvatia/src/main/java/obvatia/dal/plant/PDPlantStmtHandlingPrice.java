/*
 * Finds the statement handling price of a plant that is in force on a given date, from the
 * PLANTSTMTHANDLINGPRICE rows and their start dates.
 */
package obvatia.dal.plant;

import obvatia.bl.plant.PlantStmtHandlingPrice;
import obvatia.bl.plant.Plant;
import obvatia.bl.garment.IPOPrice;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/**
 * The prices of the statement handling fee of a plant from a start date on (table PLANTSTMTHANDLINGPRICE).
 */
@Repository
public class PDPlantStmtHandlingPrice implements IPDPlantStmtHandlingPrice {

	public IPOPrice getActualPrice(long plantID, Date date) throws ServerArchipelException {
		PlantStmtHandlingPrice price = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// STARTDATE <= date with a descending sort makes the first row the latest price
			// already started by that date; for example, prices starting on days 10 and 40, asked
			// for day 25, give the day-10 price.
			stmt = Transaction.getConnection().prepareStatement("select PLANTSTMTHANDLINGPRICE_ID, STARTDATE, PRICE, SYSTEMUSER_ID, TIMESTAMP from PLANTSTMTHANDLINGPRICE where PLANT_ID = ? and STARTDATE <= ? order by STARTDATE desc");
			stmt.setLong(1, plantID);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				price = new PlantStmtHandlingPrice(rs.getLong(1));
				// The parent is a Plant built from the requested id alone.
				price.setParentPriceObject(new Plant(plantID));
				price.setStartDate(rs.getDate(2));
				price.setPrice(rs.getDouble(3));
				price.setSystemUserID(rs.getLong(4));
				price.setTimestamp(rs.getTimestamp(5));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// null when no price has started by the date, or when handle returns after a failure.
		return price;
	}
}

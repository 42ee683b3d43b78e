/*
 * Carries the year, week, date and processing business-unit ID of one status-quo run, with
 * defaults of 0, 0, null and -1 set through fillDefaultValues. The date is left out of default
 * serialization and written by hand as a long after the other fields, then converted back on
 * reading.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.util.ABSUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Date;

public class DTOStatusQuoHeader extends PersistentObject {

    private int year;
    private int week;
    /**
     * Transient, so defaultWriteObject skips it and writeObject must send it separately.
     */
    private transient Date statusQuoDate;
    private long processBusinessUnitID;

    public DTOStatusQuoHeader() {
        this(-1L);
    }

    public DTOStatusQuoHeader(long id) {
        super(id);
        fillDefaultValues();
    }

    public void fillDefaultValues() {
        // Both constructors run this, so the unset markers are a null date, -1 for the business
        // unit and 0 for year and week.
        statusQuoDate = null;
        processBusinessUnitID = -1L;
        year = 0;
        week = 0;
    }

    /**
     * @return the year
     */
    public int getYear() {
        return year;
    }

    /**
     * @param year the year to set
     */
    public void setYear(int year) {
        this.year = year;
    }

    /**
     * @return the week
     */
    public int getWeek() {
        return week;
    }

    /**
     * @param week the week to set
     */
    public void setWeek(int week) {
        this.week = week;
    }

    /**
     * @return the statusQuoDate
     */
    public Date getStatusQuoDate() {
        return statusQuoDate;
    }

    /**
     * @param statusQuoDate the statusQuoDate to set
     */
    public void setStatusQuoDate(Date statusQuoDate) {
        this.statusQuoDate = statusQuoDate;
    }

    /**
     * @return the processBusinessUnitID
     */
    public long getProcessBusinessUnitID() {
        return processBusinessUnitID;
    }

    /**
     * @param processBusinessUnitID the processBusinessUnitID to set
     */
    public void setProcessBusinessUnitID(long processBusinessUnitID) {
        this.processBusinessUnitID = processBusinessUnitID;
    }

    /**
     * The date is written as one long after the default fields; readObject must read it in exactly
     * this position, or the stream becomes misaligned.
     */
    private synchronized void writeObject(ObjectOutputStream s)
            throws IOException {
        s.defaultWriteObject();
        s.writeLong(ABSUtil.fromDateToLong(statusQuoDate));
    }

    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        s.defaultReadObject();

        // Restores the date from the long written last by writeObject, after defaultReadObject has
        // filled the non-transient fields.
        statusQuoDate = ABSUtil.fromLongToDate(s.readLong());
    }
}

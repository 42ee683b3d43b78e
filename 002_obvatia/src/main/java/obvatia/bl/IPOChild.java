/*
 * Gives child records a db flag that tells the parent's save what to do with each one.
 */
package obvatia.bl;

/**
 * A record that belongs to a parent record and is stored with it: its db flag tells the parent's
 * save what to do with it ('I' insert, 'U' update, 'D' delete).
 */
public interface IPOChild {

    char getDbFlag();

    void setDbFlag(char dbFlag);
}

/*
 * Reads and writes the USERGROUPDIALOGACCESS rows, each keyed by a user group id and a dialog id
 * and holding a profile, three button values, the last user and a timestamp. The constructor hands
 * the insert, update and delete statements built at the bottom to PDPOChild, and createOrStore
 * binds values for the insert and the update in their column order. loadAll, loadInfo and
 * getCollection read rows. loadAll joins each row to DIALOGS for the dialog code and can insert
 * and commit rows for implemented dialogs the group lacks. Errors in the public readers go to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.HelperService;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.applicationaccess.UserGroupDialogAccess;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDUserGroupDialogAccess
extends PDPOChild<UserGroupDialogAccess>
implements IPDUserGroupDialogAccess
{

  @SuppressWarnings("unused")
  private IPDDialogs pdDialogs;


  // **************************************************************************
  // ***    SQL statements                                                  ***
  // **************************************************************************

  private static final String LOAD       = getSQLSelectOneRecord();

  //NOTE: et pour loadAll: on doit forcément lancer la query ici

  
  // **************************************************************************
  // ***    constructor                                                     ***
  // **************************************************************************

	public PDUserGroupDialogAccess()
	{
		// The insert, update and delete statements go to the parent here; the parameter order
		// createOrStore uses must match the column lists built below.
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
	}

  public ArrayList loadAll(long parentID)
  throws ServerArchipelException
  {
    // Reads the group's stored rows only, with no inserts and no commit.
    return loadAll(parentID, false);
  }

  /**
   * {@inheritDoc}
   */
  public ArrayList<UserGroupDialogAccess> loadAll(long userGroupId, boolean addMissingDialogs)
  throws ServerArchipelException
  {
    // The connection belongs to Transaction and is not closed here; only the result set and the
    // statement are closed in the finally block.
    final Connection con                = Transaction.getConnection();
    PreparedStatement stmtLoadAll       = null;
    ResultSet rs                        = null;
    ArrayList<UserGroupDialogAccess> al = null;

  	try
  	{
      // The inner join adds the dialog code as a ninth column, so a row whose DIALOG_ID has no
      // DIALOGS row is not returned.
      String sqlStatement =
	      " select u.USERGROUP_ID, u.DIALOG_ID, u.PROFILE, u.BUTTONADD, u.BUTTONMODIFY, u.BUTTONDELETE, u.SYSTEMUSER_ID, u.TIMESTAMP \n" +
	      "        , d.code\n from USERGROUPDIALOGACCESS u, dialogs d \n where u.dialog_id = d.dialog_id \n" +
				"      AND USERGROUP_ID = ? ";

      stmtLoadAll = con.prepareStatement(sqlStatement);
      stmtLoadAll.setLong(1, userGroupId);

  		UserGroupDialogAccess userGroupDialogAccess = null;
  		rs                          = stmtLoadAll.executeQuery();
      al = new ArrayList<UserGroupDialogAccess>();

      while (rs.next())
      {
    		userGroupDialogAccess = new UserGroupDialogAccess();
    		userGroupDialogAccess.setDbFlag('X');

  			// index walks columns 1 to 9 in select order, so the setters must stay in the same
  			// order as the select list.
  			int index = 1;
        userGroupDialogAccess.setUserGroup(new UserGroup(rs.getLong(index++)));
        userGroupDialogAccess.setDialog(new Dialogs(rs.getLong(index++)));
        userGroupDialogAccess.setProfile(rs.getInt(index++));
        userGroupDialogAccess.setButtonAdd(rs.getInt(index++));
        userGroupDialogAccess.setButtonModify(rs.getInt(index++));
        userGroupDialogAccess.setButtonDelete(rs.getInt(index++));
        userGroupDialogAccess.setSystemUserID(rs.getLong(index++));
        userGroupDialogAccess.setTimestamp(rs.getTimestamp(index++));
        userGroupDialogAccess.getDialog().setCode(rs.getString(index++));

        // add
        al.add(userGroupDialogAccess);
      }

      // Each code in DIALOGS_IMPLEMENTED is looked up through a temporary UserGroup holding the
      // loaded list; a null result means the group has no row for that dialog. For example, a
      // group with rows for two of three implemented codes gets one insert and a returned list of
      // three.
      if (addMissingDialogs)
      {
        String[] allDialogCodes = UserGroupDialogAccess.DIALOGS_IMPLEMENTED;
        
        if (allDialogCodes != null && allDialogCodes.length > 0)
        {
          UserGroup dummy = new UserGroup(userGroupId); //dummy de travail
          dummy.setAllUserGroupDialogAccess(al);
          
          UserGroupDialogAccess ugda = null;   //pour ajout manquant
          String dialogCode          = null;   //1 parmi allDialogCodes
          
          // Missing rows are gathered in their own list and appended only after the loop.
          ArrayList<UserGroupDialogAccess> missingUgda = new ArrayList<UserGroupDialogAccess>();
  
          for (int i = 0; i < allDialogCodes.length; i++)
          {
            dialogCode = allDialogCodes[i];
            ugda = dummy.getUserGroupDialogAccessForDialogCode(dialogCode);
            
            if (ugda == null) // manque
            {
              // Each missing row is inserted and committed on its own, before the next code is
              // checked.
              ugda = createMissingUserGroupDialogAccess(userGroupId, dialogCode);
              ugda.setDbFlag('X');
              missingUgda.add(ugda);
            }
          }//for i
          
          if (missingUgda.size() > 0)
          {
            al.addAll(missingUgda);
          }
        } //if
      }

    }
  	catch (Exception e)
  	{
  	  // If handle returns instead of throwing, the method still returns al: null when the failure
  	  // came before the list was created, otherwise the rows read so far.
  	  ExceptionHandlerServer.handle(e);
  	}
		finally
		{
		  try
		  {
		  	DbUtils.close(rs);
		  	// The result set is closed through DbUtils, and the statement is closed directly here.
		  	if ((stmtLoadAll != null)) stmtLoadAll.close();
		  }
		  catch (Exception e) { ExceptionHandlerServer.handle(e); }
 		}
    return al;
  }

  /**
   * Insere en BDD
   * @param userGroupId
   * @param dialogCode
   * @return the new access - may be null on error
   * @throws ServerArchipelException
   */
  public UserGroupDialogAccess createMissingUserGroupDialogAccess(long userGroupId, String dialogCode)
  throws ServerArchipelException
  {
    UserGroupDialogAccess ugda = null;
    try
    {
      // The dialog id is fetched from DIALOGS by its CODE column. Only the two keys and the code
      // are set on the new access before the insert.
      long dialogId = HelperService.getIDByCode("DIALOGS",
                                                "CODE",
                                                "DIALOG_ID",
                                                dialogCode);
      ugda = new UserGroupDialogAccess();
      ugda.setUserGroup(new UserGroup(userGroupId));
      ugda.setDialog(new Dialogs(dialogId));
      ugda.getDialog().setCode(dialogCode);
      
      //Persistent
      ugda.setDbFlag('I');
      // The flag is 'I' during create and 'X' afterwards, the same flag loadAll gives rows read
      // from the table.
      create(ugda);
      ugda.setDbFlag('X');
      
      //COMMIT
      Transaction.commit();
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    // When an exception is passed to handle and handle returns, this gives null if the failure
    // came before the object was built, and otherwise an object whose insert or commit may not
    // have completed.
    return ugda;
  }

  /**
   * {@inheritDoc}
   */
  @Override // IPOLoadInfo
  public void loadInfo(UserGroupDialogAccess po)
  throws ServerArchipelException
  {
    final int INDEX_FIRST_IN  = 1;  // index de comptagedes "?"
    // The same counter binds the two key parameters and then reads the row, so after the binds it
    // already points at column 3, PROFILE.
    int index                 = INDEX_FIRST_IN;

    UserGroupDialogAccess userGroupDialogAccess = po;
    
    final Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;

    try
    {
      // The keys already on po select the row; they are not read back from the result.
      stmt = con.prepareStatement(LOAD);

      //ds le bon sens !!!
      stmt.setLong(index++, userGroupDialogAccess.getUserGroup().getID());
      stmt.setLong(index++, userGroupDialogAccess.getDialog().getID());

      rs = stmt.executeQuery();
      
      if (rs.next())
      {
        // index continues after the two key columns
        userGroupDialogAccess.setProfile(rs.getInt(index++));
        userGroupDialogAccess.setButtonAdd(rs.getInt(index++));
        userGroupDialogAccess.setButtonModify(rs.getInt(index++));
        userGroupDialogAccess.setButtonDelete(rs.getInt(index++));
        userGroupDialogAccess.setSystemUserID(rs.getLong(index++));
        userGroupDialogAccess.setTimestamp(rs.getTimestamp(index++));
      }
      else
      {
        // A missing row raises SQLException with NO_DATA_FOUND, which the catch below passes to
        // handle like any other error.
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
    	try {  DbUtils.close(rs, stmt); }
    	catch (Exception e) {  ExceptionHandlerServer.handle(e); }
    }
  }


  public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation)
  throws SQLException
  {
    // The table has no generated key, so this method returns 0 for both insert and update.
    long id = 0;
    UserGroupDialogAccess userGroupDialogAccess = (UserGroupDialogAccess) po;
    int index = 1;
    if (createOperation)
    {
      // On insert, parentID is used as the user group id rather than the group on po. The eight
      // binds follow the insert's column list: group, dialog, profile, the three buttons, user and
      // timestamp.
      stmt.setLong(index++, parentID);
      stmt.setLong(index++, userGroupDialogAccess.getDialog().getID());
    }
    stmt.setInt(index++, userGroupDialogAccess.getProfile());
    stmt.setInt(index++, userGroupDialogAccess.getButtonAdd());
    stmt.setInt(index++, userGroupDialogAccess.getButtonModify());
    stmt.setInt(index++, userGroupDialogAccess.getButtonDelete());

    stmt.setLong(index++, sysUserID);
    // The stored timestamp is the current server time, not the timestamp held on po.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    if (!createOperation)
    {
      // On update, the six SET values take parameters 1 to 6 and the keys from po take 7 and 8,
      // matching the update statement's WHERE clause.
      stmt.setLong(index++, userGroupDialogAccess.getUserGroup().getID());
      stmt.setLong(index++, userGroupDialogAccess.getDialog().getID());
    }
    int rows = stmt.executeUpdate();
    // An update that matches no row raises NO_DATA_FOUND; the count returned by an insert is not
    // checked.
    if (!createOperation && rows == 0)
    {
    	throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    }
    return id;
  }

  @Override
  public long create(PreparedStatement stmt, long parentID, UserGroupDialogAccess po, long sysUserID)
  throws SQLException
  {
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }
  
  @Override
  public void store(PreparedStatement stmt, long parentID, UserGroupDialogAccess po, long sysUserID) 
  throws SQLException
  {
    createOrStore(stmt, parentID, po, sysUserID, false);
  }
  
  /** Reads the access's row by its two keys (the user group and the dialog) with the statement of LOAD. */
  public void loadInfo(PreparedStatement stmt, UserGroupDialogAccess po)
  throws SQLException
  {
    ResultSet rs = null;
    try
    {
      stmt.setLong(1, po.getUserGroup().getID());
      stmt.setLong(2, po.getDialog().getID());
      // The caller owns the statement and must prepare it with LOAD's column layout; only the
      // result set is closed here.
      rs = stmt.executeQuery();
      if (!rs.next())
      {
        throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
      }
      read(rs, po);
    }
    finally
    {
      DbUtils.close(rs);
    }
  }

  /** The profile, buttons, user and timestamp of an access, from the third column of the row on. */
  private static void read(ResultSet rs, UserGroupDialogAccess po) throws SQLException
  {
    // Starting at 3 skips the two key columns. This works for both LOAD and getCollection's
    // select, because both return PROFILE to TIMESTAMP in columns 3 to 8.
    int index = 3;
    po.setProfile(rs.getInt(index++));
    po.setButtonAdd(rs.getInt(index++));
    po.setButtonModify(rs.getInt(index++));
    po.setButtonDelete(rs.getInt(index++));
    po.setSystemUserID(rs.getLong(index++));
    po.setTimestamp(rs.getTimestamp(index++));
  }

  /**
   * The accesses that the criteria select, on the columns of USERGROUPDIALOGACCESS (u.) and of the dialog (d.),
   * each with its dialog's code.
   */
  public ArrayList getCollection(SelectionCriteria sc)
  throws ServerArchipelException
  {
    ArrayList<UserGroupDialogAccess> al = new ArrayList<UserGroupDialogAccess>();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try
    {
      // A null WHERE string means no filter, so no variables are bound and every row is returned.
      String where = getSQLWhere(sc);
      stmt = Transaction.getConnection().prepareStatement("select u.USERGROUP_ID, u.DIALOG_ID, u.PROFILE, u.BUTTONADD, u.BUTTONMODIFY, u.BUTTONDELETE,"
          + " u.SYSTEMUSER_ID, u.TIMESTAMP, d.CODE from USERGROUPDIALOGACCESS u join DIALOGS d on d.DIALOG_ID = u.DIALOG_ID"
          + (where != null ? " where " + where : "") + " order by u.USERGROUP_ID, d.CODE");
      if (where != null)
      {
        doBindVariables(stmt, sc);
      }
      rs = stmt.executeQuery();
      while (rs.next())
      {
        UserGroupDialogAccess access = new UserGroupDialogAccess();
        access.setUserGroup(new UserGroup(rs.getLong(1)));
        access.setDialog(new Dialogs(rs.getLong(2)));
        read(rs, access);
        // The dialog code is column 9, after the eight table columns read above.
        access.getDialog().setCode(rs.getString(9));
        access.setDbFlag('X');
        al.add(access);
      }
    }
    catch (Exception e)
    {
      ExceptionHandlerServer.handle(e);
    }
    finally
    {
      DbUtils.close(rs, stmt);
    }
    // With no matching rows, the result is an empty list rather than null.
    return al;
  }

  public long getParentID(PersistentObject po)
  {
    UserGroupDialogAccess userGroupDialogAccess = (UserGroupDialogAccess) po;
    // The user group is the parent of an access, so its id is the parent id.
    return userGroupDialogAccess.getUserGroup().getID();
  }

  public String getErrorMessage(PersistentObject po)
  {
    UserGroupDialogAccess userGroupDialogAccess = (UserGroupDialogAccess) po;
    return userGroupDialogAccess.toString();
  }

  
  // **************************************************************************
  // ***    SQL STATEMENTS                                                  ***
  // **************************************************************************

	private static String getSQLSelectOneRecord()
  {
		return (" select USERGROUP_ID, DIALOG_ID, PROFILE, BUTTONADD, BUTTONMODIFY, BUTTONDELETE, SYSTEMUSER_ID, TIMESTAMP " +
				    " from USERGROUPDIALOGACCESS " +
				    " where USERGROUP_ID = ? and DIALOG_ID = ? ");
  }

	private static String getSQLInsert()
	{
		// The insert lists eight columns, in the order that createOrStore binds them when
		// creating.
		return (" insert into USERGROUPDIALOGACCESS " +
				" (USERGROUP_ID, DIALOG_ID, PROFILE, BUTTONADD, BUTTONMODIFY, BUTTONDELETE, SYSTEMUSER_ID, TIMESTAMP ) " +
				" values ( " +
				getParams(8) +
				" )");
	}

	private static String getSQLUpdate()
	{
		// The SET columns come first and the two keys last, the order that createOrStore binds
		// when storing.
		return (" update USERGROUPDIALOGACCESS " +
				" set " +
        " PROFILE = ?, BUTTONADD = ?, BUTTONMODIFY = ?, BUTTONDELETE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
        " where USERGROUP_ID = ? and DIALOG_ID = ? ");
	}

	private static String getSQLDelete()
  {
		// A row is deleted by both keys, user group id first.
		return (" delete from USERGROUPDIALOGACCESS where USERGROUP_ID = ? and DIALOG_ID = ? ");
  }

}

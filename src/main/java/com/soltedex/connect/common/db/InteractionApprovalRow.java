/*
 * Approval record linking an interaction to the approving user and the kind of approval, held in
 * approval_user_id, interaction_id and approval_code.
 */
package com.soltedex.connect.common.db;

public final class InteractionApprovalRow extends NormalDataRow
{
  /**
   The approval codes associated with the approval records.

   CONTENT - indicates content approval
   LAUNCH  - indicates launch approval
   **/
  public static final int CONTENT = 3;
  public static final int LAUNCH  = 4;

  protected void setRowDefaults()
  {
  }

  public void setApprover(UserRow approver)
  {
    // The approver must be non-null, because its ID is read directly.
    setLong("approval_user_id", approver.getID());
  }

  public UserRow getApprover()
  {
    long approverId = getLong("approval_user_id");
    // Resolved through UserTable on each call; the row is not cached here.
    return UserTable.getInstance().getRowByUserIDDeletedNotExcluded(approverId);
  }

  public long getInteractionID()
  {
    return getLong("interaction_id");
  }

  public void setInteractionID(long id)
  {
    setLong("interaction_id", id);
  }


  public int getCode()
  {
    return getInt("approval_code");
  }

  public void setCode(int code)
  {
    setInt("approval_code", code);
  }

}

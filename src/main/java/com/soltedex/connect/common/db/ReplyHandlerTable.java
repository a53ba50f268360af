/*
 * Queries the REPLY_HANDLER_MASTER table through one shared instance. Each method builds a
 * DataSelect from a WHERE fragment with ? placeholders, adds parameters in the same order as the
 * placeholders, and returns rows from the inherited getRows or a single row from getRow. Most
 * lookups filter by company and scope code. The apply-to variants widen any target other than 1 so
 * that it also matches rows that apply to all.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

public final class ReplyHandlerTable extends CompanyDataTable {
  /**
   * Created once when the class loads; because the constructor is private, getInstance always
   * returns this object.
   */
  private static ReplyHandlerTable table = new ReplyHandlerTable();

  private ReplyHandlerTable() {
    super("REPLY_HANDLER_MASTER");
  }

  public static ReplyHandlerTable getInstance() {
    return table;
  }

  public VArray getBodyHandlers(UserRow partCon) {
    // Scope 3 is ReplyHandlerRow.MESSAGE.
    return getHandlersByScopeCompany(3, partCon.getCompanyID());
  }

  public VArray getETBounceHandlerRows(UserRow partCon) {
    // Scopes 1 to 4 cover every scope constant. Handler id 8 (CUST_EMAIL_PROPERTIES_HANDLER_ID) is
    // left out, and only the company id is a bound parameter.
    DataSelect select = new DataSelect(new StringBuilder().append("SCOPE_CODE in (1, 2, 3, 4) ").append(" and COMPANY_ID = ? ").append(" and REPLY_HANDLER_ID != 8").toString());
    select.addParam(partCon.getCompanyID());
    return getRows(select);
  }

  public VArray getMailboxReplyHandlerRows(long mailboxID) {
    // The subquery takes the link table's name from MailboxReplyHandlerTable and keeps only links
    // for this mailbox whose STATUS_CODE is 1.
    DataSelect select = new DataSelect(new StringBuilder().append("REPLY_HANDLER_ID in (select REPLY_HANDLER_ID from ").append(MailboxReplyHandlerTable.getInstance().getName()).append(" where MAILBOX_ID = ? and STATUS_CODE = 1) ").toString());

    select.addParam(mailboxID);
    return getRows(select);
  }

  public VArray getEditableRows(UserRow partCon) {
    // The same filter as getETBounceHandlerRows without scope 1 (INITIAL).
    DataSelect select = new DataSelect(new StringBuilder().append("SCOPE_CODE in (2, 3, 4) ").append(" and COMPANY_ID = ? ").append(" and REPLY_HANDLER_ID != 8").toString());
    select.addParam(partCon.getCompanyID());
    return getRows(select);
  }

  public VArray getHandlersByScopeCompany(int scopeCode, long companyID) {
    DataSelect select = new DataSelect("SCOPE_CODE = ? and COMPANY_ID = ?");

    select.addParam(scopeCode);
    select.addParam(companyID);
    return getRows(select);
  }

  public VArray getHandlersByScopeCompany(int scopeCode, long companyID, int applyTo)
  {
    DataSelect select;
    String sql = "SCOPE_CODE = ? and COMPANY_ID = ?";
    // Both branches add exactly one placeholder for the apply-to value, so the three parameters
    // below always bind in the same order. For example, applyTo 3 matches APPLY_TO 3 or 1, while
    // applyTo 1 matches only 1.
    if (applyTo != 1) {
      sql = new StringBuilder().append(sql).append(" and (APPLY_TO = ? or APPLY_TO = 1 )").toString();
    } else
      sql = new StringBuilder().append(sql).append(" and apply_to = ?").toString();
    select  = new DataSelect(sql);

    select.addParam(scopeCode);
    select.addParam(companyID);
    select.addParam(applyTo);
    return getRows(select);
  }

  public VArray getRowsByScope(MessageRow msg, int scopeCode, int applyTo)
  {
    DataSelect select;
    String sql = "SCOPE_CODE = ? and COMPANY_ID = ?";
    if (applyTo != 1) {
      sql = new StringBuilder().append(sql).append(" and (APPLY_TO = ? or APPLY_TO = 1 )").toString();
    } else
      sql = new StringBuilder().append(sql).append(" and APPLY_TO = ?").toString();
    select  = new DataSelect(sql);

    select.addParam(scopeCode);
    // The company comes from the message's campaign and conversation; a null link anywhere in this
    // chain throws NullPointerException.
    select.addParam(msg.getCampaign().getConversation().getCompanyID());
    select.addParam(applyTo);
    select.setOrder("HANDLE_ORDER");
    return getRows(select);
  }

  public VArray getRowsByScope(int scopeCode, int applyTo)
  {
    DataSelect select;
    // There is no company filter, so matching rows from every company come back, sorted by
    // HANDLE_ORDER.
    String sql = "SCOPE_CODE = ?";
    if (applyTo != 1) {
      sql = new StringBuilder().append(sql).append(" and (APPLY_TO = ? or APPLY_TO = 1 )").toString();
    } else
      sql = new StringBuilder().append(sql).append(" and APPLY_TO = ?").toString();
    select  = new DataSelect(sql);

    select.addParam(scopeCode);
    select.addParam(applyTo);
    select.setOrder("HANDLE_ORDER");
    return getRows(select);
  }

  public ReplyHandlerRow getRowByClass(String className) {
    // Filters on class name alone, across all companies, and returns the single row that getRow
    // yields.
    DataSelect select = new DataSelect("CLASS_NAME = ?");
    select.addParam(className);
    return (ReplyHandlerRow)getRow(select);
  }

  public ReplyHandlerRow getRowByClassAndCompany(String className, long companyId)
  {
    DataSelect select = new DataSelect("CLASS_NAME = ? and COMPANY_ID = ? ");
    select.addParam(className);
    select.addParam(companyId);
    return (ReplyHandlerRow)getRow(select);
  }

  public VArray getRowsByHandlerName_TE(String className) {
    // Matches the NAME column, although the parameter is called className.
    DataSelect select = new DataSelect("NAME = ?");
    select.addParam(className);
    return getRows(select);
  }

  public ReplyHandlerRow getReplyHandlerByCompanyHandle(long handleTypeCode, long companyId)
  {
    String sql = "HANDLE_TYPE_CODE = ? AND COMPANY_ID = ? ";
    DataSelect select = new DataSelect(sql);
    select.addParam(handleTypeCode);
    select.addParam(companyId);
    return (ReplyHandlerRow)getRow(select);
  }
}

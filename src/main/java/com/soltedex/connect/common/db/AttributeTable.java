/*
 * Singleton access to the ATTRIBUTE_MASTER table, with queries limited to one company. Most
 * methods take a UserRow and filter by its company ID. Several queries split attributes by whether
 * SEND_HANDLER_MASTER uses them as an address, and treat TIMESTAMP-typed attributes as a separate
 * case.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;

import java.sql.Types;

public class AttributeTable extends CompanyDataTable
{
	private static final long serialVersionUID = 1L;

    private static AttributeTable table = new AttributeTable();

    public static AttributeTable getInstance()
    {
        return table;
    }

    private AttributeTable()
    {
        super("ATTRIBUTE_MASTER");
    }

    public VArray getBoundedAttributes(UserRow user)
    {
		// ATTRIBUTE_ID > 0 leaves out rows with zero or negative IDs. Bounded rows are matched by
		// the stored indicator 'Y', and results are sorted by name.
		String where = "ATTRIBUTE_ID > 0 and BOUNDED_IND = ? and COMPANY_ID = ? ";

        DataSelect ds = new DataSelect(
			where
		);

        ds.addParam("Y");
		ds.addParam(user.getCompanyID());
        ds.setOrder("name");
        return getRows(ds);
    }

	public AttributeRow getRowByColumn(long companyId, String column)
	{

		// Both the table name and the value field are compared in upper case, and the column is
		// upper-cased before binding, so "email" finds EMAIL.
		String where = "upper(EXT_TABLE)='CUSTOMER_MASTER' and upper(" +
				"EXT_TABLE_VALUE_FIELD) = ? " + " and COMPANY_ID = ?";

		DataSelect ds = new DataSelect(
			where
			);
		ds.addParam(column.toUpperCase());
		ds.addParam(companyId);
		return (AttributeRow)getRow(ds);
	}
	public AttributeRow getRowByColumn(UserRow user, String column)
	{
		return getRowByColumn(user.getCompanyID(), column);
	}

	/**
	 * Returns rows whose display code differs from the one given. Passing SUPPRESS_FROM_FILTER
	 * gives the rows that may appear in filters.
	 */
	public VArray getRowsToDisplay(int displayStatus, UserRow user)
	{
		String where =	"DISPLAY_CODE != ? and COMPANY_ID = ?";


		DataSelect ds = new DataSelect(
			where
		);
		ds.addParam(displayStatus);
		ds.addParam(user.getCompanyID());       

		return getRows(ds);
	}

	public VArray getNonCustomerMasterRows(UserRow user)
	{
		// The literal is compared exactly, not upper-cased. Under SQL rules a NULL EXT_TABLE fails
		// !=, so rows with no external table are not returned.
		String where =	"EXT_TABLE" + " !='"
							+ "CUSTOMER_MASTER" + "'"
							+ "  and COMPANY_ID = ?";

		DataSelect ds = new DataSelect(
			where
			);
		ds.addParam(user.getCompanyID());
		return getRows(ds);
	}
	
	/**
	 * Same query as the UserRow overload, taking the company ID directly.
	 */
	public VArray getNonCustomerMasterRows(long company)
	{
		String where =	"EXT_TABLE" + " !='" + "CUSTOMER_MASTER" + "'"
							+"  and COMPANY_ID = ?";

		DataSelect ds = new DataSelect(
			where
			);
		ds.addParam(company);
		
		return getRows(ds);
	}
	
	public VArray getNonCustomerMasterNonChannelRows(UserRow user)
	{
		// Returns attributes that no send handler uses as its address, plus TIMESTAMP-typed ones,
		// outside CUSTOMER_MASTER. The subquery drops null ADDRESS_ATTRIBUTE_ID values because a
		// NOT IN over a list containing NULL matches nothing.
		String where =	"(ATTRIBUTE_ID not in (select ADDRESS_ATTRIBUTE_ID from SEND_HANDLER_MASTER where ADDRESS_ATTRIBUTE_ID is not null)" +
										" OR DATA_TYPE_CODE = ? )" +
							"and EXT_TABLE !='CUSTOMER_MASTER'" +
							" and COMPANY_ID = ? ";

		DataSelect ds = new DataSelect(
			where
			);
		// DATA_TYPE_CODE is compared with the JDBC type constant for TIMESTAMP.
		ds.addParam(Types.TIMESTAMP);
		ds.addParam(user.getCompanyID());
		return getRows(ds);
	}

	public VArray getNonCustomerMasterChannelRows(UserRow user)
	{
		// Returns the non-TIMESTAMP attributes that some send handler uses as its address, outside
		// CUSTOMER_MASTER.
		String where =	"ATTRIBUTE_ID in (select ADDRESS_ATTRIBUTE_ID from SEND_HANDLER_MASTER" +
										" where ADDRESS_ATTRIBUTE_ID is not null)" +
										" and DATA_TYPE_CODE != ?" +
										" and EXT_TABLE !='CUSTOMER_MASTER'" +
										" and COMPANY_ID = ? "
									;

		DataSelect ds = new DataSelect(
			where
			);
		ds.addParam(Types.TIMESTAMP);
		ds.addParam(user.getCompanyID());
		return getRows(ds);
	}


   	/**
   	 * The name match ignores case. The row whose ID is passed is excluded, so an attribute being
   	 * edited does not clash with its own name. Returns true as soon as getRow finds any other
   	 * match.
   	 */
   	public boolean NameExists(String attributeName, UserRow user, long id)
   	{
   		long compid = user.getCompanyID();
   		
   		String where = "upper(NAME) = ?" +
   						 " and COMPANY_ID = ? " +
					     " and ATTRIBUTE_ID <> ?";
   		
   		DataSelect ds = new DataSelect(where);
   		ds.addParam(attributeName.toUpperCase());
   		ds.addParam(compid); 
   		ds.addParam(id); 
   		
   		DataRow row = getRow(ds);
   		if(row != null) 
   			{return true;}
   		
   		return false;
   	}
	

	/*
	 * Get the attributes which are used as address in the channels.
	 */
	public DataRowArray getChannelAddressRows(UserRow user)
	{
		// Unlike getNonCustomerMasterChannelRows, CUSTOMER_MASTER attributes are kept, and the
		// subquery filters on SEND_HANDLER_MASTER.ATTRIBUTE_ID rather than ADDRESS_ATTRIBUTE_ID.
		DataSelect ds = new DataSelect("ATTRIBUTE_ID in (select ADDRESS_ATTRIBUTE_ID from SEND_HANDLER_MASTER" +
										" where ATTRIBUTE_ID is not null)" +
										" and DATA_TYPE_CODE != ?" +
										" and COMPANY_ID = ? "
									);
		ds.addParam(Types.TIMESTAMP);
		ds.addParam(user.getCompanyID());
		
		return getRows(ds);
	}
	
	/*
	 * Get the attributes except the date type attributes.
	 */
    public DataRowArray getNonDateRows(UserRow user)
    {
    	
    		
        // Excludes TIMESTAMP-typed attributes by their JDBC type code.
        DataSelect ds = new DataSelect("DATA_TYPE_CODE != ?" +
                                 " and COMPANY_ID = ? "
                                  );
        
        ds.addParam(Types.TIMESTAMP);
        ds.addParam(user.getCompanyID());
        
        return getRows(ds);
    }

}

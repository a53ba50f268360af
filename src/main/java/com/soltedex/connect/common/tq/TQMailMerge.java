/*
 * Turns the merge fields of an instance's message into extra select columns on a TQExecutionSetup,
 * and maps each column alias in the setup's translate table to a MessageParameterData. setup
 * handles attribute fields, passes event fields to setupEventMerge when the setup is event-based,
 * and then registers macro fields. Aliases are "MM_" or "EM_" plus the field's position in its
 * list, so an attribute that is not found leaves a gap in the numbering.
 */
package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.content.AttributeField;
import com.soltedex.connect.common.content.EventField;
import com.soltedex.connect.common.content.InvalidFieldException;
import com.soltedex.connect.common.content.MacroField;
import com.soltedex.connect.common.content.MessageHandler;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.server.composer.MessageParameterData;

public class TQMailMerge extends CRMObject
{

	private TQMailMerge(){}

	static void setup( TQExecutionSetup tqs )
		throws BadTQException
	{
		try
		{
			MessageHandler handler = new MessageHandler( tqs.getInstance().getMessageID() );
			VArray fields = handler.getMergeFields();
			VArray vaf = handler.getAttributeFields( fields );

			// Mail merge is switched on only by attribute fields; event and macro fields do not
			// set this flag.
			tqs.setMailMerge( vaf.size() > 0 );

			for ( int i=0; i < vaf.size(); i++ )
			{
				AttributeField af = (AttributeField)vaf.elementAt( i );
				// The attribute is looked up by name within the company of the instance's
				// conversation; a name with no row gets no select and no translate entry.
				AttributeRow ar = (AttributeRow)AttributeTable.getInstance().getRowByName( af.getName(), tqs.getInstance().getInteraction().getCampaign().getConversation().getCompanyID() );
				if( ar != null )
				{
					String colAlias = "MM_" + i;

					// A customer master attribute is read from its own table with no extra join;
					// if its column is already in the master list, no select is added and the
					// entry is keyed "MM_" plus the column name.
					if ( ar.isCustomerMasterAttribute() )
					{
						if ( tqs.isInMasterList( ar.getExtTableValueField() ))
						{
							colAlias = "MM_" + ar.getExtTableValueField();
						}
						else
						{
							tqs.addSelect( ar.getExtTable() + "." + ar.getExtTableValueField() + " " + colAlias );
						}
					}
					else
					{
						/**
						 * If the external table attribute uses customer id as join field, join
						 * on CUSTOMER_QUEUE.CUSTOMER_ID instead of CUSTOMER_MASTER.CUSTOMER_ID.
						 */
						String custJoin = null;
						if ( ar.getExtCustJoinField().equalsIgnoreCase( "CUSTOMER_ID" ) )
							custJoin = "CUSTOMER_QUEUE.CUSTOMER_ID";
						else
							custJoin = "CUSTOMER_MASTER." + ar.getExtCustJoinField();
						// The Oracle outer-join marker (+) keeps customers that have no attribute
						// row, with a null value; the returned name is used as the table prefix in
						// the select.
						String aTab = tqs.addTablePredicate( ar.getExtTable(), ar.getExtTableAttrField(), ar.getExtTableAttrValue(), "." + ar.getExtTableJoinField() + " (+)= " + custJoin );
						tqs.addSelect( aTab + ". " + ar.getExtTableValueField() + " " + colAlias );
					}

					MessageParameterData mpd = new MessageParameterData("attr:" + af.getName() );
					mpd.setDataType( ar.getDataType() );
					tqs.putTranslateTable( colAlias, mpd );

				}
			}

			if ( tqs.isEventBased() )
				setupEventMerge( tqs, handler.getEventFields( fields ) );

			//register macro fields that name a class
			VArray macroFields = MessageHandler.getMacroField( fields );
			if ( macroFields != null )
			{
				MacroField field;
				int i = macroFields.size();
				// Macro fields are walked from last to first, and only those that name a class are
				// registered.
				while ( i-- > 0 )
				{
					field = (MacroField)macroFields.elementAt( i );
					if ( field.getClassName() != null )
						tqs.putMacros( field.getName(), field.getClassName() );
				}
			}
		}
		catch( InvalidFieldException ie )
		{
			throw new BadTQException( ie.getMessage() );
		}
	}

	private static void setupEventMerge( TQExecutionSetup tqs, VArray vef )
		throws BadTQException
	{
		tqs.setEventFields( vef );

		// Event merge columns are only selected for recyclable instances.
		if ( !tqs.getInstance().isRecyclable() )
			return;

		for( int i=0; i < vef.size(); i++ )
		{
			EventField ef = (EventField)vef.elementAt( i );

			String name = "evnt:" + ef.getName();

			if ( name != null)
			{
				String colAlias = "EM_" + i;
				// Each event parameter gets its own outer join of EVENT_QUEUE_DETAIL on parameter
				// ID and on the customer queue's event queue ID; the third field, for example, is
				// selected as "EM_2".
				String aTab = tqs.addTablePredicate( "EVENT_QUEUE_DETAIL", "EVENT_PARAMETER_ID", String.valueOf( ef.getEventParameterId() ), ".EVENT_QUEUE_ID (+)= CUSTOMER_QUEUE.EVENT_QUEUE_ID" );
				tqs.addSelect( aTab + ".PARAMETER_VALUE " + colAlias );
				tqs.putTranslateTable( colAlias, new MessageParameterData( name ) );
			}
		}
	}
}

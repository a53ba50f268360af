/*
 * Decides whether two target queries can never select the same row by comparing their filters. The
 * first components are fixed at construction and the second come from setCompareElement; until
 * that call, isMutuallyExclusive returns false. It looks for one pair of filters on the same
 * table, column and ID column value, and filterValuesAreExclusive picks a value test from their
 * two operators. The is_b_* helpers compare every value of one filter with every value of the
 * other. Null values, unlisted operators and "%" wildcards yield false, so false means not proven
 * exclusive.
 */
package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.db.TQFilterValueRow;
import com.soltedex.connect.common.lib.Debug;

import java.sql.Types;

public class TQMutualExclusionAnalyzer extends CRMObject
{
	private TQComponents tqca = null;
	private TQComponents tqcb = null;

	TQMutualExclusionAnalyzer( TQComponents tqc )
	{
		tqca = tqc;
	}

	void setCompareElement( TQComponents tqc )
	{
		tqcb = tqc;
	}

	boolean isMutuallyExclusive()
	{
		if ( tqcb == null )
			return false;

		// A single contradicting pair is enough, so the loops stop at the first one. Filters with
		// no table or column are skipped, and CUST_PREFERENCES filters are skipped on the first
		// side only.
		for( int i=0; i < tqca.filters.size(); i++ )
		{
			TQFilterRow filtera = (TQFilterRow)tqca.filters.elementAt( i );
			if ( filtera.getTableName() == null
					|| filtera.getTableName().equals( "CUST_PREFERENCES" )
					|| filtera.getColumnName() == null )
				continue;
			for ( int j=0; j < tqcb.filters.size(); j++ )
			{
				TQFilterRow filterb = (TQFilterRow)tqcb.filters.elementAt( j );
				if ( filterb.getTableName() == null
						|| filterb.getColumnName() == null )
					continue;
				if ( filtera.getTableName().equals( filterb.getTableName() )
						&& filtera.getColumnName().equals( filterb.getColumnName() )
						&& !idColumnMismatch( filtera, filterb )
						&& filterValuesAreExclusive( filtera, filterb ) )
					return true;
			}
		}
		return false;
	}

	private boolean idColumnMismatch( TQFilterRow filtera, TQFilterRow filterb )
	{
		String idColumna = filtera.getIDColumnName();
		String idColumnb = filterb.getIDColumnName();
		if ( idColumna != null )
		{
			// Filters with an ID column are compared only when both name the same ID column with
			// equal non-null values; returning true here skips the pair. Two filters with no ID
			// column are compared.
			if ( idColumnb == null || !idColumna.equals( idColumnb ) )
				return true;
			String idValuea = filtera.getIDColumnValue();
			String idValueb = filterb.getIDColumnValue();
			if ( idValuea == null || idValueb == null || !idValuea.equals( idValueb ) )
				return true;
		}
		else if ( idColumnb != null )
			return true;

		return false;
	}

	private boolean filterValuesAreExclusive( TQFilterRow filtera, TQFilterRow filterb )
	{
		// is_b_greater_than_a reads the data type from one filter only, so both types must agree.
		Debug.kcassert( filtera.getDataType() == filterb.getDataType(), "Filter Data Types are not equal: id=" + filtera.getID() + "," + filterb.getID() + "; type=" + filtera.getDataType() + "," + filterb.getDataType() );

		String opa = filtera.getOperator();
		String opb = filterb.getOperator();
		if ( opa != null && opb != null )
		{
			// Each branch maps an operator pair to the value relation that leaves no common row.
			// For example, a "=" 5 with b ">" 5 is exclusive because b equals a. By contrast, a
			// ">=" 5 with b "<=" 5 is not, because b must be strictly below a. Unlisted pairs,
			// such as ">=" with ">", return false.
			if ( opa.equals( "=" ) || opa.equalsIgnoreCase( "in" ) )
			{
				if ( opb.equals( "=" ) || opb.equalsIgnoreCase( "in" ) )
					return ( is_b_notequal_a( filtera, filterb ) );
				if ( opb.equals( ">=" ) )
					return ( is_b_greater_than_a( filtera, filterb ) );
				if ( opb.equals( ">" ) )
					return ( is_b_equal_a( filtera, filterb ) || is_b_greater_than_a( filtera, filterb ) );
				if ( opb.equals( "<=" ) )
					return ( is_b_less_than_a( filtera, filterb ) );
				if ( opb.equals( "<" ) )
					return ( is_b_equal_a( filtera, filterb ) || is_b_less_than_a( filtera, filterb ) );
			}
			if ( opa.equals( ">=" ) )
			{
				if ( opb.equals( "=" ) || opb.equalsIgnoreCase( "in" ) || opb.equals( "<=" ) )
					return ( is_b_less_than_a( filtera, filterb ) );
				if ( opb.equals( "<" ) )
					return ( is_b_equal_a( filtera, filterb ) || is_b_less_than_a( filtera, filterb ) );
			}
			if ( opa.equals( ">" ) )
			{
				if ( opb.equals( "=" ) || opb.equalsIgnoreCase( "in" ) || opb.equals( "<" ) || opb.equals( "<=" ) )
					return ( is_b_equal_a( filtera, filterb ) || is_b_less_than_a( filtera, filterb ) );
			}
			if ( opa.equals( "<=" ) )
			{
				if ( opb.equals( "=" ) || opb.equalsIgnoreCase( "in" ) || opb.equals( ">=" ) )
					return ( is_b_greater_than_a( filtera, filterb ) );
				if ( opb.equals( ">" ) )
					return ( is_b_equal_a( filtera, filterb ) || is_b_greater_than_a( filtera, filterb ) );
			}
			if ( opa.equals( "<" ) )
			{
				if ( opb.equals( "=" ) || opb.equalsIgnoreCase( "in" ) || opb.equals( ">" ) || opb.equals( ">=" ) )
					return ( is_b_equal_a( filtera, filterb ) || is_b_greater_than_a( filtera, filterb ) );
			}
			return false;
		}
		return false;
	}

	private boolean is_b_notequal_a( TQFilterRow filtera, TQFilterRow filterb )
	{
		VArray valuesa = filtera.getValues();
		VArray valuesb = filterb.getValues();

		// This returns true only if no a value equals any b value, ignoring case when either
		// filter ignores case. An a side with no values also gives true.
		for ( int i=0; i < valuesa.size(); i++ )
		{
			String valuea = ((TQFilterValueRow)valuesa.elementAt( i )).getValue();
			if ( valuea == null || valuea.indexOf( "%" ) != -1 )
				return false;
			for ( int j=0; j < valuesb.size(); j++ )
			{
				String valueb = ((TQFilterValueRow)valuesb.elementAt( j )).getValue();
				if ( valueb == null || valueb.indexOf( "%" ) != -1 )
					return false;
				if ( !filtera.isIgnoreCase() && !filterb.isIgnoreCase() )
				{
					if( valuea.equals( valueb ) )
						return false;
				}
				else
				{
					if( valuea.equalsIgnoreCase( valueb ) )
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Returns true only when both sides have values and every a value equals every b value. A
	 * null value or a "%" wildcard makes it return false.
	 */
	private boolean is_b_equal_a( TQFilterRow filtera, TQFilterRow filterb )
	{
		VArray valuesa = filtera.getValues();
		VArray valuesb = filterb.getValues();
		if ( valuesa.size() == 0 || valuesb.size() == 0 )
			return false;

		// Equality is transitive, so every value of both sides must equal the first a value.
		String first = ((TQFilterValueRow)valuesa.elementAt( 0 )).getValue();
		boolean ignoreCase = filtera.isIgnoreCase() || filterb.isIgnoreCase();
		for ( int i=0; i < valuesa.size() + valuesb.size(); i++ )
		{
			// The index runs over a and then b as one list: with two a values and one b value, i=2
			// reads b's first value.
			String value = ((TQFilterValueRow)( i < valuesa.size() ? valuesa.elementAt( i ) : valuesb.elementAt( i - valuesa.size() ) )).getValue();
			if ( value == null || value.indexOf( "%" ) != -1 || !( ignoreCase ? value.equalsIgnoreCase( first ) : value.equals( first ) ) )
				return false;
		}
		return true;
	}

	private boolean is_b_less_than_a( TQFilterRow filtera, TQFilterRow filterb )
	{
		// Swapping the filters makes this test whether every a value is strictly greater than
		// every b value.
		return is_b_greater_than_a( filterb, filtera);
	}

	private boolean is_b_greater_than_a( TQFilterRow filtera, TQFilterRow filterb )
	{
		int dataType = filtera.getDataType();
		long dateTime = CRMTime.getCurrentMillis();

		VArray valuesa = filtera.getValues();
		// Every b value must be strictly above every a value: a {3,5} against b {6} passes, but b
		// {4,6} fails because 4 is not above 5. The current time is read once, so all dates
		// convert against the same moment.
		for( int i=0; i < valuesa.size(); i++ )
		{
			TQFilterValueRow valuea = (TQFilterValueRow)valuesa.elementAt( i );
			if ( valuea.getValue() == null || valuea.getValue().indexOf( "%" ) != -1 )
				return false;
			VArray valuesb = filterb.getValues();
			for ( int j=0; j < valuesb.size(); j++ )
			{
				TQFilterValueRow valueb = (TQFilterValueRow)valuesb.elementAt( j );
				if ( valueb.getValue() == null || valueb.getValue().indexOf( "%" ) != -1 )
					return false;

				switch ( dataType )
				{
				// A non-numeric value makes the Double constructor throw NumberFormatException.
				case Types.DECIMAL:
					Double da = new Double( valuea.getValue() );
					Double db = new Double( valueb.getValue() );
					if ( !is_b_greater_than_a( da.doubleValue(), db.doubleValue() ) )
						return false;
					break;
				case Types.TIMESTAMP:
					if ( !is_b_greater_than_a( TQDateValues.getLongDate( valuea.getValue(), dateTime ),
						TQDateValues.getLongDate( valueb.getValue(), dateTime ) ) )
						return false;
					break;
				default:
					boolean st;

					// Other types compare as strings in lexicographic order, upper-cased when
					// either filter ignores case, so "9" counts as greater than "10".
					if ( !filtera.isIgnoreCase() && !filterb.isIgnoreCase() )
						st = is_b_greater_than_a( valuea.getValue(), valueb.getValue() );
					else
						st = is_b_greater_than_a( valuea.getValue().toUpperCase(), valueb.getValue().toUpperCase() );

					if ( !st )
						return false;
				}
			}
		}
		return true;
	}

	private boolean is_b_greater_than_a( String valuea, String valueb )
	{
		return  valueb.compareTo( valuea ) > 0;
	}

	private boolean is_b_greater_than_a( double valuea, double valueb )
	{
		return valueb > valuea;
	}

	private boolean is_b_greater_than_a( long valuea, long valueb )
	{
		return  valueb > valuea;
	}
}

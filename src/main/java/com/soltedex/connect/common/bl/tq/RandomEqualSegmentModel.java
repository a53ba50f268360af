package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public class RandomEqualSegmentModel extends SegmentModel
{
	/**
	* Constructor for an existing segment model by ID
	*/
	public RandomEqualSegmentModel(long id) throws BusinessObjectNotCreatedException
	{
		super(id);
		// Type 2 marks a random equal model; loading a row of another type fails the assertion.
		Debug.kcassert(getSegmentModelRow().getType() == RANDOM_EQUAL);
	}

	/**
	* Constructor for an existing segment model row
	*/
	public RandomEqualSegmentModel(SegmentModelRow dataRow)
	{
		super(dataRow);
		Debug.kcassert(getSegmentModelRow().getType() == RANDOM_EQUAL);
	}

	/**
	* Constructor creates a new segment model with default values
	*/
	public RandomEqualSegmentModel()
	{
		getSegmentModelRow().setType(2);
		SegmentList segments = getSegments();
		segments.sortByOrder();
		Segment s = null;
		for (int i = 0; i < segments.size(); i++)
		{
			s = (Segment) segments.elementAt(i);
			// Segments are named by position after sorting, e.g. 1/3, 2/3, 3/3.
			s.getSegmentRow().setName("" + (i + 1) + "/" + segments.size());
		}
	}

	/**
	* Adds or removes segments so that the model has the given number of
	* segments (2 to 20) and renames them. Default names such as 1/3 2/3 3/3
	* and "Unnamed" segments get the new default name, e.g. 1/4 2/4 3/4 4/4;
	* names given by the user are kept.
	*/
	public void setNumberOfSegments(int numOfSegments) throws BadValueException
	{
		// validate numOfSegments
		if (numOfSegments > 20 || numOfSegments < 2)
			throw new BadValueException(I18n.get("segmentModel.error.range.invalid", Localizer.getBrowserLocale(), new Object[0]));

		// get current number of segments
		int currNum = getSegments().size();

		// Lengthen case
		if (currNum < numOfSegments)
		{
			// add new segments.
			for (int i = currNum; i < numOfSegments; i++)
			{
				addSegment();
			}
		}

		// Shorten case
		else if (currNum > numOfSegments)
		{
			// remove last segments.
			getSegments().removeSegments(currNum - numOfSegments);
		}
		else /* currNum == numOfSegments */
		{
			// An unchanged count keeps the current names as they are.
			return;
		}

		Debug.kcassert(numOfSegments == getSegments().size(), "number of segment is:" + getSegments().size());

		// reassign names

		Segment segment = null;
		getSegments().sortByOrder();
		// get each segment and give it the naxt number.
		for (int i = 0; i < getSegments().size(); i++)
		{

			segment = (Segment)(getSegments().elementAt(i));
			String name = segment.getName();
			long segId = segment.getID();

			// Any name containing "Unnamed" always gets the new default name.
			int index = name.indexOf("Unnamed"); // == -1 this is not the
												// "Unnamed"
												// segment

			String lastDefName = "" + currNum + "/" + currNum; // e.g. 9/9

			String midDefName = "" + (i + 1) + "/" + currNum; // e.g. 3/7

			String defId = " (" + segId + ")";


			if ( index >= 0 )
			{
				segment.getSegmentRow().setName("" + (i + 1) + "/" + numOfSegments);
			}

			// verbose names carry the segment ID as a suffix
			else if ( Debug.QA.verbose )
			{
				int midDifQa = name.compareTo(midDefName + defId);
				int lastDiffQa = name.compareTo(lastDefName + defId);
				int strLen = name.length();
				// Verbose names are assumed to end with a six character " (#id)" suffix, which is
				// cut off before the name is kept.
				int finalLen = strLen - 6; // chop " (#id)" from end
				if (i == getSegments().size() - 1)
				{
					String finalString = name.substring(0, finalLen);

					if ( lastDiffQa != 0)  // NOT ==
						segment.getSegmentRow().setName(finalString);
					else
					// reassign name
						segment.getSegmentRow().setName("" + (i + 1) + "/" + numOfSegments);
				}
				else
				{
					String finalString = name.substring(0, finalLen);

					if ( midDifQa != 0)  // NOT ==
						segment.getSegmentRow().setName(finalString);
					else
					// reassign name
						segment.getSegmentRow().setName("" + (i + 1) + "/" + numOfSegments);
				}
			}
			else
			{
				// not verbose, not "Unnamed"

				// check for user entered value == default value.
				// if not, use the name given.
				int lastNoQa = name.compareTo(lastDefName); // == 0 if same
				int midDifNoQa = name.compareTo(midDefName); // == 0 if same
				if (i == getSegments().size() - 1)
				{
					if ( lastNoQa == 0)   // same
					// reassign name
						segment.getSegmentRow().setName("" + (i + 1) + "/" + numOfSegments);
					else
						segment.getSegmentRow().setName(name);
				}
				else
				{
					if ( midDifNoQa == 0)   // same
					// reassign name
						segment.getSegmentRow().setName("" + (i + 1) + "/" + numOfSegments);
					else
						segment.getSegmentRow().setName(name);
				}
			} // end verbose or not tests.
		}
	} // end setNumberOfSegments()

	/**
	* @see SegmentModel#getType
	*/
	public int getType()
	{
		return 2;
	}

	public boolean canAddSegment()
	{
		// Segments are added only through setNumberOfSegments.
		return false;
	}
}

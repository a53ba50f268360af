package com.soltedex.connect.common.bl.tq;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectNotCreatedException;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

public class RandomCustomSegmentModel extends SegmentModel
{
	/**
	* Constructor for an existing segment model by ID
	*/
	public RandomCustomSegmentModel(long id) throws BusinessObjectNotCreatedException
	{
		super(id);
		// Type 3 marks a random custom model; loading a row of another type fails the assertion.
		Debug.kcassert(getSegmentModelRow().getType() == RANDOM_CUSTOM);
	}

	/**
	* Constructor for an existing segment model row
	*/
	public RandomCustomSegmentModel(SegmentModelRow dataRow)
	{
		super(dataRow);
		Debug.kcassert(getSegmentModelRow().getType() == RANDOM_CUSTOM);
	}

	/**
	* Constructor creates a new segment model with default values
	*/
	public RandomCustomSegmentModel()
	{
		getSegmentModelRow().setType(3);
	}

	/**
	* @see SegmentModel#getType
	*/
	public int getType()
	{
		return 3;
	}

	/**
	* Checks that the percentages of all segments but the last one add up to
	* no more than 100.
	* @throws BadValueException If segment sizes are wrong
	*/
	public void checkSegmentSizes() throws BadValueException
	{
		// check segment sizes
		int size = 0;
		SegmentList list = getSegments();
		// The last segment is excluded from the sum; with 40, 35 and 30 the first two give 75 and
		// pass.
		for (int i = 0; i < list.size() - 1; i++)
		{
			size += ((Segment)(list.elementAt(i))).getPercentage();
		}
		if (size > 100)
		{
			throw new BadValueException(I18n.get("segmentModel.error.entry.invalid", Localizer.getBrowserLocale(), new Object[0]));
		}
	}
}

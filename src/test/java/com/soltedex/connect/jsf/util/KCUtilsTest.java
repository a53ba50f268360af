/*
 * Checks how KCUtils reads numbers in a browser locale and picks a lock icon. The lock checks use
 * anonymous LockingBean subclasses whose read-only answer is fixed.
 */
package com.soltedex.connect.jsf.util;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.util.Locale;

import org.junit.Test;

import com.soltedex.connect.jsf.LockingBean;

public class KCUtilsTest
{
	/** A lockable object whose read-only state is given. */
	private static LockingBean bean(final boolean objectReadOnly)
	{
		return new LockingBean()
		{
			public boolean isObjectReadOnly()
			{
				return objectReadOnly;
			}
		};
	}

	@Test
	public void numberIsReadInTheLocaleAndRounded() throws ParseException
	{
		// In the French locale the comma is the decimal mark, so 12.346 rounds to 12.35. In the US
		// locale it groups thousands, giving 12346.
		assertEquals(12.35, KCUtils.getDoubleValueBrowserLocale("12,346", 2.0, Locale.FRANCE), 0.0);
		assertEquals(12346.0, KCUtils.getDoubleValueBrowserLocale("12,346", 2.0, Locale.US), 0.0);
	}

	@Test(expected = ParseException.class)
	public void textThatIsNoNumberIsRefused() throws ParseException
	{
		KCUtils.getDoubleValueBrowserLocale("ten", 2.0, Locale.US);
	}

	@Test
	public void lockIconFollowsTheLockState()
	{
		assertEquals("", KCUtils.getLockIcon(bean(false)));
		LockingBean locked = bean(true);
		assertEquals(KCUtils.LOCKED_ICON, KCUtils.getLockIcon(locked));
		// An override on a read-only bean turns the locked icon into the unlocked one.
		locked.setOverrideReadOnly(true);
		assertEquals(KCUtils.UNLOCKED_ICON, KCUtils.getLockIcon(locked));
	}
}

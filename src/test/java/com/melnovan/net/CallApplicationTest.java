/*
 * Robolectric tests checking that CallApplication.launch turns a number into an ACTION_CALL intent
 * with a tel: URI, starts nothing for a null or empty number, and passes startActivity failures to
 * the caller, and that end returns without throwing. All tests share one application, whose shadow
 * queues started intents in order.
 */
package com.melnovan.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CallApplicationTest
{
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launchStartsCallIntentForEachNumber() throws Exception
	{
		for (String number : new String[] { "5551234", "0612345678" })
		{
			CallApplication.launch(app, number);
			// Taking the next intent right after each launch pairs it with that number, e.g.
			// "5551234" must give "tel:5551234".
			Intent started = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, started.getAction());
			assertEquals("tel:" + number, started.getDataString());
		}
	}

	@Test
	public void launchStartsNothingWithoutNumber() throws Exception
	{
		CallApplication.launch(app, null);
		CallApplication.launch(app, "");
		// One check covers both calls, since any intent either started would still be queued.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test(expected = ActivityNotFoundException.class)
	public void launchPassesStartActivityFailureToCaller() throws Exception
	{
		// The wrapper's startActivity always throws, so this passes only if launch lets the
		// exception escape.
		CallApplication.launch(new ContextWrapper(app)
		{
			@Override
			public void startActivity(Intent intent)
			{
				throw new ActivityNotFoundException("no dialer");
			}
		}, "5551234");
	}

	@Test
	public void endReturnsWhereHiddenCallsAreMissing()
	{
		// No assertion; the test fails only if end throws.
		CallApplication.end();
	}
}

/*
 * Tests sending a movie's link by SMS: through the share list and compose screen, directly with an
 * empty text, and when a ready push arrives for a message that is not kept. setUp builds a
 * SharingFixture, registers for push and clears the last message Robolectric's SmsManager shadow
 * recorded. The tests deliver pushes while polling until the shadow records a message or the
 * movie's SMS state changes, and then check the text, the recipient, the sent intent and the
 * upload state or notification.
 */
package com.ixneren.vc.android.common.sharing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.ixneren.vc.android.common.actor.UploadState;
import com.ixneren.vc.cards.PublishMovieActivity;
import com.ixneren.vc.cards.R;
import com.ixneren.vc.cards.SendAsSmsActivity;
import com.ixneren.vc.cards.sms.ComposeSmsActivity;
import com.ixneren.vc.common.UploadService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * A movie sent by SMS: the message is kept until the server's ready push gives the movie's link,
 * then sent through SmsManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsSenderTest.ShadowSmsWithSubscription.class)
public class SmsSenderTest {
	/**
	 * Robolectric's SmsManager has no telephony service behind it to name the default SMS
	 * subscription; a phone with one SIM answers that SIM's id.
	 */
	@Implements(SmsManager.class)
	public static class ShadowSmsWithSubscription extends ShadowSmsManager {
		@Implementation
		protected int getSubscriptionId() {
			// One fixed subscription id, as for a phone with a single SIM.
			return 1;
		}
	}

	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	SharingFixture fixture;

	@Before
	public void setUp() throws Exception {
		fixture = new SharingFixture(serverFolder.getRoot());
		// Registration must be in place before any push can be delivered to the app.
		fixture.registerForPush();
		// A null last message afterwards then means nothing was sent during this test.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void tearDown() {
		fixture.server.stop();
	}

	@Test
	public void messageGoesOutWithTheLinkOnceTheMovieIsReady() throws Exception {
		fixture.bindableService();
		PublishMovieActivity publish = Robolectric.buildActivity(PublishMovieActivity.class,
				new Intent(fixture.app, PublishMovieActivity.class).putExtra("mid", fixture.movieId)).setup().get();
		// the SMS row (second, after e-mail) asks for the recipients and the text
		ListView rows = publish.getListView();
		// Position 1 in the share list.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		ShadowActivity.IntentForResult pick = shadowOf(publish).getNextStartedActivityForResult();
		// The SMS row opens the SMS compose screen for a result.
		assertEquals(ComposeSmsActivity.class.getName(), pick.intent.getComponent().getClassName());
		ComposeSmsActivity compose = Robolectric.buildActivity(ComposeSmsActivity.class, pick.intent).setup().get();
		((TextView) compose.findViewById(R.id.sms_to)).setText("5550100,5550101");
		((TextView) compose.findViewById(R.id.embedded_text_editor)).setText("Look | my card");
		// Sending finishes the compose screen with its result, which is passed back to the publish
		// screen next.
		compose.findViewById(R.id.send_button).performClick();
		shadowOf(publish).receiveResult(pick.intent, shadowOf(compose).getResultCode(), shadowOf(compose).getResultIntent());

		Intent send = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(SendAsSmsActivity.class.getName(), send.getComponent().getClassName());
		// The send screen is built from the intent the publish screen started next.
		Robolectric.buildActivity(SendAsSmsActivity.class, send).setup();
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		SharingFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll runs pending push intents first, so the server's ready push can reach
				// the app.
				fixture.deliverPushes();
				return sms.getLastSentTextMessageParams() != null;
			}
		});

		// the push named the server's video, whose link follows the typed text
		assertEquals("5550101", sms.getLastSentTextMessageParams().getDestinationAddress());
		// The typed text is kept as typed, and a space and the link for video 1 follow it.
		assertEquals("Look | my card http://videos.vidshare.example/d?v=1", sms.getLastSentTextMessageParams().getText());
		// The saved intent of the sent PendingIntent carries the SMS_SENT action and the movie id.
		Intent sent = shadowOf(sms.getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
		assertEquals("com.ixneren.vc.cards.intent.action.SMS_SENT", sent.getAction());
		assertEquals(fixture.movieId, sent.getStringExtra("mid"));
		assertEquals(UploadState.UPLOAD_OK, fixture.movie().getUploadState(UploadService.SMS));
	}

	@Test
	public void messageWithNoTextIsSentWithTheLinkAlone() throws Exception {
		SmsSender sender = new SmsSender();
		// An empty text is saved, then sent with a link for video 2.
		sender.sendMessage(fixture.app, sender.saveMessage(fixture.app, new SmsPayload("5550100", "")), "http://videos.vidshare.example/d?v=2",
				new Intent("com.ixneren.vc.cards.intent.action.SMS_SENT"));
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		SharingFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sms.getLastSentTextMessageParams() != null;
			}
		});
		// With no text, the message is the link with no space in front of it.
		assertEquals("http://videos.vidshare.example/d?v=2", sms.getLastSentTextMessageParams().getText());
	}

	@Test
	public void readyPushForAMessageNoLongerKeptMarksTheSmsFailed() throws Exception {
		// A push for this movie's SMS share naming a video, sent with no message saved beforehand.
		Map<String, String> push = new HashMap<String, String>();
		push.put("mid", fixture.movieId);
		push.put("s", "SMS");
		push.put("vid", "8");
		push.put("P", "5");
		// Sent to the app's own registration id, so the next deliverPushes hands it to the
		// receiver.
		C2DMessaging.send(C2DMessaging.getRegistrationId(fixture.app), push);
		SharingFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				fixture.deliverPushes();
				return fixture.movie().getUploadState(UploadService.SMS) == UploadState.UPLOAD_FAILED;
			}
		});

		// No message was sent for the push.
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// The first notification posted is the failure one.
		Notification failed = shadowOf((NotificationManager) fixture.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals(fixture.app.getString(R.string.video_error_sending_sms), failed.tickerText.toString());
		// The title is the error text followed by a space and the movie's name.
		assertEquals(fixture.app.getString(R.string.video_error_sending_sms) + " Birthday card", shadowOf(failed).getContentTitle().toString());
	}
}

/*
 * Drives the e-mail share from the publish screen through the compose screen to the upload that
 * carries the mail. Each test builds a SharingFixture on a temporary server folder and stops its
 * server afterwards. send fills in the recipients, presses send and returns the refusal dialog's
 * message, or null when no dialog shows. Once the mail is accepted, the test waits for the upload
 * service to log completion and then reads the manifest of the uploaded zip in the server folder.
 */
package com.ixneren.vc.android.common.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.vc.android.common.sharing.SharingFixture;
import com.ixneren.vc.cards.ComposeMessageActivity;
import com.ixneren.vc.cards.PublishMovieActivity;
import com.ixneren.vc.cards.R;
import com.ixneren.vc.cards.SendAsAttachmentActivity;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The e-mail share: the compose screen opened from the movie's share list checks the recipients,
 * and the mail goes to the server with the movie as an attachment upload.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseComposeActivityTest {
	/**
	 * A new folder for each test, which the server writes its uploads into.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	SharingFixture fixture;

	@Before
	public void setUp() throws Exception {
		fixture = new SharingFixture(serverFolder.getRoot());
	}

	@After
	public void tearDown() {
		// Stops the server that the fixture started, so the next test can start its own.
		fixture.server.stop();
	}

	/** Types the recipients and presses send; answers the refusal's message, if one shows. */
	private String send(ComposeMessageActivity compose, String to) {
		// Without the reset, an earlier refusal would still be the latest dialog and would be
		// returned again.
		ShadowAlertDialog.reset();
		((TextView) compose.findViewById(R.id.to)).setText(to);
		compose.findViewById(R.id.send).performClick();
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		// No dialog means the recipients were accepted.
		if (refusal == null) {
			return null;
		}
		// Any dialog that does show must be the recipient error, not some other alert.
		assertEquals(fixture.app.getString(R.string.recipient_error_title), shadowOf(refusal).getTitle().toString());
		return shadowOf(refusal).getMessage().toString();
	}

	@Test
	public void recipientsAreCheckedAndTheMailIsSentAsAnAttachmentUpload() throws Exception {
		// Makes the networking service bindable before the publish screen is created and binds it.
		fixture.bindableService();
		PublishMovieActivity publish = Robolectric.buildActivity(PublishMovieActivity.class,
				new Intent(fixture.app, PublishMovieActivity.class).putExtra("mid", fixture.movieId)).setup().get();
		ListView rows = publish.getListView();
		// Position 0 is the e-mail row of the share list.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// The publish screen opens the compose screen for a result, which is caught here.
		ShadowActivity.IntentForResult composing = shadowOf(publish).getNextStartedActivityForResult();
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, composing.intent).setup().get();
		// The compose screen shows the movie's saved name.
		assertEquals("Birthday card", ((TextView) compose.findViewById(R.id.video_name)).getText().toString());

		String refused = fixture.app.getString(R.string.recipient_error_message);
		// Blank input, a list whose second address has no top-level domain, and an address with
		// nothing before the @ are each refused with the same message.
		assertEquals(refused, send(compose, "  "));
		assertEquals(refused, send(compose, "ann@example.com, bob@example"));
		assertEquals(refused, send(compose, "@example.com"));
		// A refusal leaves the compose screen open for the next try.
		assertTrue(!compose.isFinishing());
		// Two well-formed addresses separated by a comma are accepted, so no dialog shows.
		assertEquals(null, send(compose, "ann@example.com, bob@example.org"));
		assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());
		// The compose result is passed back to the publish screen by hand, as if the compose
		// screen had finished.
		shadowOf(publish).receiveResult(composing.intent, Activity.RESULT_OK, shadowOf(compose).getResultIntent());

		// With the result in, the publish screen goes on to open the attachment screen.
		Intent attach = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(SendAsAttachmentActivity.class.getName(), attach.getComponent().getClassName());
		Robolectric.buildActivity(SendAsAttachmentActivity.class, attach).setup();
		// Polls for up to a minute until the upload service's log tag records an OnComplete
		// message.
		SharingFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("_VC_VideoUploadService")) {
					if (item.msg.contains("OnComplete")) {
						return true;
					}
				}
				return false;
			}
		});

		Properties manifest = new Properties();
		// The first upload the server stores is the file upload/1, a zip holding a MANIFEST
		// properties entry.
		ZipFile zip = new ZipFile(new File(serverFolder.getRoot(), "upload/1"));
		manifest.load(zip.getInputStream(zip.getEntry("MANIFEST")));
		zip.close();
		assertEquals("ATTACHMENT", manifest.getProperty("service"));
		String mail = manifest.getProperty("msg");
		// The msg property holds JSON, and its to field must keep the recipients exactly as typed,
		// space included.
		assertTrue(mail, mail.contains("\"to\":\"ann@example.com, bob@example.org\""));
		// The subject is whatever the compose screen's subject field held when sending.
		assertTrue(mail, mail.contains("\"subject\":\"" + ((TextView) compose.findViewById(R.id.subject)).getText() + "\""));
	}
}

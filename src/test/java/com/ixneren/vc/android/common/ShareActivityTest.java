/*
 * Drives PublishMovieActivity with a SharingFixture that runs a local server and a push
 * registration. Facebook is set to a failed upload and YouTube to uploading before the screen
 * opens. Row texts are read back through the list adapter. A push marking the YouTube video ready
 * is then delivered until the list grows from four rows to five. Clicks on rows are checked
 * against the activity each starts, or against none being started.
 */
package com.ixneren.vc.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.ixneren.vc.android.common.actor.Movie;
import com.ixneren.vc.android.common.actor.UploadState;
import com.ixneren.vc.android.common.sharing.SharingFixture;
import com.ixneren.vc.cards.FacebookUploadActivity;
import com.ixneren.vc.cards.OnServerVideoReadyActivity;
import com.ixneren.vc.cards.PublishMovieActivity;
import com.ixneren.vc.cards.R;
import com.ixneren.vc.common.UploadService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The movie's share list: one row per way to share with its upload state, kept up to date while
 * shown, each row opening its service's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();
	/**
	 * Created inside the test; tearDown stops the server it starts.
	 */
	SharingFixture fixture;

	@After
	public void tearDown() {
		fixture.server.stop();
	}

	/**
	 * A row of view type 1 keeps its text in watch_links, and any other type in status_text; each
	 * row is inflated fresh by passing a null convert view.
	 */
	private static List<String> statusTexts(ListView rows) {
		List<String> texts = new ArrayList<String>();
		ListAdapter adapter = rows.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView text = (TextView) adapter.getView(i, null, rows).findViewById(adapter.getItemViewType(i) == 1 ? R.id.watch_links : R.id.status_text);
			texts.add(text.getText().toString());
		}
		return texts;
	}

	private String text(int id) {
		return fixture.app.getString(id);
	}

	@Test
	public void rowsShowEachServicesUploadStateAndOpenItsScreen() throws Exception {
		fixture = new SharingFixture(serverFolder.getRoot());
		fixture.registerForPush();
		Movie movie = fixture.movie();
		// Facebook goes through UPLOADING to UPLOAD_FAILED, so its row shows the error text, while
		// YouTube stays UPLOADING.
		movie.setUploadState(UploadService.FACEBOOK, UploadState.UPLOADING, null);
		movie.setUploadState(UploadService.FACEBOOK, UploadState.UPLOAD_FAILED, null);
		movie.setUploadState(UploadService.YOUTUBE, UploadState.UPLOADING, null);
		final PublishMovieActivity publish = Robolectric.buildActivity(PublishMovieActivity.class,
				new Intent(fixture.app, PublishMovieActivity.class).putExtra("mid", fixture.movieId)).setup().get();

		// Before the push there are four rows: email, SMS, Facebook's error and YouTube's loading
		// text, and the loading row at index 3 can't be clicked.
		assertEquals("[" + text(R.string.upload_to_email) + ", " + text(R.string.send_as_sms) + ", " + text(R.string.upload_status_error) + ", "
				+ text(R.string.upload_status_loading) + "]", statusTexts(publish.getListView()).toString());
		assertTrue(!publish.getListView().getAdapter().isEnabled(3));

		// the YouTube upload's ready push comes while the list shows
		Map<String, String> push = new HashMap<String, String>();
		push.put("mid", fixture.movieId);
		push.put("s", "YOUTUBE");
		push.put("vid", "v1");
		// The push carries the movie id, the service name and the server's video id. waitFor keeps
		// delivering pushes until the adapter reports 5 rows.
		C2DMessaging.send(C2DMessaging.getRegistrationId(fixture.app), push);
		SharingFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				fixture.deliverPushes();
				return publish.getListView().getAdapter().getCount() == 5;
			}
		});
		List<String> texts = statusTexts(publish.getListView());
		// Once ready, the YouTube row at index 3 shows the share-link text, and a fifth row of
		// watch links follows it.
		assertEquals(text(R.string.share_link), texts.get(3));
		assertEquals(text(R.string.watch_it_on) + " YouTube", texts.get(4));

		ListView rows = publish.getListView();
		// Row 3 now opens the ready-video screen with the movie, service and video ids taken from
		// the push.
		rows.performItemClick(rows.getAdapter().getView(3, null, rows), 3, 3);
		Intent share = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(OnServerVideoReadyActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(fixture.movieId, share.getStringExtra("mid"));
		assertEquals("YOUTUBE", share.getStringExtra("sid"));
		assertEquals("v1", share.getStringExtra("svid"));

		// Row 2, the failed Facebook upload, opens the Facebook upload screen for the movie.
		rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
		Intent upload = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(FacebookUploadActivity.class.getName(), upload.getComponent().getClassName());
		assertEquals(fixture.movieId, upload.getStringExtra("mid"));

		// the links row has no service of its own: a tap opens nothing
		rows.performItemClick(rows.getAdapter().getView(4, null, rows), 4, 4);
		// null means no activity was started since the previous one was taken from the shadow.
		assertEquals(null, shadowOf(publish).getNextStartedActivityForResult());
	}
}

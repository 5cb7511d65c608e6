/*
 * Drives the ads library end to end under Robolectric. A stub HTTP server in a temporary folder
 * serves the config and images, and the config URL preference points at it. AsyncTask background
 * work is queued instead of run. Tests start the library through TestActivity, its other
 * activities or an OfferCache, then call runBackground to drain that queue and idle the main
 * looper, so fetching, parsing and image downloads happen at a known point. Cache files and
 * preferences such as last_refresh_time are written beforehand to choose between a fresh cache and
 * a refresh.
 */
package com.ixneren.ads.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.stub.server.StubServer;
import com.ixneren.vc.android.common.AnalyticsTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdsLibTest {
  /**
   * Milliseconds in a day, 86,400,000, used to backdate the time preferences below.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  /**
   * A new folder per test holds the files the stub server serves, so no test sees another's
   * config.
   */
  @Rule public TemporaryFolder temp = new TemporaryFolder();

  /** The refresh tasks' background work, run when a test says. */
  private final List<Runnable> background = new CopyOnWriteArrayList<Runnable>();
  private Application app;
  private SharedPreferences prefs;
  private String dir;
  private File serverFolder;
  private StubServer server;

  @Before
  public void setUp() throws IOException {
    app = RuntimeEnvironment.getApplication();
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
    dir = app.getCacheDir().getPath();
    AnalyticsFactory.setAnalytics(new AnalyticsTracker());
    // This must happen before any activity is built: from here on each AsyncTask's background work
    // lands in background and runs only when runBackground is called.
    ShadowPausedAsyncTask.overrideExecutor(background::add);
    serverFolder = temp.newFolder();
    server = new StubServer(serverFolder, 0);
    server.start();
    // The library reads the config address from this preference, and commit stores it at once,
    // before any activity can start a fetch.
    prefs.edit().putString("ads_config_url", server.getUrl() + "/ads_v2.cfg").commit();
  }

  @After
  public void tearDown() {
    // This stops whichever server the test left in the field, including the replacement the retry
    // test starts.
    server.stop();
  }

  @Test
  public void anOldCacheIsRefreshedWithTheOffersTheConfigAllowsAndTheirImages() throws Exception {
    // The default section lists .fs and .gone as full-screen offers, and the assertions below show
    // that only .fs survives.
    writeConfig(".fs,.gone");
    // An outdated cache, whose wall is named old and holds one offer without an image, lets the
    // test see the fetched config replace it.
    writeCache("old\n" + cached("com.ixneren.old", "null", "false", "null"), "");
    // Four days since the last refresh counts as stale here, so starting the activity queues a
    // fetch.
    prefs.edit().putLong("last_refresh_time", System.currentTimeMillis() - 4 * DAY).commit();
    Robolectric.buildActivity(TestActivity.class).setup();
    // This runs the queued fetch and downloads, then the main-looper work they posted.
    runBackground();

    OfferGroup wall = OfferManager.getInstance().getOfferWall();
    assertEquals("main", wall.getName());
    // The app's own id is dropped, and so is an offer aimed at users of an app not installed.
    assertEquals(Arrays.asList("com.ixneren.a", "com.ixneren.mine"), ids(wall.getOffers()));
    Offer a = (Offer) wall.getOffers().get(0);
    // Ids written with a leading dot in the config come back with the package prefix in front, and
    // the click URL is built from the full id.
    assertEquals("market://details?id=com.ixneren.a", a.getClickUrl());
    // The image URL now names the downloaded copy in the cache directory, whose bytes match the
    // served file.
    assertEquals(dir + "/a.png", a.getImageUrl());
    assertArrayEquals(Files.readAllBytes(new File(serverFolder, "img/a.png").toPath()),
        Files.readAllBytes(new File(a.getImageUrl()).toPath()));
    // Full-screen images are downloaded as well, so the offer points at a local file.
    Offer fullScreen = OfferManager.getInstance().nextOffer();
    assertEquals("com.ixneren.fs", fullScreen.getOfferId());
    assertTrue(new File(fullScreen.getFullScreenUrl()).isFile());

    // The next launch reads the same offers from the cache and fetches nothing.
    OfferManager.initialize(app);
    // The refresh left the cache fresh, so a second initialize queues no fetch.
    assertTrue(background.isEmpty());
    assertEquals(Arrays.asList("com.ixneren.a", "com.ixneren.mine"), ids(OfferManager.getInstance().getOfferWall().getOffers()));
  }

  @Test
  public void aFreshCacheIsNotFetchedAgainAlsoWhenTheServerLeftNoFullScreenOffer() throws Exception {
    // With .gone as the only full-screen id and its anchor app not installed, the fetched cache
    // has no full-screen offer.
    writeConfig(".gone");
    // No last_refresh_time is stored yet, so this first start fetches.
    Robolectric.buildActivity(TestActivity.class).setup();
    runBackground();
    assertFalse(OfferManager.getInstance().maybeShowFullScreen(app));

    // An empty full-screen list does not make the cache look stale: the second start queues
    // nothing and keeps the wall's two offers.
    Robolectric.buildActivity(TestActivity.class).setup();
    assertTrue(background.isEmpty());
    assertEquals(2, OfferManager.getInstance().getOfferWall().getOffers().size());
  }

  @Test
  public void aServerThatIsDownIsAskedAgainAfterADelayThatDoubles() throws Exception {
    // With the server down, the fetch the cache queues when it is built fails.
    server.stop();
    OfferCache cache = new OfferCache(app);
    // The delay is set before runBackground because the failed fetch schedules its retry with it
    // and doubles it, so 500 becomes 1000.
    cache.retryDelayMillis = 500;
    long start = System.currentTimeMillis();
    runBackground();
    assertNull(cache.getOfferWall());
    assertEquals(1000, cache.retryDelayMillis);

    // The new server may listen at another address, so the preference is rewritten before the
    // retry reads it.
    server = new StubServer(serverFolder, 0);
    server.start();
    prefs.edit().putString("ads_config_url", server.getUrl() + "/ads_v2.cfg").commit();
    writeConfig(".fs,.gone");
    // The retry is queued from another thread while this one sleeps, so the test polls for it and
    // gives up after ten seconds.
    while (background.isEmpty() && System.currentTimeMillis() - start < 10000) {
      Thread.sleep(20);
    }
    // The retry came no sooner than the 500 ms delay set above.
    assertTrue(System.currentTimeMillis() - start >= 500);
    runBackground();
    assertEquals(2, cache.getOfferWall().getOffers().size());
    // A successful fetch puts the delay back to 30000 ms.
    assertEquals(30000, cache.retryDelayMillis);
  }

  @Test
  public void theOfferWallIsOfferedAtMostOnceInTwoDays() throws Exception {
    writeCachedOffers();
    TestActivity example = Robolectric.buildActivity(TestActivity.class).setup().get();
    View maybeShow = example.findViewById(ViewIds.maybeShowOfferWallBtn);

    // The first click starts the dialog.
    maybeShow.performClick();
    assertEquals(OfferDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
    // A second click right away starts nothing.
    maybeShow.performClick();
    assertNull(nextStarted());
    // Backdating the last showing by two days lets the dialog start again.
    prefs.edit().putLong("last_wall_show", System.currentTimeMillis() - 2 * DAY).commit();
    maybeShow.performClick();
    assertEquals(OfferDialogActivity.class.getName(), nextStarted().getComponent().getClassName());
  }

  @Test
  public void yesOpensTheWallOfCachedOffersWhoseClickOpensTheOfferAndNotNowCloses() throws Exception {
    writeCachedOffers();
    Robolectric.buildActivity(TestActivity.class).setup();

    OfferDialogActivity dialog = Robolectric.buildActivity(OfferDialogActivity.class).setup().get();
    // Yes closes the dialog and starts the wall activity; that intent is reused below to build the
    // wall.
    dialog.findViewById(ViewIds.show).performClick();
    assertTrue(dialog.isFinishing());
    Intent wallIntent = nextStarted();
    assertEquals(OfferWallActivity.class.getName(), wallIntent.getComponent().getClassName());

    ListView list = Robolectric.buildActivity(OfferWallActivity.class, wallIntent).setup().get().getListView();
    assertEquals(2, list.getAdapter().getCount());
    View row = list.getAdapter().getView(0, null, list);
    assertEquals("Title com.ixneren.a", ((TextView) row.findViewById(ViewIds.appTitle)).getText().toString());
    assertEquals(dir + "/a.png", shownImage(row.findViewById(ViewIds.appImage)));
    // The free badge follows each offer's free flag: a is free and b is not.
    assertEquals(View.VISIBLE, row.findViewById(ViewIds.free).getVisibility());
    assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(ViewIds.free).getVisibility());

    list.performItemClick(row, 0, 0);
    Intent open = nextStarted();
    assertEquals(Intent.ACTION_VIEW, open.getAction());
    // The click URL gains a referrer parameter whose value is URL-encoded, so its = and & appear
    // as %3D and %26.
    assertEquals("market://details?id=com.ixneren.a&referrer=utm_source%3DscoompaAds%26utm_medium%3Dcom.ixneren.vc.cards%26utm_campaign%3Dofferwall",
        open.getDataString());
    // Opening an offer leaves a dialog showing.
    assertTrue(ShadowDialog.getLatestDialog().isShowing());

    OfferDialogActivity refused = Robolectric.buildActivity(OfferDialogActivity.class).setup().get();
    // Not now only finishes, and nothing is started.
    refused.findViewById(ViewIds.notNow).performClick();
    assertTrue(refused.isFinishing());
    assertNull(nextStarted());
  }

  @Test
  public void theFullScreenOfferShowsTheNextOfferWhoseTapOpensItAndBackCloses() throws Exception {
    writeCachedOffers();
    TestActivity example = Robolectric.buildActivity(TestActivity.class).setup().get();
    example.findViewById(ViewIds.maybeShowFSBtn).performClick();
    Intent intent = nextStarted();
    assertEquals(FullScreenOfferActivity.class.getName(), intent.getComponent().getClassName());

    // Each new full-screen activity shows the next cached offer: fs1 first, then fs2 from the same
    // intent.
    FullScreenOfferActivity first = Robolectric.buildActivity(FullScreenOfferActivity.class, intent).setup().get();
    ImageView image = first.findViewById(ViewIds.fsImage);
    assertEquals(dir + "/fs1.png", shownImage(image));
    // Tapping the image opens that offer's click URL and closes the activity.
    image.performClick();
    assertEquals("market://details?id=com.ixneren.fs1", nextStarted().getDataString());
    assertTrue(first.isFinishing());

    FullScreenOfferActivity second = Robolectric.buildActivity(FullScreenOfferActivity.class, intent).setup().get();
    assertEquals(dir + "/fs2.png", shownImage(second.findViewById(ViewIds.fsImage)));
    // Back closes the activity without opening anything.
    second.findViewById(ViewIds.backButton).performClick();
    assertTrue(second.isFinishing());
    assertNull(nextStarted());
  }

  /**
   * The queue is drained in order, and a task added while the loop runs is picked up by the same
   * loop.
   */
  private void runBackground() {
    while (!background.isEmpty()) {
      background.remove(0).run();
    }
    // Idling the main looper afterwards runs what the tasks posted back, so callers see the
    // finished state.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The file the image view's bitmap was decoded from. */
  private static String shownImage(View imageView) {
    // Robolectric records the path a bitmap was decoded from. The casts assume an ImageView
    // holding a BitmapDrawable.
    return shadowOf(((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap()).getCreatedFromPath();
  }

  /**
   * This takes the next intent from the started-activity queue, or null when none is left, so each
   * call consumes one.
   */
  private Intent nextStarted() {
    return shadowOf(app).getNextStartedActivity();
  }

  /** The server's config: for every app the wall "main" and the given full-screen offers. */
  private void writeConfig(String fullScreenIds) throws IOException {
    // The config holds a comment line, then the $default section with the wall name and the
    // full-screen ids, then the wall's member ids, then one block per offer; null marks an absent
    // value.
    String images = server.getUrl() + "/img/";
    write(new File(serverFolder, "ads_v2.cfg"), "# Offers of all apps\n$default\nmain\n" + fullScreenIds + "\n"
        + "$offerwall=main\n.a,com.ixneren.vc.cards,.mine,.theirs\n"
        + offer(".a", images + "a.png", "null", "true", "null")
        + offer("com.ixneren.vc.cards", images + "self.png", "null", "true", "null")
        + offer(".mine", images + "mine.png", "null", "false", "com.other.app,com.ixneren.vc.cards")
        + offer(".theirs", images + "theirs.png", "null", "false", "com.other.app")
        + offer(".fs", "null", images + "fs.png", "false", "null")
        + offer(".gone", "null", images + "gone.png", "false", "com.other.app"));
    // Every image the config names is served from img/, each a small PNG whose red channel is the
    // length of its name.
    for (String name : new String[] {"a", "self", "mine", "theirs", "fs", "gone"}) {
      new File(serverFolder, "img").mkdir();
      Files.write(new File(serverFolder, "img/" + name + ".png").toPath(), png(Color.rgb(name.length(), 0, 0)));
    }
  }

  /**
   * One offer block in the order the config expects: the id line, title, about, image URL,
   * full-screen image URL, free flag, and the comma-separated anchor app ids.
   */
  private static String offer(String id, String image, String fullScreenImage, String free, String anchors) {
    return "$offer=" + id + "\nTitle " + id + "\nAbout " + id + "\n" + image + "\n" + fullScreenImage + "\n" + free + "\n" + anchors + "\n";
  }

  /** A fresh cache: a wall of two offers and two full-screen offers, with their images. */
  private void writeCachedOffers() throws IOException {
    // The images go into the cache directory, where the cached rows point.
    Files.write(new File(dir, "a.png").toPath(), png(Color.GREEN));
    Files.write(new File(dir, "fs1.png").toPath(), png(Color.RED));
    Files.write(new File(dir, "fs2.png").toPath(), png(Color.BLUE));
    writeCache("main\n" + cached("com.ixneren.a", dir + "/a.png", "true", "null") + cached("com.ixneren.b", "null", "false", "null"),
        cached("com.ixneren.fs1", "null", "false", dir + "/fs1.png") + cached("com.ixneren.fs2", "null", "false", dir + "/fs2.png"));
    // A refresh time of now marks the cache fresh, so starting an activity fetches nothing.
    prefs.edit().putLong("last_refresh_time", System.currentTimeMillis()).commit();
  }

  /**
   * The cache is two files: offerwall, whose first line is the wall's name followed by one row per
   * offer, and fullScreenOffers, which holds rows only.
   */
  private void writeCache(String offerWall, String fullScreenOffers) throws IOException {
    write(new File(app.getCacheDir(), "offerwall"), offerWall);
    write(new File(app.getCacheDir(), "fullScreenOffers"), fullScreenOffers);
  }

  /**
   * One cache row of eight fields split by |: id, image path, title, about, free flag, click URL,
   * full-screen image path, and a final null. The parameter order differs from offer().
   */
  private static String cached(String id, String image, String free, String fullScreenImage) {
    return id + "|" + image + "|Title " + id + "|About " + id + "|" + free + "|market://details?id=" + id + "|" + fullScreenImage + "|null\n";
  }

  private static void write(File file, String text) throws IOException {
    Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * A 4x4 image of one colour, encoded as PNG bytes the image code can decode.
   */
  private static byte[] png(int color) {
    Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(color);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    return out.toByteArray();
  }

  /**
   * getOffers is used as a raw list here, so each element is cast to Offer.
   */
  private static List<String> ids(List offers) {
    List<String> ids = new ArrayList<String>();
    for (Object offer : offers) {
      ids.add(((Offer) offer).getOfferId());
    }
    return ids;
  }
}

/*
 * Robolectric tests of the template details screen, reached as a user reaches it. setUp points the
 * app at a local stub server, resets its statics and reruns its start steps. open() then hands the
 * gallery a real networking service binder, selects a cover, builds the details activity from the
 * intent the gallery started and runs any billing service it asked for. The test class is also an
 * extension status listener: it gathers install statuses into a shared list, which the install
 * test compares to a fixed sequence. Each test calls open(), so tearDown always has a networking
 * service to destroy and a server to stop.
 */
package com.ixneren.vc.cards;

import static com.ixneren.vc.android.common.sharing.SharingFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixneren.common.FileUtils;
import com.ixneren.common.android.CoverItem;
import com.ixneren.stub.server.StubServer;
import com.ixneren.vc.android.common.CatalogReader;
import com.ixneren.vc.android.common.ExtensionManager;
import com.ixneren.vc.android.common.ExtensionStatus;
import com.ixneren.vc.android.common.ExtensionStatusListener;
import com.ixneren.vc.android.common.actor.AppStart;
import com.ixneren.vc.android.common.actor.DbExtensionInstaller;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.customization.TemplateInstaller;
import com.ixneren.vc.cards.vending.BillingService;
import com.ixneren.vc.cards.vending.PurchaseState;
import com.ixneren.vc.cards.vending.ResponseCode;
import com.ixneren.vc.cards.vending.VendingBridge;
import com.ixneren.vc.cards.vending.VendingResponse;
import com.ixneren.vc.cards.vending.VendingStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateDetailsActivityTest implements ExtensionStatusListener {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();
  Application app;
  File served;
  StubServer server;
  ServiceController<BackgroundNetworkingService> networking;
  ActivityController<TemplateDetailsActivity> details;
  /**
   * Written in onStatusChanged under a lock on the list itself.
   */
  final List<ExtensionStatus> statuses = new ArrayList<ExtensionStatus>();

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    served = tmp.newFolder("server");
    // Serves the files placed in served, such as the packs and checksums written by servePack.
    server = new StubServer(served, 0);
    server.start();
    // commit() writes synchronously, so the URL is stored before the app's start steps below read
    // preferences.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putString("server_url", server.getUrl()).commit();
    // a new process: the app's statics start empty
    AppStart.forget();
    // Static flag reset along with AppStart so each test starts like a fresh process.
    TemplateDetailsActivity.templateLoaded = false;
    // the app's own start steps, as LoaderInitTask runs them
    AppInitializer.initialize(app);
    DbExtensionInstaller.installApkExtension(app, null);
    new CatalogReader(app).ensureCatalog(null);
  }

  @After
  public void tearDown() {
    // Null when a test has already stopped the screen and not reopened it.
    if (details != null) {
      details.pause().stop();
    }
    // Removed for every test, though only the install test adds it.
    ExtensionManager.INSTANCE.removeListener(this);
    networking.destroy();
    server.stop();
  }

  /**
   * Appends a status only when it differs from the last one kept, so a status reported again (for
   * instance with a new progress) counts once. For example, DOWNLOADING, DOWNLOADING, VERIFYING
   * leaves [DOWNLOADING, VERIFYING]. Comparing with != is enough because statuses are enum
   * constants.
   */
  public void onStatusChanged(String extensionId, ExtensionStatus status, Integer progress, Throwable throwable) {
    synchronized (statuses) {
      if (statuses.isEmpty() || statuses.get(statuses.size() - 1) != status) {
        statuses.add(status);
      }
    }
  }

  /** Opens the template's details as a click on its cover in the gallery does. */
  TemplateDetailsActivity open(String templateId) {
    // Robolectric binds no service by itself: hand the gallery the real service's binder
    if (networking != null) {
      // A test may open the screen twice; the previous service is destroyed before a new one
      // replaces it.
      networking.destroy();
    }
    networking = Robolectric.buildService(BackgroundNetworkingService.class).create();
    // Any bindService call for this component now gets this binder.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundNetworkingService.class),
        networking.get().onBind(null));
    GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
    CoverItem item = new CoverItem();
    item.id = templateId;
    gallery.onCoverSelected(item);
    // The gallery started the details screen; its intent is replayed here so the screen sees the
    // same extras.
    details = Robolectric.buildActivity(TemplateDetailsActivity.class, shadowOf(gallery).getNextStartedActivity()).setup();
    // The details screen may start the billing service while it is being set up.
    runStartedServices();
    return details.get();
  }

  /** Runs the billing service for each start the app asked for, as Android would. */
  void runStartedServices() {
    Intent intent;
    // Drains every queued service start; only billing service starts are run, others are dropped.
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      if (intent.getComponent().getClassName().equals(BillingService.class.getName())) {
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        Robolectric.buildService(BillingService.class, intent).create().startCommand(0, 1);
      }
    }
    // Lets results posted by the service reach the activity before the test reads the screen.
    shadowOf(Looper.getMainLooper()).idle();
  }

  String text(int id) {
    return ((TextView) details.get().findViewById(id)).getText().toString();
  }

  void click(int id) {
    details.get().findViewById(id).performClick();
    runStartedServices();
  }

  /** The next screen the details screen opened; for the movie editor, the movie's template. */
  Intent nextStarted() {
    return shadowOf(details.get()).getNextStartedActivity();
  }

  String templateOfEditedMovie() {
    Intent intent = nextStarted();
    assertEquals(EditMovieActivity.class.getName(), intent.getComponent().getClassName());
    // The editor's "mid" extra names the movie; its template id is looked up in the resource
    // database.
    return ResourceDatabase.getInstance().getMovie(intent.getStringExtra("mid")).getTemplateId();
  }

  /** Adds a free template to the catalog that is not in the bundled pack. */
  void addServerTemplate() throws Exception {
    // Starts from the bundled catalog so every bundled entry stays listed.
    JsonObject catalog = JsonParser.parseString(FileUtils.readToString(app.getAssets().open("catalog.json"))).getAsJsonObject();
    // The new entry joins the first top-level entry's children. Its preview points at the stub
    // server, and the links test checks that URL.
    catalog.getAsJsonArray("entries").get(0).getAsJsonObject().getAsJsonArray("entries").add(JsonParser.parseString(
        "{entryId: 'template.extra', parentEntryId: 'category.greetings', title: 'Extra', imageUri: 'template.birthday.png',"
        + " previewUri: '" + server.getUrl() + "/extra.mp4', price: 0, credits: 'Extra Studio'}"));
    new CatalogReader(app).installCatalog(catalog.toString(), "2", null);
  }

  /** Serves TEMPLATE.vce and its checksum: a pack with the bundled SOURCE template's files under TEMPLATE's name. */
  void servePack(String templateId, String source) throws Exception {
    // The pack is a zip whose first entry, resources.xml, declares the template id with version 1.
    File vce = new File(served, templateId + ".vce");
    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(vce))) {
      zip.putNextEntry(new ZipEntry("resources.xml"));
      zip.write(("<resources><template id=\"" + templateId + "\" version=\"1\" name=\"x\"/></resources>").getBytes("UTF-8"));
      for (String name : app.getAssets().list("content")) {
        if (name.startsWith(source + ".")) {
          // Only .movie and .customize names are renamed. For example, with source
          // template.birthday, template.birthday.movie becomes template.extra.movie, while
          // template.birthday.png keeps its name. When both ids match, every name is unchanged.
          zip.putNextEntry(new ZipEntry(name.endsWith(".movie") || name.endsWith(".customize") ? name.replace(source, templateId) : name));
          zip.write(app.getAssets().open("content/" + name).readAllBytes());
        }
      }
    }
    // The checksum file holds the pack's MD5 as text, which the VERIFYING step can compare.
    Files.write(new File(served, templateId + ".checksum").toPath(), FileUtils.computeFileMd5(vce.getPath()).getBytes("UTF-8"));
  }

  @Test
  public void showsTheTemplateAndItsMovies() {
    // Saved before the screen opens, so it must appear under the template's movies.
    String saved = TemplateInstaller.copyTemplate(app, "template.birthday", "Mine", false);
    TemplateDetailsActivity activity = open("template.birthday");
    assertNotNull(((ImageView) activity.findViewById(R.id.template_thumbnail)).getDrawable());
    assertEquals("Birthday", text(R.id.template_title));
    assertEquals("Greetings", text(R.id.template_category));
    assertEquals("Sing a birthday song under a balloon.", text(R.id.template_description));
    assertEquals("Placeholder shapes", text(R.id.template_credits));
    assertTrue(shadowOf((WebView) activity.findViewById(R.id.video_thumbnails)).getLastLoadDataWithBaseURL().data
        .contains("<img src=\"template.birthday.shot.png\"/>"));
    // a bundled free template is installed: it offers create movie
    assertEquals(View.VISIBLE, activity.findViewById(R.id.template_create_movie).getVisibility());
    ViewGroup myMovies = (ViewGroup) activity.findViewById(R.id.template_my_movies);
    assertEquals(1, myMovies.getChildCount());
    myMovies.getChildAt(0).findViewById(R.id.movie_thumbnail).performClick();
    assertEquals(saved, nextStarted().getStringExtra("mid"));
  }

  @Test
  public void installsAFreeTemplateFromTheServerThenCreatesMovies() throws Exception {
    addServerTemplate();
    servePack("template.extra", "template.birthday");
    // Registered before the screen opens so the first DOWNLOADING report is caught.
    ExtensionManager.INSTANCE.addListenerFor(this, "template.extra");
    TemplateDetailsActivity activity = open("template.extra");
    assertEquals("Install", text(R.id.template_action));
    assertEquals(View.GONE, activity.findViewById(R.id.template_create_movie).getVisibility());

    click(R.id.template_action);
    // The install finishes after the click returns; the test waits on the activity's installed
    // flag.
    waitFor(() -> activity.installed);
    // The exact order and count, with each repeat already collapsed by onStatusChanged.
    assertEquals(List.of(ExtensionStatus.DOWNLOADING, ExtensionStatus.VERIFYING, ExtensionStatus.DOWNLOADED,
        ExtensionStatus.INSTALLING, ExtensionStatus.INSTALLED), statuses);
    // done: the new template opens as a new movie at once, and offers create movie from now on
    assertEquals("template.extra", templateOfEditedMovie());
    assertEquals("Delete", text(R.id.template_action));
    click(R.id.template_create_movie);
    assertEquals("template.extra", templateOfEditedMovie());
  }

  @Test
  public void aFailedDownloadShowsTheFailedMessage() throws Exception {
    addServerTemplate();
    // No pack is served for template.extra, so the download cannot succeed.
    TemplateDetailsActivity activity = open("template.extra");
    click(R.id.template_action);
    waitFor(() -> activity.installError);
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Download failed", shadowOf(dialog).getTitle().toString());
    assertEquals(app.getString(R.string.download_failed_text), shadowOf(dialog).getMessage().toString());
    assertEquals("Download failed", text(R.id.template_action_text));
    assertEquals("Install", text(R.id.template_action));
    assertTrue(activity.findViewById(R.id.template_action).isEnabled());
    assertFalse(activity.installed);
  }

  @Test
  public void anUnpaidPurchaseKeepsTheBundledPaidTemplateLocked() {
    // installed at first start, yet not bought
    assertTrue(ExtensionManager.INSTANCE.isInstalled("template.thanks"));
    TemplateDetailsActivity activity = open("template.thanks");
    assertEquals("0.99 USD", text(R.id.template_action));
    assertTrue(activity.findViewById(R.id.template_action).isEnabled());
    assertEquals(View.GONE, activity.findViewById(R.id.template_create_movie).getVisibility());

    activity.findViewById(R.id.template_action).performClick();
    // The button is disabled as soon as the purchase is requested, before the billing service
    // runs.
    assertFalse(activity.findViewById(R.id.template_action).isEnabled());
    runStartedServices();
    // With no purchase response, the price returns and the button is enabled again.
    assertEquals("0.99 USD", text(R.id.template_action));
    assertTrue(activity.findViewById(R.id.template_action).isEnabled());
    assertEquals(View.GONE, activity.findViewById(R.id.template_create_movie).getVisibility());
  }

  @Test
  public void aPaidPurchaseInstallsTheTemplateAndStaysOwned() throws Exception {
    servePack("template.thanks", "template.thanks");
    TemplateDetailsActivity activity = open("template.thanks");
    // Delivers a purchase response straight through the vending bridge, as if the store had
    // reported it.
    VendingBridge.dispatchResponse(app, new VendingResponse(PurchaseState.PURCHASED, "template.thanks", 1, 1L, null),
        new VendingStatus(ResponseCode.RESULT_OK));
    shadowOf(Looper.getMainLooper()).idle();
    // Installing starts once the main looper has handled the response.
    assertTrue(activity.installing);
    waitFor(() -> !activity.installing);
    assertEquals("template.thanks", templateOfEditedMovie());

    // the purchase is remembered when the screen is opened again
    details.pause().stop();
    details = null;
    open("template.thanks");
    assertEquals("Delete", text(R.id.template_action));
    // Owned and installed, so create movie is offered again.
    assertEquals(View.VISIBLE, details.get().findViewById(R.id.template_create_movie).getVisibility());
  }

  @Test
  public void linksOpenTheDemoAndThePublishersTemplates() throws Exception {
    addServerTemplate();
    open("template.extra");
    click(R.id.template_watch_demo);
    Intent demo = nextStarted();
    assertEquals(Intent.ACTION_VIEW, demo.getAction());
    // The demo link opens the catalog preview URI with ACTION_VIEW.
    assertEquals(server.getUrl() + "/extra.mp4", demo.getDataString());
    click(R.id.template_credits);
    // The publisher name from the catalog's credits is URL-encoded, so its space becomes %20.
    assertEquals("market://search?q=pub:Extra%20Studio", nextStarted().getDataString());
  }
}

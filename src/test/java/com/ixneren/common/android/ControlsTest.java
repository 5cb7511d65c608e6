/*
 * Tests the custom views and helpers under Robolectric with native graphics, so drawing yields
 * real pixels. Static helpers build touch streams on a shared, rising clock: a tap, a slow drag
 * and multi-pointer events. frames alternates main-looper time with drawing and real sleeps, so
 * animations and work on other threads move on. Most tests lay a view out at a fixed size, drive
 * it through these helpers or its own methods, and check listener calls and public fields. A fake
 * contacts provider backs the adapter test.
 */
package com.ixneren.common.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.ixneren.vc.cards.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlsTest {
  final Context context = RuntimeEnvironment.getApplication();

  /**
   * Lays the view out at the origin without measuring, which sets its size, and returns it for
   * chaining.
   */
  static <T extends View> T laidOut(T view, int w, int h) {
    view.layout(0, 0, w, h);
    return view;
  }

  /**
   * Every helper shares this clock and nothing resets it, so event times keep rising across taps,
   * drags and tests.
   */
  static long time = SystemClock.uptimeMillis();

  static void touch(View view, int action, float x, float y) {
    // Each event comes 20 ms after the last, and the same time is passed as both down time and
    // event time.
    time += 20;
    view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
  }

  static void tap(View view, float x, float y) {
    // Down and up come 20 ms apart at one point.
    touch(view, MotionEvent.ACTION_DOWN, x, y);
    touch(view, MotionEvent.ACTION_UP, x, y);
  }

  /** A slow drag, so it ends without a fling. */
  static void drag(View view, float x1, float y1, float x2, float y2) {
    touch(view, MotionEvent.ACTION_DOWN, x1, y1);
    // Ten moves, each a tenth of the way, come about 520 ms apart: 500 here plus 20 in touch.
    for (int i = 1; i <= 10; i++) {
      time += 500;
      touch(view, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
    }
    // The end point is repeated more than a second later, so the motion just before lifting is
    // zero.
    time += 1000;
    touch(view, MotionEvent.ACTION_MOVE, x2, y2);
    touch(view, MotionEvent.ACTION_UP, x2, y2);
  }

  /** Draws frames for about ms milliseconds, running the main looper in between. */
  static void frames(View view, int ms) throws InterruptedException {
    // The view must already be laid out, because a zero width or height makes createBitmap throw.
    Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
    // This runs ms / 20 frames, so 3500 gives 175 and anything under 20 gives none. Each frame
    // advances looper time by 20 ms, draws, then sleeps 20 ms of real time.
    for (int i = 0; i < ms / 20; i++) {
      shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
      view.draw(canvas);
      Thread.sleep(20);
    }
  }

  static CoverItem cover(String id, int resId) {
    CoverItem item = new CoverItem();
    item.id = id;
    item.title = "Card " + id;
    item.subtitle = "Birthday";
    item.resId = resId;
    return item;
  }

  @Test
  public void coverFlowScrollsSelectsAndLoadsBitmaps() throws Exception {
    CoverFlowView view = new CoverFlowView(context);
    ArrayList<CoverItem> items = new ArrayList<CoverItem>();
    // Six covers, c0 to c5, alternate between two drawables.
    for (int i = 0; i < 6; i++) {
      items.add(cover("c" + i, i % 2 == 0 ? R.drawable.splash_bg : R.drawable.splash_logo));
    }
    view.setItems(items);
    List<String> focused = new ArrayList<String>();
    List<String> selected = new ArrayList<String>();
    view.setOnFocusChangeListener(item -> focused.add(item.id));
    view.setOnSelectListener(item -> selected.add(item.id));
    laidOut(view, 1000, 600);
    // 3.5 s of frames pass before the first bitmap is checked.
    frames(view, 3500);

    CoverItem first = items.get(0);
    // The bitmap arrives from another thread, so the test polls for up to two seconds.
    for (int i = 0; i < 100 && first.bitmap == null; i++) {
      Thread.sleep(20);
    }
    assertNotNull(first.bitmap);
    // Covers are loaded at the item width.
    assertEquals(view.itemWidth, first.bitmap.getWidth());

    // Dragging left by two item spacings (scrolled at half speed) brings the item two places on.
    drag(view, 800, 300, 800 - 4 * view.itemSpacing - 10, 300);
    frames(view, 1000);
    assertEquals("c2", view.getFocusedItemId());
    // The focus listener saw the same change.
    assertEquals("c2", focused.get(focused.size() - 1));

    // A tap on the cover right of the focused one scrolls to it; a tap on the focused one selects it.
    tap(view, 500 + view.itemWidth / 2 + 10, 300);
    frames(view, 1000);
    assertEquals("c3", view.getFocusedItemId());
    // Earlier selections are cleared, so only this tap's selection counts.
    selected.clear();
    // 500 is the horizontal middle of the 1000 px view, where the focused cover sits.
    tap(view, 500, 300);
    frames(view, 300);
    assertEquals(List.of("c3"), selected);

    // A resize keeps c3 in the center, so a short drag leaves it focused, and loads its cover again
    // at the new size.
    laidOut(view, 800, 600);
    frames(view, 300);
    // A 30 px drag near the new middle, x 400.
    drag(view, 400, 300, 370, 300);
    assertEquals("c3", view.getFocusedItemId());
    CoverItem third = items.get(3);
    // Polls frame by frame, up to 100 frames, until the cover is reloaded at the new item width.
    for (int i = 0; i < 100 && (third.bitmap == null || third.bitmap.getWidth() != view.itemWidth); i++) {
      frames(view, 20);
    }
    assertEquals(view.itemWidth, third.bitmap.getWidth());
  }

  static ImageItem image(String title) {
    ImageItem item = new ImageItem();
    item.title = title;
    item.subtitle = title;
    return item;
  }

  @Test
  public void galleryLaysOutGroupsAndPicksTheItemUnderATap() {
    GalleryView view = new GalleryView(context);
    ArrayList<ItemGroup> groups = new ArrayList<ItemGroup>();
    // Three groups of four items each.
    for (int g = 0; g < 3; g++) {
      ItemGroup group = new ItemGroup();
      group.title = group.subtitle = "Group " + g;
      group.items = new ArrayList<ImageItem>();
      for (int i = 0; i < 4; i++) {
        group.items.add(image("Card " + g + i));
      }
      groups.add(group);
    }
    view.setGroups(groups);
    List<Object> picked = new ArrayList<Object>();
    view.setOnSelectListener(new GalleryListener() {
      public void onGroupSelected(ItemGroup group) {
        picked.add(group);
      }

      public void onItemSelected(ImageItem item) {
        picked.add(item);
      }
    });
    laidOut(view, 800, 480);

    // 800x480: items 216 wide, rows 190 high, 2 rows, so the groups fill 2 columns row by row.
    assertEquals(216, view.itemWidth);
    assertEquals(190, view.rowHeight);
    ItemGroup third = groups.get(2);
    // Groups fill rows of two: group 2 starts the second row at (0, 190), and group 1 sits at x
    // 216.
    assertEquals(0, third.posX);
    assertEquals(190, third.posY);
    assertEquals(216, groups.get(1).posX);

    // The point (100, 300) lies in column 0 (0 to 216) and row 1 (190 to 380), which is group 2,
    // and selecting it shows its items.
    tap(view, 100, 300);
    assertSame(third, picked.get(0));
    // In detail the items fill columns from column 1, top to bottom.
    assertEquals(216, third.items.get(1).posX);
    assertEquals(190, third.items.get(1).posY);
    assertEquals(432, third.items.get(2).posX);
    // The point (300, 250) is in column 1, row 1, where item 1 sits at (216, 190).
    tap(view, 300, 250);
    assertSame(third.items.get(1), picked.get(1));
    // In portrait, below the title row, 800 / 190 - 1 = 3 rows of items fill each column.
    laidOut(view, 480, 800);
    assertEquals(0, third.items.get(2).posX);
    // Item 2 takes column 0's third row below the title: y = 3 × 190 = 570.
    assertEquals(570, third.items.get(2).posY);
    // The view returns to landscape for the last tap.
    laidOut(view, 800, 480);

    // In landscape the items start at column 1, so a tap in column 0 hits no item and leaves no
    // group selected.
    tap(view, 100, 100);
    assertEquals(-1, view.selectedGroupIndex);
  }

  @Test
  public void wheelTurnsToAValue() throws Exception {
    WheelView view = new WheelView(context, null);
    view.setColumnLabels(0, new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"});
    // Column 0 starts at index 2, whose label is 3.
    view.setSelectedIndex(0, 2);
    WheelDrawables look = new WheelDrawables();
    // Empty drawables serve as both the background and the overlay.
    look.backgroundResId = look.overlayResId = R.drawable.empty;
    view.setConfig(look);
    List<Integer> values = new ArrayList<Integer>();
    view.setOnWheelListener(new WheelListener() {
      public void onColumnTouched(int column) {
      }

      public void onItemSelected(int column, int index) {
        values.add(index);
      }
    });
    laidOut(view, 300, 300);

    // Rows are 22dp text plus 60% padding high; the drag turns the wheel at 1/1.5 speed.
    float row = 22 * context.getResources().getDisplayMetrics().density * 1.6f;
    // The drag moves up three rows, so index 2 turns to 5, and it is reported once.
    drag(view, 150, 250, 150, 250 - 3 * row * 1.5f);
    assertEquals(List.of(5), values);

    // A touch that stops a fling reports nothing until the finger lifts.
    touch(view, MotionEvent.ACTION_DOWN, 150, 250);
    // Moves of 50 px 20 ms apart fling the wheel, and the down that follows catches it with the
    // finger still on it.
    touch(view, MotionEvent.ACTION_MOVE, 150, 200);
    touch(view, MotionEvent.ACTION_UP, 150, 150);
    touch(view, MotionEvent.ACTION_DOWN, 150, 150);
    frames(view, 100);
    assertEquals(1, values.size());
  }

  @Test
  public void filterBarAndTabBarSelectTheTappedItem() {
    FilterBar filters = new FilterBar(context, null);
    filters.setItems(new int[] {R.string.feedback_bug, R.string.feedback_idea, R.string.send});
    List<Integer> chosen = new ArrayList<Integer>();
    // The listener receives the string resource id of the tapped item.
    filters.setOnSelectListener(chosen::add);
    laidOut(filters, 600, 60);
    FilterBarItem idea = (FilterBarItem) filters.items.get(1);
    // The midpoint of the second item, halfway down the 60 px bar.
    tap(filters, (idea.startX + idea.endX) / 2, 30);
    assertEquals(List.of(R.string.feedback_idea), chosen);

    TabBar tabs = new TabBar(context, null);
    tabs.setTabs(new String[] {"Cards", "Mine", "Sent"},
        new int[] {R.drawable.gallery_icon, R.drawable.email, R.drawable.sms_icon});
    tabs.setActive(0);
    List<Integer> tabbed = new ArrayList<Integer>();
    tabs.setTabClickListener(tabbed::add);
    laidOut(tabs, 300, 80);
    // In a 300 px bar, x 250 lies in the last third, which is tab 2. A second tap on the
    // now-active tab reports nothing, and x 20 brings back tab 0.
    tap(tabs, 250, 40);
    tap(tabs, 250, 40);
    tap(tabs, 20, 40);
    assertEquals(List.of(2, 0), tabbed);
    assertEquals(0, tabs.getActive());
  }

  @Test
  public void toggleSwitchFlipsOnEachTouch() {
    ToggleSwitchView toggle = laidOut(new ToggleSwitchView(context, null), 200, 50);
    List<Integer> sides = new ArrayList<Integer>();
    toggle.setOnSelectionChangedListener(sides::add);
    // Two taps at the same point flip the switch to side 1 and back to 0.
    tap(toggle, 20, 25);
    tap(toggle, 20, 25);
    assertEquals(List.of(1, 0), sides);
    assertEquals(0, toggle.getSide());
    int rightX = toggle.rightTextX;
    // A longer right label starts further left.
    toggle.setRightLabel("A much longer label");
    assertTrue(toggle.rightTextX < rightX);
  }

  @Test
  public void colorPickerPicksAHueAndItsShade() throws Exception {
    ColorPickerView picker = new ColorPickerView(context);
    List<Integer> colors = new ArrayList<Integer>();
    picker.setOnColorChangeListener(colors::add);
    // One frame is drawn before any touch.
    laidOut(picker, 200, 200);
    frames(picker, 20);

    // Straight up on the ring is halfway from green to yellow; the square's top right corner is its
    // full colour.
    tap(picker, 100, 2);
    // The drag starts inside the square and ends at its top right corner, where saturation and
    // value are full.
    touch(picker, MotionEvent.ACTION_DOWN, 110, 90);
    touch(picker, MotionEvent.ACTION_MOVE, 199, 1);
    touch(picker, MotionEvent.ACTION_UP, 199, 1);
    // At hue 90°, red is 255 × (120 − 90) / 60 ≈ 128, green is 255 and blue is 0.
    assertEquals(Color.rgb(128, 255, 0), picker.getColor());
    assertEquals(Color.rgb(128, 255, 0), (int) colors.get(colors.size() - 1));

    // A colour that is set shows its hue, rgb(255, 170, 0), in the square's top right corner, and a
    // touch on its cursor gives it back.
    picker.setColor(Color.rgb(204, 153, 51));
    Bitmap drawn = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    picker.draw(new Canvas(drawn));
    // The hue of rgb(204, 153, 51) is 60 × (153 − 51) / (204 − 51) = 40°, so at full saturation
    // and value green is 255 × 40 / 60 = 170 and blue is 0. This pixel is read as that corner,
    // within 4 per channel.
    int corner = drawn.getPixel(143, 56);
    assertEquals(170, Color.green(corner), 4);
    assertEquals(0, Color.blue(corner), 4);
    // The cursor sits at saturation (204 − 51) / 204 = 0.75 and value 204 / 255 = 0.8, and tapping
    // it returns the colour within one step per channel.
    tap(picker, 109, 100);
    int back = colors.get(colors.size() - 1);
    assertEquals(153, Color.green(back), 1);
    assertEquals(204, Color.red(back), 1);
  }

  @Test
  public void sampledBitmapLoadsCloseTheirFile() throws Exception {
    File file = File.createTempFile("card", ".png");
    file.deleteOnExit();
    Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    // Counts the process's open file descriptors, which Linux lists under /proc/self/fd.
    int open = new File("/proc/self/fd").list().length;
    for (int i = 0; i < 20; i++) {
      assertNotNull(BitmapHelper.loadSampledBitmapFromPath(file.getPath(), 1, 2));
    }
    // Twenty loads may add at most four descriptors, so a load that left its file open would fail
    // this check.
    assertTrue(new File("/proc/self/fd").list().length < open + 5);
  }

  static MotionEvent fingers(int action, float... xy) {
    // Coordinates come as x, y pairs. Pointer ids run from 0 to n − 1, both times are 0 and the
    // precision is 1.
    int n = xy.length / 2;
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
    for (int i = 0; i < n; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = xy[2 * i];
      coords[i].y = xy[2 * i + 1];
    }
    return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void twoFingerDetectorReportsAPinch() {
    List<Float> scales = new ArrayList<Float>();
    boolean[] ended = new boolean[1];
    TwoFingerGestureDetector detector = new TwoFingerGestureDetector(new GestureListener() {
      public void onGestureUpdated(TwoFingerGestureDetector d) {
        scales.add(d.getScale());
      }

      public void onGestureEnded(TwoFingerGestureDetector d) {
        ended[0] = true;
      }
    });
    // Two fingers 100 px apart move to 200 px apart along the same line, so the scale is 2 and the
    // rotation 0.
    detector.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 100));
    detector.onTouchEvent(fingers(pointerDown(), 100, 100, 200, 100));
    detector.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
    assertEquals(2f, detector.getScale(), 1e-4);
    assertEquals(0f, detector.getRotation(), 1e-4);
    assertEquals(2f, scales.get(scales.size() - 1), 1e-4);
    // Lifting the finger ends the gesture and resets the scale to 1.
    detector.onTouchEvent(fingers(MotionEvent.ACTION_UP, 50, 100));
    assertTrue(ended[0]);
    assertEquals(1f, detector.getScale(), 0);

    // A rotation with a pan ends when the second finger lifts, rather than losing its pan.
    ended[0] = false;
    // A pointer-up for index 1, the second finger.
    int pointerUp = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    detector.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 100));
    detector.onTouchEvent(fingers(pointerDown(), 100, 100, 200, 100));
    detector.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 110, 100, 200, 150));
    assertEquals(10f, detector.getDeltaX(), 1e-4);
    detector.onTouchEvent(fingers(pointerUp, 110, 100, 200, 150));
    assertTrue(ended[0]);
    assertEquals(0f, detector.getRotation(), 0);

    // After the system cancels a two-finger gesture, the next one scales again.
    detector.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 100));
    detector.onTouchEvent(fingers(pointerDown(), 100, 100, 200, 100));
    // The cancel clears the gesture, so the next pair starts from a fresh distance of 100 px.
    detector.onTouchEvent(fingers(MotionEvent.ACTION_CANCEL, 100, 100, 200, 100));
    detector.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 100, 200));
    detector.onTouchEvent(fingers(pointerDown(), 100, 200, 200, 200));
    detector.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, 50, 200, 250, 200));
    assertEquals(2f, detector.getScale(), 1e-4);
  }

  static int pointerDown() {
    // Action 5 (pointer down) with pointer index 1 placed in the bits from 8 up: 5 | 256 = 261.
    return MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
  }

  @Test
  public void phoneNumberValidatorAcceptsAndRejects() {
    PhoneNumberTextView view = new PhoneNumberTextView(context, null);
    PhoneNumberValidator validator = (PhoneNumberValidator) view.getValidator();
    view.setText("anything");
    // Until an inner validator is set, any text passes.
    view.performValidation();
    assertTrue(view.isValid);

    validator.setValidator(new AutoCompleteTextView.Validator() {
      public boolean isValid(CharSequence text) {
        return PhoneNumberUtils.isWellFormedSmsAddress(text.toString());
      }

      public CharSequence fixText(CharSequence invalidText) {
        return invalidText;
      }
    });
    view.setText("+1 555 0100");
    view.performValidation();
    assertTrue(view.isValid);
    view.setText("call me");
    view.performValidation();
    assertFalse(view.isValid);
    // fixText returns its input, so validation leaves the failed text unchanged.
    assertEquals("call me", view.getText().toString());
  }

  /** The contacts provider: contacts found by part of their name, and their phone numbers. */
  public static class Contacts extends ContentProvider {
    /**
     * Each row holds an id, a display name, a has-phone flag and a phone number, and only the
     * second row has a number.
     */
    static final Object[][] people = {{"1", "Ann Lee", "0", null}, {"2", "Anna Berg", "1", "+1 555 0100"}};
    /**
     * The last filter cursor, kept so the test can check that it was closed.
     */
    static Cursor found;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
      // MatrixCursor rows must match the length of the caller's projection, so filter queries must
      // ask for three columns and phone queries for two.
      MatrixCursor cursor = new MatrixCursor(projection);
      for (Object[] person : people) {
        // A filter path matches names that contain its last segment, ignoring case. Any other path
        // looks up the phone of the contact whose id is args[0].
        if (uri.getPath().startsWith("/contacts/filter/")) {
          found = cursor;
          if (((String) person[1]).toLowerCase().contains(uri.getLastPathSegment().toLowerCase())) {
            cursor.addRow(new Object[] {person[0], person[1], person[2]});
          }
        } else if (person[0].equals(args[0]) && person[3] != null) {
          cursor.addRow(new Object[] {person[0], person[3]});
        }
      }
      return cursor;
    }

    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void contactsAdapterListsTheNumbersOfTheFirstContactWithAPhone() {
    // Registers the fake provider under the contacts authority, so the adapter's queries reach it.
    Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
    ContactsAdapter adapter = new ContactsAdapter(context, R.layout.recipient_dropdown_item, R.id.text1, R.id.text2,
        AddressFormat.COMPLETE_ADDRESS);
    // Both names contain ann, but only Anna Berg has a number.
    Cursor cursor = adapter.runQueryOnBackgroundThread("ann");
    // The adapter closes the name cursor after reading it.
    assertTrue(Contacts.found.isClosed());
    adapter.changeCursor(cursor);
    assertEquals(1, adapter.getCount());
    View row = adapter.getView(0, null, null);
    assertEquals("Anna Berg", ((TextView) row.findViewById(R.id.text1)).getText().toString());
    assertEquals("+1 555 0100", ((TextView) row.findViewById(R.id.text2)).getText().toString());
    cursor.moveToFirst();
    // With COMPLETE_ADDRESS the text is the name followed by the number in angle brackets.
    assertEquals("Anna Berg <+1 555 0100>", adapter.convertToString(cursor));
    // No name contains zoe, and the adapter returns null rather than an empty cursor.
    assertNull(adapter.runQueryOnBackgroundThread("zoe"));
  }

  @Test
  public void recordTimeCounterCountsDownThenRecords() throws Exception {
    RecordTimeCounter counter = (RecordTimeCounter) LayoutInflater.from(context).inflate(R.layout.record_time_counter, null);
    TimeCounterConfig style = new TimeCounterConfig();
    style.label = "";
    style.countdown1 = R.drawable.cd_1;
    style.countdown2 = R.drawable.cd_2;
    style.countdown3 = R.drawable.cd_3;
    // The config holds an empty label and the three countdown images.
    counter.setConfig(style);
    List<String> calls = new ArrayList<String>();
    counter.setRecorder(new ActionCallback() {
      public void start() {
        calls.add("start");
      }

      public void stop() {
        calls.add("stop");
      }

      public int getProgress() {
        return 0;
      }
    });
    laidOut(counter, 480, 160);
    frames(counter, 20);
    counter.setCountdownDuration(1000);
    counter.startCountdown();
    // After 100 ms of the 1000 ms countdown, the recorder has not started.
    frames(counter, 100);
    assertEquals(List.of(), calls);
    // By 1200 ms the countdown is over and start has been called once.
    frames(counter, 1100);
    assertEquals(List.of("start"), calls);
    counter.stopRecording();
    // Nothing was heard, so the whole take is one silent range.
    ArrayList silent = counter.getSilentTimes();
    assertEquals(1, silent.size());
    // The range's text doubles as the failure message.
    assertTrue(silent.get(0).toString(), silent.get(0).toString().startsWith("0-"));
  }
}

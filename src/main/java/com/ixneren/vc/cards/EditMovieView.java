/*
 * A movie player view that flips, with a 3D turn, between playing the movie and an edit screen
 * where the movie's customizable parts appear as tappable cards. On entering edit mode, buildItems
 * paints the poster, the title and each actor's body, head, eyes and mouth into one background
 * bitmap. Parts that have a matching option are lifted out into separate card bitmaps instead.
 * drawItems wobbles the cards for up to 40 seconds and cycles a highlight with oval callouts.
 * Touches go to the two top corner buttons first, then to the cards, and choices are reported
 * through the ItemSelectionCallback. setCustomizationData must be called before edit mode is
 * entered, because buildItems reads customization and movieId without null checks.
 */
package com.ixneren.vc.cards;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.SpeechBubbleDrawer;
import com.ixneren.vc.android.common.ClipPreviewRenderer;
import com.ixneren.vc.android.common.FaceLayoutCalculator;
import com.ixneren.vc.android.common.PlayerView;
import com.ixneren.vc.android.common.RectAlignment;
import com.ixneren.vc.android.common.actor.Actor;
import com.ixneren.vc.android.common.actor.Body;
import com.ixneren.vc.android.common.actor.BodyPose;
import com.ixneren.vc.android.common.actor.Eyes;
import com.ixneren.vc.android.common.actor.EyesPose;
import com.ixneren.vc.android.common.actor.EyesState;
import com.ixneren.vc.android.common.actor.Pose;
import com.ixneren.vc.android.common.actor.Head;
import com.ixneren.vc.android.common.actor.HeadPose;
import com.ixneren.vc.android.common.actor.Mouth;
import com.ixneren.vc.android.common.actor.MouthPose;
import com.ixneren.vc.android.common.actor.MouthShape;
import com.ixneren.vc.android.common.actor.ResourceDatabase;
import com.ixneren.vc.android.common.actor.ResourceImageManager;
import com.ixneren.vc.android.common.actor.StoragePaths;
import com.ixneren.vc.android.common.customization.ActorSlot;
import com.ixneren.vc.android.common.customization.Customization;
import com.ixneren.vc.android.common.customization.CustomizationOption;
import com.ixneren.vc.android.common.customization.CustomizationType;
import com.ixneren.vc.android.common.customization.Movie;
import com.ixneren.vc.android.common.customization.Track;
import com.ixneren.vc.common.MovieSpec;

import java.util.ArrayList;

public class EditMovieView extends PlayerView {
  /**
   * For editing:
   */
  static ActionCircle [] actionCircles = new ActionCircle [] {
    new ActionCircle(0.06f, 0.04f, 0.022f, 0.022f),
    new ActionCircle(0.1f, 0.09f, 0.036f, 0.029f),
    new ActionCircle(0.14f, 0.16f, 0.05f, 0.038f),
    new ActionCircle(0.22f, 0.3f, 0.24f, 0.1f),
  };

  /**
   * Receives publish taps and item choices. While it is null, touches still change selection and
   * mode but nothing is reported.
   */
  private ItemSelectionCallback listener = null;

  /**
   * The tint applied through a colour mask when a type 2 card is selected.
   */
  public static final int ACCENT_COLOR = Color.rgb(255, 128, 0);
  /*
   *  drawables
   */
  private Bitmap[] buttonBitmaps = new Bitmap [3];

  /**
   * -1 means no button is held; otherwise this indexes buttonBitmaps, and pressedBitmap is that
   * button's orange-overlay copy, drawn in its place.
   */
  private int pressedButton = -1;
  private Bitmap pressedBitmap = null;
  /**
   * Zero means no flip is running; toggleMode sets it, and onDraw clears it once 400 ms have
   * passed.
   */
  private long transitionStartMillis = 0;

  private int mode = 0; // 0 browse, 1 edit

  /**
   * Shared by onDraw, drawItems and buildItems; each of them resets or overwrites matrix before
   * use.
   */
  private Camera camera = new Camera();
  private Matrix matrix = new Matrix();
  private Bitmap backgroundBitmap = null;
  /**
   * The area fitted inside the view by fitRect; the background, card placement, text sizes and
   * callout sizes are all relative to it.
   */
  private Rect contentRect = new Rect();

  private Bitmap deleteIcon = null;
  private Bitmap renameIcon = null;
  private Bitmap backgroundIcon = null;
  private Bitmap bodyIcon = null;
  private Bitmap headIcon = null;
  private Bitmap audioIcon = null;
  private Bitmap untypedIcon = null;

  /**
   * -1 means no card is pressed. Otherwise selectedBitmap is the highlighted copy of that card,
   * drawn at selectedLeft/selectedTop above all others.
   */
  private int selectedIndex = -1;
  private Bitmap selectedBitmap = null;
  private float selectedTop = 0;
  private float selectedLeft = 0;

  /**
   * An alpha of 210 slightly fades type 1 cards.
   */
  private Paint dimPaint = new Paint();
  /**
   * Controls the wobble and the highlight cycle. It stops after 40 seconds, on any touch release,
   * or when pauseMovie is called in edit mode.
   */
  private boolean animating = true;

  private Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Rect textBounds = new Rect();

  private FaceLayoutCalculator faceLayout = new FaceLayoutCalculator();

  private RectF frameRect = new RectF();

  private Paint highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private ArrayList<CardItem> cardItems = new ArrayList<CardItem>();

  /**
   * The callouts show cardItems[highlightIndex] until highlightUntilMillis, which is 3000 ms after
   * it was chosen; then the next card takes over.
   */
  private int highlightIndex = -1;
  private long highlightUntilMillis = 0;

  private RectF ovalRect = new RectF();
  private Paint ovalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private Paint messagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  /**
   * Origin of the wobble clock; the first highlight also waits 6 seconds from this time.
   */
  private long startMillis;

  private String movieId = null;
  private Movie movie = null;
  private String movieDirName = null;
  private Customization customization = null;
  /**
   * Fixed at 14% of the content height when the icons are first loaded.
   */
  private int iconSize;

  public EditMovieView(Context context, AttributeSet attrs) {
    super(context, attrs);

    super.setTimeHandleResourceId(R.drawable.time_handle);

    dimPaint.setAlpha(210);

    labelPaint.setTypeface(Typeface.DEFAULT_BOLD);

    messagePaint.setColor(Color.BLACK);
    messagePaint.setStyle(Paint.Style.FILL);
    messagePaint.setStrokeWidth(0);

    // A translucent orange in the same hue as ACCENT_COLOR, laid over selected cards.
    highlightPaint.setColor(Color.argb(120, 255, 128, 0));
    highlightPaint.setStyle(Paint.Style.FILL);

    startMillis = System.currentTimeMillis();
  }

  public void setOnMovieActionListener(ItemSelectionCallback listener) {
    this.listener = listener;
  }

  /**
   * Must be called before edit mode or refresh, since buildItems reads customization, movieId and
   * movieDirName.
   */
  public void setCustomizationData(String movieId, String movieDirName, Customization customization) {
    this.movieId = movieId;
    this.movieDirName = movieDirName;
    this.customization = customization;
  }

  /**
   * Optional; without a movie, actor slots that only carry a custId are skipped in buildItems.
   */
  public void setMovieData(Movie movie) {
    this.movie = movie;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // transitionPos runs from 0 to 1 over the 400 ms flip, and -1 means no flip is running.
    float transitionPos = -1;
    boolean drawPlayer = mode == 0;

    if (transitionStartMillis > 0) {
      transitionPos = (System.currentTimeMillis() - transitionStartMillis) / 400.0f;
      if (transitionPos >= 1) {
        transitionStartMillis = 0;
        transitionPos = -1;
      } else {
        // Requests another frame until the flip ends.
        invalidate();
      }
    }

    // mode has already changed when the flip starts, so the first half shows the old screen and
    // the second half the new one. The angle goes from 0 to -90°, then from 90° back to 0. The
    // scale falls from 1 to 0.4 at the midpoint and rises again. At 0.25 the angle is -45 and the
    // scale is 1 - 0.5 * 0.6 = 0.7.
    if (transitionPos >= 0) {
      /*
       * Do 3D transition
       */
      drawPlayer = (mode == 1 && transitionPos <= 0.5f) ||
                 (mode == 0 && transitionPos > 0.5f);

      int w = getWidth();
      int h = getHeight();

      float cx = w * 0.5f;
      float cy = h * 0.5f;

      float angle;
      float scale;

      if (transitionPos <= 0.5) {
        angle = -180.0f * transitionPos;
        scale = 1 - (1 - 2 * (0.5f - transitionPos)) * 0.6f;
      } else {
        angle = 180 * (1 - transitionPos);
        scale = 1 - (1 - 2 * (transitionPos - 0.5f)) * 0.6f;
      }

      camera.save();
      camera.rotateY(angle);
      camera.getMatrix(matrix);
      camera.restore();

      matrix.preScale(scale, scale);

      // Moves the view centre to the origin so the rotation and scale act about it. The vertical
      // shift also adds the difference between the canvas and view heights, which is zero when
      // they match.
      matrix.preTranslate(-cx, -cy + (canvas.getHeight() - getHeight()));
      matrix.postTranslate(cx, cy);

      canvas.save();
      // The whole frame, buttons included, is drawn under this transform until the restore at the
      // end.
      canvas.setMatrix(matrix);
    }

    /*
     *  Draw content background
     */
    if (drawPlayer) {
      super.onDraw(canvas);
    } else {
      drawItems(canvas);
    }

    /*
     * Draw buttons
     */
    if (pressedButton == 0 || pressedButton == 2) {
      canvas.drawBitmap(pressedBitmap, 0, 0, null);
    } else {
      if (mode == 0) {
        canvas.drawBitmap(buttonBitmaps[0], 0, 0, null);
      } else {
        canvas.drawBitmap(buttonBitmaps[2], 0, 0, null);
      }
    }

    // The publish button is right-aligned at the top.
    int publishLeft = getWidth() - buttonBitmaps[1].getWidth();
    if (pressedButton == 1) {
      canvas.drawBitmap(pressedBitmap, publishLeft, 0, null);
    } else {
      canvas.drawBitmap(buttonBitmaps[1], publishLeft, 0, null);
    }

    if (transitionPos >= 0) {
      canvas.restore();
    }
  }

  private void drawItems(Canvas canvas) {
    // The background, with the poster, title and unlifted actor parts, is drawn at the content
    // rect's origin. Cards are drawn over it.
    canvas.drawBitmap(backgroundBitmap, contentRect.left, contentRect.top, null);

    // draw items
    long nowMillis = System.currentTimeMillis();
    int dt = 0;

    // dt is the time in ms since startMillis; the wobble and callouts stop once 40 seconds have
    // passed.
    if (animating) {
      dt = (int)(nowMillis - startMillis);

      if (dt > 40000) {
        animating = false;
      }
    }

    for (int i=0; i<cardItems.size(); i++) {
      if (i == selectedIndex) {
        // The selected card is skipped here and drawn last as its highlighted copy.
        continue;
      }
      CardItem cardItem = cardItems.get(i);
      Bitmap bitmap = cardItem.bitmap;
      if (bitmap == null) {
        continue;
      }

      if (animating) {
        int period = 300;
        float rotateSpeed = 3;


        // From 25 s to 40 s the wobble slows. r ramps from 0 to 1, the period grows up to 600 ms
        // and the swing drops to 0.6°. At dt = 32500, r = 0.5, period = 450 and rotateSpeed = 1.8.
        if (dt > 25000) {
          float r = (dt - 25000) / 15000.0f;
          period = (int)(period * (1 + r));
          rotateSpeed -= rotateSpeed * r * 0.8f;
        }

        // can be quite random - each card item has its own offset...
        float f = ((float)((dt + cardItem.randomOffset) % period)) / period;

        if (f > 0.5) {
          f = 1 - f;
        }

        final float angle = -rotateSpeed + 4 * rotateSpeed * f;

        matrix.reset();

        // Rotates about the card centre.
        matrix.postTranslate(-bitmap.getWidth()/2, -bitmap.getHeight()/2);
        matrix.postRotate(angle);
        // After rotating about the origin, the card is moved to its bounds origin plus half its
        // size, so its centre lands where the unrotated centre would be.
        matrix.postTranslate(cardItem.bounds.left, cardItem.bounds.top);
        matrix.postTranslate(bitmap.getWidth()/2, bitmap.getHeight()/2);

        Paint paint = null;
        // Type 1 cards are drawn with the fading paint both in motion and when still.
        if (cardItem.type == 1) {
          paint = dimPaint;
        }

        canvas.drawBitmap(bitmap, matrix, paint);
      } else {
        Paint paint = null;
        if (cardItem.type == 1) {
          paint = dimPaint;
        }

        canvas.drawBitmap(bitmap, cardItem.bounds.left, cardItem.bounds.top, paint);

      }
    }

    // draw selection on top of all
    if (selectedIndex >= 0) {
      canvas.drawBitmap(selectedBitmap, selectedLeft, selectedTop, null);
    }

    // keep animating while no card is selected
    if (selectedIndex < 0 && animating) {
      invalidate();
    }

    // Callouts are drawn only while the animation runs. xSign and ySign point the trail toward the
    // middle. A card right of centre sends the ovals left, and one below 60% of the height sends
    // them up.
    if (animating && highlightIndex >= 0) {
      CardItem cardItem = cardItems.get(highlightIndex);

      float w = contentRect.width();
      float h = contentRect.height();

      float x = cardItem.getAnchorX();
      float y = cardItem.getCenterY();

      int xSign = x > getWidth() / 2 ? -1 : 1;
      int ySign = y > 0.6f * getHeight() ? -1 : 1;

      for (int i = 0; i < actionCircles.length; i++) {
        ActionCircle circle = actionCircles[i];
        float circleX = x + xSign * circle.offsetX * w;
        float circleY = y + ySign * circle.offsetY * h;

        drawCircle(canvas, circleX, circleY, circle.radiusX * w, circle.radiusY * h);

        if (i == actionCircles.length - 1) {
          // draw center text in last circle
          String text = cardItem.label;
          if (text != null && text.length() > 0) {
            // labelX/labelY, set in highlightItem, offset the text from the oval centre so that it
            // sits centred.
            canvas.drawText(text, labelX + circleX, labelY + circleY, messagePaint);
          }
        }
      }
      // Advances to the next card once the 3 seconds have passed.
      if (nowMillis >= highlightUntilMillis) {
        highlightNext();
      }
    }

    // The first highlight starts 6 seconds after the animation starts, and only if no card is
    // pressed or highlighted.
    if (animating && selectedIndex == -1 && highlightIndex == -1 && nowMillis >= startMillis + 6000) {
      highlightNext();
    }
  }

  /**
   * Draws a 220-alpha white oval with a 3 px black outline. Style, colour and alpha are set again
   * on every call because the two passes change them.
   */
  private void drawCircle(Canvas canvas, float x, float y, float rx, float ry) {
    ovalRect.left = x - rx;
    ovalRect.right = x + rx;
    ovalRect.top = y - ry;
    ovalRect.bottom = y + ry;

    ovalPaint.setStrokeWidth(3);

    ovalPaint.setStyle(Paint.Style.FILL);

    ovalPaint.setColor(Color.WHITE);
    ovalPaint.setAlpha(220);

    canvas.drawOval(ovalRect, ovalPaint);

    ovalPaint.setStyle(Paint.Style.STROKE);
    ovalPaint.setColor(Color.BLACK);
    ovalPaint.setAlpha(255);

    canvas.drawOval(ovalRect, ovalPaint);
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    // The buttons are 23% of the view's shorter side wide; a 1080×1920 view gives 248 px.
    int size = (int)(Math.min(w, h) * 0.23f);

    buttonBitmaps[0] = BitmapHelper.loadScaledToWidth(getResources(), R.drawable.edit_edit, size);
    buttonBitmaps[1] = BitmapHelper.loadScaledToWidth(getResources(), R.drawable.edit_publish, size);
    buttonBitmaps[2] = BitmapHelper.loadScaledToWidth(getResources(), R.drawable.edit_play, size);

    // Card positions and sizes depend on the view size, so the cards are rebuilt while editing.
    if (mode == 1) {
      buildItems();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    // ACTION_MASK strips the pointer index, so multi-touch actions compare equal to their base
    // actions.
    action = action & MotionEvent.ACTION_MASK;

    float x = event.getX();
    float y = event.getY();

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // The button strip is as tall as the left button. The pressed index depends on mode, so
        // the same slot records edit in browse mode and play in edit mode.
        if (y < buttonBitmaps[0].getHeight()) {
          if (x < buttonBitmaps[0].getWidth()) {
            pressedButton = ((mode == 0) ? 0 : 2);
            pressedBitmap = BitmapHelper.addOrangeOverlay(buttonBitmaps[pressedButton]);
            invalidate();
            return true;
          } else if (x >= getWidth() - buttonBitmaps[1].getWidth()) {
            pressedButton = 1;
            pressedBitmap = BitmapHelper.addOrangeOverlay(buttonBitmaps[1]);
            invalidate();
            return true;
          }
        }

        if (mode == 1) {
          // select the pressed item:
          for (int i=0; i<cardItems.size(); i++) {
            CardItem item = cardItems.get(i);
            if (item.containsPoint(x, y)) {
              selectItem(i);
              break;
            }
          }
          return true;
        }
        break;
      case MotionEvent.ACTION_UP:
        // Any release stops the wobble and callouts for good until the animation is restarted.
        animating = false;
        if (pressedButton >= 0) {
          // A button acts only if the finger is released still inside the same button; otherwise
          // the press is just cancelled.
          if (y < buttonBitmaps[0].getHeight()) {
            if ((pressedButton == 0 || pressedButton == 2) && x < buttonBitmaps[0].getWidth()) {
              // pressed at the edit/back button
              toggleMode();
            }
            if (pressedButton == 1 && listener != null && x >= getWidth() - buttonBitmaps[1].getWidth()) {
              listener.onPublishClicked();
            }
          }
          pressedButton = -1;
          invalidate();
          return true;
        }
        if (selectedIndex >= 0) {
          CardItem cardItem = cardItems.get(selectedIndex);
          // The card's options are reported only if the release lands inside the pressed card. The
          // selection is cleared either way.
          if (cardItem.containsPoint(x, y) && listener != null) {
            if (cardItem.hasMultipleItems()) {
              listener.onItemsSelected(cardItem.getItemsArray());
            } else {
              listener.onItemSelected(cardItem.items.get(0));
            }
          }
          clearSelection();
          invalidate();
          return true;
        } else if (mode == 1) {
          if (listener != null) {
            CustomizationOption options [] = new CustomizationOption [customization.getOptionCount()];
            for (int i=0; i<options.length; i++) {
              options[i] = customization.getOption(i);
            }
            listener.onItemsSelected(options);
          }
          return true;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // Moves are swallowed while a button is held, so the player does not see them.
        if (pressedButton >= 0) {
          return true;
        }

        if (selectedIndex >= 0) {
          CardItem cardItem = cardItems.get(selectedIndex);
          cardItem.containsPoint(x, y);
        }
        break;
    }
    // Edit mode consumes every event, while browse mode passes unhandled ones on to the player.
    if (mode == 1) {
      return true;
    } else {
      return super.onTouchEvent(event);
    }
  }

  /**
   * @return true if edit was really active and is canceled now
   */
  public boolean exitEditMode() {
    // Both this method and enterEditMode go through toggleMode, so a successful call also starts
    // the 400 ms flip.
    if (mode == 0) {
      return false;
    } else {
      toggleMode();
      return true;
    }
  }

  /**
   * @return true if edit mode was not enabled and is enabled now.
   */
  public boolean enterEditMode() {
    if (mode == 1) {
      return false;
    } else {
      toggleMode();
      return true;
    }
  }

  public boolean isEditing() {
    return mode == 1;
  }

  private void toggleMode() {
    // Called before mode changes. In browse mode it pauses playback, and in edit mode it stops the
    // card animation.
    pauseMovie();
    if (mode == 0) {
      mode = 1;

      // Entering edit mode starts from a clean state: no selection, a fresh animation clock,
      // rebuilt cards, no highlight and no floating message.
      clearSelection();
      restartAnimation();

      buildItems();
      highlightIndex = -1;
      setFloatingMessage(null, 0);

    } else {
      mode = 0;

      cancelFade();
    }

    // Both directions start the flip; onDraw switches what it draws at the halfway point.
    transitionStartMillis = System.currentTimeMillis();
    invalidate();
  }

  private void restartAnimation() {
    startMillis = System.currentTimeMillis();
    animating = true;

    invalidate();
  }

  public void restartIfEditing() {
    if (mode == 1) {
      restartAnimation();
    }
  }

  @Override
  public void pauseMovie() {
    // Only the browse side reaches the player; in edit mode the call stops the card animation.
    if (mode == 0) {
      super.pauseMovie();
    } else {
      animating = false;
    }
  }

  /**
   * Returns to browse mode at once, with no flip. It drops the cards and recycles the background
   * bitmap.
   */
  void reset() {
    mode = 0;
    clearItems();
    transitionStartMillis = 0;

    invalidate();
  }

  /**
   * Rebuilds the cards and highlights one at once instead of waiting 6 seconds. Because clearItems
   * reset highlightIndex, highlightNext picks a random card.
   */
  public void refresh() {
    buildItems();
    restartAnimation();
    highlightNext();
    invalidate();
  }

  private void clearItems() {
    // The background bitmap is recycled before it is replaced, since buildItems creates a new one
    // each time.
    if (backgroundBitmap != null) {
      backgroundBitmap.recycle();
      backgroundBitmap = null;
    }

    cardItems.clear();
    highlightIndex = -1;
    selectedIndex = -1;
  }

  private void buildItems() {
    // Before layout the width is 0, so nothing is built; onSizeChanged calls this again once a
    // size is known in edit mode.
    if (getWidth() <= 0) {
      return;
    }
    clearItems();

    ClipPreviewRenderer.fitRect(getWidth(), getHeight(), contentRect, RectAlignment.CENTER);

    // The icons are loaded once, sized from the first content rect. Later size changes reuse them.
    if (untypedIcon == null) {
      iconSize = (int)(0.14f * contentRect.height());

      untypedIcon = BitmapHelper.loadScaledToWidth(getResources(), R.drawable.customize_untyped, iconSize);
      deleteIcon = BitmapHelper.loadScaledToWidth(getResources(), R.drawable.customize_delete, iconSize);
      renameIcon = BitmapHelper.loadScaledToWidth(getResources(), R.drawable.customize_rename, iconSize);
      bodyIcon = BitmapHelper.loadScaledToWidth(getResources(), R.drawable.customize_body, iconSize);
      headIcon = BitmapHelper.loadScaledToWidth(getResources(), R.drawable.customize_head, iconSize);
      backgroundIcon = BitmapHelper.loadScaledToWidth(getResources(), R.drawable.customize_background, iconSize);
      audioIcon = BitmapHelper.loadScaledToWidth(getResources(), R.drawable.customize_audio, iconSize);
    }

    for (int i=0; i<customization.getOptionCount(); i++) {
      CustomizationOption option = customization.getOption(i);
      // Options with width -1 get no card.
      if (option.getWidth() == -1) {
        continue;
      }

      Bitmap iconBitmap = untypedIcon;
      String message = null;
      if (option.getType() != null) {
        switch (option.getType()) {
          case BODY:
            iconBitmap = bodyIcon;
            message = getResources().getString(R.string.customization_body);
            break;
          case HEAD:
            iconBitmap = headIcon;
            message = getResources().getString(R.string.customization_head);
            break;
          case BACKGROUND:
            iconBitmap = backgroundIcon;
            message = getResources().getString(R.string.customization_background);
            break;
          case DELETE:
            iconBitmap = deleteIcon;
            message = getResources().getString(R.string.customization_delete);
            break;
          case RENAME:
            iconBitmap = renameIcon;
            message = getResources().getString(R.string.customization_rename);
            break;
          case AUDIO:
            iconBitmap = audioIcon;
            message = getResources().getString(R.string.customization_audio);
            break;
        }
      }

      //likely that same item appears more than once. Add Card Item only one time.
      CardItem alreadyAdded = null;

      // Options are grouped by size. One whose width and height match the first option of an
      // existing card joins that card, so several options can share one card.
      for (int j=0; j<cardItems.size(); j++) {
        CardItem card = cardItems.get(j);
        if (card.getOption(0).getWidth() == option.getWidth() && card.getOption(0).getHeight() == option.getHeight()) {
          alreadyAdded = card;
          break;
        }
      }

      if (alreadyAdded != null) {
        alreadyAdded.items.add(option);
        // A shared card keeps a label only if it had one. The label becomes this option's type
        // string when the type matches the card's first option, or the untyped string when it does
        // not. A custom name is used only for a card's first option.
        if (alreadyAdded.label != null) {
          if (alreadyAdded.getOption(0).getType() == option.getType()) {
            alreadyAdded.label = message;
          } else {
            alreadyAdded.label = getResources().getString(R.string.customization_untyped);
          }
        }
      } else {
        if (option.getName() != null) {
          message = option.getName();
        }

        cardItems.add(CardItem.createFromRect(option, contentRect, iconBitmap, message));
      }
    }

    // An opaque RGB_565 bitmap holds the poster, the title and every actor part that is not a
    // card.
    backgroundBitmap = Bitmap.createBitmap(contentRect.width(), contentRect.height(), Bitmap.Config.RGB_565);
    Canvas bgCanvas = new Canvas(backgroundBitmap);

    String posterUri = customization.getPosterUri();

    if (posterUri != null) {
      String bgFileName = StoragePaths.getMovieDir() + movieDirName + '/' + posterUri;
      Bitmap bgImage = BitmapFactory.decodeFile(bgFileName);

      if (bgImage != null) {
        matrix.reset();
        // The poster is scaled uniformly to the content width, keeping its aspect ratio.
        float scale = ((float) contentRect.width()) / bgImage.getWidth();
        matrix.postScale(scale, scale);
        bgCanvas.drawBitmap(bgImage, matrix, null);
        bgImage.recycle();
      }
    }

    ResourceDatabase rdb = ResourceDatabase.getInstance();

    String titleText = rdb.getMovie(movieId).getName();
    if (customization.isTitleVisible() && titleText != null && titleText.length() > 0) {
      RectF titleRect = customization.getTitleRect();
      float titleLeft = titleRect.left * contentRect.width();
      float titleY = titleRect.top * contentRect.height();
      float titleRight = titleRect.right * contentRect.width();
      float titleRealWidth = titleRight - titleLeft;
      // The title starts at 12% of the content height with narrowed glyphs. If the measured text
      // is wider than the title rect, the size is divided by the overflow. A width of 600 in a 400
      // rect gives a factor of 1.5.
      float textSize = 0.12f * contentRect.height();
      labelPaint.setTextSize(textSize);
      labelPaint.setTextScaleX(0.8f);

      labelPaint.getTextBounds(titleText, 0, titleText.length(), textBounds);
      float textWidth = textBounds.width();
      float textScaleX = textWidth / titleRealWidth;

      // if needed fit inside title rect
      if (textScaleX > 1) {
        textSize = textSize / textScaleX;
        textWidth = textWidth / textScaleX;
        labelPaint.setTextSize(textSize);
      }

      // ascent() is negative, so subtracting it puts the top of the glyphs at the title rect's
      // top.
      float baseY = titleY - labelPaint.ascent();

      labelPaint.setStyle(Paint.Style.FILL);
      labelPaint.setStrokeWidth(0);
      labelPaint.setColor(customization.getTitleColor());
      bgCanvas.drawText(titleText, titleLeft, baseY, labelPaint);

      // A stroke pass over the fill draws the outline colour around the same glyphs.
      labelPaint.setStyle(Paint.Style.STROKE);
      labelPaint.setStrokeWidth(1.5f);
      labelPaint.setColor(customization.getTitleStrokeColor());
      bgCanvas.drawText(titleText, titleLeft, baseY, labelPaint);

      CustomizationOption renameOption = findOption(CustomizationType.RENAME, null);
      if (renameOption != null) {
        // The rename card covers the drawn title with 10 px of margin on each side. Its top is the
        // glyph top, shifted into view coordinates.
        cardItems.add(CardItem.createFromBounds(renameOption,
                                                contentRect.left + titleLeft - 10, labelPaint.ascent() + baseY + contentRect.top,
                                                textWidth + 20, textSize + labelPaint.descent(),
                                                getResources().getString(R.string.customization_rename)));
      }
    }

    ArrayList<ActorSlot> actorSlots = customization.getActors();

    // An actor comes either straight from the slot's id or from a movie track found by custId.
    // custId is set only in the second case, so only actors found that way can have body or head
    // cards.
    for (ActorSlot actorSlot : actorSlots) {
      String custId = null;
      Actor actor;
      if (actorSlot.getId() != null) {
        actor = rdb.getActor(actorSlot.getId());
      } else if (actorSlot.getCustId() != null && movie != null) {
        Track track = movie.findActorById(actorSlot.getCustId());
        if (track != null) {
          actor = ResourceDatabase.getInstance().getActor(track.getName());
          custId = actorSlot.getCustId();
        } else {
          actor = null;
        }
      } else {
        actor = null;
      }

      if (actor == null) {
        continue;
      }

      Body body = rdb.getBody(actor.getBodyId());
      BodyPose bodyPose = body.getPose(Pose.FRONT);

      Head head = rdb.getHead(actor.getHeadId());
      HeadPose headPose = head.getHeadPose(Pose.FRONT);

      Mouth mouth = rdb.getMouthOf(head);
      Eyes eyes = rdb.getEyesOf(head);

      // frameRect is relative to the content rect because parts are painted into the background
      // bitmap. Card positions add contentRect.left/top to convert to view coordinates.
      frameRect.left = (actorSlot.getBounds().left * contentRect.width());
      frameRect.right = (actorSlot.getBounds().right * contentRect.width());
      frameRect.top = (actorSlot.getBounds().top * contentRect.height());
      frameRect.bottom = (actorSlot.getBounds().bottom * contentRect.height());

      FaceLayoutCalculator.layoutFitted(faceLayout, body, headPose, mouth, eyes, frameRect, actor.getBodyHeightRatio(), actor.getHconX(), actor.getHconY());

      Bitmap bodyBitmap = ResourceImageManager.loadBitmap(bodyPose.getUri());
      matrix.reset();
      // The body is scaled uniformly so that its width matches the layout.
      float scale = faceLayout.bodyWidth / bodyBitmap.getWidth();
      matrix.postScale(scale, scale);

      // If a BODY option exists for this actor, the body goes into its own bitmap as a card and is
      // left out of the background.
      if (custId != null && hasOption(CustomizationType.BODY, custId)) {
        int scaledWidth = Math.max(1, (int)(bodyBitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, (int)(scale * bodyBitmap.getHeight()));
        Bitmap scaledBody = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        Canvas scaledBodyCanvas = new Canvas(scaledBody);
        scaledBodyCanvas.drawBitmap(bodyBitmap, matrix, null);

        cardItems.add(CardItem.createFromBitmap(findOption(CustomizationType.BODY, custId), scaledBody,
                                                faceLayout.bodyLeft + contentRect.left, faceLayout.bodyTop + contentRect.top,
                                                getResources().getString(R.string.customization_body)));
      } else {
        matrix.postTranslate(faceLayout.bodyLeft, faceLayout.bodyTop);
        bgCanvas.drawBitmap(bodyBitmap, matrix, null);
      }

      Bitmap headBitmap = ResourceImageManager.loadBitmap(headPose.getUri());
      matrix.reset();
      scale = faceLayout.headWidth / headBitmap.getWidth();
      matrix.postScale(scale, scale);

      // headCanvas is non-null only when the head became a card. Eyes and mouth are then drawn
      // into the head bitmap, offset from the head's origin, so they stay with it.
      Canvas headCanvas = null;

      if (custId != null && hasOption(CustomizationType.HEAD, custId)) {
        int scaledWidth = Math.max(1, (int)(headBitmap.getWidth() * scale));
        int scaledHeight = Math.max(1, (int)(scale * headBitmap.getHeight()));

        Bitmap scaledHead = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        headCanvas = new Canvas(scaledHead);
        headCanvas.drawBitmap(headBitmap, matrix, null);

        cardItems.add(CardItem.createFromBitmap(findOption(CustomizationType.HEAD, custId), scaledHead,
                faceLayout.headLeft + contentRect.left, faceLayout.headTop + contentRect.top,
                getResources().getString(R.string.customization_head)));
      } else {
        matrix.postTranslate(faceLayout.headLeft, faceLayout.headTop);
        bgCanvas.drawBitmap(headBitmap, matrix, null);
      }

      if (eyes != null) {
        EyesPose eyesPose = eyes.getEyesPose(EyesState.OPEN);
        if (eyesPose != null) {
          Bitmap eyesBitmap = ResourceImageManager.loadBitmap(eyesPose.getUri());
          matrix.reset();
          scale = faceLayout.eyesWidth / eyesBitmap.getWidth();
          matrix.postScale(scale, scale);

          if (headCanvas == null) {
            matrix.postTranslate(faceLayout.eyesLeft, faceLayout.eyesTop);
            bgCanvas.drawBitmap(eyesBitmap, matrix, null);
          } else {
            matrix.postTranslate(faceLayout.eyesLeft - faceLayout.headLeft, faceLayout.eyesTop - faceLayout.headTop);
            headCanvas.drawBitmap(eyesBitmap, matrix, null);
          }
        }
      }

      if (mouth != null) {
        // A small smile is used if the mouth has one, and a flat mouth otherwise.
        MouthPose mouthPose = mouth.getPose(MouthShape.SMILE_SMALL);
        if (mouthPose == null) {
          mouthPose = mouth.getPose(MouthShape.FLAT);
        }

        if (mouthPose != null) {
          Bitmap mouthBitmap = ResourceImageManager.loadBitmap(mouthPose.getUri());
          matrix.reset();
          scale = faceLayout.mouthWidth / mouthBitmap.getWidth();
          matrix.postScale(scale, scale);

          if (headCanvas == null) {
            matrix.postTranslate(faceLayout.mouthLeft, faceLayout.mouthTop);
            bgCanvas.drawBitmap(mouthBitmap, matrix, null);
          } else {
            matrix.postTranslate(faceLayout.mouthLeft - faceLayout.headLeft, faceLayout.mouthTop - faceLayout.headTop);
            headCanvas.drawBitmap(mouthBitmap, matrix, null);
          }
        }
      }
    }


  }

  /**
   * Find the first option of the specified type. If custId is set: find the first option for that custId.
   */
  private CustomizationOption findOption(CustomizationType type, String custId) {
    // Options are scanned in order, so the first match wins. A null custId matches an option of
    // any custId.
    for (int i=0; i<customization.getOptionCount(); i++) {
      CustomizationOption option = customization.getOption(i);
      if (option.getType() == type && (custId == null || custId.equals(option.getCustId()))) {
        return option;
      }
    }
    return null;
  }

  private boolean hasOption(CustomizationType type, String custId) {
    return findOption(type, custId) != null;
  }


  public void showMessage(String text) {
    // The bubble sits 10% of the movie rect's height below its top and is passed a duration of
    // 5000.
    int rectTop = getMovieRect().top + (int)(0.1f * getMovieRect().height());
    setFloatingMessage(new SpeechBubbleDrawer(this, rectTop, text), 5000);
  }

  /**
   * The offset from the last oval's centre to the label's baseline start, recomputed for each
   * highlighted card.
   */
  private float labelX, labelY;

  private void selectItem(int index) {
    selectedIndex = index;
    CardItem cardItem = cardItems.get(index);

    Bitmap bitmap = cardItem.bitmap;
    // Type 1 cards get a copy padded by 1% of the view's shorter side, with orange laid over it
    // all. Type 2 cards get an accent colour mask with the original at half alpha on top. Type 3
    // cards get a plain orange rectangle 1 px larger than their bounds.
    switch (cardItem.type) {
      case 1:
        if (bitmap != null) {
          int paddingPx = (int) (0.01f * Math.min(getWidth(), getHeight()));
          selectedBitmap = Bitmap.createBitmap(
                  bitmap.getWidth() + 2 * paddingPx,
                  bitmap.getHeight() + 2 * paddingPx, Bitmap.Config.ARGB_8888);

          Canvas canvas = new Canvas(selectedBitmap);

          canvas.drawBitmap(bitmap, paddingPx, paddingPx, null);

          canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), highlightPaint);

          selectedLeft = cardItem.bounds.left - paddingPx;
          selectedTop = cardItem.bounds.top - paddingPx;
        }
        break;
      case 2:
        if (bitmap != null) {
          selectedBitmap = BitmapHelper.applyColorMask(bitmap, ACCENT_COLOR);
          Paint paint = new Paint();
          paint.setAlpha(128);

          new Canvas(selectedBitmap).drawBitmap(bitmap, 0, 0, paint);
          selectedLeft = cardItem.bounds.left;
          selectedTop = cardItem.bounds.top;
        }
        break;
      case 3: {
        selectedBitmap = Bitmap.createBitmap((int)cardItem.bounds.width() + 1, (int)cardItem.bounds.height() + 1, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(selectedBitmap);

        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), highlightPaint);

        selectedLeft = cardItem.bounds.left;
        selectedTop = cardItem.bounds.top;
        break;
      }
      default:
    }

    // Selecting a card hides the callouts.
    highlightIndex = -1;

    invalidate();
  }

  private void clearSelection() {
    // Dropping the copy lets the card be drawn normally again.
    selectedIndex = -1;
    selectedBitmap = null;
    invalidate();
  }

  private void highlightNext() {
    if (cardItems.isEmpty()) {
      highlightIndex = -1;
    } else {
      int nextIndex;
      // The first highlight is a random card, and later ones follow list order. With 5 cards,
      // index 4 wraps to 0.
      if (highlightIndex == -1) {
        nextIndex = (int)(cardItems.size() * Math.random());
      } else {
        nextIndex = (highlightIndex + 1) % cardItems.size();
      }
      highlightItem(nextIndex);
    }
  }

  private void highlightItem(int index) {
    highlightIndex = index;
    highlightUntilMillis =  System.currentTimeMillis() + 3000;

    // A card without a label measures as empty text, and onDraw draws no label for it.
    String message = cardItems.get(index).label;
    if (message == null) {
      message = "";
    }

    // The text starts at 7% of the content height. The usable width is 90% of the last oval's
    // diameter, which is 0.432 of the content width for a 0.24 radius. Wider text is shrunk by the
    // overflow and measured again.
    float textSize = 0.07f * contentRect.height();
    messagePaint.setTextSize(textSize);
    messagePaint.getTextBounds(message, 0, message.length(), textBounds);
    float fontWidthAvail = (actionCircles[actionCircles.length - 1].radiusX * 0.9f * 2) * contentRect.width();
    float fontScale = textBounds.width() / fontWidthAvail;
    if (fontScale > 1) {
      textSize = textSize / fontScale;
      messagePaint.setTextSize(textSize);
      messagePaint.getTextBounds(message, 0, message.length(), textBounds);
    }

    // Shifts the text left by half its width and puts the baseline so that the glyph block sits
    // around the oval centre.
    labelX = - (textBounds.width()/2);
    labelY = (-messagePaint.ascent()) - textSize / 2;

    invalidate();
  }

  @Override
  public void setMovieSpec(MovieSpec movieSpec) {
    super.setMovieSpec(movieSpec);
    // Calls cancelFade after the player takes the new spec.
    cancelFade();
  }
}

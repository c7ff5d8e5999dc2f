/*
 * Coloring canvas that draws a base bitmap holding fills and strokes, then an overlay bitmap
 * holding the outline loaded from a file. initialize runs on the first draw to set sizes, bitmaps
 * and the FloodFiller; later calls clear the base and load a new outline. Touches either
 * flood-fill the base from the tapped pixel or draw crayon, eraser or rainbow strokes onto both
 * bitmaps. Strokes can be repeated as mirrored and rotated copies around the center, and every
 * segment is reported to the filler. The button listeners choose the tool and color, and
 * setSymmetry precomputes the matrices for the copies.
 */
package de.galnonia.colorized.ui.drawview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import de.galnonia.colorized.ButtonSizes;
import de.galnonia.colorized.ColorizedApplication;
import de.galnonia.colorized.support.ThumbnailRenderer;
import de.galnonia.colorized.support.Util;
import de.galnonia.colorized.trial.CacheHelper;
import de.galnonia.colorized.trial.ImageCache;
import de.galnonia.colorized.ui.drawview.button.ButtonKind;
import de.galnonia.colorized.ui.drawview.button.ButtonSelectListener;
import de.galnonia.colorized.ui.drawview.button.ButtonsLayout;
import de.galnonia.colorized.ui.drawview.button.ColorButton;
import de.galnonia.colorized.ui.drawview.button.ToggleListener;

public final class DrawView extends View implements View.OnTouchListener, ToggleListener, ButtonSelectListener {

    private ButtonsLayout toolButtons;
    private ButtonsLayout colorButtons;

    /**
     * Holds the number of copies per stroke: either 1 or an even count from 4 to 14 chosen by
     * setSymmetry.
     */
    private int symmetry;
    /**
     * Set by onToggle; copies are drawn only when this is true and symmetry is not 1.
     */
    private boolean symmetric;

    private String currentFileName;

    /**
     * The filler shares the pixel array of history, which wraps this bitmap; overlayHistory does
     * the same for the overlay.
     */
    private Bitmap baseBitmap;
    private PixelBuffer history;
    private Bitmap overlayBitmap;
    private PixelBuffer overlayHistory;
    private Canvas overlayCanvas;
    private Canvas baseCanvas;

    private float lastX;
    private float lastY;

    private int brushWidth;
    /**
     * Half the brush width plus one, added around each segment's redraw rectangle so the round
     * caps are repainted.
     */
    private int invalidatePadding;

    private float centerX;
    private float centerY;

    private boolean initialized = false;
    /**
     * Holds the fill color; strokes take their color from their paints instead.
     */
    private int color;

    private final Paint crayonPaint = new Paint();
    private final Paint rainbowPaint = new Paint();
    private FloodFiller filler = null;
    private boolean strokeEnabled = false;
    private boolean rainbow = false;
    /**
     * Set on the down event of a stroke tool and passed to markStroke only for the first segment
     * after it.
     */
    private boolean suppressStroke = false;

    /**
     * Stays -1 until initialize reads the laid-out size.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    private int fillSensitivity = 0;

    /**
     * Holds four floats per copy (start x, y, end x, y); 56 slots fit the maximum of 14 copies.
     */
    private final float[] symmetryPoints = new float[2 * 7 * 4];
    /**
     * Each row holds a 2x2 matrix {cos a, sin a, sin a, -cos a} built by setSymmetry; only rows 1
     * to symmetry-1 are read when drawing.
     */
    private final float[][] symmetryMatrix = new float[7 + 7][4];
    private boolean empty = false;
    private final float[] hsvBuffer = new float[3];

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setFocusableInTouchMode(true);
        setOnTouchListener(this);

        setSymmetry(1);
    }

    @Override
    public final void onButtonSelected(int color, ColorButton source) {
        switch (source.getKind()) {
            case FILL:
                this.color = color;
                break;
            case CRAYON:
                crayonPaint.setColor(color);
                crayonPaint.setStrokeWidth(brushWidth);
                crayonPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                break;
            case ERASER:
                crayonPaint.setColor(Color.TRANSPARENT);
                crayonPaint.setStrokeWidth(brushWidth * 2.5f);
                crayonPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                break;
        }
        // Every tool except FILL draws strokes.
        strokeEnabled = source.getKind() != ButtonKind.FILL;
        rainbow = source.getKind() == ButtonKind.RAINBOW_CRAYON;
    }

    /**
     * Paints the base white and then has history re-read it, so the pixels the filler works on
     * match the bitmap.
     */
    private void clearCanvas() {
        final Canvas bgCanvas = new Canvas(baseBitmap);
        bgCanvas.drawColor(Color.WHITE);
        history.readPixels();
    }

    @Override
    public final void onToggle(boolean symmetric) {
        this.symmetric = symmetric;
    }

    private void configurePaint(Paint paint) {
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(brushWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
    }

    public final Bitmap getBaseBitmap() {
        return baseBitmap;
    }

    /**
     * Stacks base and overlay in the same order as onDraw; viewWidth is -1 until initialize, so
     * this needs initialize to have run.
     */
    public final Bitmap getCombinedBitmap() {
        final Bitmap bmpCopy = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bmpCopy);
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        canvas.drawBitmap(overlayBitmap, 0, 0, null);
        return bmpCopy;
    }

    public final String getFileName() {
        return currentFileName;
    }

    public final Bitmap getOverlayBitmap() {
        return overlayBitmap;
    }

    /**
     * The first call derives the sizes from the laid-out view; for example, a width of 720 gives
     * brushWidth max(3, 5) = 5 and a padding of 5/2+1 = 3. Cached bitmaps are reused only when
     * they exactly match the view size, and fresh ones are built otherwise. Later calls keep the
     * bitmaps, clear the base and load the selected outline.
     */
    public final void initialize(String selection) {

        boolean backgroundLoaded = false;

        if (!initialized) {
            viewWidth = getWidth();
            viewHeight = getHeight();

            centerX = viewWidth / 2f;
            centerY = viewHeight / 2f;

            brushWidth = Math.max(3, viewWidth / 128);
            invalidatePadding = brushWidth / 2 + 1;

            configurePaint(crayonPaint);
            configurePaint(rainbowPaint);

            rainbowPaint.setColor(Color.RED);

            final ColorizedApplication app = (ColorizedApplication) getContext().getApplicationContext();
            final ImageCache cache = app.getStorage();

            // The cached background is loaded through CacheHelper only when the cache does not
            // hold it yet.
            if (cache.getBackgroundBitmap() == null) {
                CacheHelper.loadBackground(app);
            }
            Bitmap background = cache.getBackgroundBitmap();

            if (background == null || background.getWidth() != viewWidth || background.getHeight() != viewHeight) {
                baseBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                history = new PixelBuffer(baseBitmap);
                clearCanvas();
            } else {
                history = PixelBuffer.fromBitmap(background);
                baseBitmap = history.getBitmap();
            }
            // The filler writes its fills straight into history's pixels, and
            // history.writeToBitmap later copies them to the base bitmap.
            filler = new FloodFiller(viewWidth, viewHeight, history.pixels, fillSensitivity);
            cache.recycleBackground();

            Bitmap overlay = cache.getForegroundBitmap();
            String overlayFileName = cache.getForegroundName();
            if (overlay == null || overlay.getWidth() != viewWidth || overlay.getHeight() != viewHeight) {
                overlayBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                overlayCanvas = new Canvas(overlayBitmap);
                overlayHistory = new PixelBuffer(overlayBitmap);
                overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                // With no cached foreground name, the default outline is loaded.
                if (Util.isBlank(overlayFileName)) overlayFileName = "fish.zlk";

                loadFile(overlayFileName);
            } else {
                overlayHistory = PixelBuffer.fromBitmap(overlay);
                overlayBitmap = overlayHistory.getBitmap();
                overlayCanvas = new Canvas(overlayBitmap);
                // Reusing a cached overlay counts as loaded, which later marks the view as empty.
                backgroundLoaded = true;
            }
            // The base canvas is created only here, after either branch has settled on baseBitmap.
            baseCanvas = new Canvas(baseBitmap);

            cache.recycleForeground();

            initialized = true;
        } else {
            // A later call clears the base to white and clears the filler's marks before loading
            // the new outline.
            clearCanvas();
            filler.clearDirty();
            loadFile(selection);
            backgroundLoaded = selection == null;
        }

        // empty is true when the first call reused a cached overlay or a later call passed a null
        // selection, and it is passed to both button layouts.
        this.empty = backgroundLoaded;

        if (colorButtons != null) {
            colorButtons.refreshButtons(empty);
        }
        if (toolButtons != null) {
            toolButtons.refreshButtons(empty);
            toolButtons.resetSelection();
        }

        // Each initialize starts an asynchronous fill against the current overlay buffer.
        filler.fillAsync(overlayHistory);
        invalidate();
    }

    /**
     * Keeps a coordinate within 0..renderArea-1; for example, 720 on a 720-pixel width becomes 719
     * and -3 becomes 0.
     */
    private static int clamp(int value, int renderArea) {
        if (value < 0)
            return 0;
        else if (value >= renderArea)
            return renderArea - 1;
        else
            return value;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Setup is deferred to the first draw because the view size is only known after layout; it
        // uses the default outline.
        if (!initialized) {
            initialize("fish.zlk");
        }
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        canvas.drawBitmap(overlayBitmap, 0, 0, null);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // The measured width is reduced by the last button's width from ButtonSizes, keeping the
        // original mode.
        final int width = MeasureSpec.makeMeasureSpec(widthSize - ButtonSizes.getLastButtonWidth(), widthMode);

        super.onMeasure(width, heightMeasureSpec);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A stroke tool draws nothing on down. The first segment runs from lastX and
                // lastY, which this event sets at the end of onTouch, to the next move or up
                // position.
                if (strokeEnabled) {
                    suppressStroke = true;
                } else {
                    final float x = event.getX();
                    final float y = event.getY();
                    if (initialized) {
                        // The tap is clamped into the view, and the fill is computed after
                        // re-reading the overlay buffer, then copied to the base bitmap.
                        int px = clamp(Math.round(x), getWidth());
                        int py = clamp(Math.round(y), getHeight());
                        filler.floodFill(px, py, color, overlayHistory.readPixels());
                        history.writeToBitmap();
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (strokeEnabled) {
                    // Slot 0 holds the original segment; the copies are written after it.
                    symmetryPoints[0] = lastX;
                    symmetryPoints[1] = lastY;
                    symmetryPoints[2] = event.getX();
                    symmetryPoints[3] = event.getY();

                    int iterations = 1;
                    if (symmetric && symmetry != 1) {
                        if (symmetry <= 14) {
                            // rotate the stroke around the view center once per reflection
                            symmetryPoints[0] -= centerX;
                            symmetryPoints[1] -= centerY;
                            symmetryPoints[2] -= centerX;
                            symmetryPoints[3] -= centerY;

                            final float[] points = symmetryPoints;
                            final float[][] matrix = symmetryMatrix;
                            int n = 4;
                            // Each copy comes from the previous one through matrix[i], mapping (x,
                            // y) to (cos a·x + sin a·y, sin a·x − cos a·y), which mirrors it
                            // across a line through the center at (i+1)·unit + 90°. Two such
                            // mirrors one unit apart give a rotation by 2·unit, so the copies
                            // alternate between mirrored and rotated. With symmetry 6, n ends at
                            // 24, giving six segments.
                            for (int i = 1; i < symmetry; i++, n += 4) {
                                float ax = points[n - 4];
                                float ay = points[n - 3];
                                float bx = points[n - 2];
                                float by = points[n - 1];

                                points[n] = matrix[i][0] * ax + matrix[i][1] * ay;
                                points[n + 1] = ax * matrix[i][2] + ay * matrix[i][3];
                                points[n + 2] = matrix[i][0] * bx + matrix[i][1] * by;
                                points[n + 3] = bx * matrix[i][2] + by * matrix[i][3];
                            }

                            // Moves the points back from center-relative coordinates: even indices
                            // are x and get centerX, odd ones are y and get centerY, and k
                            // alternates between the two.
                            for (int i = 0, k = 1; i < n; i++) {
                                points[i] += k == 1 ? centerX : centerY;
                                k = k == 1 ? 0 : 1;
                            }
                        }

                        iterations = symmetry;
                    }

                    final Paint paint = rainbow ? rainbowPaint : crayonPaint;
                    final int padding = invalidatePadding;

                    for (int index = 0; index < iterations; ++index) {
                        final int offset = index * 4;

                        float sx = symmetryPoints[offset];
                        float sy = symmetryPoints[offset + 1];
                        float ex = symmetryPoints[offset + 2];
                        float ey = symmetryPoints[offset + 3];

                        // A zero-length segment is drawn as a point instead of a line.
                        if (sx == ex && sy == ey) {
                            overlayCanvas.drawPoint(sx, sy, paint);
                            baseCanvas.drawPoint(sx, sy, paint);
                        } else {
                            overlayCanvas.drawLine(sx, sy, ex, ey, paint);
                            baseCanvas.drawLine(sx, sy, ex, ey, paint);
                        }

                        if (rainbow) {
                            // Hue advances one degree for each drawn copy and wraps at 360; for
                            // example, 359.5 becomes 0.5 after the step.
                            Color.colorToHSV(rainbowPaint.getColor(), hsvBuffer);
                            hsvBuffer[0] += 1;
                            if (hsvBuffer[0] >= 360f) {
                                hsvBuffer[0] -= 360f;
                            }
                            rainbowPaint.setColor(Color.HSVToColor(hsvBuffer));
                        }

                        // The filler receives each copy's segment and stroke width, so fills
                        // respect the drawn lines.
                        filler.markStroke(sx, sy, ex, ey, paint.getStrokeWidth(), suppressStroke);
                        int invalidateLeft;
                        int invalidateRight;
                        int invalidateTop;
                        int invalidateBottom;

                        // The redraw box is the segment's rounded bounds; for example, sx 10.2 and
                        // ex 4.7 give left round(4.2) = 4 and right round(10.7) = 11, before
                        // padding is applied.
                        if (sx < ex) {
                            invalidateLeft = Math.round(sx - 0.5f);
                            invalidateRight = Math.round(ex + 0.5f);
                        } else {
                            invalidateLeft = Math.round(ex - 0.5f);
                            invalidateRight = Math.round(sx + 0.5f);
                        }

                        if (sy < ey) {
                            invalidateTop = Math.round(sy - 0.5f);
                            invalidateBottom = Math.round(ey + 0.5f);
                        } else {
                            invalidateTop = Math.round(ey - 0.5f);
                            invalidateBottom = Math.round(sy + 0.5f);
                        }
                        invalidate(invalidateLeft - padding, invalidateTop - padding, invalidateRight + padding, invalidateBottom + padding);
                    }
                    // This is cleared only after all copies, so every copy of the first segment
                    // gets the same flag.
                    suppressStroke = false;
                }
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /**
     * Clears the overlay and renders the named outline into it. A blank name, "-" or a failed
     * render leaves the overlay transparent and records "-" as the file name. Either way,
     * overlayHistory re-reads the overlay afterwards.
     */
    private void loadFile(String selection) {

        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        if (Util.isBlank(selection) || "-".equals(selection) || !ThumbnailRenderer.drawThumbnail(getContext(), selection, overlayCanvas, viewWidth, viewHeight)) {
            currentFileName = "-";
        } else {
            currentFileName = selection;
        }

        overlayHistory.readPixels();
    }

    public final void setButtonLayouts(ButtonsLayout toolButtons, ButtonsLayout colorButtons) {
        this.toolButtons = toolButtons;
        this.colorButtons = colorButtons;
    }

    /**
     * null leaves the sensitivity unchanged. If the filler does not exist yet, it receives
     * fillSensitivity when initialize creates it.
     */
    public final void setFillSensitivity(Integer sensitivity) {
        if (sensitivity != null) {
            fillSensitivity = sensitivity;
            if (filler != null) {
                filler.setAlphaThreshold(fillSensitivity);
            }
        }
    }

    /**
     * Values up to 1 turn copies off. Values of 2, 3 or above 14 become 6, and odd counts round
     * up: 5 becomes 6 and 13 becomes 14. For 6, unit is 60° and row i mirrors across a line at
     * (i+1)·60° + 90°.
     */
    public final void setSymmetry(int symmetry) {
        if (symmetry > 1) {
            this.symmetry = (symmetry < 4 || symmetry > 14) ? 6 : symmetry;
            if (this.symmetry % 2 != 0) {
                this.symmetry++;
            }

            final double unit = Math.PI * 2d / this.symmetry;

            for (int i = 0; i < this.symmetry; ++i) {
                final double angle = ((i + 1) * unit + Math.PI / 2d) * 2d;

                symmetryMatrix[i][0] = (float) Math.cos(angle);
                symmetryMatrix[i][1] = (float) Math.cos(angle - Math.PI / 2d);
                symmetryMatrix[i][2] = (float) Math.sin(angle);
                symmetryMatrix[i][3] = (float) Math.sin(angle - Math.PI / 2d);
            }
        } else {
            this.symmetry = 1;
        }
    }

}

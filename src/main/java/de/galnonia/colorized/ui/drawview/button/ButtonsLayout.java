/*
 * Builds and recolors a grid of color buttons sized to the space it is measured in. The first
 * measure fixes the row and column counts from the last button size, builds one ColorButton per
 * cell and registers them with ButtonManager; the grid is not rebuilt later. With the arrow
 * option, the bottom-left cell holds the arrow image button, the cell above it swaps between the
 * caleidoscope toggle and a reserved fill button, and colors come from a fixed palette.
 * refreshButtons sets each button's kind and color for caleidoscopic or plain mode.
 */
package de.galnonia.colorized.ui.drawview.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import de.galnonia.colorized.ButtonSizes;
import de.galnonia.colorized.R;
import de.galnonia.colorized.ResourceIds;
import de.galnonia.colorized.ui.drawview.DrawView;
import de.galnonia.colorized.ui.wrappingslidingdrawer.WrappingSlidingDrawer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ButtonsLayout extends TableLayout
{
	/**
	 * Nine fixed colors, used in order when the arrow is present; buttons beyond these get random
	 * hues.
	 */
	private static final List palette = Arrays.asList(new Integer[] 
        { Color.parseColor("#ffef00") 
        , Color.parseColor("#ef1514")
        , Color.parseColor("#006ecd")
        , Color.parseColor("#ffffff")
        , Color.parseColor("#000000")
        , Color.parseColor("#00a52f")
        , Color.parseColor("#ff9900")
        , Color.parseColor("#9933cc")
        , Color.parseColor("#808080")
        }
    );

	private static final int backgroundColor = Color.rgb(220, 220, 220);

    /**
     * Set after the first measure builds the grid; from then on the counts and the buttons stay
     * fixed.
     */
    private boolean built = false;
    private final ImageButton arrowButton;
    private CaleidoscopeButton caleidoscopeButton;
    private boolean caleidoscopic = true;
    private final int maxColumns;
    private int measuredHeight;
    private ColorButton reservedButton;
    private DrawView drawView;
    private WrappingSlidingDrawer drawer;
    private int columnCount;
    private int rowCount;

    public ButtonsLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setBackgroundColor(backgroundColor);

        // Index 0 is the column limit, default 4, and index 1 turns the arrow button on, default
        // off.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.resourceIds);
        this.maxColumns = a.getInt(0, 4);
        if (a.getBoolean(1, false))
        {
            arrowButton = new ImageButton(context);
            arrowButton.setPadding(0, 0, 0, 0);
            arrowButton.setBackgroundColor(backgroundColor);
            arrowButton.setImageResource(R.drawable.arrow);
        }
        else
        {
            arrowButton = null;
        }
        // Returns the typed array to the system; none of its values are read after this.
        a.recycle();
    }

    /**
     * Activates the ColorButton in the first row's first cell, which notifies its listener, and
     * clears the mark on every other ColorButton; children that are not ColorButtons are skipped.
     */
    public final void resetSelection()
    {
        for (int rc = 0; rc < this.getChildCount(); rc++)
        {
            View v = this.getChildAt(rc);
            if (v instanceof TableRow)
            {
                TableRow r = (TableRow) v;
                for (int cc = 0; cc < r.getChildCount(); cc++)
                {
                    View b = r.getChildAt(cc);
                    if (b instanceof ColorButton)
                    {
                        ColorButton cb = (ColorButton) b;
                        if ((rc == 0) && (cc == 0))
                        {
                            cb.activate();
                        }
                        else
                        {
                            cb.setActive(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Relies on the counts set by onMeasure, so it must run after them. With the arrow, the
     * caleidoscope button is made first; its setListener already reports its state to the draw
     * view.
     */
    private void buildButtons()
    {
        final List buttons = new ArrayList();
        final boolean arrowAvailable = (this.arrowButton != null);
        if (arrowAvailable)
        {
            this.caleidoscopeButton = new CaleidoscopeButton(this.getContext());
            this.caleidoscopeButton.setListener(this.drawView);
            this.caleidoscopeButton.setCaleidoscopic(this.caleidoscopic);
        }
        for (int cc, rc = 0; rc < this.rowCount; rc++)
        {
            final TableRow row = new TableRow(this.getContext());
            for (cc = 0; cc < this.columnCount; cc++)
            {
                if (isArrowCell(arrowAvailable, rc, cc))
                {
                    addToRow(this.arrowButton, row);
                }
                else
                {
                    // The label is column/row, e.g. 2/1 for the third cell of the second row.
                    final ColorButton button = new ColorButton(this.getContext(), "" + cc + "/" + rc, ButtonKind.FILL, this.drawView);                    

                    // The reserved cell's button is kept so refreshButtons can swap it with the
                    // caleidoscope button.
                    if (isReservedCell(arrowAvailable, rc, cc))
                    {
                        reservedButton = button;
                        reservedButton.setKind(ButtonKind.FILL);
                    }

                    button.setDrawer(this.drawer);
                    buttons.add(button);
                    // Ids start at 1 and are unique per cell: with 4 columns, row 1 column 2 gets
                    // 1*4+2+1 = 7.
                    button.setId(rc * this.columnCount + cc + 1);
                    row.addView(button);
                }
            }
            this.addView(row);
        }
        // The recent list is filled only when the arrow exists.
        ButtonManager.getInstance().register(buttons, arrowAvailable);
    }

    /**
     * Without the arrow, buttons get evenly spaced hue wheels: the first parts at firstBrightness,
     * the last part at lastBrightness.
     */
    private void distributeColors(List list, float firstBrightness, float lastBrightness)
    {
        if (  (list == null)
           || list.isEmpty()
           )
        {
            return;
        }
        if (this.arrowButton == null)
        {
            // Large sets get three hue wheels; e.g. 24 buttons give parts 0–7 at half saturation
            // and 8–15 at full saturation, both at firstBrightness, and 16–23 at lastBrightness.
            if (list.size() > 20)
            {
                int thirdPartSize = Math.round(list.size()/3f);
                int thirdPartEnd = thirdPartSize * 2;
                assignHues(list.subList(0, thirdPartSize), 0.5f, firstBrightness);
                assignHues(list.subList(thirdPartSize, thirdPartEnd), 1.0f, firstBrightness);
                assignHues(list.subList(thirdPartEnd, list.size()), 1.0f, lastBrightness);
            }
            else
            {
                // Smaller sets split in two, and an odd count puts the extra button in the second
                // half, e.g. 9 gives 4 and 5.
                int halfSize = list.size()/2;
                assignHues(list.subList(0, halfSize), 1.0f, firstBrightness);
                assignHues(list.subList(halfSize, list.size()), 1.0f, lastBrightness);
            }
        }
        else
        {
            // Copies the palette so that the random extras leave the shared list unchanged.
            final List colors = new ArrayList(palette);
            if (colors.size() < list.size())
            {
                final float[] hsv = new float[] { 0f, 0.5f, 1f };
                final Random rnd = new Random();
                while (colors.size() < list.size())
                {
                    // Picks a random hue from 0 to 359 at half saturation and full brightness, so
                    // these colors differ between calls.
                    hsv[0] = rnd.nextInt(360);
                    colors.add(Integer.valueOf(Color.HSVToColor(hsv)));
                }
            }
            for (int i = 0; i < list.size(); i++)
            {
                ColorButton b = (ColorButton) list.get(i);
                int color = ((Integer) colors.get(i)).intValue();
                if (  (b.getKind() == ButtonKind.CRAYON) 
                   && (color == Color.WHITE)
                   )
                {
                    /*
                       white crayons are shown as light grey instead.
                    */
                    color = 0xffcccccc;
                }
                b.setColor(color);
            }
        }
    }

    /**
     * Spreads hues evenly from 0; e.g. 4 buttons get 0, 90, 180 and 270 degrees.
     */
    private static void assignHues(List list, float saturation, float brightness)
    {
        if (list.isEmpty())
        {
            return;
        }
        float delta = 360f/list.size();
        float[] hsv = new float[] { 0f, saturation, brightness };

        for (Iterator i = list.iterator(); i.hasNext();)
        {
            ColorButton b = (ColorButton) i.next();
            int color = Color.HSVToColor(hsv);
            b.setColor(color);
            hsv[0] += delta;
        }
    }

    /**
     * Valid only when the arrow option is on; otherwise it throws IllegalStateException.
     */
    public final View getArrowButton()
    {
        if (this.arrowButton == null)
        {
            throw new IllegalStateException();
        }
        return this.arrowButton;
    }

    /**
     * Expects a built grid, since it reads rows by index. In caleidoscopic mode, column 0 and the
     * left half of the columns hold crayons and the rest hold fills; in plain mode every cell is a
     * fill. Crayons and fills are then colored as two separate groups.
     */
    public final void refreshButtons(boolean caleidoscopic)
    {
        final boolean arrowAvailable = (this.arrowButton != null);
        final List crayons = new ArrayList();
        final List fills = new ArrayList();
        for (int rc = 0; rc < this.rowCount; rc++)
        {
            final TableRow row = (TableRow) this.getChildAt(rc);
            for (int cc = 0; cc < this.columnCount; cc++)
            {
                if (isReservedCell(arrowAvailable, rc, cc))
                {
                    // Column 0 is replaced by the toggle or by the reserved button, whichever the
                    // mode shows.
                    row.removeViewAt(cc);
                    addToRow(caleidoscopic ? this.caleidoscopeButton : this.reservedButton, row);
                    // The reserved button leaves the recent list while hidden and rejoins it
                    // otherwise.
                    ButtonManager.getInstance().updateRecent(caleidoscopic, this.reservedButton);
                    // The reserved button is colored with the fills even while it is hidden.
                    fills.add(this.reservedButton);
                }
                else if (caleidoscopic)
                {
                    // With the arrow, column 0 three rows from the bottom becomes the rainbow
                    // crayon; it joins neither group, so its color stays as it was.
                    boolean rainbowCell = arrowAvailable 
                            && (rc == (this.rowCount - 3)) 
                       && (cc == 0);
                    if (rainbowCell)
                    {
                        ((ColorButton) row.getChildAt(cc)).setKind(ButtonKind.RAINBOW_CRAYON);
                    }
                    else if (isArrowCell(arrowAvailable, rc, cc))
                    {
                        // the arrow button stays as it is
                    }
                    else
                    {
                        ColorButton cb = (ColorButton) row.getChildAt(cc);
                        if ((cc == 0) 
                           || (cc < (this.columnCount / 2))
                           )
                        {                
                            // In the last row, crayon cells from column columnCount/2 - 1 on
                            // become erasers; with 4 columns that is column 1. Erasers are still
                            // colored with the crayons.
                            cb.setKind(((rc + 1) >= this.rowCount) && ((cc + 1) >= (this.columnCount / 2)) ? ButtonKind.ERASER : ButtonKind.CRAYON);
                            crayons.add(cb);
                        }
                        else
                        {
                            cb.setKind(ButtonKind.FILL);
                            fills.add(cb);
                        }
                    }
                }
                else
                {
                    if (isArrowCell(arrowAvailable, rc, cc))
                    {
                        // The arrow cell has no ColorButton to change.
                        continue;
                    }
                    ColorButton cb = (ColorButton) row.getChildAt(cc);
                    cb.setKind(ButtonKind.FILL);
                    fills.add(cb);
                }
            }
        }
        // These brightness values only matter without the arrow button. With it, the palette is
        // used.
        distributeColors(crayons, 0.9f, 0.4f);
        distributeColors(fills, 1f, 0.5f);
    }

    /**
     * A View can have only one parent, and adding one that is still attached throws. So it is
     * detached from its old row first. It goes into column 0, the only cell both callers fill.
     */
    private static void addToRow(View button, TableRow row)
    {
        if (button.getParent() instanceof TableRow)
        {
            ((TableRow) button.getParent()).removeView(button);
        }
        row.addView(button, 0);
    }

    /**
     * The second row from the bottom in column 0, and only when the arrow exists.
     */
    private boolean isReservedCell(final boolean arrowAvailable, final int rc, final int cc)
    {
        return arrowAvailable && (rc == (this.rowCount - 2)) && (cc == 0);
    }

    /**
     * The bottom row in column 0, and only when the arrow exists.
     */
    private boolean isArrowCell(final boolean arrowAvailable, final int rc, final int cc)
    {
        return arrowAvailable && (rc == (this.rowCount - 1)) && (cc == 0);
    }

    /**
     * Rows are the height divided by the last button height, e.g. 400 by 80 gives 5. Columns are
     * the width divided by the button width, capped by maxColumns, e.g. 300 by 64 gives 4. The
     * reported width covers exactly those columns.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        this.measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        if (!this.built)
        {
            this.rowCount = this.measuredHeight / ButtonSizes.getLastButtonHeight();
        }

        // Both dimensions must be bounded, because the grid is derived from them.
        if ((widthMode == MeasureSpec.UNSPECIFIED) || (heightMode == MeasureSpec.UNSPECIFIED))
        {
            throw new RuntimeException("ButtonsLayout cannot have UNSPECIFIED dimensions");
        }
        else if (!this.built)
        {
            this.columnCount = Math.min(widthSize / ButtonSizes.getLastButtonWidth(), this.maxColumns);
        }
        int measuredWidth = this.columnCount * ButtonSizes.getLastButtonWidth();
        // Built only once, so later size changes keep the original grid and its counts.
        if (!this.built)
        {
            this.buildButtons();
            this.built = true;
        }
        // The height passes through with the parent's mode, while the width is replaced by the
        // grid width.
        super.onMeasure(MeasureSpec.makeMeasureSpec(measuredWidth, widthMode), MeasureSpec.makeMeasureSpec(this.measuredHeight, heightMode));
    }

    public final void setDrawView(DrawView drawView)
    {
        this.drawView = drawView;
    }

    public final void setDrawer(WrappingSlidingDrawer drawer)
    {
        this.drawer = drawer;
    }

    /**
     * False until the grid is built with the arrow, because only then does the caleidoscope button
     * exist.
     */
    public final boolean isCaleidoscopic()
    {
        return (this.caleidoscopeButton != null) && this.caleidoscopeButton.isCaleidoscopic();
    }

    /**
     * Also kept for the caleidoscope button that the first measure builds.
     */
    public final void setCaleidoscopic(boolean caleidoscopic)
    {
        this.caleidoscopic = caleidoscopic;
        if (this.caleidoscopeButton != null)
        {
            this.caleidoscopeButton.setCaleidoscopic(caleidoscopic);
        }
    }
}

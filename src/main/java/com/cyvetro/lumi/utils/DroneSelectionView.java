/*
 * Animates four copies of a drone icon from a shared start point, centred on the bottom edge of
 * the view, to destinations set with setDronePosition, and draws each drone's name beside it.
 * onMeasure fixes the start point and each drone's per-step distance. moveDrone advances one drone
 * by one step and requests a redraw, and onDraw draws all four drones and then calls
 * droneKeepMoving, which steps each moving drone that has not arrived; this draw-and-step loop
 * continues until the drones reach their destinations. A listener receives positions after every
 * step and a selection when a held drone is released. The paints exist only after the first
 * measure, so moveDrone, holdingDrone and releaseDrone need it to have run.
 */
package com.cyvetro.lumi.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyvetro.lumi.R;

/**
 * Drone selection view
 *
 */
public class DroneSelectionView extends View
{
    private int layoutWidth = 0;
    private int layoutHeight = 0;
    /**
     * Subtracted from y in setDronePosition to turn outer coordinates into this view's
     * coordinates.
     */
    private int layoutTopMargin = 0;
    /**
     * Pixel width of the decoded bitmap, used to centre the start point; droneSize, read from
     * resources, only places the names.
     */
    private int droneWidth = 0;
    private int droneSize = 0;

    /**
     * Top-left of every drone before it moves.
     */
    private int droneStartX = 0;
    private int droneStartY = 0;

    /**
     * Destinations already in view coordinates, read by onMeasure to size the steps and by
     * droneKeepMoving to detect arrival.
     */
    private int drone1DestinationX = 0;
    private int drone1DestinationY = 0;

    private int drone2DestinationX = 0;
    private int drone2DestinationY = 0;

    private int drone3DestinationX = 0;
    private int drone3DestinationY = 0;

    private int drone4DestinationX = 0;
    private int drone4DestinationY = 0;

    /**
     * Per-step distances in pixels, never negative; moveDrone gives each drone its direction.
     */
    private int moveDrone1X = 0;
    private int moveDrone1Y = 0;

    private int moveDrone2X = 0;
    private int moveDrone2Y = 0;

    private int moveDrone3X = 0;
    private int moveDrone3Y = 0;

    private int moveDrone4X = 0;
    private int moveDrone4Y = 0;

    /**
     * Current top-left of each drone as drawn.
     */
    private int drone1X = 0;
    private int drone1Y = 0;

    private int drone2X = 0;
    private int drone2Y = 0;

    private int drone3X = 0;
    private int drone3Y = 0;

    private int drone4X = 0;
    private int drone4Y = 0;

    /**
     * Set by moveDrone and cleared only by resetDrone; while a flag is set, each draw steps that
     * drone toward its destination.
     */
    private boolean isMoveDrone1 = false;
    private boolean isMoveDrone2 = false;
    private boolean isMoveDrone3 = false;
    private boolean isMoveDrone4 = false;

    /**
     * Set by holdingDrone and cleared by releaseDrone, which reports a selection only when the
     * flag was set.
     */
    private boolean isHoldingDrone1 = false;
    private boolean isHoldingDrone2 = false;
    private boolean isHoldingDrone3 = false;
    private boolean isHoldingDrone4 = false;

    private Bitmap bmpDrone1;
    private Bitmap bmpDrone2;
    private Bitmap bmpDrone3;
    private Bitmap bmpDrone4;
    private String droneName1;
    private String droneName2;
    private String droneName3;
    private String droneName4;
    private Paint paintDrone1;
    private Paint paintDrone2;
    private Paint paintDrone3;
    private Paint paintDrone4;
    private Paint paintText;
    private int mDroneSource;
    private DroneSelectionViewListener droneSelectionViewListener;
    private Rect textBound1;
    private Rect textBound2;
    private Rect textBound3;
    private Rect textBound4;
    private int textWidth1;
    private int textWidth2;
    private int textWidth3;
    private int textWidth4;

    /**
     * Dividing each distance by 25 and rounding up makes every drone arrive in at most 25 steps on
     * both axes together, whatever the distance, so the path stays close to a straight line.
     */
    private final int DRONE_MOVE_SPEED = 25;

    public DroneSelectionView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        if(!isInEditMode())
        {
            init();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        layoutHeight = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(layoutWidth, layoutHeight);

        // With a 1080 px layout and a 120 px bitmap the start x is 480; a y equal to the height
        // puts the icon's top on the bottom edge, just out of view.
        droneStartX = (int)((layoutWidth / 2.0f) - (droneWidth / 2.0f));
        droneStartY = layoutHeight;

        // Steps are rounded up to whole pixels, so a distance under 25 px still moves. For example,
        // 510 / 25 = 20.4 becomes 21, and the clamp in moveDrone absorbs the overshoot.
        // Destinations must already be set through setDronePosition, because the steps are fixed
        // here.
        moveDrone1X = (int)Math.ceil(Math.abs(drone1DestinationX - droneStartX) / (float)DRONE_MOVE_SPEED);
        // With a start y of 1200 and a destination y of 400 the step is 800 / 25 = 32, so the
        // drone rises in 25 steps.
        moveDrone1Y = (int)Math.ceil(Math.abs(drone1DestinationY - droneStartY) / (float)DRONE_MOVE_SPEED);

        moveDrone2X = (int)Math.ceil(Math.abs(drone2DestinationX - droneStartX) / (float)DRONE_MOVE_SPEED);
        moveDrone2Y = (int)Math.ceil(Math.abs(drone2DestinationY - droneStartY) / (float)DRONE_MOVE_SPEED);

        moveDrone3X = (int)Math.ceil(Math.abs(drone3DestinationX - droneStartX) / (float)DRONE_MOVE_SPEED);
        moveDrone3Y = (int)Math.ceil(Math.abs(drone3DestinationY - droneStartY) / (float)DRONE_MOVE_SPEED);

        moveDrone4X = (int)Math.ceil(Math.abs(drone4DestinationX - droneStartX) / (float)DRONE_MOVE_SPEED);
        moveDrone4Y = (int)Math.ceil(Math.abs(drone4DestinationY - droneStartY) / (float)DRONE_MOVE_SPEED);

        // Recreated on every measure, so an alpha set by holdingDrone or releaseDrone returns to
        // opaque 255 after a relayout.
        paintDrone1 = new Paint();
        paintDrone2 = new Paint();
        paintDrone3 = new Paint();
        paintDrone4 = new Paint();
        paintText = new Paint();
        paintText.setColor(Color.WHITE);

        // If the dimension is missing, the stack trace is printed and the paint keeps its default
        // text size.
        try
        {
            paintText.setTextSize(getResources().getDimensionPixelSize(R.dimen.drone_selection_text_size));
        }
        catch(Resources.NotFoundException e)
        {
            e.printStackTrace();
        }

        textBound1 = new Rect();
        textBound2 = new Rect();
        textBound3 = new Rect();
        textBound4 = new Rect();

        // A measure sends the drones back to the start and clears their names only while none has
        // begun moving, so a relayout keeps the drones shown where they are, with their names.
        if(!isMoveDrone1 && !isMoveDrone2 && !isMoveDrone3 && !isMoveDrone4)
        {
            initDronePosition();
        }
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The bitmaps are null in the layout editor, where init is skipped, so nothing is drawn
        // there.
        if(bmpDrone1 != null && bmpDrone2 != null && bmpDrone3 != null && bmpDrone4 != null)
        {
            canvas.save();

            Matrix transform_1 = new Matrix();
            transform_1.postTranslate(drone1X, drone1Y);
            // An alpha of 0 marks a released drone and draws it with no paint, fully opaque; a
            // held drone's alpha of 50 draws it faint.
            canvas.drawBitmap(bmpDrone1, transform_1, paintDrone1.getAlpha() == 0 ? null : paintDrone1);
            // Names for drones 1, 2 and 4 end at the icon's left edge, and drone 3's name starts
            // at its right edge. The baseline is half the drone size plus half the text size below
            // the top: with a drone size of 60 and a text size of 40 that is y + 50.
            canvas.drawText(droneName1, drone1X - textWidth1, drone1Y + (droneSize / 2) + (paintText.getTextSize() / 2.0f), paintText);

            Matrix transform_2 = new Matrix();
            transform_2.postTranslate(drone2X, drone2Y);
            canvas.drawBitmap(bmpDrone2, transform_2, paintDrone2.getAlpha() == 0 ? null : paintDrone2);
            canvas.drawText(droneName2, drone2X - textWidth2, drone2Y + (droneSize / 2) + (paintText.getTextSize() / 2.0f), paintText);

            Matrix transform_3 = new Matrix();
            transform_3.postTranslate(drone3X, drone3Y);
            canvas.drawBitmap(bmpDrone3, transform_3, paintDrone3.getAlpha() == 0 ? null : paintDrone3);
            canvas.drawText(droneName3, drone3X + droneSize, drone3Y + (droneSize / 2) + (paintText.getTextSize() / 2.0f), paintText);

            Matrix transform_4 = new Matrix();
            transform_4.postTranslate(drone4X, drone4Y);
            canvas.drawBitmap(bmpDrone4, transform_4, paintDrone4.getAlpha() == 0 ? null : paintDrone4);
            canvas.drawText(droneName4, drone4X - textWidth4, drone4Y + (droneSize / 2) + (paintText.getTextSize() / 2.0f), paintText);

            canvas.restore();
        }

        // Stepping after drawing, with moveDrone posting the next redraw, advances one step per
        // frame; once no flagged drone is short of its destination, no redraw is posted and the
        // loop stops.
        droneKeepMoving();
    }

    protected void init()
    {
        // Each drone gets its own decoded copy of the same drawable; the bounds-only decode after
        // it reads the width without producing pixels.
        mDroneSource = getResources().getIdentifier("drone_icon", "drawable", getContext().getPackageName());
        bmpDrone1 = BitmapFactory.decodeResource(getResources(), mDroneSource);
        bmpDrone2 = BitmapFactory.decodeResource(getResources(), mDroneSource);
        bmpDrone3 = BitmapFactory.decodeResource(getResources(), mDroneSource);
        bmpDrone4 = BitmapFactory.decodeResource(getResources(), mDroneSource);

        BitmapFactory.Options dimensions = new BitmapFactory.Options();
        dimensions.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.drone_icon, dimensions);
        droneWidth = dimensions.outWidth;
    }

    private void initDronePosition()
    {
        drone1X = droneStartX;
        drone1Y = droneStartY;

        drone2X = droneStartX;
        drone2Y = droneStartY;

        drone3X = droneStartX;
        drone3Y = droneStartY;

        drone4X = droneStartX;
        drone4Y = droneStartY;

        // Empty names draw nothing beside the drones until moveDrone sets them.
        droneName1 = "";
        droneName2 = "";
        droneName3 = "";
        droneName4 = "";

        if(droneSelectionViewListener != null)
        {
            // The listener hears the width and the four start positions each time the drones are
            // placed back at the start.
            droneSelectionViewListener.reportDroneWidth(droneWidth);
            droneSelectionViewListener.reportDrone1Position(drone1X, drone1Y);
            droneSelectionViewListener.reportDrone2Position(drone2X, drone2Y);
            droneSelectionViewListener.reportDrone3Position(drone3X, drone3Y);
            droneSelectionViewListener.reportDrone4Position(drone4X, drone4Y);
        }

        droneSize = getResources().getDimensionPixelSize(R.dimen.drone_size);
    }

    public void resetDrone()
    {
        // Clearing the flags first stops droneKeepMoving from stepping the drones again after they
        // are put back.
        isMoveDrone1 = false;
        isMoveDrone2 = false;
        isMoveDrone3 = false;
        isMoveDrone4 = false;

        initDronePosition();
        postInvalidate();
    }

    private void droneKeepMoving()
    {
        // A drone steps only while it is flagged and not yet at both coordinates of its
        // destination; passing its stored name keeps its label.
        if(isMoveDrone1 && (drone1X != drone1DestinationX || drone1Y != drone1DestinationY))
        {
            moveDrone(0, droneName1);
        }

        if(isMoveDrone2 && (drone2X != drone2DestinationX || drone2Y != drone2DestinationY))
        {
            moveDrone(1, droneName2);
        }

        if(isMoveDrone3 && (drone3X != drone3DestinationX || drone3Y != drone3DestinationY))
        {
            moveDrone(2, droneName3);
        }

        if(isMoveDrone4 && (drone4X != drone4DestinationX || drone4Y != drone4DestinationY))
        {
            moveDrone(3, droneName4);
        }
    }

    /**
     * Called once from outside with a name to launch a drone, then by droneKeepMoving for each
     * later step. Each call moves one drone by one step, remeasures its label width, reports all
     * four positions and posts a redraw. An index outside 0 to 3 moves nothing but still reports
     * and redraws.
     */
    public void moveDrone(int droneIndex, String droneName)
    {
        switch(droneIndex)
        {
            case 0:
                isMoveDrone1 = true;
                droneName1 = droneName;

                paintText.getTextBounds(droneName1, 0, droneName1.length(), textBound1);
                textWidth1 = textBound1.width();

                // Drones 1 and 4 step left and up, and the clamps land the last step on the
                // destination: with x at 480, a destination of 100 and a step of 16, the 24th step
                // would reach 96 and is clamped to 100.
                drone1X -= moveDrone1X;
                drone1Y -= moveDrone1Y;

                if(drone1X < drone1DestinationX)
                {
                    drone1X = drone1DestinationX;
                }

                if(drone1Y < drone1DestinationY)
                {
                    drone1Y = drone1DestinationY;
                }

                break;

            case 1:
                isMoveDrone2 = true;
                droneName2 = droneName;

                paintText.getTextBounds(droneName2, 0, droneName2.length(), textBound2);
                textWidth2 = textBound2.width();

                droneName2 = droneName;
                // Drones 2 and 3 step right and up, so their x clamp caps the position at the
                // destination from below.
                drone2X += moveDrone2X;
                drone2Y -= moveDrone2Y;

                if(drone2X > drone2DestinationX)
                {
                    drone2X = drone2DestinationX;
                }

                if(drone2Y < drone2DestinationY)
                {
                    drone2Y = drone2DestinationY;
                }

                break;

            case 2:
                isMoveDrone3 = true;
                droneName3 = droneName;

                paintText.getTextBounds(droneName3, 0, droneName3.length(), textBound3);
                textWidth3 = textBound3.width();

                droneName3 = droneName;
                drone3X += moveDrone3X;
                drone3Y -= moveDrone3Y;

                if(drone3X > drone3DestinationX)
                {
                    drone3X = drone3DestinationX;
                }

                if(drone3Y < drone3DestinationY)
                {
                    drone3Y = drone3DestinationY;
                }

                break;

            case 3:
                isMoveDrone4 = true;
                droneName4 = droneName;

                paintText.getTextBounds(droneName4, 0, droneName4.length(), textBound4);
                textWidth4 = textBound4.width();

                droneName4 = droneName;
                drone4X -= moveDrone4X;
                drone4Y -= moveDrone4Y;

                if(drone4X < drone4DestinationX)
                {
                    drone4X = drone4DestinationX;
                }

                if(drone4Y < drone4DestinationY)
                {
                    drone4Y = drone4DestinationY;
                }

                break;

            default:
                break;
        }

        if(droneSelectionViewListener != null)
        {
            droneSelectionViewListener.reportDrone1Position(drone1X, drone1Y);
            droneSelectionViewListener.reportDrone2Position(drone2X, drone2Y);
            droneSelectionViewListener.reportDrone3Position(drone3X, drone3Y);
            droneSelectionViewListener.reportDrone4Position(drone4X, drone4Y);
        }

        postInvalidate();
    }

    /**
     * Fades the drone to alpha 50 of 255 and marks it held; no redraw is requested, so the fade
     * shows on the next draw.
     */
    public void holdingDrone(int index)
    {
        switch(index)
        {
            case 0:
                isHoldingDrone1 = true;
                paintDrone1.setAlpha(50);
                break;

            case 1:
                isHoldingDrone2 = true;
                paintDrone2.setAlpha(50);
                break;

            case 2:
                isHoldingDrone3 = true;
                paintDrone3.setAlpha(50);
                break;

            case 3:
                isHoldingDrone4 = true;
                paintDrone4.setAlpha(50);
                break;

            default:
                break;
        }
    }

    /**
     * A release without an earlier hold selects nothing; in both cases the alpha becomes 0, which
     * onDraw draws as opaque.
     */
    public void releaseDrone(int index)
    {
        switch(index)
        {
            case 0:
                if(isHoldingDrone1 && droneSelectionViewListener != null)
                {
                    droneSelectionViewListener.selectDrone(0);
                }

                isHoldingDrone1 = false;
                paintDrone1.setAlpha(0);
                break;

            case 1:
                if(isHoldingDrone2 && droneSelectionViewListener != null)
                {
                    droneSelectionViewListener.selectDrone(1);
                }

                isHoldingDrone2 = false;
                paintDrone2.setAlpha(0);
                break;

            case 2:
                if(isHoldingDrone3 && droneSelectionViewListener != null)
                {
                    droneSelectionViewListener.selectDrone(2);
                }

                isHoldingDrone3 = false;
                paintDrone3.setAlpha(0);
                break;

            case 3:
                if(isHoldingDrone4 && droneSelectionViewListener != null)
                {
                    droneSelectionViewListener.selectDrone(3);
                }

                isHoldingDrone4 = false;
                paintDrone4.setAlpha(0);
                break;

            default:
                break;
        }
    }

    /**
     * Must be called before setDronePosition, because the margin is subtracted when each
     * destination is stored.
     */
    public void setDroneSelectionViewTopMargin(int topMargin)
    {
        layoutTopMargin = topMargin;
    }

    /**
     * y arrives in outer coordinates, so y 500 with a margin of 120 is stored as 380. The step
     * sizes use these values only at the next onMeasure.
     */
    public void setDronePosition(int index, int x, int y)
    {
        switch(index)
        {
            case 0:
                drone1DestinationX = x;
                drone1DestinationY = y - layoutTopMargin;
                break;

            case 1:
                drone2DestinationX = x;
                drone2DestinationY = y - layoutTopMargin;
                break;

            case 2:
                drone3DestinationX = x;
                drone3DestinationY = y - layoutTopMargin;
                break;

            case 3:
                drone4DestinationX = x;
                drone4DestinationY = y - layoutTopMargin;
                break;

            default:
                break;
        }
    }

    public void setDroneSelectionViewListener(DroneSelectionViewListener droneSelectionViewListener)
    {
        this.droneSelectionViewListener = droneSelectionViewListener;
    }

    /**
     * Indices given to selectDrone run from 0 to 3, matching moveDrone, and each reported position
     * is a drone's top-left in this view's coordinates.
     */
    public interface DroneSelectionViewListener
    {
        void selectDrone(int droneIndex);
        void reportDrone1Position(int x, int y);
        void reportDrone2Position(int x, int y);
        void reportDrone3Position(int x, int y);
        void reportDrone4Position(int x, int y);
        void reportDroneWidth(int width);
    }
}

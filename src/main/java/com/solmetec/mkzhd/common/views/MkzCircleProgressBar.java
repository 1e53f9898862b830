/*
 * Draws a circular progress ring with a status glyph. setStatus and setProgress store state and
 * invalidate, and onMeasure asks for a 32dp square plus padding. onDraw sizes everything from the
 * smaller padded side and draws a full grey track, a coloured arc running clockwise from twelve
 * o'clock over the percentage, and either two vertical bars or a downward arrow in the middle, all
 * in the status colour.
 */
package com.solmetec.mkzhd.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Ring showing a cache download's progress (0..100): orange with a pause sign while Starting, grey with a download arrow when End. */
public class MkzCircleProgressBar extends View {

    /** Starting: the download is running. End: it is stopped (paused, pending or finished). */
    public enum Status {
        Starting, End
    }

    private static final int COLOR_TRACK = 0xFFE5E5E5;
    private static final int COLOR_STARTING = 0xFFFF7830;
    private static final int COLOR_END = 0xFF999999;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private final Path arrow = new Path();
    /**
     * Starts as End with progress 0, so a fresh view shows an empty track and the download arrow.
     */
    private Status status = Status.End;
    private int progress;

    public MkzCircleProgressBar(Context context) {
        this(context, null);
    }

    public MkzCircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MkzCircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setColor(COLOR_TRACK);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        iconPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setStatus(Status status) {
        // A null status becomes End, so onDraw never sees null.
        this.status = status != null ? status : Status.End;
        invalidate();
    }

    /** Percentage done, clamped to 0..100. */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        // resolveSize lets an exact or smaller limit from the parent override the 32dp request.
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float diameter = Math.min(w, h);
        // Stops when padding leaves no room, which also keeps r from going negative.
        if (diameter <= 0) {
            return;
        }
        // The stroke is a twelfth of the diameter, at least 1 px; a 96 px ring gets 8 px.
        float stroke = Math.max(1f, diameter / 12f);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        // The stroke is centred on the path, so the radius is pulled in by half a stroke to keep
        // the ring inside the view; 96 px with an 8 px stroke gives r = 44.
        float r = (diameter - stroke) / 2f;
        int color = status == Status.Starting ? COLOR_STARTING : COLOR_END;

        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setColor(color);
        iconPaint.setStrokeWidth(stroke);
        iconPaint.setColor(color);

        ring.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(ring, trackPaint);
        if (progress > 0) {
            // Angle -90 is twelve o'clock and the sweep grows clockwise; e.g. progress 25 sweeps
            // 90 degrees, to three o'clock.
            canvas.drawArc(ring, -90, 360f * progress / 100f, false, arcPaint);
        }

        // The glyph scale is 35% of the radius; r = 44 gives unit 15.4 and a glyph 30.8 px tall.
        float unit = r * 0.35f;
        if (status == Status.Starting) {
            // Two bars one unit apart, each two units tall, centred on the ring.
            canvas.drawLine(cx - unit / 2, cy - unit, cx - unit / 2, cy + unit, iconPaint);
            canvas.drawLine(cx + unit / 2, cy - unit, cx + unit / 2, cy + unit, iconPaint);
        } else {
            canvas.drawLine(cx, cy - unit, cx, cy + unit, iconPaint);
            // The Path is reused across draws instead of being allocated in onDraw, so it must be
            // cleared first.
            arrow.reset();
            // The arrow head is a V whose two sides meet at the bottom end of the shaft.
            arrow.moveTo(cx - unit * 0.7f, cy + unit * 0.3f);
            arrow.lineTo(cx, cy + unit);
            arrow.lineTo(cx + unit * 0.7f, cy + unit * 0.3f);
            canvas.drawPath(arrow, iconPaint);
        }
    }
}

/*
 * Draws four-cornered column outlines on top of a zoomable image shown by
 * SubsamplingScaleImageView. Callers pass groups of source-space corner points, plus a divisor, to
 * setColumns. Once the image is ready, rebuildColumns maps each group to view coordinates, builds
 * a closed Path and a matching Region, and onDraw strokes or fills them. Pan and zoom callbacks
 * rebuild the paths so they follow the image. For large images these rebuilds are delayed 100 ms
 * through RedrawHandler, and pendingRedraw suppresses drawing in the meantime. A column's paint
 * style marks it as selected (FILL) or plain (STROKE), and resetColumns turns filled columns back
 * into outlines.
 */
package com.melvivo.cn.zhengjianzhao.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melvivo.cn.zhengjianzhao.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import unnamed.CommonUtils;
import unnamed.FileUtils;

public class ColumnsView extends SubsamplingScaleImageView implements View.OnTouchListener, SubsamplingScaleImageView.OnStateChangedListener {
    public static final String TAG = ColumnsView.class.getSimpleName();
    /**
     * The only message id RedrawHandler acts on; each sender removes pending copies first, so only
     * the latest request is kept.
     */
    public static final int REDRAW_MSG = 1001;
    public final RedrawHandler redrawHandler = new RedrawHandler(this);
    public Paint basePaint;
    public boolean selected = false;
    public int strokeWidth;
    /**
     * While true, onDraw draws only the image and none of the columns.
     */
    public boolean pendingRedraw = false;
    public Context context;
    /**
     * Only an initial value; init replaces it with the colorPrimary_trans_60 resource colour.
     */
    public int columnColor = Color.parseColor("#99488a62");
    public Rect tempRect;
    public PointF center;
    public int imageWidth = 0;
    public int imageHeight = 0;
    /**
     * Set in onReady to the screen width from CommonUtils.getScreenWidth.
     */
    public int referenceSize = 0;
    public ArrayList<ColumnPath> columns = new ArrayList<>();
    /**
     * Each inner array must hold at least four points; buildColumn reads indices 0 to 3 only.
     */
    public Point[][] columnsPoints;
    /**
     * Divides every incoming coordinate: with scale 2, point (400, 200) becomes source position
     * (200, 100) before it is mapped to the view.
     */
    public float scale;

    public ColumnsView(Context context) {
        this(context, null);
    }

    public ColumnsView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOnTouchListener(this);

        setOnStateChangedListener(this);

        // Derived from screen density: 480 dpi gives 480 / 30 = 16 px. Built columns get their own
        // paint from createPaint, which uses a 2 dp width instead.
        strokeWidth = (int) (getResources().getDisplayMetrics().densityDpi / 30f);

        columnColor = context.getResources().getColor(R.color.colorPrimary_trans_60);

        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        basePaint.setStyle(Paint.Style.STROKE);
        basePaint.setFilterBitmap(true);
        basePaint.setStrokeJoin(Paint.Join.ROUND);
        basePaint.setStrokeCap(Paint.Cap.ROUND);
        basePaint.setStrokeWidth(strokeWidth);
        basePaint.setColor(columnColor);

        tempRect = new Rect();
        // (-1, -1) marks "no centre"; onDraw only needs center to be non-null.
        center = new PointF(-1, -1);
    }

    public void setColumns(Point[][] columnsPoints, float scale) {
        this.columnsPoints = columnsPoints;
        this.scale = scale;

        // The points are kept even when the image is not ready. pendingRedraw stops onDraw from
        // drawing, and only this method (run again by onReady) or the delayed redraw message
        // clears it.
        if (columnsPoints == null || columnsPoints.length == 0 || !isReady()) {
            columns.clear();
            pendingRedraw = true;
            invalidate();

            return;
        }

        // Cleared before rebuilding so the new paths are drawn on the invalidate that follows.
        pendingRedraw = false;

        rebuildColumns();
    }

    public void redraw() {
        invalidate();
    }

    public Point[][] getColumnsPoints() {
        return columnsPoints;
    }

    private ColumnPath buildColumn(Point[] columnPoints) {
        Path path = new Path();
        RectF rectF = new RectF();
        Region region = new Region();
        Region clippingRegion = new Region();

        // Points are converted with the current zoom and pan, so the path is valid only until the
        // view next moves; the pan and zoom callbacks rebuild it.
        Point loc0 = toViewPoint(columnPoints[0], scale);
        path.moveTo(loc0.x, loc0.y);

        Point loc1 = toViewPoint(columnPoints[1], scale);
        path.lineTo(loc1.x, loc1.y);

        Point loc2 = toViewPoint(columnPoints[2], scale);
        path.lineTo(loc2.x, loc2.y);

        Point loc3 = toViewPoint(columnPoints[3], scale);
        path.lineTo(loc3.x, loc3.y);

        // Repeats corner 0 so the outline closes back at its start.
        Point loc4 = toViewPoint(columnPoints[0], scale);
        path.lineTo(loc4.x, loc4.y);

        // The float bounds are truncated to ints, and setPath clips the path to that rectangle,
        // giving a Region that covers the quadrilateral's interior.
        path.computeBounds(rectF, true);
        region.set((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        clippingRegion.setPath(path, region);

        // The sum of all eight coordinates. For example, corners (0,0), (10,0), (10,5) and (0,5)
        // give 30.
        int key = columnPoints[0].x + columnPoints[0].y +
                columnPoints[1].x + columnPoints[1].y +
                columnPoints[2].x + columnPoints[2].y +
                columnPoints[3].x + columnPoints[3].y;

        return new ColumnPath(basePaint, path, clippingRegion, key);
    }

    /**
     * Divides by magnification to get image pixels, lets the library map them to view pixels, and
     * rounds to the nearest whole pixel.
     */
    private Point toViewPoint(Point point, float magnification) {
        float fx = point.x / magnification;
        float fy = point.y / magnification;
        PointF pointF = sourceToViewCoord(fx, fy);

        return new Point(Math.round(pointF.x), Math.round(pointF.y));
    }

    private void rebuildColumns() {
        // Repeats the setColumns guard because this method is also reached from the pan and zoom
        // callbacks and from RedrawHandler.
        if (columnsPoints == null || columnsPoints.length == 0 || !isReady()) {
            columns.clear();
            pendingRedraw = true;
            invalidate();

            return;
        }

        int pathCount = columnsPoints.length;
        // Entries are replaced in place only when the count matches. This keeps each old paint
        // style, so a filled (selected) column stays filled across pan and zoom. Otherwise the
        // old columns are dropped and the list is built again.
        boolean reuse = columns.size() == pathCount;
        if (!reuse) {
            columns.clear();
        }

        // Every pass builds a fresh Paint. When an entry is reused, only its style is carried
        // over, so its colour returns to columnColor.
        for (int i = 0; i < pathCount; i++) {
            Paint paint = createPaint();
            ColumnPath column = buildColumn(columnsPoints[i]);
            column.setPaint(paint);
            if (!reuse) {
                columns.add(column);
            } else {
                ColumnPath oldColumn = columns.get(i);
                column.getPaint().setStyle(oldColumn.getPaint().getStyle());
                columns.set(i, column);
            }
        }

        invalidate();
    }

    private Paint createPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        p.setStyle(Paint.Style.STROKE);
        p.setColor(columnColor);
        // The stroke width is 2 dp in pixels for the current screen.
        p.setStrokeWidth(CommonUtils.dpToPx(context, 2.0f));

        return p;
    }

    /**
     * Whatever the scan over columns finds, it changes no column, and the method's only effect is
     * to reset center to the (-1, -1) marker.
     */
    private void clearCenter() {
        Iterator iterator = columns.iterator();

        ColumnPath rectColumn;
        while (iterator.hasNext()) {
            rectColumn = (ColumnPath) iterator.next();
            if (rectColumn.getPaint().getStyle() == Paint.Style.FILL) {
                break;
            }
        }

        center = new PointF(-1, -1);
    }

    /**
     * Turns every filled (selected) column back into an outline in the base colour and clears the
     * centre marker.
     */
    public void resetColumns() {
        center = new PointF(-1, -1);

        for (ColumnPath column : columns) {
            if (column.getPaint().getStyle() == Paint.Style.FILL) {
                column.getPaint().setStyle(Paint.Style.STROKE);
                column.getPaint().setColor(columnColor);
            }
        }

        invalidate();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves all gestures to the image view's own pan and zoom handling.
        return false;
    }

    @Override
    public void onCenterChanged(PointF newCenter, int origin) {
        // For large images, a burst of pan events produces a single rebuild 100 ms after the last
        // one, and columns stay hidden until then.
        if (FileUtils.isLargeImage(getSWidth(), getSHeight())) {
            pendingRedraw = true;
            redrawHandler.removeMessages(REDRAW_MSG);
            redrawHandler.sendEmptyMessageDelayed(REDRAW_MSG, 100);

            return;
        }

        rebuildColumns();
    }

    @Override
    public void onScaleChanged(float newScale, int origin) {
        // Same delayed rebuild as onCenterChanged, applied to zoom changes.
        if (FileUtils.isLargeImage(getSWidth(), getSHeight())) {
            pendingRedraw = true;
            redrawHandler.removeMessages(REDRAW_MSG);
            redrawHandler.sendEmptyMessageDelayed(REDRAW_MSG, 100);

            return;
        }

        rebuildColumns();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isReady())
            return;

        if (center == null || pendingRedraw) {
            return;
        }

        for (ColumnPath rectColumn : columns) {
            Paint paint = rectColumn.getPaint();
            Path path = rectColumn.getPath();
            Region clipping = rectColumn.getRegion();

            // Each column uses its own paint, so selected columns are filled and the others are
            // stroked.
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void onReady() {
        super.onReady();

        // At 90 or 270 degrees the displayed width and height are the source height and width.
        if (getOrientation() == ORIENTATION_90 || getOrientation() == ORIENTATION_270) {
            imageWidth = getSHeight();
            imageHeight = getSWidth();
        } else {
            imageWidth = getSWidth();
            imageHeight = getSHeight();
        }

        referenceSize = CommonUtils.getScreenWidth(context);
        // Columns set before the image was ready are built now.
        setColumns(columnsPoints, scale);
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (columnsPoints == null || columnsPoints.length == 0 || !isReady())
            return super.onTouchEvent(event);

        return super.onTouchEvent(event);
    }

    /**
     * Holds the view weakly, so a delayed message does not keep a detached view alive.
     */
    public static class RedrawHandler extends Handler {
        public final WeakReference<ColumnsView> viewRef;

        public RedrawHandler(ColumnsView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ColumnsView view = viewRef.get();
            if (view != null && msg.what == REDRAW_MSG) {
                // Cleared first; rebuildColumns sets it again if the image is no longer ready or
                // there are no points.
                view.pendingRedraw = false;
                view.rebuildColumns();
            }
        }
    }

    /**
     * Wraps a list of ColumnPath objects.
     */
    public class PaintRectInfo {
        public ArrayList<ColumnPath> paths = new ArrayList<>();

        public PaintRectInfo(ArrayList<ColumnPath> paths) {
            this.paths = paths;
        }

        public ArrayList<ColumnPath> getPaths() {
            return paths;
        }

        public void setPaths(ArrayList<ColumnPath> paths) {
            this.paths = paths;
        }

        @Override
        public String toString() {
            return "PaintRectInfo{" +
                    "paintPaths=" + paths +
                    '}';
        }
    }

    /**
     * Holds one column: its Path in view coordinates as of the last rebuild, the Region of its
     * interior, its paint, and the sum-of-coordinates key.
     */
    public class ColumnPath {
        public Paint paint;
        public Path path;
        public Region region;
        public int key;

        public ColumnPath() {
        }

        public ColumnPath(Paint paint, Path path, Region region, int key) {
            this.paint = paint;
            this.path = path;
            this.region = region;
            this.key = key;
        }

        public void setPaint(Paint paint) {
            this.paint = paint;
        }

        public Paint getPaint() {
            return paint;
        }

        public Path getPath() {
            return path;
        }

        public void setPath(Path path) {
            this.path = path;
        }

        public Region getRegion() {
            return region;
        }

        public void setRegion(Region region) {
            this.region = region;
        }

        public int getKey() {
            return key;
        }

        public void setKey(int key) {
            this.key = key;
        }
    }
}

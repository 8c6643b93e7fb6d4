// Stand-in for CanvasView (com.android.graphics): a touch drawing View with pen and eraser modes, saved and loaded as PNG bytes.
package com.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CanvasView extends View {
    public enum Mode {
        DRAW, ERASER
    }

    private final List<Path> pathLists = new ArrayList<>();
    private final List<Paint> paintLists = new ArrayList<>();
    private Mode mode = Mode.DRAW;
    private int paintStrokeColor = Color.BLACK;
    private float paintStrokeWidth = 3F;
    private Bitmap baseBitmap;
    private float lastX;
    private float lastY;

    public CanvasView(Context context) {
        this(context, null);
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setPaintStrokeWidth(float width) {
        this.paintStrokeWidth = width;
    }

    private Paint createPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(paintStrokeWidth);
        if (mode == Mode.ERASER) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setColor(Color.TRANSPARENT);
        } else {
            paint.setColor(paintStrokeColor);
        }
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int save = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        if (baseBitmap != null) {
            canvas.drawBitmap(baseBitmap, 0, 0, null);
        }
        for (int i = 0; i < pathLists.size(); i++) {
            canvas.drawPath(pathLists.get(i), paintLists.get(i));
        }
        canvas.restoreToCount(save);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Path path = new Path();
                path.moveTo(x, y);
                path.lineTo(x + 0.1F, y);
                pathLists.add(path);
                paintLists.add(createPaint());
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!pathLists.isEmpty()) {
                    Path current = pathLists.get(pathLists.size() - 1);
                    current.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!pathLists.isEmpty()) {
                    pathLists.get(pathLists.size() - 1).lineTo(x, y);
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    public byte[] getBitmapAsByteArray() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public void drawBitmap(byte[] byteArray) {
        baseBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        invalidate();
    }
}

/*
 * Draws a numbered ball as a bitmap. Callers set the number, colors, position and size through
 * setBallInfo or one of the setLocation overloads, which store them in fields and call invalidate.
 * draw then asks getBallBitmap to paint a square bitmap: an optional selection overlay, a radial
 * shadow, a diagonal three-stop gradient circle and the centered number. It places that bitmap at
 * (x, y) on the view's canvas. setColorsBall maps a number modulo 7 to one of seven resource color
 * triples plus a text color. The Ball holds the number and color index and is created on first use
 * when only a string is given.
 */
package com.mitario.baseapp.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.mitario.baseapp.R;
import com.mitario.baseapp.api.Ball;
import com.mitario.baseapp.util.UtilityFn;

/**
 * this custom view is to display every ball created to be design as what you see it
 */
public class BallView extends ImageView {
    /**
     * Offset of the ball bitmap's top-left corner inside the view, applied in draw.
     */
    private int x;
    private int y;
    /**
     * Side of the square bitmap and of the measured view; 0 until set, in which case getBallBitmap
     * substitutes the size_ball dimension.
     */
    private int size;
    /**
     * The three gradient stops; colorBottom equal to 0 is read by getBallBitmap as "no palette
     * chosen yet".
     */
    private int colorTop;
    private int colorMiddle;
    private int colorBottom;
    private int textColor;
    private Ball ball;
    /**
     * Reused across calls; getBallBitmap resets its size, color and alignment each time before
     * measuring and drawing.
     */
    private final TextPaint mPaint = new TextPaint(); //text inside the ball
    private final Rect mBounds = new Rect();
    /**
     * Reused drawing surface that getBallBitmap points at each freshly created bitmap.
     */
    private final Canvas mCanvas = new Canvas();

    public BallView(Context context) {
        super(context);
    }

    public BallView(Context context, int size) {
        super(context);
        this.size = size;
    }

    public BallView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes the colors as given instead of going through setColorsBall, so any palette can be
     * used; a later setLocation with a number or Ball replaces them.
     */
    public void setBallInfo(String number, int colorTop, int colorMiddle, int colorBottom, int textColor) {
        if (ball == null) ball = new Ball();
        ball.setNumber(number);
        this.colorTop = colorTop;
        this.colorMiddle = colorMiddle;
        this.colorBottom = colorBottom;
        this.textColor = textColor;
        invalidate();
    }

    public Ball getBall() {
        return ball;
    }

    public void setBall(Ball ball) {
        this.ball = ball;
    }

    /**
     * The measure specs are ignored and the view is exactly size by size, so it measures 0 by 0
     * until a size is supplied.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(size, size);
    }

    /**
     * Only remainders 0 to 6 match a branch. A negative nbr gives a negative remainder and leaves
     * the colors unchanged. Example: 23 % 7 = 2 selects the prpl resources with white text.
     */
    private void setColorsBall(int nbr) {
        int integerCol = nbr % 7;
        if (integerCol == 0) { //blue ball with white text
            colorTop = getResources().getColor(R.color.blue_top);
            colorMiddle = getResources().getColor(R.color.blue_middle);
            colorBottom = getResources().getColor(R.color.blue_bottom);
            textColor = Color.WHITE;

        } else if (integerCol == 1) { //white ball with black text
            colorTop = getResources().getColor(R.color.white_top);
            colorMiddle = getResources().getColor(R.color.white_middle);
            colorBottom = getResources().getColor(R.color.white_bottom);
            textColor = Color.BLACK;

        } else if (integerCol == 2) { //prpl ball with white text
            colorTop = getResources().getColor(R.color.prpl_top);
            colorMiddle = getResources().getColor(R.color.prpl_middle);
            colorBottom = getResources().getColor(R.color.prpl_bottom);
            textColor = Color.WHITE;

        } else if (integerCol == 3) { //green ball with white text
            colorTop = getResources().getColor(R.color.green_top);
            colorMiddle = getResources().getColor(R.color.green_middle);
            colorBottom = getResources().getColor(R.color.green_bottom);
            textColor = Color.WHITE;

        } else if (integerCol == 4) { //black ball with white text
            colorTop = getResources().getColor(R.color.black_top);
            colorMiddle = getResources().getColor(R.color.black_middle);
            colorBottom = getResources().getColor(R.color.black_bottom);
            textColor = Color.WHITE;

        } else if (integerCol == 5) { //yellow ball with black text
            colorTop = getResources().getColor(R.color.ylw_top);
            colorMiddle = getResources().getColor(R.color.ylw_middle);
            colorBottom = getResources().getColor(R.color.ylw_bottom);
            textColor = Color.BLACK;

        } else if (integerCol == 6) { //red ball with white text
            colorTop = getResources().getColor(R.color.red_top);
            colorMiddle = getResources().getColor(R.color.red_middle);
            colorBottom = getResources().getColor(R.color.red_bottom);
            textColor = Color.WHITE;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Moves or resizes the ball but keeps its current number and colors.
     */
    public void setLocation(int x, int y, int size) {
        this.x = x;
        this.y = y;
        this.size = size;
        invalidate();
    }

    /**
     * -1 tells the five-argument overload to derive the color from the number itself.
     */
    public void setLocation(int x, int y, int size, String nbr) {
        setLocation(x, y, size, nbr, -1);
    }

    /**
     * ball must be non-null, since its color index is read right away.
     */
    public void setLocation(int x, int y, int size, Ball ball) {
        this.ball = ball;
        this.x = x;
        this.y = y;
        this.size = size;
        this.setColorsBall(ball.getColor());
        invalidate();
    }

    /**
     * With colorBall -1, the palette index is the integer UtilityFn.getStringAsInt returns for
     * nbr, taken modulo 7 in setColorsBall.
     */
    public void setLocation(int x, int y, int size, String nbr, int colorBall) {
        if (ball == null) ball = new Ball();
        ball.setNumber(nbr);
        this.x = x;
        this.y = y;
        this.size = size;
        if (colorBall == -1) {
            this.setColorsBall(UtilityFn.getStringAsInt(nbr));
        } else {
            this.setColorsBall(colorBall);
        }
        invalidate();
    }

    /**
     * Builds a new bitmap and drawable on every draw pass, after the ImageView has painted its own
     * content.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Drawable dr = new BitmapDrawable(getResources(), getBallBitmap());
        dr.setBounds(x, y, x + size, y + size);
        dr.draw(canvas);
    }

    public void setBallSelected(boolean isSelected) {
        this.setSelected(isSelected);
        invalidate();
    }

    /**
     * Needs a Ball set beforehand. The palette is recomputed from ball.getColor() after the flag
     * changes, so the flag's effect goes through Ball's color value.
     */
    public void setIsBallColored(boolean isBallColored) {
        ball.setIsBallColored(isBallColored);
        setColorsBall(ball.getColor());
        invalidate();
    }

    /**
     * Needs a Ball set beforehand; the stored index is read back through the Ball before the
     * palette is chosen.
     */
    public void setBallColor(int color) {
        ball.setColor(color);
        setColorsBall(ball.getColor());
        invalidate();
    }

    @Override
    public String toString() {
        return "BallView{" +
                "x=" + x +
                ", y=" + y +
                ", size=" + size +
                ", ball=" + ball +
                '}';
    }

    /**
     * Returns a new size by size ARGB bitmap on each call, so every call allocates and the caller
     * owns the result.
     */
    public Bitmap getBallBitmap() {
        String nbr = null;
        Paint paint = null;
        int diam;

        // The fallback is written back to the field, so later measuring and positioning use it
        // too.
        if (size < 1) size = getResources().getDimensionPixelSize(R.dimen.size_ball);

        // Falls back to palette index 0, the blue resources with white text.
        if (colorBottom == 0) setColorsBall(0);
        diam = size;
        Bitmap mBitmap = Bitmap.createBitmap(diam, diam, Bitmap.Config.ARGB_8888);
        if (ball == null) {
            nbr = null;
        } else {
            nbr = ball.getNumber();
        }
        // A missing ball or empty number is drawn as "23".
        if (nbr == null || nbr.length() == 0) {
            nbr = "23";
        }

        nbr = (nbr == null || nbr.length() < 1) ? " " : nbr;
        mCanvas.setBitmap(mBitmap);
        // gap between the bitmap edge and the ball
        int margin = size / 12;

        paint = new Paint();
        // Selected balls get a translucent fill and an orange stroke drawn across the whole
        // bitmap, underneath the shadow and the ball.
        if (isSelected()) {
            paint.setColor(getResources().getColor(R.color.transparent50));
            mCanvas.drawRect(0, 0, diam, diam, paint);

            float lineWidth = getResources().getDimension(R.dimen.line_width_stroke);
            paint.setColor(getResources().getColor(R.color.myOrange));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(lineWidth);
            mCanvas.drawRect(0, 0, diam, diam, paint);
        }

        int[] colors = new int[]{
                Color.BLACK,
                getResources().getColor(R.color.transparent50),
                getResources().getColor(R.color.transparent20),
                getResources().getColor(R.color.transparent)
        };
        float[] positions = new float[]{
                0.f,
                0.70f,
                0.85f,
                1f
        };

        // The shadow sits below and left of center, using integer division. With size 120 the
        // center is (51, 80) and the radius is 40. It stays black up to 70% of the radius, then
        // fades out.
        paint.setShader(new RadialGradient(
                0f + size * 3 / 7, size * 2 / 3, size / 3,
                colors, positions, Shader.TileMode.MIRROR));
        paint.setStyle(Paint.Style.FILL);
        mCanvas.drawCircle(size * 3 / 7, size * 2 / 3, size / 3, paint);

        int[] colors2 = new int[]{
                colorTop, //0%
                colorMiddle, //50%
                colorBottom, //100%
        };
        float[] positions2 = new float[]{
                0.f,
                0.5f,
                1f
        };

        // The gradient runs from the top-right corner to the bottom-left, so colorTop lights the
        // upper right and colorBottom shades the lower left. REPEAT has no effect here because the
        // circle lies inside that span.
        paint.setShader(new LinearGradient(size, 0, 0, size,
                colors2,
                positions2,
                Shader.TileMode.REPEAT));
        paint.setStyle(Paint.Style.FILL);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // With size 120 the margin is 10. The ball is then centered at (60, 55) with
        // radius 50, leaving room below for the shadow.
        mCanvas.drawCircle(diam / 2, diam / 2 - margin / 2, diam / 2 - margin, paint);

        // Example: size 120 gives a 50 px font.
        float fontSize = size / 2.4f;
        mPaint.setTextSize(fontSize);
        mPaint.setFakeBoldText(true);
        mPaint.getTextBounds(nbr, 0, nbr.length(), mBounds);
        mPaint.setColor(textColor);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // This works out to (size + text height) / 2, which places the baseline so the glyphs sit
        // vertically centered. With size 120 and a 36 px text height: 120 - 42 = 78. The draw call
        // then lifts it by margin / 2, to 73, to match the ball's raised center.
        int textHeight = Math.round(size - (size - (mBounds.bottom - mBounds.top)) / 2);
        mCanvas.drawText(nbr, //NUMBER
                0,
                nbr.length(),
                size / 2,
                textHeight - margin / 2,
                mPaint);

        // mCanvas still points at this bitmap until the next call retargets it.
        return mBitmap;
    }

}

/*
 * Draws a page-curl turn: a touch point is dragged or animated toward a corner on the right edge,
 * which updateCorner picks, and draw renders the background, the page under the curl, the fold
 * shadows and the mirrored back of the curling page. calcCurvePoints derives every fold point from
 * touchPoint and the corner. handlePointerEvent turns touch input into a direction and a pinned
 * touch point, then calls startAnimation. startAnimation starts a Scroller whose frames
 * CurlAnimationHandler pumps by rewriting touchPoint. The fold points, curlPath and foldAngle are
 * fields shared by the draw helpers, so calcCurvePoints, drawNextPage, drawFoldShadow,
 * drawBackShadows and drawFlippedPage must run in that order. Outcomes reach the caller only
 * through TurnListener callbacks.
 */
package com.netease.commonreader.view.curl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Scroller;

public class CurlAnimation extends CurlAnimationBase {

    /**
     * Rotation in degrees of the fold line. drawFoldShadow sets it and drawFlippedPage reuses it,
     * so drawFoldShadow must run first in each frame.
     */
    float foldAngle;

    /**
     * Midpoint between touchPoint and the curling corner; the fold line is the perpendicular
     * bisector through this point.
     */
    float midX;
    float midY;
    /**
     * Signed horizontal distance from touchStart to the finger. Positive means the finger moved
     * right; isTurnAllowed compares its sign with direction.
     */
    float dragDeltaX;

    /**
     * Straight-line distance from touchPoint to the corner. It sets the width of the fold-edge
     * shadow strip (a quarter of this value).
     */
    float cornerDist;
    /**
     * True when the corner is top-right or bottom-left. It selects which side of the fold each
     * shadow strip sits on.
     */
    boolean isCornerFlipped;
    /**
     * Only setSize assigns this; the constructor leaves it at 0. It is the length of every shadow
     * strip, so a strip spans the whole page at any rotation.
     */
    float diagonal;

    int [] frontShadowColors;
    int [] backShadowColors;
    GradientDrawable shadowLeftNear;
    GradientDrawable shadowRightNear;
    GradientDrawable shadowLeftFar;
    GradientDrawable shadowRightFar;
    GradientDrawable shadowUpFold;
    GradientDrawable shadowDownFold;
    GradientDrawable shadowLeftFold;
    GradientDrawable shadowRightFold;

    /**
     * Coordinates of the page corner being curled, set by updateCorner. cornerX stays 0 until
     * updateCorner runs.
     */
    private int cornerX = 0;
    private int cornerY = 0;

    /**
     * Top side of the fold: foldTop and foldTopCross are the ends of a quadratic curve with
     * foldControl as its control point, and shadowTopPoint is that curve's midpoint.
     */
    PointF foldTop = new PointF();
    PointF foldControl = new PointF();
    PointF shadowTopPoint = new PointF();
    PointF foldTopCross = new PointF();

    /**
     * The same four points for the fold side along the corner's vertical edge.
     */
    PointF foldBottom = new PointF();
    PointF foldBottomControl = new PointF();
    PointF shadowBottomPoint = new PointF();
    PointF foldBottomCross = new PointF();

    Scroller scroller;
    Matrix matrix;
    /**
     * Holds the nine values of a 3x3 graphics Matrix, not color data. drawFlippedPage rewrites
     * only slots 0, 1, 3 and 4; the translation slots stay 0 and the last slot stays 1.
     */
    float[] colorMatrixValues = {0, 0, 0,
            0, 0, 0,
            0, 0, 1f};

    /**
     * Applied only while the mirrored back of the page is drawn, then cleared.
     */
    ColorMatrixColorFilter colorFilter;
    Paint paint;

    /**
     * Message 0 on this handler advances the Scroller by one frame. Handler binds to the Looper of
     * the thread that builds this object.
     */
    Handler scrollHandler = new CurlAnimationHandler(this);

    /**
     * Outline of the curled region between the corner and the fold. drawNextPage rebuilds it each
     * frame, and the later draw helpers clip against it.
     */
    private Path curlPath;
    private Path shadowPath;

    public CurlAnimation(Context context, int viewWidth, int viewHeight) {
        super(context, viewWidth, viewHeight);

        curlPath = new Path();
        shadowPath = new Path();

        initShadows();

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        ColorMatrix cm = new ColorMatrix();
        // Scales R, G and B by 0.55, adds 80 to each, and scales alpha to 0.2. The back of the
        // page comes out lighter and translucent.
        float array[] = {0.55f, 0, 0, 0, 80.0f,
                0, 0.55f, 0, 0, 80.0f,
                0, 0, 0.55f, 0, 80.0f,
                0, 0, 0, 0.2f, 0};
        cm.set(array);
        colorFilter = new ColorMatrixColorFilter(cm);

        matrix = new Matrix();
        scroller = new Scroller(context);

        // Starts the touch point off the exact origin so the divisions in calcCurvePoints do not
        // get a zero denominator before the first touch.
        touchPoint.x = 0.01f;
        touchPoint.y = 0.01f;
    }

    private void initShadows() {
        // As ARGB ints, the first color has a zero alpha byte, so each gradient fades from a
        // shaded edge to transparent.
        int[] colors = {0x333333, 0xb0333333};

        shadowRightFar = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        shadowRightFar.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowLeftFar = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        shadowLeftFar.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.frontShadowColors = new int[]{0xff111111, 0x111111};
        shadowRightNear = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, this.frontShadowColors);
        shadowRightNear.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowLeftNear = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.frontShadowColors);
        shadowLeftNear.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        this.backShadowColors = new int[]{0x80111111, 0x111111};

        shadowLeftFold = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, this.backShadowColors);
        shadowLeftFold.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowRightFold = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backShadowColors);
        shadowRightFold.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowDownFold = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, backShadowColors);
        shadowDownFold.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        shadowUpFold = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, this.backShadowColors);
        shadowUpFold.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // Recomputes the shadow strip length from the new size. Example: a 600x800 view gives a
        // diagonal of 1000.
        diagonal = (float) Math.hypot(width, height);
    }

    /**
     * Sets direction to 1 when the pointer is right of the start, 2 when left. A tie falls back to
     * which half the start lies in, so x=100 in a 1000-wide view gives 1. cornerY is chosen by
     * which half the pointer's y lies in.
     */
    private void updateCorner(float pointerX, float pointerY) {
        if (pointerX > touchStart.x) {
            direction = 1;
        } else if (pointerX < touchStart.x) {
            direction = 2;
        } else if (touchStart.x < viewWidth/2) {
            direction = 1;
        } else {
            direction = 2;
        }

        // In click-turn mode, a movement of at most 1 px always means direction 2, whatever the
        // start position.
        if (clickTurn && Math.abs(pointerX - touchStart.x) <= 1) {
            direction = 2;
        }

        // set curling corners
        cornerX = viewWidth;

        if (pointerY <= viewHeight / 2) {
            // upper half: curl from the top-right corner
            cornerY = 0;
        } else {
            // lower half: curl from the bottom-right corner
            cornerY = viewHeight;
        }

        // cornerX is always viewWidth here, so this is true exactly when cornerY is 0.
        isCornerFlipped = (cornerX == 0 && cornerY == viewHeight) ||
                (cornerX == viewWidth && cornerY == 0);
    }

    /**
     * Intersects line p1-p2 with line p3-p4, each written as y = k*x + b. It returns a new PointF
     * each time.
     */
    private PointF getIntersection(PointF p1, PointF p2, PointF p3, PointF p4) {
        float k1;
        float b1;

        float k2;
        float b2;

        PointF intersection = new PointF();

        // A vertical first line has no slope, so x is taken from p1 and y is read off the second
        // line.
        if (p2.x == p1.x) {
            k2 = (p4.y - p3.y) / (p4.x - p3.x);
            b2 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);

            intersection.x = p1.x;
            intersection.y = k2 * intersection.x + b2;
        } else {
            k1 = (p2.y - p1.y) / (p2.x - p1.x);
            b1 = (p1.x * p2.y - p2.x * p1.y) / (p1.x - p2.x);

            k2 = (p4.y - p3.y) / (p4.x - p3.x);
            b2 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);

            // Solves k1*x + b1 = k2*x + b2; parallel lines make the denominator zero.
            intersection.x = (b2 - b1) / (k1 - k2);
            intersection.y = k1 * intersection.x + b1;
        }

        return intersection;
    }

    /**
     * Derives the fold geometry from touchPoint and the corner. Example with corner (1000,0) and
     * touch (600,200): mid (800,100), foldControl.x = 800 - 100²/200 = 750, foldBottomControl.y =
     * 100 + 200²/100 = 500, foldTop.x = 750 - 250/2 = 625, foldBottom.y = 500 + 500/2 = 750.
     */
    private void calcCurvePoints() {
        midX = (touchPoint.x + cornerX) / 2;
        midY = (touchPoint.y + cornerY) / 2;

        // Where the fold line meets the corner's horizontal edge; foldBottomControl is where it
        // meets the corner's vertical edge. touchPoint.y equal to cornerY would divide by zero in
        // the foldBottomControl formula.
        foldControl.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
        foldControl.y = cornerY;

        foldBottomControl.x = cornerX;

        foldBottomControl.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);

        // foldTop lies half the corner-to-control distance beyond foldControl, so the curve starts
        // past the straight fold.
        foldTop.x = foldControl.x - (cornerX - foldControl.x) / 2;
        foldTop.y = cornerY;

        // If the fold would start outside the page while the finger is inside it, touchPoint is
        // pulled toward the corner along the same line and all the points are recomputed.
        if (touchPoint.x > 0 && touchPoint.x < viewWidth) {
            if (foldTop.x < 0 || foldTop.x > viewWidth) {
                if (foldTop.x < 0) {
                    foldTop.x = viewWidth - foldTop.x;
                }

                // Both the x and y distances to the corner shrink by the same ratio. Example,
                // width 1000, corner x 1000: foldTop.x -200 becomes 1200, touch.x 100 gives
                // distance 900, scaled to 1000*900/1200 = 750, so touch.x becomes 250 and the y
                // distance is multiplied by 750/900.
                float distanceX = Math.abs(cornerX - touchPoint.x);
                float scaledDistanceX = viewWidth * distanceX / foldTop.x;

                touchPoint.x = Math.abs(cornerX - scaledDistanceX);

                float scaledDistanceY = (Math.abs(cornerX - touchPoint.x) * Math.abs(cornerY - touchPoint.y)) / distanceX;
                touchPoint.y = Math.abs(cornerY - scaledDistanceY);

                // Repeats the first computation with the adjusted touch point. foldTop.y already
                // equals cornerY, so it is not reassigned.
                midX = (touchPoint.x + cornerX) / 2;
                midY = (touchPoint.y + cornerY) / 2;

                foldControl.x = midX - (cornerY - midY) * (cornerY - midY) / (cornerX - midX);
                foldControl.y = cornerY;

                foldBottomControl.x = cornerX;
                foldBottomControl.y = midY - (cornerX - midX) * (cornerX - midX) / (cornerY - midY);

                foldTop.x = foldControl.x - (cornerX - foldControl.x) / 2;
            }
        }

        foldBottom.x = cornerX;
        // Mirrors the foldTop rule on the vertical edge: half the corner-to-control distance
        // beyond foldBottomControl.
        foldBottom.y = foldBottomControl.y - (cornerY - foldBottomControl.y) / 2;

        cornerDist = (float) Math.hypot(touchPoint.x - cornerX, touchPoint.y - cornerY);

        // Each cross is where a line from touchPoint through a control point meets the straight
        // line foldTop-foldBottom; it is the far end of each curved fold edge.
        foldTopCross = getIntersection(touchPoint, foldControl, foldTop, foldBottom);
        foldBottomCross = getIntersection(touchPoint, foldBottomControl, foldTop, foldBottom);

        // (P0 + 2*P1 + P2)/4 is the point at t = 0.5 on a quadratic Bezier curve, so
        // shadowTopPoint is the midpoint of the top fold curve.
        shadowTopPoint.x = (foldTop.x + foldControl.x * 2 + foldTopCross.x) / 4;
        shadowTopPoint.y = (foldControl.y * 2 + foldTop.y + foldTopCross.y) / 4;

        shadowBottomPoint.x = (foldBottom.x + foldBottomControl.x * 2 + foldBottomCross.x) / 4;
        shadowBottomPoint.y = (foldBottomControl.y * 2 + foldBottom.y + foldBottomCross.y) / 4;
    }

    /**
     * Builds curlPath, then draws the bitmap everywhere outside the mask. Callers pass curlPath as
     * the mask, so the area under the curl is left for the next steps.
     */
    private void drawNextPage(Canvas canvas, Bitmap bitmap, Path mask) {
        curlPath.reset();

        curlPath.moveTo(foldTop.x, foldTop.y);
        curlPath.quadTo(foldControl.x, foldControl.y, foldTopCross.x, foldTopCross.y);
        curlPath.lineTo(touchPoint.x, touchPoint.y);
        curlPath.lineTo(foldBottomCross.x, foldBottomCross.y);
        curlPath.quadTo(foldBottomControl.x, foldBottomControl.y, foldBottom.x, foldBottom.y);
        curlPath.lineTo(cornerX, cornerY);
        curlPath.close();

        canvas.save();

        // XOR against the full canvas clip keeps everything except the path area.
        canvas.clipPath(mask, Region.Op.XOR);
        canvas.drawBitmap(bitmap, 0, 0, null);

        canvas.restore();
    }

    /**
     * Inside the curled region, paints the bitmap in the part bounded by the fold-curve midpoints
     * and the corner, which is the page revealed under the curl. It then draws a gradient strip
     * along the fold.
     */
    private void drawFoldShadow(Canvas canvas, Bitmap bitmap) {
        shadowPath.reset();

        shadowPath.moveTo(foldTop.x, foldTop.y);
        shadowPath.lineTo(shadowTopPoint.x, shadowTopPoint.y);
        shadowPath.lineTo(shadowBottomPoint.x, shadowBottomPoint.y);
        shadowPath.lineTo(foldBottom.x, foldBottom.y);
        shadowPath.lineTo(cornerX, cornerY);
        shadowPath.close();

        // Angle of the fold direction (cornerX - foldControl.x, foldBottomControl.y - cornerY).
        // Example: (-250, 500) gives about -26.6 degrees.
        foldAngle = (float) Math.toDegrees(Math.atan2(foldControl.x - cornerX, foldBottomControl.y - cornerY));

        GradientDrawable foldEdgeShadow;
        int left, right;
        // The strip is cornerDist/4 wide and lies on the side of foldTop facing away from the
        // corner, mirrored when isCornerFlipped is set.
        if (isCornerFlipped) {
            left = (int) foldTop.x;
            right = (int) (foldTop.x + cornerDist / 4);
            foldEdgeShadow = shadowLeftNear;
        } else {
            left = (int) (foldTop.x - cornerDist / 4);
            right = (int) foldTop.x;
            foldEdgeShadow = shadowRightNear;
        }

        canvas.save();
        canvas.clipPath(curlPath);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);

        // Drawn before the rotation so the bitmap stays axis-aligned; only the strip is rotated
        // onto the fold.
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.rotate(foldAngle, foldTop.x, foldTop.y);
        // The strip runs diagonal pixels down from foldTop in rotated space, long enough to cover
        // the whole fold line.
        foldEdgeShadow.setBounds(left, (int) foldTop.y, right, (int) (foldTop.y + diagonal));
        foldEdgeShadow.draw(canvas);

        canvas.restore();
    }

    /**
     * Draws two 25 px gradient strips on the flat page, just outside the curl. One lies along the
     * edge from touchPoint to foldControl and the other along the edge from touchPoint to
     * foldBottomControl. Each is clipped to a quad that starts at a point offset from touchPoint.
     */
    private void drawBackShadows(Canvas canvas) {
        double angle;

        if(isCornerFlipped){
            angle = Math.PI / 4 - Math.atan2(foldControl.y - touchPoint.y, touchPoint.x - foldControl.x);
        } else {
            angle = Math.PI / 4 - Math.atan2(touchPoint.y - foldControl.y, touchPoint.x - foldControl.x);
        }

        // Offsets touchPoint by a fixed length of 35.35 along angle. The resulting point
        // (foldShadowDist, foldShadowSize) is the shared first vertex of both clip quads.
        double projected1x = Math.cos(angle) * 35.35;
        double projected1y = Math.sin(angle) * 35.35;

        float foldShadowDist = (float) (projected1x + touchPoint.x);
        float foldShadowSize;
        if (isCornerFlipped) {
            foldShadowSize = (float) (projected1y + touchPoint.y);
        } else {
            foldShadowSize = (float) (touchPoint.y - projected1y);
        }

        // draw the right shadow
        shadowPath.reset();

        shadowPath.moveTo(foldShadowDist, foldShadowSize);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.lineTo(foldControl.x, foldControl.y);
        shadowPath.lineTo(foldTop.x, foldTop.y);
        shadowPath.close();

        canvas.save();
        // Excludes the curled region so the strip only shades the page under it, then limits it to
        // the quad.
        canvas.clipPath(curlPath, Region.Op.XOR);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);

        GradientDrawable backFoldEdgeShadow;
        int left, right;

        if (isCornerFlipped) {
            left = (int) (foldControl.x);
            right = (int) foldControl.x + 25;
            backFoldEdgeShadow = shadowLeftFold;
        } else {
            left = (int) (foldControl.x - 25.0f);
            right = (int) foldControl.x + 1;
            backFoldEdgeShadow = shadowRightFold;
        }

        // Rotates so the strip's vertical axis follows the edge from foldControl toward
        // touchPoint.
        float degrees = (float) Math.toDegrees(Math.atan2(touchPoint.x - foldControl.x, foldControl.y - touchPoint.y));
        canvas.rotate(degrees, foldControl.x, foldControl.y);
        backFoldEdgeShadow.setBounds(left, (int) (foldControl.y - diagonal), right, (int) (foldControl.y));
        backFoldEdgeShadow.draw(canvas);

        canvas.restore();

        // draw the top shadow
        shadowPath.reset();

        shadowPath.moveTo(foldShadowDist, foldShadowSize);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.lineTo(foldBottomControl.x, foldBottomControl.y);
        shadowPath.lineTo(foldBottom.x, foldBottom.y);
        shadowPath.close();

        canvas.save();
        canvas.clipPath(curlPath, Region.Op.XOR);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);

        int top, bottom;
        if (isCornerFlipped) {
            top = (int) (foldBottomControl.y);
            bottom = (int) (foldBottomControl.y + 25.0f);
            backFoldEdgeShadow = shadowDownFold;
        } else {
            top = (int) (foldBottomControl.y - 25.0f);
            bottom = (int) (foldBottomControl.y + 1);
            backFoldEdgeShadow = shadowUpFold;
        }

        degrees = (float) Math.toDegrees(Math.atan2(foldBottomControl.y - touchPoint.y, foldBottomControl.x - touchPoint.x));
        canvas.rotate(degrees, foldBottomControl.x, foldBottomControl.y);

        // When foldBottomControl is above the page, its y is measured from the bottom edge
        // instead.
        float distance = foldBottomControl.y;
        if (foldBottomControl.y < 0) {
            distance = foldBottomControl.y - viewHeight;
        }

        int controlToTouch = (int) Math.hypot(foldBottomControl.x, distance);
        // If that distance exceeds the diagonal, the 25 px strip is shifted left by it; otherwise
        // it ends at foldBottomControl.
        if (controlToTouch > diagonal) {
            backFoldEdgeShadow.setBounds(
                    (int) (foldBottomControl.x - 25.0f) - controlToTouch,
                    top,
                    (int) (foldBottomControl.x + diagonal) - controlToTouch,
                    bottom);
        } else {
            backFoldEdgeShadow.setBounds(
                    (int) (foldBottomControl.x - diagonal),
                    top,
                    (int) (foldBottomControl.x),
                    bottom);
        }

        backFoldEdgeShadow.draw(canvas);

        canvas.restore();
    }

    /**
     * Paints the back of the curling page: the bitmap is mirrored across the fold line, washed out
     * by colorFilter and clipped to the curl area between the curve midpoints and touchPoint. A
     * highlight strip is then drawn along the fold.
     */
    private void drawFlippedPage(Canvas canvas, Bitmap bitmap) {
        // This is half the distance from foldTop to foldControl, or from foldBottom to
        // foldBottomControl, whichever is smaller, with integer division. Example: foldTop.x 625
        // and control 750 give |1375/2 - 750| = 63; foldBottom 750 and control 500 give 125; the
        // width is 63.
        float leftShinnyWidth = Math.min(Math.abs((int)(foldTop.x + foldControl.x)/2 - foldControl.x), Math.abs((int)(foldBottom.y + foldBottomControl.y)/2 - foldBottomControl.y)) * 1.0f;

        shadowPath.reset();

        shadowPath.moveTo(shadowBottomPoint.x, shadowBottomPoint.y);
        shadowPath.lineTo(shadowTopPoint.x, shadowTopPoint.y);
        shadowPath.lineTo(foldTopCross.x, foldTopCross.y);
        shadowPath.lineTo(touchPoint.x, touchPoint.y);
        shadowPath.lineTo(foldBottomCross.x, foldBottomCross.y);
        shadowPath.close();

        GradientDrawable shinnyEdge;
        int posX1;
        int posX2;

        if (isCornerFlipped) {
            posX1 = (int) (foldTop.x - 1.0f);
            posX2 = (int) (leftShinnyWidth + foldTop.x + 1.0f);
            shinnyEdge = shadowLeftFar;
        } else {
            posX1 = (int) (foldTop.x - leftShinnyWidth - 1.0f);
            posX2 = (int) (foldTop.x + 1.0f);
            shinnyEdge = shadowRightFar;
        }

        canvas.save();
        canvas.clipPath(curlPath);
        canvas.clipPath(shadowPath, Region.Op.INTERSECT);

        // Set only for this bitmap draw and cleared right after, so other draws through this paint
        // are not tinted.
        paint.setColorFilter(colorFilter);

        // Unit direction of the fold line from foldControl to foldBottomControl. The matrix
        // [1-2cos², 2sin·cos; 2sin·cos, 1-2sin²] reflects across a line with that direction.
        // Example: (250, 500) gives sin 0.447 and cos 0.894, so the values are -0.6, 0.8, 0.8,
        // 0.6.
        float mTemp = (float) Math.hypot(cornerX - foldControl.x, foldBottomControl.y - cornerY);
        float mSin = (cornerX - foldControl.x) / mTemp;
        float mCos = (foldBottomControl.y - cornerY) / mTemp;

        // mirror the page across the fold line
        colorMatrixValues[0] = 1 - 2 * mCos * mCos;
        colorMatrixValues[1] = 2 * mSin * mCos;
        colorMatrixValues[3] = colorMatrixValues[1];
        colorMatrixValues[4] = 1 - 2 * mSin * mSin;

        matrix.reset();
        matrix.setValues(colorMatrixValues);
        // Moves foldControl to the origin before the reflection and back after it, so the mirror
        // line passes through foldControl.
        matrix.preTranslate(-foldControl.x, -foldControl.y);
        matrix.postTranslate(foldControl.x, foldControl.y);
        canvas.drawBitmap(bitmap, matrix, paint);
        paint.setColorFilter(null);
        // Reuses foldAngle from drawFoldShadow so the highlight strip lies along the fold.
        canvas.rotate(foldAngle, foldTop.x, foldTop.y);
        shinnyEdge.setBounds(posX1, (int) foldTop.y, posX2, (int) (foldTop.y + diagonal));
        shinnyEdge.draw(canvas);

        canvas.restore();
    }

    /**
     * Animates touchPoint from its current spot toward an off-page target. If the page needed for
     * this direction is null, it reports TURNFAIL and does nothing else.
     */
    public void startAnimation(int duration) {
        if(direction == 1){
            if (curPage == null) {
                listener.onTurnEnd(direction, TurnResult.TURNFAIL);
                return;
            }
        } else {
            if (prevPage == null) {
                listener.onTurnEnd(direction, TurnResult.TURNFAIL);
                return;
            }
        }

        int dx, dy;
        // On success, direction 1 targets x = viewWidth + 100 and direction 2 targets x =
        // -viewWidth; on failure the two targets swap. Example: width 1000 and touch.x 400 in
        // direction 1 give dx = 700, ending at 1100.
        if (isTurnAllowed()) {
            turnResult = TurnResult.TURNSUCCESS;

            if (direction == 1) {
                dx = (int) (viewWidth + 100 - touchPoint.x);
            } else {
                dx = -(int) (viewWidth + touchPoint.x);
            }
            // y heads to viewHeight for a bottom corner and to 1 for a top corner.
            if (cornerY > 0) {
                dy = (int) (viewHeight - touchPoint.y);
            } else {
                dy = (int) (1 - touchPoint.y);
            }
        } else {
            turnResult = TurnResult.TURNFAIL;

            if (direction == 1) {
                dx = -(int) (viewWidth + touchPoint.x);
            } else {
                dx = (int) (viewWidth + 100 - touchPoint.x);
            }
            if (cornerY > 0) {
                dy = (int) (viewHeight - touchPoint.y);
            } else {
                dy = (int) (1 - touchPoint.y);
            }
        }

        scroller.startScroll((int) touchPoint.x, (int) touchPoint.y, dx, dy, duration);
        // Posts the first frame; CurlAnimationHandler keeps reposting message 0 until the scroller
        // finishes.
        scrollHandler.obtainMessage(0).sendToTarget();
    }

    @Override
    public void stopAnimation() {
        if (!scroller.isFinished()) {
            scroller.abortAnimation();
            scrollHandler.removeMessages(0);

            listener.onTurnEnd(direction, turnResult);
        }
    }

    /**
     * A tap or auto turn (autoFlip) always goes through. A drag goes through only when its sign
     * matches direction: right for 1, left for 2.
     */
    public boolean isTurnAllowed() {
        return autoFlip ||
                (dragDeltaX > 0 && direction == 1) ||
                (dragDeltaX < 0 && direction == 2);
    }

    @Override
    public void draw(Canvas canvas) {
        if(direction == 1){
            if (curPage == null) {
                canvas.drawBitmap(nextPage, 0, 0, null);
            } else {
                // backgroundDrawable must be a BitmapDrawable; the cast throws otherwise.
                if (backgroundDrawable != null) {
                    ((BitmapDrawable) backgroundDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    backgroundDrawable.setBounds(0, 0, viewWidth, viewHeight);
                    backgroundDrawable.draw(canvas);
                } else {
                    canvas.drawColor(backgroundColor);
                }

                // Geometry must be current before drawing; drawNextPage also rebuilds curlPath,
                // which the following helpers clip against.
                calcCurvePoints();

                drawNextPage(canvas, curPage, curlPath);
                drawFoldShadow(canvas, nextPage);
                drawBackShadows(canvas);
                drawFlippedPage(canvas, curPage);

            }
        }else {
            if (prevPage == null) {
                canvas.drawBitmap(nextPage, 0, 0, null);
            } else {
                if (backgroundDrawable != null) {
                    ((BitmapDrawable) backgroundDrawable).setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    backgroundDrawable.setBounds(0, 0, viewWidth, viewHeight);
                    backgroundDrawable.draw(canvas);
                } else {
                    canvas.drawColor(backgroundColor);
                }

                calcCurvePoints();

                drawNextPage(canvas, nextPage, curlPath);
                drawFoldShadow(canvas, prevPage);
                drawBackShadows(canvas);
                drawFlippedPage(canvas, nextPage);
            }
        }
    }

    @Override
    public boolean handlePointerEvent(MotionEvent event) {
        boolean result = true;
        // A new touch aborts any running animation (reporting its end) and records the start
        // point. It also clears the drag state used by isTurnAllowed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            reset();
            stopAnimation();
            startTouch(event);
            moveTouch(event);

            dragDeltaX = 0;
            moved = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            moveTouch(event);

            // Nothing happens until the finger has moved beyond the touch slop, mostly
            // horizontally.
            if (!touchLocked && isHorizontalSwipe(event)) {
                // The corner and direction are fixed once, on the first qualifying move, when the
                // listener is asked whether a turn may start.
                if (!canTurn) {
                    updateCorner(getPointerX(event), getPointerY(event));
                    canTurn = listener.canStartTurn();
                }

                if(canTurn && hasHorizontalMove()){
                    autoFlip = false;
                    dragDeltaX = getPointerX(event) - touchStart.x;

                    // For direction 1 the curl point trails the finger by 50 px and is pinned to
                    // the top or bottom edge.
                    touchPoint.x = getPointerX(event);
                    if(direction == 1){
                        touchPoint.x = touchPoint.x - 50.0f;
                        if (cornerY == 0) {
                            // The 0.09 px offset keeps touchPoint.y off cornerY; equal values
                            // would zero cornerY - midY, a divisor in calcCurvePoints.
                            touchPoint.y = 0.09f;
                        } else {
                            touchPoint.y = viewHeight - 0.09f;
                        }
                    }else {
                        touchPoint.y = getPointerY(event);
                        // Drags that start in the middle half of the height are pinned to the
                        // corner edge; drags that start nearer the top or bottom follow the
                        // finger, clamped 0.09 px inside the page.
                        if (touchStart.y > viewHeight/4 && touchStart.y < 3*viewHeight/4) {
                            if (cornerY == 0) {
                                touchPoint.y = 0.09f;
                            } else {
                                touchPoint.y = viewHeight - 0.09f;
                            }
                        }else{
                            if (touchPoint.y < 0.09f) {
                                touchPoint.y = 0.09f;
                            }

                            if (touchPoint.y > viewHeight - 0.09f) {
                                touchPoint.y = viewHeight - 0.09f;
                            }
                        }
                    }

                    listener.onTurnStart();
                    moved = true;
                }
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch lift: places the final curl point with the same rules as MOVE, then animates
            // the turn to completion or back.
            if (!touchLocked) {
                // No turn was started and no drag cleared autoFlip, so this is a tap; the corner
                // is chosen from the start point.
                if (!canTurn && autoFlip) {
                    updateCorner(touchStart.x, touchStart.y);
                    canTurn = listener.canStartTurn();
                }
                if (canTurn) {
                    dragDeltaX = getPointerX(event) - touchStart.x;

                    touchPoint.x = getPointerX(event);
                    if(direction == 1){
                        touchPoint.x = touchPoint.x - 50.0f;
                        if (cornerY == 0) {
                            touchPoint.y = 0.09f;
                        } else {
                            touchPoint.y = viewHeight - 0.09f;
                        }
                    }else {
                        touchPoint.y = event.getY();
                        if (touchStart.y > viewHeight/4 && touchStart.y < 3*viewHeight/4) {
                            if (cornerY == 0) {
                                touchPoint.y = 0.09f;
                            } else {
                                touchPoint.y = viewHeight - 0.09f;
                            }
                        }else {
                            if (touchPoint.y < 0.09f) {
                                touchPoint.y = 0.09f;
                            }

                            if (touchPoint.y > viewHeight - 0.09f) {
                                touchPoint.y = viewHeight - 0.09f;
                            }
                        }
                    }

                    // isTurnAllowed decides inside startAnimation whether this finishes or cancels
                    // the turn.
                    startAnimation(800);
                } else {
                    listener.onTurnEnd(direction, TurnResult.TURNOVER);
                }
            }

            // Clears canTurn, touchLocked and autoFlip for the next gesture.
            reset();
        } else {
            result = super.handlePointerEvent(event);
        }

        return result;
    }

    @Override
    public int getDirection() {
        return direction;
    }


    @Override
    public void startTurnForward() {
        reset();
        stopAnimation();
        setStartPoint(0.09f, viewHeight - 0.09f);
        setTouchPoint(0.09f, viewHeight - 0.09f);
        updateCorner(touchStart.x, touchStart.y);
        canTurn = listener.canStartTurn();
        if (canTurn) {
            startAnimation(1000);
        } else {
            listener.onTurnEnd(direction, TurnResult.TURNOVER);
        }
    }

    @Override
    public void startTurnBackward() {
        reset();
        stopAnimation();
        setStartPoint(viewWidth - 30.09f, viewHeight - 60.09f);
        setTouchPoint(viewWidth - 30.09f, viewHeight - 60.09f);
        updateCorner(touchStart.x, touchStart.y);
        canTurn = listener.canStartTurn();
        if (canTurn) {
            startAnimation(1000);
        } else {
            listener.onTurnEnd(direction, TurnResult.TURNOVER);
        }
    }
}

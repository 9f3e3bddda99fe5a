/*
 * Stand-in for ImageBadgeView of the image-support library (ru.nikartm.support), which is not
 * served here. Own code written from the app's calls (the cart icon and its count): an image with
 * a count drawn in a small red circle at its top-right corner while the count is above zero.
 */
package ru.nikartm.support;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class ImageBadgeView extends AppCompatImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();
    private int badgeValue;

    public ImageBadgeView(Context context) {
        this(context, null);
    }

    public ImageBadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageBadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(10 * density);
    }

    public int getBadgeValue() {
        return badgeValue;
    }

    /**
     * The count to show; zero or less hides the badge.
     */
    public void setBadgeValue(int badgeValue) {
        if (this.badgeValue != badgeValue) {
            this.badgeValue = badgeValue;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (badgeValue <= 0) {
            return;
        }
        String text = badgeValue > 99 ? "99+" : String.valueOf(badgeValue);
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float density = getResources().getDisplayMetrics().density;
        float radius = Math.max(8 * density, textBounds.width() / 2f + 3 * density);
        radius = Math.min(radius, Math.min(getWidth(), getHeight()) / 2f);
        float cx = getWidth() - radius;
        float cy = radius;
        canvas.drawCircle(cx, cy, radius, circlePaint);
        canvas.drawText(text, cx, cy - textBounds.exactCenterY(), textPaint);
    }
}

package com.dalvovo.ekycvideouploading.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dalvovo.ekycvideouploading.Constants;
import com.dalvovo.ekycvideouploading.R;
import com.dalvovo.ekycvideouploading.models.IdCardType;
import com.dalvovo.ekycvideouploading.utils.Utils;

/**
 * Laid over the camera preview from the top of the screen, it dims everything but the frame in
 * which the user places the card or passport. The frame is where the crop functions in Utils cut
 * the photo: 16dp from each side, below the toolbar by the scaled frame top, and as high as the
 * document's base ratio gives.
 */
public class IdCardOverlayShape extends View {
    private final Paint backdropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path backdropPath = new Path();
    private String type;

    public IdCardOverlayShape(Context context) {
        this(context, null);
    }

    public IdCardOverlayShape(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IdCardOverlayShape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backdropPaint.setColor(context.getResources().getColor(R.color.backdrop));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(Utils.convertDpToPixel(2, context));
    }

    /**
     * The ID card type that the host gave; a passport gets the passport frame, any other type the
     * ID card frame.
     */
    public void setType(String type) {
        this.type = type;
        invalidate();
    }

    private RectF getFrame() {
        boolean passport = IdCardType.PASSPORT.toString().equalsIgnoreCase(type);
        double baseWidth = passport ? Constants.PASSPORT_BASE_WIDTH : Constants.ID_CARD_BASE_WIDTH;
        double baseHeight = passport ? Constants.PASSPORT_BASE_HEIGHT : Constants.ID_CARD_BASE_HEIGHT;
        float side = Utils.convertDpToPixel(16, getContext());
        float top = Utils.convertDpToPixel((float) (Constants.TOOLBAR_HEIGHT
                + Utils.scaleByHeight(Constants.ID_CARD_FRAME_TOP, getContext())), getContext());
        float width = getWidth() - 2 * side;
        return new RectF(side, top, side + width, top + (float) (width * baseHeight / baseWidth));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF frame = getFrame();
        backdropPath.reset();
        backdropPath.setFillType(Path.FillType.EVEN_ODD);
        backdropPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        backdropPath.addRect(frame, Path.Direction.CW);
        canvas.drawPath(backdropPath, backdropPaint);
        canvas.drawRect(frame, framePaint);
    }
}

package com.valreren.app;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation: the image with rounded corners (cornerRadius px) and a border stroke
 * (borderWidth px, borderColor) drawn along its edge.
 */
public class BitmapBorderTransformation implements Transformation {

    private final int borderWidth;
    private final int cornerRadius;
    private final int borderColor;

    public BitmapBorderTransformation(int borderWidth, int cornerRadius, int borderColor) {
        this.borderWidth = borderWidth;
        this.cornerRadius = cornerRadius;
        this.borderColor = borderColor;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, imagePaint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            float half = borderWidth / 2f;
            RectF borderRect = new RectF(half, half, width - half, height - half);
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }

        if (output != source) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        return "border(" + borderWidth + "," + cornerRadius + "," + borderColor + ")";
    }
}

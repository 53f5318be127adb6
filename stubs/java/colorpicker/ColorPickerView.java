// Replacement for the colour-picker library (not served): a row of colour swatches, one per step of
// the density around the colour wheel. Tapping a swatch selects its colour.
package colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorPickerView extends LinearLayout {
    public enum WheelType {
        FLOWER
    }

    private int selectedColor;
    private ColorSelectedListener colorSelectedListener;

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        selectedColor = initialColor;
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < density; i++) {
            // Only hue changes between swatches, with saturation 0.8 and value 0.9 fixed, unlike
            // the library's wheel, whose colours vary in saturation too; density 8 gives hues 0,
            // 45, 90 and on up to 315 degrees.
            final int color = Color.HSVToColor(new float[]{360f * i / density, 0.8f, 0.9f});
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    select(view, color);
                }
            });
            addView(swatch, new LayoutParams(0, size, 1));
        }
    }

    private void select(View swatch, int color) {
        selectedColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(getChildAt(i) == swatch ? 1f : 0.4f);
        }
        if (colorSelectedListener != null) {
            colorSelectedListener.onColorSelected(color);
        }
    }

    public void setOnColorSelectedListener(ColorSelectedListener listener) {
        colorSelectedListener = listener;
    }

    public int getSelectedColor() {
        return selectedColor;
    }
}

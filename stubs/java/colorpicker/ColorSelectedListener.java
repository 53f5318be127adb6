// Replacement for the colour-picker library (not served): told of each swatch the user taps.
package colorpicker;

public interface ColorSelectedListener {
    void onColorSelected(int selectedColor);
}

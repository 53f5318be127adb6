// Replacement for the colour-picker library (not served): told of the colour chosen when the
// dialog's positive button is pressed.
package colordialog;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

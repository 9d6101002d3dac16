// Stand-in for the colour-picker library's button callback (library not served).
package colorclick;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}

// Stand-in for the colour-picker library's dialog builder (library not served): an AlertDialog
// with a preview of the chosen colour, a row of colour swatches and, if asked, a hex edit field
// (no wheel or sliders). Tapping a swatch or entering a colour selects it; the positive button
// reports it.
package colorpicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.ixviria.android.videoclip.models.views.PickColorView;

import colorclick.ColorPickerClickListener;
import colorselect.OnColorSelectedListener;

/**
 * Stores settings in public fields and reads them only in build(), which returns an AlertDialog.
 * The dialog stacks a preview strip, one equal-width swatch per entry of colors and, if colorEdit
 * is set, a hex field that starts as #AARRGGBB. A swatch tap, or text that Color.parseColor
 * accepts, goes through select(); other text is ignored. The positive button passes selectedColor,
 * which is also the only entry of the colour array. In the library's builder the slider,
 * wheel-type, density and picker-count options change the picker; here those setters ignore their
 * argument.
 */
public class ColorPickerDialogBuilder {
    public final Context context;
    public String title;
    public boolean colorEdit;
    public int colorEditTextColor = Color.BLACK;
    public int[] colors = {Color.WHITE, Color.BLACK, Color.RED, Color.GREEN, Color.BLUE};
    public int selectedColor = Color.WHITE;
    public OnColorSelectedListener colorSelectedListener;
    public String positiveText, negativeText;
    public ColorPickerClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder showLightnessSlider(boolean show) {
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean show) {
        return this;
    }

    public ColorPickerDialogBuilder showResetButton(boolean show) {
        return this;
    }

    public ColorPickerDialogBuilder showColorPreview(boolean show) {
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean show) {
        colorEdit = show;
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        colorEditTextColor = color;
        return this;
    }

    public ColorPickerDialogBuilder setPickerCount(int count) {
        return this;
    }

    public ColorPickerDialogBuilder setDialogStyle(int style) {
        return this;
    }

    public ColorPickerDialogBuilder setButtonColor(int color) {
        return this;
    }

    public ColorPickerDialogBuilder initialColors(int[] colors) {
        this.colors = colors;
        return this;
    }

    public ColorPickerDialogBuilder setQuickColors(int[] colors) {
        this.colors = colors;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        selectedColor = color;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(PickColorView.WHEEL_TYPE wheelType) {
        return this;
    }

    public ColorPickerDialogBuilder density(int density) {
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorSelectedListener listener) {
        colorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    private void select(int color, PickColorView preview) {
        selectedColor = color;
        preview.setColor(color);
        if (colorSelectedListener != null) {
            colorSelectedListener.onColorSelected(color);
        }
    }

    public AlertDialog build() {
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        PickColorView preview = new PickColorView(context);
        preview.setColor(selectedColor);
        layout.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
        LinearLayout swatches = new LinearLayout(context);
        for (int color : colors) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> select(color, preview));
            swatches.addView(swatch, new LinearLayout.LayoutParams(0, size, 1));
        }
        layout.addView(swatches);
        if (colorEdit) {
            EditText edit = new EditText(context);
            edit.setTextColor(colorEditTextColor);
            edit.setText(String.format("#%08X", selectedColor));
            edit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        select(Color.parseColor(s.toString()), preview);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            });
            layout.addView(edit);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(layout);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, (dialog, which) ->
                    positiveListener.onClick(dialog, selectedColor, new Integer[]{selectedColor}));
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }
}

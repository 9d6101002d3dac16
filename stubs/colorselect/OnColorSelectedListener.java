// Stand-in for the colour-picker library's colour-selected callback (library not served).
package colorselect;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}

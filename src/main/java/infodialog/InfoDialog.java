package infodialog;

import com.mylhyl.circledialog.CircleDialog;

/**
 * Information dialog (title, text, one button) shown with the circle dialog.
 */
public class InfoDialog {
    public static class Builder extends CircleDialog.Builder {
    }
}

// Replaces com.mylhyl.circledialog.callback.ConfigText (circleDialog, not served).
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.TextParams;

public interface ConfigText {
    void onConfig(TextParams params);
}

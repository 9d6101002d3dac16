// Replaces com.mylhyl.circledialog.callback.ConfigTitle (circleDialog, not served).
package com.mylhyl.circledialog.callback;

import com.mylhyl.circledialog.params.TitleParams;

public interface ConfigTitle {
    void onConfig(TitleParams params);
}

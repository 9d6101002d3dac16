// Replaces com.ypx.imagepicker.bean.MimeType (ypx image picker, not served): the media types a
// picker config accepts. Only the members the project calls.
package com.ypx.imagepicker.bean;

import java.util.EnumSet;
import java.util.Set;

public enum MimeType {
    JPEG, PNG, GIF, BMP, WEBP;

    public static Set<MimeType> ofImage() {
        return EnumSet.allOf(MimeType.class);
    }
}

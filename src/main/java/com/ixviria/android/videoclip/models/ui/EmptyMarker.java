/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.ixviria.android.videoclip.models.ui;

public final class EmptyMarker {
}

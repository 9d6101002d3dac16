/*
 * Declares a final class that has no fields or methods.
 */
package com.ixviria.android.videoclip.models.fragment;

public final class FragmentHelper {
}

/*
 * Binds the thumbnail ImageView of a ThumbAdapter row holder by id and clears that reference again
 * on unbind.
 */
package com.ixviria.android.videoclip.models.adapters;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixviria.android.videoclip.R;

public class ThumbAdapter$MyViewHolder_ViewBinding implements Unbinder {
  public ThumbAdapter.MyViewHolder target;

  public ThumbAdapter$MyViewHolder_ViewBinding(ThumbAdapter.MyViewHolder target, View source) {
    this.target = target;

    // The lookup throws an exception naming the field if the id is missing or the view is not an
    // ImageView.
    target.mItemThumbIv = Utils.findRequiredViewAsType(source, R.id.item_thumb_iv, "field 'mItemThumbIv'", ImageView.class);
  }

  @Override
  public void unbind() {
    ThumbAdapter.MyViewHolder target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mItemThumbIv = null;
  }
}

package viewholder;

import android.view.View;

import listener.OnChildCheckChangeListener;

/**
 * Child row with a check state; a click toggles it and reports it with the row's flat position.
 */
public class CheckableChildViewHolder extends ChildViewHolder implements View.OnClickListener {
    public OnChildCheckChangeListener listener;
    public boolean checked;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public void bindChecked(int flatPos, boolean checked) {
        this.checked = checked;
    }

    @Override
    public void onClick(View v) {
        checked = !checked;
        if (listener != null) {
            listener.onChildCheckChanged(v, checked, getAdapterPosition());
        }
    }

    public void setOnChildCheckedListener(OnChildCheckChangeListener listener) {
        this.listener = listener;
    }
}

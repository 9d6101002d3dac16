/*
 * Builds an about screen from the about_page layout through chained setters that each return the
 * builder, and create returns the inflated root. Text rows and link rows are appended to the
 * about_items container in call order. Dark mode is kept in a field that addRow reads when each
 * row is made, so enableDarkMode must come before the rows that should get white text; rows added
 * earlier keep black text.
 */
package about;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixviria.videoclip.R;

/**
 * Builds the about page: logo, description, then text rows and link rows in the order added.
 */
public class AboutPageBuilder {

    public final Context context;
    public final View page;
    public final LinearLayout items;
    public boolean darkMode;

    public AboutPageBuilder(Context context) {
        this.context = context;
        // With a null parent the view is inflated detached, and the layout params of the XML root
        // are not applied until the caller adds the page to a container.
        page = LayoutInflater.from(context).inflate(R.layout.about_page, null);
        items = page.findViewById(R.id.about_items);
    }

    public AboutPageBuilder setRtl(boolean rtl) {
        page.setLayoutDirection(rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        return this;
    }

    public AboutPageBuilder enableDarkMode(boolean darkMode) {
        this.darkMode = darkMode;
        page.setBackgroundColor(darkMode ? Color.BLACK : Color.WHITE);
        ((TextView) page.findViewById(R.id.description)).setTextColor(darkMode ? Color.WHITE : Color.DKGRAY);
        return this;
    }

    public AboutPageBuilder setImage(int drawableRes) {
        ((ImageView) page.findViewById(R.id.about_image)).setImageResource(drawableRes);
        return this;
    }

    public AboutPageBuilder setDescription(String description) {
        ((TextView) page.findViewById(R.id.description)).setText(description);
        return this;
    }

    public AboutPageBuilder addItem(AboutItem item) {
        addRow(item.title);
        return this;
    }

    /**
     * A row that opens the url in a browser.
     */
    public AboutPageBuilder addLink(String url, String title) {
        // addRow returns the new TextView, so the listener goes on that row; the url is parsed
        // only when the row is tapped.
        addRow(title).setOnClickListener(v ->
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        return this;
    }

    public TextView addRow(String text) {
        TextView row = new TextView(context);
        row.setText(text);
        // The colour is fixed when the row is added; a later enableDarkMode call does not recolour
        // existing rows.
        row.setTextColor(darkMode ? Color.WHITE : Color.BLACK);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 48dp converted to pixels and truncated, e.g. density 2.75 gives 132 px.
        row.setMinHeight((int) (48 * context.getResources().getDisplayMetrics().density));
        items.addView(row);
        return row;
    }

    public View create() {
        return page;
    }
}

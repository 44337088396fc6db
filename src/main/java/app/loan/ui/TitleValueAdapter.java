/*
 * Shows a list of title/value pairs, drawing the first pair as a centered heading with its value
 * hidden and every later pair as a right-aligned title beside its value. Rows are recycled, so
 * both branches set the size, typeface, colour, gravity and value visibility every time, undoing
 * the heading style when a former first row is reused lower down. A null list gives a count of
 * zero.
 */
package app.loan.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valdelix.utilities.ShareItem;
import com.fahalang.mobilebank.R;

import java.util.List;

public class TitleValueAdapter extends ArrayAdapter<ShareItem<String, String>> {
    private Context context;
    private List<ShareItem<String, String>> items;

    public TitleValueAdapter(Context context, List<ShareItem<String, String>> items) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null)
            return items.size();
        else
            return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated only when no recycled view is offered; the labels are looked up again on
            // every call.
            view = inflater.inflate(R.layout.list_item_simple_title_value_layout, parent, false);
        }
        ShareItem<String, String> item = items.get(position);

        final TextView lblFieldTitle = view.findViewById(R.id.lblFieldTitle);
        final TextView lblFieldValue = view.findViewById(R.id.lblFieldValue);
        lblFieldTitle.setText(item.getTitle());
        lblFieldValue.setText(item.getValue());
        // The first row is shown as a centered heading without a value
        if (position == 0) {
            // Sizes use TextView's default unit, scaled pixels: 14 for the heading and 12 for the
            // other rows.
            lblFieldTitle.setTextSize(14);
            lblFieldTitle.setTypeface(lblFieldTitle.getTypeface(), Typeface.BOLD);
            lblFieldTitle.setTextColor(context.getResources().getColor(R.color.lajan));
            lblFieldTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            lblFieldValue.setVisibility(View.GONE);
        } else {
            lblFieldTitle.setTextSize(12);
            // Typeface.create derives a normal style from the current typeface, which on a
            // recycled view may be the bold one left by the heading row.
            lblFieldTitle.setTypeface(Typeface.create(lblFieldTitle.getTypeface(), Typeface.NORMAL));
            lblFieldTitle.setTextColor(context.getResources().getColor(R.color.lajan_light));
            lblFieldTitle.setGravity(Gravity.RIGHT);
            lblFieldValue.setVisibility(View.VISIBLE);
        }

        return view;
    }
}

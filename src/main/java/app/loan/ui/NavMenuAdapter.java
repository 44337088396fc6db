/*
 * Renders navigation items as icon buttons with titles, and items that are not visible collapse to
 * nothing. A tap on a shown item's icon passes its id to the OnNavItemClickListener, if one is
 * set. Icons are tinted with the colorIcon colour on every bind.
 */
package app.loan.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.models.NavItem;
import com.fahalang.mobilebank.R;

import java.util.List;

public class NavMenuAdapter extends RecyclerView.Adapter<NavMenuAdapter.NavViewHolder> {
    private List<NavItem> items;
    private Context context;
    private OnNavItemClickListener listener;

    public NavMenuAdapter(List<NavItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.navigation_menu_bottom_items_layout, parent, false);
        return new NavViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NavViewHolder holder, int position) {
        final NavItem item = items.get(position);
        if (item.isVisible()) {
            // mutate gives this row its own drawable state, so the colour filter does not spread
            // to other uses of the same icon resource.
            final Drawable icon = context.getResources().getDrawable(item.getIcon()).mutate();
            // SRC_IN keeps the icon's shape and replaces its colours with colorIcon.
            icon.setColorFilter(new PorterDuffColorFilter(context.getResources().getColor(R.color.colorIcon), PorterDuff.Mode.SRC_IN));
            holder.titleText.setText(item.getTitle());
            // The enabled state is set on the container only; the icon button's own click listener
            // is attached regardless of it.
            holder.container.setEnabled(item.isEnabled());
            holder.container.setVisibility(View.VISIBLE);
            holder.iconButton.setImageDrawable(icon);
            // The lambda captures this bind's item, so a tap reports the item last bound to the
            // holder.
            holder.iconButton.setOnClickListener(view -> dispatchClick(item, view));
        } else {
            // A visible item sets it back, so a recycled holder reused for one shows again.
            holder.container.setVisibility(View.GONE);
        }
    }

    private void dispatchClick(NavItem item, View view) {
        if (listener != null) {
            // Only the item id is passed on; with no listener set, the click is dropped.
            listener.onItemClick(item.getId());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        if (items != null)
            return items.size();
        else
            return 0;
    }

    public void setOnItemClickListener(OnNavItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnNavItemClickListener {
        void onItemClick(int id);
    }

    public class NavViewHolder extends RecyclerView.ViewHolder {
        public ImageButton iconButton;
        public TextView titleText;
        public LinearLayout container;

        public NavViewHolder(View view) {
            super(view);
            iconButton = view.findViewById(R.id.btn_icon);
            titleText = view.findViewById(R.id.txt_title);
            container = view.findViewById(R.id.main_container);
        }
    }
}

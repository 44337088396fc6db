/*
 * Binds a list of service entries to rows of icon and title, dimming and disabling rows whose
 * entry is not enabled. Each row's click handler captures its entry and checks enabled again. It
 * then reports to whichever of the two listeners are set: the first gets the service id, the
 * second the holder's current position.
 */
package app.loan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fahalang.mobilebank.R;
import com.valdelix.models.AccountRepository;

import java.util.List;

/**
 * A screen's list of services (icon and title). A tap on an enabled row reports the service id and
 * the row position to the listeners; a disabled row is dimmed and does not respond.
 */
public class ServiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ServiceListener {
        void onServiceSelected(int id);
    }

    public interface OnServiceClickListener {
        void onServiceClick(int position);
    }

    private final List<AccountRepository> services;
    private ServiceListener serviceListener;
    private OnServiceClickListener onServiceClickListener;

    public ServiceListAdapter(Context context, List<AccountRepository> services) {
        this.services = services;
    }

    public void setServiceListener(ServiceListener serviceListener) {
        this.serviceListener = serviceListener;
    }

    public void setOnServiceClickListener(OnServiceClickListener onServiceClickListener) {
        this.onServiceClickListener = onServiceClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An anonymous ViewHolder subclass is enough because binding looks the views up in
        // itemView each time.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_service, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final AccountRepository service = services.get(position);
        View row = holder.itemView;
        ((ImageView) row.findViewById(R.id.img_service_icon)).setImageResource(service.getIcon());
        ((TextView) row.findViewById(R.id.lbl_service_title)).setText(service.getTitle());
        row.setEnabled(service.isEnabled());
        // Disabled rows are drawn at 40% opacity.
        row.setAlpha(service.isEnabled() ? 1f : 0.4f);
        row.setOnClickListener(v -> {
            // The handler checks again, so a tap on a disabled row returns without notifying
            // either listener.
            if (!service.isEnabled())
                return;
            if (serviceListener != null)
                serviceListener.onServiceSelected(service.getId());
            if (onServiceClickListener != null)
                onServiceClickListener.onServiceClick(holder.getAdapterPosition());
        });
    }

    @Override
    public int getItemCount() {
        return services.size();
    }
}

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
 * A screen's list of services, one row each (icon and title). A tap on an enabled row reports the
 * service id to the ServiceListener and the row position to the OnServiceClickListener; a
 * disabled row is dimmed and does not respond.
 */
public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.ServiceViewHolder> {

    public interface ServiceListener {
        void onServiceSelected(int id);
    }

    public interface OnServiceClickListener {
        void onServiceClick(int position);
    }

    private final Context context;
    private final List<AccountRepository> services;
    private ServiceListener serviceListener;
    private OnServiceClickListener onServiceClickListener;

    public ServiceListAdapter(Context context, List<AccountRepository> services) {
        this.context = context;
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
    public ServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_service, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServiceViewHolder holder, int position) {
        final AccountRepository service = services.get(position);
        holder.icon.setImageResource(service.getIcon());
        holder.title.setText(service.getTitle());
        holder.itemView.setEnabled(service.isEnabled());
        holder.itemView.setAlpha(service.isEnabled() ? 1f : 0.4f);
        holder.itemView.setOnClickListener(v -> {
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

    static class ServiceViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ServiceViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.img_service_icon);
            title = view.findViewById(R.id.lbl_service_title);
        }
    }
}

/*
 * Shows contacts kept as JSON strings in a recycler list and filters them by name. shown starts as
 * the caller's own list. The filter collects matches from a copy on a worker thread, and
 * publishResults swaps shown to them, notifies the list and calls the count listener. Binding
 * parses each string again, and a string that fails to parse becomes an empty object, so its row
 * shows blanks.
 */
package app.loan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fahalang.mobilebank.R;
import com.valdelix.fragment.ContactDetailFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The contact list: each entry is a contact as JSON (Name, LastName, ID, contactDes); the filter
 * keeps those whose name or last name contains the search text. The caller may change the list
 * given and notify.
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactViewHolder> implements Filterable {

    public interface ItemListener {
        void onItemClicked(String contactJson, int mode);
    }

    public interface CountListener {
        void onCountChanged();
    }

    private final List<String> contacts;
    private final Context context;
    /** Rows shown: the whole list, or the last filter's result. */
    private List<String> shown;
    private ItemListener itemListener;
    private CountListener countListener;

    public ContactsAdapter(List<String> contacts, Context context) {
        this.contacts = contacts;
        this.context = context;
        // The same list object, so changes the caller makes to it appear until a filter result
        // replaces it.
        this.shown = contacts;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        String json = shown.get(position);
        JSONObject contact = parse(json);
        // optString gives "" for a missing key, so a contact without a last name ends with a
        // space.
        holder.name.setText(contact.optString("Name") + " " + contact.optString("LastName"));
        holder.description.setText(contact.optString("contactDes"));
        // The placeholder row (ID -1) stands for an empty list and opens nothing.
        holder.itemView.setOnClickListener(contact.optLong("ID") == -1 ? null
                : v -> itemListener.onItemClicked(json, ContactDetailFragment.ContactMode.View.ordinal()));
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // For example, "  ab " becomes "ab". Text of only whitespace gives "", which
                // restores the full list.
                String text = constraint.toString().trim();
                List<String> found = new ArrayList<>();
                // Loops over a copy because performFiltering runs off the main thread while the
                // caller may change the list.
                for (String json : new ArrayList<>(contacts)) {
                    JSONObject contact = parse(json);
                    // contains is case-sensitive and checks each name field on its own, so text
                    // spanning name and last name does not match.
                    if (contact.optString("Name").contains(text) || contact.optString("LastName").contains(text))
                        found.add(json);
                }
                FilterResults results = new FilterResults();
                // Empty text returns the caller's own list, not a copy, so shown follows later
                // changes to it again.
                results.values = text.isEmpty() ? contacts : found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                shown = (List<String>) results.values;
                notifyDataSetChanged();
                // countListener must be set before any filtering.
                countListener.onCountChanged();
            }
        };
    }

    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // A malformed entry parses as an empty object: a blank name, and optLong("ID") of 0,
            // so its row is still clickable.
            return new JSONObject();
        }
    }

    static class ContactViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;

        ContactViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.lbl_contact_name);
            description = view.findViewById(R.id.lbl_contact_des);
        }
    }
}

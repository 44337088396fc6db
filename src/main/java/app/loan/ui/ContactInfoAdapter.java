/*
 * Shows a list of contact entries kept as JSON strings, each row an editable text with a delete
 * button. setMode picks whether rows are read-only or deletable and rebinds every row. The delete
 * button opens a yes/no dialog whose positive answer either reports the entry's "ID" to the
 * ContactDeleteListener in Edit mode or removes the string from the adapter's list in any other
 * mode. The listener must be set through setDeleteListener before an Edit-mode delete is
 * confirmed.
 */
package app.loan.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.fragment.ContactDetailFragment;
import com.valdelix.utilities.AppUtils;
import com.fahalang.mobilebank.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactInfoAdapter extends RecyclerView.Adapter<ContactInfoAdapter.ContactViewHolder> {
    private ContactDeleteListener deleteListener;
    private Context context;
    private List<String> items;
    /**
     * Holds a ContactDetailFragment.ContactMode ordinal; until setMode is called it is 0, the
     * ordinal of whichever constant comes first.
     */
    private int mode;

    public ContactInfoAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_list_item_layout, parent, false);
        return new ContactViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {

        // Each item must be a JSON object string with a "Value" field; if parsing fails, the stack
        // trace is printed, the row keeps whatever the recycled holder last showed, and the button
        // gets no new click handler.
        String jsonStr = this.items.get(position);
        try {
            final JSONObject json = new JSONObject(jsonStr);

            holder.valueText.setText(json.getString("Value"));
            // The delete button is hidden in read-only mode
            if (mode != ContactDetailFragment.ContactMode.View.ordinal()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }


            // The click keeps the position given at this bind; after a local removal
            // notifyDataSetChanged rebinds all rows, so each captured position again matches its
            // row.
            holder.deleteButton.setOnClickListener(view -> confirmDelete(position, view));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppUtils.setupEditText(holder.valueText);
    }

    private void confirmDelete(final int position, final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.delete_contact_info_message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // In edit mode the stored entry is deleted through the listener,
                            // otherwise it is only removed from the local list
                            if (mode == ContactDetailFragment.ContactMode.Edit.ordinal()) {
                                // The entry is parsed again from the list and must hold a numeric
                                // "ID"; the list itself is left unchanged in this branch.
                                JSONObject json = new JSONObject(items.get(position));
                                long id = json.getLong("ID");
                                deleteListener.delete(id);
                            } else {
                                items.remove(position);
                                notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    public void setDeleteListener(ContactDeleteListener listener) {
        this.deleteListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebinds every row so the new mode's button visibility applies at once.
     */
    public void setMode(int mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }

    public interface ContactDeleteListener {

        void delete(long id);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        public EditText valueText;
        public ImageButton deleteButton;

        public ContactViewHolder(View view) {
            super(view);
            valueText = view.findViewById(R.id.lblContactInfoText);
            deleteButton = view.findViewById(R.id.btnDelete);
        }
    }
}

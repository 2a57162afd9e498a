/*
 * Renders the rows of visibleApps and keeps the checked package names in selectedApps. The two
 * setters replace lists with copies: setAppsWithSelection replaces all three lists, and
 * setFilteredApps replaces only the visible rows, so the selection survives a search. Row clicks,
 * selectAll and deselectAll change selectedApps in place and then notify the listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.island.appnextg.R;

import java.util.ArrayList;
import java.util.List;

import callback.SwitchListener;
import model.AppInfoItem;

/**
 * App list with a checkbox per row. allApps is the full list, visibleApps the rows shown (all or a
 * search result), selectedApps the checked package names in the order they were picked. Every change
 * of the selection is reported with onToggleChanged(true).
 */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppHolder> {
    public final Context context;
    public final SwitchListener listener;
    public List<AppInfoItem> allApps = new ArrayList<>();
    public List<AppInfoItem> visibleApps = new ArrayList<>();
    public ArrayList<String> selectedApps = new ArrayList<>();

    public AppListAdapter(Context context, SwitchListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Copying all three inputs means later edits to the caller's lists do not reach the adapter,
     * and the caller's selection list is not changed by toggling.
     */
    public void setAppsWithSelection(List<AppInfoItem> apps, ArrayList<String> selected) {
        allApps = new ArrayList<>(apps);
        visibleApps = new ArrayList<>(apps);
        selectedApps = new ArrayList<>(selected);
        notifyDataSetChanged();
    }

    /**
     * Leaves selectedApps untouched, so an app hidden by a search stays checked and shows checked
     * again when the filter is cleared.
     */
    public void setFilteredApps(List<AppInfoItem> apps) {
        visibleApps = new ArrayList<>(apps);
        notifyDataSetChanged();
    }

    /** Checks every visible row (with a search open, only the found apps). */
    public void selectAll() {
        // The contains check keeps each name once: with selection [a] and visible [a, b], the
        // result is [a, b], not [a, a, b].
        for (AppInfoItem app : visibleApps) {
            if (!selectedApps.contains(app.packageName)) {
                selectedApps.add(app.packageName);
            }
        }
        notifyDataSetChanged();
        listener.onToggleChanged(true);
    }

    /** Unchecks every visible row. */
    public void deselectAll() {
        // Only visible rows are unchecked; selected apps hidden by the current filter stay in
        // selectedApps.
        for (AppInfoItem app : visibleApps) {
            selectedApps.remove(app.packageName);
        }
        notifyDataSetChanged();
        listener.onToggleChanged(true);
    }

    private void toggle(AppInfoItem app) {
        // remove returns true when the name was present, so one call both unchecks and detects;
        // only an absent name is appended, at the end, which keeps pick order.
        if (!selectedApps.remove(app.packageName)) {
            selectedApps.add(app.packageName);
        }
        listener.onToggleChanged(true);
    }

    @Override
    public AppHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppHolder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(AppHolder holder, int position) {
        AppInfoItem app = visibleApps.get(position);
        holder.label.setText(app.label);
        holder.icon.setImageDrawable(app.icon);
        // Set on every bind because holders are recycled; without it a row could show the checkbox
        // state of the app bound to it before.
        holder.check.setChecked(selectedApps.contains(app.packageName));
        // The click re-reads selectedApps after toggling instead of flipping the box, so the box
        // always matches the list; toggle itself does not notify the adapter.
        holder.itemView.setOnClickListener(v -> {
            toggle(app);
            holder.check.setChecked(selectedApps.contains(app.packageName));
        });
    }

    @Override
    public int getItemCount() {
        return visibleApps.size();
    }

    public static final class AppHolder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView label;
        public final CheckBox check;

        public AppHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.item_app_icon);
            label = view.findViewById(R.id.item_app_label);
            check = view.findViewById(R.id.item_app_check);
        }
    }
}

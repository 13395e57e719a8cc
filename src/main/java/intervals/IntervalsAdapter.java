/*
 * Binds meeting intervals into rows with a day header, hours, channel title and a tick box, and
 * keeps the ticks in a set that the caller owns. Until a caller hands in a set, ticks go into an
 * internal empty set. Ticking or unticking a row adds or removes that interval's id in the current
 * set, so the caller can read the choices directly. selectAll adds every listed id and redraws.
 */
package intervals;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valreren.app.R;
import com.valreren.app.next.api.entities.MeetingInterval;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.common.ItemAdapter;
import datetime.DateFormatter;

/**
 * Meeting intervals with a tick each; the ticked interval ids live in the set given by
 * setSelectedIds/setSelectedValues, which is changed in place. The first interval of a day shows
 * the day above it.
 */
public class IntervalsAdapter extends ItemAdapter {

    /**
     * Starts empty so rows can bind before any caller set arrives; setSelectedIds replaces this
     * reference rather than copying into it.
     */
    private HashSet selectedIds = new HashSet();

    public void setSelectedIds(HashSet selectedIds) {
        this.selectedIds = selectedIds;
    }

    /**
     * Same as setSelectedIds: the given set becomes the live selection.
     */
    public void setSelectedValues(HashSet selectedValues) {
        setSelectedIds(selectedValues);
    }

    public void setIntervals(List<MeetingInterval> intervals) {
        setItems(intervals);
        notifyDataSetChanged();
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }

    public void selectAll() {
        // Only adds ids. Ids that are already ticked stay ticked, the set absorbs duplicates, and
        // nothing is removed here.
        for (Object item : getItems()) {
            selectedIds.add(((MeetingInterval) item).getId());
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.next_meetings_interval_adapter_item, parent, false);
        return new IntervalViewHolder(view);
    }

    @Override
    protected void bindItem(Object obj, int position) {
        final IntervalViewHolder holder = (IntervalViewHolder) obj;
        final MeetingInterval interval = (MeetingInterval) getItems().get(position);

        String day = formatDay(holder, interval);
        // The header shows only when this row's formatted day differs from the previous row's. For
        // example, two intervals on the same day format to the same text, so only the first of
        // them shows it.
        boolean firstOfDay = position == 0
                || !day.equals(formatDay(holder, (MeetingInterval) getItems().get(position - 1)));
        holder.day.setVisibility(firstOfDay ? View.VISIBLE : View.GONE);
        holder.day.setText(day);
        holder.hours.setText(DateFormatter.formatHours(interval));
        holder.channels.setText(interval.getTitleRes());

        // The listener is removed before setChecked because a recycled holder still carries the
        // previous row's listener; without this step, restoring the box would add or remove the
        // old row's id.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(selectedIds.contains(interval.getId()));
        holder.checkbox.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selectedIds.add(interval.getId());
            } else {
                selectedIds.remove(interval.getId());
            }
        });
        // A tap anywhere on the row toggles the box, which fires the listener above and updates
        // the set.
        holder.itemView.setOnClickListener(v -> holder.checkbox.toggle());
    }

    private String formatDay(IntervalViewHolder holder, MeetingInterval interval) {
        try {
            // Parses the API pattern in the JVM default zone and formats the result with the
            // device's short date format. An unparsable start time falls back to the raw string,
            // so the header comparison still works on that text.
            return DateFormat.getDateFormat(holder.getContext()).format(
                    new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).parse(interval.getStartTime()));
        } catch (ParseException e) {
            return interval.getStartTime();
        }
    }

    static class IntervalViewHolder extends ItemAdapter.ItemViewHolder {
        final TextView day;
        final TextView hours;
        final TextView channels;
        final CheckBox checkbox;

        IntervalViewHolder(View view) {
            super(view);
            day = (TextView) view.findViewById(R.id.day);
            hours = (TextView) view.findViewById(R.id.hours);
            channels = (TextView) view.findViewById(R.id.channels);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        }
    }
}

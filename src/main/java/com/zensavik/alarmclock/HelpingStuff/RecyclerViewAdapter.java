/*
 * Shows a list of AlarmDetail entries as RecyclerView rows and sends taps on those rows back to a
 * listener. onCreateViewHolder inflates alarm_row_item, and ViewHolderNews looks up its child
 * views once. onBindViewHolder then reads one AlarmDetail by position and sets the time text, the
 * AM/PM label, a background colour from state and mode, and the seven weekday icons. Taps on the
 * switch, taps on the row and long presses on the row are sent with the holder's layout position
 * to one static ClickListener. setClickListener installs that listener, and it must be set before
 * the first tap.
 */
package com.zensavik.alarmclock.HelpingStuff;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zensavik.alarmclock.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapter
        extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolderNews> {

    private Context context;
    /**
     * The constructor replaces this empty list with its argument, stored by reference, so later
     * changes to the caller's list show up in getItemCount and binding. A null argument would make
     * getItemCount throw.
     */
    private List<AlarmDetail> myItems = new ArrayList<>();
    /**
     * Static, so one listener is shared by every adapter instance, and setting it on one adapter
     * replaces it for all. If it is still null when a tap arrives, onClick and onLongClick throw
     * NullPointerException.
     */
    private static ClickListener clickListener;

    /**
     * Caches a row's child views so a recycled row is rebound without searching its view tree
     * again. The holder itself is the click and long-click listener for the switch and the row
     * container.
     */
    public class ViewHolderNews extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        TextView alarmTitle;
        TextView timeValue;
        TextView amPm;
        TextView repeatingValue;
        ImageView repeatingIcon;
        ImageButton alarmSwitch;
        LinearLayout repeatingDaysContainer;
        LinearLayout alarmRowContainer;
        ImageView monday;
        ImageView tuesday;
        ImageView wednesday;
        ImageView thursday;
        ImageView friday;
        ImageView saturday;
        ImageView sunday;

        public ViewHolderNews(View itemView) {
            super(itemView);

            alarmTitle = (TextView) itemView.findViewById(R.id.alarmTitleList);
            timeValue = (TextView) itemView.findViewById(R.id.timeValue);
            amPm = (TextView) itemView.findViewById(R.id.amPmValue);
            repeatingValue = (TextView) itemView.findViewById(R.id.alternateToRepeatingDaysText);
            repeatingIcon = (ImageView) itemView.findViewById(R.id.repeatingAlarmIcon);
            alarmSwitch = (ImageButton) itemView.findViewById(R.id.alarmSwitch);
            repeatingDaysContainer = (LinearLayout) itemView.findViewById(R.id.repeatingDaysContainer);
            alarmRowContainer = (LinearLayout) itemView.findViewById(R.id.alarm_row_container);
            monday = (ImageView) itemView.findViewById(R.id.repeatingMonday);
            tuesday = (ImageView) itemView.findViewById(R.id.repeatingTuesday);
            wednesday = (ImageView) itemView.findViewById(R.id.repeatingWednesday);
            thursday = (ImageView) itemView.findViewById(R.id.repeatingThursday);
            friday = (ImageView) itemView.findViewById(R.id.repeatingFriday);
            saturday = (ImageView) itemView.findViewById(R.id.repeatingSaturday);
            sunday = (ImageView) itemView.findViewById(R.id.repeatingSunday);

            // All three registrations point at this holder, so onClick must tell the switch and
            // the row apart by view id.
            alarmSwitch.setOnClickListener(this);
            alarmRowContainer.setOnClickListener(this);
            alarmRowContainer.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // Views whose id matches neither case are ignored.
            switch (view.getId()){

                case R.id.alarm_row_container:
                    // Passes the holder's current layout position, not the position it was last
                    // bound with, so callers index the list by where the row is now drawn.
                    clickListener.onRowClick(getLayoutPosition());

                break;

                case R.id.alarmSwitch:
                    clickListener.onItemClick(getLayoutPosition());

                break;

            }
        }

        @Override
        public boolean onLongClick(View view) {

            // Returning true consumes the long press, so the same press does not also reach
            // onClick as a row tap.
            clickListener.onItemLongClick(getLayoutPosition());
            return true;
        }
    }

    public RecyclerViewAdapter(List<AlarmDetail> myItems) {
        this.myItems = myItems;
    }

    /**
     * The parent supplies the context and layout params; attachToRoot is false because
     * RecyclerView adds the row to the parent itself.
     */
    @Override
    public ViewHolderNews onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate the row layout and pass its view to the view holder
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alarm_row_item, parent, false);

        return new ViewHolderNews(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderNews holder, final int position) {

        // position must be within 0 to myItems.size() - 1. Every field is read fresh on each bind
        // because a recycled holder still shows the previous row's values.
        int hours = myItems.get(position).getHours();
        int minutes = myItems.get(position).getMinutes();
        int alarmState = myItems.get(position).getState();
        int amPm = myItems.get(position).getAmPm();
        int fullWeek = myItems.get(position).getFullWeek();
        int noRepeat = myItems.get(position).getNoRepeat();
        int mode = myItems.get(position).getMode();
        int monday = myItems.get(position).getMonday();
        int tuesday = myItems.get(position).getTuesday();
        int wednesday = myItems.get(position).getWednesday();
        int thursday = myItems.get(position).getThursday();
        int friday = myItems.get(position).getFriday();
        int saturday = myItems.get(position).getSaturday();
        int sunday = myItems.get(position).getSunday();

        // The "00" pattern pads to two digits, so hours 7 and minutes 5 become "07:05 ", trailing
        // space included. Hours are shown as stored, with no 12-hour conversion.
        NumberFormat formatter = new DecimalFormat("00");
        String minuteToPrint = formatter.format(minutes);
        String hoursToPrint = formatter.format(hours);

        // Only state 1 counts as on. Any other value gives the grey background and the off switch
        // image. When the alarm is on, mode 0 gets the rgb(0,150,136) background and every other
        // mode value gets rgb(244,67,54).
        if (alarmState == 1){
            holder.alarmSwitch.setImageResource(R.drawable.turn_alarm_on);
            if (mode == 0){
                holder.alarmRowContainer.setBackgroundColor(Color.rgb(0,150,136));
            }else {
                holder.alarmRowContainer.setBackgroundColor(Color.rgb(244,67,54));

            }

        }else {
            holder.alarmRowContainer.setBackgroundColor(Color.rgb(158,158,158));
            holder.alarmSwitch.setImageResource(R.drawable.turn_off_alarm);
        }

        holder.alarmTitle.setText(myItems.get(position).getAlarmName());
        holder.timeValue.setText(hoursToPrint + ":" + minuteToPrint + " ");

        // amPm 0 shows "AM" and any other value shows "PM".
        if (amPm == 0){
            holder.amPm.setText("AM");
        }else {
            holder.amPm.setText("PM");
        }

        // Per the inline comment, noRepeat 0 means repeating. Each of the three branches below
        // sets all seven day icons, so no icon carries over from the row this holder showed
        // before.
        if (noRepeat == 0){ //repeating
            holder.repeatingIcon.setImageResource(R.drawable.repeating);

            // fullWeek 1 marks every day active without reading the per-day flags.
            if (fullWeek == 1){ //full week

                holder.monday.setImageResource(R.drawable.monday_active);
                holder.tuesday.setImageResource(R.drawable.tuesday_active);
                holder.wednesday.setImageResource(R.drawable.wednesday_active);
                holder.thursday.setImageResource(R.drawable.tuesday_active);
                holder.friday.setImageResource(R.drawable.friday_active);
                holder.saturday.setImageResource(R.drawable.saturday_active);
                holder.sunday.setImageResource(R.drawable.saturday_active);

            }else{ //not full week

                // The per-day icons replace the alternate repeating text for this case.
                holder.repeatingValue.setVisibility(View.GONE);
                holder.repeatingDaysContainer.setVisibility(View.VISIBLE);

                // For each day, only a flag of exactly 1 shows the active image; 0 or any other
                // value shows the inactive one.
                if (monday == 1){
                    holder.monday.setImageResource(R.drawable.monday_active);
                }else {
                    holder.monday.setImageResource(R.drawable.monday_inactive);

                }

                if (tuesday == 1){
                    holder.tuesday.setImageResource(R.drawable.tuesday_active);
                }else {
                    holder.tuesday.setImageResource(R.drawable.tuesday_inactive);

                }

                if (wednesday == 1){
                    holder.wednesday.setImageResource(R.drawable.wednesday_active);
                }else {
                    holder.wednesday.setImageResource(R.drawable.wednesday_inactive);

                }

                if (thursday == 1){
                    holder.thursday.setImageResource(R.drawable.tuesday_active);
                }else {
                    holder.thursday.setImageResource(R.drawable.tuesday_inactive);

                }

                if (friday == 1){
                    holder.friday.setImageResource(R.drawable.friday_active);
                }else {
                    holder.friday.setImageResource(R.drawable.friday_inactive);

                }

                if (saturday == 1){
                    holder.saturday.setImageResource(R.drawable.saturday_active);
                }else {
                    holder.saturday.setImageResource(R.drawable.saturday_inactive);

                }

                if (sunday == 1){
                    holder.sunday.setImageResource(R.drawable.saturday_active);
                }else {
                    holder.sunday.setImageResource(R.drawable.saturday_inactive);

                }

            }

        }else { //not repeating
            // A non-repeating alarm shows every day inactive, whatever its day flags hold, and
            // swaps in the not_repeating icon.
            holder.monday.setImageResource(R.drawable.monday_inactive);
            holder.tuesday.setImageResource(R.drawable.tuesday_inactive);
            holder.wednesday.setImageResource(R.drawable.wednesday_inactive);
            holder.thursday.setImageResource(R.drawable.tuesday_inactive);
            holder.friday.setImageResource(R.drawable.friday_inactive);
            holder.saturday.setImageResource(R.drawable.saturday_inactive);
            holder.sunday.setImageResource(R.drawable.saturday_inactive);
            holder.repeatingIcon.setImageResource(R.drawable.not_repeating);

        }

    }

    /**
     * Writes the static field, so the listener takes effect for every adapter instance, including
     * ones created earlier.
     */
    public void setClickListener(final ClickListener clickListener){

        RecyclerViewAdapter.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Counts the list as it is at the time of the call, since the adapter keeps the caller's
        // list rather than a snapshot.
        return myItems.size();
    }

    /**
     * Callbacks receive the holder's layout position. onItemClick comes from the switch,
     * onRowClick from a tap on the row, and onItemLongClick from a long press on the row.
     */
    public interface ClickListener{
        public void onItemClick(int position);
        public void onItemLongClick(int position);
        public void onRowClick(int position);
    }


}

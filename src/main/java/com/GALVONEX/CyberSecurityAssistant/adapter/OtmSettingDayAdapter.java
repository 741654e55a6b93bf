/*
 * Runs a settings list made of one header row followed by one expandable row per entry of days. It
 * reads its starting state from a HinetOtmViewModel and writes the user's choices back to it. The
 * header holds two switches, and turning one on turns the other off. The parent switch controls
 * five single-choice allowance boxes that store "30" to "240" through setAllowTime. The priority
 * switch controls a bypassed/blocked pair whose listeners keep one of the two checked. Each day
 * row has a radio group that stores 0, 1 or 2 in weekSet, and 48 slot checkboxes, shown in four
 * tab-selected groups, that store "0" or "1" into that day's list in weekSetDetail. Listeners are
 * attached once in onCreateViewHolder and find their day through a view tag that onBindViewHolder
 * sets, so they act on whatever day a recycled holder currently shows.
 */
package com.GALVONEX.CyberSecurityAssistant.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.GALVONEX.CyberSecurityAssistant.R;
import com.GALVONEX.CyberSecurityAssistant.viewmodel.HinetOtmViewModel;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Objects;

public class OtmSettingDayAdapter extends RecyclerView.Adapter<OtmSettingDayAdapter.OtmSettingDayViewHolder> {

    /**
     * View type of every day row. The header at position 0 uses 0, and onCreateViewHolder treats
     * any type other than TIME_SET as the header.
     */
    private static final int TIME_SET=1;
    /**
     * Labels for the day rows. Its size fixes the row count at size plus one. It must have no more
     * entries than openTag's seven slots, or binding a row past the seventh throws
     * ArrayIndexOutOfBoundsException.
     */
    private final List<String>days;
    /**
     * Target of every setter call in this adapter. The lists and flags below are read from it
     * once, in the constructor.
     */
    private final HinetOtmViewModel hinetOtmViewModel;
    /**
     * Mode per day, indexed like days: 0 open, 1 close, 2 custom. The radio listener writes into
     * this list in place with set.
     */
    private final List<Integer>weekSet;
    /**
     * One list per day, with one string per slot checkbox. bindChkTimes reads entries 0 to 47, and
     * chk_times_listener writes "0" or "1" into them.
     */
    private final List<List<String>>weekSetDetail;
    /**
     * Shared scratch value for the day being handled. Every listener reloads it from the holder's
     * tag before using it, because a holder is rebound to other days as rows recycle.
     * onBindViewHolder uses its own local variable with the same name instead.
     */
    private int index;
    /**
     * Expanded flag per day index. A row click flips its own entry and clears all the others, so
     * at most one row is open afterwards. Example: with row 2 open, clicking row 4 closes 2 and
     * opens 4; clicking 4 again leaves none open.
     */
    private final boolean[] openTag={false,false,false,false,false,false,false};
    /**
     * Read once. Decides whether the header restores parent mode or priority mode each time it is
     * created.
     */
    private final Boolean isParent;
    /**
     * Starting priority choice taken from the view model. Only the priority switch's off branch
     * changes these two fields, setting both to false; the bypassed and blocked checkboxes never
     * update them.
     */
    private Boolean isBlocked;
    private Boolean isBypassed;
    /**
     * Allowance read once. Later setAllowTime calls go to the view model only, so every check of
     * this field still sees the starting value.
     */
    private final String allowTime;

    /**
     * Keeps the given days and view model and reads the view model's lists and flags into fields
     * once. Nothing reloads them, so a header created later restores from these starting values.
     */
    public OtmSettingDayAdapter(List<String> days, HinetOtmViewModel hinetOtmViewModel){
        this.days=days;
        this.hinetOtmViewModel=hinetOtmViewModel;
        weekSet=hinetOtmViewModel.getWeekSet();
        weekSetDetail=hinetOtmViewModel.getWeekSetDetail();
        isParent = hinetOtmViewModel.getIsParent();
        isBlocked = hinetOtmViewModel.getIsBlocked();
        isBypassed = hinetOtmViewModel.getIsBypassed();
        allowTime = hinetOtmViewModel.getAllowTime();
    }

    @NonNull
    @Override
    public OtmSettingDayViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType==TIME_SET){
            // Day-row branch. All listeners are attached here, once per holder, and each one looks
            // up its day from the tag at event time.
            View layout = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.cell_hinet_otm_setting_day_time, parent, false);
            OtmSettingDayViewHolder holder= new OtmSettingDayViewHolder(layout);

            // Row click reads the day from the tag and applies the one-open rule to openTag. It
            // then rebinds every row so each layoutSettingDay follows the new flags.
            holder.linearDays.setOnClickListener(v->{
                index=(Integer)holder.itemView.getTag(R.id.holder_otm_setting_day_index);
                // The loop covers only indices below days.size(); openTag entries past that are
                // never touched.
                for (int i=0;i<days.size();i++){
                    if (index==i){
                        openTag[index]=!openTag[index];
                    }else{
                        openTag[i]=false;
                    }
                }
                notifyDataSetChanged();
            });

            // weekSet values: 0 = open, 1 = close, 2 = custom
            holder.rdiGroup.setOnCheckedChangeListener((group, checkedId)->{
                // The tag is reloaded before writing. onBindViewHolder sets the tag before it
                // calls check, so a check made while binding writes to the day being bound and
                // stores the same value it read.
                index=(Integer)holder.itemView.getTag(R.id.holder_otm_setting_day_index);
                // An id outside the three cases, such as -1 from a cleared group, changes nothing.
                switch (checkedId){
                    // Close and open both hide the tab strip and all four slot groups, so the slot
                    // checkboxes are visible only in custom mode.
                    case R.id.rdi_close:
                        weekSet.set(index,1);
                        holder.tabTimeLayout.setVisibility(View.GONE);
                        holder.chkTimeGroup01.setVisibility(View.GONE);
                        holder.chkTimeGroup02.setVisibility(View.GONE);
                        holder.chkTimeGroup03.setVisibility(View.GONE);
                        holder.chkTimeGroup04.setVisibility(View.GONE);
                        break;
                    case R.id.rdi_open:
                        weekSet.set(index,0);
                        holder.tabTimeLayout.setVisibility(View.GONE);
                        holder.chkTimeGroup01.setVisibility(View.GONE);
                        holder.chkTimeGroup02.setVisibility(View.GONE);
                        holder.chkTimeGroup03.setVisibility(View.GONE);
                        holder.chkTimeGroup04.setVisibility(View.GONE);
                        break;
                    case R.id.rdi_custom:
                        weekSet.set(index,2);
                        holder.tabTimeLayout.setVisibility(View.VISIBLE);
                        // If tab 0 is already selected, select() reports a reselection, which this
                        // listener ignores. Group 02 is therefore made visible directly instead of
                        // relying on onTabSelected.
                        Objects.requireNonNull(holder.tabTimeLayout.getTabAt(0)).select();
                        holder.chkTimeGroup02.setVisibility(View.VISIBLE);
                        break;
                }
            });

            holder.tabTimeLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The tab position picks which of the four slot groups is shown: 0 shows group
                    // 02, 1 shows 03, 2 shows 04 and 3 shows 01. A position past 3 leaves
                    // visibility unchanged.
                    switch (tab.getPosition()){
                        case 0:
                            holder.chkTimeGroup01.setVisibility(View.GONE);
                            holder.chkTimeGroup02.setVisibility(View.VISIBLE);
                            holder.chkTimeGroup03.setVisibility(View.GONE);
                            holder.chkTimeGroup04.setVisibility(View.GONE);
                            break;
                        case 1:
                            holder.chkTimeGroup01.setVisibility(View.GONE);
                            holder.chkTimeGroup02.setVisibility(View.GONE);
                            holder.chkTimeGroup03.setVisibility(View.VISIBLE);
                            holder.chkTimeGroup04.setVisibility(View.GONE);
                            break;
                        case 2:
                            holder.chkTimeGroup01.setVisibility(View.GONE);
                            holder.chkTimeGroup02.setVisibility(View.GONE);
                            holder.chkTimeGroup03.setVisibility(View.GONE);
                            holder.chkTimeGroup04.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                            holder.chkTimeGroup01.setVisibility(View.VISIBLE);
                            holder.chkTimeGroup02.setVisibility(View.GONE);
                            holder.chkTimeGroup03.setVisibility(View.GONE);
                            holder.chkTimeGroup04.setVisibility(View.GONE);
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Attaches a listener to each of the 48 slot boxes. This happens only for day rows,
            // which are the only rows whose layout is expected to hold those boxes.
            setChkTimesListener(holder);
            return holder;
        }else {
            // Header branch. Listeners are wired first and the restoring calls at the end run
            // afterwards, so every setChecked made while restoring runs these listeners and writes
            // to the view model.
            View layout = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.cell_hinet_otm_setting_priority, parent, false);
            OtmSettingDayViewHolder holder= new OtmSettingDayViewHolder(layout);

            // Turning parent mode on or off sets the parent flag first and the mask flag
            // (setIsOnParent) last. The cascade in between, unchecking priority mode and possibly
            // checking allow1, runs other listeners that also write to the view model.
            holder.swHinetOtmSettingParentMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
                hinetOtmViewModel.setParent(isChecked);
                if (isChecked) {
                    // allowTime here is the constructor value. When it is "0", checking allow1
                    // runs chk_allow_listener, which stores "30" and clears the other four boxes.
                    // Example: in parent mode with allowTime "0", no allowance box is checked at
                    // creation; the delayed switch-on then lands here and selects allow1.
                    if (allowTime.equals("0")) {
                        holder.chkHinetOtmSettingParentAllow1.setChecked(true);
                    }
                    // If the priority switch was on, this runs its off branch: it clears both
                    // priority flags in the fields and the view model, sets user-define true and
                    // hides the priority layout. Unchecking a switch that is already off fires
                    // nothing.
                    holder.swHinetOtmSettingPriorityMode.setChecked(false);
                    holder.layoutHinetOtmSettingParentMode.setVisibility(View.VISIBLE);
                } else {
                    holder.layoutHinetOtmSettingParentMode.setVisibility(View.GONE);
                }
                // Last, so that turning priority mode off above does not hide the mask again.
                hinetOtmViewModel.setIsOnParent(isChecked);
            });

            // All five allowance boxes share one listener body, which branches on the box's id.
            holder.chkHinetOtmSettingParentAllow1.setOnCheckedChangeListener(chk_allow_listener(holder));

            holder.chkHinetOtmSettingParentAllow2.setOnCheckedChangeListener(chk_allow_listener(holder));
            holder.chkHinetOtmSettingParentAllow3.setOnCheckedChangeListener(chk_allow_listener(holder));
            holder.chkHinetOtmSettingParentAllow4.setOnCheckedChangeListener(chk_allow_listener(holder));
            holder.chkHinetOtmSettingParentAllow5.setOnCheckedChangeListener(chk_allow_listener(holder));

            holder.swHinetOtmSettingPriorityMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    // Defaults to bypassed only when neither field flag is set. Checking the
                    // bypassed box also runs its listener, which unchecks blocked. Example: after
                    // priority mode has been turned off once, both fields are false. Turning it on
                    // again then always selects bypassed, even if the blocked box still shows
                    // checked, and checking bypassed unchecks that box.
                    if (!isBlocked && !isBypassed) {
                        hinetOtmViewModel.setBypassed(true);
                        holder.chk_hinet_otm_settingPriorityBypassed.setChecked(true);
                    }
                    hinetOtmViewModel.setUserdefine(false);
                    // If the parent switch was on, this runs the parent listener's off branch,
                    // which stores parent false and hides the parent layout before this branch
                    // shows the priority layout.
                    holder.swHinetOtmSettingParentMode.setChecked(false);
                    holder.layoutHinetOtmSettingPriorityMode.setVisibility(View.VISIBLE);
                    // As with setIsOnParent in the parent listener, this flag is written only
                    // after the cascade above has run.
                    hinetOtmViewModel.setIsOnPriority(true);
                } else {
                    // Clearing both fields here makes the next switch-on take the bypassed default
                    // above.
                    isBlocked = false;
                    isBypassed = false;
                    hinetOtmViewModel.setBypassed(false);
                    hinetOtmViewModel.setBlocked(false);
                    hinetOtmViewModel.setUserdefine(true);
                    holder.layoutHinetOtmSettingPriorityMode.setVisibility(View.GONE);
                    hinetOtmViewModel.setIsOnPriority(false);
                }
            });

            // Bypassed and blocked exclude each other. Checking one unchecks the other, whose
            // listener then stores false for it. Unchecking one while the other is also unchecked
            // re-checks it, so one of the pair stays checked on screen.
            holder.chk_hinet_otm_settingPriorityBypassed.setOnCheckedChangeListener((buttonView, isChecked) -> {
                hinetOtmViewModel.setBypassed(isChecked);
                if(isChecked){
                    holder.chk_hinet_otm_settingPriorityBlocked.setChecked(false);
                }else if (! holder.chk_hinet_otm_settingPriorityBlocked.isChecked()){
                    holder.chk_hinet_otm_settingPriorityBypassed.setChecked(true);
                }
            });

            // Same rules as the bypassed listener, with the two boxes swapped.
            holder.chk_hinet_otm_settingPriorityBlocked.setOnCheckedChangeListener((buttonView, isChecked) -> {
                hinetOtmViewModel.setBlocked(isChecked);
                if(isChecked){
                    holder.chk_hinet_otm_settingPriorityBypassed.setChecked(false);
                }else if (!holder.chk_hinet_otm_settingPriorityBypassed.isChecked()){
                    holder.chk_hinet_otm_settingPriorityBlocked.setChecked(true);
                }
            });

            // This Handler is created on the thread running onCreateViewHolder, the UI thread, so
            // the posted setChecked calls run there too.
            Handler handler = new Handler();
            // Restores the header from the constructor values each time a header holder is
            // created. In parent mode the matching allowance box is checked now; through
            // chk_allow_listener this stores the same value again and clears the other boxes. An
            // allowTime outside the five listed values checks nothing here.
            if(isParent){
                switch (allowTime) {
                    case "30":
                        holder.chkHinetOtmSettingParentAllow1.setChecked(true);
                        break;
                    case "60":
                        holder.chkHinetOtmSettingParentAllow2.setChecked(true);
                        break;
                    case "120":
                        holder.chkHinetOtmSettingParentAllow3.setChecked(true);
                        break;
                    case "180":
                        holder.chkHinetOtmSettingParentAllow4.setChecked(true);
                        break;
                    case "240":
                        holder.chkHinetOtmSettingParentAllow5.setChecked(true);
                        break;
                }
                // The parent switch turns on 300 ms later, after this method has returned. Its
                // listener then turns priority mode off and shows the parent layout.
                handler.postDelayed(() -> holder.swHinetOtmSettingParentMode.setChecked(true), 300);
            }else{
                // Example: with both blocked and bypassed true, blocked is checked first. Checking
                // bypassed then unchecks blocked through the listeners, so the header ends with
                // bypassed only and setBlocked(false) stored. Both posts call setChecked(true),
                // but the second finds the switch already on and fires nothing. If neither flag is
                // set, priority mode stays off.
                if(isBlocked){
                    holder.chk_hinet_otm_settingPriorityBlocked.setChecked(true);
                    handler.postDelayed(() -> holder.swHinetOtmSettingPriorityMode.setChecked(true), 300);
                }
                if(isBypassed){
                    holder.chk_hinet_otm_settingPriorityBypassed.setChecked(true);
                    handler.postDelayed(() -> holder.swHinetOtmSettingPriorityMode.setChecked(true), 300);
                }
            }

            return holder;
        }
    }

    /**
     * Binds only day rows. Position 0 is skipped because the header keeps its state in its
     * widgets, set in onCreateViewHolder. The day index is the position minus one, so position 1
     * shows days.get(0).
     */
    @Override
    public void onBindViewHolder(@NonNull OtmSettingDayViewHolder holder, int position) {
        if (position>0){
            int index=position-1;
            // The tag must be set before check and bindChkTimes, because those calls fire the
            // holder's listeners and the listeners read the day from this tag.
            holder.itemView.setTag(R.id.holder_otm_setting_day_index,index);
            // A weekSet value outside 0 to 2 leaves the radio group as the recycled holder last
            // had it.
            switch (weekSet.get(index)){
                case 1:
                    holder.rdiGroup.check(R.id.rdi_close);
                    break;
                case 0:
                    holder.rdiGroup.check(R.id.rdi_open);
                    break;
                case 2:
                    holder.rdiGroup.check(R.id.rdi_custom);
                    break;
            }

            // setChecked acts only where a box's state differs, so only those boxes fire
            // chk_times_listener while binding.
            bindChkTimes(holder,weekSetDetail.get(index));

            holder.txtDaysName.setText(days.get(index));
            // Visibility follows openTag rather than the holder, so a row's open state survives
            // recycling.
            if (openTag[index]){
                holder.layoutSettingDay.setVisibility(View.VISIBLE);
            }else {
                holder.layoutSettingDay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per day plus the header.
        return days.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        //返回不同layout
        if (position==0){
            // Position 0 is the header; every other position is a day row.
            return 0;
        }else {
            return TIME_SET;
        }
    }
    /**
     * Gives single-choice behaviour to the five allowance boxes. Checking a box stores its value
     * (allow1 "30", allow2 "60", allow3 "120", allow4 "180", allow5 "240") and unchecks the other
     * four. Each of those unchecks runs this listener for that box, which re-checks a box only
     * when no other box is on, and the box just checked is on. Unchecking the only checked box
     * re-checks it, so one stays selected on screen.
     */
    private CompoundButton.OnCheckedChangeListener chk_allow_listener(OtmSettingDayViewHolder holder){
        return (buttonView, isChecked) -> {
            switch (buttonView.getId()){
                case R.id.chk_hinet_otm_setting_parent_allow1:
                    if (isChecked){
                        hinetOtmViewModel.setAllowTime("30");
                        holder.chkHinetOtmSettingParentAllow2.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow3.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow4.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow5.setChecked(false);
                    } else {
                        // This branch runs both for a direct tap and for unchecks cascaded from
                        // another box. In the cascaded case the newly checked box is on, so
                        // nothing is re-checked.
                        if (!holder.chkHinetOtmSettingParentAllow2.isChecked() && !holder.chkHinetOtmSettingParentAllow3.isChecked() &&
                                !holder.chkHinetOtmSettingParentAllow4.isChecked() && !holder.chkHinetOtmSettingParentAllow5.isChecked()) {
                            holder.chkHinetOtmSettingParentAllow1.setChecked(true);
                        }
                    }
                    break;
                case R.id.chk_hinet_otm_setting_parent_allow2:
                    if (isChecked){
                        hinetOtmViewModel.setAllowTime("60");
                        holder.chkHinetOtmSettingParentAllow1.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow3.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow4.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow5.setChecked(false);
                    } else {
                        if (!holder.chkHinetOtmSettingParentAllow1.isChecked() && !holder.chkHinetOtmSettingParentAllow3.isChecked() &&
                                !holder.chkHinetOtmSettingParentAllow4.isChecked() && !holder.chkHinetOtmSettingParentAllow5.isChecked()) {
                            holder.chkHinetOtmSettingParentAllow2.setChecked(true);
                        }
                    }
                    break;
                case R.id.chk_hinet_otm_setting_parent_allow3:
                    if (isChecked){
                        hinetOtmViewModel.setAllowTime("120");
                        holder.chkHinetOtmSettingParentAllow1.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow2.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow4.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow5.setChecked(false);
                    } else {
                        if (!holder.chkHinetOtmSettingParentAllow1.isChecked() && !holder.chkHinetOtmSettingParentAllow2.isChecked() &&
                                !holder.chkHinetOtmSettingParentAllow4.isChecked() && !holder.chkHinetOtmSettingParentAllow5.isChecked()) {
                            holder.chkHinetOtmSettingParentAllow3.setChecked(true);
                        }
                    }
                    break;
                case R.id.chk_hinet_otm_setting_parent_allow4:
                    if (isChecked){
                        hinetOtmViewModel.setAllowTime("180");
                        holder.chkHinetOtmSettingParentAllow1.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow2.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow3.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow5.setChecked(false);
                    } else {
                        if (!holder.chkHinetOtmSettingParentAllow1.isChecked() && !holder.chkHinetOtmSettingParentAllow2.isChecked() &&
                                !holder.chkHinetOtmSettingParentAllow3.isChecked() && !holder.chkHinetOtmSettingParentAllow5.isChecked()) {
                            holder.chkHinetOtmSettingParentAllow4.setChecked(true);
                        }
                    }
                    break;
                case R.id.chk_hinet_otm_setting_parent_allow5:
                    if (isChecked){
                        hinetOtmViewModel.setAllowTime("240");
                        holder.chkHinetOtmSettingParentAllow1.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow2.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow3.setChecked(false);
                        holder.chkHinetOtmSettingParentAllow4.setChecked(false);
                    } else {
                        if (!holder.chkHinetOtmSettingParentAllow1.isChecked() && !holder.chkHinetOtmSettingParentAllow2.isChecked() &&
                                !holder.chkHinetOtmSettingParentAllow3.isChecked() && !holder.chkHinetOtmSettingParentAllow4.isChecked()) {
                            holder.chkHinetOtmSettingParentAllow5.setChecked(true);
                        }
                    }
                    break;
            }
        };
    }
    /**
     * Any slot value other than "0" counts as checked, and a null entry throws
     * NullPointerException. After a toggle, chk_times_listener stores only "0" or "1".
     */
    private static boolean toBool(String slotValue) {
        return !slotValue.equals("0");
    }
    /**
     * Box timeNN takes entry NN-1 of the day's list, so the list needs at least 48 entries or get
     * throws IndexOutOfBoundsException. Example: a list starting "0", "1" leaves time01 unchecked
     * and checks time02.
     */
    private static void bindChkTimes(OtmSettingDayViewHolder holder,List<String>timeSet){
        holder.time01.setChecked(toBool(timeSet.get(0)));
        holder.time02.setChecked(toBool(timeSet.get(1)));
        holder.time03.setChecked(toBool(timeSet.get(2)));
        holder.time04.setChecked(toBool(timeSet.get(3)));
        holder.time05.setChecked(toBool(timeSet.get(4)));
        holder.time06.setChecked(toBool(timeSet.get(5)));
        holder.time07.setChecked(toBool(timeSet.get(6)));
        holder.time08.setChecked(toBool(timeSet.get(7)));
        holder.time09.setChecked(toBool(timeSet.get(8)));
        holder.time10.setChecked(toBool(timeSet.get(9)));
        holder.time11.setChecked(toBool(timeSet.get(10)));
        holder.time12.setChecked(toBool(timeSet.get(11)));
        holder.time13.setChecked(toBool(timeSet.get(12)));
        holder.time14.setChecked(toBool(timeSet.get(13)));
        holder.time15.setChecked(toBool(timeSet.get(14)));
        holder.time16.setChecked(toBool(timeSet.get(15)));
        holder.time17.setChecked(toBool(timeSet.get(16)));
        holder.time18.setChecked(toBool(timeSet.get(17)));
        holder.time19.setChecked(toBool(timeSet.get(18)));
        holder.time20.setChecked(toBool(timeSet.get(19)));
        holder.time21.setChecked(toBool(timeSet.get(20)));
        holder.time22.setChecked(toBool(timeSet.get(21)));
        holder.time23.setChecked(toBool(timeSet.get(22)));
        holder.time24.setChecked(toBool(timeSet.get(23)));
        holder.time25.setChecked(toBool(timeSet.get(24)));
        holder.time26.setChecked(toBool(timeSet.get(25)));
        holder.time27.setChecked(toBool(timeSet.get(26)));
        holder.time28.setChecked(toBool(timeSet.get(27)));
        holder.time29.setChecked(toBool(timeSet.get(28)));
        holder.time30.setChecked(toBool(timeSet.get(29)));
        holder.time31.setChecked(toBool(timeSet.get(30)));
        holder.time32.setChecked(toBool(timeSet.get(31)));
        holder.time33.setChecked(toBool(timeSet.get(32)));
        holder.time34.setChecked(toBool(timeSet.get(33)));
        holder.time35.setChecked(toBool(timeSet.get(34)));
        holder.time36.setChecked(toBool(timeSet.get(35)));
        holder.time37.setChecked(toBool(timeSet.get(36)));
        holder.time38.setChecked(toBool(timeSet.get(37)));
        holder.time39.setChecked(toBool(timeSet.get(38)));
        holder.time40.setChecked(toBool(timeSet.get(39)));
        holder.time41.setChecked(toBool(timeSet.get(40)));
        holder.time42.setChecked(toBool(timeSet.get(41)));
        holder.time43.setChecked(toBool(timeSet.get(42)));
        holder.time44.setChecked(toBool(timeSet.get(43)));
        holder.time45.setChecked(toBool(timeSet.get(44)));
        holder.time46.setChecked(toBool(timeSet.get(45)));
        holder.time47.setChecked(toBool(timeSet.get(46)));
        holder.time48.setChecked(toBool(timeSet.get(47)));
    }

    /**
     * One holder type serves both layouts. findViewById returns null for ids missing from the
     * inflated layout, so fields whose ids are absent stay null, and each branch of
     * onCreateViewHolder touches only its own layout's views.
     */
    public static class OtmSettingDayViewHolder extends RecyclerView.ViewHolder {
        /**
         * The slot boxes in slot order: timeNN maps to entry NN-1 of a day's weekSetDetail list.
         * They are assigned in findChkTimes rather than directly in the constructor body, which is
         * why they are not final.
         */
        private CheckBox time01;
        private CheckBox time02;
        private CheckBox time03;
        private CheckBox time04;
        private CheckBox time05;
        private CheckBox time06;
        private CheckBox time07;
        private CheckBox time08;
        private CheckBox time09;
        private CheckBox time10;
        private CheckBox time11;
        private CheckBox time12;
        private CheckBox time13;
        private CheckBox time14;
        private CheckBox time15;
        private CheckBox time16;
        private CheckBox time17;
        private CheckBox time18;
        private CheckBox time19;
        private CheckBox time20;
        private CheckBox time21;
        private CheckBox time22;
        private CheckBox time23;
        private CheckBox time24;
        private CheckBox time25;
        private CheckBox time26;
        private CheckBox time27;
        private CheckBox time28;
        private CheckBox time29;
        private CheckBox time30;
        private CheckBox time31;
        private CheckBox time32;
        private CheckBox time33;
        private CheckBox time34;
        private CheckBox time35;
        private CheckBox time36;
        private CheckBox time37;
        private CheckBox time38;
        private CheckBox time39;
        private CheckBox time40;
        private CheckBox time41;
        private CheckBox time42;
        private CheckBox time43;
        private CheckBox time44;
        private CheckBox time45;
        private CheckBox time46;
        private CheckBox time47;
        private CheckBox time48;

        private final Switch swHinetOtmSettingParentMode;
        private final ConstraintLayout layoutHinetOtmSettingParentMode;
        private final CheckBox chkHinetOtmSettingParentAllow1;
        private final CheckBox chkHinetOtmSettingParentAllow2;
        private final CheckBox chkHinetOtmSettingParentAllow3;
        private final CheckBox chkHinetOtmSettingParentAllow4;
        private final CheckBox chkHinetOtmSettingParentAllow5;
        private final Switch swHinetOtmSettingPriorityMode;
        private final ConstraintLayout layoutHinetOtmSettingPriorityMode;
        private final CheckBox chk_hinet_otm_settingPriorityBypassed;
        private final CheckBox chk_hinet_otm_settingPriorityBlocked;
        private final LinearLayout linearDays;
        private final TextView txtDaysName;
        private final ConstraintLayout layoutSettingDay;
        private final RadioGroup rdiGroup;
        private final TabLayout tabTimeLayout;
        /**
         * The tab listener shows one of these four groups at a time, and close or open mode hides
         * all four.
         */
        private final Group chkTimeGroup01;
        private final Group chkTimeGroup02;
        private final Group chkTimeGroup03;
        private final Group chkTimeGroup04;

        public OtmSettingDayViewHolder(@NonNull View itemView) {
            super(itemView);
            // Looks up the header and day widgets by id; which of them resolve depends on the
            // layout passed in.
            swHinetOtmSettingParentMode = itemView.findViewById(R.id.sw_hinet_otm_setting_parent_mode);
            layoutHinetOtmSettingParentMode = itemView.findViewById(R.id.layout_hinet_otm_setting_parent_mode);
            chkHinetOtmSettingParentAllow1 = itemView.findViewById(R.id.chk_hinet_otm_setting_parent_allow1);
            chkHinetOtmSettingParentAllow2 = itemView.findViewById(R.id.chk_hinet_otm_setting_parent_allow2);
            chkHinetOtmSettingParentAllow3 = itemView.findViewById(R.id.chk_hinet_otm_setting_parent_allow3);
            chkHinetOtmSettingParentAllow4 = itemView.findViewById(R.id.chk_hinet_otm_setting_parent_allow4);
            chkHinetOtmSettingParentAllow5 = itemView.findViewById(R.id.chk_hinet_otm_setting_parent_allow5);
            swHinetOtmSettingPriorityMode = itemView.findViewById(R.id.sw_hinet_otm_setting_priority_mode);
            layoutHinetOtmSettingPriorityMode = itemView.findViewById(R.id.layout_hinet_otm_setting_priority_mode);
            chk_hinet_otm_settingPriorityBypassed = itemView.findViewById(R.id.chk_hinet_otm_setting_priority_bypassed);
            chk_hinet_otm_settingPriorityBlocked = itemView.findViewById(R.id.chk_hinet_otm_setting_priority_blocked);
            linearDays=itemView.findViewById(R.id.linear_days);
            txtDaysName=itemView.findViewById(R.id.txt_days_name);
            layoutSettingDay=itemView.findViewById(R.id.layout_setting_day);
            rdiGroup=itemView.findViewById(R.id.rdi_group);
            tabTimeLayout=itemView.findViewById(R.id.tab_time_layout);
            chkTimeGroup01=itemView.findViewById(R.id.chk_time_group_01);
            chkTimeGroup02=itemView.findViewById(R.id.chk_time_group_02);
            chkTimeGroup03=itemView.findViewById(R.id.chk_time_group_03);
            chkTimeGroup04=itemView.findViewById(R.id.chk_time_group_04);
            // Runs inside the constructor, so the slot boxes are assigned before
            // onCreateViewHolder attaches listeners to them.
            findChkTimes(itemView);
        }
        /**
         * Box chk_time_NN goes to field timeNN.
         */
        private void findChkTimes(View itemView){
            time01=itemView.findViewById(R.id.chk_time_01);
            time02=itemView.findViewById(R.id.chk_time_02);
            time03=itemView.findViewById(R.id.chk_time_03);
            time04=itemView.findViewById(R.id.chk_time_04);
            time05=itemView.findViewById(R.id.chk_time_05);
            time06=itemView.findViewById(R.id.chk_time_06);
            time07=itemView.findViewById(R.id.chk_time_07);
            time08=itemView.findViewById(R.id.chk_time_08);
            time09=itemView.findViewById(R.id.chk_time_09);
            time10=itemView.findViewById(R.id.chk_time_10);
            time11=itemView.findViewById(R.id.chk_time_11);
            time12=itemView.findViewById(R.id.chk_time_12);
            time13=itemView.findViewById(R.id.chk_time_13);
            time14=itemView.findViewById(R.id.chk_time_14);
            time15=itemView.findViewById(R.id.chk_time_15);
            time16=itemView.findViewById(R.id.chk_time_16);
            time17=itemView.findViewById(R.id.chk_time_17);
            time18=itemView.findViewById(R.id.chk_time_18);
            time19=itemView.findViewById(R.id.chk_time_19);
            time20=itemView.findViewById(R.id.chk_time_20);
            time21=itemView.findViewById(R.id.chk_time_21);
            time22=itemView.findViewById(R.id.chk_time_22);
            time23=itemView.findViewById(R.id.chk_time_23);
            time24=itemView.findViewById(R.id.chk_time_24);
            time25=itemView.findViewById(R.id.chk_time_25);
            time26=itemView.findViewById(R.id.chk_time_26);
            time27=itemView.findViewById(R.id.chk_time_27);
            time28=itemView.findViewById(R.id.chk_time_28);
            time29=itemView.findViewById(R.id.chk_time_29);
            time30=itemView.findViewById(R.id.chk_time_30);
            time31=itemView.findViewById(R.id.chk_time_31);
            time32=itemView.findViewById(R.id.chk_time_32);
            time33=itemView.findViewById(R.id.chk_time_33);
            time34=itemView.findViewById(R.id.chk_time_34);
            time35=itemView.findViewById(R.id.chk_time_35);
            time36=itemView.findViewById(R.id.chk_time_36);
            time37=itemView.findViewById(R.id.chk_time_37);
            time38=itemView.findViewById(R.id.chk_time_38);
            time39=itemView.findViewById(R.id.chk_time_39);
            time40=itemView.findViewById(R.id.chk_time_40);
            time41=itemView.findViewById(R.id.chk_time_41);
            time42=itemView.findViewById(R.id.chk_time_42);
            time43=itemView.findViewById(R.id.chk_time_43);
            time44=itemView.findViewById(R.id.chk_time_44);
            time45=itemView.findViewById(R.id.chk_time_45);
            time46=itemView.findViewById(R.id.chk_time_46);
            time47=itemView.findViewById(R.id.chk_time_47);
            time48=itemView.findViewById(R.id.chk_time_48);
        }

    }

    /**
     * Gives each box its own listener instance. Every instance works out its slot from the box's
     * id, not from which instance it is.
     */
    private void setChkTimesListener(OtmSettingDayViewHolder holder){
        holder.time01.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time02.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time03.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time04.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time05.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time06.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time07.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time08.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time09.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time10.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time11.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time12.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time13.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time14.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time15.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time16.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time17.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time18.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time19.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time20.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time21.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time22.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time23.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time24.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time25.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time26.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time27.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time28.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time29.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time30.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time31.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time32.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time33.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time34.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time35.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time36.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time37.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time38.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time39.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time40.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time41.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time42.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time43.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time44.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time45.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time46.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time47.setOnCheckedChangeListener(chk_times_listener(holder));
        holder.time48.setOnCheckedChangeListener(chk_times_listener(holder));
    }
    /**
     * Stores the box's new state as "1" or "0" in the tagged day's list, at slot NN-1 for
     * chk_time_NN. Example: unchecking chk_time_05 on the row at position 3 reads tag 2 and runs
     * weekSetDetail.get(2).set(4, "0"). The write happens in place, so the list must support set.
     */
    private CompoundButton.OnCheckedChangeListener chk_times_listener(OtmSettingDayViewHolder holder){
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String slotValue = "0";
                if (isChecked) {
                    slotValue = "1";
                }
                // Reloaded on every event. During onBindViewHolder the tag already names the day
                // being bound, so boxes re-synced there write back what was read; the exception is
                // a stored value other than "0" or "1", which becomes "1" when its box turns on.
                index=(Integer)holder.itemView.getTag(R.id.holder_otm_setting_day_index);
                // An id outside chk_time_01 to chk_time_48 writes nothing.
                switch (buttonView.getId()){
                    case R.id.chk_time_01:
                        weekSetDetail.get(index).set(0,slotValue);
                        break;
                    case R.id.chk_time_02:
                        weekSetDetail.get(index).set(1,slotValue);
                        break;
                    case R.id.chk_time_03:
                        weekSetDetail.get(index).set(2,slotValue);
                        break;
                    case R.id.chk_time_04:
                        weekSetDetail.get(index).set(3,slotValue);
                        break;
                    case R.id.chk_time_05:
                        weekSetDetail.get(index).set(4,slotValue);
                        break;
                    case R.id.chk_time_06:
                        weekSetDetail.get(index).set(5,slotValue);
                        break;
                    case R.id.chk_time_07:
                        weekSetDetail.get(index).set(6,slotValue);
                        break;
                    case R.id.chk_time_08:
                        weekSetDetail.get(index).set(7,slotValue);
                        break;
                    case R.id.chk_time_09:
                        weekSetDetail.get(index).set(8,slotValue);
                        break;
                    case R.id.chk_time_10:
                        weekSetDetail.get(index).set(9,slotValue);
                        break;
                    case R.id.chk_time_11:
                        weekSetDetail.get(index).set(10,slotValue);
                        break;
                    case R.id.chk_time_12:
                        weekSetDetail.get(index).set(11,slotValue);
                        break;
                    case R.id.chk_time_13:
                        weekSetDetail.get(index).set(12,slotValue);
                        break;
                    case R.id.chk_time_14:
                        weekSetDetail.get(index).set(13,slotValue);
                        break;
                    case R.id.chk_time_15:
                        weekSetDetail.get(index).set(14,slotValue);
                        break;
                    case R.id.chk_time_16:
                        weekSetDetail.get(index).set(15,slotValue);
                        break;
                    case R.id.chk_time_17:
                        weekSetDetail.get(index).set(16,slotValue);
                        break;
                    case R.id.chk_time_18:
                        weekSetDetail.get(index).set(17,slotValue);
                        break;
                    case R.id.chk_time_19:
                        weekSetDetail.get(index).set(18,slotValue);
                        break;
                    case R.id.chk_time_20:
                        weekSetDetail.get(index).set(19,slotValue);
                        break;
                    case R.id.chk_time_21:
                        weekSetDetail.get(index).set(20,slotValue);
                        break;
                    case R.id.chk_time_22:
                        weekSetDetail.get(index).set(21,slotValue);
                        break;
                    case R.id.chk_time_23:
                        weekSetDetail.get(index).set(22,slotValue);
                        break;
                    case R.id.chk_time_24:
                        weekSetDetail.get(index).set(23,slotValue);
                        break;
                    case R.id.chk_time_25:
                        weekSetDetail.get(index).set(24,slotValue);
                        break;
                    case R.id.chk_time_26:
                        weekSetDetail.get(index).set(25,slotValue);
                        break;
                    case R.id.chk_time_27:
                        weekSetDetail.get(index).set(26,slotValue);
                        break;
                    case R.id.chk_time_28:
                        weekSetDetail.get(index).set(27,slotValue);
                        break;
                    case R.id.chk_time_29:
                        weekSetDetail.get(index).set(28,slotValue);
                        break;
                    case R.id.chk_time_30:
                        weekSetDetail.get(index).set(29,slotValue);
                        break;
                    case R.id.chk_time_31:
                        weekSetDetail.get(index).set(30,slotValue);
                        break;
                    case R.id.chk_time_32:
                        weekSetDetail.get(index).set(31,slotValue);
                        break;
                    case R.id.chk_time_33:
                        weekSetDetail.get(index).set(32,slotValue);
                        break;
                    case R.id.chk_time_34:
                        weekSetDetail.get(index).set(33,slotValue);
                        break;
                    case R.id.chk_time_35:
                        weekSetDetail.get(index).set(34,slotValue);
                        break;
                    case R.id.chk_time_36:
                        weekSetDetail.get(index).set(35,slotValue);
                        break;
                    case R.id.chk_time_37:
                        weekSetDetail.get(index).set(36,slotValue);
                        break;
                    case R.id.chk_time_38:
                        weekSetDetail.get(index).set(37,slotValue);
                        break;
                    case R.id.chk_time_39:
                        weekSetDetail.get(index).set(38,slotValue);
                        break;
                    case R.id.chk_time_40:
                        weekSetDetail.get(index).set(39,slotValue);
                        break;
                    case R.id.chk_time_41:
                        weekSetDetail.get(index).set(40,slotValue);
                        break;
                    case R.id.chk_time_42:
                        weekSetDetail.get(index).set(41,slotValue);
                        break;
                    case R.id.chk_time_43:
                        weekSetDetail.get(index).set(42,slotValue);
                        break;
                    case R.id.chk_time_44:
                        weekSetDetail.get(index).set(43,slotValue);
                        break;
                    case R.id.chk_time_45:
                        weekSetDetail.get(index).set(44,slotValue);
                        break;
                    case R.id.chk_time_46:
                        weekSetDetail.get(index).set(45,slotValue);
                        break;
                    case R.id.chk_time_47:
                        weekSetDetail.get(index).set(46,slotValue);
                        break;
                    case R.id.chk_time_48:
                        weekSetDetail.get(index).set(47,slotValue);
                        break;
                }
            }
        };
    }
}

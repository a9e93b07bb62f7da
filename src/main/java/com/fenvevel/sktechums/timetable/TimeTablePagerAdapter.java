/*
 * Builds one swipeable page per entry in dayNames. Each page lists that day's classes, read from
 * the local timetable database, along with the gaps between them, and has a switch for class
 * notifications. instantiateItem calls getDetails to turn the day's first table row into
 * ClassEntry objects, inserts break entries, shows the empty-day view when the list is empty, and
 * hands the list to a TimeTableAdapter. Every page's switch shares one listener and the
 * timetabletoggle_switch field, and onNotificationSwitchChanged keeps MainActivity.toggle_switch
 * in step with them.
 */
package com.fenvevel.sktechums.timetable;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvevel.sktechums.MainActivity;
import com.fenvevel.sktechums.R;
import com.fenvevel.sktechums.ScheduleNotifications;

import java.util.ArrayList;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import es.dmoral.toasty.Toasty;

public final class TimeTablePagerAdapter extends PagerAdapter {
    /**
     * Page order and titles, with index 0 as Monday; getDetails uses each name, lowercased, as a
     * table name, and "Makeup" always yields an empty list.
     */
    public String[] dayNames = {"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday", "Makeup"};
    /**
     * Reassigned by each instantiateItem call and by the toggle listener, so it refers only to the
     * most recently built or toggled page's switch.
     */
    public Switch timetabletoggle_switch;
    public boolean showTooltip = false;
    public Context context;

    public TimeTablePagerAdapter(Context context, boolean showtooltip) {
        this.showTooltip = showtooltip;
        this.context = context;
    }

    /**
     * Also runs for the setChecked(true) in the dialog's NO handler, so choosing NO goes through
     * the checked branch and restarts the alarms.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // the dialog's NO sets back the switch the user turned off
            timetabletoggle_switch = (Switch) buttonView;
            onNotificationSwitchChanged(isChecked, context);
        }
    };


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * @return The number of day pages.
     */
    @Override
    public int getCount() {
        return dayNames.length;
    }



    /**
     * Returns one entry per filled slot of the first row of the day's table, in column order.
     * Because every exception is caught and printed, it returns an empty list for "Makeup", for an
     * empty table, or when the query fails.
     */
    public ArrayList<ClassEntry> getDetails(String day) {
        ArrayList<ClassEntry> entries = new ArrayList<>();

        ClassEntry entry;
        TimeTableDatabase database = new TimeTableDatabase(context);
        try {
            if (!day.equalsIgnoreCase("makeup")) {
                database.open();
                Cursor cursor = database.fetch("select * from " + day.toLowerCase() + " ;");
                if (cursor.getCount() > 0&&cursor.getColumnCount()>0) {
                    cursor.moveToFirst();
                    SharedPreferences rollnosPref=context.getSharedPreferences("rollnos",Context.MODE_PRIVATE);
                    cursor.moveToFirst();
                    for (int x = 0; x < cursor.getColumnCount(); x++) {
                        entry=new ClassEntry();
                        String cell = cursor.getString(x);
                        // Cells reading "null" or with six characters or fewer are free slots and
                        // add no entry.
                        if (!cell.equalsIgnoreCase("null")&&cell.length()>6) {
                            cell = cell + "/" + cursor.getColumnName(x);
                            String[] split=cell.split(",");
                            // A comma means several classes share the slot, so only the text
                            // before the first comma is kept, the column name is appended again
                            // and code 2 marks the entry.
                            if(split.length>1) {
                                cell=split[0]+"/"+cursor.getColumnName(x);
                                entry.code=2;
                            }
                            try {
                                // Expected form is type/group-and-course/room/section plus the
                                // appended column name as parts[4], which becomes the time. For a
                                // second segment " G:1 C:ABC", words[1] is "G:1" and words[2] is
                                // "C:ABC", and the text after each colon gives group and course. A
                                // missing piece is printed, and the entry is still added with the
                                // fields set so far.
                                String[] parts = cell.split("/");
                                String[] words = parts[1].split(" ");
                                String type = parts[0].trim();
                                entry.type=type;
                                String group = words[1].split(":")[1].trim();
                                entry.group=group;
                                String course = words[2].split(":")[1].trim();
                                entry.subject=course;
                                try{
                                    // Reads subject name and roll from columns 1 and 3 of the
                                    // first attendance row for the course, with quotes doubled for
                                    // the SQL literal. With no such row, getString throws, so the
                                    // fallback is an empty name and the roll saved under the
                                    // course in "rollnos".
                                    Cursor attendanceRow=database.fetch("select * from attendance where course ='"+course.trim().replace("'", "''")+"' ;");
                                    attendanceRow.moveToFirst();
                                    entry.subname =attendanceRow.getString(1);
                                    entry.roll =attendanceRow.getString(3);
                                    attendanceRow.close();

                                }catch (Exception e){
                                    entry.subname="";
                                    entry.roll=rollnosPref.getString(course.trim(),"");
                                }
                                String room = parts[2].split(":")[1].trim();
                                entry.room=room;
                                String section=parts[3].split(":")[1].trim();
                                entry.section=section;
                                String hours = parts[4];
                                entry.time=hours;
                            }  catch (Exception e) {
                                e.printStackTrace();
                            }
                            entries.add(entry);

                        }


                    }
                }
                cursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on every path, including the makeup day where nothing was opened; close
                // failures are ignored.
                database.close();
            }catch (Exception e){}
        }

        return entries;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return dayNames[position];
    }
    /**
     * Create the page for the given position.  The adapter is responsible
     * for adding the view to the container given here, although it only
     * must ensure this is done by the time it returns from
     * { finishUpdate()}.
     *
     * @param container The containing View in which the page will be shown.
     * @param position  The page position to be instantiated.
     * @return Returns an Object representing the new page.  This does not
     * need to be a View, but can be some other container of the page.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View page=  inflater.inflate(R.layout.schedule,container,false);//Same as main class so all layouts remain one to one
        CardView cardView=(CardView)page.findViewById(R.id.timetable_cardview);
        cardView.setVisibility(View.VISIBLE);
        /*Setting recyclerview values*/
        ArrayList<ClassEntry> datas =getDetails(dayNames[position]);
        // Insert a break entry wherever a class ends before the next one starts
        for(int x=0;x<datas.size();x++){
            ClassEntry entry=datas.get(x);
            try{
                // Times are whole-hour "start-end" strings. For "9-10" followed by "11-12" the gap
                // is 1, so a break "10-11" with code 5 goes in at x+1. The loop then reaches that
                // break, whose end equals the next start, so no second break is added. For the
                // last entry get(x+1) throws and the empty catch ends the check.
                String ctime[]=entry.time.split("-");
                int endingHour= Integer.parseInt(ctime[1]);
                String nctime[]=datas.get(x+1).time.split("-");
                int startingNext= Integer.parseInt(nctime[0]);
                if(Math.abs(endingHour-startingNext)>=1){
                    datas.add(x+1,new ClassEntry("","","","Break / Free Time","",endingHour+"-"+startingNext,"",5));
                }
            }catch (Exception e){
            }
        }
        LinearLayout closedEmpty= (LinearLayout) page.findViewById(R.id.closed);
        if(datas.size()==0){
            closedEmpty.setVisibility(View.VISIBLE);
        }else{
            closedEmpty.setVisibility(View.GONE);
        }
        timetabletoggle_switch=(Switch)page.findViewById(R.id.timetable_switch);

        // FLAG_NO_CREATE makes getBroadcast return null rather than create anything, so the switch
        // starts checked only if a ScheduleNotifications broadcast with request code 0 already
        // exists.
        Intent intent=new Intent(context, ScheduleNotifications.class);
        boolean alarmUp = (PendingIntent.getBroadcast(context, 0,
                intent,  PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE ) != null);
        timetabletoggle_switch.setChecked(alarmUp);
        // Attached after setChecked so that setting the initial state does not run onNotificationSwitchChanged.
        timetabletoggle_switch.setOnCheckedChangeListener(toggleListener);
        RecyclerView recyclerView = (RecyclerView) page.findViewById(R.id.my_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        TimeTableAdapter mAdapter = new TimeTableAdapter(context, datas);
        recyclerView.setAdapter(mAdapter);
        // The page is added before returning, and this same view is the key that isViewFromObject
        // and destroyItem receive.
        container.addView(page);
        return page;
    }

    /**
     * Determines whether a page View is associated with a specific key object
     * as returned by { instantiateItem(ViewGroup, int)}. This method is
     * required for a PagerAdapter to function properly.
     *
     * @param view   Page View to check for association with <code>object</code>
     * @param object Object to check for association with <code>view</code>
     * @return true if <code>view</code> is associated with the key object <code>object</code>
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    /**
     * Expects context to be an AppCompatActivity, since it is cast unchecked. Turning on starts
     * the alarms at once. Turning off opens a dialog that must be answered: YES stops the alarms
     * and unchecks MainActivity's switch, while NO re-checks the page switch.
     */
    public void onNotificationSwitchChanged(boolean isChecked, final Context context) {
        AppCompatActivity fragmentActivity = (AppCompatActivity) context;
        if (isChecked) {
            MainActivity.toggle_switch.setChecked(true);
            MainActivity.startAlarmManager(context);
            Toasty.success(context,"Success !",Toast.LENGTH_SHORT,true).show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Are you sure?").setMessage("You will stop receiving Class Notifications.")
                    .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity.stopAlarmManager(context,"toggle");
                            MainActivity.toggle_switch.setChecked(false);
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            timetabletoggle_switch.setChecked(true);
                            MainActivity.toggle_switch.setChecked(true);
                            Toasty.success(context,"A choice you won't regret.",Toast.LENGTH_SHORT,true).show();
                        }
                    }).setCancelable(false);
            builder.show();
        }
    }


}

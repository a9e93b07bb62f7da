/*
 * Wraps the TIME_TABLE.DB SQLite file from TimeTableDbHelper with table-specific create, drop,
 * insert, update and query methods. open must be called first, since it sets the database field
 * that every other method except DropDatabase uses, and close releases it. Values are bound as
 * text through textArgs while table names are put straight into the SQL, and almost every method
 * catches SQL errors and signals them only through its return value, or not at all. The timetable
 * is one table per weekday with an id column and eleven hour columns, holding a single row that is
 * updated one hour at a time.
 */
package com.fenvevel.sktechums.timetable;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;

public final class TimeTableDatabase {

    private TimeTableDbHelper dbHelper;
    private Context context;
    /**
     * Null until open is called.
     */
    private SQLiteDatabase database;

    public TimeTableDatabase(Context c){
        context = c;
    }

    /**
     * Makes a new helper each time and returns this, so calls can be chained as new
     * TimeTableDatabase(c).open().
     */
    public TimeTableDatabase open(){
        dbHelper = new TimeTableDbHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    // binds each value as text; a null value is stored as the text "null"
    private static Object[] textArgs(String... values){
        Object[] args = new Object[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * The list needs at least nine entries, since list.get runs outside the try. Unlike most
     * methods here, 0 means success and 1 means the SQL failed.
     */
    public int insert(String table, ArrayList<String> list){

        int val = 0;
        String query = "insert into "+table +" values(?,?,?,?,?,?,?,?,?);";
        Object[] args = textArgs(list.get(0), list.get(1), list.get(2), list.get(3), list.get(4), list.get(5), list.get(6), list.get(7), list.get(8));
        try {
            database.execSQL(query, args);
        }catch (SQLiteException sqE){
            val = 1;
        }

        return val;
    }

    /**
     * Same as insert, with nine values and 0 for success; nine matches the column count of the
     * seatingplan table made by createSchedule.
     */
    public int insertSchedule(String table, ArrayList<String> list){
        int val = 0;
        String query = "insert into "+table +" values(?,?,?,?,?,?,?,?,?);";
        Object[] args = textArgs(list.get(0), list.get(1), list.get(2), list.get(3), list.get(4), list.get(5), list.get(6), list.get(7), list.get(8));
        try {
            database.execSQL(query, args);
        }catch (SQLiteException sqE){
            val = 1;
        }
        return  val;
    }

    /**
     * Returns the number of rows changed, or 0 when the column does not exist and the exception is
     * caught.
     */
    public int update(String table, String key, String value){
        int val = 0;

        try {
            ContentValues contentValues = new ContentValues();
            // Column names such as "08-09" contain a hyphen, so the key is quoted and its single
            // quotes doubled.
            contentValues.put("'"+key.replace("'", "''")+"'", value);
            // With no where clause every row is changed; each day table holds just the one row
            // seeded by createTimeTables.
            val = database.update(table, contentValues, null,null);
        }catch (Exception e){
        }

        return val;
    }

    /**
     * Task 1 inserts a code and credits pair, task 5 sets credits for a code, and other tasks
     * leave the statement empty. Returns 1 on success and 0 on failure.
     */
    public int insertTempcredits(int task , String table, String code, String credits){
        int val;
        String statement = "";
        Object[] args = new Object[0];
        switch (task){
            case 1:
                statement = "insert into "+table+" values(?,?);";
                args = textArgs(code, credits);
                break;
            case 5:
                statement = "update "+table+" set credits=? where code=?;";
                args = textArgs(credits, code);
                break;
            default:
                break;
        }

        try {
            // Set before execSQL so that a throw switches it to 0.
            val = 1;
            database.execSQL(statement, args);
        }catch (SQLiteException ex){
            val = 0;
        }

        return val;
    }
    /**
     * code is unique in pinnedsub, so pinning the same code twice fails and returns 0.
     */
    public int insertPinnedsub(String code, String name, String note, String location){
        int val = 0;
        String statement = "insert into pinnedsub values(?,?,?,?);";
        try {
            database.execSQL(statement, textArgs(code, name, note, location));
            val = 1;
        }catch (SQLiteException e){
        }
        return val;
    }
    /**
     * Task 1 creates pinnedsub and task 0 drops it; errors such as an existing or missing table
     * are ignored.
     */
    public void createPinnedSub(int task){
        String statement = "";
        try {
            switch (task){
                case 1:
                    statement = "create table pinnedsub (code text unique ,name text,note text,location text);";
                    break;
                case 0:
                    statement = "drop table pinnedsub;";
                    break;
            }
            database.execSQL(statement);
        }catch (Exception e){
        }
    }

    /**
     * Task 1 creates the attendanceChoice table with one column per weekday and task 0 drops it;
     * errors are ignored.
     */
    public void userchoicetable(int task){
        String statement = "";
        try {
            switch (task){
                case 1:
                    statement = "create table attendanceChoice (course text ,target number,ltp number,monday text,tuesday text,wednesday text,thursday text,friday text,saturday text,sunday text,makeup text,total text,remaining text);";
                    break;
                case 0:
                    statement = "drop table attendanceChoice;";
                    break;
            }
            database.execSQL(statement);
        }catch (Exception e){
        }
    }
    /**
     * Task 1 creates tempcredits and task 0 drops it; errors are ignored.
     */
    public void createTempCredits(int task){
        String statement = "";
        try {
            switch (task){
                case 1:
                    statement = "create table tempcredits (code text ,credits text);";
                    break;
                case 0:
                    statement = "drop table tempcredits;";
                    break;
            }
            database.execSQL(statement);
        }catch (Exception e){
        }
    }

    /**
     * The table name is wrapped in backticks, so caller-chosen names are quoted as identifiers.
     * Returns 1 on success and 0 on failure.
     */
    public int GradeResultCreate(String table, int task){
        int val;
        String statement = "";
        switch (task){
            case 0:
                statement = "drop table `"+table+"`";
                break;
            case 1:
                statement = "create table `"+table+"` ("+
                        "coursecode text unique, coursename text, grade text, tgpa text, credits text"+
                        ");";
                break;
        }

        try {
            val = 1;
            database.execSQL(statement);
        }catch (SQLiteException ex){
            val = 0;
        }

        return val;
    }

    /**
     * Takes five values in column order; a repeated coursecode breaks the unique rule and returns
     * 0.
     */
    public int GradeResultInsert(String table, ArrayList<String> data){
        int val = 0;
        String query = "insert into `"+table+"` values(?,?,?,?,?);";
        Object[] args = textArgs(data.get(0), data.get(1), data.get(2), data.get(3), data.get(4));

        try {
            database.execSQL(query, args);
            val = 1;
        }catch (SQLiteException exception){
            val = 0;
        }
        return val;
    }

//    ============================= Marks result
    public int MarksResultCreate(int task){
        // Task 1 creates marksdata with eight text columns and task 0 drops it; returns 1 on
        // success and 0 on failure.
        int val = 0;
        String statement = "";

        switch (task){
            case 0:
                statement = "drop table marksdata";
                break;
            case 1:
                statement = "create table marksdata (" +
                        "course text, " +
                        "att_marks text, " +
                        "oete text, " +
                        "omte text, " +
                        "ca text, " +
                        "tete text, " +
                        "pete text, " +
                        "tmte text" +
                        ");";
                break;
        }

        try {
            val = 1;
            database.execSQL(statement);
        }catch (SQLiteException ex){
            val = 0;
        }
        return val;
    }

    /**
     * Takes eight values in column order; returns 1 on success and 0 on failure.
     */
    public int MarksResultInsert(ArrayList<String> data){
        int val = 0;
        String query = "insert into marksdata values(?,?,?,?,?,?,?,?);";
        Object[] args = textArgs(data.get(0), data.get(1), data.get(2), data.get(3), data.get(4), data.get(5), data.get(6), data.get(7));
        try {
            database.execSQL(query, args);
            val = 1;
        }catch (SQLiteException exception){
            val = 0;
        }
        return val;
    }

    /**
     * Closes through the helper; the database field still points at the closed database, so open
     * must be called again before reuse.
     */
    public void close(){
        dbHelper.close();
    }

    /**
     * Runs the caller's SQL unchanged and returns null when it fails; the caller must close a
     * returned cursor.
     */
    public Cursor fetch(String inQuery){
        Cursor cursor;
        try {
            cursor = database.rawQuery(inQuery, null);
        }catch (Exception ex){
            cursor = null;
        }
        return cursor;
    }

    /**
     * Returns 1 if the statement ran and 0 if it threw.
     */
    public int execQuery(String query){
        int result;
        try {
            database.execSQL(query);
            result = 1;
        }catch (Exception e){
            result = 0;
        }
        return result;
    }

    /**
     * Task 1 creates attendance with a unique course column and task 0 drops it; only
     * SQLiteException is caught here.
     */
    public void createAttendance(int task){
        String query = "";
        try {

            switch (task){
                case 1:
                    query = "create table attendance (course text UNIQUE," +
                            "cname text," +
                            "section text," +
                            "roll text," +
                            "last_att text," +
                            "duty_leave text," +
                            "total_del text," +
                            "total_att text," +
                            "total_per text" +
                            ");";
                    break;
                case 0:
                    query = "drop table attendance";
            }
            database.execSQL(query);

        }catch (SQLiteException e){
        }
    }

    /**
     * Task 1 creates seatingplan with nine text columns and task 0 drops it; SQLite errors are
     * ignored.
     */
    public void createSchedule(int task){
        String query = "";
        try {
            switch (task){
                case 1:
                    query = "create table seatingplan (code text, " +
                            "name text," +
                            "type text," +
                            "room text," +
                            "rtime text," +
                            "date text," +
                            "time text," +
                            "detainee text," +
                            "defaulter text);";
                    break;
                case 0:
                    query = "drop table seatingplan";
                    break;
            }
            database.execSQL(query);
        }catch (SQLiteException e){
        }
    }

    /**
     * Builds seven day tables, each with a unique id column and eleven hour columns that default
     * to the text 'null', then the makeup table. If a day table already exists, its create fails
     * silently and the seed insert breaks the unique id rule, so existing rows remain;
     * AddTimeTableToDatabase drops the tables first to avoid that.
     */
    public void createTimeTables(){

        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> days = new ArrayList<>();
        days.add("monday");
        days.add("tuesday");
        days.add("wednesday");
        days.add("thursday");
        days.add("friday");
        days.add("saturday");
        days.add("sunday");
        names.add("id");

        names.add("08-09");
//        12 layers
        names.add("09-10");
        names.add("10-11");
        names.add("11-12");
        names.add("12-01");
        names.add("01-02");
        names.add("02-03");
        names.add("03-04");
        names.add("04-05");
        names.add("05-06");
        names.add("06-07");

        for (int i=0; i < days.size(); i++) {
            // Column names are single-quoted because names such as "08-09" contain a hyphen.
            String batch = "create table " + days.get(i) + "('" + names.get(0) + "' TEXT  UNIQUE DEFAULT 1," +
                    "'" + names.get(1) + "' TEXT DEFAULT 'null'," +
                    "'" + names.get(2) + "' TEXT DEFAULT 'null'," +
                    "'" + names.get(3) + "' TEXT DEFAULT 'null'," +
                    "'" + names.get(4) + "' TEXT DEFAULT 'null'," +
                    "'" + names.get(5) + "' TEXT DEFAULT 'null'," +
                    "'" + names.get(6) + "' TEXT DEFAULT 'null'," +
                    "'" + names.get(7) + "' TEXT DEFAULT 'null'," +
                    "'" + names.get(8) + "' TEXT DEFAULT 'null'," +
                    "'" + names.get(9) + "' TEXT DEFAULT 'null'," +
                    "'" + names.get(10) + "' TEXT DEFAULT 'null'," +
                    "'" + names.get(11) + "' TEXT DEFAULT 'null');";
            try {
                database.execSQL(batch);
            }catch (SQLException e){
            }
            // Seeds the single row id 1 that update later fills hour by hour.
            String instance = "insert into " + days.get(i) + "(id) values('1');";
            try {
                database.execSQL(instance);
            }catch (Exception e){
            }

        }
        String makeup = "create table makeup (time text not null);";
        try {

            database.execSQL(makeup);
        }catch (Exception e){

        }


    }

    /**
     * Each drop has its own try, so a missing table does not stop the rest; all seven day tables
     * and makeup are dropped.
     */
    public void dropTimeTables(){
        try {
            String monday = "drop table monday";
            database.execSQL(monday);
        }catch (Exception e){
        }
        try {
            String tuesday = "drop table tuesday";
            database.execSQL(tuesday);
        }catch (Exception e){
        }
        try {
            String wednesday = "drop table wednesday";
            database.execSQL(wednesday);
        }catch (Exception e){
        }
        try {
            String friday = "drop table friday";
            database.execSQL(friday);
        }catch (Exception e){
        }
        try {
            String saturday = "drop table saturday";
            database.execSQL(saturday);
        }catch (Exception e){
        }
        try {
            String sunday = "drop table sunday";
            database.execSQL(sunday);
        }catch (Exception e){
        }
        try {
            String makeup = "drop table makeup";
            database.execSQL(makeup);
        }catch (Exception e){
        }
        try {
            String thursday = "drop table thursday";
            database.execSQL(thursday);
        }catch (Exception e){
        }

    }

    /**
     * Deletes the named database file through the Context and returns 1 unless a SQLiteException
     * is thrown.
     */
    public int DropDatabase(String name){
        int result = 0;
        try {
            context.deleteDatabase(name);
            result = 1;
        }catch (SQLiteException e){
            result = 0;
        }
        return result;
    }

}

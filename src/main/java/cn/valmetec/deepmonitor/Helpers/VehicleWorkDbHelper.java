/*
 * saveVehicleWork stores each summary with its job date as yyyy-MM-dd text plus separate year and
 * month numbers. queryVehicleWork reads one owner's rows back for a given year and month through
 * those numbers. clearVehicleWork empties the table, and countVehicleWork feeds
 * CacheUtils.getTotalCacheSize. A schema version change drops the table and every cached row with
 * it.
 */
package cn.valmetec.deepmonitor.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.valmetec.deepmonitor.Models.FieldTaskSummary;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Local cache of per-vehicle work summaries in database "valmetec.db", a single table vehiclework.
 */
public class VehicleWorkDbHelper extends SQLiteOpenHelper {
    public VehicleWorkDbHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        // Version 2; raising it triggers onUpgrade, which recreates the table empty.
        super(context, "valmetec.db", factory,2);
    }
    public Date parseDate(String datestr) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = datestr;
        // Parsing with a ParsePosition returns null instead of throwing when the text does not
        // match, so a row with a bad date gets a null job date.
        ParsePosition pos = new ParsePosition(0);
        Date strtodate = df.parse(dateString, pos);
        return strtodate;
    }
    public List<FieldTaskSummary> queryVehicleWork(SQLiteDatabase db, String userCode, int year,int month) {
        List<FieldTaskSummary> vehicleWorks=null;
        // Year and month are bound as text; SQLite's integer column affinity converts them for the
        // comparison, so month 3 matches a stored 3.
        Cursor cursor=db.query("vehiclework", null," ownerid=? and jobyear=? and jobmonth=?", new String[]{userCode,""+year,""+month},null,null,null);
        // No matching rows return null rather than an empty list, so callers must check for null.
        if (cursor.moveToFirst() == true) {
           vehicleWorks=new ArrayList<FieldTaskSummary>();
           do{
               FieldTaskSummary v = new FieldTaskSummary();
               // Columns are looked up by name on each row, so their order in the table does not
               // matter.
               v.setVmeId(cursor.getString(cursor.getColumnIndex("vmeid")));
               v.setVehicleCard(cursor.getString(cursor.getColumnIndex("vehiclecard")));
               v.setJobDate(parseDate(cursor.getString(cursor.getColumnIndex("jobdate"))));
               v.setJobArea(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("jobarea"))));
               v.setJobAreaNg(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("jobareang"))));
               v.setJobHour(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("jobhour"))));
               v.setTranHour(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("tranhour"))));
               v.setWorkDist(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("workdist"))));
               v.setTranDist(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("trandist"))));
               v.setAvgDeep(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("avgdeep"))));
               v.setMaxDeep(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("maxdeep"))));
               v.setMinDeep(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("mindeep"))));
               v.setJobType(cursor.getInt(cursor.getColumnIndex("jobtype")));
               v.setPlotArea(Double.valueOf(cursor.getDouble(cursor.getColumnIndex("plotarea"))));
               vehicleWorks.add(v);
           }while(cursor.moveToNext());

            cursor.close();
        }else {
            cursor.close();
        }
        return vehicleWorks;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Rows have no unique key besides id, so saving the same summary twice stores it twice.
        db.execSQL("create table vehiclework (id integer primary key autoincrement, ownerid text, vmeid text, vehiclecard text, jobdate text, jobyear integer, jobmonth integer, jobarea real, jobareang real, plotarea real, jobhour real, tranhour real, workdist real, trandist real, avgdeep real, maxdeep real, mindeep real,jobtype integer)");
    }

    /**
     * Removes rows for every owner, not just one.
     */
    public void clearVehicleWork(){
        SQLiteDatabase db=this.getWritableDatabase();
        db.execSQL("delete from vehiclework;");
    }

    public void saveVehicleWork(List<FieldTaskSummary> vehicleWorks,String ownerId){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat yfmt=new SimpleDateFormat("yyyy");
        SimpleDateFormat mfmt=new SimpleDateFormat("MM");
        for(FieldTaskSummary v:vehicleWorks){
            cv.put("vmeid",v.getVmeId());
            cv.put("ownerid",ownerId);
            cv.put("vehiclecard",v.getVehicleCard());
            cv.put("jobdate",sdf.format(v.getJobDate()));
            // The month comes from "MM" and is parsed to a number, e.g. "03" becomes 3, matching
            // how queryVehicleWork binds months.
            cv.put("jobyear",Integer.parseInt(yfmt.format(v.getJobDate())));
            cv.put("jobmonth",Integer.parseInt(mfmt.format(v.getJobDate())));
            cv.put("jobarea",v.getJobArea());
            cv.put("jobareang",v.getJobAreaNg());
            cv.put("jobhour",v.getJobHour());
            cv.put("tranhour",v.getTranHour());
            cv.put("workdist",v.getWorkDist());
            cv.put("trandist",v.getTranDist());
            cv.put("avgdeep",v.getAvgDeep());
            cv.put("maxdeep",v.getMaxDeep());
            cv.put("mindeep",v.getMinDeep());
            cv.put("jobtype",Integer.valueOf(v.getJobType()));
            cv.put("plotarea",v.getPlotArea());
            // Each insert runs on its own with no enclosing transaction, and nothing is removed
            // first, so callers wanting a fresh set call clearVehicleWork before saving.
            db.insert("vehiclework",null,cv);
            // One ContentValues is reused, so clearing it stops a value from one summary carrying
            // into the next.
            cv.clear();
        }
    }

    public int countVehicleWork(){
        SQLiteDatabase db=this.getWritableDatabase();
        Cursor c=db.rawQuery("select count(*) from vehiclework",null);
        // A count query always returns exactly one row, so moveToNext lands on it.
        c.moveToNext();
        // Each row counts as 10, e.g. 25 rows give 250, which CacheUtils adds to its byte total.
        int count=c.getInt(0)*10;
        c.close();
        return count;
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The cached rows are not migrated; the table comes back empty until later saves refill
        // it.
        sqLiteDatabase.execSQL("drop table if exists vehiclework");
        sqLiteDatabase.execSQL("create table vehiclework (id integer primary key autoincrement, ownerid text, vmeid text, vehiclecard text, jobdate text, jobyear integer, jobmonth integer, jobarea real, jobareang real, plotarea real, jobhour real, tranhour real, workdist real, trandist real, avgdeep real, maxdeep real, mindeep real,jobtype integer)");
    }
}

/*
 * Exports and imports the app's two database files, positionManager and dataManager, through zip
 * archives in Geofence/Backup on external storage. Export first closes any running tracks
 * (prepareForBackup). It then copies both files into that folder, zips the folder under a
 * timestamped name and deletes the loose copies. Import takes a user-picked .zip and unpacks it
 * into the same folder. Only when both expected files appear does it overwrite the live databases
 * and delete the unpacked copies. When storage is not writable, neither action does anything;
 * every exception ends in a failure toast.
 */
package com.mivilia.timesheetgeofence;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class BackupActivity extends Activity {
    /**
     * Request code for the file picker launched by the import button.
     */
    private final int INTENT_FILE = 0;
    /**
     * Absolute paths of the live database files, resolved by name through getDatabasePath.
     */
    private String mOrgPosDBPath;
    private String mOrgDataDBPath;
    /**
     * Paths relative to the external storage root, joined to it by new File(sd, ...). Import finds
     * the backup only if unpacking produces files at exactly these paths.
     */
    private String mBackupPosDBPath;
    private String mBackupDataDBPath;
    private GestureDetectorCompat mDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);

        setupActionBar();

        mOrgPosDBPath = getDatabasePath("positionManager").getAbsolutePath();
        mOrgDataDBPath = getDatabasePath("dataManager").getAbsolutePath();
        mBackupPosDBPath = "/Geofence/Backup/BojaPosDB";
        mBackupDataDBPath = "/Geofence/Backup/BojaDataDB";

        mDetector = new GestureDetectorCompat(this, new MyGestureListener());

        Button exportButton = (Button)findViewById(R.id.activity_backup_button_export);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportDB();
            }
        });

        Button importButton = (Button)findViewById(R.id.activity_backup_button_import);
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Let the user pick a backup file
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.setType("file/*");
                startActivityForResult(intent, INTENT_FILE);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session opened here is closed in onStop, pairing each visible period of
        // the screen with one session.
        FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
      FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_backup_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Null data is ignored before getData() is dereferenced.
        if(data != null){
            switch (requestCode) {
                case INTENT_FILE:
                    //Check data validity
                    if (resultCode == RESULT_OK) {
                        // Get the path of the selected file
                        String FilePath = data.getData().getPath();
                        // Only the text after the last dot is checked. "/x/backup_1.zip" splits
                        // into ["/x/backup_1", "zip"] and passes. A path with no dot yields a
                        // one-element array holding the whole path, which fails.
                        String[] filenameArray = FilePath.split("\\.");
                        if (!filenameArray[filenameArray.length-1].equals("zip")) {
                            //If not valid file
                            Toast.makeText(getApplicationContext(), getString(R.string.backup_unzip_not_valid_file), Toast.LENGTH_SHORT).show();
                        }else{
                            importDB(data.getData());
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        //Animate activity change
        finish();
        overridePendingTransition(0, 0);
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            boolean result = false;

            // right to left swipe
            if(event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                result = true;
            }
            else if (event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                finish();
                //Animate activity change
                overridePendingTransition(0, 0);
                result = true;
            }

            return result;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
      // Every touch goes to the detector first; the framework sees only the base handler's return
      // value.
      this.mDetector.onTouchEvent(event);
      return super.onTouchEvent(event);
    }

    /**
     * Set up the {@link android.app.ActionBar}.
     */
    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void importDB(Uri zipFile) {
        try {
            File sd = Environment.getExternalStorageDirectory();
            // When external storage is not writable, import returns without any toast.
            if (sd.canWrite()) {
                //Unzip, read through the resolver, as a picker may hand a content address
                AppZip zip = new AppZip();
                // Unpacked into the same folder that export writes its copies to.
                zip.unZip(getContentResolver().openInputStream(zipFile), sd.getAbsolutePath()+"/Geofence/Backup");

                //Import db
                File backupPosDB = new File(sd, mBackupPosDBPath);
                File orgPosDB = new File(mOrgPosDBPath);
                File backupDataDB = new File(sd, mBackupDataDBPath);
                File orgDataDB = new File(mOrgDataDBPath);
                FileChannel src;
                FileChannel dst;
                // Both files must be present; otherwise neither live database is touched.
                if(backupPosDB.exists() && backupDataDB.exists()){
                    //PosDB
                    src = new FileInputStream(backupPosDB).getChannel();
                    // FileOutputStream truncates the live file, and transferFrom then writes
                    // src.size() bytes from position 0, so the whole database file is replaced.
                    dst = new FileOutputStream(orgPosDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();

                    //DataDB
                    src = new FileInputStream(backupDataDB).getChannel();
                    dst = new FileOutputStream(orgDataDB).getChannel();
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();

                    //Remove unzipped db files
                    backupPosDB.delete();
                    backupDataDB.delete();

                    //Notify user
                    Toast.makeText(getApplicationContext(), getString(R.string.backup_import_success), Toast.LENGTH_SHORT).show();

                }else{
                    //Notify user
                    Toast.makeText(getApplicationContext(), getString(R.string.backup_import_fail), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            //Notify user
            Toast.makeText(getApplicationContext(), getString(R.string.backup_import_fail), Toast.LENGTH_SHORT).show();
        }
    }

    private void exportDB() {
        try {
            File sd = Environment.getExternalStorageDirectory();
            // When external storage is not writable, export returns without any toast.
            if (sd.canWrite()) {

                //Update all posisiton to reset track and update data to stop
                prepareForBackup();

                //Create backup folder if not exist
                File dir = new File(sd.getAbsolutePath() + "/Geofence/Backup");
                // The result of mkdirs is ignored; an existing folder is fine.
                dir.mkdirs();

                //PosDB
                File orgPosDB = new File(mOrgPosDBPath);
                File backupPosDB = new File(sd, mBackupPosDBPath);
                FileChannel src = new FileInputStream(orgPosDB).getChannel();
                // Each copy opens the destination with FileOutputStream, which truncates an older
                // copy of the same name before writing.
                FileChannel dst = new FileOutputStream(backupPosDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                //DataDB
                File orgDataDB = new File(mOrgDataDBPath);
                File backupDataDB = new File(sd, mBackupDataDBPath);
                src = new FileInputStream(orgDataDB).getChannel();
                dst = new FileOutputStream(backupDataDB).getChannel();
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();

                //Create zipfile for export
                String stamp = Common.getTimeStamp();
                String zipFileName = "backup_"+stamp+".zip";

                File zipFile = new File(sd.getAbsolutePath() + "/Geofence/Backup/" + zipFileName);
                AppZip zip = new AppZip();
                // Zips the whole Backup folder, so it must run after both copies are written and
                // before they are deleted below.
                zip.zip(zipFile.getAbsolutePath(), sd.getAbsolutePath()+"/Geofence/Backup");

                //Remove unzipped db files
                backupPosDB.delete();
                backupDataDB.delete();

                //Notify user
                Toast.makeText(getApplicationContext(), getString(R.string.backup_export_success), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            //Notify user
            Toast.makeText(getApplicationContext(), getString(R.string.backup_export_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reset all tracked position to false and update db pos with current time stamp
     */
    private void prepareForBackup() {
        DataBasePosHandler dbPosData = new DataBasePosHandler(this);
        DataBaseHandler dbData = new DataBaseHandler(this);
        List<Pos> list = dbPosData.getAllPos();

        // For each position whose tracked flag is set, the linked Data row gets the current time
        // as its stop. The position is then reset to STATE_TRANS_START and untracked, with that
        // row kept as prevDataId. Untracked positions are left as they are.
        for (int i = 0; i < list.size(); i++) {
            Pos p = list.get(i);
            if(Pos.stringToBool(p.getTracked())){
                //Update item in pos db
                int id = p.getDataId();
                Data d = dbData.get(id);
                d.setStop(Common.getTimeStamp());
                dbData.update(d);

                //Reset db pos item
                p.setTransitionState(Pos.STATE_TRANS_START);
                p.setTracked(Pos.boolToString(false));
                p.setPrevDataId(id);
                dbPosData.updatePos(p);
            }
        }
    }
}

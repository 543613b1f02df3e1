package com.mivilia.timesheetgeofence;

import static com.mivilia.timesheetgeofence.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
	private final DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());

	private List<String> records() {
		List<String> records = new ArrayList<String>();
		for (Data d : db.getAllData())
			records.add(d.toString());
		return records;
	}

	private static void pick(BackupActivity backup, Uri file) {
		click(backup, R.id.activity_backup_button_import);
		Intent picker = shadowOf(backup).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		shadowOf(backup).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
	}

	@Test
	public void importOfExportedZipRestoresLocationsAndRecords_otherFileChangesNothing() throws Exception {
		addPos(location("Office", 59.0, 18.0, 200));
		addPos(location("Site", 59.1, 18.0, 200));
		addRecord("Office", "20261103080000", "20261103120000");
		addRecord("Site", "20261104080000", "20261104090000");
		List<String> records = records();
		BackupActivity backup = Robolectric.buildActivity(BackupActivity.class).setup().get();

		click(backup, R.id.activity_backup_button_export);
		assertEquals(backup.getString(R.string.backup_export_success), ShadowToast.getTextOfLatestToast());
		File[] files = new File(Environment.getExternalStorageDirectory(), "Geofence/Backup").listFiles();
		assertEquals(1, files.length);
		assertTrue(files[0].getName().endsWith(".zip"));

		new DataBasePosHandler(backup).deletePos(find("Office"));
		addRecord("Site", "20261105080000", "20261105090000");
		List<String> changed = records();

		File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		new FileWriter(notes).append("not a backup").close();
		pick(backup, Uri.fromFile(notes));
		assertEquals(backup.getString(R.string.backup_unzip_not_valid_file), ShadowToast.getTextOfLatestToast());
		assertNull(find("Office"));
		assertEquals(changed, records());

		pick(backup, Uri.fromFile(files[0]));
		assertEquals(backup.getString(R.string.backup_import_success), ShadowToast.getTextOfLatestToast());
		assertNotNull(find("Office"));
		assertNotNull(find("Site"));
		assertEquals(records, records());

		// a picker that hands a content address
		new DataBasePosHandler(backup).deletePos(find("Office"));
		Uri content = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AGeofence%2FBackup%2F"
				+ files[0].getName());
		shadowOf(backup.getContentResolver()).registerInputStream(content, new FileInputStream(files[0]));
		pick(backup, content);
		assertEquals(backup.getString(R.string.backup_import_success), ShadowToast.getTextOfLatestToast());
		assertNotNull(find("Office"));
	}
}

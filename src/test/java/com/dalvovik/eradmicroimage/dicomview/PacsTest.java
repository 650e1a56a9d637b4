/*
 * Tests the viewer's network dialog against the DICOM query/retrieve server that
 * stubs/pacs/start.sh starts before the class and stops after it. open() opens the CT study
 * through DicomFileTest.openStudy, shows the dialog and fills in the remote host, the title and
 * port 11112, and the local title and port 11113. press() clears the status line, clicks a button
 * and waits for the status text that button leads to. find() fills the query fields and counts the
 * listed studies. After each test the store listener of the viewer's static DicomFile is closed so
 * it does not outlive the test.
 */
package com.dalvovik.eradmicroimage.dicomview;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.R;
import com.dalvovik.eradmicroimage.SignInFlow;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The viewer's PACS dialog against Debian's dcmqrscp (stubs/pacs) on loopback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PacsTest {
    private ViewerActivity viewer;
    private View dialog;

    @BeforeClass
    public static void startPacs() throws Exception {
        Process p = new ProcessBuilder("bash", "stubs/pacs/start.sh").inheritIO().start();
        // The script must exit with 0, or every test would run against no server.
        assertEquals(0, p.waitFor());
    }

    @AfterClass
    public static void stopPacs() throws Exception {
        // The exit status of the stop run is not checked.
        new ProcessBuilder("bash", "stubs/pacs/start.sh", "stop").inheritIO().start().waitFor();
    }

    @After
    public void closeListener() {
        // dicomFile is static in ViewerActivity, so it outlives the activity. It is null when no
        // viewer has been opened.
        DicomFile file = ReflectionHelpers.getStaticField(ViewerActivity.class, "dicomFile");
        if (file != null) {
            file.CloseStoreSCP();
        }
    }

    private void open() throws Exception {
        viewer = DicomFileTest.openStudy("A2001", "1.2.826.0.1.3680043.8.498.10001", "P0001");
        viewer.findViewById(R.id.btnnet).performClick();
        PopupWindow pop = ReflectionHelpers.getField(viewer, "popViewNet");
        assertTrue(pop.isShowing());
        dialog = pop.getContentView();
        set(R.id.editrip, "localhost");
        set(R.id.editrtitle, "DCMQRSCP");
        set(R.id.editrport, "11112");
        set(R.id.editltitle, "ERADMICRO");
        set(R.id.editlport, "11113");
    }

    private void set(int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    private String status() {
        return ((TextView) dialog.findViewById(R.id.textstatus)).getText().toString();
    }

    /** Presses a dialog button and waits for the status text that starts with done. */
    private void press(int id, final String done) throws Exception {
        ((TextView) dialog.findViewById(R.id.textstatus)).setText("");
        // laid out before the worker thread rewrites the find list (the dialog lays out again only after its answer)
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(id).performClick();
        // The status line is compared by its prefix, so text that follows it, such as counts, does
        // not matter.
        SignInFlow.waitFor(done, () -> status().startsWith(done));
    }

    /** Runs a find and answers the number of studies listed (row 0 is the header). */
    private int find(String id, String name, String from, String to) throws Exception {
        set(R.id.editquerypatid, id);
        set(R.id.editquerypatname, name);
        set(R.id.editsdate, from);
        set(R.id.editedate, to);
        press(R.id.btnfind, "开始加载病人信息");
        // The count subtracts one for the header row.
        return ((ListView) dialog.findViewById(R.id.listfindpatinfo)).getAdapter().getCount() - 1;
    }

    @Test
    public void echoFindAndQueryModel() throws Exception {
        open();
        // The echo succeeds on port 11112 and fails on 11119, where nothing listens. The port is
        // then set back for the queries.
        press(R.id.btntestlink, "Echo成功");
        set(R.id.editrport, "11119");
        press(R.id.btntestlink, "Echo失败");
        set(R.id.editrport, "11112");

        // With no filter the server lists four studies. The name filter gives two, patient P0002
        // gives one and the date range gives two.
        assertEquals(4, find("", "", "", ""));
        assertEquals(2, find("", "张三", "", ""));
        assertEquals(1, find("P0002", "", "", ""));
        assertEquals(2, find("", "", "20261208", "20261209"));
        List<FindPatInfo> rows = ReflectionHelpers.getField(viewer, "findPatInfoArray");
        // Row 0 of findPatInfoArray is the header itself, with the column title in its study
        // number field.
        assertEquals("检查号", rows.get(0).m_strStudyNO);
        // A date range that holds no study leaves only the header row.
        assertEquals(0, find("", "", "20200101", "20200101"));

        // With radiopat chosen, the query for P0001 lists two rows. radiostudy is chosen again so
        // that no later find inherits the change.
        dialog.findViewById(R.id.radiopat).performClick();
        assertEquals(2, find("P0001", "", "", ""));
        dialog.findViewById(R.id.radiostudy).performClick();

        dialog.findViewById(R.id.btnclear).performClick();
        assertEquals("", ((EditText) dialog.findViewById(R.id.editquerypatid)).getText().toString());
        assertEquals("YYYYMMDD", ((EditText) dialog.findViewById(R.id.editsdate)).getText().toString());
        // After a clear, the date fields hold the YYYYMMDD hint. The find treats it as no date and
        // lists all four studies again.
        assertEquals(4, find("", "", "YYYYMMDD", "YYYYMMDD"));   // the cleared dates' hints are no dates
        dialog.findViewById(R.id.btnclose).performClick();
        assertFalse(((PopupWindow) ReflectionHelpers.getField(viewer, "popViewNet")).isShowing());
    }

    @Test
    public void moveBringsStudyThatOpensAndListenerStoresWhatStorescuSends() throws Exception {
        open();
        // A move stores the study under dicomImage/<patient>_<study>/<series UID>, here the one
        // series of A2002.
        File moved = new File(viewer.getFilesDir(), "dicomImage/P0001_A2002/1.2.826.0.1.3680043.8.498.10002.1");
        set(R.id.editstudyno, "A2002");
        press(R.id.btnmove, "C-Move完成");
        // The status itself serves as the failure message, so a failed move shows its text.
        assertTrue(status(), status().contains("图像 4 张"));
        assertEquals(4, moved.list().length);
        // moved again, the study now on disk opens in the viewer
        press(R.id.btnmove, "C-Move完成");
        final DrawImageView main = DicomFileTest.main(viewer);
        SignInFlow.waitFor("the moved study", () -> main.m_strImageFile != null && main.m_strImageFile.startsWith(moved.getPath())
                && main.m_strImageJpg != null && new File(main.m_strImageJpg).exists());

        // the store listener on our port receives the ECG study that storescu sends
        dialog.findViewById(R.id.btnswitch).performClick();
        SignInFlow.waitFor("the listener", () -> status().equals("监听打开"));
        int sent = -1;
        // storescu is retried up to 20 times, 200 ms apart, until it exits with 0. The listener's
        // socket may not be open yet when the status first says so.
        for (int i = 0; i < 20 && sent != 0; i++) {   // the listener opens on the dialog's worker thread
            Thread.sleep(200);
            sent = new ProcessBuilder("storescu", "-aec", "ERADMICRO", "localhost", "11113", DicomFileTest.ECG)
                    .inheritIO().start().waitFor();
        }
        assertEquals(0, sent);
        // The received ECG study lands in its own patient and study folder, P0003_A2004, beside
        // the others.
        File ecg = new File(viewer.getFilesDir(), "dicomImage/P0003_A2004/1.2.826.0.1.3680043.8.498.10004.1");
        assertEquals(1, ecg.list().length);
    }
}

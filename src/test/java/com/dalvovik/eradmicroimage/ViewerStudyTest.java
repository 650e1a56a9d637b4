/*
 * Follows a report's imaging button into the viewer on Wi-Fi and checks what the viewer downloads
 * from the stub server and what it shows. After sign-in the test fakes a connected Wi-Fi network,
 * stores the report's identifiers on the application and opens ActivityPatient. The intent that
 * the imaging button starts is replayed into a ViewerActivity. The viewer's private fields, read
 * by reflection, are then matched against the files it writes under
 * files/dicomImage/<patient>_<study>/<series UID>: the series list, the order and slice positions
 * of local files, the thumbnails, and the first image with its overlay data.
 */
package com.dalvovik.eradmicroimage;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.dalvovik.eradmicroimage.dicomview.DicomFile;
import com.dalvovik.eradmicroimage.dicomview.DrawImageView;
import com.dalvovik.eradmicroimage.dicomview.Series;
import com.dalvovik.eradmicroimage.dicomview.SliceStruct;
import com.dalvovik.eradmicroimage.dicomview.ViewerActivity;
import com.dalvovik.eradmicroimage.help.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The report's imaging button opens the viewer on the study of the stub server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewerStudyTest {

    @Test
    public void imagingButtonOpensSeriesListDownloadsThumbnailsAndFirstImage() throws Exception {
        SignInFlow.signIn(false);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // Wi-Fi here, together with setIsWifi(1) below, is what lets the viewer download every
        // slice of both series. ViewerActivityTest sets a mobile network instead, where only each
        // series' first image is fetched.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the report R1001 (P0001, CT A2001) as the patient list opens it
        app.setRID("R1001");
        app.setAccessionNumber("S1001");
        app.setPatientsID("P0001");
        app.setHospital(1);
        app.setIsWifi(1);
        final ActivityPatient report = Robolectric.buildActivity(ActivityPatient.class,
                new Intent().putExtra("myText", "S1001")).setup().get();
        final View imaging = report.findViewById(R.id.img_image);
        // The tap waits for the report because the intent's study number, A2001, is not among the
        // values set above.
        SignInFlow.waitFor("the report", () -> "张三".contentEquals(((TextView) report.findViewById(R.id.txt_name)).getText()));
        imaging.performClick();

        // The tap only records the intent, so the test builds the viewer from it itself.
        Intent toViewer = shadowOf(report).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), toViewer.getComponent().getClassName());
        assertEquals("A2001", toViewer.getStringExtra("StudyNO"));
        final ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, toViewer).setup().get();

        // the series list from /api/Wado: the axial (6 slices) and the coronal (4) series, all downloaded
        final File study = new File(app.getFilesDir(), "dicomImage/P0001_A2001");
        final String uid = "1.2.826.0.1.3680043.8.498.10001.";
        // Each series folder is named by the study UID plus the series number, as in ".1" and
        // ".2". The wait ends when they hold 6 and 4 files.
        SignInFlow.waitFor("the downloads", () -> {
            String[] axial = new File(study, uid + "1").list(), coronal = new File(study, uid + "2").list();
            return axial != null && axial.length == 6 && coronal != null && coronal.length == 4;
        });
        List<Series> list = ReflectionHelpers.getField(viewer, "seriesArrayList");
        assertEquals(2, list.size());
        assertEquals(6, list.get(0).url_files.size());
        assertEquals(4, list.get(1).url_files.size());
        // The study folder holds only the two series folders.
        assertEquals(2, study.list().length);
        // each image listed once, in file order, its own slice position at the same place
        DicomFile dicom = ReflectionHelpers.getStaticField(ViewerActivity.class, "dicomFile");
        for (Series s : list) {
            // The local_files list can lag behind the files on disk, so each series waits until it
            // has caught up.
            SignInFlow.waitFor("the listed images", () -> s.local_files.size() >= s.url_files.size());
            String[] names = new File(study, s.strSeriesName).list();
            // Sorted names give file order. Equal sizes and a one-to-one match of paths mean no
            // image is listed twice or skipped.
            Arrays.sort(names);
            assertEquals(names.length, s.local_files.size());
            for (int i = 0; i < names.length; i++) {
                assertEquals(new File(study, s.strSeriesName + "/" + names[i]).getPath(), s.local_files.get(i));
                SliceStruct slice = new SliceStruct();
                // Each file's slice tags are read again with the viewer's static DicomFile and
                // compared exactly (delta 0). This proves local_imageInfo is indexed the same way
                // as local_files.
                dicom.SliceTag(s.local_files.get(i), slice);
                assertArrayEquals(slice.m_dPosition, s.local_imageInfo.get(i).m_dPosition, 0);
            }
        }

        // a thumbnail per series, each a JPEG of its first slice
        List<DrawImageView> thumbs = ReflectionHelpers.getField(viewer, "DIVSeriesArray");
        // Each thumbnail must be a non-empty JPEG, and its source file must lie inside this
        // study's folder.
        SignInFlow.waitFor("the thumbnails", () -> thumbs.get(0).m_strImageJpg != null && thumbs.get(1).m_strImageJpg != null);
        for (int i = 0; i < 2; i++) {
            assertTrue(new File(thumbs.get(i).m_strImageJpg).length() > 0);
            assertTrue(thumbs.get(i).m_strImageFile.startsWith(study.getPath()));
        }
        // the first image in the main view with its overlay data
        final DrawImageView main = ReflectionHelpers.getField(viewer, "DIVImage");
        SignInFlow.waitFor("the first image", () -> main.m_strImageJpg != null && main.m_ImagePatInfo != null);
        assertTrue(new File(main.m_strImageJpg).exists());
        // A CT image carries no ECG channels, so the field stays null.
        assertNull(main.m_aryECGChannel);
        assertEquals("张三", main.m_ImagePatInfo.m_strPatName);
        assertEquals("CT", main.m_ImagePatInfo.m_strModality);
        // Width 400 and level 40 are the file's own window, as DicomFileTest reads it.
        assertEquals(400, main.m_ImagePatInfo.m_nCurWidth);
        assertEquals(40, main.m_ImagePatInfo.m_nCurLevel);
    }
}

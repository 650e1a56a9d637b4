package com.dalvovik.eradmicroimage.dicomview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The geometry rules of the measurements and of the reslice: length in mm, angle in degrees, nearest slice. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawImageViewTest {

    /** A 100 x 50 image (columns 0.5 mm apart, rows 1 mm apart) in a 200 x 100 view. */
    private DrawImageView view() throws Exception {
        Bitmap bmp = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.DKGRAY);
        File jpg = new File(RuntimeEnvironment.getApplication().getFilesDir(), "geometry.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        DrawImageView view = new DrawImageView(RuntimeEnvironment.getApplication());
        view.mScreenWidth = 200;
        view.mScreenHeight = 100;
        view.m_strImageJpg = jpg.getPath();
        view.m_ImagePatInfo = new ImagePatInfo();
        view.m_ImagePatInfo.m_dSpacingX = 0.5;
        view.m_ImagePatInfo.m_dSpacingY = 1.0;
        view.m_ImagePatInfo.m_nColumns = 100;
        view.m_ImagePatInfo.m_nRows = 50;
        return view;
    }

    /** The texts the view draws. */
    private static List<String> texts(DrawImageView view) {
        final List<String> texts = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        view.draw(canvas);
        return texts;
    }

    private static Line line(int x0, int y0, int x1, int y1) {
        Line line = new Line();
        line.ptPointA = new Point(x0, y0);
        line.ptPointB = new Point(x1, y1);
        return line;
    }

    @Test
    public void lineLengthIsInMillimetresOfThePixelSpacingAlongTheImageAxes() throws Exception {
        DrawImageView view = view();
        view.m_aryLines = new ArrayList<>();
        // 120 view pixels across = 60 columns (fitted at 2x) = 30 mm; 60 view pixels down = 30 rows = 30 mm
        view.m_aryLines.add(line(20, 20, 140, 20));
        view.m_aryLines.add(line(10, 10, 10, 70));
        List<String> texts = texts(view);
        assertTrue(texts.toString(), texts.contains("30.0 mm"));
        assertEquals(2, java.util.Collections.frequency(texts, "30.0 mm"));

        // rotated by 90 the view's horizontal runs along the rows: fitted at 1x, 120 rows = 120 mm
        view.m_nDegree = 90;
        view.m_aryLines.remove(1);
        assertTrue(texts(view).toString(), texts(view).contains("120.0 mm"));

        // without pixel spacing the length is in pixels of the image
        view.m_nDegree = 0;
        view.m_ImagePatInfo.m_dSpacingX = 0;
        assertTrue(texts(view).contains("60.0 px"));
    }

    @Test
    public void angleIsInDegreesAtTheMiddlePointAndShownOnlyOnceTheThirdPointIsSet() throws Exception {
        DrawImageView view = view();
        view.m_ImagePatInfo.m_dSpacingY = 0.5;
        Angles angle = new Angles();
        angle.ptPointA = new Point(150, 20);
        angle.ptPointB = new Point(50, 20);
        angle.ptPointC = angle.ptPointA;
        view.m_aryAngles = new ArrayList<>();
        view.m_aryAngles.add(angle);
        assertTrue(texts(view).toString(), !texts(view).toString().contains("°"));

        angle.ptPointC = new Point(50, 90);
        assertTrue(texts(view).contains("90.0°"));
        angle.ptPointC = new Point(110, 80);
        assertTrue(texts(view).contains("45.0°"));
    }

    private static SliceStruct axial(double z) {
        SliceStruct s = new SliceStruct();
        s.m_dPosition = new double[]{-50, -50, z};
        s.m_dOrientation = new double[]{1, 0, 0, 0, 1, 0};
        s.m_dSpacingX = 1;
        s.m_dSpacingY = 1;
        s.m_nRows = 100;
        s.m_nColumns = 100;
        return s;
    }

    @Test
    public void reverseMoveFindsTheSliceWhosePlaneIsNearestThePoint() {
        Series series = new Series();
        series.local_imageInfo = new ArrayList<>();
        series.local_files = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            series.local_imageInfo.add(axial(i * 5.0));
            series.local_files.add("1000" + i + ".DCM");
        }
        DrawImageView view = new DrawImageView(RuntimeEnvironment.getApplication());
        // distance to the plane counts, not to the slice's corner
        assertEquals(1, view.LoadReverseMove(series, 200, -300, 7.4f));
        assertEquals(2, view.LoadReverseMove(series, 0, 0, 7.6f));
        assertEquals(3, view.LoadReverseMove(series, 0, 0, 99));
        assertEquals(0, view.LoadReverseMove(series, 0, 0, -20));
    }
}

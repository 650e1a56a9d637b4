package com.dalvovik.eradmicroimage;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Temporary: renders the first commit's layouts to /tmp/shots-res (helper "res"). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResShotsTest {
    static final int W = 720, H = 1280, BTN = 45 * W / 480;

    static void shot(View v, int w, int h, String name) throws Exception {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                h > 0 ? View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.MAGENTA);
        v.draw(c);
        new File("/tmp/shots-res").mkdirs();
        try (FileOutputStream out = new FileOutputStream("/tmp/shots-res/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    View inflate(int id) {
        Application app = RuntimeEnvironment.getApplication();
        ContextThemeWrapper ctx = new ContextThemeWrapper(app, android.R.style.Theme_Material_Light_NoActionBar);
        return LayoutInflater.from(ctx).inflate(id, new FrameLayout(ctx), false);
    }

    void text(View root, int id, String s) {
        ((TextView) root.findViewById(id)).setText(s);
    }


    static void shotPopup(String name) throws Exception {
        android.widget.PopupWindow pw = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View c = pw.getContentView();
        shot(c, pw.getWidth() > 0 ? pw.getWidth() : W, pw.getHeight() > 0 ? pw.getHeight() : 0, name);
    }

    static void shotWin(android.app.Activity a, String name) throws Exception {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        View d = a.getWindow().getDecorView();
        shot(d, d.getWidth() > 0 ? d.getWidth() : W, d.getHeight() > 0 ? d.getHeight() : H, name);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void viewerLand() throws Exception {
        android.app.Activity a = startViewer();
        shotWin(a, "viewer_land_1");
        a.findViewById(R.id.btnmore).performClick();
        a.findViewById(R.id.btnwl).performClick();
        shotWin(a, "viewer_land_2");
    }

    android.app.Activity startViewer() {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getExternalFilesDir("/dicomImage/"), 1 << 24, 1 << 20, 1 << 20);
        ((com.dalvovik.eradmicroimage.help.MyApplication) app).setHospitalUrl("https://localhost.invalid");
        new File(app.getFilesDir(), "dicomImage").mkdirs();
        android.content.Intent i = new android.content.Intent(app, com.dalvovik.eradmicroimage.dicomview.ViewerActivity.class);
        i.putExtra("StudyNO", "");
        i.putExtra("StudyUID", "1.2.3");
        i.putExtra("HospitalUrl", "https://localhost.invalid");
        i.putExtra("PatientsID", "P1");
        return org.robolectric.Robolectric.buildActivity(com.dalvovik.eradmicroimage.dicomview.ViewerActivity.class, i).setup().get();
    }

    @Test
    public void viewer() throws Exception {
        android.app.Activity a = startViewer();
        shotWin(a, "viewer_1");
        a.findViewById(R.id.btnmore).performClick();
        a.findViewById(R.id.btnwl).performClick();
        shotWin(a, "viewer_2_more_wl");
        a.findViewById(R.id.btntools).performClick();
        shotWin(a, "viewer_3_tools");
        a.findViewById(R.id.btndelimage).performClick();
        shotPopup("viewer_pop_del");
        a.findViewById(R.id.btnlocalimage).performClick();
        shotPopup("viewer_pop_local");
        a.findViewById(R.id.btnwl).performClick();
        a.findViewById(R.id.btnwlset).performClick();
        shotPopup("viewer_pop_wlset");
        a.findViewById(R.id.btnnet).performClick();
        shotPopup("viewer_pop_net");
        a.findViewById(R.id.rbtn_R).performClick();
        shotPopup("viewer_pop_report");
        a.findViewById(R.id.btnlay22).performClick();
        shotWin(a, "viewer_4_lay22");
    }

    @Test
    public void render() throws Exception {
        shot(inflate(R.layout.activity_first), W, H, "activity_first");
        shot(inflate(R.layout.pup_secret), W * 5 / 6, H / 2, "pup_secret");
        shot(inflate(R.layout.activity_findpwd), W, H, "activity_findpwd");
        shot(inflate(R.layout.activity_history), W, H, "activity_history");
        View p = inflate(R.layout.activity_mypatient);
        text(p, R.id.txt_name, "张三");
        text(p, R.id.txt_jcxm, "检查项目：CT 胸部平扫");
        text(p, R.id.txt_jctime, "检查时间：2026-12-16 09:30");
        text(p, R.id.txt_jcyy, "检查医院：示例医院");
        text(p, R.id.txt_sqks, "申请科室：呼吸内科");
        text(p, R.id.txt_sqys, "申请医生：李四");
        text(p, R.id.txt_zdjl, "双肺未见明显异常。");
        text(p, R.id.txt_bgdoctor, "报告医生：王五");
        text(p, R.id.txt_shdoctor, "审核医生：赵六");
        shot(p, W, H, "activity_mypatient");
        shot(inflate(R.layout.pup_imagewifi), W * 4 / 5, H * 3 / 10, "pup_imagewifi");
        shot(inflate(R.layout.pup_vedio), W, H, "pup_vedio");
        View wm = inflate(R.layout.layout_watermark);
        text(wm, R.id.txt_water1, "D001 20261216 D001 20261216 D001 20261216");
        text(wm, R.id.txt_water2, "D001 20261216 D001 20261216 D001 20261216");
        text(wm, R.id.txt_water3, "D001 20261216 D001 20261216 D001 20261216");
        shot(wm, W, H, "layout_watermark");
        View f = inflate(R.layout.fragment_wdhz);
        f.findViewById(R.id.lay_queryshow).setVisibility(View.VISIBLE);
        text(f, R.id.edt_startdate, "2026-12-16");
        text(f, R.id.edt_enddate, "2026-12-16");
        text(f, R.id.txt_dateshow, "2026-12-16");
        shot(f, W, H, "fragment_wdhz");
        shot(inflate(R.layout.pup_contentview), W / 2, 300, "pup_contentview");
        View g = inflate(R.layout.fragment_grzx);
        text(g, R.id.txt_docotorname, "王医生");
        text(g, R.id.txt_jobid, "工号：D001");
        text(g, R.id.txt_hospital, "示例医院");
        text(g, R.id.txt_department, "放射科");
        text(g, R.id.txt_address, "示例路1号");
        text(g, R.id.txt_jobname, "暂无职称信息");
        text(g, R.id.txt_goodat, "暂无擅长信息");
        text(g, R.id.txt_abstract, "暂无简介信息");
        shot(g, W, H, "fragment_grzx");
        shot(inflate(R.layout.pup_imageview), W, H, "pup_imageview");
        View h = inflate(R.layout.list_item_hospital);
        text(h, R.id.catalog, "S");
        text(h, R.id.txt_hospitalname, "示例医院");
        text(h, R.id.txt_hosaddress, "示例路1号");
        shot(h, W, 0, "list_item_hospital");
        View cb = inflate(R.layout.checkboxitem);
        text(cb, R.id.food_name, "CT");
        shot(cb, W / 2, 0, "checkboxitem");
        View fp = inflate(R.layout.findpat_item_view);
        text(fp, R.id.itemstudyno, "检查号");
        text(fp, R.id.itempatid, "病人ID");
        text(fp, R.id.itempatname, "病人姓名");
        text(fp, R.id.itemdate, "检查时间");
        text(fp, R.id.itemreportsstatus, "检查报告状态");
        shot(fp, W, 0, "findpat_item_view");
        shot(inflate(R.layout.dicom_del_view), W, W / 2, "dicom_del_view");
        shot(inflate(R.layout.local_image_view), W / 2, H / 4, "local_image_view");
        shot(inflate(R.layout.group_list), W / 2, H / 4, "group_list");
        shot(inflate(R.layout.net_pacsservice_view), W, H - BTN, "net_pacsservice_view");
        shot(inflate(R.layout.framesdisplay_view), W * 9 / 10, 0, "framesdisplay_view");
        View pv = inflate(R.layout.pup_viewer);
        text(pv, R.id.txt_yy, "影像表现： 双肺纹理清晰，未见明显实变影。");
        text(pv, R.id.txt_jl, "诊断结论： 双肺未见明显异常。");
        shot(pv, W * 19 / 20, H / 3, "pup_viewer");
        View v = inflate(R.layout.activity_viewer);
        v.findViewById(R.id.btnmorelayout).setVisibility(View.VISIBLE);
        v.findViewById(R.id.btnwllayout).setVisibility(View.VISIBLE);
        v.findViewById(R.id.btnchangeserlayout).setVisibility(View.VISIBLE);
        shot(v, W, H, "activity_viewer_xml");
    }
}

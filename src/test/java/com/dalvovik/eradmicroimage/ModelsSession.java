package com.dalvovik.eradmicroimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.dalvovik.eradmicroimage.help.HttpUtils;
import com.dalvovik.eradmicroimage.help.MyApplication;
import com.dalvovik.eradmicroimage.modle.Doctor;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support of helper "models": a session of a doctor of the stub server's data, signed in by
 * the server's real Login call and set into MyApplication as ActivityLogin sets it; polling; and
 * screenshots.
 */
class ModelsSession {

    static JsonObject data() throws Exception {
        try (FileReader r = new FileReader("stubs/server/data.json")) {
            return new Gson().fromJson(r, JsonObject.class);
        }
    }

    /** Signs in doctor D1001 of hospital 1 (a temporary sign-in: "shifou" 0). */
    static MyApplication signIn() throws Exception {
        StubServer.ensureRunning();
        JsonObject h = data().getAsJsonArray("Hospitals").get(0).getAsJsonObject();
        JsonObject doc = data().getAsJsonArray("Doctors").get(0).getAsJsonObject();
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        app.setHospitalUrl(h.get("DataApi").getAsString());
        app.setHospitalName(h.get("HospitalName").getAsString());
        app.setHospitalCode(h.get("HospitalCode").getAsString());
        app.setHospitalID(h.get("Id").getAsInt());
        app.setMIDEnableDisplayHospital(h.get("MIDEnableDisplayHospital").getAsBoolean());
        app.setMID_EnabledRegister(h.get("MIDEnabledRegister").getAsBoolean());
        app.setMID_ShareUrl(h.get("MIDShareUrl").getAsString());
        app.setScreenWidth(480);
        app.setScreenHeight(800);
        String temp = HttpUtils.sendPost(app.getHospitalUrl() + "/app/Doctor/Login",
                "{\"doctorCode\":\"" + doc.get("DoctorCode").getAsString() + "\",\"password\":\"x\"}", "");
        Doctor doctor = new Gson().fromJson(temp, Doctor.class);
        Doctor.datas d = doctor.getData().get(0);
        app.setAccess_token(doctor.getAccess_token());
        app.setDeadline(System.currentTimeMillis() + doctor.getExpires_in() * 1000);
        app.setDocotorList(doctor.getData());
        app.setDoctorCode(d.getDoctorCode());
        app.setDoctorName(d.getDoctorName());
        app.setDoctorIndex(d.getDoctorIndex());
        app.setDoctorPhone(d.getDoctorPhone());
        app.setDoctorHospital(d.getDoctorHospital());
        app.setDoctorPrivilege2(d.getDoctorPrivilege2());
        app.setbPrivilege(d.isDoctorAudit());
        app.getSharedPreferences("user", Context.MODE_PRIVATE).edit()
                .putString("name", app.getHospitalName()).putString("username", d.getDoctorCode())
                .putInt("shifou", 0).commit();
        return app;
    }

    /** The operation records the server received after the first `from` ones, as JSON text. */
    static String records(int from) {
        try {
            com.google.gson.JsonArray all = StubServer.operationRecords();
            StringBuilder sb = new StringBuilder();
            for (int i = from; i < all.size(); i++) {
                sb.append(all.get(i));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until cond holds (worker threads and the stub answer meanwhile). */
    static void waitFor(String what, BooleanSupplier cond) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    static File screenshot(View root, String name) throws Exception {
        // let a pending layout pass (the next frame) run first
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("/tmp/models-" + name + ".png");
        try (FileOutputStream s = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
        return out;
    }
}

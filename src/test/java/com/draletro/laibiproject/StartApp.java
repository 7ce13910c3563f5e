package com.draletro.laibiproject;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.draletro.laibiproject.activity.QiDongActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): brings the stand-in server up, has Robolectric create GApp and launch the
 * manifest's launcher activity, saves a PNG of the screen and of any dialog, prints the texts shown.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {
    @Test
    public void start() throws Exception {
        grantPermissions(); // the user allows what the launch screen asks for
        Activity activity = Robolectric.buildActivity(QiDongActivity.class).setup().get();
        settle(6000);
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        save(activity.getWindow().getDecorView(), "start-screen.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            save(dialog.getWindow().getDecorView(), "start-dialog.png");
        }
    }

    static void save(View root, String name) throws Exception {
        for (String text : texts(root)) System.out.println("  " + text);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}

package com.virtualidad.bookimport;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChooserShotTmp {
    @Test
    public void shot() throws Exception {
        File b = new File(Environment.getExternalStorageDirectory(), "Books");
        new File(b, "sub").mkdirs();
        new File(b, "a.epub").createNewFile();
        new File(b, "b.pdf").createNewFile();
        VibeFileChooserActivity c = Robolectric.buildActivity(VibeFileChooserActivity.class).setup().get();
        ListView l = c.findViewById(com.example.efernandez.seameo.R.id.chooser_list);
        l.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        l.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View w = c.getWindow().getDecorView();
        Bitmap bm = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(bm));
        try (FileOutputStream o = new FileOutputStream("/tmp/chooser-demo/chooser.png")) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}

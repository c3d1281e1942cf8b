package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class FileUtilsTest {

    @Test
    public void dpiGoesIntoTheJfifHeader() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] jpeg = out.toByteArray();

        FileUtils.writeExifOrientation(jpeg, 300);

        assertEquals(1, jpeg[13]);
        assertEquals(300, ((jpeg[14] & 0xFF) << 8) | (jpeg[15] & 0xFF));
        assertEquals(300, ((jpeg[16] & 0xFF) << 8) | (jpeg[17] & 0xFF));
        assertTrue(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length) != null);
    }

    @Test
    public void dataWithoutJfifHeaderIsLeftAlone() {
        byte[] png = new byte[32];
        png[0] = (byte) 0x89;
        byte[] copy = png.clone();
        FileUtils.writeExifOrientation(png, 300);
        assertArrayEquals(copy, png);
    }

    @Test
    public void glReadBackIsSavedUpright() throws Exception {
        // glReadPixels delivers the bottom row first: black rows first (bottom), then white (top).
        int size = 16;
        ByteBuffer rgba = ByteBuffer.allocate(size * size * 4);
        for (int i = 0; i < size * size; i++) {
            byte v = (byte) (i < size * size / 2 ? 0 : 255);
            rgba.put(v).put(v).put(v).put((byte) 255);
        }
        File file = File.createTempFile("capture", ".jpg");

        assertTrue(ImageSaver.save(file.getPath(), rgba, size, size));

        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertTrue(Color.green(saved.getPixel(8, 2)) > 200);
        assertTrue(Color.green(saved.getPixel(8, 13)) < 50);
    }
}

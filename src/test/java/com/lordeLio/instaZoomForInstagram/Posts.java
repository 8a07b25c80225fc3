package com.lordeLio.instaZoomForInstagram;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import instagram.InstagramWeb;

/**
 * Posts and profiles that a test puts in the Instagram stand-in's folder, and a bounded wait on
 * the main looper.
 */
public class Posts {

    /**
     * Every fake video is this many zero bytes; download tests compare file lengths against it.
     */
    static final int VIDEO_SIZE = 50000;

    final File folder;
    final InstagramWeb web;

    /**
     * Each instance gets its own temporary folder with the p and media subfolders that post and
     * profile write into.
     */
    Posts() throws IOException {
        folder = Files.createTempDirectory("instagram").toFile();
        new File(folder, "p").mkdir();
        new File(folder, "media").mkdir();
        web = new InstagramWeb(folder);
    }

    /**
     * A post with a 40x30 JPEG as its picture (none when media is false) and, for a video, a
     * file of VIDEO_SIZE bytes; returns the post's URL.
     */
    String post(String code, boolean video, boolean media) throws IOException {
        // The picture and the video file are written in every case, so media false only empties
        // display_url and a photo still has an mp4.
        picture(code, 40, 30);
        Files.write(new File(folder, "media/" + code + ".mp4").toPath(), new byte[VIDEO_SIZE]);
        // URLs in the JSON start with the literal ${host}. The caption is "About " plus the code,
        // which tests match with endsWith.
        write("p/" + code + ".json", "{\"graphql\":{\"shortcode_media\":{\"id\":\"id_" + code + "\",\"shortcode\":\"" + code
                + "\",\"display_url\":\"" + (media ? "${host}/media/" + code + ".jpg" : "") + "\",\"is_video\":" + video
                + ",\"video_url\":\"${host}/media/" + code + ".mp4\",\"taken_at_timestamp\":1500000000,"
                + "\"edge_media_preview_like\":{\"count\":3},\"edge_media_to_caption\":{\"edges\":[{\"node\":{\"text\":\"About "
                + code + "\"}}]},\"owner\":{\"id\":\"7\",\"username\":\"someone\",\"profile_pic_url\":\"${host}/media/" + code + ".jpg\"}}}}");
        // For code "ABC" this is the host followed by "/p/ABC/".
        return web.getHost() + "/p/" + code + "/";
    }

    String photo(String code) throws IOException {
        return post(code, false, true);
    }

    /**
     * A profile with a 30x30 picture; returns the profile's URL.
     */
    String profile(String username) throws IOException {
        picture(username, 30, 30);
        // Profile JSON lies at the folder's root, not under p.
        write(username + ".json", "{\"graphql\":{\"user\":{\"id\":\"9\",\"username\":\"" + username
                + "\",\"profile_pic_url_hd\":\"${host}/media/" + username + ".jpg\"}}}");
        return web.getHost() + "/" + username + "/";
    }

    private void picture(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.ORANGE);
        graphics.fillRect(0, 0, width, height);
        ImageIO.write(image, "jpg", new File(folder, "media/" + name + ".jpg"));
    }

    private void write(String name, String text) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(folder, name));
        out.write(text.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    static void installInstagram() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.instagram.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The width of the bitmap that an image view shows, or -1.
     */
    static int shownWidth(ImageView view) {
        // -1 lets waits such as shownWidth(view) == 40 keep polling until a bitmap is shown.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    /**
     * Runs the main looper until the condition holds, for ten seconds at the most.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 20 ms looper time plus a 30 ms real sleep give 200 × 50 ms = 10 s at the
        // most.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Checked after idling, so callbacks that background threads posted have already run.
            if (condition.call()) {
                return;
            }
            // Real time passes so background loading threads can progress between rounds.
            Thread.sleep(30);
        }
        fail("timed out");
    }
}

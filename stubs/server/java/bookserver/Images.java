/*
 * Stand-in for the app's book server (a replacement used by the start example and the tests, not
 * the real backend): the pictures it serves, drawn when asked: book covers and avatars (a colour
 * from the id, with stripes) and the pages of the image book (a sky with a moon and one star per
 * page number). No text is drawn, so no font is needed.
 */
package bookserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import javax.imageio.ImageIO;

final class Images {
    static {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
    }

    private Images() {
    }

    /** A 240x320 cover: the id's colour, a lighter band and a few stripes. */
    static byte[] cover(String id) {
        BufferedImage img = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        float hue = (id.hashCode() & 0xffff) / 65536f;
        g.setColor(Color.getHSBColor(hue, 0.45f, 0.75f));
        g.fillRect(0, 0, 240, 320);
        g.setColor(Color.getHSBColor(hue, 0.25f, 0.95f));
        g.fillRect(24, 60, 192, 120);
        g.setColor(Color.getHSBColor(hue, 0.6f, 0.5f));
        for (int i = 0; i < 4; i++) g.fillRect(48, 200 + i * 22, 144 - i * 24, 8);
        g.dispose();
        return png(img);
    }

    /** Page n (from 0) of count of the image book: a night sky, a moon that grows, n + 1 stars. */
    static byte[] page(int n, int count) {
        BufferedImage img = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(20, 30, 70 + 20 * (n % 4)));
        g.fillRect(0, 0, 600, 800);
        int r = 40 + 80 * (n + 1) / Math.max(1, count);
        g.setColor(new Color(250, 235, 170));
        g.fillOval(420 - r, 160 - r, 2 * r, 2 * r);
        g.setColor(Color.WHITE);
        for (int i = 0; i <= n; i++) g.fillOval(60 + i * 70, 420 - (i % 2) * 60, 16, 16);
        g.setColor(new Color(60, 110, 60));
        g.fillRect(0, 640, 600, 160);
        g.setColor(new Color(230, 150, 60));
        g.fillOval(80 + n * 90, 580, 70, 60); // the cat, a little further along on every page
        g.fillOval(130 + n * 90, 560, 36, 36);
        g.dispose();
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

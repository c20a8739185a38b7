/*
 * Part of stubs/server, the stand-in for the app's backend: the static images it serves itself
 * (goods, banners, icons, ads). Each is drawn from its file name: a colour taken from the name,
 * a round "product" shape and the name's words, in the format of the extension (png, jpg, gif).
 */
package com.lanterel.mishufresh.stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Images {
    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    private Images() {
    }

    static String contentType(String name) {
        String ext = ext(name);
        return "jpg".equals(ext) ? "image/jpeg" : "gif".equals(ext) ? "image/gif" : "image/png";
    }

    private static String ext(String name) {
        int dot = name.lastIndexOf('.');
        String e = dot < 0 ? "png" : name.substring(dot + 1).toLowerCase();
        return "jpeg".equals(e) ? "jpg" : e;
    }

    /** Name "banner_1_750x360.jpg" gives a 750x360 JPEG; without a size it is 400x400. */
    static byte[] render(String name) throws IOException {
        byte[] cached = CACHE.get(name);
        if (cached != null) return cached;
        System.setProperty("java.awt.headless", "true");
        int w = 400, h = 400;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("_(\\d{2,4})x(\\d{2,4})").matcher(name);
        if (m.find()) {
            w = Integer.parseInt(m.group(1));
            h = Integer.parseInt(m.group(2));
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float hue = (name.hashCode() & 0xffff) / 65535f;
        g.setColor(Color.getHSBColor(hue, 0.35f, 0.97f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(hue, 0.7f, 0.8f));
        int d = Math.min(w, h) * 3 / 5;
        g.fillOval((w - d) / 2, (h - d) / 2 - h / 12, d, d);
        String label = name.replaceAll("\\.[a-z]+$", "").replaceAll("_\\d+x\\d+", "").replace('_', ' ').replace('/', ' ');
        try {
            g.setColor(Color.DARK_GRAY);
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, Math.min(w, h) / 12)));
            int tw = g.getFontMetrics().stringWidth(label);
            g.drawString(label, Math.max(4, (w - tw) / 2), h - h / 10);
        } catch (Throwable noFonts) {
            // a machine without fonts still gets the picture without its label
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, ext(name).equals("jpg") || ext(name).equals("gif") ? ext(name) : "png", out);
        byte[] bytes = out.toByteArray();
        CACHE.put(name, bytes);
        return bytes;
    }
}

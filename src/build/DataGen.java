import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Writes the game's data files to the class path (assets/data): the index tables (i), the texts
 * (l), the palette (p), the images (g0..g6) and the data blocks (b0, b1). The layout of each is
 * the one MrGame reads; see the comments at each table. Art is plain placeholder shapes, and the
 * two bitmap fonts are rendered from the machine's DejaVu Sans.
 * Usage: java DataGen.java TEXTS_FILE OUT_DIR
 */
public class DataGen {
    static final byte[] t1 = new byte[1571];
    static final short[] t2 = new short[1986];
    static final int[] t3 = new int[739];

    // Keys: Android key code + 50, or touch code + 50.
    static final int UP = 69, DOWN = 70, LEFT = 71, RIGHT = 72, CENTER = 73, ENTER = 116, BACK = 54, ESCAPE = 161;
    static final int K2 = 59, K4 = 61, K6 = 63, K8 = 65;
    static final int TAP = 350, ARROW_UP = 351, ARROW_DOWN = 352, ARROW_LEFT = 353, ARROW_RIGHT = 354, SOFT_LEFT = 355, SOFT_RIGHT = 356;

    // Text groups: 0 always loaded, 1 intro, 2 menus outside a game, 3 in a game.
    static final int[] TEXT_GROUPS = {0, 45, 46, 74, 99};
    // Image groups by first image id: 0 always, 1 intro, 2 menus, 3 game, 4/5/6 medium/hard/easy theme.
    static final int[] IMAGE_GROUPS = {0, 483, 484, 488, 546, 574, 603, 629};

    static final List<Integer> palette = new ArrayList<>();
    static final Image[] images = new Image[629];

    static class Image {
        int w, h;
        int[] argb;
        boolean raw; // stored as 4-byte pixels instead of palette indices
        int[] variants = {};
    }

    public static void main(String[] args) throws Exception {
        File out = new File(args[1]);
        out.mkdirs();
        List<String> texts = readTexts(new File(args[0]));

        keys();
        menus();
        sounds();
        String alphabet = textAlphabet(texts);
        byte[] l = texts(texts, alphabet);
        fonts(texts);
        art();
        byte[][] blocks = blocks();

        write(new File(out, "l"), l);
        for (int g = 0; g < 7; g++)
            write(new File(out, "g" + g), imageGroup(g));
        write(new File(out, "p"), palettes());
        write(new File(out, "b0"), blocks[0]);
        write(new File(out, "b1"), blocks[1]);
        write(new File(out, "i"), indexTables());
    }

    /** One text per line; "\n" and "\\uXXXX" stand for the characters they name. */
    static List<String> readTexts(File f) throws IOException {
        List<String> res = new ArrayList<>();
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '\\' && line.charAt(i + 1) == 'n') {
                    sb.append('\n');
                    i++;
                } else if (c == '\\' && line.charAt(i + 1) == 'u') {
                    sb.append((char) Integer.parseInt(line.substring(i + 2, i + 6), 16));
                    i += 5;
                } else
                    sb.append(c);
            }
            res.add(sb.toString());
        }
        if (res.size() != 99)
            throw new IllegalStateException("99 texts expected, found " + res.size());
        return res;
    }

    static void list(int start, int... codes) {
        for (int i = 0; i < codes.length; i++)
            t2[start + i] = (short) codes[i];
    }

    /** t2 0..33: the key lists that the code names as (count << 16) | start. */
    static void keys() {
        list(0, UP, K2);                          // 131072 catcher up, mouse arrow clockwise
        list(2, DOWN, K8);                        // 131074 down, arrow back
        list(4, LEFT, K4);                        // 131076 left column, arrow back
        list(6, RIGHT, K6);                       // 131078 right column, arrow clockwise
        list(14, UP, ARROW_UP);                   // 131086 menu up
        list(16, DOWN, ARROW_DOWN);               // 131088 menu down
        list(18, CENTER, ENTER, SOFT_LEFT);       // 196626 select; t2[18] - 50 is pressed as select
        list(21, BACK, SOFT_RIGHT, ESCAPE);       // 196629 back
        list(26, CENTER, ENTER, TAP, SOFT_LEFT);  // 262170 skip intro
        list(30, LEFT, ARROW_LEFT);               // 131102 action 2
        list(32, RIGHT, ARROW_RIGHT);             // 131104 action 3
    }

    /** Menu element: type_l, type_h, visibility, text id (t2 1383 + 4 * id). */
    static void element(int id, int typeL, int typeH, int visibility, int text) {
        list(1383 + id * 4, typeL, typeH, visibility, text);
    }

    /** t2 1305..1382: menus 0..12, and 1383..1466: elements 0..20. */
    static void menus() {
        int[][] menus = {
            {0, -1, 9, 0, 1, 15, 2, 16, 3, 14, 4, -1}, // 0 main; its last slot is free for element 13
            {0, 11, 2, 5, 7},                         // 1 options
            {0, 23, 4, 8, 2, 3, 9},                   // 2 in game
            {1, 16, 1, 27},                           // 3 about
            {1, -1, 3, 1},                            // 4 purchase splash
            {1, 12, 1, 24},                           // 5 help
            {2, 22, 0},                               // 6 level selector
            {1, -1, 0, 0}, {1, -1, 0, 0}, {1, -1, 0, 0}, {1, -1, 0, 0}, // 7..10 more games pages
            {1, 17, 3, 0},                            // 11 statistics
            {0, 21, 3, 17, 18, 19},                   // 12 difficulty
        };
        int pos = 0;
        for (int m = 0; m < menus.length; m++) {
            t2[1370 + m] = (short) pos;
            list(1305 + pos, menus[m]);
            pos += menus[m].length;
        }
        if (pos > 65)
            throw new IllegalStateException("menus take " + pos + " shorts");
        element(0, 3, 0, 2, 34);  // continue
        element(1, 3, 0, 0, 57);  // single player
        element(2, 1, 1, 0, 11);  // options
        element(3, 1, 5, 0, 12);  // help
        element(4, 2, 1, 0, 7);   // exit (asked)
        element(5, 4, 0, 0, 13);  // sound on / off
        element(6, 2, 1, 0, 45);  // the start-up sound question
        element(7, 3, 1, 0, 14);  // reset progress (asked)
        element(8, 2, 0, 0, 8);   // back to the game
        element(9, 3, 1, 0, 15);  // quit to main menu (asked)
        element(10, 2, 0, 0, 5);  // back
        element(11, 2, 0, 0, 1);  // yes
        element(12, 2, 0, 0, 2);  // no
        element(13, 1, 7, 0, 58); // more games
        element(14, 1, 3, 0, 16); // about
        element(15, 3, 0, 0, 25); // hot seat
        element(16, 1, 11, 0, 17); // statistics
        element(17, 3, 0, 0, 31); // easy
        element(18, 3, 0, 0, 32); // medium
        element(19, 3, 0, 0, 33); // hard
        element(20, 0, 0, 2, 0);
    }

    /** Sound groups (0 menus, 1 game), resource numbers, may-play flags and play lengths. */
    static void sounds() {
        list(1280, 5, 16, 0, 5);
        for (int id = 0; id <= 20; id++) {
            t2[1284 + id] = (short) id;        // R.raw.sfx_<id>
            t1[1550 + id] = (byte) (id == 2 ? 0 : 1);
            t3[25 + id] = 150;
        }
    }

    static String textAlphabet(List<String> texts) {
        TreeSet<Character> chars = new TreeSet<>();
        for (String s : texts)
            for (char c : s.toCharArray())
                chars.add(c);
        if (chars.size() > 76)
            throw new IllegalStateException("texts use " + chars.size() + " chars, 76 at most");
        StringBuilder sb = new StringBuilder();
        for (char c : chars)
            sb.append(c);
        for (int k = 0; k < sb.length(); k++)
            t2[567 + k] = (short) sb.charAt(k);
        return sb.toString();
    }

    /** The l file: per text a length byte (255 then a u16 for longer ones) and alphabet indices. */
    static byte[] texts(List<String> texts, String alphabet) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        for (int g = 0; g < 4; g++) {
            t2[562 + g] = (short) TEXT_GROUPS[g];
            t3[g] = d.size();
            for (int id = TEXT_GROUPS[g]; id < TEXT_GROUPS[g + 1]; id++) {
                String s = texts.get(id);
                if (s.length() < 255)
                    d.writeByte(s.length());
                else {
                    d.writeByte(255);
                    d.writeShort(s.length());
                }
                for (char c : s.toCharArray())
                    d.writeByte(alphabet.indexOf(c));
            }
        }
        t2[566] = 99;
        return bytes.toByteArray();
    }

    static final String FONTS = "/usr/share/fonts/truetype/dejavu/";

    /** Bitmap fonts 3 (DejaVu Sans Bold) and 4 (DejaVu Sans): glyph images, widths, offsets, codes. */
    static void fonts(List<String> texts) throws Exception {
        TreeSet<Character> chars = new TreeSet<>();
        for (String s : texts)
            for (char c : s.toCharArray())
                if (c >= ' ')
                    chars.add(c);
        for (char c : "0123456789.:%".toCharArray())
            chars.add(c);
        String[] files = {"DejaVuSans-Bold.ttf", "DejaVuSans.ttf"};
        float[] sizes = {24f, 20f};
        int[] fills = {0xffffff, 0xd0d0d0};
        int nextImage = 38, index = 0;
        FontRenderContext frc = new FontRenderContext(null, true, true);
        for (int f = 0; f < 2; f++) {
            Font font = font(files[f], sizes[f]);
            int ascent = Math.round(font.getLineMetrics("Ag", frc).getAscent());
            t1[1548 + f] = (byte) Math.round(font.getLineMetrics("Ag", frc).getHeight());
            t2[34 + f] = t2[37 + f] = t2[40 + f] = t2[43 + f] = t2[1467 + f] = (short) index;
            for (char c : chars) {
                GlyphVector gv = font.createGlyphVector(frc, String.valueOf(c));
                t2[46 + index] = (short) c;
                t1[index] = (byte) Math.round(gv.getGlyphMetrics(0).getAdvance());
                Shape outline = gv.getGlyphOutline(0, 0, ascent);
                Rectangle r = outline.getBounds();
                if (r.isEmpty()) {
                    t2[1470 + index] = 0; // no image, the pen still advances
                } else {
                    r.grow(2, 2);
                    BufferedImage img = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g = smooth(img);
                    g.translate(-r.x, -r.y);
                    g.setColor(Color.BLACK);
                    g.setStroke(new BasicStroke(3f));
                    g.draw(outline);
                    g.setColor(new Color(fills[f]));
                    g.fill(outline);
                    images[nextImage] = raw(img);
                    t1[516 + index] = (byte) r.x;
                    t1[1032 + index] = (byte) r.y;
                    t2[1470 + index] = (short) (nextImage + 1);
                    nextImage++;
                }
                index++;
            }
        }
        t2[45] = (short) index;
        t2[1469] = (short) index;
        if (nextImage > 483)
            throw new IllegalStateException("glyphs run past image group 0");
    }

    static Graphics2D smooth(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        return g;
    }

    static Image raw(BufferedImage img) {
        Image im = new Image();
        im.w = img.getWidth();
        im.h = img.getHeight();
        im.argb = img.getRGB(0, 0, im.w, im.h, null, 0, im.w);
        im.raw = true;
        return im;
    }

    static final int RECT = 0, OVAL = 1, UP_TRI = 2, DOWN_TRI = 3, LEFT_TRI = 4, RIGHT_TRI = 5, HEX = 6, RING = 7, DIAG_TRI = 8;

    /** A placeholder: one solid shape of one palette colour on a transparent ground. */
    static Image shape(int w, int h, int shape, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        switch (shape) {
        case RECT: g.fillRect(0, 0, w, h); break;
        case OVAL: g.fillOval(0, 0, w, h); break;
        case UP_TRI: g.fillPolygon(new int[] {0, w / 2, w}, new int[] {h, 0, h}, 3); break;
        case DOWN_TRI: g.fillPolygon(new int[] {0, w / 2, w}, new int[] {0, h, 0}, 3); break;
        case LEFT_TRI: g.fillPolygon(new int[] {w, 0, w}, new int[] {0, h / 2, h}, 3); break;
        case RIGHT_TRI: g.fillPolygon(new int[] {0, w, 0}, new int[] {0, h / 2, h}, 3); break;
        case DIAG_TRI: g.fillPolygon(new int[] {0, w, w}, new int[] {0, 0, h}, 3); break;
        case HEX: g.fillPolygon(new int[] {w / 4, w - w / 4, w, w - w / 4, w / 4, 0}, new int[] {0, 0, h / 2, h, h, h / 2}, 6); break;
        case RING: g.setStroke(new BasicStroke(6f)); g.drawOval(3, 3, w - 7, h - 7); break;
        }
        Image im = raw(img);
        im.raw = false;
        return im;
    }

    /** A soft-key icon: its word on a rounded button. */
    static Font font(String file, float size) throws Exception {
        return Font.createFont(Font.TRUETYPE_FONT, new File(FONTS + file)).deriveFont(size);
    }

    static Image button(String word, int bg, int fg) throws Exception {
        BufferedImage img = new BufferedImage(110, 50, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(img);
        g.setColor(new Color(bg));
        g.fill(new RoundRectangle2D.Float(0, 0, 110, 50, 20, 20));
        g.setFont(font("DejaVuSans-Bold.ttf", 22f));
        g.setColor(new Color(fg));
        int sw = g.getFontMetrics().stringWidth(word);
        g.drawString(word, (110 - sw) / 2, 33);
        return raw(img);
    }

    static void put(int id, Image im, int... variants) {
        im.variants = variants;
        images[id] = im;
    }

    /** Every image id 0..628, placeholders in sizes for 480x800. */
    static void art() throws Exception {
        put(0, shape(258, 110, RECT, 0x6a6a6a));       // loading box
        put(1, shape(34, 28, OVAL, 0xc0c0c0));         // loading mouse
        put(2, shape(72, 35, UP_TRI, 0x1a2a80));       // scroll arrows
        put(3, shape(72, 35, DOWN_TRI, 0x1a2a80));
        put(4, shape(35, 35, LEFT_TRI, 0x1a2a80));     // side arrows
        put(5, shape(35, 35, RIGHT_TRI, 0x1a2a80));
        put(6, shape(1, 34, RECT, 0xe07000));          // select bar and its ends
        put(7, shape(17, 34, OVAL, 0xe07000));
        put(8, shape(17, 34, OVAL, 0xe07000));
        put(9, shape(16, 16, OVAL, 0xd01010));         // marker
        for (int i = 10; i <= 13; i++)
            put(i, shape(171, 128, RECT, 0xfcd600));   // box corners
        put(14, shape(1, 128, RECT, 0xfcd600));        // box top and bottom
        put(15, shape(1, 128, RECT, 0xfcd600));
        put(16, shape(171, 1, RECT, 0xfcd600));        // box sides
        put(17, shape(171, 1, RECT, 0xfcd600));
        for (int i = 10; i <= 17; i++)
            images[i].raw = true;                      // the exact yellow of the box's fill
        put(18, shape(1, 38, RECT, 0x1e7a1e));         // topic bar and its ends
        put(19, shape(19, 38, OVAL, 0x1e7a1e));
        put(20, shape(19, 38, OVAL, 0x1e7a1e));
        put(21, shape(78, 78, OVAL, 0xe07000));        // level cursor
        put(22, shape(96, 96, RING, 0xd01010));
        String[] words = {"OK", "Back", "No", "Pause", "On", "Off"};
        for (int k = 0; k < 6; k++) {
            put(23 + 2 * k, button(words[k], 0x1f6f3a, 0xffffff));     // normal
            put(24 + 2 * k, button(words[k], 0xffa000, 0x000000));     // pressed
        }
        put(35, shape(440, 640, OVAL, 0x24589a));      // menu background
        put(36, shape(400, 170, OVAL, 0x2a9a8a));      // title
        put(37, shape(240, 120, RECT, 0x7a3a9a));      // publisher logo
        put(483, shape(300, 150, RECT, 0xe07000));     // company logo
        int[] pages = {0xc03030, 0x30a030, 0x3050c0, 0xc0a020};
        for (int k = 0; k < 4; k++)
            put(484 + k, shape(280, 280, k % 2 == 0 ? OVAL : RECT, pages[k]));
        BufferedImage dark = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++)
                dark.setRGB(x, y, 0x90000000);
        put(488, raw(dark));                           // darkening tile, translucent
        put(489, shape(36, 44, DOWN_TRI, 0xe020e0));   // catcher cursor
        put(490, shape(30, 24, UP_TRI, 0x2040ff), 5);  // mouse player's arrows
        put(491, shape(28, 28, DIAG_TRI, 0x2040ff), 5, 6, 4);
        put(492, shape(30, 12, OVAL, 0xffffff));       // cell markers
        put(493, shape(30, 12, OVAL, 0x40ffff));
        int[] traps = {0xc01818, 0xe03030, 0xa01010};
        for (int k = 0; k < 3; k++) {
            put(494 + k, shape(36, 30, RECT, traps[k]));   // traps
            put(497 + k, shape(60, 50, RECT, traps[k]));   // big traps
        }
        put(501, shape(44, 52, OVAL, 0x701010));       // caught mouse
        put(500, shape(72, 86, OVAL, 0x701010));
        int[] frames = {0x909090, 0xb0b0b0, 0xe8e8e8, 0x505050, 0x7088a8}; // idle a, idle b, jump, hole, crying
        for (int k = 0; k < 5; k++) {
            put(502 + k, shape(40, 50, OVAL, frames[k]));
            put(507 + k, shape(66, 82, OVAL, frames[k]));
        }
        // The themes: medium (546..), hard (574..), easy (603..).
        theme(546, 0xd8a050, 0xffe070, 570, 564, 559, 558, 563, 0xf0d8a0, 0x805020, new int[] {566, 567, 568, 569});
        theme(574, 0x6a8aa0, 0xa0e0ff, 599, 592, 587, 586, 591, 0x2a5a2a, 0x303840, new int[] {594, 595, 596, 597});
        theme(603, 0x90d070, 0xe0ff80, 625, 621, 616, 615, 620, 0xc0e8ff, 0x4a7a2a, new int[] {623, 624, 627, 628});
        for (int id = 0; id < 629; id++)
            if (images[id] == null)
                put(id, shape(2, 2, RECT, 0x808080));  // unused ids
    }

    /** A theme: cells, highlighted cells and holes (with big-screen ones), border, corner, background, decorations. */
    static void theme(int first, int cell, int highlight, int hole, int bigHole, int border, int corner, int bg, int bgRgb, int edge,
            int[] decos) {
        for (int k = 0; k < 3; k++) {
            put(first + k, shape(62, 47, HEX, cell - 0x080808 * k));
            put(first + 3 + k, shape(106, 82, HEX, cell - 0x080808 * k));
            put(first + 6 + k, shape(62, 47, HEX, highlight - 0x080808 * k));
            put(first + 9 + k, shape(106, 82, HEX, highlight - 0x080808 * k));
        }
        for (int k = 0; k < 2; k++) {
            put(hole + k, shape(40, 28, OVAL, 0x101010 + 0x101010 * k));
            put(bigHole + k, shape(68, 48, OVAL, 0x101010 + 0x101010 * k));
        }
        for (int k = 0; k < 4; k++)
            put(border + k, shape(14, 90, RECT, edge + 0x101010 * k), 4, 3, 1);
        put(corner, shape(28, 28, RECT, edge), 4, 5, 6);
        put(bg, shape(800, 1280, RECT, bgRgb));
        for (int k = 0; k < 4; k++)
            put(decos[k], shape(24, 24, k % 2 == 0 ? OVAL : UP_TRI, edge + 0x303030));
    }

    /** The palette that the placeholder shapes use; entry 0 is transparent. */
    static int paletteIndex(int rgb) {
        int c565 = ((rgb >> 8) & 0xf800) | ((rgb >> 5) & 0x07e0) | ((rgb >> 3) & 0x1f);
        int i = palette.indexOf(c565);
        if (i < 0) {
            palette.add(c565);
            i = palette.size() - 1;
        }
        if (i >= 254)
            throw new IllegalStateException("palette full");
        return i + 1;
    }

    static byte[] palettes() {
        byte[] res = new byte[2 + palette.size() * 2];
        res[0] = 1;
        res[1] = (byte) (palette.size() + 1);
        for (int i = 0; i < palette.size(); i++) {
            res[2 + 2 * i] = (byte) (palette.get(i) >> 8);
            res[3 + 2 * i] = (byte) (int) palette.get(i);
        }
        return res;
    }

    /** Image group g: each image as width, height, palette, pixels, then its variants' transforms. */
    static byte[] imageGroup(int g) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        int slot = 0;
        for (int id = 0; id < 629; id++) {
            Image im = images[id];
            if (id == IMAGE_GROUPS[g])
                t2[643 + g] = (short) slot;
            t2[651 + id] = (short) slot;
            slot += 1 + im.variants.length;
            if (id < IMAGE_GROUPS[g] || id >= IMAGE_GROUPS[g + 1])
                continue;
            d.writeShort(im.w);
            d.writeShort(im.h);
            d.writeByte(im.raw ? 0xff : 0);
            for (int p : im.argb) {
                if (im.raw) {
                    d.writeByte(p);
                    d.writeByte(p >> 8);
                    d.writeByte(p >> 16);
                    d.writeByte(p >>> 24);
                } else
                    d.writeByte((p >>> 24) == 0 ? 0 : paletteIndex(p & 0xffffff));
            }
            d.writeByte(im.variants.length);
            for (int v : im.variants)
                d.writeByte(v);
        }
        t2[650] = (short) slot;
        if (slot != 678)
            throw new IllegalStateException("678 image slots expected, found " + slot);
        return bytes.toByteArray();
    }

    /**
     * b0: the image mapper at 0 and the mouse animations at 204 (idle), 316 (crying), 356 (jump,
     * also the happy mouse) and 444 (jump into a hole). b1: decoration sets and levels. t3[67 + 3k]
     * holds (file, offset, size) of block k.
     */
    static byte[][] blocks() throws IOException {
        ByteArrayOutputStream b0 = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b0);
        Map<Integer, Integer> mapper = new LinkedHashMap<>();
        for (int first : new int[] {546, 574, 603})
            for (int k = 0; k < 3; k++) {
                mapper.put(first + k, first + 3 + k);
                mapper.put(first + 6 + k, first + 9 + k);
            }
        int[][] holes = {{570, 564}, {571, 565}, {599, 592}, {600, 593}, {625, 621}, {626, 622}};
        for (int[] h : holes)
            mapper.put(h[0], h[1]);
        for (int k = 0; k < 3; k++)
            mapper.put(494 + k, 497 + k);
        mapper.put(501, 500);
        for (int k = 0; k < 5; k++)
            mapper.put(502 + k, 507 + k);
        for (Map.Entry<Integer, Integer> e : mapper.entrySet()) {
            d.writeShort(e.getKey());
            d.writeShort(e.getValue());
        }
        block(0, 0, 0, d.size());
        while (d.size() < 204)
            d.writeByte(0);
        int[] idle = new int[13];
        for (int k = 0; k < 13; k++)
            idle[k] = 502 + k % 2;
        anim(d, true, idle, 180);                        // 204: 28 ints
        anim(d, true, new int[] {506, 506, 506, 506}, 200); // 316: 10 ints
        anim(d, false, new int[] {504, 504, 504, 504, 504, 504, 504, 504, 504, 504}, 35); // 356: 22 ints
        anim(d, false, new int[] {505, 505, 505, 505, 505, 505, 505, 505, 505, 505}, 35); // 444: 22 ints

        ByteArrayOutputStream b1 = new ByteArrayOutputStream();
        DataOutputStream e = new DataOutputStream(b1);
        // Decoration sets 5..7 medium, 8..10 easy, 11..13 hard: (x%, y%, image id) triples in the margins.
        int[][] decoImages = {{566, 567, 568, 569}, {623, 624, 627, 628}, {594, 595, 596, 597}};
        for (int set = 0; set < 9; set++) {
            int start = e.size();
            int[] ids = decoImages[set / 3];
            for (int k = 0; k < 4; k++) {
                e.writeInt(k % 2 == 0 ? -50 : 50);
                e.writeInt(12 + 20 * k + 5 * (set % 3));
                e.writeInt(ids[(k + set) % 4]);
            }
            block(5 + set, 1, start, e.size() - start);
        }
        for (int diff = 0; diff < 3; diff++)
            for (int level = 1; level <= 70; level++) {
                int start = e.size();
                e.write(level(diff, level));
                block(13 + diff * 70 + level, 1, start, e.size() - start);
            }
        return new byte[][] {b0.toByteArray(), b1.toByteArray()};
    }

    static void block(int k, int file, int offset, int size) {
        t3[67 + 3 * k] = file;
        t3[68 + 3 * k] = offset;
        t3[69 + 3 * k] = size;
    }

    /** An animation: loops (0/1), align (1 bottom centre), then (image id, ms) per frame. */
    static void anim(DataOutputStream d, boolean loops, int[] frames, int ms) throws IOException {
        d.writeInt(loops ? 1 : 0);
        d.writeInt(1);
        for (int f : frames) {
            d.writeInt(f);
            d.writeInt(ms);
        }
    }

    /** The cell next to idx in direction dir (0 up, clockwise), or -1 past the border, as the game's map. */
    static int neighbour(int idx, int dir) {
        boolean isShort = idx % 17 >= 9;
        int col = idx / 17 * 2 + (isShort ? 1 : 0);
        int row = isShort ? idx % 17 - 9 : idx % 17;
        if (col == 0 && (dir == 5 || dir == 4) || col == 6 && (dir == 1 || dir == 2)
                || isShort && row == 0 && dir == 0 || isShort && row == 7 && dir == 3
                || !isShort && row == 0 && (dir == 5 || dir == 0 || dir == 1)
                || !isShort && row == 8 && (dir == 4 || dir == 3 || dir == 2))
            return -1;
        int target = idx + new int[] {-1, 8, 9, 1, -8, -9}[dir];
        return target < 0 || target >= 60 ? -1 : target;
    }

    /** Steps from cell from to every cell through cells that are not traps (type 2); 99 unreached. */
    static int[] distances(int from, int[] type) {
        int[] dist = new int[60];
        java.util.Arrays.fill(dist, 99);
        dist[from] = 0;
        for (int step = 0; step < 60; step++)
            for (int c = 0; c < 60; c++)
                if (dist[c] == step && (c == from || type[c] == 0))
                    for (int dir = 0; dir < 6; dir++) {
                        int n = neighbour(c, dir);
                        if (n >= 0 && type[n] != 2 && dist[n] > step + 1)
                            dist[n] = step + 1;
                    }
        return dist;
    }

    static boolean reachesHole(int mouse, int[] type) {
        int[] dist = distances(mouse, type);
        for (int c = 0; c < 60; c++)
            if (type[c] == 1 && dist[c] < 99)
                return true;
        return false;
    }

    /**
     * One rule for every level, harder with difficulty and level: fewer traps, more holes, the
     * holes nearer the mouse. The mouse starts on an inner cell, at least two steps from any hole,
     * with a way to a hole. Early easy levels trap all but one of its neighbours.
     */
    static byte[] level(int diff, int level) {
        long seed = diff * 70 + level;
        int[] type = new int[60]; // 0 empty, 1 hole, 2 trap
        List<Integer> border = new ArrayList<>(), inner = new ArrayList<>();
        for (int c = 0; c < 60; c++) {
            int n = 0;
            for (int dir = 0; dir < 6; dir++)
                if (neighbour(c, dir) >= 0)
                    n++;
            (n < 6 ? border : inner).add(c);
        }
        List<Integer> centre = new ArrayList<>();
        for (int c : inner) {
            boolean deep = true;
            for (int dir = 0; dir < 6; dir++)
                deep &= inner.contains(neighbour(c, dir));
            if (deep)
                centre.add(c);
        }
        seed = next(seed);
        int mouse = centre.get((int) (seed % centre.size()));
        int holes = 2 + diff + level / 25;
        int minDistance = Math.max(2, 4 - diff - level / 35);
        int[] fromMouse = distances(mouse, type);
        List<Integer> holeList = new ArrayList<>();
        for (int tries = 0; holeList.size() < holes; tries++) {
            seed = next(seed);
            int c = border.get((int) (seed % border.size()));
            if (type[c] == 0 && fromMouse[c] >= (tries < 500 ? minDistance : 2)) {
                type[c] = 1;
                holeList.add(c);
            }
        }
        int closed = Math.max(0, 5 - (level - 1) / 4 - 2 * diff);
        int traps = Math.max(Math.max(closed, 3), 18 - 4 * diff - level / 6);
        List<Integer> trapList = new ArrayList<>();
        // Close the neighbours farthest from the holes first, so the way left open leads to one.
        int[][] order = new int[6][];
        for (int dir = 0; dir < 6; dir++) {
            int n = neighbour(mouse, dir);
            int far = 99;
            for (int h : holeList)
                far = Math.min(far, distances(h, type)[Math.max(n, 0)]);
            order[dir] = new int[] {n, n < 0 ? -1 : far};
        }
        java.util.Arrays.sort(order, (a, b) -> b[1] - a[1]);
        for (int k = 0; k < 6 && trapList.size() < closed; k++)
            tryTrap(order[k][0], mouse, type, trapList);
        for (int tries = 0; trapList.size() < traps && tries < 1000; tries++) {
            seed = next(seed);
            int c = (int) (seed % 60);
            if (fromMouse[c] >= 2)
                tryTrap(c, mouse, type, trapList);
        }
        byte[] res = new byte[3 + trapList.size() + holeList.size()];
        res[0] = (byte) mouse;
        res[1] = (byte) trapList.size();
        res[2] = (byte) holeList.size();
        int i = 3;
        for (int t : trapList)
            res[i++] = (byte) t;
        for (int h : holeList)
            res[i++] = (byte) h;
        return res;
    }

    static void tryTrap(int c, int mouse, int[] type, List<Integer> trapList) {
        if (c < 0 || c == mouse || type[c] != 0)
            return;
        type[c] = 2;
        if (reachesHole(mouse, type))
            trapList.add(c);
        else
            type[c] = 0;
    }

    static long next(long seed) {
        return (seed * 1103515245L + 12345L) & 0x7fffffffL;
    }

    static byte[] indexTables() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.write(t1);
        for (short s : t2)
            d.writeShort(s);
        for (int v : t3)
            d.writeInt(v);
        return bytes.toByteArray();
    }

    static void write(File f, byte[] data) throws IOException {
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(data);
        }
    }
}

/*
 * Stand-in (part of the replacement document server, stubs/server): file formats the server makes and reads.
 * Page files: a document is one section "1"; the section is the head h.ebt followed by one PNG image per page.
 * The src description is the XML of M_DocSrcXML.toString (plus p_id, p_state, ...), encoded with M_Base64's alphabet.
 */
package com.bravizo.server;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class M_DocFiles {
    public static final int PAGE_W = 595, PAGE_H = 842;
    /** DES keys: the same as M_BaseUtil.DES_KEY (desEncrypt(bytes)) and M_BaseUtil.LOGIN_KEY; settable for other builds */
    public static final String KEY_PROPERTY = "bravizo.des.key", LOGIN_KEY_PROPERTY = "bravizo.des.loginKey";

    static {
        System.setProperty("java.awt.headless", "true");
    }

    // ------------------------------------------------------------ images
    public static byte[] m_png(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void m_text(Graphics2D g, String s, int x, int y) {
        try {
            g.drawString(s, x, y);
        } catch (Throwable t) {
            // no font on the host: the line is drawn as a bar of its length
            g.fillRect(x, y - 8, Math.min(7 * s.length(), 480), 6);
        }
    }

    /** one page: title line, page number, the page's text wrapped into lines */
    public static byte[] m_renderPage(String title, int n, int total, String text) {
        BufferedImage img = new BufferedImage(PAGE_W, PAGE_H, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, PAGE_W, PAGE_H);
        g.setColor(new Color(40, 90, 160));
        g.fillRect(0, 0, PAGE_W, 6);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
        m_text(g, title, 50, 70);
        g.setColor(Color.DARK_GRAY);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        int y = 120;
        for (String line : m_wrap(text, 38)) {
            if (y > PAGE_H - 70) break;
            m_text(g, line, 50, y);
            y += 22;
        }
        m_text(g, "- " + n + " / " + total + " -", PAGE_W / 2 - 30, PAGE_H - 30);
        g.dispose();
        return m_png(img);
    }

    static List<String> m_wrap(String text, int width) {
        List<String> out = new ArrayList<>();
        for (String para : text.split("\n")) {
            while (para.length() > width) {
                out.add(para.substring(0, width));
                para = para.substring(width);
            }
            out.add(para);
        }
        return out;
    }

    public static byte[] m_scale(byte[] png, int w) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(png));
            if (src == null) return png;
            int h = Math.max(1, src.getHeight() * w / src.getWidth());
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(src, 0, 0, w, h, null);
            g.dispose();
            return m_png(img);
        } catch (IOException e) {
            return png;
        }
    }

    /** an image file as a page (re-encoded as PNG), null if it is not an image */
    public static byte[] m_imageAsPage(byte[] data) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            return src == null ? null : m_png(src);
        } catch (IOException e) {
            return null;
        }
    }

    /** plain picture with a coloured background and a caption (avatars, banners, welcome page) */
    public static byte[] m_picture(String caption, int w, int h, int seed) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((seed * 0.17f) % 1f, 0.45f, 0.85f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, h / 6)));
        m_text(g, caption, w / 10, h / 2 + h / 12);
        g.dispose();
        return m_png(img);
    }

    // ------------------------------------------------------------ sections and description
    public static byte[] m_head(String pCode, int pages) {
        return ("EBT1 " + pCode + " " + pages + " " + PAGE_W + " " + PAGE_H + "\n").getBytes(StandardCharsets.US_ASCII);
    }

    static String m_xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------ M_Base64 (the app's alphabet)
    private static final String ALPHABET = "PJKLMNOI3xyz012wvprqstuoHBCDEFGAnhijklmgfZabcdeYXRSTUVWQ!56789+4=";

    public static String m_b64(byte[] in) {
        StringBuilder out = new StringBuilder();
        for (int ip = 0; ip < in.length; ip += 3) {
            boolean second = ip + 1 < in.length, third = ip + 2 < in.length;
            int val = (in[ip] & 0xff) << 16 | (second ? (in[ip + 1] & 0xff) << 8 : 0) | (third ? in[ip + 2] & 0xff : 0);
            out.append(ALPHABET.charAt(val >> 18 & 0x3f)).append(ALPHABET.charAt(val >> 12 & 0x3f))
                    .append(ALPHABET.charAt(second ? val >> 6 & 0x3f : 64)).append(ALPHABET.charAt(third ? val & 0x3f : 64));
        }
        return out.toString();
    }

    public static byte[] m_unb64(String in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int buf = 0, bits = 0;
        for (char c : in.toCharArray()) {
            int v = ALPHABET.indexOf(c);
            if (v < 0 || v == 64) continue;
            buf = buf << 6 | v;
            bits += 6;
            if (bits >= 8) {
                bits -= 8;
                out.write(buf >> bits & 0xff);
            }
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------ DES signs
    public static String m_desKey(boolean login) {
        return login ? System.getProperty(LOGIN_KEY_PROPERTY, "rdLg#k8A") : System.getProperty(KEY_PROPERTY, "rdTm$k3B");
    }

    /** DES/ECB/PKCS5Padding, key = the first 8 UTF-8 bytes of the key text */
    public static byte[] m_des(byte[] data, boolean login, boolean encrypt) throws Exception {
        byte[] key = java.util.Arrays.copyOf(m_desKey(login).getBytes(StandardCharsets.UTF_8), 8);
        Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
        return c.doFinal(data);
    }

    /** Base64 (with or without line breaks) of a DES text, as the app sends its signs */
    public static String m_unsign(String sign, boolean login) {
        try {
            byte[] raw = java.util.Base64.getMimeDecoder().decode(sign);
            return new String(m_des(raw, login, false), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // ------------------------------------------------------------ originals
    /** a minimal PDF with one text page per entry (ASCII text shown; other characters as '?'); title goes to /Title */
    public static byte[] m_pdf(String title, List<String> pages) {
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        int n = pages.size();
        String[] objs = new String[3 + 2 * n];
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(4 + 2 * i).append(" 0 R ");
        objs[0] = "<< /Type /Catalog /Pages 2 0 R >>";
        objs[1] = "<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>";
        objs[2] = "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>";
        for (int i = 0; i < n; i++) {
            StringBuilder content = new StringBuilder("BT /F1 12 Tf 50 780 Td 16 TL");
            for (String line : m_wrap(pages.get(i), 60)) content.append(" (").append(m_pdfText(line)).append(") Tj T*");
            content.append(" ET");
            objs[3 + 2 * i] = "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PAGE_W + " " + PAGE_H
                    + "] /Resources << /Font << /F1 3 0 R >> >> /Contents " + (5 + 2 * i) + " 0 R >>";
            objs[4 + 2 * i] = "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream";
        }
        for (int i = 0; i < objs.length; i++) {
            offsets.add(sb.length());
            sb.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R /Info << /Title (").append(m_pdfText(title)).append(") >> >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String m_pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '(' || c == ')' || c == '\\') b.append('\\').append(c);
            else b.append(c < 128 ? c : '?');
        }
        return b.toString();
    }

    /** page count of a PDF: its /Type /Page objects */
    public static int m_pdfPageCount(byte[] pdf) {
        Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    /** text of each PDF page that shows its text with (..) Tj, as m_pdf writes it; "" for other pages */
    public static List<String> m_pdfTexts(byte[] pdf, int pages) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("stream\\n(.*?)\\nendstream", Pattern.DOTALL).matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        while (m.find() && out.size() < pages) {
            StringBuilder t = new StringBuilder();
            Matcher tj = Pattern.compile("\\(((?:\\\\.|[^\\\\)])*)\\)\\s*Tj").matcher(m.group(1));
            while (tj.find()) t.append(tj.group(1).replaceAll("\\\\(.)", "$1")).append('\n');
            out.add(t.toString());
        }
        while (out.size() < pages) out.add("");
        return out;
    }

    /** text split into pages of at most `lines` wrapped lines */
    public static List<String> m_paginate(String text, int lines) {
        List<String> pages = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        int count = 0;
        for (String line : m_wrap(text, 38)) {
            if (count == lines) {
                pages.add(cur.toString());
                cur.setLength(0);
                count = 0;
            }
            cur.append(line).append('\n');
            count++;
        }
        if (cur.length() > 0 || pages.isEmpty()) pages.add(cur.toString());
        return pages;
    }
}

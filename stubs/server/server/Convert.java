// Stand-in for the app's conversion server: uploads, background conversions, /pollings and results.
// What no served package does (DWG, DWF, WMF/EMF output) answers a failed conversion.
package server;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class Convert {
    static final List<String> ROUTES = Arrays.asList(
            "/pdf/split", "/pdf/compress", "/pdf/merge", "/pdf/extractimage", "/pdf/pdfrotate", "/pdf/pdf2word", "/pdf/pdf2excel",
            "/pdf/pdf2ppt", "/pdf/pdf2html", "/pdf/pdf2txt", "/pdf/pdf2cad", "/pdf/pdfdecode",
            "/doc/img2pdf", "/doc/pdf2img", "/doc/word2img", "/doc/ppt2img", "/doc/excel2img", "/doc/wordcompress", "/doc/pptcompress",
            "/doc/videocompress", "/doc/word2pdf", "/doc/excel2pdf", "/doc/ppt2pdf", "/doc/wps2pdf", "/doc/txt2pdf", "/doc/xps2pdf",
            "/img/img2jpg", "/img/img2png", "/img/img2bmp", "/img/img2icon", "/img/compress",
            "/cad/cad2img", "/cad/cad2pdf", "/cad/cad2dwf", "/cad/cad2ver",
            "/ebook/ebook2pdf", "/ebook/ebook2txt", "/ebook/ebook2word");
    /** Paths whose job collects n uploads under one file_key. */
    static final List<String> GATHER = Arrays.asList("/pdf/merge", "/doc/img2pdf");
    static final Map<String, String> PKG = Map.of("soffice", "Debian: libreoffice-writer libreoffice-calc libreoffice-impress libreoffice-draw",
            "ffmpeg", "Debian: ffmpeg", "mutool", "Debian: mupdf-tools", "ebook-convert", "Debian: calibre",
            "pdftops", "Debian: poppler-utils", "pstoedit", "Debian: pstoedit", "/usr/bin/python3", "Debian: python3-ezdxf");

    static class Job {
        String key, path, handle, base;
        Map<String, String> f;
        final List<File> inputs = new ArrayList<>();
        final List<String> passwords = new ArrayList<>();
        volatile String state = "0"; // 0 waiting for uploads, 1 running, 2 failed, 3 done
        volatile File result;
        volatile String resultName;
        volatile boolean multi;
    }

    /** CadToImageActivity's banbenCodeList2 codes that ezdxf can write. */
    static final Map<String, String> DXF_VERSIONS = Map.of("0", "R2013", "1", "R2010", "2", "R2007", "3", "R2004", "4", "R2000", "7", "R12");

    static final Map<String, Job> jobs = new ConcurrentHashMap<>();
    static final ExecutorService workers = Executors.newFixedThreadPool(2, r -> { Thread t = new Thread(r, "stub-convert"); t.setDaemon(true); return t; });

    static boolean isRoute(String path) { return ROUTES.contains(path); }

    static Object upload(StubServer.Req r) throws Exception {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", false);
        String key = r.f("file_key");
        if (!StubServer.appSecret.equals(r.f("AppSecret"))) { m.put("msg", "AppSecret 错误"); return m; }
        if (key.isEmpty() || r.file == null) { m.put("msg", "缺少文件或 file_key"); return m; }
        boolean gather = GATHER.contains(r.path);
        Job j;
        synchronized (jobs) {
            j = jobs.get(key);
            if (j != null && (!gather || !"0".equals(j.state) || !j.path.equals(r.path))) { m.put("msg", "file_key 已使用"); return m; }
            if (j == null) {
                j = new Job();
                j.key = key; j.path = r.path; j.handle = r.path.substring(r.path.lastIndexOf('/') + 1); j.f = r.f;
                String name = gather && !r.f("file_name").isEmpty() ? r.f("file_name") : r.fileName;
                j.base = StubServer.safe(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                jobs.put(key, j);
            }
            File in = new File(StubServer.dir, "in/" + key + "/" + j.inputs.size() + "_" + StubServer.safe(r.fileName));
            in.getParentFile().mkdirs();
            Files.write(in.toPath(), r.file);
            j.inputs.add(in);
            j.passwords.add(r.f("password"));
            if (j.inputs.size() >= (gather ? Math.max(1, StubServer.parseInt(r.f("n"), 1)) : 1)) {
                j.state = "1";
                Job job = j;
                workers.submit(() -> run(job));
            }
        }
        m.put("success", true); m.put("file_key", key); m.put("handle_type", j.handle);
        return m;
    }

    static Object poll(String key) {
        Job j = jobs.get(key);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", j != null);
        if (j == null) { m.put("msg", "任务不存在"); m.put("data", Collections.emptyList()); return m; }
        m.put("data", Collections.singletonList(StubServer.map("file_key", key, "state", "0".equals(j.state) ? "1" : j.state)));
        return m;
    }

    static File resultFile(String key) { Job j = jobs.get(key); return j != null && "3".equals(j.state) ? j.result : null; }

    static void run(Job j) {
        try {
            File out = new File(StubServer.dir, "out/" + j.key);
            out.mkdirs();
            List<File> res = convert(j, out);
            if (res.isEmpty()) throw new Exception("没有输出文件");
            if (res.size() == 1) j.result = res.get(0);
            else { j.result = zip(res, new File(out, j.base + ".zip")); j.multi = true; }
            j.resultName = j.result.getName();
            j.state = "3";
            StubServer.log("conversion " + j.key + " " + j.path + " done: " + j.resultName);
        } catch (Throwable t) {
            j.state = "2";
            StubServer.log("conversion " + j.key + " " + j.path + " FAILED: " + t);
        }
    }

    static List<File> convert(Job j, File out) throws Exception {
        File in = j.inputs.get(0);
        String pw = j.passwords.get(0), ext = ext(in.getName()), b = j.base;
        switch (j.path) {
            case "/pdf/split": return split(in, pw, j.f, out, b);
            case "/pdf/compress": return one(pdfCompress(in, pw, quality(j.f, 70), new File(out, b + ".pdf")));
            case "/pdf/merge": return one(merge(j, new File(out, b + ".pdf")));
            case "/pdf/extractimage": return extractImages(in, pw, j.f, out, b);
            case "/pdf/pdfrotate": return one(rotate(in, pw, StubServer.parseInt(j.f.get("data_format"), 90), new File(out, b + ".pdf")));
            case "/pdf/pdfdecode": return one(plainPdf(in, pw, new File(out, b + ".pdf")));
            case "/pdf/pdf2txt":
            case "/pdf/pdf2html": {
                boolean html = j.path.endsWith("html");
                try (PDDocument d = PDDocument.load(in, pw)) {
                    File o = new File(out, b + (html ? ".html" : ".txt"));
                    PDFTextStripper st = new PDFTextStripper();
                    if (html) st.setPageEnd("\f");
                    String t = st.getText(d);
                    if (html) { // one <div> per page, one <p> per line
                        StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + esc(b) + "</title></head><body>\n");
                        for (String page : t.split("\f")) {
                            sb.append("<div class=\"page\">\n");
                            for (String l : page.split("\r?\n")) if (!l.trim().isEmpty()) sb.append("<p>").append(esc(l)).append("</p>\n");
                            sb.append("</div>\n");
                        }
                        t = sb.append("</body></html>\n").toString();
                    }
                    Files.write(o.toPath(), t.getBytes(StandardCharsets.UTF_8));
                    return one(o);
                }
            }
            case "/pdf/pdf2word": return one(office(plainPdf(in, pw, new File(out, "src.pdf")), "docx", "writer_pdf_import", out, b));
            case "/pdf/pdf2ppt": return one(office(plainPdf(in, pw, new File(out, "src.pdf")), "pptx", "impress_pdf_import", out, b));
            case "/pdf/pdf2cad": { // pdftops first: pstoedit reading the PDF itself writes an empty drawing
                File ps = new File(out, "src.ps"), o = new File(out, b + ".dxf");
                tool("pdftops", plainPdf(in, pw, new File(out, "src.pdf")).getPath(), ps.getPath());
                tool("pstoedit", "-f", "dxf", ps.getPath(), o.getPath());
                return one(o);
            }
            case "/pdf/pdf2excel": return one(office(pdfToCsv(in, pw, new File(out, "src.csv")), "xlsx", "CSV:44,34,76,1", out, b));
            case "/doc/img2pdf": return one(imagesToPdf(j.inputs, new File(out, b + ".pdf")));
            case "/doc/pdf2img": return pdfToImages(in, pw, j.f, null, out, b);
            case "/doc/word2img":
            case "/doc/ppt2img":
            case "/doc/excel2img": return pdfToImages(office(in, "pdf", null, new File(out, "tmp"), b), "", j.f, null, out, b);
            case "/doc/word2pdf":
            case "/doc/excel2pdf":
            case "/doc/ppt2pdf":
            case "/doc/wps2pdf": return one(office(in, "pdf", null, out, b));
            case "/doc/txt2pdf": return one(textToPdf(in, new File(out, b + ".pdf")));
            case "/doc/xps2pdf": { File o = new File(out, b + ".pdf"); tool("mutool", "convert", "-o", o.getPath(), in.getPath()); return one(o); }
            case "/doc/wordcompress":
            case "/doc/pptcompress": {
                if (!isZip(in)) in = office(in, j.path.contains("ppt") ? "pptx" : "docx", null, new File(out, "tmp"), b);
                return one(officeCompress(in, quality(j.f, 70), new File(out, b + "." + ext(in.getName()))));
            }
            case "/doc/videocompress": {
                File o = new File(out, b + ".mp4");
                tool("ffmpeg", "-y", "-i", in.getPath(), "-c:v", "libx264", "-crf", "28", "-preset", "veryfast", "-c:a", "aac", "-b:a", "96k", o.getPath());
                return one(o);
            }
            case "/img/img2jpg": return one(writeImage(flat(read(in), Color.WHITE), "jpg", 0.9f, new File(out, b + ".jpg")));
            case "/img/img2png": return one(writeImage(read(in), "png", 1, new File(out, b + ".png")));
            case "/img/img2bmp": return one(writeImage(flat(read(in), Color.WHITE), "bmp", 1, new File(out, b + ".bmp")));
            case "/img/img2icon": return one(icon(read(in), new File(out, b + ".ico")));
            case "/img/compress": {
                float q = quality(j.f, 70);
                BufferedImage img = read(in);
                if (ext.equals("png") || ext.equals("gif"))
                    return one(writeImage(scale(img, Math.max(0.2, q)), ext, 1, new File(out, b + "." + ext)));
                return one(writeImage(flat(img, Color.WHITE), "jpg", q, new File(out, b + ".jpg")));
            }
            case "/cad/cad2pdf":
                return one(office(dxf(in), "pdf", null, out, b));
            case "/cad/cad2img": {
                String fmt = j.f.getOrDefault("data_format", "jpg");
                if (fmt.equals("wmf") || fmt.equals("emf")) throw new Exception("不支持输出 " + fmt + "（没有可用的开源实现）");
                Color bg = Color.WHITE;
                String cv = j.f.getOrDefault("color_value", "").replace("#", "");
                if (cv.matches("[0-9a-fA-F]{6}")) bg = new Color(Integer.parseInt(cv, 16));
                Map<String, String> f = new HashMap<>(j.f);
                f.put("merge_all", "0");
                return pdfToImages(office(dxf(in), "pdf", null, new File(out, "tmp"), b), "", f, bg, out, b);
            }
            case "/ebook/ebook2pdf":
            case "/ebook/ebook2txt":
            case "/ebook/ebook2word": {
                File o = new File(out, b + "." + (j.path.endsWith("pdf") ? "pdf" : j.path.endsWith("txt") ? "txt" : "docx"));
                tool("ebook-convert", in.getPath(), o.getPath());
                return one(o);
            }
            case "/cad/cad2ver": { // DXF to DXF only: ezdxf writes R12 and R2000-R2018, no DWG
                String v = DXF_VERSIONS.get(j.f.getOrDefault("data_version", ""));
                if (!"dxf".equals(j.f.get("data_format")) || v == null) throw new Exception("只支持输出 DXF R12/2000-2013：DWG 及其余版本没有可用的开源实现");
                File o = new File(out, b + ".dxf");
                tool("/usr/bin/python3", "-c", "import sys, ezdxf\nfrom ezdxf.addons import Importer\nsrc = ezdxf.readfile(sys.argv[1])\n"
                        + "if sys.argv[2] == 'R12': [p.explode() for p in src.modelspace().query('LWPOLYLINE')]  # R12 has no LWPOLYLINE\n"
                        + "doc = ezdxf.new(sys.argv[2]); imp = Importer(src, doc)\n"
                        + "imp.import_modelspace(); imp.finalize(); doc.saveas(sys.argv[3])", dxf(in).getPath(), v, o.getPath());
                return one(o);
            }
            default: // /cad/cad2dwf
                throw new Exception("不支持 " + j.path + "：DWG/DWF 读写没有可用的开源实现");
        }
    }

    // ---- helpers ----
    static List<File> one(File f) { return Collections.singletonList(f); }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static String ext(String name) { int i = name.lastIndexOf('.'); return i < 0 ? "" : name.substring(i + 1).toLowerCase(); }

    static float quality(Map<String, String> f, int def) { return Math.max(0.05f, Math.min(1f, StubServer.parseInt(f.get("data_quality"), def) / 100f)); }

    static boolean isZip(File f) throws Exception {
        byte[] h = new byte[2];
        try (InputStream i = Files.newInputStream(f.toPath())) { return i.read(h) == 2 && h[0] == 'P' && h[1] == 'K'; }
    }

    static File dxf(File in) throws Exception {
        if (!ext(in.getName()).equals("dxf")) throw new Exception("只支持 DXF：DWG/DWF 没有可用的开源实现");
        return in;
    }

    static File zip(List<File> files, File z) throws Exception {
        try (ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(z), StandardCharsets.UTF_8)) {
            for (File f : files) { zo.putNextEntry(new ZipEntry(f.getName())); Files.copy(f.toPath(), zo); zo.closeEntry(); }
        }
        return z;
    }

    static void tool(String... cmd) throws Exception {
        boolean found = new File(cmd[0]).isAbsolute() ? new File(cmd[0]).canExecute() : Stream.of(System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)).anyMatch(p -> new File(p, cmd[0]).canExecute());
        if (!found) throw new Exception(cmd[0] + " 未安装，无法转换（" + PKG.get(cmd[0]) + "）");
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(StubServer.dir, "tools.log")));
        pb.environment().put("QTWEBENGINE_CHROMIUM_FLAGS", "--no-sandbox"); // calibre's PDF output refuses to run as root without it
        Process p = pb.start();
        if (!p.waitFor(10, TimeUnit.MINUTES)) { p.destroyForcibly(); throw new Exception(cmd[0] + " 超时"); }
        if (p.exitValue() != 0) throw new Exception(cmd[0] + " 退出码 " + p.exitValue() + "（见 tools.log）");
    }

    /** LibreOffice: soffice --headless --convert-to ext; the result is renamed to base.ext in out. */
    static File office(File in, String ext, String filter, File out, String base) throws Exception {
        File tmp = new File(out, "lo");
        tmp.mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("soffice", "-env:UserInstallation=" + new File(StubServer.dir, "lo-profile").toURI(), "--headless"));
        if (filter != null) cmd.add("--infilter=" + filter);
        cmd.addAll(Arrays.asList("--convert-to", ext, "--outdir", tmp.getPath(), in.getPath()));
        tool(cmd.toArray(new String[0]));
        String n = in.getName();
        File made = new File(tmp, (n.contains(".") ? n.substring(0, n.lastIndexOf('.')) : n) + "." + ext);
        if (!made.isFile()) throw new Exception("soffice 没有生成 " + ext);
        File o = new File(out, base + "." + ext);
        Files.move(made.toPath(), o.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return o;
    }

    // ---- PDF (PDFBox) ----
    /** Page groups, 0-based: "appoint" with page_value like "1-3,5" gives one group per item; otherwise one per page ("odd"/"even": every other page). */
    static List<List<Integer>> groups(Map<String, String> f, int pages) throws Exception {
        List<List<Integer>> g = new ArrayList<>();
        String v = f.getOrDefault("page_value", "").trim();
        if ("appoint".equals(f.get("page_type")) && !v.isEmpty()) {
            for (String part : v.split("[,，;；\\s]+")) {
                String[] ab = part.split("[-~—]");
                int a = StubServer.parseInt(ab[0].trim(), -1), c = ab.length > 1 ? StubServer.parseInt(ab[1].trim(), -1) : a;
                if (a < 1 || c < a || a > pages) throw new Exception("页码错误: " + part);
                List<Integer> one = new ArrayList<>();
                for (int i = a; i <= Math.min(c, pages); i++) one.add(i - 1);
                g.add(one);
            }
        } else {
            String t = f.getOrDefault("page_type", "");
            boolean alt = t.equals("odd") || t.equals("even");
            for (int i = t.equals("even") ? 1 : 0; i < pages; i += alt ? 2 : 1) g.add(Collections.singletonList(i));
        }
        return g;
    }

    static List<Integer> flatPages(Map<String, String> f, int pages) throws Exception {
        List<Integer> all = new ArrayList<>();
        for (List<Integer> x : groups(f, pages)) all.addAll(x);
        return all;
    }

    static List<File> split(File in, String pw, Map<String, String> f, File out, String b) throws Exception {
        List<File> res = new ArrayList<>();
        try (PDDocument d = PDDocument.load(in, pw)) {
            for (List<Integer> g : groups(f, d.getNumberOfPages())) {
                try (PDDocument nd = new PDDocument()) {
                    for (int i : g) nd.importPage(d.getPage(i));
                    File o = new File(out, b + "_" + (g.get(0) + 1) + (g.size() > 1 ? "-" + (g.get(g.size() - 1) + 1) : "") + ".pdf");
                    nd.save(o);
                    res.add(o);
                }
            }
        }
        return res;
    }

    static File plainPdf(File in, String pw, File o) throws Exception {
        try (PDDocument d = PDDocument.load(in, pw)) { d.setAllSecurityToBeRemoved(true); d.save(o); }
        return o;
    }

    static File rotate(File in, String pw, int angle, File o) throws Exception {
        try (PDDocument d = PDDocument.load(in, pw)) {
            d.setAllSecurityToBeRemoved(true);
            for (PDPage p : d.getPages()) p.setRotation(((p.getRotation() + angle) % 360 + 360) % 360);
            d.save(o);
        }
        return o;
    }

    static File merge(Job j, File o) throws Exception {
        List<PDDocument> open = new ArrayList<>();
        try (PDDocument dest = new PDDocument()) {
            PDFMergerUtility mu = new PDFMergerUtility();
            for (int i = 0; i < j.inputs.size(); i++) {
                PDDocument src = PDDocument.load(j.inputs.get(i), j.passwords.get(i));
                open.add(src);
                mu.appendDocument(dest, src);
            }
            dest.save(o);
        } finally {
            for (PDDocument d : open) d.close();
        }
        return o;
    }

    static File pdfCompress(File in, String pw, float q, File o) throws Exception {
        try (PDDocument d = PDDocument.load(in, pw)) {
            d.setAllSecurityToBeRemoved(true);
            for (PDPage p : d.getPages()) {
                PDResources r = p.getResources();
                if (r == null) continue;
                for (COSName n : r.getXObjectNames()) {
                    PDXObject x = r.getXObject(n);
                    if (!(x instanceof PDImageXObject)) continue;
                    PDImageXObject img = (PDImageXObject) x;
                    BufferedImage bi = scale(img.getImage(), q < 0.5 ? 0.5 + q : 1);
                    PDImageXObject nx = JPEGFactory.createFromImage(d, bi, q);
                    if (nx.getCOSObject().getLength() < img.getCOSObject().getLength()) r.put(n, nx);
                }
            }
            d.save(o);
        }
        return o;
    }

    static List<File> extractImages(File in, String pw, Map<String, String> f, File out, String b) throws Exception {
        String fmt = f.getOrDefault("data_format", "jpg");
        List<File> res = new ArrayList<>();
        try (PDDocument d = PDDocument.load(in, pw)) {
            for (int i : flatPages(f, d.getNumberOfPages())) {
                PDResources r = d.getPage(i).getResources();
                if (r == null) continue;
                for (COSName n : r.getXObjectNames()) {
                    PDXObject x = r.getXObject(n);
                    if (!(x instanceof PDImageXObject)) continue;
                    BufferedImage bi = ((PDImageXObject) x).getImage();
                    res.add(writeImage(fmt.equals("png") ? bi : flat(bi, Color.WHITE), fmt, 0.9f, new File(out, b + "_" + (res.size() + 1) + "." + fmt)));
                }
            }
        }
        if (res.isEmpty()) throw new Exception("所选页面没有图片");
        return res;
    }

    /** Renders pages; merge_all "1" joins them side by side, "2" one under another, else one image per page. */
    static List<File> pdfToImages(File in, String pw, Map<String, String> f, Color bg, File out, String b) throws Exception {
        String fmt = f.getOrDefault("data_format", "jpg");
        float dpi = 72 + 0.78f * StubServer.parseInt(f.get("data_quality"), 100);
        List<BufferedImage> imgs = new ArrayList<>();
        try (PDDocument d = PDDocument.load(in, pw)) {
            PDFRenderer pr = new PDFRenderer(d);
            for (int i : flatPages(f, d.getNumberOfPages())) {
                BufferedImage bi = pr.renderImageWithDPI(i, dpi, bg == null ? ImageType.RGB : ImageType.ARGB);
                imgs.add(bg == null ? bi : flat(bi, bg));
            }
        }
        String m = f.getOrDefault("merge_all", "0");
        if ((m.equals("1") || m.equals("2")) && imgs.size() > 1) {
            boolean h = m.equals("1");
            int w = 0, hh = 0;
            for (BufferedImage i : imgs) { w = h ? w + i.getWidth() : Math.max(w, i.getWidth()); hh = h ? Math.max(hh, i.getHeight()) : hh + i.getHeight(); }
            BufferedImage all = new BufferedImage(w, hh, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = all.createGraphics();
            g.setColor(Color.WHITE); g.fillRect(0, 0, w, hh);
            int at = 0;
            for (BufferedImage i : imgs) { g.drawImage(i, h ? at : 0, h ? 0 : at, null); at += h ? i.getWidth() : i.getHeight(); }
            g.dispose();
            imgs = Collections.singletonList(all);
        }
        List<File> res = new ArrayList<>();
        for (int i = 0; i < imgs.size(); i++)
            res.add(writeImage(imgs.get(i), fmt, 0.9f, new File(out, b + (imgs.size() > 1 ? "_" + (i + 1) : "") + "." + fmt)));
        return res;
    }

    static File pdfToCsv(File in, String pw, File o) throws Exception {
        StringBuilder sb = new StringBuilder();
        try (PDDocument d = PDDocument.load(in, pw)) {
            for (String line : new PDFTextStripper().getText(d).split("\r?\n")) {
                List<String> cells = new ArrayList<>();
                for (String c : line.trim().split("\\s{2,}|\t")) cells.add("\"" + c.replace("\"", "\"\"") + "\"");
                sb.append(String.join(",", cells)).append('\n');
            }
        }
        Files.write(o.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        return o;
    }

    static File imagesToPdf(List<File> files, File o) throws Exception {
        try (PDDocument d = new PDDocument()) {
            for (File f : files) {
                BufferedImage bi = read(f);
                PDImageXObject x = JPEGFactory.createFromImage(d, flat(bi, Color.WHITE), 0.9f);
                PDRectangle a4 = PDRectangle.A4;
                PDPage p = new PDPage(a4);
                d.addPage(p);
                float s = Math.min((a4.getWidth() - 40) / bi.getWidth(), (a4.getHeight() - 40) / bi.getHeight());
                float w = bi.getWidth() * s, h = bi.getHeight() * s;
                try (PDPageContentStream cs = new PDPageContentStream(d, p)) { cs.drawImage(x, (a4.getWidth() - w) / 2, (a4.getHeight() - h) / 2, w, h); }
            }
            d.save(o);
        }
        return o;
    }

    static File textToPdf(File in, File o) throws Exception {
        byte[] raw = Files.readAllBytes(in.toPath());
        String text;
        try {
            text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(raw)).toString();
        } catch (Exception e) {
            text = new String(raw, Charset.forName("GB18030"));
        }
        try (PDDocument d = new PDDocument()) {
            List<PDFont> fonts = new ArrayList<>(); // each character in the first font that has it
            for (File ttf : findFonts()) fonts.add(PDType0Font.load(d, ttf));
            fonts.add(PDType1Font.HELVETICA);
            float size = 11, lead = 15, margin = 50, width = PDRectangle.A4.getWidth() - 2 * margin;
            List<String> lines = new ArrayList<>();
            for (String para : text.replace("\t", "    ").split("\r?\n", -1)) {
                StringBuilder cur = new StringBuilder();
                float w = 0;
                for (int i = 0; i < para.length(); i = para.offsetByCodePoints(i, 1)) {
                    String ch = new String(Character.toChars(para.codePointAt(i)));
                    if (fontFor(fonts, ch) == null) ch = "?";
                    float cw = fontFor(fonts, ch).getStringWidth(ch) / 1000 * size;
                    if (w + cw > width) { lines.add(cur.toString()); cur.setLength(0); w = 0; }
                    cur.append(ch);
                    w += cw;
                }
                lines.add(cur.toString());
            }
            int per = (int) ((PDRectangle.A4.getHeight() - 2 * margin) / lead);
            for (int i = 0; i < lines.size(); i += per) {
                PDPage p = new PDPage(PDRectangle.A4);
                d.addPage(p);
                try (PDPageContentStream cs = new PDPageContentStream(d, p)) {
                    cs.beginText();
                    cs.setLeading(lead);
                    cs.newLineAtOffset(margin, PDRectangle.A4.getHeight() - margin);
                    for (String l : lines.subList(i, Math.min(lines.size(), i + per))) {
                        PDFont last = null;
                        for (int a = 0; a < l.length(); a = l.offsetByCodePoints(a, 1)) {
                            String ch = l.substring(a, l.offsetByCodePoints(a, 1));
                            PDFont f = fontFor(fonts, ch);
                            if (f != last) cs.setFont(last = f, size);
                            cs.showText(ch);
                        }
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            d.save(o);
        }
        return o;
    }

    static PDFont fontFor(List<PDFont> fonts, String ch) {
        for (PDFont f : fonts) try { f.encode(ch); return f; } catch (Exception ignored) { }
        return null;
    }

    /** TrueType fonts of the machine: a CJK one (for Chinese text), then a Latin one; none: Helvetica alone. */
    static List<File> findFonts() {
        List<File> found = new ArrayList<>();
        for (String root : new String[]{"/usr/share/fonts", System.getProperty("java.home") + "/lib/fonts"}) {
            try (Stream<java.nio.file.Path> s = Files.walk(new File(root).toPath())) {
                s.filter(p -> p.toString().toLowerCase().endsWith(".ttf")).forEach(p -> found.add(p.toFile()));
            } catch (Exception ignored) { }
        }
        List<File> res = new ArrayList<>();
        for (String[] wants : new String[][]{{"wqy", "droidsansfallback", "notosanssc", "cjk"}, {"dejavusans.ttf", "liberationsans-regular"}})
            for (String want : wants) {
                File hit = found.stream().filter(f -> f.getName().toLowerCase().contains(want)).findFirst().orElse(null);
                if (hit != null) { res.add(hit); break; }
            }
        return res;
    }

    // ---- images / office files ----
    static BufferedImage read(File f) throws Exception {
        BufferedImage bi = ImageIO.read(f);
        if (bi == null) throw new Exception("无法读取图片: " + f.getName());
        return bi;
    }

    static BufferedImage flat(BufferedImage src, Color bg) {
        BufferedImage o = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = o.createGraphics();
        g.setColor(bg); g.fillRect(0, 0, o.getWidth(), o.getHeight());
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return o;
    }

    static BufferedImage scale(BufferedImage src, double s) {
        if (s >= 1) return src;
        int w = Math.max(1, (int) (src.getWidth() * s)), h = Math.max(1, (int) (src.getHeight() * s));
        BufferedImage o = new BufferedImage(w, h, src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = o.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        return o;
    }

    static File writeImage(BufferedImage img, String fmt, float q, File o) throws Exception {
        String f = fmt.equals("jpg") || fmt.equals("jpeg") ? "jpeg" : fmt.equals("tif") ? "tiff" : fmt;
        if (f.equals("jpeg")) {
            ImageWriter w = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam p = w.getDefaultWriteParam();
            p.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            p.setCompressionQuality(q);
            try (ImageOutputStream ios = ImageIO.createImageOutputStream(o)) { w.setOutput(ios); w.write(null, new IIOImage(img, null, null), p); }
            w.dispose();
        } else if (!ImageIO.write(img, f, o)) throw new Exception("不支持的图片格式: " + fmt);
        return o;
    }

    /** ICO with one PNG image (at most 256 px a side). */
    static File icon(BufferedImage src, File o) throws Exception {
        BufferedImage img = scale(src, Math.min(1.0, 256.0 / Math.max(src.getWidth(), src.getHeight())));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ByteBuffer h = ByteBuffer.allocate(22).order(ByteOrder.LITTLE_ENDIAN);
        h.putShort((short) 0).putShort((short) 1).putShort((short) 1);
        h.put((byte) (img.getWidth() % 256)).put((byte) (img.getHeight() % 256)).put((byte) 0).put((byte) 0);
        h.putShort((short) 1).putShort((short) 32).putInt(png.size()).putInt(22);
        try (OutputStream os = new FileOutputStream(o)) { os.write(h.array()); png.writeTo(os); }
        return o;
    }

    /** docx/pptx: re-encode the pictures under media/ and store everything at best compression. */
    static File officeCompress(File in, float q, File o) throws Exception {
        try (ZipInputStream zi = new ZipInputStream(Files.newInputStream(in.toPath()));
             ZipOutputStream zo = new ZipOutputStream(new FileOutputStream(o))) {
            zo.setLevel(Deflater.BEST_COMPRESSION);
            for (ZipEntry e; (e = zi.getNextEntry()) != null; ) {
                byte[] data = zi.readAllBytes();
                String x = ext(e.getName());
                if (e.getName().contains("media/") && (x.equals("jpg") || x.equals("jpeg") || x.equals("png"))) {
                    BufferedImage bi = ImageIO.read(new ByteArrayInputStream(data));
                    if (bi != null) {
                        ByteArrayOutputStream bo = new ByteArrayOutputStream();
                        if (x.equals("png")) ImageIO.write(scale(bi, Math.max(0.3, q)), "png", bo);
                        else {
                            File t = File.createTempFile("img", ".jpg", o.getParentFile());
                            writeImage(flat(bi, Color.WHITE), "jpg", q, t);
                            bo.write(Files.readAllBytes(t.toPath()));
                            t.delete();
                        }
                        if (bo.size() < data.length) data = bo.toByteArray();
                    }
                }
                zo.putNextEntry(new ZipEntry(e.getName()));
                zo.write(data);
                zo.closeEntry();
            }
        }
        return o;
    }
}

/*
 * Maps file extensions and conversion-tool identifiers to icons, extension filters, MIME types and
 * follow-up screens, through a lazily created singleton. Extension groups are kept as slash-joined
 * strings such as ".doc/.docx/.wps" and matched by case-insensitive substring search, so "docx"
 * and ".docx" both match. Three vocabularies link the methods: display titles such as "PDF转Word";
 * lower-case type keys such as "pdftoword", which getTitleType derives from a title and getEndName
 * turns into an extension filter; and parallel title and drawable arrays that getImageTextList
 * pairs by index. goToZhuanhuan packs a file's path, name, time and size into JSON and starts the
 * screen chosen by its title.
 */
package com.example.yinleme.zhuanzhuandashi.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfCompressActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfSplitActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToImageActivity;
import com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt.PdfToWordActivity;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean;
import com.example.yinleme.zhuanzhuandashi.bean.ImageTextBean;
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能概要：
 * 文件图标管理获取类
 */

public class FilesImageManager {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile FilesImageManager mInstance;
    /**
     * Each group is matched with String.contains on the whole upper-cased string, so a query
     * matches if it is any substring of the group, e.g. "PNG" or ".PNG" within
     * ".JPG/.JPEG/.PNG/...".
     */
    public static String image = ".jpg/.jpeg/.png/.bmp/.wmf/.tif/.gif/.emf/.ico/.heic";
    public static String pdf = ".pdf";
    public static String word = ".doc/.docx/.wps";
    public static String excel = ".xls/.xlsx/.et";
    public static String ppt = ".ppt/.pptx/.dps";
    public static String txt = ".txt";
    /**
     * Overlaps pdf, txt and word; getFileImage tests those groups before this one, so of its own
     * entries only .epub and .mobi reach the book branch.
     */
    public static String book = ".epub/.mobi/.txt/.pdf/.docx";
    public static String cad=".dwg/.dxf";
    public static String video=".mp4/.wmv/.avi/.mov/.flv/.m4v/.mkv/.mpg/.rmvb/.3gp";
    public static String yasuo = ".zip/.rar/.arj/.gz/.z";
    public static String html =".html";
    private FilesImageManager(){}

    public static FilesImageManager getInstance(){
        if(mInstance==null){
            synchronized (FilesImageManager.class){
                // The first null check skips locking once the instance exists; this second check,
                // inside the lock, stops two threads that both saw null from each building one.
                if(mInstance==null){
                    mInstance=new FilesImageManager();
                }
            }
        }
        return mInstance;
    }
    /**
     * Title and drawable arrays are parallel: getImageTextList reads both at the same index, so
     * entries must be added or removed in pairs and in the same order.
     */
    private String [] wordTitleList={"Word转PDF","Word转图片","Word压缩"};
    private int [] wordImageList={R.drawable.wordtopdf2,R.drawable.wordtoimage2,R.drawable.wordcompress2};

    private String [] excelTitleList={"Excel转PDF","Excel转图片"};
    private int [] excelImageList={R.drawable.exceltopdf2,R.drawable.exceltoimage2};

    private String [] pptTitleList={"PPT转PDF","PPT转图片","PPT压缩"};
    private int [] pptImageList={R.drawable.ppttopdf2,R.drawable.ppttoimage2,R.drawable.pptcompress2};

    private String [] txtTitleList={"TXT转PDF"};
    private int [] txtImageList={R.drawable.txttopdf2};

    private String [] bookTitleList={"转成PDF","转成TXT","转成Word"};
    private int [] bookImageList={R.drawable.booktopdf2,R.drawable.booktotxt2,R.drawable.booktoword2};

    /**
     * Twelve titles, matching the twelve drawables below one for one.
     */
    private String[] pdfTitleList ={"PDF转Word","PDF转Excel","PDF转PPT","PDF转Html",
            "PDF转图片","PDF转TXT","PDF拆分","PDF压缩","PDF解密",
            "PDF图片获取","PDF旋转","PDF转CAD"};
    private int [] pdfImageList={R.drawable.pdftoword2,R.drawable.pdftoexcel2,R.drawable.pdftoppt2,R.drawable.pdftohtml2,
            R.drawable.pdftoimage2,R.drawable.pdftotxt2,R.drawable.pdfsplit2,R.drawable.pdfcompress2,
            R.drawable.pdfdecode2,R.drawable.pdfgetimage2,R.drawable.pdfxuanzhuan2,R.drawable.pdftocad2};

    /**
     * 根据类型获取图标
     * @param permission 用于使用不同的图标，1就是用app的，其他值用另一套图标
     * @param type  文件类型，
     * @param context
     * @return
     */
    public Drawable getFileImage(Context context,String type,int permission) {
        int imageid=R.drawable.weizhi2;
        // Groups are tried in this order and the first one containing the type wins. An empty type
        // is contained in every group and so gets the PDF icon, and a null type throws at
        // toUpperCase. permission 1 picks the first icon set and any other value picks the "2"
        // set.
        if (pdf.toUpperCase().contains(type.toUpperCase())) {
            imageid=permission==1?R.drawable.pdf:R.drawable.pdf2;
        } else if (image.toUpperCase().contains(type.toUpperCase())) {
            imageid=permission==1?R.drawable.jpg:R.drawable.jpg2;
        } else if (word.toUpperCase().contains(type.toUpperCase())) {
            imageid=permission==1?R.drawable.word:R.drawable.word2;
        } else if (ppt.toUpperCase().contains(type.toUpperCase())) {
            imageid=permission==1?R.drawable.ppt:R.drawable.ppt2;
        } else if (excel.toUpperCase().contains(type.toUpperCase())) {
            imageid=permission==1?R.drawable.excel:R.drawable.excel2;
        } else if (txt.toUpperCase().contains(type.toUpperCase())) {
            // The txt and book branches give identical icons, so ".txt" looks the same whichever
            // branch catches it.
            imageid=permission==1?R.drawable.txt:R.drawable.book2;
        }else if(book.toUpperCase().contains(type.toUpperCase())){
            imageid=permission==1?R.drawable.txt:R.drawable.book2;
        }else if(cad.toUpperCase().contains(type.toUpperCase())){
            imageid=permission==1?R.drawable.cad:R.drawable.cad2;
        }else  if(video.toUpperCase().contains(type.toUpperCase())){
            imageid=permission==1?R.drawable.video:R.drawable.video2;
        }else  if(html.toUpperCase().contains(type.toUpperCase())){
            // With a permission other than 1, HTML shares weizhi2 with unknown types.
            imageid=permission==1?R.drawable.html:R.drawable.weizhi2;
        }else if(yasuo.toUpperCase().contains(type.toUpperCase())){
            imageid=permission==1?R.drawable.yasuo:R.drawable.yasuo2;
        }else {
            imageid=permission==1?R.drawable.weizhi:R.drawable.weizhi2;
        }
        return ContextCompat.getDrawable(context, imageid);
    }
    /**
     * 根据类型获取后缀名
     * @param type  文件类型
     */
    public String getEndName(String type){
        // Keys not listed leave the empty string, and a null key throws because a switch on a
        // String calls hashCode.
        String name="";
        switch (type){
            case "pdftocad":
            case "pdftoppt":
            case "pdftohtml":
            case "pdftotxt":
            case "pdftoimage":
            case "pdftoword":
            case "pdftoexcel":
            case "pdfgetimage":
            case "pdfmerge":
            case "pdfcompress":
            case "pdfsplit":
            case "pdfdecode":
            case "pdfrotate":
                // Each value is an upper-cased extension group; for example, "wordtoimage" gives
                // ".DOC/.DOCX/.WPS".
                name=pdf.toUpperCase();
                break;
            case "wordtopdf":
            case "wordtoimage":
            case "wordcompress":
                name=word.toUpperCase();
                break;
            case "exceltopdf":
            case "exceltoimage":
                name=excel.toUpperCase();
                break;
            case "ppttopdf":
            case "ppttoimage":
            case "pptcompress":
                name=ppt.toUpperCase();
                break;
            case "txttopdf":
                name=txt.toUpperCase();
                break;
            case "booktopdf":
                // Each book conversion lists the book formats minus its own target: booktopdf
                // drops .pdf, booktoword drops .docx and booktotxt drops .txt.
                name= ".epub/.mobi/.txt/.docx".toUpperCase();
                break;
            case "booktoword":
                name= ".epub/.mobi/.txt/.pdf".toUpperCase();
                break;
            case "booktotxt":
                name= ".epub/.mobi/.pdf/.docx".toUpperCase();
                break;
            case "xpstopdf":
                name=".XPS";
                break;
            case "wpstopdf":
                name=".WPS";
                break;
            case "fileread":
                // Produces ".PDF/.DOC/.DOCX/.WPS/.PPT/.PPTX/.DPS/.XLS/.XLSX/.ET/.EPUB/.TXT".
                name=new StringBuffer().append(pdf).append("/").append(word).append("/").append(ppt).append("/").append(excel).append("/").append(".epub/.txt").toString().toUpperCase();
                break;
            case "bookgeshi":
                name=book.toUpperCase();
                break;
            case "cadtopdf":
            case "cadtodwf":
            case "cadtoimage":
            case "cadversion":
                name=cad.toUpperCase();
                break;
            case "videocompress":
                name=video.toUpperCase();
                break;
        }
        return name;
    }

    /**
     * 根据标题判断是否不需要预览
     * @param title
     * @return
     */
    public boolean isNoYulan(String title){
        // Compares display titles. isNoYulan2 covers the same six operations under a second key
        // set ("pdf2html", "split", "cad2ver"...), which differs from the keys getTitleType
        // produces except for "videocompress".
        return "PDF转Html".equals(title)||"PDF转CAD".equals(title)||"视频压缩".equals(title)
                ||"PDF拆分".equals(title)||"CAD转DWF".equals(title)||"CAD版本转换".equals(title);
    }
    /**
     * 根据type判断是否不需要预览
     * @param type
     * @return
     */
    public boolean isNoYulan2(String type){
        return "pdf2html".equals(type)||"pdf2cad".equals(type)||"videocompress".equals(type)
                ||"split".equals(type)||"cad2dwf".equals(type)||"cad2ver".equals(type);
    }
    /**
     * 判断是否是转图片，根据标题
     * @param title
     * @return
     */
    public boolean isSaveImage(String title){
        // True for exactly these five titles; any other title, including null, gives false because
        // equals is called on the literals.
        return "PDF转图片".equals(title)||"PDF图片获取".equals(title)
                ||"Word转图片".equals(title)||"PPT转图片".equals(title)
                ||"Excel转图片".equals(title);
    }

    /**
     * 根据文件名获取type
     * @param filename
     * @return
     */
    public  String  getType(String filename) {
        String markTmp="";
        String mark= MyUtils.getFileType(filename);
        switch (mark) {
            case "doc":
                markTmp="application/msword";
                break;
            case "docx":
                markTmp="application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                break;
            case "wps":
                markTmp="application/vnd.ms-works";
                break;
            case "xls":
            case "et":
                markTmp="application/vnd.ms-excel";
                break;
            case "xlsx":
                markTmp="application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
                break;
            case "ppt":
            case "dps":
                markTmp="application/vnd.ms-powerpoint";
                break;
            case "pptx":
                markTmp="application/vnd.openxmlformats-officedocument.presentationml.presentation";
                break;
            case "pdf":
                markTmp="application/pdf";
                break;
            case "html":
                markTmp="text/html";
                break;
            case "dxf":
                markTmp="application/x-dxf";
                break;
            case "epub":
            case "txt":
                markTmp="text/plain";
                break;
            case "dwg":
                markTmp="application/x-dwg";
                break;
            case "z":
                markTmp="application/x-compress";
                break;
            case "zip":
                markTmp="application/x-zip-compressed";
                break;
            default:
                // Wildcard MIME type for every extension without a case, including an empty one.
                markTmp="*/*";
                break;
        }
        return markTmp;
    }
    /**
     * 同文件类型其他转换格式
     * @param title 标题
     * @param filename 文件名称，或者路径
     * @return
     */
    public List<ImageTextBean> getImageTextList(String title,String filename){
        // Returns an empty list when the file is none of the handled kinds. Otherwise it holds one
        // bean per tool of that kind, in array order, leaving out the tool whose title equals the
        // current one.
        List<ImageTextBean> list=new ArrayList<>();
        // PDF, TXT and EPUB are detected by a substring of the upper-cased extension, while Word,
        // Excel and PPT go through getFileType; the first matching branch wins. Example: title
        // "PDF压缩" with "a.pdf" skips index 7 and yields the other 11 tools.
        if (MyUtils.getFileType(filename).toUpperCase().contains("PDF")) {
                for (int i = 0; i < pdfTitleList.length; i++) {
                    // A title missing from the array, such as null, removes nothing, so the full
                    // list comes back.
                    if(!pdfTitleList[i].equals(title)){
                        ImageTextBean bean=new ImageTextBean();
                        bean.setTitle(pdfTitleList[i]);
                        bean.setUrl(pdfImageList[i]);
                        list.add(bean);
                    }
                }
        }else  if (getFileType(filename).equals("word")) {
            for (int i = 0; i < wordTitleList.length; i++) {
                if(!wordTitleList[i].equals(title)){
                    ImageTextBean bean=new ImageTextBean();
                    bean.setTitle(wordTitleList[i]);
                    bean.setUrl(wordImageList[i]);
                    list.add(bean);
                }
            }
        }else  if (getFileType(filename).equals("excel")) {
            for (int i = 0; i < excelTitleList.length; i++) {
                if(!excelTitleList[i].equals(title)){
                    ImageTextBean bean=new ImageTextBean();
                    bean.setTitle(excelTitleList[i]);
                    bean.setUrl(excelImageList[i]);
                    list.add(bean);
                }
            }
        }else  if (getFileType(filename).equals("ppt")) {
            for (int i = 0; i < pptTitleList.length; i++) {
                if(!pptTitleList[i].equals(title)){
                    ImageTextBean bean=new ImageTextBean();
                    bean.setTitle(pptTitleList[i]);
                    bean.setUrl(pptImageList[i]);
                    list.add(bean);
                }
            }
        }else  if (MyUtils.getFileType(filename).toUpperCase().contains("TXT")) {
            for (int i = 0; i < txtTitleList.length; i++) {
                if(!txtTitleList[i].equals(title)){
                    ImageTextBean bean=new ImageTextBean();
                    bean.setTitle(txtTitleList[i]);
                    bean.setUrl(txtImageList[i]);
                    list.add(bean);
                }
            }
        }else  if (MyUtils.getFileType(filename).toUpperCase().contains("epub".toUpperCase())) {
            for (int i = 0; i < bookTitleList.length; i++) {
                if(!bookTitleList[i].equals(title)){
                    ImageTextBean bean=new ImageTextBean();
                    bean.setTitle(bookTitleList[i]);
                    bean.setUrl(bookImageList[i]);
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * 根据文件名获取type
     * @param filename
     * @return
     */
    private String getFileType(String filename) {
        String mark = "";
        // Splitting on "/" keeps the dot on each entry, e.g. [".doc", ".docx", ".wps"], and each
        // entry is tested for containing the extension.
        String[] words = word.split("/");
        String[] excels = excel.split("/");
        String[] ppt1 = ppt.split("/");
        String filetype = MyUtils.getFileType(filename);
        // Each list entry includes its dot, e.g. ".docx". An empty extension would be contained
        // in ".doc", so a file with no extension gets no type.
        if (TextUtils.isEmpty(filetype)) return mark;
        for (int i = 0; i < words.length; i++) {
            // Example: "docx" upper-cases to "DOCX", which is found in ".DOCX", so the result is
            // "word"; "xlsx" fails every Word entry and is found by the Excel loop.
            if (words[i].toUpperCase().contains(filetype.toUpperCase())) {
                mark = "word";
                break;
            }
        }
        // Later groups are searched only while no earlier group has matched, so Word wins over
        // Excel, and Excel over PPT, for an extension found in more than one group.
        if (TextUtils.isEmpty(mark)) {
            for (int i = 0; i < excels.length; i++) {
                if (excels[i].toUpperCase().contains(filetype.toUpperCase())) {
                    mark = "excel";
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(mark)) {
            for (int i = 0; i < ppt1.length; i++) {
                if (ppt1[i].toUpperCase().contains(filetype.toUpperCase())) {
                    mark = "ppt";
                    break;
                }
            }
        }
        // The result is "word", "excel", "ppt" or "", and getImageTextList compares against these
        // exact strings.
        return mark;
    }

    /**
     * 更多里面部分的 跳转
     * @param context
     * @param title
     * @param key
     * @param path
     */
    public void goToZhuanhuan(Context context,String title,String key,String path){
        // Metadata is read from disk here; for a missing path java.io.File.lastModified gives 0,
        // and the bean is still built and sent.
        File file=new File(path);
        FileInForBean bean=new FileInForBean();
        bean.setPath(path);
        bean.setName(file.getName());//文件名
        bean.setTime(file.lastModified());//文件修改时间
        bean.setSize(FileUtils.getLength(file));//文件大小
        Intent intent=new Intent();
        // The key from getTitleType goes out as the "type" extra, and it is "" for a title that
        // maps to none.
        String type=getTitleType(title);
        // Every branch sets the same five extras: key as "password", the bean as Gson JSON under
        // "data", and isYuLan true. Only the target activity differs, and a title matching no case
        // starts nothing.
        switch (title){
            case "PDF转Word":
            case "PDF转Excel":
            case "PDF转PPT":
            case "PDF转Html":
            case "PDF转TXT":
            case "PDF转CAD":
            case "Word转PDF":
            case "Excel转PDF":
            case "PPT转PDF":
            case "TXT转PDF":
            case "转成PDF":
            case "转成TXT":
            case "转成Word":
            case "PDF解密":
                // Document, text and book conversions, plus PDF decryption, all open
                // PdfToWordActivity and are told apart there by title and type.
                intent.setClass(context, PdfToWordActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("password",key);
                intent.putExtra("data",new Gson().toJson(bean));
                intent.putExtra("type",type);
                intent.putExtra("isYuLan",true);
                context.startActivity(intent);
                break;
            case "PDF拆分":
                intent.setClass(context, PdfSplitActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("password",key);
                intent.putExtra("data",new Gson().toJson(bean));
                intent.putExtra("type",type);
                intent.putExtra("isYuLan",true);
                context.startActivity(intent);
                break;
            case "PDF压缩":
            case "Word压缩":
            case "PPT压缩":
                intent.setClass(context, PdfCompressActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("password",key);
                intent.putExtra("data",new Gson().toJson(bean));
                intent.putExtra("type",type);
                intent.putExtra("isYuLan",true);
                context.startActivity(intent);
                break;
            case "PDF转图片":
            case "PDF图片获取":
            case "PDF旋转":
            case "Word转图片":
            case "Excel转图片":
            case "PPT转图片":
                // The image-producing titles and PDF旋转 open PdfToImageActivity.
                intent.setClass(context, PdfToImageActivity.class);
                intent.putExtra("title",title);
                intent.putExtra("password",key);
                intent.putExtra("data",new Gson().toJson(bean));
                intent.putExtra("type",type);
                intent.putExtra("isYuLan",true);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * 是否是预览包含的类型
     * @param type
     * @return
     */
    public boolean isYulanType(String type){
        // Joins the same groups as getEndName's "fileread" case plus .html. The type passes if it
        // is any substring of the result, e.g. "DOCX" or ".epub".
        String s=new StringBuffer().append(pdf).append("/").append(word).append("/").append(ppt).append("/").append(excel).append("/").append(html).append("/").append(".epub/.txt").toString().toUpperCase();
        return s.contains(type.toUpperCase());
    }

    /**
     * 根据标题获取type
     * @param title
     * @return
     */
    private String getTitleType(String title) {
        // Inverse of the titles routed by goToZhuanhuan. Every result is one of getEndName's keys,
        // so a title leads on to its extension filter; an unknown title gives "".
        String type="";
        switch (title){
            case "PDF转Word":
                type="pdftoword";
                break;
            case "PDF转Excel":
                type="pdftoexcel";
                break;
            case "PDF转PPT":
                type="pdftoppt";
                break;
            case "PDF转Html":
                type="pdftohtml";
                break;
            case "PDF转TXT":
                type="pdftotxt";
                break;
            case "PDF转CAD":
                type="pdftocad";
                break;
            case "Word转PDF":
                type="wordtopdf";
                break;
            case "Excel转PDF":
                type="exceltopdf";
                break;
            case "PPT转PDF":
                type="ppttopdf";
                break;
            case "TXT转PDF":
                type="txttopdf";
                break;
            case "转成PDF":
                type="booktopdf";
                break;
            case "转成TXT":
                type="booktotxt";
                break;
            case "转成Word":
                type="booktoword";
                break;
            case "PDF解密":
                type="pdfdecode";
                break;
            case "PDF拆分":
                type="pdfsplit";
                break;
            case "PDF压缩":
                type="pdfcompress";
                break;
            case "Word压缩":
                type="wordcompress";
                break;
            case "PPT压缩":
                type="pptcompress";
                break;
            case "PDF转图片":
                type="pdftoimage";
                break;
            case "PDF图片获取":
                type="pdfgetimage";
                break;
            case "PDF旋转":
                type="pdfrotate";
                break;
            case "Word转图片":
                type="wordtoimage";
                break;
            case "Excel转图片":
                type="exceltoimage";
                break;
            case "PPT转图片":
                type="ppttoimage";
                break;
        }
        return type;
    }

}

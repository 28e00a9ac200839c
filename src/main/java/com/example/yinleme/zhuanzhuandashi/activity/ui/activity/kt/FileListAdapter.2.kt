package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.example.yinleme.zhuanzhuandashi.App
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.bean.FileInForBean
import com.example.yinleme.zhuanzhuandashi.manager.FilesImageManager
import com.example.yinleme.zhuanzhuandashi.utils.ImageLoadUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.google.gson.Gson
import java.text.SimpleDateFormat
import kotlin.jvm.internal.Ref

/**
 * This adapter binds FileInForBean rows. It routes a row click to the screen that matches the
 * hosting activity's type, or returns the path as a result when the activity is in merge mode.
 */
class FileListAdapter(private val handler: FileListHandler, private val list: Ref.ObjectRef<*>, layoutResId: Int, data: MutableList<FileInForBean?>?) :
    BaseQuickAdapter<FileInForBean?, BaseViewHolder?>(layoutResId, data) {


    override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {
        var checkbox : CheckBox? = null
        helper?.setText(R.id.item_files_list3_name,item?.name)
        helper?.setText(R.id.item_files_list3_laizi,"来自："+item?.origin)
        checkbox = helper?.getView(R.id.item_files_list3_check)
        // The checkbox is made visible only in file-merge mode. Its state is then restored from
        // item.isCheck, so a recycled view shows the right selection.
        if (handler.activity!!.isFileMerge())
        {
            checkbox!!.visibility= View.VISIBLE
            // This unboxes isCheck and throws if the item is null.
            checkbox.isChecked = item?.isCheck!!
        }

        // This pattern gives times such as "2024/03/05 14:07", using the device's default locale
        // and time zone.
        var format= SimpleDateFormat("yyyy/MM/dd HH:mm")
        helper?.setText(R.id.item_files_list3_time,TimeUtils.millis2String(item?.time!!,format))
        val size:String = MyUtils.FormetFileSize(item?.size!!)
        helper?.setText(R.id.item_files_list3_size,size)


        var iamge : ImageView? = helper?.getView(R.id.item_files_list3_image)
        // A password-protected file always shows the lock image. Other files get an icon chosen by
        // file type. R.drawable.weizhi is the fallback image in both cases.
        if(item?.isIspwd!!){
            ImageLoadUtils.loadImage(R.drawable.pwdpdf,iamge,R.drawable.weizhi)
        }else{
            ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(handler.activity,MyUtils.getFileType(item?.path),1),iamge,R.drawable.weizhi)
        }

        // The listener acts only when buttonView.isPressed is true, so only a user's touch changes
        // item.isCheck. Programmatic changes are ignored: the rebind at line 35, the revert at
        // lines 57 and 62, and the row-click sync at line 89. A listener left on a recycled view
        // also stays quiet during rebinding.
        checkbox?.setOnCheckedChangeListener { buttonView, isChecked ->
            if(buttonView.isPressed){
                // Files above the size limit for the user's tier cannot be selected
                if(App.isVip == "1" || FileUtils.getFileLength(item?.path) <= App.youkelimit!!*1024*1024){

                }else{
                    // Unticking here runs while the box is still pressed, so this listener is
                    // entered again with isChecked false. That second pass sets item.isCheck to
                    // false, and the hint dialog is shown a second time for a file that is still
                    // over the limit.
                    checkbox?.isChecked=false
                    handler.activity?.showSizeHintDialog()
                    return@setOnCheckedChangeListener
                }
                // VIP users have their own ceiling, Viplimit, in megabytes. A VIP file larger than
                // Viplimit * 1024 * 1024 bytes is refused with a different hint.
                if(App.isVip == "1" && FileUtils.getFileLength(item?.path)> App.Viplimit!!*1024*1024){
                    checkbox?.isChecked=false
                    handler.activity?.showSizeHintDialog2()
                    return@setOnCheckedChangeListener
                }

                item?.isCheck=isChecked
            }
        }


            helper?.itemView?.setOnClickListener {
                // A row click applies the same two size gates as the checkbox before any
                // mode-specific action runs. A refused file never reaches the branches below.
                if(App.isVip == "1" || FileUtils.getFileLength(item?.path) <= App.youkelimit!!*1024*1024){

                }else{
                    handler.activity?.dismissDialog()
                    handler.activity?.showSizeHintDialog()
                    return@setOnClickListener
                }
                if(App.isVip == "1" && FileUtils.getFileLength(item?.path)> App.Viplimit!!*1024*1024){
                    handler.activity?.dismissDialog()
                    handler.activity?.showSizeHintDialog2()
                    return@setOnClickListener
                }


                // In file-merge mode a row click toggles the selection. Because item.isCheck is
                // written first and the checkbox is then set programmatically, the pressed-only
                // listener does not toggle it a second time.
                if(handler.activity!!.isFileMerge()){
                    item?.isCheck=!item?.isCheck!!
                    checkbox!!.isChecked=item?.isCheck!!
                }else if(handler.activity!!.isMerge()){

                    // InsertImageDOM is called with an empty password before anything else. If it
                    // throws, the steps after it in the try block are skipped, so no result is set
                    // and nothing is opened. A message containing "password" leads to the password
                    // dialog. Any other failure only dismisses the dialog.
                    try {
                        handler.activity?.InsertImageDOM(item?.path,"")
                        val intent = Intent()
                        intent.putExtra("path",item?.path)
                        intent.putExtra("pwd","")
                        // In merge mode the chosen path goes back to the caller with an empty
                        // password, and this screen closes.
                        handler.activity!!.setResult(Activity.RESULT_OK,intent)
                        handler.activity?.dismissDialog()
                        handler.activity!!.finish()
                    } catch (e: Exception) {
                        handler.activity?.dismissDialog()
                        if(e.message.toString().contains("password")){
                            handler.activity?.showPwdDialog(item)
                        }
                    }
                }
                else if(handler.activity!!.type.equals("fileread")) {
                    // When reading a file, only PDFs go through the InsertImageDOM check first.
                    // Other file types open in TbsWebviewActivity directly.
                    if(MyUtils.getFileType(item?.path).toUpperCase().contains("PDF")){
                        try {
                            handler.activity?.InsertImageDOM(item?.path,"")
                            var intent =Intent(handler.activity,TbsWebviewActivity::class.java)
                            intent.putExtra("path",item?.path)
                            intent.putExtra("password","")
                            intent.putExtra("title",handler.activity!!.title_2)
                            handler.activity?.startActivity(intent)
                            handler.activity?.dismissDialog()
                            handler.activity!!.finish()
                        }catch (e:Exception){
                            handler.activity?.dismissDialog()
                            if(e.message.toString().contains("password")){
                                handler.activity?.showPwdDialog(item)
                            }
                        }
                    }else{
                        var intent =Intent(handler.activity,TbsWebviewActivity::class.java)
                        intent.putExtra("path",item?.path)
                        intent.putExtra("password","")
                        intent.putExtra("title",handler.activity!!.title_2)
                        handler.activity?.startActivity(intent)
                        handler.activity?.dismissDialog()
                        handler.activity!!.finish()
                    }
                }else if(handler.activity!!.type.equals("pdftoimage")||handler.activity!!.type.equals("pdfgetimage")||handler.activity!!.type.equals("pdfrotate")){
                    try {
                        handler.activity?.InsertImageDOM(item?.path,"")
                        var intent = Intent(handler.activity,PdfToImageActivity::class.java)
                        // The whole item is passed as JSON under "data", so the receiving screen
                        // depends on FileInForBean keeping compatible field names.
                        intent.putExtra("data",Gson().toJson(item))
                        intent.putExtra("password","")
                        intent.putExtra("title",handler.activity!!.title_2)
                        intent.putExtra("type",handler.activity!!.type)
                        handler.activity?.startActivity(intent)
                        handler.activity?.dismissDialog()
                        handler.activity!!.finish()
                    } catch (e: Exception) {
                        handler.activity?.dismissDialog()
                        if(e.message.toString().contains("password")){
                            handler.activity?.showPwdDialog(item)
                        }
                    }
                }
                else if(handler.activity!!.type.equals("wordtoimage")||handler.activity!!.type.equals("ppttoimage")||handler.activity!!.type.equals("exceltoimage")){
                    // Word, PPT and Excel conversions skip the InsertImageDOM check and always
                    // navigate.
                    var intent = Intent(handler.activity,PdfToImageActivity::class.java)
                    intent.putExtra("data",Gson().toJson(item))
                    intent.putExtra("password","")
                    intent.putExtra("type",handler.activity!!.type)
                    intent.putExtra("title",handler.activity!!.title_2)
                    handler.activity?.startActivity(intent)
                    handler.activity?.dismissDialog()
                    handler.activity!!.finish()
                } else if(handler.activity!!.type.equals("pdfcompress")){
                    try {
                        handler.activity?.InsertImageDOM(item?.path,"")
                        var intent = Intent(handler.activity,PdfCompressActivity::class.java)
                        intent.putExtra("data",Gson().toJson(item))
                        intent.putExtra("password","")
                        intent.putExtra("title",handler.activity!!.title_2)
                        intent.putExtra("type",handler.activity!!.type)
                        handler.activity?.startActivity(intent)
                        handler.activity?.dismissDialog()
                        handler.activity!!.finish()
                    }catch (e:Exception){
                        handler.activity?.dismissDialog()
                        if(e.message.toString().contains("password")){
                            handler.activity?.showPwdDialog(item)
                        }
                    }
                }
                else if(handler.activity!!.type.equals("videocompress")||handler.activity!!.type.equals("wordcompress")||handler.activity!!.type.equals("pptcompress")){
                    // Video, Word and PPT compression share PdfCompressActivity with PDF
                    // compression but skip the InsertImageDOM check. The type extra tells the
                    // screens apart.
                    var intent = Intent(handler.activity,PdfCompressActivity::class.java)
                    intent.putExtra("data",Gson().toJson(item))
                    intent.putExtra("password","")
                    intent.putExtra("type",handler.activity!!.type)
                    intent.putExtra("title",handler.activity!!.title_2)
                    handler.activity?.startActivity(intent)
                    handler.activity?.dismissDialog()
                    handler.activity!!.finish()
                }
                else if(handler.activity!!.type.equals("pdfsplit")){
                    try {
                        handler.activity?.InsertImageDOM(item?.path,"")
                        var intent = Intent(handler.activity,PdfSplitActivity::class.java)
                        intent.putExtra("data",Gson().toJson(item))
                        intent.putExtra("password","")
                        intent.putExtra("title",handler.activity!!.title_2)
                        intent.putExtra("type",handler.activity!!.type)
                        handler.activity?.startActivity(intent)
                        handler.activity?.dismissDialog()
                        handler.activity!!.finish()
                    } catch (e: Exception) {
                        handler.activity?.dismissDialog()
                        if(e.message.toString().contains("password")){
                            handler.activity?.showPwdDialog(item)
                        }
                    }
                }
                else if(handler.activity!!.type.equals("pdfdecode")){
                    // pdfdecode does not navigate anywhere. If the file opens without a password,
                    // a hint dialog is shown. If the failure message contains "password", the
                    // password dialog opens instead.
                    try {
                        handler.activity?.InsertImageDOM(item?.path,"")
                        handler.activity?.dismissDialog()
                        handler.activity?.showHintDialog()
                    } catch (e: Exception) {
                        handler.activity?.dismissDialog()
                        if(e.message.toString().contains("password")){
                            handler.activity?.showPwdDialog(item)
                        }
                    }
                }
                else if(handler.activity!!.type.equals("cadtoimage")||handler.activity!!.type.equals("cadversion")){
                    var intent = Intent(handler.activity,CadToImageActivity::class.java)
                    intent.putExtra("data",Gson().toJson(item))
                    intent.putExtra("password","")
                    intent.putExtra("title",handler.activity!!.title_2)
                    intent.putExtra("type",handler.activity!!.type)
                    handler.activity?.startActivity(intent)
                    handler.activity?.dismissDialog()
                    handler.activity!!.finish()
                }
                else{
                    // Any type not matched above falls through to PdfToWordActivity. Only PDFs are
                    // checked with InsertImageDOM first.
                    if(MyUtils.getFileType(item?.path).toUpperCase().contains("PDF")){
                        try {
                            handler.activity?.InsertImageDOM(item?.path,"")
                            var intent = Intent(handler.activity,PdfToWordActivity::class.java)
                            intent.putExtra("data",Gson().toJson(item))
                            intent.putExtra("password","")
                            intent.putExtra("title",handler.activity!!.title_2)
                            intent.putExtra("type",handler.activity!!.type)
                            handler.activity?.startActivity(intent)
                            handler.activity?.dismissDialog()
                            handler.activity!!.finish()
                        } catch (e: Exception) {
                            handler.activity?.dismissDialog()
                            if(e.message.toString().contains("password")){
                                handler.activity?.showPwdDialog(item)
                            }
                        }
                    }else{
                        var intent = Intent(handler.activity,PdfToWordActivity::class.java)
                        intent.putExtra("data",Gson().toJson(item))
                        intent.putExtra("password","")
                        intent.putExtra("title",handler.activity!!.title_2)
                        intent.putExtra("type",handler.activity!!.type)
                        handler.activity?.startActivity(intent)
                        handler.activity?.dismissDialog()
                        handler.activity!!.finish()
                    }
                }
            }


    }
}

/*
 * Collects a feedback message, a contact value with its type, and up to four picked images, then
 * submits them. Picked images go into list, which the grid adapter shows and which keeps an
 * empty-url placeholder as its last entry. On submit, upFile uploads the real images one at a
 * time. Each success appends the returned url and a comma to imageString and starts the next
 * upload, and the last one calls tijiao. tijiao sends the text, the contact, the joined urls and
 * the type code chosen in the popup. A loading dialog stays up from submit until that chain
 * finishes or fails.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow

import com.blankj.utilcode.util.ConvertUtils
import com.example.yinleme.zhuanzhuandashi.R
import com.example.yinleme.zhuanzhuandashi.adapter.FeedBackAdapter
import com.example.yinleme.zhuanzhuandashi.base.BaseActivity
import com.example.yinleme.zhuanzhuandashi.base.BasePresent
import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean
import com.example.yinleme.zhuanzhuandashi.bean.ImageToPdfBean
import com.example.yinleme.zhuanzhuandashi.bean.UpFileBean
import com.example.yinleme.zhuanzhuandashi.event.FeedBackEvent
import com.example.yinleme.zhuanzhuandashi.retrofitService.ApiManage
import com.example.yinleme.zhuanzhuandashi.utils.MyToastUtils
import com.example.yinleme.zhuanzhuandashi.utils.MyUtils
import com.example.yinleme.zhuanzhuandashi.widget.AndroidBug5497Workaround
import com.example.yinleme.zhuanzhuandashi.widget.MyPopupWindow
import com.example.yinleme.zhuanzhuandashi.widget.MyRecyclerViewDivider
import com.example.yinleme.zhuanzhuandashi.widget.RecycleGridDivider
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_feed_back.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FeedBackActivity : BaseActivity<BasePresent>(), FeedBackAdapter.OnItemClickListener {

    var mAdapter: FeedBackAdapter? = null
    var popheight: Int = 0
    internal var typePop: MyPopupWindow? = null
    var selectImage: Int = 1
    var imagePath: MutableList<String> = ArrayList()
    /**
     * Comma-terminated image urls built up by upFile; reset at each submit so a retried submission
     * does not resend earlier urls.
     */
    var imageString: StringBuffer = StringBuffer()
    /**
     * typeList holds the popup labels and typeCodeList the codes sent to the server at matching
     * indices, so a row position maps a label to its code; type starts as phone to match the first
     * label.
     */
    var typeList: MutableList<String> = mutableListOf("手机号", "QQ", "微信", "邮箱")
    var typeCodeList: MutableList<String> = mutableListOf("phone", "QQ", "weixin", "email")
    var type: String = "phone"
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)
        AndroidBug5497Workaround.assistActivity(this)
        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        activity_feed_back_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }

        })
        activity_feed_back_image1_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectImage = 1
                xiangce()
            }
        })
        activity_feed_back_image2_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectImage = 2
                xiangce()
            }
        })
        activity_feed_back_image3_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectImage = 3
                xiangce()
            }
        })
        activity_feed_back_image4_layout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                selectImage = 4
                xiangce()
            }
        })
        // Seeds list with the empty-url placeholder; xiangce, onActivityResult and upFile all
        // assume it is the last element.
        var localmedia: ImageToPdfBean = ImageToPdfBean()
        localmedia.url = ""
        list.add(localmedia)
        // Four-column grid for the picked images, spaced by RecycleGridDivider with 5dp converted
        // to pixels.
        var manager = GridLayoutManager(this, 4)
        factivity_feed_back_rv.layoutManager = manager
        mAdapter = (FeedBackAdapter(this, list))
        mAdapter?.setItemClickListener(this)
        factivity_feed_back_rv.adapter = mAdapter
        factivity_feed_back_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(5f)))
        // Each of the four remove buttons hides itself, removes the path stored as its slot
        // image's tag from imagePath, and restores the add_image drawable.
        factivity_feed_back_imagex1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                factivity_feed_back_imagex1.visibility = View.GONE
                imagePath.remove(activity_feed_back_image1.getTag())
                activity_feed_back_image1.setImageDrawable(ContextCompat.getDrawable(
                        this@FeedBackActivity,
                        R.drawable.add_image
                ))
            }
        })
        factivity_feed_back_imagex2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                factivity_feed_back_imagex2.visibility = View.GONE
                imagePath.remove(activity_feed_back_image2.getTag())
                activity_feed_back_image2.setImageDrawable(ContextCompat.getDrawable(
                        this@FeedBackActivity,
                        R.drawable.add_image
                ))
            }
        })
        factivity_feed_back_imagex3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                factivity_feed_back_imagex3.visibility = View.GONE
                imagePath.remove(activity_feed_back_image3.getTag())
                activity_feed_back_image3.setImageDrawable(ContextCompat.getDrawable(
                        this@FeedBackActivity,
                        R.drawable.add_image
                ))
            }
        })
        factivity_feed_back_imagex4.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                factivity_feed_back_imagex4.visibility = View.GONE
                imagePath.remove(activity_feed_back_image4.getTag())
                activity_feed_back_image4.setImageDrawable(ContextCompat.getDrawable(
                        this@FeedBackActivity,
                        R.drawable.add_image
                ))
            }
        })

        // Question and contact are checked in that order, so only the first empty field is
        // reported. A list size above 1 means at least one real image besides the placeholder, so
        // the upload chain starts at index 0; otherwise the feedback is sent without images.
        factivity_feed_back_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (activity_feed_back_wenti.text.toString().length == 0) {
                    MyToastUtils.showToast("请输入要反馈的问题!")
                } else if (factivity_feed_back_phone.text.toString().length == 0) {
                    MyToastUtils.showToast("请输入您的联系方式!")
                } else {
                    imageString = StringBuffer()
                    if (list.size > 1) {
                        showDialog()
                        upFile(0, list.get(0)!!)
                    } else {
                        showDialog()
                        tijiao()
                    }
                }
            }
        })
        // Must run in onCreate, because the type field's click handler does nothing while typePop
        // is still null.
        initLeiXingPop()
        // Shows the live count as n/500 and turns it red only when the length is exactly 500, grey
        // otherwise.
        activity_feed_back_wenti.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                activity_feed_back_wentinumber.text = (s.length).toString() + "/" + 500
                if (s.length == 500) {
                    activity_feed_back_wentinumber.setTextColor(Color.parseColor("#FB464C"))

                } else {
                    activity_feed_back_wentinumber.setTextColor(Color.parseColor("#CCCCCC"))

                }
            }

            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

        });
        // The negative offset of five field heights plus 10 pixels shifts the popup upward from
        // its usual drop-down position under the field.
        factivity_feed_back_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (typePop != null) {
                    typePop!!.showAsDropDown(
                            factivity_feed_back_type,
                            0,
                            -(factivity_feed_back_type.height * 5 + 10)
                    );

                }
            }

        })
    }


    /**
     * Opens the multi-select image gallery with camera, cropping and preview off and compression
     * on. The limit is 5 minus list.size, and list includes the placeholder, so at most four
     * images can be held in all: two picked plus the placeholder gives size 3 and a limit of 2.
     * Results return in onActivityResult under request code 199.
     */
    fun xiangce() {
        var number = 5 - list.size
        PictureSelector.create(this@FeedBackActivity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(number)// 最大图片选择数量 int
                .enableCrop(false)// 是否裁剪 true or false
                .isCamera(false)// 是否显示拍照按钮 ture or false
                .previewImage(false)// 是否可预览图片 true or false
                .circleDimmedLayer(true)// 是否圆形裁剪 true or false
                .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .withAspectRatio(1, 1)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .compress(true)// 是否压缩 true or false
                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                .forResult(199)
    }

    /**
     * For request 199 with RESULT_OK, drops the trailing placeholder and appends one entry per
     * selection using its compressed path. It then re-adds the placeholder so it stays last and
     * refreshes the grid. An empty selection only swaps the placeholder back in.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode === Activity.RESULT_OK) {
            if (requestCode === 199) {
                var selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                list.removeAt(list.size - 1)
                for ((i, media) in selectList.withIndex()) {
                    var localmedia: ImageToPdfBean = ImageToPdfBean()
                    localmedia.url = media.getCompressPath()
                    list.add(localmedia)
                }
                var localmedia: ImageToPdfBean = ImageToPdfBean()
                localmedia.url = ""
                list.add(localmedia)


                if (mAdapter != null) {
                    mAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Uploads the image at pos as a multipart part named file. On code 1 it records the url and,
     * while pos is below list.size - 2 (the index of the last real image), uploads the next one.
     * For three images plus the placeholder (size 4), pos 0 and 1 continue and pos 2 calls tijiao.
     * A non-1 code, a null result or an error dismisses the dialog, shows a toast and ends the
     * chain without submitting.
     */
    fun upFile(pos: Int, image: ImageToPdfBean) {
        var file = File(image.url)
        //构建body
        var requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        var part = MultipartBody.Part.createFormData("file", file.name, requestBody)
        // The request runs on the io scheduler and results are handled on the main thread, because
        // the callbacks touch the dialog and start further requests.
        ApiManage.getApi().upFile(part)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(object : Consumer<UpFileBean> {
                    override fun accept(t: UpFileBean?) {
                        if (t != null) {
                            if (t.code == 1) {
                                imageString.append(t.data!!.url)
                                imageString.append(",")
                                if (pos < list.size - 2) {
                                    upFile(pos + 1, list.get(pos + 1)!!)
                                } else {
                                    tijiao()
                                }
                            } else {
                                dismissDialog()
                                MyToastUtils.showToast(t.msg)
                            }
                        } else {
                            dismissDialog()
                            MyToastUtils.showToast("服务异常!")
                        }
                    }

                })
                .doOnError(object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        dismissDialog()

                        MyToastUtils.showToast("服务异常!")
                    }

                })
                .subscribe({}, {})
    }

    /**
     * Strips the trailing comma left by upFile, so a,b, becomes a,b; with no uploads the string
     * stays empty. It then posts the question, contact, urls and type code. Code 1 shows success
     * and closes the screen, any other code shows the server message, and null or errors show a
     * generic message, each after the dialog is dismissed.
     */
    fun tijiao() {
        var str: String = imageString.toString()
        if (str.contains(",")) {
            str = str.substring(0, str.length - 1)
        }
        ApiManage.getApi().feedback(
                activity_feed_back_wenti.text.toString(),
                factivity_feed_back_phone.text.toString(),
                str,
                type
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { null }
                .doOnNext(object : Consumer<BaseSocketBean> {
                    override fun accept(bean: BaseSocketBean?) {
                        dismissDialog()

                        if (bean != null) {
                            if (bean.code == 1) {
                                MyToastUtils.showToast("提交成功!")
                                finish()
                            } else {
                                MyToastUtils.showToast(bean.msg)
                            }
                        } else {
                            MyToastUtils.showToast("服务异常!")
                        }
                    }

                })
                .doOnError(object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        dismissDialog()
                        MyToastUtils.showToast("服务异常!")
                    }

                })
                .subscribe({}, {})
    }

    /**
     * Picked images in upload order; because the last entry is the placeholder, the real images
     * occupy indices 0 to size - 2.
     */
    var list: MutableList<ImageToPdfBean> = ArrayList()

    /**
     * Builds the contact-type popup once: a vertical list of typeList rows through TypePopAdapter,
     * with a 1dp white divider decoration, in a wrap-content window that takes focus and closes on
     * outside touches. Tapping the popup's background layout also closes it, while row taps are
     * handled by TypeItemClickListener.
     */
    private fun initLeiXingPop() {
        var contentView = LayoutInflater
                .from(this)
                .inflate(
                        R.layout.view_paixu_pop,
                        null
                )
        val recyclerView = contentView
                .findViewById<RecyclerView>(
                        R.id.view_paixu_rv
                )
        var layout = contentView.findViewById<LinearLayout>(R.id.view_paixu_layout)
        recyclerView.layoutManager = (LinearLayoutManager(this))
        recyclerView.addItemDecoration(
                MyRecyclerViewDivider(
                        this,
                        LinearLayoutManager.HORIZONTAL, ConvertUtils.dp2px(
                        1f
                ),
                        ContextCompat.getColor(
                                this@FeedBackActivity,
                                R.color.white
                        )
                )
        )
        recyclerView.adapter =
                (TypePopAdapter(this, R.layout.item_files_type_list, typeList))
        typePop = MyPopupWindow(
                contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        )
        typePop?.setBackgroundDrawable(resources.getDrawable(R.drawable.btn_transparency_bg))
        typePop?.setFocusable(true);//是否可以获取焦点

        typePop?.isOutsideTouchable = (true)//点击外部可以消失
        typePop?.setOnDismissListener(PopupWindow.OnDismissListener { })
        layout.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        typePop?.dismiss()

                    }
                }
        )
    }

    /**
     * Opens the image picker when a FeedBackEvent is delivered, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: FeedBackEvent) {
        xiangce()

    }

    override fun onItemClick(bean: ImageToPdfBean?) {

    }

}

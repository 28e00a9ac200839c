/*
 * Receives clicks on the personalization prompt of DislikeDialog and only writes a fixed test log
 * line, ignoring the prompt passed in.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.example.yinleme.zhuanzhuandashi.manager.DislikeDialog
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils

class FilesDislikeListener:DislikeDialog.OnPersonalizationPromptClick{
    override fun onClick(p0: PersonalizationPrompt?) {
        MyLogUtils.testLog("点击了为什么看到此广告")
    }


}

/*
 * Handles a tap on DislikeDialog's personalization prompt by only writing a log line; bindDislike
 * attaches it for the custom dislike style.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.example.yinleme.zhuanzhuandashi.manager.DislikeDialog
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils

class PersonalizationPromptClickListener : DislikeDialog.OnPersonalizationPromptClick {
    override fun onClick(personalizationPrompt: PersonalizationPrompt?) {
        MyLogUtils.testLog("点击了为什么看到此广告")
    }
}

/*
 * Handles a tap on the personalization prompt of DislikeDialog by writing one fixed test log line.
 * It does nothing else with the prompt.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.example.yinleme.zhuanzhuandashi.manager.DislikeDialog
import com.example.yinleme.zhuanzhuandashi.utils.MyLogUtils

class DislikeLogClickListener : DislikeDialog.OnPersonalizationPromptClick {
    override fun onClick(personalizationPrompt: PersonalizationPrompt?) {
        MyLogUtils.testLog("点击了为什么看到此广告")
    }
}

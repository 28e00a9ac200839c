package com.example.yinleme.zhuanzhuandashi.wxapi

import android.app.Activity

class WXEntryActivity : Activity()

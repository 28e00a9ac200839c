package com.example.yinleme.zhuanzhuandashi.activity.ui.fragment.kt

import com.example.yinleme.zhuanzhuandashi.base.BaseFragment

class FilesFragment : BaseFragment()

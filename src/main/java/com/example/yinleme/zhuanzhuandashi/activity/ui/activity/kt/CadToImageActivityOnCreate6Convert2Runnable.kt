package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import kotlin.jvm.internal.Ref

/**
 * Refreshes a CadToImageActivityOnCreate6 held in a Ref, which lets the adapter be set after this
 * runnable is built.
 */
class CadToImageActivityOnCreate6Convert2Runnable:Runnable{
    private val adapter:Ref.ObjectRef<*>
    constructor(adapter:Ref.ObjectRef<*>){
        this.adapter=adapter
    }
    override fun run() {
        (adapter.element as CadToImageActivityOnCreate6).notifyDataSetChanged()
    }
}

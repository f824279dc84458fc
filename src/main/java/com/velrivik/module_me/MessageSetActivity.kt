package com.velrivik.module_me

import android.os.Bundle
import com.tb.library_base.base.BaseActivity

/**
 * 消息设置, opened from the message list's right button.
 */
class MessageSetActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_msg_set)
        setTitle(getString(com.tb.library_base.R.string.消息设置))
    }
}

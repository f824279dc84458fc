/*
 * Shows the message centre: a pull-to-refresh list of messages loaded from the server, with an
 * empty-state view when there are none. onCreate wires up the refresh layout and adapter, then
 * calls loadMessages, and a pull calls it again through onRefresh. Each successful response goes
 * to showMessage, which posts to the main looper before stopping the spinner and replacing the
 * adapter's contents. The title bar's right image opens MessageSetActivity.
 */
package com.velrivik.module_me

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.tb.library_base.base.BaseActivity
import com.tb.library_base.bean.response.MessageListResponse
import com.tb.library_base.bean.responseData.MessageDetailBean
import com.tb.library_base.tool.http.HttpManager
import com.velrivik.module_me.adapter.DeviceMessageListAdapter

/**
 * 消息中心
 */
@Route(path = "/me/message")
class MessageListActivity : BaseActivity(),
    SwipeRefreshLayout.OnRefreshListener {

    private var mRefreshLayout: SwipeRefreshLayout? = null
    private var messageListRecyclerView: RecyclerView? = null


    private var deviceMessageListAdapter: DeviceMessageListAdapter? = null
    /**
     * Bound to the main looper, so showMessage can update views whatever thread the HTTP callback
     * runs on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private var no_rlt: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.activity_message_list)
        setTitle(getString(com.tb.library_base.R.string.消息中心))
        setRightImg(com.tb.library_base.R.drawable.button_set)
        mRefreshLayout = findViewById(R.id.device_message_refresh_refresh_layout)
        no_rlt = findViewById(R.id.no_rlt)
        mRefreshLayout?.setNestedScrollingEnabled(false)
        mRefreshLayout?.setOnRefreshListener(this)

        messageListRecyclerView = findViewById(R.id.message_list_recycler_view)
        deviceMessageListAdapter = DeviceMessageListAdapter(this)
        // Returning false leaves a long press unhandled.
        deviceMessageListAdapter?.setOnItemLongClickListener { _, _, _ ->
            false
        }
        messageListRecyclerView?.adapter = deviceMessageListAdapter
        loadMessages()
    }

    private fun loadMessages() {
        // Always requests page "1" with size "20", so at most 20 messages are shown. A refresh
        // replaces the list rather than appending to it.
        HttpManager().queryMessageByPage(
            "1",
            "20",
            MessageListResponse::class.java,
            object : HttpManager.CommonCallBack<MessageListResponse> {
                override fun onResponse(response: MessageListResponse?) {
                    if (null != response && response.success) {
                        showMessage(response.data.list)
                    }
                }

                override fun onFailure() {
                }
            })
    }

    override fun rightClick(view: View?) {
        super.rightClick(view)
        toActvity(MessageSetActivity::class.java)
    }


    override fun onRefresh() {
        loadMessages()
    }

    private fun showMessage(list: List<MessageDetailBean>?) {
        mainHandler.post {
            mRefreshLayout!!.setRefreshing(false)
            // Clearing first makes each load replace the list. An empty or null list then shows
            // no_rlt over the empty adapter.
            deviceMessageListAdapter!!.clearData()
            if (null != list && list.size > 0) {
                deviceMessageListAdapter!!.setData(list)
                no_rlt?.visibility = View.INVISIBLE

            } else {
                no_rlt?.visibility = View.VISIBLE
            }
        }

    }
}

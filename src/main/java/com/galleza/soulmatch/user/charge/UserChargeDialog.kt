/*
 * Shows a bottom dialog where the user picks a recharge package from a three-column grid and a
 * payment channel, then starts a WeChat or Alipay charge. setupContent inflates the layout, takes
 * a UserChargeModel from the host activity and wires every view to it. model.type drives the
 * channel highlight through ChargeTypeObserver, model.list and model.select drive the adapter, and
 * haveCharged shapes the first card's badge and the tracking flags. The payment list arrives
 * through a ChargeUtils callback that fills the model and preselects the package worth 600. The
 * charge button reads type and selection back from the model and reports results through
 * ChargeResultTrack.
 */
package com.galleza.soulmatch.user.charge

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.util.bindToView
import com.galleza.common.util.ViewModelHelper
import app.shared.core.widget.decoration.GridSpaceItemDecoration
import com.galleza.common.util.Logger2
import com.galleza.common.util.ViewClickUtils
import com.galleza.deep.R
import com.galleza.soulmatch.bean.PaymentBean
import com.galleza.soulmatch.financial.ChargeUtils
import com.galleza.soulmatch.financial.WalletUtils
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.track.ChargePostTrack
import com.galleza.soulmatch.track.ChargeResultTrack
import com.galleza.soulmatch.util.dpToPixelsInt
import com.galleza.soulmatch.view.BottomBaseDialog
import com.quavatro.ingkee.base.ui.recycleview.SafeGridLayoutManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * from is passed unchanged to every tracking event; onOutsideTouch runs on each down-touch outside
 * the content, and onDismiss runs after dismissIfCancelable.
 */
class UserChargeDialog(
    activity: FragmentActivity,
    private val from: String = "",
    private var onOutsideTouch: (() -> Unit)? = {},
    private var onDismiss: (() -> Unit)? = {}
): BottomBaseDialog(activity)
{


    // Assigned in setupContent from the host activity's ViewModel; its list, selection, type and
    // haveCharged are the shared state that the adapter, click handlers and tracking all read.
    lateinit var model: UserChargeModel

    // Runs the caller's dismiss callback after the base class has handled the dismiss.
    override fun dismissIfCancelable() {
        super.dismissIfCancelable()
        onDismiss?.invoke()
    }


    lateinit var adapter: ChargeAdapter

    // Renders model.list and marks the row whose index equals model.select; it holds no data of
    // its own, so the model must be filled before any notify call.
    inner class ChargeAdapter: RecyclerView.Adapter<ChargeViewHolder>() {
        override fun onBindViewHolder(holder: ChargeViewHolder, position: Int) {
            val data = model.list[position]
            val select = model.select.value == position
            holder.bind(data, select,model.haveCharged)
            holder.itemView.isSelected = select
            // Quick repeat taps are dropped by isFastClick; the selection change runs in a
            // Main-dispatcher coroutine passed to bindToView with the tapped view.
            holder.itemView.setOnClickListener {  v->
                if(ViewClickUtils.isFastClick(v)){
                    return@setOnClickListener
                }
                GlobalScope.launch(Dispatchers.Main) {
                    selectPosition(position)
                }.bindToView(v)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChargeViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.dialog_item_charge_card, parent, false)
            return ChargeViewHolder(view)
        }

        override fun getItemCount(): Int = model.list.size

    }


    // A null selection is read as 0; the old and new rows are both rebound so one loses and the
    // other gains the selected style, e.g. moving from 2 to 4 rebinds rows 2 and 4.
    private fun selectPosition(position: Int){
        val oldSelect = model.select.value ?: 0
        if(oldSelect == position){
            return
        }
        model.select.setValue(position)
        adapter.notifyItemChanged(oldSelect)
        adapter.notifyItemChanged(position)
    }

    // The three text views are looked up lazily, once per holder, and reused on every bind.
    class ChargeViewHolder(item: View): RecyclerView.ViewHolder(item) {

        private val goldView by lazy {
            item.findViewById<TextView>(R.id.gold_count)
        }

        private val valueView by lazy {
            item.findViewById<TextView>(R.id.value_count)
        }

        private val profitView by lazy {
            item.findViewById<TextView>(R.id.charge_profit)
        }

        @SuppressLint("SetTextI18n")
        fun bind(data: PaymentBean, isSelected: Boolean, haveCharged: Boolean){
            goldView.text = data.gold.toString()
            goldView.isSelected = isSelected

            // The value is divided by 100 with integer division, so 600 shows as ¥ 6 and 650 also
            // as ¥ 6.
            valueView.text = "\u00A5 ${data.value / 100}"
            valueView.isSelected = isSelected

            if(isSelected){
                valueView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
            }else{
                valueView.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
            }

            // A null or blank desc hides the profit label entirely.
            val profit = data.desc ?: ""
            if (profit.isBlank()){
                profitView.text = ""
                profitView.visibility = View.GONE
            }else{
                profitView.text = profit
                // The first card gets the first-charge background only while haveCharged is false;
                // otherwise every card uses the regular one.
                if(adapterPosition == 0 && !haveCharged){
                    profitView.setBackgroundResource(R.drawable.bg_first_charge_profit)
                }else{
                    profitView.setBackgroundResource(R.drawable.bg_charge_profit)
                }
                profitView.visibility = View.VISIBLE
            }
        }
    }

    override fun shouldUseOverlayWindow(): Boolean {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setupContent(parent: FrameLayout) {
        View.inflate(context, R.layout.dialog_user_charge, parent)

        val wechat = parent.findViewById<View>(R.id.charge_type_wechat)
        val alipay = parent.findViewById<View>(R.id.charge_type_alipay)
        val chargeList = parent.findViewById<RecyclerView>(R.id.charge_list)
        val chargeButton = parent.findViewById<View>(R.id.charge)
        activity?.let {
            model = ViewModelHelper
                .of(it)
                .get(UserChargeModel::class.java)
        }
        // Fills the wallet gold count when the details arrive; view? skips the update if the
        // dialog view no longer exists by then.
        WalletUtils.fetchWalletDetails {
            view?.findViewById<TextView>(com.galleza.soulmatch.R.id.gold_count)?.text = it.gold.toString()
        }

        // Observing with viewLifecycleOwner ties the channel highlight to the dialog view's
        // lifetime; the values 1 and 2 match what the two click handlers below post.
        model.type.observe(this.viewLifecycleOwner, ChargeTypeObserver(wechat, alipay))

        wechat.setOnClickListener{ v->
            if(ViewClickUtils.isFastClick(v)){
                return@setOnClickListener
            }
            GlobalScope.launch(Dispatchers.Main) {
                model.type.postValue(1)
            }.bindToView(v)
        }
        alipay.setOnClickListener { v->
            if(ViewClickUtils.isFastClick(v)){
                return@setOnClickListener
            }
            GlobalScope.launch(Dispatchers.Main) {
                model.type.postValue(2)
            }.bindToView(v)
        }

        adapter = ChargeAdapter()
        // Three columns, with 15dp and 6dp spacing given to the grid decoration.
        chargeList.layoutManager = SafeGridLayoutManager(chargeList.context, 3)
        val px15  = 15.dpToPixelsInt()
        val px6  = 6.dpToPixelsInt()
        chargeList.addItemDecoration(
            GridSpaceItemDecoration(3, px15, px6)
        )
        chargeList.adapter = adapter


        // The list is cleared before refilling so a repeated callback does not append duplicates;
        // haveCharged is stored before the rebind so cards and tracking see it.
        ChargeUtils.getPaymentList {

            if (model.list.isNotEmpty()) {
                model.list.clear()
            }
            model.haveCharged = it.balance.haveCharged
            model.list.addAll(it.payments)

            // 查找价值600的payment，找到就标记为选中
            for (index in it.payments.indices){
                val payment = it.payments[index]
                if (payment.value == 600){
                    // The break keeps the first match; if no payment has value 600, model.select
                    // keeps whatever it held before.
                    model.select.setValue(index)
                    break
                }
            }

            // A full refresh is used because both the list contents and the selection may have
            // changed.
            adapter.notifyDataSetChanged()

            // Sends "0" when the user has charged before and "1" otherwise, along with from.
            ChargePostTrack(
                if (model.haveCharged){
                    "0"
                }else{
                    "1"
                },
                from
            ).send()
        }

        chargeButton.setOnClickListener { v->
            if(ViewClickUtils.isFastClick(v)){
                return@setOnClickListener
            }
            GlobalScope.launch(Dispatchers.Main) {

                Logger2.d(formatLog("select=${model.select.value}, type=${model.type.value}"))
                // Stops without action if type or selection is null, if the index is outside the
                // list, or if the host activity is missing, destroyed or finishing.
                val type = model.type.value?:return@launch
                val select = model.select.value?:return@launch
                if(model.list.isNotEmpty()&&select in model.list.indices) {
                    val activity = activity?:return@launch
                    if(activity.isDestroyed || activity.isFinishing){
                        return@launch
                    }
                    val selectedPayment = model.list[select]
                    // Each charge method returns whether the payment could be started; its
                    // callback later reports id, code and message through a result track tagged
                    // weixin or alipay. Any other type yields false.
                    val success = when (type) {
                        1 -> {
                            model.chargeWithWeChat(activity, selectedPayment) {
                                    id, code, msg ->
                                    val t = ChargeResultTrack(
                                        selectedPayment.id.toString(),
                                        "weixin",
                                        id.toString(),
                                        code,
                                        msg,
                                        if (model.haveCharged){ "0"} else{"1"},
                                        from
                                    )
                                    t.send()
                            }
                        }
                        2 -> {
                            model.chargeWithAlipay(activity, selectedPayment) {
                                    id, code, msg ->
                                    val t = ChargeResultTrack(
                                        selectedPayment.id.toString(),
                                        "alipay",
                                        id.toString(),
                                        code,
                                        msg,
                                        if (model.haveCharged){ "0"} else{"1"},
                                        from
                                    )
                                    t.send()
                            }
                        }
                        else -> false
                    }
                    // 下单后调起支付逻辑
                    if(!success){
                        // 调用支付失败
                        val t = ChargeResultTrack(
                            selectedPayment.id.toString(),
                            if(1==type){"weixin"}else{"alipay"},
                            "2",
                            "UNDEFINED",
                            "未安装支付客户端或者支付客户端版本不支持",
                            if(model.haveCharged){"0"}else{"1"},
                            from
                        )
                        // Sent when the charge could not be started, with fixed id "2", code
                        // UNDEFINED and a message saying the payment client is missing or its
                        // version unsupported; any type other than 1 is labelled alipay here.
                        t.send()
                    }
                }
            }.bindToView(v)
        }
        // 处理点击内容区域外的事件
        dialog?.window?.decorView?.setOnTouchListener(object : View.OnTouchListener {
            // Only ACTION_DOWN is checked: a touch more than 10px left of or above the origin, or
            // at root_view's width plus 10 or height plus 20 and beyond, counts as outside, e.g.
            // with width 1000 any x of 1010 or more.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event == null) {
                    return false
                }
                return when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        if (event.x < -10                 // 不在保护区内View的左边界
                            || event.y < -10             // 不在保护区内View的上边界
                            || event.x >= (requireView().findViewById<LinearLayout>(com.galleza.soulmatch.R.id.root_view).width + 10) // 不在保护区内View的右边界
                            || event.y >= (requireView().findViewById<LinearLayout>(com.galleza.soulmatch.R.id.root_view).height + 20) // 不在保护区内View的下边界
                        ) {
                            onOutsideTouch?.invoke()
                            // onOutsideTouch fires on every outside tap, but dismissal happens
                            // only when isTouchOutsideDismissible allows it.
                            if(isTouchOutsideDismissible()){
                                dismiss()
                            }
                            // Returning true consumes the outside touch; touches inside the margin
                            // return false so normal handling continues.
                            true
                        } else { // 在保护区内
                            false
                        }
                    }
                    else -> false
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}

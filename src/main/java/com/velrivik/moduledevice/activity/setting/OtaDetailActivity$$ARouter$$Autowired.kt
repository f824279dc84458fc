/*
 * On ARouter injection, reads three boolean extras, isForceOta, isCurrent and isAuto, into an
 * OtaDetailActivity.
 */
package com.velrivik.moduledevice.activity.setting

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `OtaDetailActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(`object`: Any) {
      serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
      val target = `object` as OtaDetailActivity
      // Each absent extra leaves its field unchanged, since the field's own value is passed as the
      // default.
      target.isForceOta = target.intent.getBooleanExtra("isForceOta", target.isForceOta)
      target.isCurrent = target.intent.getBooleanExtra("isCurrent", target.isCurrent)
      target.isAuto = target.intent.getBooleanExtra("isAuto", target.isAuto)
    }
}

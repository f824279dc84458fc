/*
 * Copies the launching intent's "isHomeEnter" boolean extra into the activity's isHomeEnter field
 * when ARouter injects it.
 */
package com.velrivik.moduledevice.activity.setting

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `QNHeadDeviceSettingActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(`object`: Any) {
      serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
      // The cast throws if any other type is passed in.
      val target = `object` as QNHeadDeviceSettingActivity
      // When the extra is absent, the field keeps its current value.
      target.isHomeEnter = target.intent.getBooleanExtra("isHomeEnter", target.isHomeEnter)
    }
}

/*
 * Copies the boolean extra isHomeEnter into a DeviceSettingActivity when ARouter injection runs,
 * and keeps the field's current value when the extra is absent.
 */
package com.velrivik.moduledevice.activity.setting

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `DeviceSettingActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null
  override fun inject(`object`: Any) {
      serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
      // The cast is unchecked, so the target must be a DeviceSettingActivity.
      val target = `object` as DeviceSettingActivity
      target.isHomeEnter = target.intent.getBooleanExtra("isHomeEnter", target.isHomeEnter)
    }
}

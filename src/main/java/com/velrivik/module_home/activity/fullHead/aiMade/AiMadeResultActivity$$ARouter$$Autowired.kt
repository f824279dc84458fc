/*
 * Copies six string extras from the launching intent into the matching fields of an
 * AiMadeResultActivity. ARouter's inject call in that activity's onCreate triggers this, so the
 * fields are set before the activity reads them.
 */
package com.velrivik.module_home.activity.fullHead.aiMade

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `AiMadeResultActivity$$ARouter$$Autowired` : ISyringe {
  private var serializationService: SerializationService? = null

  override fun inject(target: Any) {
    serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
    // The cast throws ClassCastException if inject is handed any other object.
    val substitute = target as AiMadeResultActivity
    // getString returns the field's current value when the key is missing or maps to null, and the
    // elvis keeps that value when the intent carries no extras at all, so a field is only ever
    // replaced by a present, non-null extra.
    substitute.modelChild = substitute.intent.extras?.getString("modelChild", substitute.modelChild) ?: substitute.modelChild
    substitute.modelDescription = substitute.intent.extras?.getString("modelDescription", substitute.modelDescription) ?: substitute.modelDescription
    substitute.modelDuration = substitute.intent.extras?.getString("modelDuration", substitute.modelDuration) ?: substitute.modelDuration
    substitute.modelLogic = substitute.intent.extras?.getString("modelLogic", substitute.modelLogic) ?: substitute.modelLogic
    substitute.modelTechnology = substitute.intent.extras?.getString("modelTechnology", substitute.modelTechnology) ?: substitute.modelTechnology
    substitute.modelProtocol = substitute.intent.extras?.getString("modelProtocol", substitute.modelProtocol) ?: substitute.modelProtocol
  }
}

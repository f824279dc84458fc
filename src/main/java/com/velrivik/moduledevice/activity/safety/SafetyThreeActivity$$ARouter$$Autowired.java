/*
 * Copies the a1Flag and enterType extras from the launching Intent into a SafetyThreeActivity when
 * ARouter injection runs, before that screen builds its views.
 */
package com.velrivik.moduledevice.activity.safety;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SafetyThreeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SafetyThreeActivity substitute = (SafetyThreeActivity)target;
    // If the extra is absent, the field's current value is the default, so a1Flag stays true and
    // enterType stays 0.
    substitute.a1Flag = substitute.getIntent().getBooleanExtra("a1Flag", substitute.a1Flag);
    substitute.enterType = substitute.getIntent().getIntExtra("enterType", substitute.enterType);
  }
}

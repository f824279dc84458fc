/*
 * Copies the a1Flag and enterType extras from the launching Intent into a SafetyTwoActivity when
 * ARouter injection runs.
 */
package com.velrivik.moduledevice.activity.safety;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SafetyTwoActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SafetyTwoActivity substitute = (SafetyTwoActivity)target;
    // A missing extra keeps the field's current value, so a1Flag stays at its declared true and
    // enterType stays at 0.
    substitute.a1Flag = substitute.getIntent().getBooleanExtra("a1Flag", substitute.a1Flag);
    substitute.enterType = substitute.getIntent().getIntExtra("enterType", substitute.enterType);
  }
}

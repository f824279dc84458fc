/*
 * Copies the boolean extra "emailFlag" from the launching Intent into the given PsdLoginActivity.
 * The field keeps its current value, false by default, when the Intent lacks that extra.
 */
package com.velrivik.module_login;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class PsdLoginActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PsdLoginActivity substitute = (PsdLoginActivity)target;
    substitute.emailFlag = substitute.getIntent().getBooleanExtra("emailFlag", substitute.emailFlag);
  }
}

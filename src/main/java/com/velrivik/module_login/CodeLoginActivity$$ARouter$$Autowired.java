/*
 * Copies the "emailFlag" intent extra into CodeLoginActivity.emailLogin when ARouter injects the
 * activity; if the extra is absent, the field keeps its current value.
 */
package com.velrivik.module_login;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CodeLoginActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CodeLoginActivity substitute = (CodeLoginActivity)target;
    substitute.emailLogin = substitute.getIntent().getBooleanExtra("emailFlag", substitute.emailLogin);
  }
}

/*
 * Copies the boolean extra "emailFlag" from the launching Intent into the given FindPsdActivity.
 * If the extra is absent, the field keeps its current value, which defaults to false.
 */
package com.velrivik.module_login;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class FindPsdActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    FindPsdActivity substitute = (FindPsdActivity)target;
    substitute.emailFlag = substitute.getIntent().getBooleanExtra("emailFlag", substitute.emailFlag);
  }
}

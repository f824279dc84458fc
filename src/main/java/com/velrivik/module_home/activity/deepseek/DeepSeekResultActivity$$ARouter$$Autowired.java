/*
 * Copies the "searchText" extra into DeepSeekResultActivity.searchText when ARouter injection runs
 * for that activity.
 */
package com.velrivik.module_home.activity.deepseek;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DeepSeekResultActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    DeepSeekResultActivity substitute = (DeepSeekResultActivity)target;
    // If the intent has no extras, or the key is absent, the field keeps its current value, which
    // is "" by default.
    substitute.searchText = substitute.getIntent().getExtras() == null ? substitute.searchText : substitute.getIntent().getExtras().getString("searchText", substitute.searchText);
  }
}

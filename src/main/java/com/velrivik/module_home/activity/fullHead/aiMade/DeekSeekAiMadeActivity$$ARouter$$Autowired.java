/*
 * Copies the launching intent's extras into the target DeekSeekAiMadeActivity's autowired fields.
 * Key "searchText" goes to questionSummary, "text1" to "text3" go to the three symptom fields, and
 * "text4" goes to supplementText. A field keeps its current value when the intent has no extras or
 * lacks that key.
 */
package com.velrivik.module_home.activity.fullHead.aiMade;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class DeekSeekAiMadeActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The cast requires the target to be a DeekSeekAiMadeActivity; any other object throws
    // ClassCastException before a field is set.
    DeekSeekAiMadeActivity substitute = (DeekSeekAiMadeActivity)target;
    substitute.questionSummary = substitute.getIntent().getExtras() == null ? substitute.questionSummary : substitute.getIntent().getExtras().getString("searchText", substitute.questionSummary);
    substitute.symptomOne = substitute.getIntent().getExtras() == null ? substitute.symptomOne : substitute.getIntent().getExtras().getString("text1", substitute.symptomOne);
    substitute.symptomTwo = substitute.getIntent().getExtras() == null ? substitute.symptomTwo : substitute.getIntent().getExtras().getString("text2", substitute.symptomTwo);
    substitute.symptomThree = substitute.getIntent().getExtras() == null ? substitute.symptomThree : substitute.getIntent().getExtras().getString("text3", substitute.symptomThree);
    substitute.supplementText = substitute.getIntent().getExtras() == null ? substitute.supplementText : substitute.getIntent().getExtras().getString("text4", substitute.supplementText);
  }
}

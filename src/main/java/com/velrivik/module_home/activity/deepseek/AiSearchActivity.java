/*
 * Input screen with a live character counter that trims the text to at most 100 characters. The
 * TextWatcher shows "n/100" after each change and cuts off anything past position 100.
 */
package com.velrivik.module_home.activity.deepseek;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.tb.library_base.base.BaseActivity;
import com.velrivik.module_home.R;

@Route(path = "/home/ai_Search")
public class AiSearchActivity extends BaseActivity {

    public EditText editText;
    public TextView numberText;

    private void initView() {
        editText=findViewById(R.id.edit_text);
        numberText=findViewById(R.id.number_text);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_search);
        // Makes the status bar use the clearColor resource.
        getWindow().setStatusBarColor(getResources().getColor(com.tb.library_base.R.color.clearColor));
        initView();
        initListener();

    }

    /**
     * 监听文本变化
     */
    private void initListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 每当文本框内容变化时，更新 TextView 显示当前字符数
                int currentLength = s.length();
                // Shows the count of the text as it stands after the change, e.g. "37/100".
                numberText.setText(currentLength + "/100");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 当字符数超过 100 个时，自动截取
                if (s.length() > 100) {
                    // Editing the Editable here re-runs the watcher: pasting up to 105 characters
                    // first shows "105/100", then the delete brings it back to "100/100".
                    s.delete(100, s.length());
                }
            }
        });
    }




    @Override
    public void onDestroy() {
        super.onDestroy();



    }
}

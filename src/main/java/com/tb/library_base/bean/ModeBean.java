/*
 * Describes one treatment mode: id, names, description, technology, energy logic, duration, media
 * links and subscription topic.
 */
package com.tb.library_base.bean;

import androidx.annotation.Nullable;

public class ModeBean {
    public int index;         //模式id
    public String modelChild;//模式名称
    public String modelPattern;//模式名称
    public String modelDescription;//描述
    public String modelTechnology;//采用技术
    public String modelLogic;//模式下某一个档位的总展开能量
    public String modelDuration;//单次治疗的时长
    public boolean isResidentModel;//是否常驻内存
    public String modelAnimation ;//	模式介绍动画
    public String modelProtocol;//	用户手册
    public String modelPicture;//	展示图片
    public String uniqueTopic;              //订阅topic

    @Override
    public boolean equals(@Nullable Object obj) {
        ModeBean modeBean = (ModeBean) obj;
        return this.index == modeBean.index && this.modelChild.equals(modeBean.modelChild);
    }
}

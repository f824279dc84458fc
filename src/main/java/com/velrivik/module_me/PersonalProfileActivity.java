/*
 * Edits the user's profile (gender, age, height, weight, nickname, region and avatar) by
 * collecting changes in a UserParam and sending it through HttpManager.updateUserInfo. reloadUI
 * prefills both the labels and userParam from Constants.userBean, and every picker or input dialog
 * callback writes its value into userParam and the matching label. The avatar path runs through a
 * permission check, an explanatory PermissionAlert, the system request,
 * onRequestPermissionsResult, showChoose, AvatarTool's camera or album, and finally
 * onActivityResult, which stores the picture as a base64 data URI. A successful update replaces
 * Constants.userBean and calls ActivityManager's finishAll.
 */
package com.velrivik.module_me;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.tb.library_base.base.BaseActivity;
import com.tb.library_base.bean.UserAvaterBean;
import com.tb.library_base.bean.param.UserParam;
import com.tb.library_base.bean.response.UserResponseBean;
import com.tb.library_base.common.Constants;
import com.tb.library_base.tool.ActivityManager;
import com.tb.library_base.tool.AvatarTool;
import com.tb.library_base.tool.CommonUtil;
import com.tb.library_base.tool.GlideCircleTransform;
import com.tb.library_base.tool.LanguageUtil;
import com.tb.library_base.tool.SharedHelper;
import com.tb.library_base.tool.StringUtils;
import com.tb.library_base.tool.ToastUtil;
import com.tb.library_base.tool.http.HttpManager;
import com.tb.library_base.view.EnterAlertView;
import com.tb.library_base.view.PermissionAlert;
import com.tb.library_base.view.SelectPictureAlert;
import com.velrivik.module_me.view.SelectAgeAlertView;
import com.velrivik.module_me.view.SelectRegionAlertView;

import java.io.ByteArrayOutputStream;

@Route(path = "/me/personalProfile")
public class PersonalProfileActivity extends BaseActivity {

    public TextView ageText;
    /**
     * Pending profile sent on submit. It starts with the stored uid, is filled by reloadUI and the
     * dialog callbacks, and treats 0 for age, height or weight as not yet filled.
     */
    public UserParam userParam;
    public TextView heightText;
    public TextView weightText;
    public TextView regionText;
    public ImageView womanImage;
    public ImageView manImage;
    public ImageView avatarImage;
    public TextView skipText;
    /**
     * Injected by ARouter in onCreate; FirstProfileActivity passes true, which reveals the skip
     * link.
     */
    @Autowired
    public boolean isFirst;

    /**
     * Reassigned on each image load; setIcon installs a placeholder through its default options.
     */
    private RequestManager glideRequest;
    public TextView nickText;
    /**
     * A single input dialog shared by the height, weight and nickname rows. Each click resets its
     * hint, filter and callback before showing it, so only the most recently set callback receives
     * okClick.
     */
    public EnterAlertView enterAlert;
    public TextView manText;
    public TextView womanText;
    /**
     * Built lazily by alertPermission and reset to null by dismissPermissionAlert, so the next
     * alert after a dismissal is a fresh instance.
     */
    private PermissionAlert permissionAlert;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_personal_profile);
        setTitle(getString(com.tb.library_base.R.string.个人档案));
        getWindow().setStatusBarColor(getResources().getColor(com.tb.library_base.R.color.white));
        // Registering here lets skip and a successful submit close this screen together with the
        // other registered activities.
        ActivityManager.getInstance().addActivity(this);
        // Injection must happen before isFirst is read below.
        ARouter.getInstance().inject(this);
        enterAlert = new EnterAlertView().builder(this);
        womanImage = findViewById(R.id.woman_img);
        manImage = findViewById(R.id.man_img);
        manText=findViewById(R.id.man_text);
        womanText=findViewById(R.id.woman_text);
        ageText = findViewById(R.id.age_text);
        heightText = findViewById(R.id.height_text);
        weightText = findViewById(R.id.weight_text);
        regionText = findViewById(R.id.region_text);
        nickText = findViewById(R.id.nick_text);
        avatarImage = findViewById(R.id.icon_img);
        skipText=findViewById(R.id.skip_text);
        if(isFirst){
            skipText.setVisibility(View.VISIBLE);
        }
        // userParam is created before any listener or reloadUI can write into it.
        userParam = new UserParam();
        userParam.uid = SharedHelper.getInstance().getUid();
        manImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                manUI();
            }
        });
        womanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                womenUI();
            }
        });
        findViewById(R.id.age_rlt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectAgeAlertView ageAlert = new SelectAgeAlertView().builder(PersonalProfileActivity.this);
                // The picker is positioned at the current age, which is 0 when nothing has been
                // chosen yet.
                ageAlert.locationAge(userParam.age);
                ageAlert.show();
                ageAlert.setCallBack(new SelectAgeAlertView.CallBackListener() {
                    @Override
                    public void sureClick(String age) {
                        try {
                            // A value that does not parse as an int is dropped by the empty catch,
                            // leaving both userParam.age and the label unchanged.
                            userParam.age = Integer.parseInt(age);
                            ageText.setText(age);
                        } catch (Exception e) {

                        }

                    }
                });
            }
        });
        findViewById(R.id.height_rlt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterAlert.setHintText(getString(com.tb.library_base.R.string.请输入身高));
                enterAlert.setNumberFliter(3);
                enterAlert.setHeight(userParam.height);
                enterAlert.setCallBack(new EnterAlertView.CallBackListener() {
                    @Override
                    public void okClick(String content) {
                        try {
                            // Height takes whole numbers only: entering "170" stores 170 and shows
                            // "170cm", while "17a" fails parseInt and changes nothing.
                            userParam.height = Integer.parseInt(content);
                            heightText.setText(content + "cm");
                        } catch (Exception e) {

                        }

                    }
                });
                enterAlert.show();
            }
        });
        //体重
        findViewById(R.id.weight_rlt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterAlert.setHintText(getString(com.tb.library_base.R.string.请输入体重));
                enterAlert.setNumberFliter(3);
                enterAlert.setWeight(userParam.weight);
                enterAlert.setCallBack(new EnterAlertView.CallBackListener() {
                    @Override
                    public void okClick(String content) {
                        try {
                            // Same parse-or-ignore rule as height, with kg appended to the label.
                            userParam.weight = Integer.parseInt(content);
                            weightText.setText(content + "kg");
                        } catch (Exception e) {

                        }
                    }
                });
                enterAlert.show();
            }
        });
        //头像
        findViewById(R.id.icon_rlt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Camera permission is checked before album permission. Whichever is missing first
                // decides which explanation alertPermission shows, and the picker opens only when
                // both are held.
                if (CommonUtil.checkCameraPermission(PersonalProfileActivity.this)) {
                    if(CommonUtil.checkAlbumPremission(PersonalProfileActivity.this)){
                        showChoose();
                    }else{
                        alertPermission(Constants.IMAGE_REQUEST_CODE);
                    }
                } else {
                    alertPermission(Constants.CameraRequestCode);
                }
            }
        });
        findViewById(R.id.nick_rlt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterAlert.setHintText(getString(com.tb.library_base.R.string.请输入昵称));
                enterAlert.setNameType(1);
                enterAlert.setNumberFliter(20);
                enterAlert.setEditText(userParam.nickName);
                enterAlert.setCallBack(new EnterAlertView.CallBackListener() {
                    @Override
                    public void okClick(String content) {
                        // The nickname is stored as the dialog returns it, without parsing or
                        // checks.
                        userParam.nickName = content;
                        nickText.setText(content);
                    }
                });
                enterAlert.show();
            }
        });

        // The region row is hidden when the current language's country equals the English locale's
        // country; its click listener is still attached below.
        if(LanguageUtil.getLanguage().getCountry().equals(LanguageUtil.ENGLISH.getCountry())){
            findViewById(R.id.region_rlt).setVisibility(View.GONE);
        }
        findViewById(R.id.region_rlt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectRegionAlertView regionAlert = new SelectRegionAlertView().builder(PersonalProfileActivity.this);
                regionAlert.reloadRegion(userParam.area);
                regionAlert.show();
                regionAlert.setCallBack(new SelectRegionAlertView.CallBackListener() {
                    @Override
                    public void sureClick(String province, String city) {
                        // The area is stored as province-city but shown without the dash:
                        // "Guangdong" and "Shenzhen" become area "Guangdong-Shenzhen" and label
                        // "GuangdongShenzhen", matching how reloadUI strips dashes.
                        userParam.area = province + "-" + city;
                        regionText.setText(province + city);
                    }
                });
            }
        });
        findViewById(R.id.skip_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping discards unsaved edits, clears the home-to-profile flag and finishes
                // every activity registered with ActivityManager.
                Constants.isHomeToProfile=false;
                ActivityManager.getInstance().finishAll();
            }
        });
        findViewById(R.id.bottom_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Age, height and weight are required, and 0 means unset; gender, nickname, region
                // and avatar are not checked.
                if (userParam.age == 0 || userParam.height == 0 || userParam.weight == 0) {
                    ToastUtil.showToast(getString(com.tb.library_base.R.string.请先填写必填项));
                    return;
                }
                showAlert();
                new HttpManager().updateUserInfo(userParam, UserResponseBean.class, new HttpManager.CommonCallBack<UserResponseBean>() {
                    @Override
                    public void onResponse(UserResponseBean bean) {
                        if (bean.success) {
                            // The shared user bean is replaced on the callback's thread, while the
                            // dialog, toast and finishAll run through runOnUiThread.
                            Constants.userBean = bean.data;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissAlert();
                                    ToastUtil.showToast(getString(com.tb.library_base.R.string.设置成功));
                                    ActivityManager.getInstance().finishAll();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure() {
                        // A failure only removes the loading alert; userParam keeps its edits so
                        // the user can submit again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissAlert();
                            }
                        });
                    }
                });

            }
        });
        // Prefill runs last, after every listener and userParam exist.
        reloadUI();
    }

    private void showChoose() {
        SelectPictureAlert selectPictureAlert = new SelectPictureAlert().builder(PersonalProfileActivity.this);
        selectPictureAlert.show();
        selectPictureAlert.setCallBack(new SelectPictureAlert.CallBackListener() {
            @Override
            public void click(int choice) {
                AvatarTool.getInstance().setActivity(PersonalProfileActivity.this);
                // Choice 0 opens the camera and 1 the album, after handing AvatarTool this
                // activity; any other value does nothing.
                if (choice == 0) {
                    AvatarTool.getInstance().openCamera();
                } else if (choice == 1) {
                    AvatarTool.getInstance().toAlbum();
                }
            }
        });
    }

    private void reloadUI() {
        // Without a cached user bean nothing is prefilled: the labels keep their layout text and
        // userParam keeps only the uid.
        if(Constants.userBean!=null){
            // womenUI runs first as the default, so a blank gender still leaves one option
            // selected and userParam.gender set.
            womenUI();
            if(!StringUtils.isEmpty(Constants.userBean.gender)){
                userParam.gender=Constants.userBean.gender;
                // Only a value equal to the one manUI writes selects the man option; any other
                // non-empty value selects the woman option.
                if(userParam.gender.equals("男")){
                    manUI();
                }else{
                    womenUI();
                }
            }
            if (!StringUtils.isEmpty(Constants.userBean.headImageUrl)) {
                setIcon(Constants.userBean.headImageUrl);
            }
            if (!StringUtils.isEmpty(Constants.userBean.nickName)) {
                nickText.setText(Constants.userBean.nickName);
                userParam.nickName = Constants.userBean.nickName;
            } else {
                nickText.setText(getString(com.tb.library_base.R.string.未填写));
            }
            // A stored 0 shows the unfilled text and leaves userParam.age at 0, so submit stays
            // blocked until an age is picked; height and weight below follow the same rule.
            if (Constants.userBean.age == 0) {
                ageText.setText(getString(com.tb.library_base.R.string.未填写));
            } else {
                ageText.setText(Constants.userBean.age+"");
                userParam.age = Constants.userBean.age;
            }
            if (Constants.userBean.height == 0) {
                heightText.setText(getString(com.tb.library_base.R.string.未填写));
            } else {
                heightText.setText(Constants.userBean.height+"cm");
                userParam.height= Constants.userBean.height;
            }
            if (Constants.userBean.weight == 0) {
                weightText.setText(getString(com.tb.library_base.R.string.未填写));
            } else {
                weightText.setText(Constants.userBean.weight+"kg");
                userParam.weight = Constants.userBean.weight;
            }
            //地区
            if(!StringUtils.isEmpty(Constants.userBean.area)){
                // Dashes are removed for display, so "Guangdong-Shenzhen" shows as
                // "GuangdongShenzhen", while userParam keeps the dashed form.
                regionText.setText(Constants.userBean.area.replace("-",""));
                userParam.area=Constants.userBean.area;
            }else{
                regionText.setText(getString(com.tb.library_base.R.string.未选择));
            }
        }

    }

    /**
     * 男用户选择
     */
    private void manUI(){
        // The chosen option gets the dark #FF333333 text and the other option the grey #FF999999;
        // the gender string written here is what reloadUI compares against.
        manImage.setImageResource(com.tb.library_base.R.drawable.pic_gender_male_sel);
        womanImage.setImageResource(com.tb.library_base.R.drawable.pic_gender_female_unsel);
        womanText.setTextColor(Color.parseColor("#FF999999"));
        manText.setTextColor(Color.parseColor("#FF333333"));
        userParam.gender="男";

    }

    /**
     * 女用户选择
     */
    private void womenUI(){
        // Mirror of manUI with the two options swapped.
        manImage.setImageResource(com.tb.library_base.R.drawable.pic_gender_male_unsel);
        womanImage.setImageResource(com.tb.library_base.R.drawable.pic_gender_female_sel);
        manText.setTextColor(Color.parseColor("#FF999999"));
        womanText.setTextColor(Color.parseColor("#FF333333"));
        userParam.gender="女";

    }


    /**
     * 加载头像
     */
    private void setIcon(String img) {
        // Callers skip empty URLs, so this guard covers only null.
        if (img == null) {
            return;
        }
        glideRequest = Glide.with(this);
        // Default options set on the RequestManager give later loads from it the default avatar as
        // a placeholder.
        RequestManager.DefaultOptions options = new RequestManager.DefaultOptions() {
            @Override
            public <T> void apply(GenericRequestBuilder<T, ?, ?, ?> builder) {
                builder.placeholder(com.tb.library_base.R.drawable.pic_default_avatar);
            }
        };

        glideRequest.setDefaultOptions(options);

        // The remote avatar is drawn through GlideCircleTransform.
        glideRequest.load(img).transform(new GlideCircleTransform(this)).into(avatarImage);
    }

    /**
     * 读取本地图片
     */
    private void reloadLocalBitmap(UserAvaterBean bean) {
        // bean is null when the request code matched neither case in onActivityResult, or when
        // AvatarTool returned nothing.
        if (bean == null) {
            return;
        }
        // The data URI header is prepended to bean.baseStr; this string is what submit uploads as
        // the new avatar.
        userParam.headImageBase64="data:image/jpeg;base64,"+bean.baseStr;
        avatarImage.setImageBitmap(bean.bitmap);
        //通过 Glide 设置图片到 ImageView
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The bitmap is also re-encoded as JPEG at quality 100 and loaded through Glide into the
        // same view, replacing the bitmap set directly above.
        bean.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        byte[] byteArray = outputStream.toByteArray();
        if (byteArray != null) {
            glideRequest = Glide.with(this);
            glideRequest.load(byteArray).into(avatarImage);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; a camera capture is read through uploadCapture
        // and an album pick through imageUpload with the returned intent.
        if (resultCode == RESULT_OK) {
            UserAvaterBean bean=null;
            switch (requestCode) {
                case Constants.REQUEST_CAPTURE:
                    bean=AvatarTool.getInstance().uploadCapture(this);
                    break;
                case Constants.IMAGE_REQUEST_CODE:
                    bean=AvatarTool.getInstance().imageUpload(data);
                    break;
            }
            reloadLocalBitmap(bean);
        }
    }
    public void alertPermission(int requestCode) {
        // The alert instance is reused; only its texts and callback change per call.
        if (permissionAlert == null) {
            permissionAlert = new PermissionAlert().builder(PersonalProfileActivity.this);
        }
        // The request code picks both the explanation texts and which permission sureClick
        // requests; any other code keeps the previous texts and makes sureClick do nothing.
        if (requestCode == Constants.CameraRequestCode) {
            permissionAlert.setTitle(getString(com.tb.library_base.R.string.访问相机权限), getString(com.tb.library_base.R.string.用于超声美容仪护理使用_更换头像图片_具体请在隐私政策中查看));
        } else if (requestCode == Constants.IMAGE_REQUEST_CODE) {
            permissionAlert.setTitle(getString(com.tb.library_base.R.string.访问相册权限), getString(com.tb.library_base.R.string.用于访问您手机中的照片_实现以下功能_自定义更换头像_说明书下载到本地_具体请在隐私政策中查看));
        }
        permissionAlert.setCallBack(new PermissionAlert.CallBackListener() {
            @Override
            public void sureClick() {
                if (requestCode == Constants.CameraRequestCode) {
                    CommonUtil.requestCameraPermission(PersonalProfileActivity.this);
                } else if (requestCode == Constants.IMAGE_REQUEST_CODE) {
                    CommonUtil.requestAlbumPermission(PersonalProfileActivity.this);
                }
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The reply time is stored so that it can be compared with Constants.requestTime below.
        Constants.resultTime = System.currentTimeMillis();
        for (int i = 0; i < grantResults.length; i++) {
            // The first entry that is not denied dismisses the explanation alert and ends the
            // loop.
            if (grantResults[i] != PackageManager.PERMISSION_DENIED) {
                dismissPermissionAlert();
                break;
            }
            // For a denied entry, a reply within 200 ms of the request opens the app settings page
            // and the loop continues; otherwise the explanation is shown again for the same code
            // and the method returns. For example, requestTime 5000 and resultTime 5120 give 120,
            // so settings open, while 5300 gives 300, so the alert is shown again.
            if ((Constants.resultTime - Constants.requestTime) < 200) {
                toSettingPage();
            } else {
                if (requestCode == Constants.CameraRequestCode) {
                    alertPermission(Constants.CameraRequestCode);
                    return;
                } else if (requestCode == Constants.IMAGE_REQUEST_CODE) {
                    alertPermission(Constants.IMAGE_REQUEST_CODE);
                    return;
                }
            }
        }
        // Reached after a grant ends the loop, after denied entries that opened settings, or with
        // empty results; the picker opens only if the avatar permissions now check out.
        if(CommonUtil.checkAvatarPremission(PersonalProfileActivity.this,false)){
            showChoose();
        }
    }
    /**
     * 前往设置页
     */
    private void toSettingPage() {
        Intent intent = new Intent();
        // Opens the system app-details settings for this package through a package: URI.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
        startActivity(intent);
    }

    private void dismissPermissionAlert() {
        if (permissionAlert != null) {
            permissionAlert.dismiss();
        }
        // Nulling the field makes the next alertPermission build a new alert.
        permissionAlert = null;
    }
}

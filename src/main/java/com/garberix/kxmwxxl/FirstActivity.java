/*
 * Shows a logo screen, then lets the user into SplashActivity only once a stored privacy-consent
 * flag is set. onCreate waits 3600 ms on the main-thread Handler and calls
 * show_PrivacyPolicy_First, which reads the flag from the HS_data preferences. A stored true goes
 * straight to go_To_Game_Activity; otherwise a dialog that cannot be cancelled asks the user to
 * agree or quit. Agreeing writes the flag and takes the same navigation path, so later launches
 * skip the dialog. Every delayed step except the final exit delay runs through Main_Thread, whose
 * pending work onDestroy clears.
 */
package com.garberix.kxmwxxl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.garberix.kxmwxxl.xxl.m4399.R;

public class FirstActivity extends Activity {


    //主线程Handler
    public Handler Main_Thread = new Handler();

    //创建
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.hslogo_layout);

        System.out.println(">> ---FirstActivity--- >>");

        // Keeps the logo visible for 3600 ms before the consent check; with consent already
        // stored, SplashActivity opens after a further 1000 ms, about 4600 ms after onCreate.
        Main_Thread.postDelayed(new Runnable() {
            public void run() {

                show_PrivacyPolicy_First();

            }
        }, 3600);
    }

    //销毁
    @Override
    protected void onDestroy() {

        // Pending logo and game delays die with this instance, so one destroyed by a rotation
        // neither shows the dialog nor opens SplashActivity; the recreated one waits anew.
        Main_Thread.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    public void go_To_Game_Activity(){

        // The outer runnable only posts the real navigation with a 1000 ms delay, so both steps
        // run on the main looper.
        Runnable go_To_SplashActivity = new Runnable() {
            public void run() {

                Main_Thread.postDelayed(new Runnable() {
                    public void run() {

                        Intent intent = new Intent(FirstActivity.this,SplashActivity.class);

                        startActivity(intent);

                        // Finishing after startActivity removes this activity from the back stack,
                        // so Back in SplashActivity does not return to the logo.
                        FirstActivity.this.finish();

                    }
                }, 1000);
            }
        };

        Main_Thread.post(go_To_SplashActivity);
    }


    public void show_PrivacyPolicy_First(){

        // The file name and key must match those the agree button writes; a missing key reads as
        // false, so a fresh install shows the dialog.
        SharedPreferences sharedPreferences= this.getSharedPreferences("HS_data", Context.MODE_PRIVATE);

        boolean isPrivacyPolicy = sharedPreferences.getBoolean("PrivacyPolicy",false);

        if(isPrivacyPolicy){

            go_To_Game_Activity();

        }else{

            show_PrivacyPolicy_With_Two_Button();
        }
    }
    
    /**
     * Builds and shows the dialog inside a runnable posted to Main_Thread, so it appears from the
     * main looper.
     */
    public void show_PrivacyPolicy_With_Two_Button(){

        Runnable show_PrivacyPolicy = new Runnable() {
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(FirstActivity.this);

                builder.setTitle("【隐私协议】");

                builder.setMessage("\n本游戏尊重并保护所有使用服务用户的个人隐私权。为满足相关法律法规政策及相关主管部门的要求和为了给您提供更准确、更有个性化的服务，本游戏会按照本隐私权政策的规定获取您的个人信息。但本游戏将以高度的勤勉、审慎义务对待这些信息。除本隐私权政策另有规定外，在未征得您事先许可的情况下，本游戏不会将这些信息对外披露或向第三方提供。本游戏会不时更新本隐私权政策。您在同意本游戏服务使用协议之时，即视为您已经同意本隐私权政策全部内容。本隐私权政策属于本游戏服务使用协议不可分割的一部分。\n\n\n1.适用范围\n\na)为保障您正常使用本游戏的服务，维护游戏基础功能的正常运行，优化游戏产品性能，提升您的游戏体验并保障您的账号安全，本游戏会收集并记录的您的手机信息，包括但不限于您的设备名称、设备类型和版本、系统版本、网络类型、使用时间、使用时长、位置信息、软硬件特征信息等数据；\n\n\n2.隐私权限说明\n\na)为了向您提供和持续优化定制化的服务或广告，本游戏将收集和处理以下的信息，并仅在上述目的范围内与广告合作伙伴共享;\n\nb)读取设备信息权限，为了评估游戏与您的设备之间的兼容性，以便提供顺畅的游戏服务，需要获取设备的信息，包括设备标识符、IMEI、MAC地址、机型、品牌、App包名、App版本号、设备分辨率及像素密度；\n\nc)读取网络信息权限，为了提供和优化服务或广告，需要获取网络信息，包括网络连接状态、接入网络的方式和类型、IP地址；\n\nd)读写外部存储权限:为确保您游戏安全以及账号的安全和保存玩家当前的游戏数据并存储，需要读写外部存储权限，包含修改/删除SD卡中的内容、读取SD卡上的内容权限；\n\ne)读取位置权限，为了实现广告内容精准多样化，需要授权所使用设备中的位置权限，包括精确位置和大概位置；\n\nf)读取录音权限：如果游戏有声控功能，则需要通过手机或耳机的麦克风录制声音。如无声控功能，则不会请求录音权限；\n\ng)除上述信息外，本游戏还会收集账号ID，以用来为您提供更加个性化的服务或广告，账号ID数据不会共享给广告合作伙伴；\n\nh)上述数据将会传输并保存至中华人民共和国境内的服务器，保存期限为2年，超出这一保留时间后将删除，但法律法规另有要求除外；\n\ng)如果您不同意我们采集上述信息，或不同意调用相关手机权限或功能，本游戏将无法正常运行。您可通过卸载或退出本游戏来终止数据收集及上传；\n\n\n3.第三方平台的SDK说明\n\na)为提供游戏服务功能，游戏可能需要接入以下第三方平台的SDK，第三方平台SDK基于运营的需要将收集您的部分个人信息，第三方平台SDK信息如下：\n\nb)友盟统计SDK，为了统计和分析产品的使用，提供更好的优化加建议，需要获取设备信息，网络信息；\n\nc)渠道联运SDK，为了实现游戏安装、满足基础游戏服务功能、保证游戏正常运行，需要获取设备信息，网络信息，读写外部存储；\n\nd)渠道广告SDK，为了提供更准确、更有个性化的广告服务，需要设备信息，网络信息，位置信息，读写外部存储；\n\ne)加固SDK，为了防止本游戏被反编译、调试、破解、二次打包和内存截取，本游戏使用了加固服务，需要设备信息，设备标识符，网络信息，系统版本；\n\nf)游戏SDK，为了统计分析游戏的使用状况，并排查崩溃原因，减少崩溃情况，以不断改进优化产品，需要获取设备信息，网络信息；\n\n\n4.个人信息说明\n\na)本游戏不会将您的信息抛露给不受信任的第三方；\n\nb)根据法律的有关规定，或者行政或司法机构的要求，向第三方或者行政、司法机构披露；\n\nc)如您出现违反中国有关法律、法规或者相关规则的情况，需要向第三方披露；\n\n\n5.个人信息安全\n\na)如果在使用本游戏网络服务进行网上交易时，您不可避免的要向交易对方或潜在的交易对方披露自己的个人信息，如联络方式或者邮政地址。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息泄密，请您立即联络本游戏客服，以便本游戏采取相应措施；\n\n\n6.个人信息的访问与更正\n\na) 除法律法规另有规定之外，您有权行使数据访问权。当您发现我们处理关于您的个人信息有错误或者您有其他修改、补充需求时，您也有权要求或自行予以更正，您可以访问相关产品/服务或者联系客服，我们会尽快给您回复和修改；\n\n\n7.个人信息的删除\n\na)在以下情形中，您可以向提出删除个人信息的请求：\n\nb)如果处理个人信息的行为违反相关的法律法规；\n\nc)如果收集、使用您的个人信息，却未征得您的同意；\n\nd)如果您不再使用的产品及/或服务，或者您注销了相关账号；\n\ne)若决定响应您的删除请求，还将同时通知从获得您的个人信息的实体，要求其及时删除，除非法律法规另有规定或这些实体已获得您的独立授权，您可以访问相关产品/服务或者联系客服，我们会尽快给您回复和删除；\n\n\n8.投诉举报与建议\n\n如果您有任何疑问，麻烦及时和我们联系，我们会在15天以内给您答复。\n\n联系邮箱 : support@mail.example\n\n\n2020年10月12日");

                // Back and outside taps cannot dismiss the dialog, so the user must pick one of
                // the two buttons.
                builder.setCancelable(false);

                // The positive button quits: it first brings up the home screen with a new-task
                // HOME intent, then ends the process after 300 ms.
                builder.setPositiveButton("退出游戏", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Runnable exit_Game_Task = new Runnable() {
                            public void run() {

                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                startActivity(intent);

                                // This delay is posted on a new Handler rather than Main_Thread,
                                // so the removeCallbacksAndMessages call in onDestroy does not
                                // cancel it.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {

                                        System.exit(0);

                                        FirstActivity.this.finish();
                                    }
                                }, 300);
                            }
                        };

                        Main_Thread.post(exit_Game_Task);


                    }
                });

                // The negative button is the consent path, storing the flag before navigating.
                builder.setNegativeButton("同意，进入游戏", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        SharedPreferences sharedPreferences= FirstActivity.this.getSharedPreferences("HS_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("PrivacyPolicy", true);
                        // commit writes synchronously, so the flag is on disk before navigation
                        // starts and the next launch reads true.
                        editor.commit();

                        go_To_Game_Activity();

                    }
                });

                builder.show();
            }
        };

        Main_Thread.post(show_PrivacyPolicy);
    }

    //屏蔽返回键和Home键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so neither the logo nor the dialog can be left by going back; keys
        // other than the two listed get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            case KeyEvent.KEYCODE_HOME:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}

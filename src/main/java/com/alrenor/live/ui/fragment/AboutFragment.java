/*
 * Shows the installed version name and, when the update button is pressed, asks the server for the
 * latest version. checkUpdate shows a loading dialog, calls NetApi.checkUpdate and parses the JSON
 * string in the response data. It then either opens an UpdateDialog whose onUpdate starts
 * UpdateService with the download url, or toasts that the app is current.
 */
package com.alrenor.live.ui.fragment;

import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrenor.live.R;
import com.alrenor.live.base.BaseFragment;
import com.alrenor.live.http.NetApi;
import com.alrenor.live.http.NetCallBack;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.DataResponse;
import com.alrenor.live.service.UpdateService;
import com.alrenor.live.util.Toast;
import com.alrenor.live.widget.UpdateDialog;

import alvirix.behavior.LoadingDialog;
import alvirix.util.PackageUtils;
import alvirix.util.XLog;
import alvirix.widget.selector.SelectorButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 */

public class AboutFragment extends BaseFragment {


    @BindView(R.id.text_version)
    TextView textVersion;
    @BindView(R.id.btn_update)
    SelectorButton btnUpdate;

    @Override
    protected int getContentView() {
        return R.layout.fragment_about;
    }

    @Override
    protected void initVariable() {
        // The version name comes from the installed package and is appended to the fixed label.
        textVersion.setText("点点讲评".concat(PackageUtils.getVersionName(getActivity())));
    }

    @OnClick(R.id.btn_update)
    public void updateVersion() {
        checkUpdate();
    }


    private void checkUpdate() {
        LoadingDialog.show(getActivity(),"正在检测更新...");
        NetClient.createApi(NetApi.class)
                .checkUpdate("Vsersions.SchoolEx.Student.Android.PPlive").enqueue(new NetCallBack<DataResponse>() {
            @Override
            public void onSucceed(DataResponse response) {
                try {
                    // getData must hold a JSON object string; a missing key or wrong type throws
                    // JSONException, which is printed, and then neither dialog nor toast appears.
                    JSONObject object = new JSONObject(response.getData());
                    String versions = object.getString("versions"); // 服务器版本
                    String verName = object.getString("verName"); // 版本号
                    String url = object.getString("url"); // 下载路径
                    String content = object.getString("content"); // 更新内容
                    boolean forceUpdate = object.getBoolean("forcUpdate"); // 是否强制更新
                    // The integer version code, not the version name, is what gets compared with
                    // the server value.
                    int currentVersion = PackageUtils.getVersionCode(AboutFragment.this.getContext()); // 当前版本
                    XLog.e("app版本: " + currentVersion + "  服务器版本: " + versions);
                    // The server string is parsed as a float: for example code 12 against versions
                    // 13 gives 12 < 13.0 and shows the dialog, while 13 against 13 toasts that the
                    // app is current.
                    if (currentVersion < Float.valueOf(versions)) {
                        // The url is captured from this response, so each check's dialog downloads
                        // its own url.
                        UpdateDialog updateDialog = new UpdateDialog(AboutFragment.this.getActivity()) {
                            @Override
                            public void onUpdate() {
                                UpdateService.start(AboutFragment.this.getActivity(),url);
                            }
                        };
                        // Force mode is applied before the body is set and the dialog shown.
                        if (forceUpdate) {
                            updateDialog.forceUpdate();
                        }
                        updateDialog.setBody("最新版本:".concat(verName), content);
                        updateDialog.show();
                    } else {
                        Toast.show("当前是最新版本");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A network failure has no visible effect in this fragment.
            @Override
            public void onFailure() {

            }
        });
    }
}

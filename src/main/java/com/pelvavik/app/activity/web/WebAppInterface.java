/*
 * Links a web page to native features in both directions. Methods marked @JavascriptInterface are
 * called by page script on a thread other than the UI thread, so each one posts its work to the
 * WebView's UI thread. There it opens activities, popups, sharing, the gallery or the location
 * service. The QX* methods go the other way: they call named page functions through "javascript:"
 * URLs. Location fixes reach the page only while the listener built in the constructor is
 * registered and the host activity is the topmost one.
 */
package com.pelvavik.app.activity.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.yancy.gallerypick.config.GalleryConfig;
import com.yancy.gallerypick.config.GalleryPick;
import com.yancy.gallerypick.utils.FileUtils;
import com.pelvavik.app.MApplication;
import com.pelvavik.app.R;
import com.pelvavik.app.activity.LoginActivity;
import com.pelvavik.app.activity.MainWebActivity;
import com.pelvavik.app.activity.QrProduceActivity;
import com.pelvavik.app.activity.ScanActivity;
import com.pelvavik.app.activity.WebActivity;
import com.pelvavik.app.base.BaseWebActivity;
import com.pelvavik.app.model.PositionInfo;
import com.pelvavik.app.utils.ActivityCollector;
import com.pelvavik.app.utils.GlideImageLoader;
import com.pelvavik.app.utils.ToastSet;
import com.pelvavik.app.utils.Tools;
import com.pelvavik.app.utils.WebFunction;
import com.pelvavik.app.view.BottomPopupWindow;
import com.pelvavik.app.view.ConfirmPopupWindow;
import com.pelvavik.app.view.SelectLoginPopupWindow;

import java.math.BigDecimal;
import java.util.ArrayList;

public class WebAppInterface {

	/**
	 * Host activity: starts child activities, anchors popups and receives results through
	 * presentActivity request codes.
	 */
	private BaseWebActivity mActivity;

	private WebView mWebView;

	/**
	 * Only one confirm popup exists at a time; CallPhone dismisses the old one before it makes a
	 * new one.
	 */
	private ConfirmPopupWindow mConfirmPopupWindow;

	private BottomPopupWindow mBottomPopupWindow;

	private SelectLoginPopupWindow mSelectLoginPopupWindow;

	/**
	 * Built once in the constructor, so registerListener and unregisterListener pass the same
	 * instance to the location service.
	 */
	private BDLocationListener mBdLocationListener;


	public WebAppInterface(BaseWebActivity activity, WebView webView) {
		mActivity = activity;
		mWebView = webView;
		// Gallery setup: one picture at a time, 1:1 crop to 500×500, a camera entry, and files
		// stored under "/Gallery/pelvavik". ClearCache clears the same folder, so keep the two
		// paths matching.
		mGalleryConfig = new GalleryConfig.Builder()
				.imageLoader(new GlideImageLoader()) // ImageLoader 加载框架（必填）
				.provider("com.pelvavik.app.fileprovider")// provider (必填)
				.multiSelect(false)// 多选  默认：false
				.crop(true, 1, 1, 500, 500)// 启用裁剪 (默认关闭) 比例 1:1
				.isShowCamera(true) // 启用拍照（默认关闭）
				.filePath("/Gallery/pelvavik") // 图片存放路径
				.build();
		mBdLocationListener = new BDLocationListener() {

			@Override
			public void onReceiveLocation(final BDLocation bdLocation) {
				// Drops the fix unless the host is alive and is the last entry in
				// ActivityCollector.activities. Only the visible page gets coordinates, and an
				// empty or null list also drops the fix.
				if (mActivity == null || mActivity.isFinishing() || ActivityCollector.activities == null
						|| ActivityCollector.activities.size() <= 0
						|| ActivityCollector.activities.get(ActivityCollector.activities.size() - 1) != mActivity) {
					return;
				}
				// Posting keeps the location stop and the loadUrl call on the WebView's UI thread.
				mWebView.post(new Runnable() {
					@Override
					public void run() {
						((MApplication) mActivity.getApplication()).locationService.stop();
						// Stopping first means each Location() call delivers at most one fix; a
						// null result sends nothing to the page.
						PositionInfo positionInfo = onLocation(bdLocation);
						if (positionInfo != null) {
							try {
								// BigDecimal.valueOf prints plain digits where Double.toString
								// would use an exponent. For example, 0.0005 is sent as "0.00050"
								// instead of "5.0E-4".
								mWebView.loadUrl("javascript:QXLoction('"
										+ BigDecimal.valueOf(positionInfo.getLatitude()) + "','"
										+ BigDecimal.valueOf(positionInfo.getLongitude()) + "')");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

			@Override
			public void onConnectHotSpotMessage(String hotSpotMessage, int hotSpotState) {
			}
		};
	}

	/**
	 * Returns null for a null fix or for any location type other than GPS, network or offline. For
	 * those three types it copies the coordinates and the address parts.
	 */
	public static PositionInfo onLocation(BDLocation bdLocation) {
		PositionInfo positionInfo = null;
		if (bdLocation != null) {
			positionInfo = new PositionInfo();
			if (bdLocation.getLocType() == BDLocation.TypeGpsLocation
					|| bdLocation.getLocType() == BDLocation.TypeNetWorkLocation
					|| bdLocation.getLocType() == BDLocation.TypeOffLineLocation) {
				positionInfo.setLongitude(bdLocation.getLongitude());
				positionInfo.setLatitude(bdLocation.getLatitude());
				positionInfo.setProvincesName(bdLocation.getProvince());
				positionInfo.setCityName(bdLocation.getCity());
				positionInfo.setDistrict(bdLocation.getDistrict());
				positionInfo.setStreet(bdLocation.getStreet());
				positionInfo.setAddr(bdLocation.getAddrStr());
			} else if (bdLocation.getLocType() == BDLocation.TypeServerError) {
				positionInfo = null;
			} else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
				positionInfo = null;
			} else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
				positionInfo = null;
			} else {
				positionInfo = null;
			}
		}
		return positionInfo;
	}

	/**
	 * Call this to stop deliveries to this bridge. Location() results arrive only between
	 * registerListener and this call.
	 */
	public void unregisterListener() {
		((MApplication) mActivity.getApplication()).locationService.unregisterListener(mBdLocationListener);
	}

	public void registerListener() {
		((MApplication) mActivity.getApplication()).locationService.registerListener(mBdLocationListener);
	}

	/**
	 * Returns an empty string when the platform is null, is not one of those checked, or its app
	 * is installed. The circle variant is checked against the base app, and QZONE against QQ.
	 */
	public String isInstallError(SHARE_MEDIA platform) {
		String errorDesc = "";
		if (platform != null) {
			UMShareAPI umShareAPI = UMShareAPI.get(mActivity);
			if (platform == SHARE_MEDIA.WEIXIN
					|| platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
				if (!umShareAPI.isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
					errorDesc = "没有安装微信";
				}
			} else if (platform == SHARE_MEDIA.QQ
					|| platform == SHARE_MEDIA.QZONE) {
				if (!umShareAPI.isInstall(mActivity, SHARE_MEDIA.QQ)) {
					errorDesc = "没有安装QQ";
				}
			} else if (platform == SHARE_MEDIA.SINA) {
				if (!umShareAPI.isInstall(mActivity, SHARE_MEDIA.SINA)) {
					errorDesc = "没有安装新浪微博";
				}
			}
		}
		return errorDesc;
	}

	/**
	 * 打开登录页面
	 */
	@JavascriptInterface
	public void NeedLogin() {
		// LoginActivity is opened with LOGIN_REQUEST so the host activity receives its result;
		// QXLoginSuccess is how a uid and token get to the page.
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mActivity, LoginActivity.class);
				mActivity.presentActivity(intent, BaseWebActivity.LOGIN_REQUEST);
			}
		});
	}

	private GalleryConfig mGalleryConfig;

	@JavascriptInterface
	public void CallPhone(final String phone) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// Dismisses any popup still showing before the field is replaced, so an old window
				// is never left unreachable.
				if (mConfirmPopupWindow != null && mConfirmPopupWindow.isShowing()) {
					mConfirmPopupWindow.dismiss();
				}
				// A null or empty phone shows only the "呼叫:" label, but the call button still
				// passes the original value on.
				mConfirmPopupWindow = new ConfirmPopupWindow(mActivity, "确认拨打电话?", "呼叫:" + (TextUtils.isEmpty(phone) ? "" : phone), "呼叫", "取消");
				mConfirmPopupWindow.setPopupWindowListener(new ConfirmPopupWindow.PopupWindowListener() {
					@Override
					public void left(ConfirmPopupWindow confirmPopupWindow) {
						WebFunction.callPhone(mActivity, phone);
					}

					@Override
					public void right(ConfirmPopupWindow confirmPopupWindow) {
						confirmPopupWindow.dismiss();
					}
				});
				// Anchored to the activity's content root and centred on screen.
				mConfirmPopupWindow.showAtLocation((View) mActivity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
			}
		});
	}

	@JavascriptInterface
	public void SendMessage(final String phone) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				WebFunction.doSendSMSTo(mActivity, phone, "");
			}
		});
	}

	/**
	 * 发送邮件
	 */
	@JavascriptInterface
	public void SendMail(final String email) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				WebFunction.sendEmails(mActivity, email);
			}
		});
	}

	/**
	 * 关闭当前页面
	 */
	@JavascriptInterface
	public void Close_CurrentPage() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// The main page never closes itself; this call works only from pushed pages such
				// as WebActivity.
				if (!(mActivity instanceof MainWebActivity)) {
					mActivity.popActivity();
				}
			}
		});
	}

	/**
	 * 打开一个新的页面
	 */
	@JavascriptInterface
	public void New_OpenPageWithURL(final String url) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mActivity, WebActivity.class);
				// WebActivity reads this SKIP_URL extra in onCreate to choose the page it loads.
				intent.putExtra(BaseWebActivity.SKIP_URL, url);
				mActivity.pushActivity(intent);
			}
		});
	}

	/**
	 * 分享
	 */
	@JavascriptInterface
	public void ShareTitleContentShareUrl(final String title, final String content, final String url) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				ArrayList<SHARE_MEDIA> shareItem = new ArrayList<>();
				if (!TextUtils.isEmpty("YOUR_WECHAT_APP_ID")) {
					shareItem.add(SHARE_MEDIA.WEIXIN);
					shareItem.add(SHARE_MEDIA.WEIXIN_CIRCLE);
				}
				if (!TextUtils.isEmpty("YOUR_SINA_APP_KEY")) {
					shareItem.add(SHARE_MEDIA.SINA);
				}
				if (!TextUtils.isEmpty("YOUR_QQ_APP_KEY")) {
					shareItem.add(SHARE_MEDIA.QQ);
					shareItem.add(SHARE_MEDIA.QZONE);
				}
				// The share sheet opens only when at least one platform was added; with none, the
				// call does nothing.
				if (shareItem.size() > 0) {
					UMWeb web = new UMWeb(url);
					web.setTitle(title);
					web.setDescription(content);
					// The launcher icon is the thumbnail for every shared link.
					web.setThumb(new UMImage(mActivity, R.mipmap.ic_launcher));
					new ShareAction(mActivity)
                        .withMedia(web)
                        .setDisplayList(shareItem.toArray(new SHARE_MEDIA[shareItem.size()]))
                        .setCallback(new UMShareListener() {
                            @Override
                            public void onStart(SHARE_MEDIA share_media) {

                            }

                            @Override
                            public void onResult(SHARE_MEDIA share_media) {
                                ToastSet.showText(mActivity, share_media + "分享成功");
                            }

                            @Override
                            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                                // On failure, checks whether the platform's app is missing, to
                                // give a specific message instead of a generic one.
                                String errorDesc = isInstallError(share_media);
                                if (TextUtils.isEmpty(errorDesc)) {
                                    ToastSet.showText(mActivity, share_media + "分享失败");
                                } else {
                                    ToastSet.showText(mActivity, "分享失败," + errorDesc);
                                }
                            }

                            @Override
                            public void onCancel(SHARE_MEDIA share_media) {
                                ToastSet.showText(mActivity, share_media + "分享取消");
                            }
                        })
                        .open();
				}
			}
		});
	}

	/**
	 * 支付
	 */
	@JavascriptInterface
	public void QuickpaymentWithTypeAndOrderno(final String payType, final String orderNo) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// Payment is handled entirely by the host activity with the page's type and order
				// number.
				mActivity.pay(payType, orderNo);
			}
		});
	}

	@JavascriptInterface
	public void ShowCamera() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				if (mBottomPopupWindow != null && mBottomPopupWindow.isShowing()) {
					mBottomPopupWindow.dismiss();
				}
				// Item order matters: position 0 opens the camera and position 1 opens the album.
				mBottomPopupWindow = new BottomPopupWindow(mActivity, new ArrayList<String>() {
					{
						add("相机");
						add("相册");
					}
				});
				mBottomPopupWindow.setOnPopupWindowListener(new BottomPopupWindow.OnPopupWindowListener() {
					@Override
					public void onPopupWindowClickItem(int position) {
						if (position == 0) {
							// Both choices use request code 1995, so the host handles their
							// results in one place.
							GalleryPick.getInstance().setGalleryConfig(mGalleryConfig).openCamera(mActivity, 1995);
						} else if (position == 1) {
							mGalleryConfig.getBuilder().isOpenCamera(false).build();
							GalleryPick.getInstance().setGalleryConfig(mGalleryConfig).open(mActivity, 1995);
						}
					}
				});
				mBottomPopupWindow.showAtLocation((View) mActivity.findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
			}
		});
	}

	@JavascriptInterface
	public void Location() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				((MApplication) mActivity.getApplication()).locationService.stop();
				((MApplication) mActivity.getApplication()).locationService.start();
			}
		});
	}

	@JavascriptInterface
	public void CreatQRCodeAndIconUrl(final String url, final String iconUrl) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mActivity, QrProduceActivity.class);
				intent.putExtra(QrProduceActivity.QR_CODE_URL, url);
				intent.putExtra(QrProduceActivity.QR_LOGO_URL, iconUrl);
				// Started without a request code, so no result comes back to the page.
				mActivity.presentActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void ScanQRCode() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(mActivity, ScanActivity.class);
				// QR_REQUEST tags the scan result for the host; QXScanEnd passes the outcome and
				// content to the page.
				mActivity.presentActivity(intent, BaseWebActivity.QR_REQUEST);
			}
		});
	}

	@JavascriptInterface
	public void OpenRefresh() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mActivity.openRefresh();
			}
		});
	}

	@JavascriptInterface
	public void CloseRefresh() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mActivity.closeRefresh();
			}
		});
	}

	@JavascriptInterface
	public void GetDeviceinfo() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// QXDeviceinfo posts its own work again, so the page receives the reply on a later
				// UI-thread turn.
				QXDeviceinfo();
			}
		});
	}

	@JavascriptInterface
	public void ClearCache() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// Clears crop files in the same folder that mGalleryConfig writes to.
				FileUtils.clearCropFile("/Gallery/pelvavik");
				ToastSet.showText(mActivity, "清理完成");
			}
		});
	}

	@JavascriptInterface
	public void OpenSystemBrowser(final String url) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// An empty URL shows the error toast and never builds an intent.
				if (TextUtils.isEmpty(url)) {
					ToastSet.showText(mActivity, R.string.web_load_error);
					return;
				}
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				// If no app can open the URI, ActivityNotFoundException is caught and shown as the
				// same error toast.
				try {
					mActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					ToastSet.showText(mActivity, R.string.web_load_error);
				}
			}
		});
	}

	@JavascriptInterface
	public void OpenBaiDuMap(final String beginAddress, final String beginLat, final String beginLng, final String endAddress, final String endLat, final String endLng) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// Checks that the map app's package is installed; if not, a toast is shown and no
				// intent is sent.
				boolean isBaiDuMap = Tools.isAvilible(mActivity, "com.baidu.BaiduMap");
				if (isBaiDuMap) {
					Intent intent = new Intent();
					intent.setData(Uri.parse("baidumap://map/direction?origin=latlng:" + beginLat + "," + beginLng + (TextUtils.isEmpty(beginAddress) ? "" : ("|name:" + beginAddress)) + "&destination=latlng:" + endLat + "," + endLng + (TextUtils.isEmpty(endAddress) ? "" : ("|name:" + endAddress))));
					mActivity.startActivity(intent);
				} else {
					ToastSet.showText(mActivity, "没有安装百度地图");
				}
			}
		});
	}

	// 转义后放入 JS 单引号字符串，null 仍输出 "null"
	private static String escapeJs(String value) {
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again. For example, it's becomes it\'s.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Both values are escaped before they are placed inside the single-quoted JS arguments.
	 */
	public void QXLoginSuccess(final String uid, final String accessToken) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				mWebView.loadUrl("javascript:QXLoginSuccess('" + escapeJs(uid) + "','" + escapeJs(accessToken) + "')");
			}
		});
	}

	public void QXEndPay(final String result) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// Sends the result string to the page's QXEndPay function.
				mWebView.loadUrl("javascript:QXEndPay('" + escapeJs(result) + "')");
			}
		});
	}

	public void QXGetImageWithPath(final String path) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// Sends the escaped image path to the page's QXGetImageWithPath function.
				mWebView.loadUrl("javascript:QXGetImageWithPath('" + escapeJs(path) + "')");
			}
		});
	}

	public void QXScanEnd(final boolean isSuccess, final String scanContent) {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// The boolean reaches the page as the string 'true' or 'false', not as a JS
				// boolean.
				mWebView.loadUrl("javascript:QXScanEnd('" + isSuccess + "','" + escapeJs(scanContent) + "')");
			}
		});
	}

	public void QXDeviceinfo() {
		mWebView.post(new Runnable() {
			@Override
			public void run() {
				// 手机型号
				String model = Build.MODEL;
				//手机系统版本
				String versionRelease = Build.VERSION.RELEASE;
				// Model and release are joined by a hyphen; model "X1" with release "9" sends
				// 'X1-9'.
				mWebView.loadUrl("javascript:QXDeviceinfo('" + model+ "-" + versionRelease + "')");
			}
		});
	}

}

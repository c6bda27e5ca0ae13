/*
 * Lets the logged-in user pick a new avatar. The gallery picker opens on first creation, and the
 * chosen image is decoded, written as a JPEG into the cache directory and uploaded through
 * UserManager. On success, the in-memory user gets the new bitmap, the disk cache entry for the
 * avatar address is removed, and the address goes back to the caller in the "url" extra. A
 * cancelled pick closes silently, and every other failure shows a toast and finishes.
 */
package com.galnolia.cantonlife;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Window;

import com.galnolia.cantonlife.entity.ResultInfo;
import com.galnolia.cantonlife.entity.UserInfo;
import com.galnolia.cantonlife.manager.Listener;
import com.galnolia.cantonlife.manager.UserManager;
import com.galnolia.cantonlife.util.LogUtils;
import com.galnolia.cantonlife.util.Public;
import com.galnolia.cantonlife.util.QLAsyncImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选择头像：从相册选图，保存为 JPEG 后上传，成功后以结果码 3 返回
 */
public class PhotoActivity extends Activity {
	private static final int PICK_IMAGE = 1;
	/** 返回给 PersonInfoActivitiy 的结果码 */
	private static final int RESULT_AVATAR = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// A recreated activity still receives the pending pick result, so launching only on first
		// creation avoids opening a second picker.
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_PICK);
			pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(pick, PICK_IMAGE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK_IMAGE) {
			return;
		}
		// A cancelled or empty pick closes the screen without any message.
		if (resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		UserInfo userInfo = UserManager.getInstance().getLastLoginUserInfo();
		if (userInfo == null) {
			Public.showToas(this, "请先登录");
			finish();
			return;
		}
		Bitmap bitmap = decode(data.getData());
		if (bitmap == null) {
			Public.showToas(this, "图片读取失败");
			finish();
			return;
		}
		// There is one file per user id, so each upload overwrites the previous file. For example,
		// user 42 gives avatar_42.jpg.
		String fileName = "avatar_" + userInfo.getId() + ".jpg";
		File file = new File(getCacheDir(), fileName);
		if (!saveJpeg(bitmap, file)) {
			Public.showToas(this, "上传失败");
			finish();
			return;
		}
		upLoad(userInfo.getId(), file, fileName, bitmap);
	}

	private void upLoad(long userId, File file, String fileName, final Bitmap bitmap) {
		// The upload callback hides this dialog in both of its branches.
		Public.showDialog(this, "正在上传头像，请稍候...");
		UserManager.getInstance().upLoad(userId, file.getAbsolutePath(), fileName,
				new Listener<Integer, ResultInfo>() {
					@Override
					public void onCallBack(Integer status, ResultInfo reply) {
						Public.hideDialog();
						// Only status 2 counts as success; any other value takes the failure
						// branch.
						if (status == 2) {
							// The user is looked up again here rather than reusing the earlier
							// reference, because it may have changed while the upload ran.
							UserInfo current = UserManager.getInstance().getLastLoginUserInfo();
							if (current != null) {
								current.setBitmap(bitmap);
							}
							// 头像地址不变，丢弃旧头像的磁盘缓存
							if (reply.getUrl() != null) {
								QLAsyncImage.getCacheFile(PhotoActivity.this, reply.getUrl()).delete();
							}
							Intent result = new Intent();
							result.putExtra("url", reply.getUrl());
							setResult(RESULT_AVATAR, result);
						} else {
							Public.showToas(PhotoActivity.this, "上传失败");
						}
						// On failure no result is set, so the caller receives the default
						// RESULT_CANCELED.
						finish();
					}
				});
	}

	/**
	 * Returns null when the stream cannot be opened, the data cannot be decoded, or reading
	 * throws. The stream is closed whenever it was opened.
	 */
	private Bitmap decode(Uri uri) {
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(uri);
			return is == null ? null : BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			LogUtils.e("信息", e.getMessage());
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes at JPEG quality 90 and returns compress's own success flag, or false on an I/O error.
	 * The stream is closed whenever it was opened.
	 */
	private boolean saveJpeg(Bitmap bitmap, File file) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
		} catch (IOException e) {
			LogUtils.e("信息", e.getMessage());
			return false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * Chooses an icon drawable for a download entry from its file extension and MIME type. Lookups go
 * from the extension, to the exact MIME type, to the MIME top-level type, and finally to the
 * "unknown" icon. For finished apk downloads, the icon is read from the archive through
 * PackageInfoUtils and cached by download id. Resources come from the application context captured
 * when the object is built.
 */
package com.ixvivel.browser.download;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.velbevan.pinshe.MyApplication;
import com.velbevan.pinshe.R;

import java.util.HashMap;
import java.util.Map;

public class MimeTypeImageGetter {
	Context mContext = MyApplication.getInstance();
	/**
	 * Keys are lower-case and matched exactly, so "PDF" misses here and falls through to the MIME
	 * lookup.
	 */
	Map<String, Integer> mExtToResID = new HashMap<>();
	/**
	 * Holds both full types and top-level types; getMimeTypeIcon falls back from the first to the
	 * second.
	 */
	Map<String, Integer> mMimeTypeToResID = new HashMap<>();
	MimeTypeMap mimeTypeMap;
	/**
	 * Apk icons by download id for the lifetime of this object; the fallback icon is cached too,
	 * so a failed load is not retried.
	 */
	Map<Long, Drawable> mApkFileToDrawable = new HashMap<>();
	
	public MimeTypeImageGetter() {
		mExtToResID.put("unknown", R.drawable.mime_img_unknown);
		mExtToResID.put("apk", R.drawable.mime_img_apk);
		mExtToResID.put("zip", R.drawable.mime_img_zip);
		mExtToResID.put("rar", R.drawable.mime_img_zip);
		mExtToResID.put("doc", R.drawable.mime_img_word);
		mExtToResID.put("docx", R.drawable.mime_img_word);
		mExtToResID.put("wps", R.drawable.mime_img_word);
		mExtToResID.put("et", R.drawable.mime_img_excel);
		mExtToResID.put("xls", R.drawable.mime_img_excel);
		mExtToResID.put("xlsx", R.drawable.mime_img_excel);
		mExtToResID.put("ppt", R.drawable.mime_img_ppt);
		mExtToResID.put("pptx", R.drawable.mime_img_ppt);
		mExtToResID.put("pps", R.drawable.mime_img_ppt);
		mExtToResID.put("dps", R.drawable.mime_img_ppt);
		mExtToResID.put("pdf", R.drawable.mime_img_pdf);

		mMimeTypeToResID.put("audio", R.drawable.mime_img_audio);
		mMimeTypeToResID.put("video", R.drawable.mime_img_video);
		mMimeTypeToResID.put("image", R.drawable.mime_img_image);
		mMimeTypeToResID.put("text", R.drawable.mime_img_text);
		mMimeTypeToResID.put("application/pdf", R.drawable.mime_img_pdf);
		mMimeTypeToResID.put("application/vnd.android.package-archive",
				R.drawable.mime_img_apk);

	}

	private Drawable getExtensionIcon(String extension) {
		if (!TextUtils.isEmpty(extension) && mExtToResID.containsKey(extension)) {
			return mContext.getResources().getDrawable(
					mExtToResID.get(extension));
		}
		return null;
	}

	private Drawable getMimeTypeIcon(String mimeType) {
		if (TextUtils.isEmpty(mimeType))
			return null;
		if (mMimeTypeToResID.containsKey(mimeType)) {
			return mContext.getResources().getDrawable(
					mMimeTypeToResID.get(mimeType));
		} else {
			// Example: "video/mp4" is not a key, so the lookup recurses on "video".
			// "application/zip" recurses on "application", which is absent and has no slash, so it
			// yields null.
			String[] mimeParts = mimeType.split("/");
			if (mimeParts.length == 2) {
				return getMimeTypeIcon(mimeParts[0]);
			} else
				return null;
		}
	}

	public Drawable getBitmapForDownloading(String extension, String mimeType) {
		String ext_name = extension;
		if (TextUtils.isEmpty(ext_name)) {
			// With no extension given, one is derived from the MIME type so that the extension map
			// can still apply.
			ext_name = MimeTypeMap.getSingleton()
					.getExtensionFromMimeType(mimeType);
		}
		Drawable bitmap = getExtensionIcon(ext_name);
		if (bitmap == null) {
			bitmap = getMimeTypeIcon(mimeType);
		}
		if (bitmap == null) {
			bitmap = getExtensionIcon("unknown");
		}
		return bitmap;
	}

	public Drawable getBitmapForDownloaded(String extension, String mimeType,
			long id, String filePath) {
		String ext_name = extension;
		if (TextUtils.isEmpty(ext_name))
			ext_name = MimeTypeMap.getSingleton().getExtensionFromMimeType(
					mimeType);
		// Only an apk extension, given or derived, reads the icon from the file; every other type
		// shares the downloading icons.
		if ("apk".equals(ext_name)) {
			if (mApkFileToDrawable.containsKey(id))
				return mApkFileToDrawable.get(id);
			else {
				Drawable bitmap = PackageInfoUtils.getIconFromApkFile(filePath);
				if (bitmap == null) {
					bitmap = this.getExtensionIcon("unknown");
				}
				mApkFileToDrawable.put(id, bitmap);
				return bitmap;
			}
		}
		// Passes the original extension; getBitmapForDownloading derives it again from the MIME
		// type when it is empty.
		return getBitmapForDownloading(extension, mimeType);
	}

}

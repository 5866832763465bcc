/*
 * Serves the downloaded update package to other apps through a content uri whose authority is the
 * package name plus ".twoupdate". Every openFile call opens two_update.apk in the app's private
 * files directory read-only, whatever the uri path or requested mode. The query, insert, delete
 * and update methods do nothing.
 */
package com.norvefen.sdk.services;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 只向系统安装程序提供已下载的安装包（应用私有目录中的 UpdateAppService.APK_NAME），
 * 授权为 包名 + ".twoupdate"
 */
public class TwoUpdateFileProvider extends ContentProvider {

	public static String authority(Context context) {
		return context.getPackageName() + ".twoupdate";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File apk = new File(getContext().getFilesDir(), UpdateAppService.APK_NAME);
		// If no package has been downloaded yet, open throws FileNotFoundException to the reader.
		return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return "application/vnd.android.package-archive";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

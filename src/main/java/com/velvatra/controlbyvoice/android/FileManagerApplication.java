package com.velvatra.controlbyvoice.android;

import android.animation.Animator;
import android.app.Application;
import android.view.ViewConfiguration;

import b.c.a.d.a.c_2;

import com.velvatra.controlbyvoice.android.ads.InterstitialAdManager;
import com.velvatra.controlbyvoice.android.data.AppRepository;
import com.velvatra.controlbyvoice.android.ui.AnimationHelper;
import com.velvatra.controlbyvoice.android.util.StorageManager;
import com.velvatra.controlbyvoice.android.util.ThumbnailLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Process-wide Application that holds the repository, storage manager and current file selection
 * for the whole app.
 */
public class FileManagerApplication extends Application {

	/**
	 * Set in onCreate, so getInstance() returns null until onCreate has run.
	 */
	private static FileManagerApplication instance;
	private static AnimationHelper animationHelper = new AnimationHelper();
	private AppRepository repository;
	private StorageManager storage;
	private ArrayList<c_2> selectedFiles;

	public static void applyAnimation(Animator animator) {
		animationHelper.register(animator);
	}

	private void disablePermanentMenuKey() {
		try {
			ViewConfiguration vc = ViewConfiguration.get(this);
			// Reflects on a private framework field; if the field is missing or inaccessible, the
			// exception is swallowed and the call does nothing.
			Field perm = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (perm != null) {
				perm.setAccessible(true);
				perm.setBoolean(vc, false);
			}
		} catch (NoSuchFieldException ignore) {
		} catch (IllegalAccessException ignore) {
		}
	}

	public static synchronized FileManagerApplication getInstance() {
		return instance;
	}

	private void initImageLoader() {
	    b.f.a.b.e_2.b_2 icb = new b.f.a.b.e_2.b_2(this);
		// 10*1024000 evaluates to 10,240,000.
		icb.a(10*1024000);
		icb.a(ThumbnailLoader.createLoaderOption(getApplicationContext()));
		b.f.a.b.e_2 ic = icb.a();
		b.f.a.b.d_2.b().a(ic);
    }

	public AppRepository getRepository() {
		return repository;
	}
	public void setSelectedFiles(ArrayList<c_2> files){
		selectedFiles = files;
	}

	public ArrayList<c_2> getSelectedFiles(){
		return selectedFiles;
	}

	public StorageManager getStorage() {
		return storage;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		InterstitialAdManager.init(this);
		// Assigned after InterstitialAdManager.init(this), so code run inside that init still sees
		// getInstance() return null.
		instance = this;
		repository = new AppRepository();
		storage = StorageManager.getInstance(this);
		b.c.a.d.a.e.c.q.c_2.a(this).a();
		disablePermanentMenuKey();
		initImageLoader();
	}
}

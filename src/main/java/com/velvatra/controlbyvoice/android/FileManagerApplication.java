/*
 * Application subclass that builds the app-wide objects once, in onCreate, and hands them out to
 * the rest of the app. onCreate stores the running instance in a static field, creates the
 * repository and storage helper, registers notification channels, switches off the
 * permanent-menu-key flag and configures the shared ImageLoader. Other code reaches these objects
 * through getInstance and the getters, so they are null until onCreate has run. A selected-files
 * list is kept here so that it can be set and read from different places. Animators are passed to
 * one static helper that exists from class load.
 */
package com.velvatra.controlbyvoice.android;

import android.animation.Animator;
import android.app.Application;
import android.view.ViewConfiguration;

import app.fileops.notify.ProgressNotifier;
import app.media.data.model.file.MediaItem;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.velvatra.controlbyvoice.android.ads.InterstitialAdManager;
import com.velvatra.controlbyvoice.android.data.AppRepository;
import com.velvatra.controlbyvoice.android.ui.AnimationHelper;
import com.velvatra.controlbyvoice.android.util.StorageManager;
import com.velvatra.controlbyvoice.android.util.ThumbnailLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class FileManagerApplication extends Application {

	private static FileManagerApplication instance;
	/**
	 * Created when the class loads, not in onCreate, so applyAnimation works even before the
	 * application object exists.
	 */
	private static AnimationHelper animationHelper = new AnimationHelper();
	private AppRepository repository;
	private StorageManager storage;
	private ArrayList<MediaItem> selectedFiles;

	public static void applyAnimation(Animator animator) {
		animationHelper.register(animator);
	}

	/**
	 * Sets the hidden sHasPermanentMenuKey field of ViewConfiguration to false through reflection.
	 * If the field is absent or cannot be written, the exception is swallowed and nothing changes.
	 */
	private void disablePermanentMenuKey() {
		try {
			ViewConfiguration vc = ViewConfiguration.get(this);
			Field perm = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (perm != null) {
				perm.setAccessible(true);
				perm.setBoolean(vc, false);
			}
		} catch (NoSuchFieldException ignore) {
		} catch (IllegalAccessException ignore) {
		}
	}

	/**
	 * Returns the object stored by onCreate, or null if onCreate has not run yet.
	 */
	public static synchronized FileManagerApplication getInstance() {
		return instance;
	}

	private void initImageLoader() {
	    ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
		// 10 * 1024000 gives a memory cache of 10,240,000 bytes.
		builder.memoryCacheSize(10*1024000);
		// Every display call that passes no options of its own uses the thumbnail options built by
		// ThumbnailLoader.
		builder.defaultDisplayImageOptions(ThumbnailLoader.createLoaderOption(getApplicationContext()));
		ImageLoader.getInstance().init(builder.build());
    }

	public AppRepository getRepository() {
		return repository;
	}
	public void setSelectedFiles(ArrayList<MediaItem> files){
		selectedFiles = files;
	}

	public ArrayList<MediaItem> getSelectedFiles(){
		return selectedFiles;
	}

	public StorageManager getStorage() {
		return storage;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		InterstitialAdManager.init(this);
		instance = this;
		repository = new AppRepository();
		storage = StorageManager.getInstance(this);
		ProgressNotifier.create(this).createChannels();
		disablePermanentMenuKey();
		// Runs last. The shared ImageLoader needs this init before the list adapters cancel or
		// load thumbnails through it.
		initImageLoader();
	}
}

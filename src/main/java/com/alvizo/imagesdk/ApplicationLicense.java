/*
 * Bundles an Application with an optional license key and an integer mode. It holds the
 * Application only through a WeakReference, so a license never keeps it alive, and
 * getApplication() turns a cleared reference into an IllegalStateException.
 */
package com.alvizo.imagesdk;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public class ApplicationLicense {
	public final WeakReference<Application> applicationRef;
	public final String licenseKey;
	public final int licenseMode;

	public ApplicationLicense(@NonNull Application application, @Nullable String licenseKey, int licenseMode) {
		this.applicationRef = new WeakReference<>(application);
		this.licenseKey = licenseKey;
		this.licenseMode = licenseMode;
	}

	/**
	 * Throws instead of returning null once the referent has been collected.
	 */
	public Application getApplication() {
		Application application = this.applicationRef.get();
		if (application == null){
			throw new IllegalStateException("License has null Application reference");
		}
		return application;
	}

	public String getLicenseKey() {
		return this.licenseKey;
	}

	public int getLicenseMode() {
		return this.licenseMode;
	}
}

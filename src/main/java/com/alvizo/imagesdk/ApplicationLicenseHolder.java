/*
 * Process-wide holder of a single license: initialize() stores one only while none is held, so the
 * first call wins, and getLicense() returns null until then.
 */
package com.alvizo.imagesdk;

import android.app.Application;

public enum ApplicationLicenseHolder {
	INSTANCE;
	public ApplicationLicense mLicense = null;

	public synchronized ApplicationLicense getLicense() {
		return mLicense;
	}

	public void initialize(Application application, String licenseKey, int licenseMode) {
		if(mLicense == null){
			synchronized (this){
				mLicense = new ApplicationLicense(application, licenseKey, licenseMode);
			}
		}
	}
}

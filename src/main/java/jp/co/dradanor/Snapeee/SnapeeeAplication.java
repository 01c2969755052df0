/*
 * Application class whose onCreate starts Fabric with Crashlytics once the framework's own setup
 * has run.
 */
package jp.co.dradanor.Snapeee;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey="YOUR_ACRA_FORM_KEY")
/**
 * snapeeeアプリケーション
 *
 */
public class SnapeeeAplication extends Application  {

	  @Override
	  public void onCreate() {
	      super.onCreate();
	      Fabric.with(this, new Crashlytics());
	  }
}

/*
 * Builds a Context whose resources use a chosen Locale, picking the API calls by platform level,
 * so activities can pass the result to attachBaseContext.
 */
package com.renriro.service.mobilis;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {

  public LocaleContextWrapper(Context base) {
    super(base);
  }

  public static LocaleContextWrapper wrapContext(Context context, Locale locale) {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();

    // From API 24 the locale list is set on the configuration and as the process default, then a
    // new configuration context replaces the one passed in.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      configuration.setLocale(locale);
      LocaleList localeList = new LocaleList(locale);
      LocaleList.setDefault(localeList);
      configuration.setLocales(localeList);
      context = context.createConfigurationContext(configuration);

    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
      configuration.locale = locale;
      resources.updateConfiguration(configuration, resources.getDisplayMetrics());

    } else {
      configuration.setLocale(locale);
      context = context.createConfigurationContext(configuration);
    }
    return new LocaleContextWrapper(context);
  }
}

package com.valnobex.app.utils;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valnobex.app.AnalyticsApp;
import com.valnobex.app.models.Advert;

import java.util.Date;
import java.util.Map;

/**
 * Esta clase se encarga de contener las funciones
 * correspondientes al envío de datos a Analytics
 * tanto para la creación de Eventos y pantallas como para
 * la generación de las transacciones.
 *
 */
public class AnalyticsUtilities
{

	/**
	 * Esta función se llama cuando se produce un evento y es necesario
	 * registrarlo dentro de Analytics con las categorias para diferencia
	 * los términos e identificar qué pasa en cada página
	 *
	 *
	 */

	public static void sendEventToAnalytics(Activity activity, String name, String deviceType, String action) {
		Tracker t = ((AnalyticsApp) activity.getApplication()).getTracker(
				AnalyticsApp.TrackerName.APP_TRACKER);
		// Category joins device type and name, e.g. "tablet" and "home" give
		// "valnobex_app_tablet_android_home". Campaign parameters are read again from the "utmParams"
		// preference for every hit.
		t.send(new HitBuilders.EventBuilder()
				.setCategory("valnobex_app_" + deviceType + "_android_" + name)
				.setAction(action)
				.setCampaignParamsFromUrl(Utilities.getSettingsSharedPreferences("utmParams", activity))
				.build());
	}

	public static void sendScreenToAnalytics(Activity activity, String name, String deviceType) {
		Tracker t = ((AnalyticsApp) activity.getApplication()).getTracker(
				AnalyticsApp.TrackerName.APP_TRACKER);
		// The screen name is stored on the shared tracker, so it also applies to later hits sent
		// through it until it is set again.
		t.setScreenName("valnobex_app_" + deviceType + "_android_" + name);
		t.send(new HitBuilders.ScreenViewBuilder()
				.setCampaignParamsFromUrl(Utilities.getSettingsSharedPreferences("utmParams", activity))
				.build());
	}


	/**
	 * Esta función envía a Analytics un ítem y una transacción
	 * generados a partir del anuncio y la acción indicados
	 *
	 */
	public static void sendTransactionToAnalytics(String action, Advert advert, Activity activity){
		// Taken once so the item and the transaction carry the same id, which is what links them;
		// e.g. advert "123", time 1000 and action "call" give "123_1000_call".
		Long time = new Date().getTime();

		String agencyName;
		if(advert.getAgency() != null ){
			agencyName = advert.getAgency().getName();
		}
		else{
			// Adverts without an agency are reported under this fixed name.
			agencyName = "Particular";
		}
		AnalyticsUtilities.sendData(activity, new HitBuilders.ItemBuilder()
				.setTransactionId(advert.getIdAdvert() + "_" + String.valueOf(time) + "_" + action)
				.setName(agencyName)
				.setSku(advert.getIdAdvert())
				.setCategory(advert.getLocation())
				.setPrice(0.0)
				.setQuantity(1)
				.setCampaignParamsFromUrl(Utilities.getSettingsSharedPreferences("utmParams", activity))
				.build());

		AnalyticsUtilities.sendData(activity,new HitBuilders.TransactionBuilder()
				.setTransactionId(advert.getIdAdvert()+ "_" + String.valueOf(time) + "_" + action)
				.setTax(0.0)
				.setShipping(0.0)
				.setRevenue(0.0)
				.setCampaignParamsFromUrl(Utilities.getSettingsSharedPreferences("utmParams", activity))
				.build());
	}

	/**
	 * Esta función se llama para enviar el track de la
	 * información de forma generalizada
	 *
	 */
	public static void sendData(Activity activity, Map<String, String> params) {
		// Requires the activity's application to be AnalyticsApp, otherwise the cast throws.
		AnalyticsApp application = (AnalyticsApp) activity.getApplication();
		Tracker defaultTracker = application.getTracker(AnalyticsApp.TrackerName.APP_TRACKER);
		defaultTracker.send(params);
	}



}

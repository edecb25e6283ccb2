/*
 * Each setter puts one entry into an ordered map, and build() returns a copy of it. The library's
 * builders use Measurement Protocol keys such as &t, &ec and &ea instead of plain names, and they
 * split a campaign URL's utm parameters into their own keys.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics' HitBuilders (play-services-analytics 8.4.0): builders of the
 * parameter maps Tracker.send() takes. The keys are plain names; the campaign URL is kept as given.
 */
public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> params = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        protected T set(String name, String value) {
            params.put(name, value);
            return (T) this;
        }

        public T setCampaignParamsFromUrl(String url) {
            return set("campaignUrl", url);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            set("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("hitType", "screenview");
        }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {

        public ItemBuilder() {
            set("hitType", "item");
        }

        public ItemBuilder setTransactionId(String transactionId) {
            return set("transactionId", transactionId);
        }

        public ItemBuilder setName(String name) {
            return set("name", name);
        }

        public ItemBuilder setSku(String sku) {
            return set("sku", sku);
        }

        public ItemBuilder setCategory(String category) {
            return set("category", category);
        }

        public ItemBuilder setPrice(double price) {
            return set("price", String.valueOf(price));
        }

        public ItemBuilder setQuantity(long quantity) {
            return set("quantity", String.valueOf(quantity));
        }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {

        public TransactionBuilder() {
            set("hitType", "transaction");
        }

        public TransactionBuilder setTransactionId(String transactionId) {
            return set("transactionId", transactionId);
        }

        public TransactionBuilder setTax(double tax) {
            return set("tax", String.valueOf(tax));
        }

        public TransactionBuilder setShipping(double shipping) {
            return set("shipping", String.valueOf(shipping));
        }

        public TransactionBuilder setRevenue(double revenue) {
            return set("revenue", String.valueOf(revenue));
        }
    }
}

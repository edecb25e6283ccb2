/*
 * Constants shared across the app: numeric result and status codes, advert and filter type codes,
 * string keys naming screens and actions, paging and retry limits, registration types, and the
 * HTTP endpoints of the backend API. The filter type codes and the filter name strings line up in
 * the same order, and the NUM_ counts match the sizes of the code groups they describe. Every
 * endpoint in API.Uris is built by concatenating one shared domain with a path.
 */
package com.valnobex.app.commons;

public class Constants {

    public static final String VALNOBEX = "valnobex";

    /**
     * Failure states are negative and success is 0. ERROR (-1) shares its value with RESULT_OK,
     * and CORRECT (0) shares its value with OK, so comparisons must not mix codes from the two
     * groups.
     */
    public static final int NO_MORE_RESULTS = -3;
    public static final int RESULTS_NOT_FOUND = -2;
    public static final int ERROR = -1;
    public static final int CORRECT = 0;
    public static final int INCORRECT = 1;

    public static final int HTML = 2;
    public static final int OK = 0;
    public static final int RESULT_OK = -1;

    /**
     * The PREMIUM value is the string "premier", not "premium", so any matching must use the
     * constant rather than its name.
     */
    public static final String STANDARD = "standard";
    public static final String PREMIUM = "premier";
    /**
     * Advert types run from 0 to 2, which NUM_TYPE_ADVERTS (3) counts; TYPE_AD is -1, outside that
     * range, so it cannot collide with an advert type.
     */
    public static final int TYPE_ADVERT_STANDARD = 0;
    public static final int TYPE_ADVERT_PAYMENT = 1;
    public static final int TYPE_ADVERT_PREMIUM = 2;
    public static final int TYPE_AD = -1;

    public static final String TAG_TEXT = "TAG_TEXT";
    public static final String TAG_URL = "TAG_URL";
    public static final String TAG_HEX_COLOR = "TAG_HEX_COLOR";

    // types of filters
    public static final int TYPE_RANGO_SLIDER = 0;
    /**
     * Filter type codes 0 to 4 pair in order with the five name strings below, for example 2 with
     * "LISTA_MULTICHOICE"; NUM_TYPE_FILTERS (5) counts them.
     */
    public static final int TYPE_RANGO_BOTONERA = 1;
    public static final int TYPE_LISTA_MULTICHOICE = 2;
    public static final int TYPE_LISTA_SINGLECHOICE = 3;
    public static final int TYPE_CHECK = 4;
    /**
     * The stored values keep the RANGO/LISTA spelling even where the constant name says RANGE or
     * LIST, so parsed names must be compared against these values.
     */
    public static final String RANGE_SLIDER = "RANGO_SLIDER";
    public static final String RANGE_BOTONERA = "RANGO_BOTONERA";
    public static final String LIST_MULTICHOICE = "LISTA_MULTICHOICE";
    public static final String LIST_SINGLECHOICE = "LISTA_SINGLECHOICE";
    public static final String CHECK = "CHECK";
    public static final String TYPE_MAP = "type_map";
    public static final String DRAW = "drawPolygon";

    /**
     * Keys naming screens and user actions. A few values repeat: UNSUBSCRIBE and UNSUBSCRIBE_APP
     * are both "unsubscribe", and USER equals TYPE_REGISTER_USER ("user"), so those constants
     * cannot be told apart by their value.
     */
    public static final String HOME = "home";
    public static final String LIST = "list";
    public static final String LISTING = "listing";
    public static final String DETAIL = "detail";
    public static final String SORT = "sort";
    public static final String APP = "app";
    public static final String ADD = "add";
    public static final String FILTERS = "filters";
    public static final String FEATURE = "feature";
    public static final String MYALERTS = "myAlerts";
    public static final String FAVOURITE = "favourite";
    public static final String CONTACT = "contact";
    public static final String ACCESS = "access";
    public static final String EXTENDED_FILTERS = "extendedFilters";
    public static final String MYFAVOURITES = "myFavourites";
    public static final String MAP = "map";
    public static final String LOCATION_SAVED = "locationSaved";
    public static final String LOCATION_AUTOCOMPLETE = "locationAutocomplete";
    public static final String DEVELOPER = "developer";
    public static final String CREATE_ALERT = "createAlert";
    public static final String DELETE_ALERT = "deleteAlert";
    public static final String SIGN_IN = "signIn";
    public static final String REGISTER_USER = "registerUser";
    public static final String RECOVER_PASSWORD = "recoverPassword";
    public static final String EDIT_ALERT = "editAlert";
    public static final String DELETE_FAVOURITE = "deleteFavourite";
    public static final String TALK_TO_US = "talkToUs";
    public static final String USER = "user";
    public static final String LOGOUT = "logout";
    public static final String PHOTOGALLERY = "photoGallery";
    public static final String CHANGE_PASSWORD = "changePassword";
    public static final String UNSUBSCRIBE = "unsubscribe";
    public static final String HELP = "help";
    public static final String RATE_APP = "rateApp";
    public static final String SHAREAPP = "shareApp";
    public static final String LOGIN = "login";
    public static final String SHARE_DETAIL = "shareDetail";
    public static final String PHONE = "phone";
    public static final String CALL_PHONE = "phone_call";
    public static final String APPINDEXING = "appIndexing";
    public static final String UNSUBSCRIBE_APP = "unsubscribe";
    public static final String DELETE = "delete";
    public static final String LISTADS = "listAds";
    public static final String ANDROID = "android";
    public static final String TABLET = "tablet";
    public static final String SMARTPHONE = "smartphone";
    public static final String MYLOCATION = "myLocation";
    public static final String PAYMENT = "payment";
    public static final String ADS = "ads";


    public static final int FILTER_TYPE_PROPERTY = 3;
    public static final int FILTER_SUBTYPE_PROPERTY = 4;

    /**
     * Each count must change together with its code group above when a type is added or removed.
     */
    public static final int NUM_TYPE_ADVERTS = 3;
    public static final int NUM_TYPE_FILTERS = 5;

    /**
     * With 15 results per page, 40 results fill three pages, and the last one holds 10.
     */
    public static final int NUM_MAX_RETRIES = 3;
    public static final int RESULTS_PER_PAGE = 15;

    /**
     * The two values distinguish an initial filter request from a complete one.
     */
    public static final String TYPE_FILTER_INITIAL = "INITIAL";
    public static final String TYPE_FILTER_COMPLETE = "COMPLETE";

    public static final String AD_TAG_SERVICE_TYPE = "AD_TAG";
    public static final String FEATURED_ADS_SERVICE_TYPE = "FEATURED_ADS";

    public static final int SECOND_LEVEL = 2;
    public static final int THIRD_LEVEL = 3;
    /**
     * The country id is held as a String, not an int.
     */
    public static final String IDCOUNTRY = "17";

    public static final String TYPE_REGISTER_AG = "ag";
    public static final String TYPE_REGISTER_USER = "user";

    /**
     * API.Uris reuses names from the outer class, such as FILTERS, DETAIL and UNSUBSCRIBE, so a
     * bare name inside Uris means the URI, not the outer key.
     */
    public static class API{
        public static class Uris{
            /**
             * Every URI below is built from this domain, read once when the class loads from the
             * Java system property "valnobex.domain" (default the portal's own domain), so a run
             * or a test can point all endpoints at another server by setting it first.
             */
            public static final String GLOBAL_DOMAIN = System.getProperty("valnobex.domain", "https://www.property-portal.example");
            /**
             * Each URI is the domain followed by an /api/v1 path; only the token endpoint sits
             * under oauth, and all the others sit under app.
             */
            public static final String GET_SUBTYPES = GLOBAL_DOMAIN + "/api/v1/app/getPST";
            public static final String GET_TOKEN = GLOBAL_DOMAIN + "/api/v1/oauth/tokenApp";
            public static final String SERVICES_PAYMENT_TYPES = GLOBAL_DOMAIN + "/api/v1/app/services";
            public static final String AD_CONTACT = GLOBAL_DOMAIN + "/api/v1/app/adContact";
            public static final String CONTACTUS = GLOBAL_DOMAIN + "/api/v1/app/contactus";
            public static final String REPORT_ERROR = GLOBAL_DOMAIN + "/api/v1/app/fraudWarning";
            public static final String GET_LOGIN = GLOBAL_DOMAIN + "/api/v1/app/login";
            public static final String ALERTS = GLOBAL_DOMAIN + "/api/v1/app/alerts";
            public static final String FILTERS = GLOBAL_DOMAIN + "/api/v1/app/filters";
            public static final String FAVOURITES = GLOBAL_DOMAIN + "/api/v1/app/favourites";
            public static final String LOCATIONS = GLOBAL_DOMAIN + "/api/v1/app/locations";
            public static final String LIST_ADS = GLOBAL_DOMAIN + "/api/v1/app/listing";
            public static final String DETAIL = GLOBAL_DOMAIN + "/api/v1/app/detail";
            public static final String SIGN_UP = GLOBAL_DOMAIN + "/api/v1/app/signup";
            public static final String SIGN_UP_INIT_DATA= GLOBAL_DOMAIN + "/api/v1/app/signupInitData";
            public static final String RECOVER_PWD= GLOBAL_DOMAIN + "/api/v1/app/recoverPsw";
            public static final String PHONE_CONTACT= GLOBAL_DOMAIN + "/api/v1/app/getPhone";
            /**
             * The value here is a full URL, while Constants.UNSUBSCRIBE is the plain key
             * "unsubscribe".
             */
            public static final String UNSUBSCRIBE = GLOBAL_DOMAIN + "/api/v1/app/unsubscribe";

        }
    }

}

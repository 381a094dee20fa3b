/*
 * Defines every backend call the app makes, plus the strings those calls share. Each call method
 * enqueues one request and returns an int. In HBVolleyClient, the implementation that
 * Factory.newAPI hands out, that int is the sequence number the Volley queue assigns, so callers
 * can match later results to the call. The nested interfaces hold three kinds of shared values:
 * path patterns that AbstractHBAPIRequest.getEndpointUrl formats and appends to
 * HBConfig.getAPIURL(), JSON key names, and the server's numeric error codes. initialize has to
 * run before any call method, because the implementation creates its request queue there.
 */
package com.lornerel.api;

import android.content.Context;

import com.android.volley.Request;
import com.google.gson.Gson;

import java.util.List;

/**
 * Inside this interface and its implementers, the nested Baby and Invitation interfaces hide the
 * dao classes of the same simple name. That is why the methods spell out com.lornerel.dao.Baby in
 * full.
 */
public interface HBApi {
    /**
     * Supplies the Gson that getGson returns. AbstractHBAPIRequest's constructors read it through
     * HBApplication.getAPI().getGson() to parse responses, so it must be set before the first
     * request is built.
     */
    void initialize(Context context, Gson gson);

    int isEmailTaken(String email);

    int login(String email, String password);

    int passwordReset(String email);

    int passwordUpdate(String oldPassword, String newPassword);

    int babyCreate(com.lornerel.dao.Baby baby);

    int babyUpdate(com.lornerel.dao.Baby baby);

    int babyDelete(com.lornerel.dao.Baby baby);

    int memberCreate(String firstName, String email, String password, List<com.lornerel.dao.Baby> babies);

    /**
     * In the four-argument form, the implementation builds the same request as the five-argument
     * form and passes a null timezone.
     */
    int memberUpdate(String firstName, String email, String password, String defaultUnitOfMeasure);

    int memberUpdate(String firstName, String email, String password, String defaultUnitOfMeasure, String timezone);

    int fetchScales();

    /**
     * In HBVolleyClient, fetchMemberData and getExtendedMemberData both enqueue an
     * ExtendedMemberDataRequest, so either one starts the same fetch.
     */
    int fetchMemberData();

    int unregisterScale(String suid);

    int createInvitation(Long babyId, String inviteeEmail);

    int updateInvitation(Long id, String status);

    int deleteSharedBaby(Long shareId);

    int getExtendedMemberData();

    Gson getGson();

    /**
     * Enqueues a request built elsewhere and returns its queue sequence number, the same kind of
     * value the named methods return.
     */
    int addNewRequest(Request request);

    /**
     * A class nested in an interface is implicitly public and static. newAPI returns the single
     * enum instance rather than creating one, so every caller shares one queue and one Gson.
     */
    class Factory {
        public static HBApi newAPI() {
            return HBVolleyClient.INSTANCE;
        }
    }

    // --------------------------------------------------------------------------------------------
    // Endpoint paths

    interface Member {
        /**
         * getEndpointUrl appends these paths directly after HBConfig.getAPIURL(), with nothing in
         * between. Login, the email check and the password reset sit under /public; the other
         * member calls sit under /service/app.
         */
        String EMAIL_TAKEN = "/public/v2/emailTaken";
        String MEMBER_CREATE = "/service/app/member/v1/create";
        String MEMBER_LOGIN = "/public/v1/login";
        String PASSWORD_UPDATE = "/service/app/member/v1/password/update";
        String PASSWORD_RESET = "/public/v1/resetPassword";
        String MEMBER_UPDATE = "/service/app/member/v1/update";
    }

    interface Baby {
        String BABY_CREATE = "/service/app/baby/v1/create";
        String BABY_UPDATE = "/service/app/baby/v1/update";
        String BABY_DELETE = "/service/app/baby/v1/delete";
    }

    interface Scale {
        String FETCH = "/service/app/scales/v1";
        /**
         * String.format in getEndpointUrl fills in %s: Scale.UNREGISTER with suid "A1" gives
         * /service/app/scale/v1/unregister/A1. The value is inserted as it is, with no URL
         * encoding.
         */
        String UNREGISTER = "/service/app/scale/v1/unregister/%s";
    }

    interface Weight {
        String ADD = "/service/app/weight/v2/create";
        String EDIT = "/service/app/weight/v2/update";
        String DELETE = "/service/app/weight/v2/delete/%s";
    }

    interface Length {
        String ADD = "/service/app/length/v1/create";
        String EDIT = "/service/app/length/v1/update";
        String DELETE = "/service/app/length/v1/delete/%s";
    }

    interface Feeding {
        String ADD = "/service/app/feeding/v3/create";
        String EDIT = "/service/app/feeding/v3/update";
        String DELETE = "/service/app/feeding/v3/delete/%s";
    }

    interface Note {
        String ADD = "/service/app/note/v1/create";
        String EDIT = "/service/app/note/v1/update";
        String DELETE = "/service/app/note/v1/delete/%s";
    }

    interface Sleep {
        String ADD = "/service/app/sleep/v1/create";
        String EDIT = "/service/app/sleep/v1/update";
        String DELETE = "/service/app/sleep/v1/delete/%s";
    }

    interface Diaper {
        String ADD = "/service/app/diaper/v1/create";
        String EDIT = "/service/app/diaper/v1/update";
        String DELETE = "/service/app/diaper/v1/delete/%s";
    }

    interface Stats {
        String FETCH = "/service/app/stats/v1/fetch/%s";
    }

    interface Photo {
        String UPLOAD_REQUEST = "/service/app/photo/v1/upload/request";
        String UPLOAD_CONFIRM = "/service/app/photo/v1/upload/confirm/%s";
    }

    interface Invitation {
        String CREATE = "/service/app/invitation/v1/create";
        String UPDATE = "/service/app/invitation/v1/update";
    }

    interface SharedBaby {
        String DELETE = "/service/app/sharedBaby/v1/delete/%s";
    }

    interface Refresh {
        /**
         * Takes two placeholders, filled in order from getEndpointUrl's varargs. Passing fewer
         * values makes String.format throw MissingFormatArgumentException; extra values are
         * ignored.
         */
        String FETCH_SINCE = "/service/app/refresh/v3/fetch/%s/%s";
        String EXTENDED_MEMBER_DATA = "/service/app/refresh/v1/extendedMemberData";
    }

    interface Pumping {
        String ADD = "/service/app/pumping/v1/create";
        String EDIT = "/service/app/pumping/v1/update";
        String DELETE = "/service/app/pumping/v1/delete/%s";
    }

    interface Preferences {
        String CREATE_OR_UPDATE = "/service/app/preferences/v1/createOrUpdate";
    }

    interface Advice {
        String FETCH = "/service/app/advice/v1/fetch/%s";
    }

    interface PagedRefresh {
        /**
         * Takes three placeholders, so three values must be passed, in path order.
         */
        String FETCH = "/service/app/pagedRefresh/v1/fetch/%s/%s/%s";
    }

    interface Metrics {
        String CREATE = "/service/app/metrics/v1/create";
    }

    interface Polls {
        String FETCH = "/service/app/question/v1/fetch/%s";
        String ANSWER = "/service/app/question/v1/answer";
    }

    // --------------------------------------------------------------------------------------------
    // JSON field names and error codes

    interface JsonFields {
        /**
         * Gson matches these keys case-sensitively. Changing a value changes what is sent or read,
         * while a constant's name can change without touching the wire format.
         */
        String ID_FIELD = "id";

        String UNIQUE_KEY_FIELD = "uniqueKey";

        String BABY_ID_FIELD = "babyId";

        String GENDER_FIELD = "gender";

        String AMOUNT_FIELD = "amount";

        String RAW_AMOUNT_FIELD = "rawAmount";

        String FEEDING_TYPE_FIELD = "feedingType";
        String METHOD_FIELD = "method";

        String DIAPER_TYPE_FIELD = "diaperType";

        String LENGTH_FIELD = "length";

        String IS_MANUAL_ENTRY_FIELD = "manualEntry";

        String DETAILS_FIELD = "details";

        String TIMEZONE_FIELD = "timezone";

        String WEIGHT_FIELD = "weight";

        String RAW_WEIGHT_FIELD = "rawWeight";

        String NAME_FIELD = "name";

        String EMAIL_FIELD = "email";

        String PASSWORD_FIELD = "password";

        String FIRST_NAME_FIELD = "firstName";

        String BABY_FIELD = "baby";

        String BABIES_FIELD = "babies";

        String EXTENDED_FIELD = "extended";

        String LOCK_STATUS_FIELD = "lockStatus";

        String LOCK_STATUS_1_FIELD = "lockStatus1";

        String LOCK_STATUS_2_FIELD = "lockStatus2";

        String STATUS_FIELD = "status";

        String SUID_FIELD = "suid";

        String SLEEPS_FIELD = "sleeps";

        String FEEDINGS_FIELD = "feedings";

        String DIAPERS_FIELD = "diapers";

        String NOTES_FIELD = "notes";

        String START_TIME_FIELD = "startTime";

        String END_TIME_FIELD = "endTime";

        String EMAIL_TAKEN_FIELD = "emailTaken";

        String START_WEIGHT_FIELD = "startWeight";

        String END_WEIGHT_FIELD = "endWeight";

        String DURATION_IN_SECONDS_FIELD = "durationInSeconds";

        String DURATION_LEFT_FIELD = "durationLeft";

        String DURATION_RIGHT_FIELD = "durationRight";

        String TOTAL_RECORDS_FIELD = "totalRecords";

        String ABANDONED_RECORDS_FIELD = "abandonedRecords";

        String STUCK_RECORDS_FIELD = "stuckRecords";

        String INVALID_RECORDS_FIELD = "invalidRecords";

        String MEMBER_FIELD = "member";

        String RECEIVED_INVITATIONS_FIELD = "receivedInvitations";

        String EXTENDED_INVITATIONS_FIELD = "extendedInvitations";

        String WAITING_INVITATIONS_FIELD = "waitingInvitations";

        String GRANTED_SHARES_FIELD = "grantedShares";

        String RECEIVED_SHARES_FIELD = "receivedShares";

        String BIRTH_DATE_FIELD = "birthDate";

        String DUE_DATE_FIELD = "dueDate";

        String BIRTH_WEIGHT_FIELD = "birthWeight";

        String DEFAULT_UNIT_OF_MEASURE_FIELD = "defaultUnitOfMeasure";

        String INVITEE_EMAIL_FIELD = "inviteeEmail";

        String GRANTED_FIELD = "granted";

        String RECEIVED_FIELD = "received";

        String UPDATE_DATE_FIELD = "updateDate";

        String CREATE_DATE_FIELD = "createDate";

        String ACTIVE_FIELD = "active";

        String DELETED_FIELD = "deleted";

        String GRANTOR_MEMBER_ID_FIELD = "grantorMemberId";

        String GRANTOR_MEMBER_EMAIL_FIELD = "grantorMemberEmail";

        String GRANTOR_MEMBER_FIRST_NAME_FIELD = "grantorMemberFirstName";

        String EXTENDING_MEMBER_ID_FIELD = "extendingMemberId";

        String RECEIVING_MEMBER_ID_FIELD = "receivingMemberId";

        String RECEIVING_MEMBER_EMAIL_FIELD = "receivingMemberEmail";

        String RECEIVING_MEMBER_FIRST_NAME_FIELD = "receivingMemberFirstName";

        String INVITE_DATE_FIELD = "inviteDate";

        String SHARE_DATE_FIELD = "shareDate";

        String EARLIEST_ENTRY_FIELD = "earliestEntry";

        /**
         * The constants from here to AVERAGE_NUMBER_OF_DIAPERS have no _FIELD suffix, but they are
         * JSON keys like the rest.
         */
        String AVERAGE_MINUTES_OF_SLEEP = "averageMinutesOfSleep";

        String AVERAGE_NUMBER_OF_SLEEPS = "averageNumberOfSleeps";

        String AVERAGE_MINUTES_PER_FEEDING = "averageMinutesPerFeeding";

        String AVERAGE_AMOUNT_PER_FEEDING = "averageAmountPerFeeding";

        String AVERAGE_NUMBER_OF_FEEDINGS = "averageNumberOfFeedings";

        String AVERAGE_NUMBER_OF_DIAPERS = "averageNumberOfDiapers";

        String SCP_FEEDING_KEY_FIELD = "scpFeedingKey";

        String PHOTOS_FIELD = "photos";

        String ORIGINAL_KEY_FIELD = "originalKey";

        String ORIGINAL_UPLOAD_URL_FIELD = "originalUploadUrl";

        String ORIGINAL_DOWNLOAD_URL_FIELD = "originalDownloadUrl";

        String CUT_KEY_FIELD = "cutKey";

        String CUT_UPLOAD_URL_FIELD = "cutUploadUrl";

        String CUT_DOWNLOAD_URL_FIELD = "cutDownloadUrl";

        String PHOTO_DATE_FIELD = "photoDate";

        String ALERT_TYPE_FIELD = "alertType";

        String APP_TYPE_FIELD = "appType";

        String APP_VERSION_FIELD = "appVersion";

        String OS_VERSION_FIELD = "osVersion";

        String ALERT_TIME_FIELD = "alertTime";

        String PUSH_FIELD = "push";

        String ALERTS_FIELD = "alerts";

        String MEASUREMENT_TIME_FIELD = "measurementTime";

        String MEASUREMENT_DATE_FIELD = "measurementDate";

        String UPDATE_DATE_IN_MEMBER_TIMEZONE_FIELD = "updateDateInMemberTimeZone";

        String CREATE_DATE_IN_MEMBER_TIMEZONE_FIELD = "createDateInMemberTimeZone";

        String NOTE_DATE_FIELD = "noteDate";

        String SIDE_FIELD = "side";

        String SOURCE_FIELD = "source";

        String OLD_PASSWORD_FIELD = "oldPassword";

        String NEW_PASSWORD_FIELD = "newPassword";

        String DIAPER_DATE_FIELD = "diaperDate";

        String AVERAGE_TIME_PER_FEEDINGS = "averageTimePerFeeding";

        String WEIGHTS_FIELD = "weights";

        String LENGTHS_FIELD = "lengths";

        String METRIC_TIME_FIELD = "metricTime";

        String PRODUCTS_FIELD = "products";

        String CATEGORY_FIELD = "category";

        String PREFERENCES_MAP_FIELD = "preferencesMap";

        String PREFERENCES_FIELD = "preferences";

        String PUMPINGS_FIELD = "pumpings";

        String ADVICES_FIELD = "advices";
    }

    interface ErrorCodes {
        /**
         * These are compared with HBApiResponse.getErrorCode(). A response with no errorCode key
         * leaves that int at 0, which matches none of these codes.
         */
        int EC_BAD_DATA = 1001;

        int EC_DUPLICATE_EMAIL = 102;

        int EC_ITEM_NOT_FOUND = 1003;

        int EC_INVALID_EMAIL = 100;

        int EC_MISSING_EMAIL = 101;

        int EC_MISSING_PASSWORD = 105;

        int EC_MISSING_BIRTH_DATE = 110;

        int EC_BABY_NAME_IS_TOO_BIG = 120;

        int EC_MISSING_GENDER = 115;

        int EC_MIN_BIRTH_WEIGHT = 130;

        int EC_MAX_BIRTH_WEIGHT = 131;

        /**
         * AuthorizedRequest looks for this code on an auth failure. With it, the error only goes
         * to the error listener and no LogOutEvent is posted. Any other code, or a body that fails
         * to parse, posts a logout if the token the request sent is still the stored one.
         */
        int EC_ACCESS_IS_DENIED = 1007;

        int EC_MISSING_TIMEZONE = 125;
    }
}

package unnamed;

import android.util.SparseArray;

/**
 * Custom exception that adds a custom backendCode and an optional extra to the default Exception chain. The backendCode is always connected to a human readable error type.<br>
 * Optional information can be provided via {@link #extra} like a full response string so whoever is receiving it can analyze the extra information instead of only a wrapped exception.
 * From the backendCode a more human readable error code can be created via the enum {@link ErrorType}.
 */
@SuppressWarnings("unused")
public final class BackendException extends Exception {
    /**
     * The unique backend code.
     */
    private int backendCode;

    /**
     * Extra information.
     */
    private String extra;

    /**
     * Constructor with a non-null error message. The error that triggers this exception should be logged or some alternative error handling should take over.
     *
     * @param errorMessage A reasonable error message.
     */
    public BackendException(final String errorMessage) {
        // backendCode stays 0 and extra stays null with this constructor.
        super(errorMessage);
    }

    /**
     * Constructor with a non-null error message and the cause of this exception, wrapped once again.<br>
     * It is important to distinguish whether the error or it's wrapper or both get logged.
     *
     * @param errorMessage A reasonable error message.
     * @param cause        An exception that is wrapped as this exception's core.
     */
    public BackendException(final String errorMessage, final Throwable cause) {
        super(errorMessage, cause);
    }

    /**
     * Constructor with a non-null error message and the cause of this exception, wrapped once again as well as an extra string and a backendCode.<br>
     * It is important to distinguish whether the error or it's wrapper or both get logged.
     *
     * @param errorMessage A reasonable error message.
     * @param backendCode  A unique error code provided by the backend.
     * @param extra        A String with additional info for this exception.
     * @param cause        An exception that is wrapped as this exception's core.
     */
    public BackendException(final String errorMessage, final int backendCode, final String extra, final Throwable cause) {
        super(errorMessage, cause);
        this.backendCode = backendCode;
        this.extra = extra;
    }

    /**
     * Constructor with a non-null error message and the cause of this exception, wrapped once again as well as a backendCode.<br>
     * It is important to distinguish whether the error or it's wrapper or both get logged.
     *
     * @param errorMessage A reasonable error message.
     * @param backendCode  A unique error code provided by the backend.
     * @param cause        An exception that is wrapped as this exception's core.
     */
    public BackendException(final String errorMessage, final int backendCode, final Throwable cause) {
        // Without an extra argument, getExtra() returns null for this exception.
        super(errorMessage, cause);
        this.backendCode = backendCode;
    }

    /**
     * Constructor for an Exception with  message and extra String.
     *
     * @param errorMessage A reasonable error message.
     * @param extra        An extra message.
     */
    public BackendException(final String errorMessage, final String extra) {
        super(errorMessage);
        this.extra = extra;
    }

    /**
     * Get the backend code.
     *
     * @return The unique backend code.
     */
    public int getBackendCode() {
        return backendCode;
    }

    /**
     * Get the extra String with information for this exception.
     *
     * @return An extra String with additional information.
     */
    public String getExtra() {
        return extra;
    }

    /**
     * Get the type of error from the backend code as {@link ErrorType} enum.
     *
     * @return The matching error type, or null if the code is unknown.
     */
    public ErrorType getType() {
        // Constructors without a backendCode leave it at 0. No ErrorType uses 0, so this returns
        // null for them rather than UNKNOWN. Only a code of -1 resolves to UNKNOWN.
        return ErrorType.getType(backendCode);
    }

    /**
     * Enum that gives every human readable error name a backend code. No two errors should be resolved to the same human readable string and code.
     */
    @SuppressWarnings("unused")
    public enum ErrorType {

        /**
         * UNKNOWN.
         */
        UNKNOWN(-1, "UnknownException"),

        /**
         * FORM.
         */
        FORM(100, "FormException"),

        /**
         * DECODER.
         */
        DECODER(101, "DecoderException"),

        /**
         * USER_IS_SAME.
         */
        USER_IS_SAME(200, "UserIsSameException"),

        /**
         * USER_ANDROID_ID_DUPLICATE.
         */
        USER_ANDROID_ID_DUPLICATE(201, "UserAndroidIdDuplicateException"),

        /**
         * USER_APP_DUPLICATE.
         */
        USER_APP_DUPLICATE(202, "UserAppDuplicateException"),

        /**
         * USER_EMAIL_IS_TAKEN.
         */
        USER_EMAIL_IS_TAKEN(203, "UserEmailIsTakenException"),

        /**
         * USER_PASSWORD_MISMATCH.
         */
        USER_PASSWORD_MISMATCH(204, "UserPasswordMismatchException"),

        /**
         * USER_NOT_FOUND.
         */
        USER_NOT_FOUND(205, "UserNotFoundException"),

        /**
         * USER_APP_NOT_FOUND.
         */
        USER_APP_NOT_FOUND(206, "UserAppNotFoundException"),

        /**
         * USER_DEVICE_NOT_FOUND.
         */
        USER_DEVICE_NOT_FOUND(207, "UserDeviceNotFoundException"),

        /**
         * USER_NO_MATCHING_COHORT.
         */
        USER_NO_MATCHING_COHORT(208, "UserNoMatchingCohortException"),

        /**
         * USER_WRONG_REGISTER_TYPE.
         */
        USER_WRONG_REGISTER_TYPE(209, "UserWrongRegisterType"),

        /**
         * USER_BELONGS_NOT_TO_DEVICE.
         */
        USER_BELONGS_NOT_TO_DEVICE(210, "UserBelongsNotToDeviceException"),

        /**
         * USER_DEVICE_ID_DUPLICATE.
         */
        USER_DEVICE_ID_DUPLICATE(211, "UserDeviceIdDuplicateException"),

        /**
         * USER_IS_ALREADY_REGISTERED.
         */
        USER_IS_ALREADY_REGISTERED(212, "UserIsAlreadyRegisteredException"),

        /**
         * USER_LEVEL_NOT_FOUND.
         */
        USER_LEVEL_NOT_FOUND(213, "UserLevelNotFoundException"),

        /**
         * USER_LISTED_APP_NOT_FOUND.
         */
        USER_LISTED_APP_NOT_FOUND(214, "UserListedAppNotFoundException"),

        /**
         * PARTNER_APP_CATEGORY_INVALID.
         */
        PARTNER_APP_CATEGORY_INVALID(300, "PartnerAppCategoryInvalidException"),

        /**
         * PARTNER_APP_INVALID.
         */
        PARTNER_APP_INVALID(301, "PartnerAppInvalidException"),

        /**
         * PAYOUT_WALLET_NOT_BIG_ENOUGH.
         */
        PAYOUT_WALLET_NOT_BIG_ENOUGH(400, "PayoutWalletNotBigEnoughException"),

        /**
         * PAYOUT_TYPE_NOT_FOUND.
         */
        PAYOUT_TYPE_NOT_FOUND(401, "PayoutTypeNotFoundException"),

        /**
         * PAYOUT_AMOUNT_IS_EMPTY.
         */
        PAYOUT_AMOUNT_IS_EMPTY(402, "PayoutAmountIsEmpty"),

        /**
         * PAYOUT_LIMIT_NOT_REACHED.
         */
        PAYOUT_LIMIT_NOT_REACHED(403, "PayoutLimitNotReached"),

        /**
         * PAYOUT_TYPE_INVALID.
         */
        PAYOUT_TYPE_INVALID(404, "PayoutTypeInvalidException"),

        /**
         * PAYPAL_EMAIL_ALREADY_TAKEN.
         */
        PAYPAL_EMAIL_ALREADY_TAKEN(405, "PayPalEmailAlreadyTaken"),

        /**
         * MULTIPLE_PAYPAL_EMAIL_IN_USE.
         */
        MULTIPLE_PAYPAL_EMAIL_IN_USE(406, "MultiplePayPalEmailsInUseException"),

        /**
         * FACEBOOK.
         */
        FACEBOOK(500, "FacebookException"),

        /**
         * GOOGLE_PLUS.
         */
        GOOGLE_PLUS(501, "GooglePlusException"),

        /**
         * CURRENCY_EXCHANGE_RATE
         */
        CURRENCY_EXCHANGE_RATE(510, "CurrencyExchangeRateException"),

        /**
         * CONFIGURATION_NOT_FOUND
         */
        CONFIGURATION_NOT_FOUND(900, "ConfigurationNotFoundException"),

        /**
         * REWARD_PROCESSOR_NOT_FOUND
         */
        REWARD_PROCESSOR_NOT_FOUND(901, "RewardProcessorNotFoundException");

        /**
         * Maps each backend code to its constant. Codes must stay unique across constants.
         * SparseArray.put replaces an existing key, so a repeated code would resolve to whichever
         * constant is declared later.
         */
        private static final SparseArray<ErrorType> BY_CODE = new SparseArray<>();

        static {
            // The table is filled in a static block and not in the constructor. An enum's static
            // fields are initialized only after all constants are built, so the constructor would
            // still see BY_CODE as null.
            for (ErrorType exception : values()) {
                BY_CODE.put(exception.code, exception);
            }
        }

        private int code;
        /**
         * This string is separate from Enum.name(). For example, USER_WRONG_REGISTER_TYPE yields
         * "UserWrongRegisterType" here but "USER_WRONG_REGISTER_TYPE" from name().
         */
        private String name;

        /**
         * Binds a backend code to its human readable name.
         */
        ErrorType(final int code, final String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Get the type of error from the backend code as {@link ErrorType} enum.
         *
         * @return The matching error type, or null if the code is unknown.
         */
        public static ErrorType getType(final int code) {
            // Codes absent from the table, 0 included, return null. Callers that need a constant
            // fall back to UNKNOWN themselves, as the response handler does.
            return BY_CODE.get(code);
        }

        /**
         * Get the backend code for this backend exception.
         *
         * @return The backend code.
         */
        public int getCode() {
            return code;
        }

        /**
         * Get the human readable string.
         *
         * @return The human readable string of the backend code.
         */
        public String getName() {
            // Used to build log messages, e.g. "Backend responded with FormException [100], HTTP
            // code 400".
            return name;
        }
    }

}

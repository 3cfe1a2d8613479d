/*
 * Holds one ORMLite row describing the app's account on the backend: device identifiers,
 * credentials, bearer token with its expiry, registration and profile data, push token state and
 * payout details. Nested enums give login methods their display names, map genders to backend
 * strings, and name the session states. getAuthenticationStatus derives the session state from the
 * token and its expiry alone, and isCreated and isRegistered read from whether their dates are
 * set. copyFrom overwrites every stored field from another instance, the id included, and leaves
 * sqlUpdateNeeded, which is not a column, as it is.
 */
package de.miralor.applike.androidbackendcommunication;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import de.miralor.applike.R;

/**
 * The device's own account on the backend: credentials, session token and profile data. The local
 * user is the row with id 1; the id stays -1 until the row is stored.
 */
@DatabaseTable
public class AndroidUser {

    /**
     * The ways a user can register and log in.
     */
    public enum LoginMethod {
        /**
         * Stored by ORMLite under the constant name by default, so renaming a constant stops old
         * rows from reading back.
         */
        EMAIL(R.string.login_method_name_email),
        GOOGLE(R.string.login_method_name_google),
        FACEBOOK(R.string.login_method_name_facebook),
        KAKAO(R.string.login_method_name_kakao),
        LINE(R.string.login_method_name_line);

        /**
         * A string resource id, resolved on every getName call, so the text follows the context's
         * current language.
         */
        private final int nameResId;

        LoginMethod(int nameResId) {
            this.nameResId = nameResId;
        }

        /**
         * @return the name shown to the user
         */
        public String getName(Context context) {
            return context.getString(nameResId);
        }
    }

    /**
     * Gender as the backend names it.
     */
    public enum Gender {
        /**
         * The backend string is kept separately from the constant name, so the constants can be
         * renamed without changing what the backend sees.
         */
        MALE("male"),
        FEMALE("female");

        /**
         * This field hides nothing from Enum: getName returns the backend string, while name()
         * still returns the constant name.
         */
        private final String name;

        Gender(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * @return the gender with this backend name (any case), or null for an unknown name
         */
        public static Gender getByName(String name) {
            for (Gender gender : values()) {
                // equalsIgnoreCase returns false for null, so a null name finds no gender.
                // "Female" and "FEMALE" both give FEMALE.
                if (gender.name.equalsIgnoreCase(name)) {
                    return gender;
                }
            }
            return null;
        }
    }

    /**
     * State of the session, computed from the bearer token and its expiry.
     */
    public enum AuthenticationStatus {
        AUTHENTICATED("token is valid"),
        NO_TOKEN("no token"),
        TOKEN_EXPIRED("token expired");

        /**
         * A readable text for each state.
         */
        private final String message;

        AuthenticationStatus(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * ORMLite assigns the id when the row is created; until then the -1 default marks an object
     * not yet stored.
     */
    @DatabaseField(generatedId = true)
    private int id = -1;
    @DatabaseField(columnName = "uuid")
    private String uuid;
    @DatabaseField
    private String password;
    @DatabaseField
    private String deviceId;
    @DatabaseField
    private String androidId;
    @DatabaseField
    private String androidAdvertiserId;
    /**
     * The column names differ from the field names, so a field can be renamed freely, but changing
     * columnName breaks reading existing rows.
     */
    @DatabaseField(columnName = "isAuthenticationAllowed")
    private boolean authenticationAllowed;
    @DatabaseField(columnName = "lastLoginDate")
    private Date lastAuthenticationDate;
    @DatabaseField
    private Date lastUpdated;
    @DatabaseField
    private Date lastCommunicationDate;
    @DatabaseField
    private String bearerToken;
    /**
     * Expiry of the bearer token in milliseconds since the epoch.
     */
    @DatabaseField
    private long tokenExpires;
    /**
     * isCreated reads only whether this date is set.
     */
    @DatabaseField
    private Date createDate;
    /**
     * isRegistered reads only whether this date is set.
     */
    @DatabaseField(columnName = "registerDate")
    private Date registerDate;
    @DatabaseField
    private LoginMethod loginMethod;
    @DatabaseField
    private String email;
    @DatabaseField
    private String emailHash;
    @DatabaseField
    private boolean emailVerified;
    @DatabaseField
    private String cashPayoutEmail;
    @DatabaseField
    private Gender gender;
    @DatabaseField
    private Date dayOfBirth;
    @DatabaseField
    private boolean disabled;
    @DatabaseField
    private String fcmToken;
    @DatabaseField
    private Date fcmDate;
    @DatabaseField
    private int fcmRetry;
    @DatabaseField
    private String affiliateHash;
    @DatabaseField
    private String affiliateLink;
    @DatabaseField
    private String campaignType;
    @DatabaseField
    private String userId;
    /**
     * "#_" until the backend tells the country.
     */
    @DatabaseField
    private String userCountry = "#_";
    @DatabaseField
    private String accountNumber;
    @DatabaseField
    private String bankCode;
    @DatabaseField
    private String name;

    /**
     * Not stored: set when the fields changed and the row must be written.
     */
    private boolean sqlUpdateNeeded;

    /**
     * Takes over every stored field of the other user, the id included.
     */
    public void copyFrom(AndroidUser other) {
        // Copying the id makes a later update of this object write to the other object's row.
        id = other.id;
        uuid = other.uuid;
        password = other.password;
        deviceId = other.deviceId;
        androidId = other.androidId;
        androidAdvertiserId = other.androidAdvertiserId;
        authenticationAllowed = other.authenticationAllowed;
        lastAuthenticationDate = other.lastAuthenticationDate;
        lastUpdated = other.lastUpdated;
        lastCommunicationDate = other.lastCommunicationDate;
        bearerToken = other.bearerToken;
        tokenExpires = other.tokenExpires;
        createDate = other.createDate;
        registerDate = other.registerDate;
        loginMethod = other.loginMethod;
        email = other.email;
        emailHash = other.emailHash;
        emailVerified = other.emailVerified;
        cashPayoutEmail = other.cashPayoutEmail;
        gender = other.gender;
        dayOfBirth = other.dayOfBirth;
        disabled = other.disabled;
        fcmToken = other.fcmToken;
        fcmDate = other.fcmDate;
        fcmRetry = other.fcmRetry;
        affiliateHash = other.affiliateHash;
        affiliateLink = other.affiliateLink;
        campaignType = other.campaignType;
        userId = other.userId;
        userCountry = other.userCountry;
        accountNumber = other.accountNumber;
        bankCode = other.bankCode;
        name = other.name;
    }

    /**
     * AUTHENTICATED while a bearer token is held and its expiry lies in the future.
     */
    public AuthenticationStatus getAuthenticationStatus() {
        // A null or empty token gives NO_TOKEN whatever the expiry says.
        if (bearerToken == null || bearerToken.isEmpty()) {
            return AuthenticationStatus.NO_TOKEN;
        }
        // An expiry equal to the current time already counts as expired.
        if (tokenExpires <= System.currentTimeMillis()) {
            return AuthenticationStatus.TOKEN_EXPIRED;
        }
        return AuthenticationStatus.AUTHENTICATED;
    }

    /**
     * @return true once the device was created on the backend
     */
    public boolean isCreated() {
        return createDate != null;
    }

    /**
     * @return true once the user registered with a login method
     */
    public boolean isRegistered() {
        return registerDate != null;
    }

    /**
     * @return the day of birth as yyyy-MM-dd, or null when unknown
     */
    public String getDayOfBirthToString() {
        // Locale.US keeps the pattern's digits in ASCII whatever the device language; the date is
        // formatted in the device's default time zone.
        return dayOfBirth == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(dayOfBirth);
    }

    /**
     * The -1 default until the row is stored, or whatever copyFrom took over.
     */
    public int getId() {
        return id;
    }

    public String getUUID() {
        return uuid;
    }

    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getAndroidAdvertiserId() {
        return androidAdvertiserId;
    }

    public void setAndroidAdvertiserId(String androidAdvertiserId) {
        this.androidAdvertiserId = androidAdvertiserId;
    }

    public boolean isAuthenticationAllowed() {
        return authenticationAllowed;
    }

    public void setAuthenticationAllowed(boolean authenticationAllowed) {
        this.authenticationAllowed = authenticationAllowed;
    }

    public Date getLastAuthenticationDate() {
        return lastAuthenticationDate;
    }

    public void setLastAuthenticationDate(Date lastAuthenticationDate) {
        this.lastAuthenticationDate = lastAuthenticationDate;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public Date getLastCommunicationDate() {
        return lastCommunicationDate;
    }

    public void setLastCommunicationDate(Date lastCommunicationDate) {
        this.lastCommunicationDate = lastCommunicationDate;
    }

    public boolean isSqlUpdateNeeded() {
        return sqlUpdateNeeded;
    }

    /**
     * Only flips the flag; nothing in this class writes the row.
     */
    public void setSqlUpdateNeeded(boolean sqlUpdateNeeded) {
        this.sqlUpdateNeeded = sqlUpdateNeeded;
    }

    public String getBearerToken() {
        return bearerToken;
    }

    /**
     * Setting a token does not change its expiry, so setTokenExpires must also be called for
     * getAuthenticationStatus to report AUTHENTICATED.
     */
    public void setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    public long getTokenExpires() {
        return tokenExpires;
    }

    /**
     * Milliseconds since the epoch, the same scale as System.currentTimeMillis.
     */
    public void setTokenExpires(long tokenExpires) {
        this.tokenExpires = tokenExpires;
    }

    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Setting this to a date makes isCreated return true; null makes it false.
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getRegisterDate() {
        return registerDate;
    }

    /**
     * Setting this to a date makes isRegistered return true; null makes it false.
     */
    public void setRegisterDate(Date registerDate) {
        this.registerDate = registerDate;
    }

    public LoginMethod getLoginMethod() {
        return loginMethod;
    }

    public void setLoginMethod(LoginMethod loginMethod) {
        this.loginMethod = loginMethod;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmailHash() {
        return emailHash;
    }

    public void setEmailHash(String emailHash) {
        this.emailHash = emailHash;
    }

    /**
     * Reads the stored flag as is; nothing in this class sets it from the email.
     */
    public boolean getEmailVerified() {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    public String getCashPayoutEmail() {
        return cashPayoutEmail;
    }

    public void setCashPayoutEmail(String cashPayoutEmail) {
        this.cashPayoutEmail = cashPayoutEmail;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Date getDayOfBirth() {
        return dayOfBirth;
    }

    /**
     * getDayOfBirthToString formats this value, and returns null while it is null.
     */
    public void setDayOfBirth(Date dayOfBirth) {
        this.dayOfBirth = dayOfBirth;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public Date getFcmDate() {
        return fcmDate;
    }

    public void setFcmDate(Date fcmDate) {
        this.fcmDate = fcmDate;
    }

    public int getFcmRetry() {
        return fcmRetry;
    }

    public void setFcmRetry(int fcmRetry) {
        this.fcmRetry = fcmRetry;
    }

    public void setAffiliateHash(String affiliateHash) {
        this.affiliateHash = affiliateHash;
    }

    public String getAffiliateLink() {
        return affiliateLink;
    }

    public void setAffiliateLink(String affiliateLink) {
        this.affiliateLink = affiliateLink;
    }

    public void setCampaignType(String campaignType) {
        this.campaignType = campaignType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserCountry() {
        return userCountry;
    }

    /**
     * Replaces the "#_" default that new objects start with.
     */
    public void setUserCountry(String userCountry) {
        this.userCountry = userCountry;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

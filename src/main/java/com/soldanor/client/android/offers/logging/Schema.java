/*
 * Defines the vocabulary of offer-client logging: event types, field keys, the pages and controls
 * a user acts on, and request-detail values. EventType and Field carry wire strings returned by
 * toString. LogEntryHelper records Page and ClickedOn constants by name(). The ReqDetail
 * subclasses turn one typed value into a "TYPE:value" string, which LogEntryHelper stores under
 * the REQDETAILS field.
 */
package com.soldanor.client.android.offers.logging;

public interface Schema
{
    /**
     * Each constant carries its event-type string and toString returns it, so OFFERS_CLIENT gives
     * "offers-client" while name() still gives the Java identifier.
     */
    public static enum EventType
    {
        OFFERS_CLIENT("offers-client"),
        CLIENT_ERRORS("client-errors");

        private final String m_name;

        private EventType(String name)
        {
            // This runs when the enum class is initialized, so a constant given a null name would
            // make the whole enum fail to load.
            if (name == null)
            {
                throw new IllegalArgumentException("name cannot be null");
            }

            m_name = name;
        }

        @Override
        public String toString()
        {
            return m_name;
        }
    }

    /**
     * Keys under which values are stored, returned by toString; for example, APP_ID gives
     * "application_id", which LogEntryHelper uses as a shared-attribute key. Renaming a constant
     * keeps its key, but editing its string changes what is written.
     */
    public static enum Field
    {
        TIME_STAMP("time"),
        ANON_USER_ID("anon_user-id"),
        USER_AGENT("user_agent"),
        PAGE("page"),
        ITEMS("items"),
        REQDETAILS("reqdetails"),
        CLICKEDON("clickedon"),
        REQUEST_ID("request_id"),
        APP_ID("application_id"),
        FLIGHTS("flights"),
        LATITUDE("lat"),
        LONGITUDE("lon"),
        ERROR("error");

        private final String m_name;

        private Field(String name)
        {
            if (name == null)
            {
                throw new IllegalArgumentException("name cannot be null");
            }

            m_name = name;
        }

        @Override
        public String toString()
        {
            return m_name;
        }
    }

    /**
     * LogEntryHelper records these by name(), so renaming a constant changes the value that is
     * logged.
     */
    public static enum Page
    {
        ACCOUNTEXISTS,
        CHANGEPASSWORD,
        CITYSELECT,
        CONTACT,
        DEALLIST,
        DETAIL,
        EMSIGNIN,
        EMSIGNUP,
        EXTERNAL,
        EXTPURCHASE,
        EXTSITE,
        FBPERMISSION,
        FBSIGNUP,
        FRONTDOOR,
        HELP,
        LOCATION,
        PURCHASEDONE,
        RICHCREATIVE,
        STARTUP,
        SURVEY,
        TERMS,
        THIRD_PARTY_LICENSES,
        USEOFFER,
        WALLET,
        WALLETDETAIL
    }

    /**
     * These are also written by name(), so REMOVE is logged as "REMOVE".
     */
    public static enum ClickedOn
    {
        ACCEPT,
        ADDWALLET,
        ALLOW,
        BACK,
        BIGMAP,
        BUY,
        CANCEL,
        CHANGECITY,
        CM_CONTACT,
        CM_HELP,
        CM_REFRESH,
        CM_REMOVE,
        CM_SEARCH,
        CM_SETTINGS,
        CM_SIGNOUT,
        CREATEACCT,
        DEALMAP,
        DECLINE,
        DENY,
        DESCRIPMORE,
        DISLIKE,
        DONE,
        EMSIGNOUT,
        EXTPURCH,
        FAILRETRY,
        FBFORGOTPW,
        FBSIGNOUT,
        FBACCOUNT,
        FLUSH,
        FORGOTPW,
        ITEM,
        LIKE,
        LOGIN,
        MAPMORE,
        MORECITIES,
        MOREDEALS,
        MYDEALSTAB,
        OK,
        OUTSIDE,
        PASSWORDCHANGE_REQ,
        REMOVE,
        REFRESH,
        SHARE,
        SIGNIN,
        SIGNINBUY,
        SIGNINNAG,
        SIGNINMYDEAL,
        SIGNUPEM,
        SIGNUPFB,
        SKIPSURVEY,
        SKIPLOGIN,
        SRTDIST,
        SRTEXPIRE,
        SRTPRICEHTL,
        SRTPRICELTH,
        SRTRECENT,
        SRTUSE,
        SURVEYBK,
        SURVEYDONE,
        SURVEYLV,
        SURVEYNAG,
        TODAYSDEALSTAB,
        UPDATE,
        USENOW
    }

    /**
     * Supplies the prefix of each ReqDetail string through name().
     */
    public static enum ReqDetailType
    {
        ADD,
        ERR,
        EXT,
        FAIL,
        ITEM,
        LAST,
        POP,
        QUIT,
        REM
    }

    /**
     * This enum and the PopValue, ErrValue and FailValue enums supply the part after the colon for
     * their matching ReqDetail subclasses.
     */
    public static enum QuitValue
    {
        EXIT,
        KILL
    }

    public static enum PopValue
    {
        BUYCONFIRM,
        ERRWEBSRVC,
        FINISHSRVY,
        INCORRECT_BIRTHDAY,
        NOCITY,
        NOCONNECT,
        NOFBSRVC,
        NOWEBSRVC,
        THIRD_PARTY,
        TOO_MANY_CITIES
    }

    public static enum ErrValue
    {
        BADEMAIL,
        EMWRONGPW,
        EXISTEMAIL,
        FBWRONGPW,
        INFOMISS,
        SHORTPW
    }

    public static enum FailValue
    {
        NODEALS,
        NOLOC
    }

    /**
     * Subclasses fix the type in their constructor and pass a single value through setValue; the
     * package-private constructor keeps subclasses inside this package.
     */
    public static abstract class ReqDetail
    {
        private final ReqDetailType m_type;
        /**
         * Stays "UNKNOWN" when a subclass passes null, so new PopReqDetail(null).toString() gives
         * "POP:UNKNOWN".
         */
        private String m_value = "UNKNOWN";

        ReqDetail(ReqDetailType type)
        {
            // toString dereferences the type, so it is required; the shown subclasses all pass a
            // constant.
            if (type == null)
            {
                throw new IllegalArgumentException("type cannot be null.");
            }

            m_type = type;
        }

        /**
         * Stores the constant's name and ignores null. Because each subclass passes a typed
         * variable, the overload is chosen at compile time; a bare null literal would be ambiguous
         * between the two.
         */
        protected void setValue(Enum<?> value)
        {
            if (value != null)
            {
                m_value = value.name();
            }
        }

        /**
         * Stores the text unchanged and ignores null, leaving the default in place.
         */
        protected void setValue(String value)
        {
            if (value != null)
            {
                m_value = value;
            }
        }

        @Override
        public String toString()
        {
            // For example, RemReqDetail("42") gives "REM:42".
            return m_type.name() + ":" + m_value;
        }
    }

    public static class AddReqDetail extends ReqDetail
    {
        public AddReqDetail(String value)
        {
            super(ReqDetailType.ADD);
            setValue(value);
        }
    }

    public static class ErrReqDetail extends ReqDetail
    {
        public ErrReqDetail(ErrValue value)
        {
            super(ReqDetailType.ERR);
            setValue(value);
        }
    }

    public static class ExtReqDetail extends ReqDetail
    {
        public ExtReqDetail(String value)
        {
            super(ReqDetailType.EXT);
            setValue(value);
        }
    }

    public static class FailReqDetail extends ReqDetail
    {
        public FailReqDetail(FailValue value)
        {
            super(ReqDetailType.FAIL);
            setValue(value);
        }
    }

    public static class ItemReqDetail extends ReqDetail
    {
        public ItemReqDetail(String itemId)
        {
            super(ReqDetailType.ITEM);
            setValue(itemId);
        }
    }

    public static class LastReqDetail extends ReqDetail
    {
        public LastReqDetail(String itemId)
        {
            super(ReqDetailType.LAST);
            setValue(itemId);
        }
    }

    public static class PopReqDetail extends ReqDetail
    {
        public PopReqDetail(PopValue value)
        {
            super(ReqDetailType.POP);
            setValue(value);
        }
    }

    public static class QuitReqDetail extends ReqDetail
    {
        public QuitReqDetail(QuitValue value)
        {
            super(ReqDetailType.QUIT);
            setValue(value);
        }
    }

    /**
     * Takes free text; LogEntryHelper builds it from the last item id for its WALLET and REMOVE
     * entries.
     */
    public static class RemReqDetail extends ReqDetail
    {
        public RemReqDetail(String value)
        {
            super(ReqDetailType.REM);
            setValue(value);
        }
    }
}

/*
 * Holds the fixed OAuth2 credentials and settings for one client, created only through the nested
 * builder. The builder constructor takes the credentials and site, the optional grantType and
 * scope calls add to them, and build copies every builder field into a new instance whose final
 * fields are read only through getters.
 */
package com.valreren.app.oauth;

public class OAuth2Config {
	private final String username;
	private final String password;
	private final String clientId;
	private final String clientSecret;
	private final String site;
    private final String scope;
    private final String grantType;
    private final String attendeeId;
    private final String otherServiceType;
    private final String otherServiceHash;
    private final String globalPassword;

	
	/**
	 * Private so instances come only from OAuth2ConfigBuilder.build; values are copied from the
	 * builder at this moment, so later builder calls do not change a config that was already
	 * built.
	 */
	private OAuth2Config(OAuth2ConfigBuilder builder) {

		this.username = builder.username;
		this.password = builder.password;
		this.clientId = builder.clientId;
		this.clientSecret = builder.clientSecret;
		this.site = builder.site;
        this.scope = builder.scope;
        this.grantType = builder.grantType;
        this.attendeeId = builder.attendeeId;
        this.otherServiceType = builder.otherServiceType;
        this.otherServiceHash = builder.otherServiceHash;
        this.globalPassword = builder.globalPassword;
	}

	public String getAttendeeId() {
		return attendeeId;
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientSecret() {
		return clientSecret;
	}

    public String getGlobalPassword() {
        return globalPassword;
    }

    public String getGrantType() {
        return grantType;
    }

	public String getOtherServiceHash() {
        return otherServiceHash;
    }

	public String getOtherServiceType() {
        return otherServiceType;
    }

	public String getPassword() {
		return password;
	}

    public String getScope() {
        return scope;
    }

    public String getSite() {
		return site;
	}

	/**
	 * Appends the fixed path to site without checking for a trailing slash, so site "X" gives
	 * "X/oauth/v2/token" and site "X/" gives "X//oauth/v2/token".
	 */
	public String getTokenEndPointUrl() {
		return site + "/oauth/v2/token";
	}

	public String getUsername() {
		return username;
	}

    /**
     * grantType and scope stay null unless set through their fluent methods, which return the same
     * builder so calls can be chained before build.
     */
    public static class OAuth2ConfigBuilder {
		private String grantType;
        private String scope;
        private String username;
		private String password;
		private String clientId;
		private String clientSecret;
		private String site;
        private String attendeeId;
        private String otherServiceType;
        private String otherServiceHash;
        private String globalPassword;

		/**
		 * Shorter form for configs without attendee or other-service data: it delegates to the
		 * full constructor with attendeeId, otherServiceType and otherServiceHash all null.
		 */
		public OAuth2ConfigBuilder(String username, String password, String clientId, String clientSecret, String site, String globalPassword) {
            this(username, password, clientId, clientSecret, site, globalPassword,null,null,null);
		}

		public OAuth2ConfigBuilder(String username, String password, String clientId, String clientSecret, String site, String globalPassword, String attendeeId, String otherServiceType, String otherServiceHash) {
			this.username = username;
			this.password = password;
			this.clientId = clientId;
			this.clientSecret = clientSecret;
			this.site = site;
            this.attendeeId = attendeeId;
            this.otherServiceType = otherServiceType;
            this.otherServiceHash = otherServiceHash;
            this.globalPassword = globalPassword;
		}
		public OAuth2Config build() {
				return new OAuth2Config(this);
		}

		public OAuth2ConfigBuilder grantType(String val) {
			grantType = val;
			return this;
		}

        public OAuth2ConfigBuilder scope(String scope) {
            this.scope = scope;
            return this;
        }
	}
}

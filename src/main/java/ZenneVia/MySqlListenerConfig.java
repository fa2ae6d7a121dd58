/*
 * Configures a MySQL remoting listener. It maps named properties onto listener setters or a server
 * options store, checks the license category, and builds a MySQL engine per connection with scoped
 * stores derived from those options. It also registers built-in providers and ensures the
 * INFORMATION_SCHEMA and mysql schemas exist. The options store is created with a listener that
 * ignores variable changes. Within registerBuiltinProviders the INFORMATION_SCHEMA schema is
 * ensured first, because the mysql schema copies its tables.
 */
package ZenneVia;

/**
 * Listener configuration for MySQL remoting.
 */
public class MySqlListenerConfig
    extends ListenerBase
    implements LicensedFeature {

    /**
     * Configuration options.
     */
    private ServerOptions settings;

    /**
      * Constructor.
     */
    public MySqlListenerConfig() {
        super("MySQL");

        // MaxConnections, max_sessions and any name the store already knows are written into this
        // store by setProperty, and createEngine reads it.
        this.settings = new ServerOptions(new NoOpListener());
    }

    /**
     * Closes the listener.
     */
    @Override
    public void close() throws Exception {

        // already done?
        if(this.closed) {
            // Returning early keeps a second close from shutting down or unregistering again.
            return;
        }

        // The event hub may be absent; when present it is shut down before the listener
        // unregisters.
        if(eventHub != null) {
            eventHub.shutdown();
        }

        unregister();

        // all done.
        closed = true;
    }

    @Override
	public void setProperty(String paramName, Object paramValue)
		throws Exception {

    	// Names match case-insensitively, and each value is cast to the type its setter expects,
    	// so a value of the wrong type throws ClassCastException.
    	if ( StringUtils.equalsIgnoreCase( "ListeningPort" , paramName ) )
    		setPort( ((Integer)paramValue).intValue() );
    	else if ( StringUtils.equalsIgnoreCase( "SSLAuthenticateClients" , paramName ))
    		setAuthenticateClients(((Boolean)paramValue).booleanValue() );
    	else if ( StringUtils.equalsIgnoreCase( "KeepAlive" , paramName ) )
    		setKeepAlive( ((Boolean)paramValue).booleanValue() );
    	else if ( StringUtils.equalsIgnoreCase( "KeepAliveTime" , paramName ) ) {
    		setKeepAliveTime( ((Integer)paramValue).intValue() );
    		// Setting a keep-alive time also turns keep-alive on.
    		setKeepAlive( true );
    	}
    	else if ( StringUtils.equalsIgnoreCase( "KeepAliveInterval" , paramName ))
    		setKeepAliveInterval( ((Integer)paramValue).intValue() );
    	else if (StringUtils.equalsIgnoreCase("MaxConnections", paramName)) {
            setMaxConnections(((Integer) paramValue).intValue());
            // The limit goes both to the listener and, as text, into the options store.
            settings.set(ServerOptions.MAX_CONNECTIONS, paramValue + "");
        }
    	else if ( StringUtils.equalsIgnoreCase( "MaxThreads" , paramName ) )
    		setMaxThreads( ((Integer)paramValue).intValue() );
    	else if ( StringUtils.equalsIgnoreCase( "SessionTimeout" , paramName ) )
    		setSessionTimeout( StringUtils.parseLong( paramValue.toString() , 7200000L ) );
    	else if ( StringUtils.equalsIgnoreCase( "IdleTcpTimeout" , paramName ) )
    		setIdleTcpTimeout( StringUtils.parseLong( paramValue.toString() , 10000L ) );
    	else if (StringUtils.equalsIgnoreCase(paramName, "max_sessions")) {
            setMaxSessions(((Integer) paramValue).intValue());
            settings.set(ServerOptions.MAX_SESSIONS, paramValue + "");
        }
    	else if (StringUtils.equalsIgnoreCase(paramName, "max_users"))
    		setMaxUsers(((Integer) paramValue).intValue());
    	else if (StringUtils.equalsIgnoreCase(paramName, "max_databases"))
    		setMaxDatabases(((Integer) paramValue).intValue());
    	else if (StringUtils.equalsIgnoreCase(paramName, "allowed_ipaddresses"))
    		setAllowedIpAddresses((String) paramValue);
    	else if (StringUtils.equalsIgnoreCase(paramName, "OutBufferSize"))
    		setOutBufferSize(((Integer) paramValue).intValue());
    	else if (StringUtils.equalsIgnoreCase(paramName, "SslCipherSuites"))
    		setSslCipherSuites((String) paramValue);
    	else if (StringUtils.equalsIgnoreCase(paramName, "SslProtocols"))
    		setSslProtocols(((Integer) paramValue).intValue());
    	else if (StringUtils.equalsIgnoreCase(paramName, "DynamicIPBlocking"))
    		setDynamicIpBlocking(((Boolean) paramValue).booleanValue());
        else if (settings.contains(paramName) && paramValue != null) {
            // Names not matched above but known to the options store are saved there as text; a
            // null value skips this branch.
            settings.set(paramName, paramValue + "");
        }
        else {
    		// Anything else, including a known name with a null value, is passed to the base as a
    		// name=value option string.
    		super.addOption(paramName + "=" + paramValue);
    	}
    }

    @Override
	public void checkLicense(String licenseCategoryCode, String licenseType)
    	throws Exception
	{
    	// Only the categories PRO, ENT, SRRF, 1SRV and NXRF pass; any other code throws an error
    	// that names the given license type.
    	if ( !"PRO".equals( licenseCategoryCode ) &&
    			!"ENT".equals( licenseCategoryCode ) &&
    				!"SRRF".equals( licenseCategoryCode ) &&
    					!"1SRV".equals( licenseCategoryCode ) &&
    						!"NXRF".equals( licenseCategoryCode ) )
    		throw SqlExceptions.create(
    				new SqlMessage( MessageFormatter.format( "The MySQL Remoting feature is only available with a server license of the {0}." , new Object[]{licenseType} ) )
    		);
	}

    /**
     * Creates the engine for a connection.
     *
     * @param connectionString
     *
     * @return the engine
     */
    @Override
    protected Engine createEngine(
        String connectionString) {

        // get the engine.
        ServerEngine engine = new MySqlEngine(
            this,
            connectionString,
            configuration,
            providers);
        
        ScopedStores stores = new ScopedStores();
        // The global flag defaults to true but also needs a server certificate; the local flag
        // defaults to false.
        stores.globalFlag = this.settings.getBoolean(ServerOptions.GLOBAL_FLAG, true) && this.getServerCertificate() != null;
        stores.localFlag = this.settings.getBoolean(ServerOptions.LOCAL_FLAG, false);
        stores.globalStore = this.settings.snapshot();

        // Every engine shares this listener's event hub and catalogs.
        stores.events = this.eventHub;
        stores.catalogs = this.catalogs;

        engine.setStores(stores);

        return engine;
    }

    /**
     * Installs various providers used to support the drivers.
     */
    public void registerBuiltinProviders() {

        // The base provider is registered under a name, while the rest are added without one.
        this.providers.register(
            "ProviderBase",
            new BaseProvider(
                this.catalogs,
                this.configuration));

        this.providers.addProvider(
            new ServerVariablesProvider(this));

        this.providers.addProvider(
            new SessionProvider(this));

        this.providers.addProvider(
            new StatusProvider(this));

        this.providers.addProvider(
                new UsersProvider(this));

        this.providers.addProvider(
                new CatalogProvider(this));

        // is information_schema installed yet?
        if(this.catalogs.getSchema("INFORMATION_SCHEMA") == null) {

            // add it.
            SchemaDefinition infoSchema = new SchemaDefinition();

            try {
                // The schema's tables come from the providers registered above, so they must be in
                // place first; a failure is rethrown unchecked with its message.
                infoSchema.setTables(providers.loadTables(infoSchema));
            }
            catch(Exception e) {
                throw new RuntimeException(ApiException.messageOf(e), e);
            }

            // Added only when missing, so repeated calls do not duplicate the schema.
            this.catalogs.addSchema(infoSchema);

        }

        // is "mysql" installed?  If not, create it.
        if(this.catalogs.getSchema("mysql") == null) {

            // create it.
            SchemaDefinition mysql = new SchemaDefinition("mysql");

            // duplicate all the tables.
            mysql.setTables(
                    catalogs.getSchema("INFORMATION_SCHEMA").getTables());

            // add it.
            this.catalogs.addSchema(mysql);
        }
    }

    /**
     * Does nothing.
     */
    class NoOpListener
        implements VariableListener {

        private NoOpListener() {}

        /**
         * Ignores the change.
         * <p/>
         * @param variable The name of the system variable that was changed.
         * @param value    The new value that was set for the variable.
         */
        @Override
        public void onChanged(
            String variable,
            String value) {}
    }

}

package ZenneVia;

public class DefaultSettings extends SessionConfigWrapper {

	public DefaultSettings() {
		this(null);
	}
	
	public DefaultSettings(ConfigSource config) {
		super(config);
	}
}

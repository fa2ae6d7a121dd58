/*
 * A SessionConfigWrapper with no added behaviour; the no-argument form passes null.
 */
package ZenneVia;

public class DefaultSettings extends SessionConfigWrapper {

	public DefaultSettings() {
		this(null);
	}
	
	public DefaultSettings(SessionListener config) {
		super(config);
	}
}

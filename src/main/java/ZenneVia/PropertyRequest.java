package ZenneVia;

/** A config request: "Name=Value" sets the named property, "Name" asks for its value. */
class PropertyRequest {
    private final String name;
    private final String value;

    PropertyRequest(String setting) {
        int eq = setting.indexOf('=');
        this.name = (eq < 0 ? setting : setting.substring(0, eq)).trim();
        this.value = eq < 0 ? null : setting.substring(eq + 1);
    }

    boolean is(String name) {
        return this.name.equalsIgnoreCase(name);
    }

    boolean isGet() {
        return this.value == null;
    }

    String getName() {
        return this.name;
    }

    String getValue() {
        return this.value;
    }

    // the value, under the name FileComment reads it by
    String getText() {
        return getValue();
    }
}

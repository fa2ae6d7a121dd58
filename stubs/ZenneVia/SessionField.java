// Stand-in for the outside session component's field descriptor (an entry of SessionComponent.getFields()).
package ZenneVia;

public interface SessionField {

    int getFieldType();

    boolean isRequired();

    boolean hasDefault();

    String getDescription();

    int getLength();
}

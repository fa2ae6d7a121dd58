package ZenneVia;

/** The component a writer belongs to: it hears the writer's progress and errors. */
public interface OwnerComponent extends ProgressListener {
}

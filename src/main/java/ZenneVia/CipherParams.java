package ZenneVia;

/** The parameters a cipher codec is initialised with. */
public interface CipherParams {
}

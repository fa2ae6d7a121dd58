/*
 * Four authentication states; their declaration order fixes each ordinal value.
 */
package ZenneVia;

enum AuthState  {
    Idle,

    SentScramble,

    AuthSwitch,

    Authenticated,
}
